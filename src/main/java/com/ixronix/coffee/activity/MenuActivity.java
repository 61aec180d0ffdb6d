/*
 * Shows the user's name, contact line and profile picture at the top of a menu screen, and sends
 * each menu row to another screen, a web page, a dialog or a share or rate action. onCreate runs
 * four setup steps in a fixed order: it reads the profile from local storage, binds the views
 * after setting the layout, fills the header from that profile, then attaches click listeners.
 * Most menu rows share one onClick dispatcher keyed by view id, while the header, the edit button
 * and the game button have their own listeners. Deactivation chains a confirmation dialog, a
 * progress dialog and a background request; on success it clears login state and opens the splash
 * screen.
 */
package com.ixronix.coffee.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixronix.coffee.R;
import com.ixronix.coffee.data.loader.MyProfileInfo;
import com.ixronix.coffee.data.preference.AppPreference;
import com.ixronix.coffee.dialogs.DeactivationDialog;
import com.ixronix.coffee.dialogs.DialogActionListener;
import com.ixronix.coffee.dialogs.FeedbackInputDialog;
import com.ixronix.coffee.listeners.BasicActionListener;
import com.ixronix.coffee.messaging.MessageReceiver;
import com.ixronix.coffee.model.UserModel;
import com.ixronix.coffee.network.BackgroundRequests;
import com.ixronix.coffee.utility.ActivityUtils;
import com.ixronix.coffee.utility.AnalyticsUtils;
import com.ixronix.coffee.utility.DialogUtils;
import com.ixronix.coffee.utility.Utils;

public class MenuActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvTitle;
    private TextView tvSubtitle;
    private ImageView civProfile;
    private FloatingActionButton fabEditProfile;
    private LinearLayout llTop;
    private LinearLayout actionMatches;
    private LinearLayout actionSubscriptions;
    private LinearLayout actionPrivacy;
    private LinearLayout actionTerms;
    private LinearLayout actionDataProtection;
    private LinearLayout actionSafetyNotice;
    private LinearLayout actionSettings;
    private LinearLayout actionShare;
    private LinearLayout actionRate;
    private LinearLayout actionFeedback;
    private LinearLayout actionComplain;
    private LinearLayout actionDeactivate;
    private LinearLayout actionCoronavirus;
    private LinearLayout actionCampaign;
    private ImageButton ibGame;

    /**
     * Profile snapshot assigned only in initVars during onCreate. It fills the header and supplies
     * the user id passed to analytics, feedback, complaint and deactivation.
     */
    private UserModel userModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initFunctionality, because loadProfileData reads userModel.
        initVars();
        // setContentView happens inside initView, so every view lookup and every later use of the
        // bound views depends on this step coming before the next two.
        initView();
        initFunctionality();
        // Listeners are attached last, after the header has been filled.
        initListeners();
    }

    private void initVars() {
        userModel = MyProfileInfo.getMyProfile(getApplicationContext());
    }

    private void initView() {
        // The layout has to be set before the lookups below; without it each findViewById would
        // return null.
        setContentView(R.layout.activity_menu);
        tvTitle = findViewById(R.id.tvTitle);
        tvSubtitle = findViewById(R.id.tvSubtitle);
        civProfile = findViewById(R.id.civProfile);
        fabEditProfile = findViewById(R.id.fabEditProfile);
        llTop = findViewById(R.id.llTop);
        actionMatches = findViewById(R.id.action_matches);
        actionSubscriptions = findViewById(R.id.action_subscriptions);
        actionPrivacy = findViewById(R.id.action_privacy);
        actionTerms = findViewById(R.id.action_terms);
        actionDataProtection = findViewById(R.id.action_data_protection);
        actionSafetyNotice = findViewById(R.id.action_safety_notice);
        actionSettings = findViewById(R.id.action_settings);
        actionShare = findViewById(R.id.action_share);
        actionRate = findViewById(R.id.action_rate);
        actionFeedback = findViewById(R.id.action_feedback);
        actionComplain = findViewById(R.id.action_complain);
        actionDeactivate = findViewById(R.id.action_deactivate);
        actionCoronavirus = findViewById(R.id.action_coronavirus);
        actionCampaign = findViewById(R.id.action_campaign);
        ibGame = findViewById(R.id.ibGame);
    }

    private void initFunctionality() {
        loadProfileData();
        // Reports this screen to analytics under the class's simple name, "MenuActivity".
        AnalyticsUtils.getInstance(getApplicationContext()).trackScreen(this, MenuActivity.class.getSimpleName());
    }

    private void initListeners() {
        // Tapping either the header block or the edit button opens the profile editor. Both pass
        // false as the last flag, as the matches and subscriptions rows do, while the settings row
        // passes true.
        llTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.getInstance().invokeActivity(MenuActivity.this, EditProfileActivity.class, false);
            }
        });
        fabEditProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.getInstance().invokeActivity(MenuActivity.this, EditProfileActivity.class, false);
            }
        });
        // These rows all share the onClick dispatcher below, which picks the action from the
        // tapped view's id.
        actionMatches.setOnClickListener(this);
        actionSubscriptions.setOnClickListener(this);
        actionPrivacy.setOnClickListener(this);
        actionTerms.setOnClickListener(this);
        actionDataProtection.setOnClickListener(this);
        actionSafetyNotice.setOnClickListener(this);
        actionSettings.setOnClickListener(this);
        actionShare.setOnClickListener(this);
        actionRate.setOnClickListener(this);
        actionFeedback.setOnClickListener(this);
        actionComplain.setOnClickListener(this);
        actionDeactivate.setOnClickListener(this);
        actionCoronavirus.setOnClickListener(this);
        actionCampaign.setOnClickListener(this);
        ibGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a fixed web address through the app's custom web helper, not through the
                // in-app web view used for the policy pages.
                Utils.openCustomWeb(MenuActivity.this, "https://www.gamezop.com/?id=YOUR_GAMEZOP_ID");
            }
        });
    }

    /**
     * The stored login flag decides the header text. When logged out, the title gets the guest
     * label and the subtitle keeps its layout value. When logged in, it shows the name plus the
     * phone. The picture is attempted in both cases.
     */
    public void loadProfileData() {
        boolean loginStatus = AppPreference.getInstance(getApplicationContext()).getBoolean("login");
        if (!loginStatus) {
            tvTitle.setText(getString(R.string.guest_user));
        } else {
            tvTitle.setText(userModel.getName());
            String phone = userModel.getPhone();
            // Only a null phone switches to the email. An empty phone string is shown as is, which
            // leaves the subtitle blank.
            if (phone == null) phone = userModel.getEmail();
            tvSubtitle.setText(phone);
        }
        String profilePicUrl = userModel.getProfilePic();
        // A null or empty URL skips loading, so the image view keeps whatever the layout gave it.
        if (profilePicUrl != null && !profilePicUrl.isEmpty()) {
            // The application context ties the request to the app rather than to this activity's
            // lifecycle. The placeholder and error image are the same color, the request gets
            // IMMEDIATE priority, and ALL caches both the source data and the decoded result on
            // disk.
            Glide.with(getApplicationContext())
                    .setDefaultRequestOptions(new RequestOptions()
                            .placeholder(R.color.profile_placeholder).error(R.color.profile_placeholder)
                            .priority(Priority.IMMEDIATE)
                            .diskCacheStrategy(DiskCacheStrategy.ALL))
                    .load(profilePicUrl).into(civProfile);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow just finishes this screen and returns to whatever opened it. Any
        // other item goes to the base class.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Each case matches a row id registered in initListeners. An id with no case here does
        // nothing.
        switch (v.getId()) {
            case R.id.action_matches:
                ActivityUtils.getInstance().invokeActivity(this, MatchHistoryActivity.class, false);
                break;
            case R.id.action_subscriptions:
                ActivityUtils.getInstance().invokeActivity(this, SubscriptionActivity.class, false);
                break;
            case R.id.action_privacy:
                // The four policy rows open the in-app web view with a title and URL from string
                // resources and the flag true. The coronavirus row below passes false instead.
                ActivityUtils.getInstance().invokeWebView(this, getString(R.string.privacy), getString(R.string.url_privacy), true);
                break;
            case R.id.action_terms:
                ActivityUtils.getInstance().invokeWebView(this, getString(R.string.terms), getString(R.string.url_terms), true);
                break;
            case R.id.action_data_protection:
                ActivityUtils.getInstance().invokeWebView(this, getString(R.string.data_protection), getString(R.string.url_data_protection), true);
                break;
            case R.id.action_safety_notice:
                ActivityUtils.getInstance().invokeWebView(this, getString(R.string.safety_notice), getString(R.string.url_safety_notice), true);
                break;
            case R.id.action_settings:
                ActivityUtils.getInstance().invokeActivity(this, SettingsActivity.class, true);
                break;
            case R.id.action_share:
                Utils.shareApp(this);
                // Logged after the share helper runs, with the user id and an empty third
                // argument; the rate row below follows the same pattern.
                AnalyticsUtils.getInstance(getApplicationContext()).trackEvents("Others_Share_App", userModel.getUserId(), "");
                break;
            case R.id.action_rate:
                Utils.rateThisApp(this);
                AnalyticsUtils.getInstance(getApplicationContext()).trackEvents("Others_Rate_App", userModel.getUserId(), "");
                break;
            case R.id.action_feedback:
                FeedbackInputDialog.showFeedbackDialog(this, userModel.getUserId());
                break;

            case R.id.action_complain:
                // The complaint goes through the analytics helper, which receives the user's id,
                // name and phone.
                AnalyticsUtils.getInstance(getApplicationContext()).submitComplain(this, userModel.getUserId(), userModel.getName(), userModel.getPhone());
                break;
            case R.id.action_deactivate:
                deactivateAccount();
                break;
            case R.id.action_coronavirus:
                ActivityUtils.getInstance().invokeWebView(this, getString(R.string.live_corona_test), getString(R.string.url_live_corona_test), false);
                break;
        }
    }

    private void deactivateAccount() {
        // Nothing happens until the user confirms in the dialog; only the positive click is
        // handled here.
        DeactivationDialog.showDialog(this, new DialogActionListener() {
            @Override
            public void onPositiveClick() {
                // The reference is kept so that both the success and the failure callbacks below
                // can dismiss the same dialog.
                final ProgressDialog progressDialog = DialogUtils.showProgressDialog(MenuActivity.this, getString(R.string.deactivating_account), false);
                // Deactivation is sent as a visibility update with the value "0" for this user id.
                // The outcome arrives through the listener's two callbacks.
                BackgroundRequests.getInstance().updateProfileVisibility(MenuActivity.this, userModel.getUserId(), "0", new BasicActionListener() {
                    @Override
                    public void onSuccess() {
                        // On success the steps run in this order: dismiss the progress dialog, log
                        // the event with the user id in both fields, stop the message receiver,
                        // clear the login flag and the stored profile, show a toast, then open the
                        // splash screen with the flag true.
                        DialogUtils.dismissProgressDialog(progressDialog);
                        AnalyticsUtils.getInstance(getApplicationContext()).trackEvents("Others_Deactivate", userModel.getUserId(), userModel.getUserId());
                        MessageReceiver.stopReceiver(getApplicationContext());
                        // With the flag false, a later loadProfileData would show the guest label
                        // instead of the name.
                        AppPreference.getInstance(getApplicationContext()).setBoolean("login", false);
                        MyProfileInfo.clearProfileData(getApplicationContext());
                        Utils.showToast(getApplicationContext(), getString(R.string.account_deactivated));
                        ActivityUtils.getInstance().invokeActivity(MenuActivity.this, SplashActivity.class, true);
                    }

                    @Override
                    public void onFailed() {
                        // On failure only the progress dialog and a toast change. The login flag
                        // and stored profile stay as they were, so the user can confirm again to
                        // retry.
                        DialogUtils.dismissProgressDialog(progressDialog);
                        Utils.showToast(getApplicationContext(), getString(R.string.failed));
                    }
                });
            }
        });
    }
}
