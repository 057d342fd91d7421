/*
 * Shows the user's saved addresses as selectable cards in a RecyclerView and records the chosen
 * one in shared AppController state. Each bind fills one row from its AddressModel, converting
 * digits with persianNumbers. It also rebuilds a fallback profile address from the USER_INFO JSON
 * in shared preferences. Tapping a card selects that address alone, or deselects it and falls back
 * to the profile address. The delete button removes the address from the caller's list and shifts
 * AppController.selected_position so it still points at the same row. The first-bind flag lets a
 * selection stored in AppController.selected_position be restored once.
 */
package com.obvitor.storeapp.adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.obvitor.storeapp.R;
import com.obvitor.storeapp.model.AddressModel;
import com.obvitor.storeapp.model.UserModel;
import com.obvitor.storeapp.utilities.AppController;
import com.obvitor.storeapp.utilities.Constants;
import com.obvitor.storeapp.utilities.Snippets;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;

import static com.obvitor.storeapp.utilities.Constants.USER_NAME;
import static com.obvitor.storeapp.utilities.Constants.persianNumbers;

public class AddressListAdapter extends RecyclerView.Adapter<AddressListAdapter.ViewHolder> {


    /**
     * Replaced by the constructor; the empty default only matters if a subclass skips it.
     */
    List<AddressModel> modelList = Collections.emptyList();

    Context context;

    /**
     * Looks up every row view once per holder and sets the typefaces there, light for titles and
     * bold for values, so binding only has to set text and visibility.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        CardView card;

        FrameLayout fml_select_icon;
        ImageView img_select_icon;
        RelativeLayout rlt_username;
        TextView lbl_username_title;
        TextView lbl_privice_title;
        TextView lbl_privice_name;
        TextView lbl_city_title;
        TextView lbl_city_name;
        TextView lbl_address_detail;
        TextView lbl_postal_code_title;
        TextView lbl_postal_code_name;
        TextView lbl_static_phone_title;
        TextView lbl_static_phone_name;
        TextView lbl_necessary_phone_title;
        TextView lbl_necessary_phone_name;



        RelativeLayout rlt_button_edit;

        LinearLayout lin_delete_address;
        ImageView img_delete_address;
        TextView lbl_delete_address;

        LinearLayout lin_modify_address;
        ImageView img_modify_address;
        TextView lbl_modify_address;

        ViewHolder(View itemView) {

            super(itemView);

            card = (CardView) itemView.findViewById(R.id.cv1);

            fml_select_icon = (FrameLayout) itemView.findViewById(R.id.fml_select_icon);
            img_select_icon = (ImageView) itemView.findViewById(R.id.img_select_icon);

            rlt_username = (RelativeLayout) itemView.findViewById(R.id.rlt_username);
            lbl_username_title = (TextView) itemView.findViewById(R.id.lbl_username_title);
            lbl_privice_title = (TextView) itemView.findViewById(R.id.lbl_privice_title);
            lbl_privice_name = (TextView) itemView.findViewById(R.id.lbl_privice_name);
            lbl_city_title = (TextView) itemView.findViewById(R.id.lbl_city_title);
            lbl_city_name = (TextView) itemView.findViewById(R.id.lbl_city_name);
            lbl_address_detail = (TextView) itemView.findViewById(R.id.lbl_address_detail);
            lbl_postal_code_title = (TextView) itemView.findViewById(R.id.lbl_postal_code_title);
            lbl_postal_code_name = (TextView) itemView.findViewById(R.id.lbl_postal_code_name);
            lbl_static_phone_title = (TextView) itemView.findViewById(R.id.lbl_static_phone_title);
            lbl_static_phone_name = (TextView) itemView.findViewById(R.id.lbl_static_phone_name);
            lbl_necessary_phone_title = (TextView) itemView.findViewById(R.id.lbl_necessary_phone_title);
            lbl_necessary_phone_name = (TextView) itemView.findViewById(R.id.lbl_necessary_phone_name);

            rlt_button_edit = (RelativeLayout) itemView.findViewById(R.id.rlt_button_edit);

            lin_delete_address = (LinearLayout) itemView.findViewById(R.id.lin_delete_address);
            img_delete_address = (ImageView) itemView.findViewById(R.id.img_delete_address);
            lbl_delete_address = (TextView) itemView.findViewById(R.id.lbl_delete_address);

            lin_modify_address = (LinearLayout) itemView.findViewById(R.id.lin_modify_address);
            img_modify_address = (ImageView) itemView.findViewById(R.id.img_modify_address);
            lbl_modify_address = (TextView) itemView.findViewById(R.id.lbl_modify_address);


            lbl_username_title.setTypeface(AppController.BoldFontiran);
            lbl_privice_title.setTypeface(AppController.LightFontiran);
            lbl_privice_name.setTypeface(AppController.BoldFontiran);
            lbl_city_title.setTypeface(AppController.LightFontiran);
            lbl_city_name.setTypeface(AppController.BoldFontiran);
            lbl_address_detail.setTypeface(AppController.BoldFontiran);
            lbl_postal_code_title.setTypeface(AppController.LightFontiran);
            lbl_postal_code_name.setTypeface(AppController.BoldFontiran);
            lbl_static_phone_title.setTypeface(AppController.LightFontiran);
            lbl_static_phone_name.setTypeface(AppController.BoldFontiran);
            lbl_necessary_phone_title.setTypeface(AppController.LightFontiran);
            lbl_necessary_phone_name.setTypeface(AppController.BoldFontiran);
            lbl_delete_address.setTypeface(AppController.BoldFontiran);
            lbl_modify_address.setTypeface(AppController.BoldFontiran);



        }
    }

    /**
     * Keeps the caller's list reference rather than a copy, so deletions made by the delete button
     * are visible to the caller's list too.
     */
    public AddressListAdapter(List<AddressModel> modelList, Context context) {

        this.modelList = modelList;
        this.context = context;

    }

    @Override
    public int getItemCount() {
        return modelList.size();
    }

    @Override
    public void onBindViewHolder(final AddressListAdapter.ViewHolder holder, final int position) {

        // Appending "" turns a null receiver into the text "null", so this test treats null, and a
        // literal "null" string, as missing and shows the stored USER_NAME instead.
        if (!(modelList.get(position).getReciver() + "").equals("null"))
            holder.lbl_username_title.setText(persianNumbers(modelList.get(position).getReciver() + ""));

        else
            holder.lbl_username_title.setText(persianNumbers(Snippets.getSP(USER_NAME)));

        // Same null test as the receiver; a missing province is cleared to "" so a recycled holder
        // does not keep another row's value.
        if (!(modelList.get(position).getProvince() + "").equals("null"))
            holder.lbl_privice_name.setText(modelList.get(position).getProvince() + "");

        else
            holder.lbl_privice_name.setText("");


        if (!(modelList.get(position).getCity() + "").equals("null"))
            holder.lbl_city_name.setText(modelList.get(position).getCity() + "");

        else
            holder.lbl_city_name.setText("");

        // The address is passed without appending "", unlike the fields below it.
        holder.lbl_address_detail.setText(persianNumbers(modelList.get(position).getAddress()));

        // Appending "" turns the postal code and phone values into strings before their digits are
        // converted.
        holder.lbl_postal_code_name.setText(persianNumbers(modelList.get(position).getPostCode() + ""));
        holder.lbl_static_phone_name.setText(persianNumbers(modelList.get(position).getTel() + ""));
        holder.lbl_necessary_phone_name.setText(persianNumbers(modelList.get(position).getTel2() + ""));


        // Both branches are needed: a recycled holder may carry a visible mark from another row,
        // so visibility is set from is_selected either way.
        if (modelList.get(position).isIs_selected() == false) {
            holder.img_select_icon.setVisibility(View.INVISIBLE);
        }

        if (modelList.get(position).isIs_selected()) {
            holder.img_select_icon.setVisibility(View.VISIBLE);

        }
        // Set once the last row has been bound and never cleared within this class.
        if (position == modelList.size() - 1) {
            end = true;
        }
        // Restores a selection made before this adapter existed. Only the first bind whose
        // position equals selected_position shows the mark and sets the model flag. For example,
        // with selected_position 2, binding row 2 marks it and clears first. From then on, marks
        // come only from is_selected.
        if (AppController.selected_position == position && first) {
            first = false;
            holder.img_select_icon.setVisibility(View.VISIBLE);
            modelList.get(position).setIs_selected(true);
        }

        // The profile JSON is parsed again on every bind, and the result overwrites the same
        // defualt_address object each time.
        String userInfo = Snippets.getSP(Constants.USER_INFO);
        Gson infogson = new Gson();
        Type collectionType = new TypeToken<UserModel>() {
        }.getType();

        UserModel defualt_user = null;
        try {
            defualt_user = infogson.fromJson(userInfo, collectionType);
        } catch (JsonSyntaxException | IllegalStateException e) {
            e.printStackTrace();
        }

        // If parsing failed or USER_INFO is empty, an empty user stands in, so the profile
        // address is blank.
        if (defualt_user == null)
            defualt_user = new UserModel();
        // City and province get "" appended, so a null name is stored as the text "null", which
        // onBindViewHolder's null test would later treat as missing.
        defualt_address.setAddress(defualt_user.getAddress());
        defualt_address.setTel(defualt_user.getTell());
        defualt_address.setTel2(defualt_user.getMobile());
        defualt_address.setPostCode(defualt_user.getPostalCode());
        defualt_address.setCity(defualt_user.getCityName() + "");
        defualt_address.setProvince(defualt_user.getProvinceName() + "");
        defualt_address.setReciver(defualt_user.getFullName());
        defualt_address.setLat(defualt_user.getLat());
        defualt_address.setLon(defualt_user.getLon());
        defualt_address.setIs_selected(false);


        // The toggle is decided by the icon's current visibility rather than by the model flag;
        // the two agree because every bind sets the icon from is_selected.
        holder.card.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (holder.img_select_icon.getVisibility() == View.INVISIBLE) {
                    first = false;
                    holder.img_select_icon.setVisibility(View.VISIBLE);

                    // Clears every flag first so at most one address stays selected; the refresh
                    // at the end of the click rebinds the other rows and hides their marks.
                    for (int i = 0; i < modelList.size(); i++) {
                        modelList.get(i).setIs_selected(false);
                    }

                    // The row's own model becomes the selection, so every field keeps its stored
                    // value: digits as entered, a missing value as null, and lat and lon.
                    // The position captured at bind time is used here. It is only valid while no
                    // row above it has been removed without a full rebind.
                    AddressModel new_model = modelList.get(position);
                    new_model.setIs_selected(true);

                    AppController.selected_address = new_model;

                    AppController.selected_position = position;



                } else if (holder.img_select_icon.getVisibility() == View.VISIBLE) {
                    // Deselecting falls back to the profile-derived address, and -1 marks that no
                    // list row is selected.
                    holder.img_select_icon.setVisibility(View.INVISIBLE);
                    modelList.get(position).setIs_selected(false);

                    AppController.selected_address = defualt_address;

                    AppController.selected_position = -1;


                }
                // A full refresh is needed because clearing the other rows' flags changes rows
                // this listener has no holder for.
                notifyDataSetChanged();

            }
        });


        holder.lin_delete_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This removes the item from the list passed in by the caller, because the
                // constructor keeps that reference. The full refresh then rebinds every row so
                // captured positions match the list again. Removing the selected address falls
                // back to the profile address, as deselecting does; removing one above it moves
                // selected_position up with its row.
                if (modelList.remove(position) == AppController.selected_address)
                    AppController.selected_address = defualt_address;
                if (AppController.selected_position == position)
                    AppController.selected_position = -1;
                else if (AppController.selected_position > position)
                    AppController.selected_position--;
                // notifyItemRemoved runs first so the removal can be shown as such;
                // notifyDataSetChanged then rebinds every row so the positions captured in
                // listeners match the shortened list.
                notifyItemRemoved(position);
                notifyDataSetChanged();
            }
        });


    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * The row is inflated with attachToRoot false because RecyclerView adds the view to its parent
     * itself.
     */
    @Override
    public AddressListAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_address_row, viewGroup, false);
        AddressListAdapter.ViewHolder vh = new AddressListAdapter.ViewHolder(v);

        return vh;
    }

    /**
     * Profile fallback address, refilled on each bind and handed to AppController when the
     * selection is cleared or the selected address is removed.
     */
    AddressModel defualt_address = new AddressModel();
    /**
     * True until the stored selected_position has been restored or the user taps a card.
     */
    boolean first = true;
    boolean end = false;

}
