package com.ixronix.coffee.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;

import com.ixronix.coffee.R;
import com.ixronix.coffee.adapter.BlockListAdapter;
import com.ixronix.coffee.data.constant.AppConstants;
import com.ixronix.coffee.data.database.helpers.DbLoaderInterface;
import com.ixronix.coffee.data.database.loader.UserPrivacyDataLoader;
import com.ixronix.coffee.listeners.ItemClickListener;
import com.ixronix.coffee.model.UserPrivacyModel;
import com.ixronix.coffee.utility.AnalyticsUtils;
import com.ixronix.coffee.utility.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The users I blocked. Muted users share their table and are left out (status 2). A row's remove
 * button unblocks the user and takes the row away; with no row left the empty view shows.
 */
public class BlockListActivity extends BaseActivity {

    private ArrayList<UserPrivacyModel> blockedList;
    private RecyclerView rvBlockList;
    private BlockListAdapter blockListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initVars();
        initView();
        initFunctionality();
        initListeners();
    }

    private void initVars() {
        blockedList = new ArrayList<>();
    }

    private void initView() {
        setContentView(R.layout.activity_block_list);
        initToolbar();
        enableBackButton();
        setToolbarTitle(getString(R.string.chat_block_list_title));
        initLoader();
        rvBlockList = findViewById(R.id.rvBlockList);
    }

    private void initFunctionality() {
        blockListAdapter = new BlockListAdapter(getApplicationContext(), blockedList);
        rvBlockList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        rvBlockList.setAdapter(blockListAdapter);

        loadBlockedUsers();

        AnalyticsUtils.getInstance(getApplicationContext()).trackScreen(this,
                BlockListActivity.class.getSimpleName());
    }

    private void initListeners() {
        // The adapter reports only its remove button
        blockListAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                if (position >= 0) {
                    unblock(blockedList.get(position));
                }
            }

            @Override
            public void onItemLongClick(int position, View view) {

            }
        });
    }

    private void loadBlockedUsers() {
        showLoader();

        UserPrivacyDataLoader loader = new UserPrivacyDataLoader(getApplicationContext());
        loader.setDbLoaderInterface(new DbLoaderInterface() {
            @Override
            public void onFinished(Object object) {
                blockedList.clear();
                for (UserPrivacyModel model : (List<UserPrivacyModel>) object) {
                    if (model.getStatus() == AppConstants.BLOCK) {
                        blockedList.add(model);
                    }
                }
                blockListAdapter.notifyDataSetChanged();
                if (blockedList.isEmpty()) {
                    showEmptyView();
                } else {
                    hideLoader();
                }
            }
        });
        loader.execute(2);
    }

    private void unblock(final UserPrivacyModel model) {
        UserPrivacyDataLoader loader = new UserPrivacyDataLoader(getApplicationContext());
        loader.setDbLoaderInterface(new DbLoaderInterface() {
            @Override
            public void onFinished(Object object) {
                blockedList.remove(model);
                blockListAdapter.notifyDataSetChanged();
                if (blockedList.isEmpty()) {
                    showEmptyView();
                }
                Utils.showToast(getApplicationContext(), getString(R.string.chat_unblocked, model.getName()));
            }
        });
        loader.execute(3, model.getUserId());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
