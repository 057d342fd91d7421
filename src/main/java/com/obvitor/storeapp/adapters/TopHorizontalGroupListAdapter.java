/*
 * Shows groups as a horizontal row of titled cards, and a click on a card opens the next screen
 * for that group. When GroupModel reports subgroups for the group's id, MainActivity is started
 * with the group as parent, to show that level; otherwise ProductListActivity is started with the
 * group's id, title, item count and link. Both screens read their arguments from intent extras
 * under Constants keys.
 */
package com.obvitor.storeapp.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvitor.storeapp.R;
import com.obvitor.storeapp.activities.MainActivity;
import com.obvitor.storeapp.activities.ProductListActivity;
import com.obvitor.storeapp.model.GroupModel;
import com.obvitor.storeapp.utilities.AppController;
import com.obvitor.storeapp.utilities.Constants;

import java.util.Collections;
import java.util.List;

public class TopHorizontalGroupListAdapter extends RecyclerView.Adapter<TopHorizontalGroupListAdapter.ViewHolder> {
    Context context;
    /**
     * Starts as an empty list so the field is never null before the constructor, though the
     * constructor may still store a null.
     */
    List<GroupModel> modelList = Collections.emptyList();

    public static class ViewHolder extends RecyclerView.ViewHolder {
        CardView groupCV;
        TextView lbl_group_name;

        ViewHolder(View itemView) {
            super(itemView);
            this.groupCV = (CardView) itemView.findViewById(R.id.groupCV);
            this.lbl_group_name = (TextView) itemView.findViewById(R.id.lbl_group_name);
            // The light font is applied once per holder rather than on every bind.
            this.lbl_group_name.setTypeface(AppController.LightFontiran);
        }
    }

    public TopHorizontalGroupListAdapter(List<GroupModel> modelList, Context context) {
        this.modelList = modelList;
        this.context = context;
    }

    public int getItemCount() {
        // A null list counts as zero items, so no bind is ever asked for.
        return this.modelList != null ? this.modelList.size() : 0;
    }

    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_allgroups_top_horizontal_list, viewGroup, false));
    }

    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.lbl_group_name.setText(this.modelList.get(position).getTitle());
        // The listener captures the bind-time position and reads the model from the list again on
        // each click.
        holder.groupCV.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Groups with subgroups open another group level, others open their product list
                if (GroupModel.groupHasSubgroup(TopHorizontalGroupListAdapter.this.modelList.get(position).getId())) {
                    Intent intent = new Intent(TopHorizontalGroupListAdapter.this.context, MainActivity.class);
                    // The parent id and title let MainActivity show this group's subgroups under
                    // its name.
                    intent.putExtra(Constants.PARENT_ID, TopHorizontalGroupListAdapter.this.modelList.get(position).getId());
                    intent.putExtra(Constants.TITLE, TopHorizontalGroupListAdapter.this.modelList.get(position).getTitle());
                    TopHorizontalGroupListAdapter.this.context.startActivity(intent);
                } else {
                    // Cards here always pass list type 0, and the group's item count goes under
                    // the maximum-number key.
                    TopHorizontalGroupListAdapter.this.openProductListActivity(0,
                            TopHorizontalGroupListAdapter.this.modelList.get(position).getId(),
                            TopHorizontalGroupListAdapter.this.modelList.get(position).getTitle(),
                            TopHorizontalGroupListAdapter.this.modelList.get(position).getKalaCount(),
                            TopHorizontalGroupListAdapter.this.modelList.get(position).getLink());
                }
            }
        });
    }

    /**
     * Only delegates to the base class.
     */
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Packs the five arguments into extras and starts the activity from the context given to the
     * adapter.
     */
    private void openProductListActivity(int listType, int parentId, String title, int kalaCount, String url) {
        Intent intent = new Intent(this.context, ProductListActivity.class);
        intent.putExtra(Constants.LIST_TYPE, listType);
        intent.putExtra(Constants.GROUP_ID, parentId);
        intent.putExtra(Constants.TITLE, title);
        intent.putExtra(Constants.MAX_NUMBER, kalaCount);
        intent.putExtra(Constants.LINK, url);
        this.context.startActivity(intent);
    }
}
