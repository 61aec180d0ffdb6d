/*
 * Shows the user's matches in a horizontal list and their message history in a vertical one, both
 * read from the local database through loaders whose callbacks fill the activity's lists. Matches
 * are shown according to a stored sync-state value, and a background sync is started on create. A
 * "synced_matches" broadcast, listened for from create to destroy, reloads the matches. Message
 * history is reloaded on each resume and on each "new_message" broadcast, which is listened for
 * only while the screen is resumed. Long-pressing a match offers unmatching: it asks for
 * confirmation, calls the server, deletes the match locally and reloads the list. Back navigation
 * depends on whether the screen was opened from a notification.
 */
package com.ixronix.coffee.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.ixronix.coffee.R;
import com.ixronix.coffee.adapter.MatchesAdapter;
import com.ixronix.coffee.adapter.MessageHistoryAdapter;
import com.ixronix.coffee.data.constant.AppConstants;
import com.ixronix.coffee.data.database.helpers.DbLoaderInterface;
import com.ixronix.coffee.data.database.loader.MessageDbLoader;
import com.ixronix.coffee.data.database.loader.UserDataLoader;
import com.ixronix.coffee.data.loader.MyProfileInfo;
import com.ixronix.coffee.data.preference.AppPreference;
import com.ixronix.coffee.listeners.ItemClickListener;
import com.ixronix.coffee.model.BasicResponse;
import com.ixronix.coffee.model.MessageHistoryModel;
import com.ixronix.coffee.model.UserModel;
import com.ixronix.coffee.network.ApiClient;
import com.ixronix.coffee.network.AppSecret;
import com.ixronix.coffee.network.BackgroundRequests;
import com.ixronix.coffee.utility.ActivityUtils;
import com.ixronix.coffee.utility.AdUtils;
import com.ixronix.coffee.utility.AnalyticsUtils;
import com.ixronix.coffee.utility.DialogUtils;
import com.ixronix.coffee.utility.SortByTimestamp;
import com.ixronix.coffee.utility.Utils;

import java.util.ArrayList;
import java.util.Collections;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MatchHistoryActivity extends BaseActivity {

    /**
     * Both lists are owned here and handed to the adapters at creation. They are only cleared and
     * refilled in place, never reassigned, so the adapters keep seeing the current rows.
     */
    private ArrayList<UserModel> matchesList;
    private ArrayList<MessageHistoryModel> historyList;
    private RecyclerView rvMatches, rvMessages;
    private MatchesAdapter matchesAdapter;
    private MessageHistoryAdapter historyAdapter;
    private TextView tvInfo, tvEmptyMessage;
    private ProgressBar pbLoaderMatch, pbLoaderHistory;
    /**
     * True only when the "from_noti" extra says so; it decides what goBack does.
     */
    private boolean fromNotification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initVars();
        initView();
        initFunctionality();
        initListeners();
    }

    private void initVars() {
        historyList = new ArrayList<>();
        matchesList = new ArrayList<>();

        Intent intent = getIntent();
        if (intent.hasExtra("from_noti")) {
            fromNotification = intent.getBooleanExtra("from_noti", false);
        }
    }

    private void initView() {
        setContentView(R.layout.activity_match_history);
        initToolbar();
        enableBackButton();
        setToolbarTitle(getString(R.string.matches));
        tvInfo = findViewById(R.id.tvInfo);
        rvMatches = findViewById(R.id.rvMatches);
        rvMessages = findViewById(R.id.rvMessages);
        tvEmptyMessage = findViewById(R.id.tvEmptyMessage);
        pbLoaderMatch = findViewById(R.id.pbLoaderMatch);
        pbLoaderHistory = findViewById(R.id.pbLoaderHistory);
    }

    /**
     * The adapters must be attached before loadMatches and the receivers run, since their
     * callbacks fill these lists and notify the adapters.
     */
    private void initFunctionality() {
        // Set adapter for Message history
        historyAdapter = new MessageHistoryAdapter(getApplicationContext(), historyList);
        rvMessages.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        rvMessages.setAdapter(historyAdapter);

        // Set adapter for matches
        matchesAdapter = new MatchesAdapter(getApplicationContext(), matchesList);
        rvMatches.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvMatches.setAdapter(matchesAdapter);

        // Register to receive Broadcast receiver for synced data
        LocalBroadcastManager.getInstance(getApplicationContext())
                .registerReceiver(mSyncReceiver, new IntentFilter("synced_matches"));
        // Shows whatever the stored sync state allows straight away. The receiver registered above
        // is in place before the sync below is requested, so a "synced_matches" broadcast sent
        // after that request finds it registered.
        loadMatches(true);

        // Sync matches
        BackgroundRequests.getInstance().getMatches(getApplicationContext());

        // Track event in analytics
        AnalyticsUtils.getInstance(getApplicationContext()).trackScreen(this,
                MatchHistoryActivity.class.getSimpleName());

        // Load ad banner
        AdView mAdView = findViewById(R.id.adView);
        AdUtils.getInstance(getApplicationContext()).showBannerAd(mAdView);
    }

    private void initListeners() {
        // on match click
        matchesAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                // Tapping a match opens messaging with false as the flag, where the match screen
                // passes true.
                UserModel userModel = matchesList.get(position);
                ActivityUtils.getInstance().invokeMessagingActivity(MatchHistoryActivity.this,
                        userModel, false);
            }

            @Override
            public void onItemLongClick(int position, View view) {
                longClickAction(matchesList.get(position));
            }
        });

        // on message item (history) click
        historyAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                // History rows can be passed on as users because the history list's element type
                // is assignable to UserModel.
                UserModel userModel = historyList.get(position);

                // The adapter reports which child view was tapped. The profile picture opens the
                // profile screen, and any other part of the row opens the conversation.
                if (view.getId() == R.id.ivProfile) {
                    // Open profile
                    ActivityUtils.getInstance().invokeUserProfileActivity(
                            MatchHistoryActivity.this, userModel, true, view);
                } else {
                    // Open inbox
                    ActivityUtils.getInstance().invokeMessagingActivity(MatchHistoryActivity.this,
                            userModel, false);
                }
            }

            // Long-pressing a history row does nothing.
            @Override
            public void onItemLongClick(int position, View view) {

            }
        });
    }

    /**
     * Drives the matches area from the "match_sync_state" preference. While syncing only the
     * loader shows, and when not synced the no-matches text shows. When synced, the matches are
     * read from the database. A value equal to none of the three constants changes nothing. The
     * flag only matters in the synced case: false, as after an unmatch, refreshes the list without
     * showing the loader again.
     */
    private void loadMatches(boolean loaderVisibility) {
        int matchSyncState = AppPreference.getInstance(getApplicationContext()).getInteger(
                "match_sync_state");

        switch (matchSyncState) {
            case AppConstants.SYNCING:
                pbLoaderMatch.setVisibility(View.VISIBLE);
                tvInfo.setVisibility(View.GONE);
                break;

            case AppConstants.NOT_SYNCED:
                pbLoaderMatch.setVisibility(View.GONE);
                tvInfo.setVisibility(View.VISIBLE);
                tvInfo.setText(getString(R.string.no_matches));
                break;

            case AppConstants.SYNCED:
                if (loaderVisibility) {
                    pbLoaderMatch.setVisibility(View.VISIBLE);
                    tvInfo.setVisibility(View.GONE);
                }

                UserDataLoader userLoader = new UserDataLoader(getApplicationContext());
                userLoader.setDbLoaderInterface(new DbLoaderInterface() {
                    @Override
                    public void onFinished(Object object) {
                        if (object != null) {
                            ArrayList<UserModel> list = (ArrayList<UserModel>) object;

                            // The shown list is replaced by the loaded one. An empty result (the
                            // last match unmatched) also shows the no-matches text; a null result
                            // only shows the text and leaves the current rows in place.
                            if (!list.isEmpty()) {
                                tvInfo.setVisibility(View.GONE);
                                matchesList.clear();
                                matchesList.addAll(list);
                                matchesAdapter.notifyDataSetChanged();
                            } else {
                                matchesList.clear();
                                matchesAdapter.notifyDataSetChanged();
                                tvInfo.setVisibility(View.VISIBLE);
                                tvInfo.setText(getString(R.string.no_matches));
                            }
                        } else {
                            tvInfo.setVisibility(View.VISIBLE);
                            tvInfo.setText(getString(R.string.no_matches));
                        }
                        pbLoaderMatch.setVisibility(View.GONE);
                    }
                });
                userLoader.execute(22);
                break;
        }
    }

    /**
     * Reads the message history from the database, sorts it with SortByTimestamp and shows it. An
     * empty result shows the empty-history text but leaves any rows already listed, and the loader
     * is hidden in both cases.
     */
    private void loadMessageHistory() {
        pbLoaderHistory.setVisibility(View.VISIBLE);

        MessageDbLoader messageDbLoader = new MessageDbLoader(getApplicationContext());
        messageDbLoader.setDbLoaderInterface(new DbLoaderInterface() {
            @Override
            public void onFinished(Object object) {
                ArrayList<MessageHistoryModel> messages = (ArrayList<MessageHistoryModel>) object;
                if (!messages.isEmpty()) {
                    historyList.clear();
                    historyList.addAll(messages);
                    Collections.sort(historyList, new SortByTimestamp());
                    historyAdapter.notifyDataSetChanged();
                    tvEmptyMessage.setVisibility(View.GONE);
                } else {
                    tvEmptyMessage.setVisibility(View.VISIBLE);
                }
                pbLoaderHistory.setVisibility(View.GONE);
            }
        });
        messageDbLoader.execute(19, AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Offers a one-item list whose only entry, at index 0, is unmatch; picking it goes on to the
     * confirmation prompt.
     */
    private void longClickAction(final UserModel userModel) {
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1);

        arrayAdapter.add(getString(R.string.unmatch));

        DialogUtils.showListDialog(MatchHistoryActivity.this, null, arrayAdapter,
                true, new DialogUtils.ListDialogActionListener() {
                    @Override
                    public void onItemClick(int which) {
                        if (which == 0) {
                            // Unmatch
                            unMatch(userModel.getUserId());
                        }
                    }
                });
    }

    /**
     * Asks for confirmation first, and only the yes answer acts. It then shows an in-progress
     * toast and sends the unmatch request with the own user id and the target id.
     */
    private void unMatch(final String targetId) {
        DialogUtils.showDialogPrompt(MatchHistoryActivity.this, null,
                getString(R.string.unmatch_prompt), getString(R.string.yes),
                getString(R.string.no), false, new DialogUtils.DialogActionListener() {
                    @Override
                    public void onPositiveClick() {

                        UserModel myInfo = MyProfileInfo.getMyProfile(getApplicationContext());
                        String userId = myInfo.getUserId();

                        Utils.showToast(getApplicationContext(),
                                getString(R.string.unmatcing_in_progress));

                        Call<BasicResponse> call = ApiClient.getClient()
                                .unmatch(userId, targetId, AppSecret.getAppSecretKey(getApplicationContext()));
                        call.enqueue(new Callback<BasicResponse>() {
                            @Override
                            public void onResponse(Call<BasicResponse> call, Response<BasicResponse> response) {
                                // A successful HTTP answer removes the match here, whatever its
                                // body says; an HTTP error status or a network failure keeps it
                                // and shows the failure toast.
                                if (response.isSuccessful()) {
                                    removeUnmatchedUser(targetId);
                                } else {
                                    Utils.showToast(getApplicationContext(), getString(R.string.failed));
                                }
                            }

                            @Override
                            public void onFailure(Call<BasicResponse> call, Throwable t) {
                                Utils.showToast(getApplicationContext(), getString(R.string.failed));
                            }
                        });
                    }
                });
    }

    /**
     * Deletes the target from the local matched-users data, then reloads the matches without the
     * loader. In the synced state the row disappears, and if it was the last one the no-matches
     * text appears.
     */
    private void removeUnmatchedUser(String targetId) {
        UserDataLoader userDataLoader = new UserDataLoader(getApplicationContext());
        userDataLoader.setDbLoaderInterface(new DbLoaderInterface() {
            @Override
            public void onFinished(Object object) {
                // Reload list
                loadMatches(false);
            }
        });
        userDataLoader.execute(15, targetId, AppConstants.MATCHED_USERS);
    }

    // Call on broadcast new message
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        // Registered in onResume and removed in onPause, so new messages refresh the history only
        // while this screen is in front.
        @Override
        public void onReceive(Context context, Intent intent) {
            loadMessageHistory();
        }
    };

    /**
     * Lives from onCreate to onDestroy, so a matches sync that ends while another screen is on top
     * still refreshes this list.
     */
    private BroadcastReceiver mSyncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadMatches(true);
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getApplicationContext())
                .unregisterReceiver(mMessageReceiver);
    }

    /**
     * History is reloaded on every resume, which also refreshes it after returning from a
     * conversation. validateLogin comes from the base activity.
     */
    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mMessageReceiver,
                new IntentFilter("new_message"));
        loadMessageHistory();
        validateLogin();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initFunctionality.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mSyncReceiver);
    }

    /**
     * When the screen was opened from a notification, back opens the main screen through
     * ActivityUtils instead of only closing this one; otherwise the screen just finishes.
     */
    private void goBack() {
        if (fromNotification) {
            ActivityUtils.getInstance().invokeActivity(MatchHistoryActivity.this,
                    MainActivity.class, true);
        } else {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar arrow behaves the same as the back key.
        if (item.getItemId() == android.R.id.home) {
            goBack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The default handling is not called, so every back press goes through goBack.
     */
    @Override
    public void onBackPressed() {
        goBack();
    }
}
