/*
 * Binds product models into RecyclerView cards showing title, availability, price with an optional
 * struck-through old price, HTML description and a thumbnail loaded through Picasso. The chooser
 * flag, fixed at construction, decides what a card click does: otherwise the host, cast to
 * ProductListActivity, opens the product at that position, and in chooser mode one product is
 * picked, its card highlighted and its model handed to the host cast to CompareProductActivity.
 * The pick is state shared across binds and clicks: selectedProductId names the product, while
 * selectedItem and selectedItemBackground hold the views currently highlighted so the next pick or
 * rebind can clear them.
 */
package com.obvitor.storeapp.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.florent37.viewanimator.ViewAnimator;
import com.obvitor.storeapp.R;
import com.obvitor.storeapp.activities.CompareProductActivity;
import com.obvitor.storeapp.activities.ProductListActivity;
import com.obvitor.storeapp.model.ProductListModel;
import com.obvitor.storeapp.utilities.AppController;
import com.obvitor.storeapp.utilities.Constants;
import com.obvitor.storeapp.utilities.Snippets;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ProductListAdapter extends RecyclerView.Adapter<ProductListAdapter.GroupViewHolder> {
    Context context;
    private Activity activity;
    /**
     * False unless the four-argument constructor sets it, and it is read on every bind and every
     * click to choose between plain and chooser behaviour.
     */
    private boolean chooser = false;
    List<ProductListModel> modelList;
    /**
     * Selection icon of the card last shown as picked, null until the first pick or matching bind;
     * after a click its tag holds the position it was picked at.
     */
    View selectedItem;
    /**
     * Card background view highlighted together with selectedItem, always assigned alongside it.
     */
    View selectedItemBackground;
    /**
     * Starts at 0, so before any pick only a product whose id is 0 matches in chooser mode.
     */
    int selectedProductId;

    public ProductListAdapter(List<ProductListModel> modelList, Activity activity, Context context) {
        this.modelList = modelList;
        this.activity = activity;
        this.context = context;
    }

    /**
     * With chooser true the activity must be a CompareProductActivity, otherwise a
     * ProductListActivity, since the click handler casts it to one of these.
     */
    public ProductListAdapter(List<ProductListModel> modelList, Activity activity, Context context, boolean chooser) {
        this.modelList = modelList;
        this.activity = activity;
        this.context = context;
        this.chooser = chooser;
    }

    @Override
    public int getItemCount() {
        // The list is kept by reference, so changes made to it elsewhere show here once the
        // adapter is notified.
        return this.modelList.size();
    }

    public GroupViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated against the parent for layout params but not attached, leaving the RecyclerView
        // to add it.
        GroupViewHolder pvh = new GroupViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_product_list, viewGroup, false));
        return pvh;
    }

    public void onBindViewHolder(final GroupViewHolder groupViewHolder, final int position) {
        final ProductListModel model = this.modelList.get(position);
        // The font is loaded from the assets on every bind and applied to each text view below.
        Typeface tf = Typeface.createFromAsset(this.context.getAssets(), "fonts/theme.ttf");
        groupViewHolder.title.setText(model.getTitle());
        // Code 0 shows the available text in green; codes 1 to 3 show their text in gray and hide
        // both prices; any other code leaves the availability text a recycled holder already had.
        switch (model.getAvailability()) {
            case 0:
                groupViewHolder.availability.setText(R.string.availabe);
                groupViewHolder.availability.setTextColor(this.context.getResources().getColor(R.color.green));
                break;
            case 1:
                groupViewHolder.availability.setText(R.string.unavailabe);
                groupViewHolder.price.setVisibility(View.GONE);
                groupViewHolder.prevPrice.setVisibility(View.GONE);
                groupViewHolder.availability.setTextColor(this.context.getResources().getColor(R.color.gray));
                break;
            case 2:
                groupViewHolder.availability.setText(R.string.coming_soon);
                groupViewHolder.price.setVisibility(View.GONE);
                groupViewHolder.prevPrice.setVisibility(View.GONE);
                groupViewHolder.availability.setTextColor(this.context.getResources().getColor(R.color.gray));
                break;
            case 3:
                groupViewHolder.availability.setText(R.string.out_production);
                groupViewHolder.price.setVisibility(View.GONE);
                groupViewHolder.prevPrice.setVisibility(View.GONE);
                groupViewHolder.availability.setTextColor(this.context.getResources().getColor(R.color.gray));
                break;
        }
        groupViewHolder.title.setTypeface(tf);
        // A missing or empty price, or any availability other than 0, makes the price INVISIBLE,
        // keeping its space, so for codes 1 to 3 this replaces the GONE set in the switch.
        if (model.getPrice() == null || model.getPrice().length() <= 0 || model.getAvailability() != 0) {
            groupViewHolder.prevPrice.setVisibility(View.GONE);
            groupViewHolder.price.setVisibility(View.INVISIBLE);
        } else if (model.getPrice().contains("not-price")) {
            groupViewHolder.prevPrice.setVisibility(View.GONE);
            groupViewHolder.price.setVisibility(View.VISIBLE);
            groupViewHolder.price.setText("تماس بگیرید");
        } else if (Integer.parseInt(model.getPrice()) > 0) {
            groupViewHolder.price.setVisibility(View.VISIBLE);
            groupViewHolder.price.setText(Constants.persianNumbers(Constants.formatPrice(model.getPrice())) + this.context.getString(R.string.rial));
            groupViewHolder.price.setTypeface(tf);
            // Constants.ShowPrvPrice is a global switch; when off, the old price stays hidden for
            // every row.
            if (Constants.ShowPrvPrice) {
                // The old price shows only when it is given and is higher than the current price.
                // For example, 90000 against 120000 shows 120000 with a line through it.
                if (model.getPrevPrice() != null && model.getPrevPrice().length() > 0 && Integer.parseInt(model.getPrice()) < Integer.parseInt(model.getPrevPrice()) && model.getAvailability() == 0) {
                    groupViewHolder.prevPrice.setVisibility(View.VISIBLE);
                    groupViewHolder.prevPrice.setText(Constants.persianNumbers(Constants.formatPrice(model.getPrevPrice())));
                    // The strike-through flag is ORed in so the paint flags
                    // already set are kept.
                    groupViewHolder.prevPrice.setPaintFlags(groupViewHolder.prevPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    groupViewHolder.prevPrice.setTypeface(tf);
                } else {
                    groupViewHolder.prevPrice.setVisibility(View.GONE);
                }
            } else {
                groupViewHolder.prevPrice.setVisibility(View.GONE);
            }
        } else {
            // A zero or negative price is treated like a missing one.
            groupViewHolder.prevPrice.setVisibility(View.GONE);
            groupViewHolder.price.setVisibility(View.INVISIBLE);
        }
        groupViewHolder.englishTitle.setText(model.getEnglishTitle());
        groupViewHolder.englishTitle.setTypeface(tf);
        // The description is parsed as HTML, so its tags render as styled text rather than as
        // markup.
        groupViewHolder.desc.setText(Html.fromHtml(model.getDesc()));
        groupViewHolder.desc.setTypeface(tf);
        // In chooser mode a bound holder shows the highlight only while it holds the picked
        // product, since a recycled holder may carry another row's state.
        if (this.chooser) {
            // Only the row whose product is the current pick gets the highlight; every other row
            // is reset in the else branch.
            if (this.selectedProductId == model.getId()) {
                // When the highlighted icon is tagged with another position, that view is reset at
                // once so the highlight moves to this holder; a null icon or one with no tag is
                // left alone.
                if (!(this.selectedItem == null || this.selectedItem.getTag() == null || this.selectedItem.getTag().equals(position))) {
                    try {
                        ViewAnimator.animate(this.selectedItem).alpha(1.0f, 0.0f).duration(0).start();
                        ViewAnimator.animate(this.selectedItemBackground).backgroundColor(this.activity.getResources().getColor(R.color.colorPrimaryLight), this.activity.getResources().getColor(R.color.white)).duration(0).start();
                    } catch (Exception e) {
                    }
                }
                try {
                    // A duration of 0 applies the end state immediately, so the restored highlight
                    // does not flash while scrolling.
                    ViewAnimator.animate(groupViewHolder.selectedIcon).alpha(0.0f, 1.0f).duration(0).start();
                    this.selectedItem = groupViewHolder.selectedIcon;
                    this.selectedItemBackground = groupViewHolder.productItemBack;
                    ViewAnimator.animate(this.selectedItemBackground).backgroundColor(this.activity.getResources().getColor(R.color.white), this.activity.getResources().getColor(R.color.colorPrimaryLight)).duration(0).start();
                } catch (Exception e) {
                }
                // The click handler sets the previous icon GONE, so visibility is restored here
                // besides setting its alpha.
                this.selectedItem.setVisibility(View.VISIBLE);
            } else {
                // A recycled holder may still carry a highlight from the row it showed before, so
                // non-picked rows fade the icon out and turn the background white.
                try {
                    ViewAnimator.animate(groupViewHolder.selectedIcon).alpha(1.0f, 0.0f).duration(0).start();
                    ViewAnimator.animate(groupViewHolder.productItemBack).backgroundColor(this.activity.getResources().getColor(R.color.colorPrimaryLight), this.activity.getResources().getColor(R.color.white)).duration(0).start();
                } catch (Exception e) {
                }
            }
        }
        // The thumbnail URL is the server base followed by the model's path; the image is resized
        // to 120 dp square in pixels, and centerInside keeps its aspect ratio within that box.
        Picasso.with(this.context).load(Constants.WEB_SERVER + model.getThumbnail()).resize(Snippets.dpToPixels(this.context, 120.0f), Snippets.dpToPixels(this.context, 120.0f)).centerInside().into(groupViewHolder.image);
        // The listener is set again on every bind and captures this bind's position and model.
        groupViewHolder.cv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // In plain mode the host receives only the adapter position, so it must index the
                // same list.
                if (!ProductListAdapter.this.chooser) {
                    ((ProductListActivity) ProductListAdapter.this.activity).openProductActivity(position);
                } else {
                    // The previous pick loses its icon and its background fades from the light
                    // primary colour back to white over 400 ms.
                    if (ProductListAdapter.this.selectedItem != null) {
                        try {
                            ProductListAdapter.this.selectedItem.setVisibility(View.GONE);
                            ViewAnimator.animate(ProductListAdapter.this.selectedItem).alpha(1.0f, 0.0f).duration(400).start();
                            ViewAnimator.animate(ProductListAdapter.this.selectedItemBackground).backgroundColor(ProductListAdapter.this.activity.getResources().getColor(R.color.colorPrimaryLight), ProductListAdapter.this.activity.getResources().getColor(R.color.white)).duration(400).start();
                        } catch (Exception e) {
                        }
                    }
                    // The tag records the position of this pick, which onBindViewHolder compares
                    // to tell whether the highlighted icon still belongs to that row.
                    groupViewHolder.selectedIcon.setTag(position);
                    ProductListAdapter.this.selectedItem = groupViewHolder.selectedIcon;
                    ProductListAdapter.this.selectedItemBackground = groupViewHolder.productItemBack;
                    // Storing the id, not the view, lets a rebind after scrolling restore the
                    // highlight on whichever holder then shows this product.
                    ProductListAdapter.this.selectedProductId = model.getId();
                    // The new highlight fades in over 400 ms, and after that the host compare
                    // screen is handed the picked model.
                    try {
                        ViewAnimator.animate(ProductListAdapter.this.selectedItemBackground).backgroundColor(ProductListAdapter.this.activity.getResources().getColor(R.color.white), ProductListAdapter.this.activity.getResources().getColor(R.color.colorPrimaryLight)).duration(400).start();
                        ViewAnimator.animate(ProductListAdapter.this.selectedItem).alpha(0.0f, 1.0f).duration(400).start();
                    } catch (Exception e) {
                    }
                    ((CompareProductActivity) ProductListAdapter.this.activity).onItemClicked(model);
                }
            }
        });
        // One particular store build hides the previous price text
        if (this.context.getString(R.string.app_name).equals("Sample Store")) {
            // This runs after all the price handling above, so the empty text overrides whatever
            // old price was set earlier in this bind.
            groupViewHolder.prevPrice.setText("");
        }
    }

    /**
     * Only delegates to the base class.
     */
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Looks up each child view by id once at creation so binds reuse the references instead of
     * searching again.
     */
    public static class GroupViewHolder extends RecyclerView.ViewHolder {
        CardView cv;
        View productItemBack;
        TextView title;
        TextView price;
        TextView prevPrice;
        TextView englishTitle;
        TextView desc;
        ImageView image;
        ImageView selectedIcon;
        TextView availability;

        GroupViewHolder(View itemView) {
            super(itemView);
            this.cv = (CardView) itemView.findViewById(R.id.cv);
            this.productItemBack = itemView.findViewById(R.id.productItemBack);
            this.title = (TextView) itemView.findViewById(R.id.title);
            this.price = (TextView) itemView.findViewById(R.id.price);
            this.prevPrice = (TextView) itemView.findViewById(R.id.prevPrice);
            this.englishTitle = (TextView) itemView.findViewById(R.id.englishTitle);
            this.desc = (TextView) itemView.findViewById(R.id.desc);
            this.image = (ImageView) itemView.findViewById(R.id.image);
            this.selectedIcon = (ImageView) itemView.findViewById(R.id.selectedIcon);
            this.availability = (TextView) itemView.findViewById(R.id.availability);
            // The availability font is applied once per holder, while the other fonts are set
            // again on every bind.
            this.availability.setTypeface(AppController.Fontiran);
        }
    }
}
