package com.obvitor.storeapp.activities;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.obvitor.storeapp.R;
import com.obvitor.storeapp.adapters.TopHorizontalGroupListAdapter;
import com.obvitor.storeapp.model.GroupModel;
import com.obvitor.storeapp.utilities.Constants;
import com.obvitor.storeapp.utilities.Snippets;

import java.util.List;

/**
 * All groups under PARENT_ID in a vertical list. The strip's adapter is reused, so a tap opens the
 * next group level (MainActivity) or the group's product list, as in the home strip.
 */
public class GroupListActivity extends AppCompatActivity {
    Toolbar toolbar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_list);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        findViewById(R.id.toolbarClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            tintManager.setTintColor(getColor(R.color.colorPrimary));
        else
            tintManager.setTintColor(getResources().getColor(R.color.colorPrimary));

        int parentId = getIntent().getIntExtra(Constants.PARENT_ID, 0);

        // The root level is titled "all groups"; a deeper level takes its parent group's title.
        GroupModel parent = parentId != 0 ? GroupModel.findGroupById(parentId) : null;
        TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        title.setText(parent != null ? parent.getTitle() : getString(R.string.home_all_groups));

        // Null when the cached groups do not parse; the adapter shows no rows then.
        List<GroupModel> groupList = GroupModel.getGroupListByParentId(parentId);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.list_groups);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(new TopHorizontalGroupListAdapter(groupList, this));
        if (groupList == null || groupList.size() == 0)
            findViewById(R.id.nodata).setVisibility(View.VISIBLE);

        Snippets.setFontForActivity(findViewById(R.id.rootLayout));
    }

    @Override
    protected void onResume() {
        super.onResume();
        toolbar.getBackground().setAlpha(255);
    }
}
