/*
 * Lists the user's orders in a RecyclerView, one card per OrderModel. Each bind reads the
 * texts/cities.txt asset, parses it with Gson into provinces and their cities, and finds the names
 * for the order's state and city IDs to put in front of the address. The bind then fills the order
 * number, price, date and tracking code, converting digits with persianNumbers. A date beginning
 * with "20" is converted to Shamsi through ShamsiDate. A switch on the status code sets the status
 * text, colours and, for delivered orders, lighter fonts. Tapping a card opens OrdersItemActivity
 * with the order's ID as the ORDER_ID extra.
 */
package com.obvitor.storeapp.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.obvitor.storeapp.R;
import com.obvitor.storeapp.activities.OrdersItemActivity;
import com.obvitor.storeapp.model.OrderModel;
import com.obvitor.storeapp.model.ProvinceModel;
import com.obvitor.storeapp.utilities.AppController;
import com.obvitor.storeapp.utilities.Constants;
import com.obvitor.storeapp.utilities.ShamsiDate;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;

import static com.obvitor.storeapp.utilities.Constants.persianNumbers;

public class OrderListAdapter extends RecyclerView.Adapter<OrderListAdapter.ViewHolder>{


    /**
     * Kept by reference from the constructor; rows are bound from it by position.
     */
    ArrayList<OrderModel> modelList;

    Context context;

    public static class ViewHolder extends RecyclerView.ViewHolder {

        CardView card;

        TextView lbl_basket_title;
        TextView lbl_basket_name;
        TextView lbl_order_date;
        TextView lbl_order_status_title;
        TextView lbl_order_status_name;
        TextView lbl_sent_code;
        TextView lbl_toatal_price_title;
        TextView lbl_total_price_name;
        TextView lbl_order_deliver_title;
        TextView lbl_order_deliver_name;

        TextView lbl_order_address_title;
        TextView lbl_order_address_name;

        RelativeLayout rlt_back;

        ViewHolder(View itemView) {

            super(itemView);

            card = (CardView) itemView.findViewById(R.id.cv1);

            lbl_basket_title= (TextView) itemView.findViewById(R.id.lbl_basket_title);
            lbl_basket_name= (TextView) itemView.findViewById(R.id.lbl_basket_name);
            lbl_order_date = (TextView) itemView.findViewById(R.id.lbl_order_date);
            lbl_order_status_title = (TextView) itemView.findViewById(R.id.lbl_order_status_title);
            lbl_order_status_name = (TextView) itemView.findViewById(R.id.lbl_order_status_name);
            lbl_sent_code = (TextView) itemView.findViewById(R.id.lbl_sent_code);
            lbl_toatal_price_title = (TextView) itemView.findViewById(R.id.lbl_toatal_price_title);
            lbl_total_price_name = (TextView) itemView.findViewById(R.id.lbl_total_price_name);
            lbl_order_deliver_title = (TextView) itemView.findViewById(R.id.lbl_order_deliver_title);
            lbl_order_deliver_name = (TextView) itemView.findViewById(R.id.lbl_order_deliver_name);
            lbl_order_address_title = (TextView) itemView.findViewById(R.id.lbl_order_address_title);
            lbl_order_address_name = (TextView) itemView.findViewById(R.id.lbl_order_address_name);

            rlt_back = (RelativeLayout) itemView.findViewById(R.id.rlt_back);

            lbl_basket_title.setTypeface(AppController.BoldFontiran);
            lbl_basket_name.setTypeface(AppController.BoldFontiran);
            lbl_order_date.setTypeface(AppController.Fontiran);
            lbl_order_status_title.setTypeface(AppController.BoldFontiran);
            lbl_order_status_name.setTypeface(AppController.LightFontiran);
            lbl_sent_code.setTypeface(AppController.LightFontiran);
            lbl_toatal_price_title.setTypeface(AppController.BoldFontiran);
            lbl_total_price_name.setTypeface(AppController.BoldFontiran);
            lbl_order_deliver_title.setTypeface(AppController.BoldFontiran);
            lbl_order_deliver_name.setTypeface(AppController.LightFontiran);
            lbl_order_address_title.setTypeface(AppController.BoldFontiran);
            lbl_order_address_name.setTypeface(AppController.LightFontiran);

        }
    }

    /**
     * Neither argument is copied; context is used for assets, colours and starting the detail
     * activity, so it must be able to start an activity.
     */
    public OrderListAdapter(ArrayList<OrderModel> modelList, Context context) {

        this.modelList = modelList;
        this.context = context;

    }

    @Override
    public int getItemCount() {
        return modelList.size();
    }

    /**
     * provices and the address, city and province strings are fields, not locals; city and
     * province are cleared at the start of each bind so no earlier order's names carry over.
     */
    ArrayList<ProvinceModel> provices = new ArrayList<>();

    String address = "";
    String city = "";
    String province = "";

    @Override
    public void onBindViewHolder(final OrderListAdapter.ViewHolder holder, final int position) {

        // The whole asset is read on every bind, line by line, with the lines joined without
        // separators. An IOException is ignored, leaving whatever text was read so far.
        String cities_json = "";
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(
                    new InputStreamReader(context.getAssets().open("texts/cities.txt"), "UTF-8"));

            String mLine;
            while ((mLine = reader.readLine()) != null) {
                cities_json = cities_json.concat(mLine);
            }
        } catch (IOException e) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        Gson gson = new Gson();
        Type collectionType = new TypeToken<ArrayList<ProvinceModel>>() {
        }.getType();

        // On a parse error the field keeps the list from an earlier bind, which starts out empty.
        try {
            provices = gson.fromJson(cities_json, collectionType);
        } catch (JsonSyntaxException | IllegalStateException e) {
            e.printStackTrace();
        }


        province = "";
        city = "";
        // Matches provinces by ID against the order's state, then that province's cities against
        // the order's city. Both names get a trailing comma so they can be joined straight onto
        // the address. If several entries share an ID, the last match wins.
        for (int i = 0; i < provices.size(); i++) {
            if (provices.get(i).getID() == modelList.get(position).getsState()) {
                province = provices.get(i).getName() + ",";
                for (int j = 0; j < provices.get(i).getCitites().size(); j++) {
                    if (provices.get(i).getCitites().get(j).getID() == modelList.get(position).getsCity()) {
                        city = provices.get(i).getCitites().get(j).getName() + ",";
                    }
                }
            }
        }

        // An order without an address shows "فاقد آدرس" (no address), the layout's text, so a
        // recycled holder does not keep another order's address.
        if (modelList.get(position).getAddress() != null && !modelList.get(position).getAddress().equals("")) {
            address = modelList.get(position).getAddress();
            // The prefixed form is used only when both names were found. For example, province
            // "A," and city "B," with address "C" give "A,B,C"; with only the province found, just
            // "C" is shown. The fields are then cleared so their values do not reach the next
            // bind.
            if (province != null && !province.equals("") && city != null && !city.equals("")) {
                holder.lbl_order_address_name.setText(province + city + address);
                province = "";
                city = "";
                address = "";
            } else {
                holder.lbl_order_address_name.setText(address);
                address = "";
            }
        }
        else
            holder.lbl_order_address_name.setText("فاقد آدرس");
        // An empty receiver clears the label, so a recycled holder does not keep the previous
        // order's name.
        if (modelList.get(position).getsReceiver() != null && !modelList.get(position).getsReceiver().equals(""))
            holder.lbl_order_deliver_name.setText(modelList.get(position).getsReceiver());
        else
            holder.lbl_order_deliver_name.setText("");

        // The order number is shown as OrdID/sSalt with its digits converted; the tracking code
        // below repeats the same pair.
        holder.lbl_basket_name.setText(persianNumbers( modelList.get(position).getOrdID()+"/"+modelList.get(position).getsSalt()));
        // The total is grouped by Constants.formatPrice before its digits are converted, and the
        // currency word is appended after the conversion.
        holder.lbl_total_price_name.setText(persianNumbers(Constants.formatPrice(modelList.get(position).getTotal()+""))+" تومان");

        // The date must be "y/m/d h:m:s" with one space between date and time. A missing part or a
        // non-numeric year, month or day throws here, before any branch is chosen. For example,
        // "2019/05/10 14:30:00" splits into date 2019, 05, 10 and time 14, 30, 00.
        String[] whole_date = modelList.get(position).getDate().split(" ");
        String[] date = whole_date[0].split("/");
        String[] time = whole_date[1].split(":");
        // Conversion runs for every date, but its result is shown only in the "20" branch; for the
        // example it becomes "14:30:00 " followed by ShamsiDate's text for 2019, 5, 10.
        ShamsiDate shamsiDate = new ShamsiDate();
        int y = Integer.parseInt(date[0]);
        int m = Integer.parseInt(date[1]);
        int d = Integer.parseInt(date[2]);

        String shown_date = shamsiDate.shamsiDate(y, m, d);
        shown_date = time[0]+":"+time[1]+":"+time[2]+" "+shown_date;


        // A date starting with "13" is taken as already Shamsi and shown as time then date. One
        // starting with "20" is converted from Gregorian. Any other date is shown as given, time
        // then date, so a recycled holder does not keep the previous text.
        if (modelList.get(position).getDate().startsWith("13")) {
            holder.lbl_order_date.setText(whole_date[1]+" "+whole_date[0]);

        }

        else if (modelList.get(position).getDate().startsWith("20")) {
            holder.lbl_order_date.setText(shown_date);

        }
        else
            holder.lbl_order_date.setText(whole_date[1]+" "+whole_date[0]);


        // The leading space goes inside the converted text, so it sits between the colon label and
        // the number.
        holder.lbl_sent_code.setText("کد رهگیری :" + persianNumbers(" " + modelList.get(position).getOrdID() + "/" + modelList.get(position).getsSalt()));


        // Only status 5 changes fonts and grey text, so they are first restored to the row's own,
        // for a recycled holder. An unknown status changes nothing else.
        holder.lbl_basket_title.setTypeface(AppController.BoldFontiran);
        holder.lbl_basket_name.setTypeface(AppController.BoldFontiran);
        holder.lbl_order_date.setTypeface(AppController.Fontiran);
        holder.lbl_basket_title.setTextColor(context.getResources().getColor(R.color.text_dark));
        holder.lbl_basket_name.setTextColor(context.getResources().getColor(R.color.text_dark));
        holder.lbl_toatal_price_title.setTypeface(AppController.BoldFontiran);
        holder.lbl_total_price_name.setTypeface(AppController.BoldFontiran);
        // Statuses 1 to 7 each set the status text, its colour and the row background. Statuses 1
        // to 4 share the same blue style and differ only in text. Any other code leaves these
        // three as the recycled holder had them.
        switch (modelList.get(position).getStatus()) {
            case 1:
                holder.lbl_order_status_name.setText("ثبت شده");
                holder.lbl_order_status_name.setTextColor(context.getResources().getColor(R.color.blue));
                holder.rlt_back.setBackgroundColor(Color.parseColor("#FFDCE5ED"));
            break;
            case 2:
                holder.lbl_order_status_name.setText("تایید شده");
                holder.lbl_order_status_name.setTextColor(context.getResources().getColor(R.color.blue));
                holder.rlt_back.setBackgroundColor(Color.parseColor("#FFDCE5ED"));
            break;
            case 3:
                holder.lbl_order_status_name.setText("آماده ارسال");
                holder.lbl_order_status_name.setTextColor(context.getResources().getColor(R.color.blue));
                holder.rlt_back.setBackgroundColor(Color.parseColor("#FFDCE5ED"));
            break;
            case 4:
                holder.lbl_order_status_name.setText("ارسال شده");
                holder.lbl_order_status_name.setTextColor(context.getResources().getColor(R.color.blue));
                holder.rlt_back.setBackgroundColor(Color.parseColor("#FFDCE5ED"));
            break;
            // A delivered order is shown muted: lighter fonts and grey text on the title, order
            // number, date and price fields.
            case 5:
                holder.lbl_order_status_name.setText("تحویل شده");
                holder.lbl_order_status_name.setTextColor(context.getResources().getColor(R.color.green));
                holder.rlt_back.setBackgroundColor(Color.parseColor("#FFD5E7DC"));
                holder.lbl_basket_title.setTypeface(AppController.LightFontiran);
                holder.lbl_basket_name.setTypeface(AppController.LightFontiran);
                holder.lbl_order_date.setTypeface(AppController.LightFontiran);

                holder.lbl_basket_title.setTextColor(context.getResources().getColor(R.color.gray));
                holder.lbl_basket_name.setTextColor(context.getResources().getColor(R.color.gray));
                holder.lbl_order_date.setTextColor(context.getResources().getColor(R.color.gray));


                holder.lbl_toatal_price_title.setTypeface(AppController.LightFontiran);
                holder.lbl_total_price_name.setTypeface(AppController.LightFontiran);

                break;
            case 6:
                holder.lbl_order_status_name.setText("معلق");
                holder.lbl_order_status_name.setTextColor(context.getResources().getColor(R.color.red));
                holder.rlt_back.setBackgroundColor(Color.parseColor("#FFF5DBDD"));

                break;
            case 7:
                holder.lbl_order_status_name.setText("آرشیو");
                holder.lbl_order_status_name.setTextColor(context.getResources().getColor(R.color.orange));
                holder.rlt_back.setBackgroundColor(Color.parseColor("#FFECCEBF"));
            break;
        }

        // The listener looks up the order by the position captured at bind time when the card is
        // tapped, so it depends on the list not changing without a rebind.
        holder.card.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Intent intent = new Intent(context, OrdersItemActivity.class);
                intent.putExtra("ORDER_ID", modelList.get(position).getOrdID());
                context.startActivity(intent);

            }
        });


    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Inflated with attachToRoot false because RecyclerView attaches the row to its parent itself.
     */
    @Override
    public OrderListAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_orders_row, viewGroup, false);
        OrderListAdapter.ViewHolder vh = new OrderListAdapter.ViewHolder(v);

        return vh;
    }

}
