package com.obvitor.storeapp.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvitor.storeapp.model.ColorModel;
import com.obvitor.storeapp.utilities.AppController;
import com.obvitor.storeapp.utilities.Snippets;

import java.util.Collections;
import java.util.List;

/**
 * Adapter of the colour spinner in the add-to-cart sheet. Positions follow the list order, since
 * the click handler indexes the product's colour list by position. Each row shows the colour's
 * name beside a swatch of its code; a code of 6 characters or less, or one Color.parseColor
 * rejects, leaves the swatch out.
 */
public class ColorSpinnerAdapter extends BaseAdapter {
    private final Context context;
    private final List<ColorModel> modelList;

    public ColorSpinnerAdapter(Context context, List<ColorModel> modelList) {
        this.context = context;
        this.modelList = modelList == null ? Collections.<ColorModel>emptyList() : modelList;
    }

    @Override
    public int getCount() {
        return modelList.size();
    }

    @Override
    public ColorModel getItem(int position) {
        return modelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindRow(position, convertView);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindRow(position, convertView);
    }

    /**
     * The row is built in code: a LinearLayout holding the swatch (child 0) and the name (child 1).
     * A recycled row is reused only when it has that shape.
     */
    private View bindRow(int position, View convertView) {
        LinearLayout row;
        View swatch;
        TextView name;
        if (convertView instanceof LinearLayout && ((LinearLayout) convertView).getChildCount() == 2
                && ((LinearLayout) convertView).getChildAt(1) instanceof TextView) {
            row = (LinearLayout) convertView;
            swatch = row.getChildAt(0);
            name = (TextView) row.getChildAt(1);
        } else {
            int padding = Snippets.dpToPixels(context, 8);
            int swatchSize = Snippets.dpToPixels(context, 18);
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding, padding, padding);
            row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            swatch = new View(context);
            LinearLayout.LayoutParams swatchParams = new LinearLayout.LayoutParams(swatchSize, swatchSize);
            swatchParams.setMargins(padding, 0, padding, 0);
            row.addView(swatch, swatchParams);

            name = new TextView(context);
            name.setTextSize(16);
            name.setTextColor(Color.BLACK);
            name.setTypeface(AppController.Fontiran);
            row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }

        ColorModel model = modelList.get(position);
        name.setText(model.getColorName());
        swatch.setVisibility(View.GONE);
        String code = model.getColorCode();
        if (code != null && code.length() > 6) {
            try {
                swatch.setBackgroundColor(Color.parseColor(code));
                swatch.setVisibility(View.VISIBLE);
            } catch (IllegalArgumentException ignored) {
            }
        }
        return row;
    }
}
