/*
 * Spinner adapter over CityModel items that writes each city's name, in the app font, into both
 * the closed spinner view and its drop-down rows.
 */
package com.obvitor.storeapp.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obvitor.storeapp.model.CityModel;
import com.obvitor.storeapp.utilities.AppController;

import java.util.List;

/**
 * City spinner adapter. getItem and the spinner's selected item are the CityModel objects; each
 * row shows the city's name in the app font.
 */
public class CitySpinAdapter extends ArrayAdapter<CityModel> {

    public CitySpinAdapter(Context context, int resource, List<CityModel> items) {
        super(context, resource, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // super builds the row from the item's toString, and showName then overwrites its text
        // with the city name.
        return showName(position, super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        return showName(position, super.getDropDownView(position, convertView, parent));
    }

    /**
     * A view that is not a TextView is returned untouched, and a null item shows empty text.
     */
    private View showName(int position, View view) {
        if (view instanceof TextView) {
            CityModel city = getItem(position);
            ((TextView) view).setText(city == null ? "" : city.getName());
            ((TextView) view).setTypeface(AppController.Fontiran);
        }
        return view;
    }
}
