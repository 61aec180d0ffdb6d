/*
 * Shows the user just matched with. It takes the other user's id from the launch intent, fetches
 * that profile from the server and, on success, fills in name, age line, subtitle and picture and
 * enables the message button. After the first successful load it stores the match in the local
 * database, asks for a server sync of the pair and sends the other user a new-match command, then
 * sets isMatchStored so none of this repeats. The flag is saved in onSaveInstanceState and read
 * back in onCreate. The browse button and the toolbar home button both close the screen.
 */
package com.ixronix.coffee.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixronix.coffee.R;
import com.ixronix.coffee.data.constant.AppConstants;
import com.ixronix.coffee.data.database.helpers.DbLoaderInterface;
import com.ixronix.coffee.data.database.loader.UserDataLoader;
import com.ixronix.coffee.data.loader.MyProfileInfo;
import com.ixronix.coffee.messaging.MessageSender;
import com.ixronix.coffee.model.UserModel;
import com.ixronix.coffee.model.UserResponse;
import com.ixronix.coffee.network.ApiClient;
import com.ixronix.coffee.network.AppSecret;
import com.ixronix.coffee.network.BackgroundRequests;
import com.ixronix.coffee.utility.ActivityUtils;
import com.ixronix.coffee.utility.AnalyticsUtils;
import com.ixronix.coffee.utility.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MatchActivity extends BaseActivity {

    private TextView tvSubtitle, tvName, tvDetails;
    private Button btnMessage, btnBrowse;
    private CircleImageView civMeLiked;
    private LinearLayout llInfo;
    private ProgressBar pbLoader;
    /**
     * The other user's id from the "user_id" extra. It stays null when the extra is absent and is
     * passed unchanged to the profile request, the analytics event and the match sync.
     */
    private String userId;
    /**
     * Set only by a successful profile response; the message button stays disabled until then, so
     * its click handler always gets a loaded model.
     */
    private UserModel userModel;
    private boolean isMatchStored;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A screen recreated (on rotation, say) shows the profile again but does not store, sync or
        // announce the match a second time.
        isMatchStored = savedInstanceState != null && savedInstanceState.getBoolean("match_stored");
        // Order matters: initVars supplies userId before the request starts, and initView binds
        // the views that getProfileInfo and initListeners use.
        initVars();
        initView();
        initFunctionality();
        initListeners();
    }

    private void initVars() {
        Intent intent = getIntent();
        if (intent.hasExtra("user_id")) {
            userId = intent.getStringExtra("user_id");
        }
    }

    private void initView() {
        setContentView(R.layout.activity_match);
        initToolbar();
        enableBackButton();
        tvName = findViewById(R.id.tvName);
        tvDetails = findViewById(R.id.tvDetails);
        tvSubtitle = findViewById(R.id.tvSubtitle);
        civMeLiked = findViewById(R.id.civMeLiked);
        btnMessage = findViewById(R.id.btnMessage);
        btnBrowse = findViewById(R.id.btnBrowse);
        llInfo = findViewById(R.id.llInfo);
        pbLoader = findViewById(R.id.pbLoader);
    }

    private void initFunctionality() {
        // The own profile is read here only for its user id in the analytics event.
        UserModel myProfile = MyProfileInfo.getMyProfile(getApplicationContext());
        getProfileInfo();

        AnalyticsUtils.getInstance(getApplicationContext()).trackEvents(
                "Others_Match",
                myProfile.getUserId(),
                userId);
    }

    private void initListeners() {
        btnMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.getInstance().invokeMessagingActivity(
                        MatchActivity.this, userModel, true);
            }
        });

        btnBrowse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        AnalyticsUtils.getInstance(getApplicationContext()).trackScreen(this,
                MatchActivity.class.getSimpleName());
    }

    /**
     * Hides the info block and disables messaging while the profile request runs. Retrofit on
     * Android delivers the callbacks on the main thread, so they can touch the views directly.
     */
    private void getProfileInfo() {
        pbLoader.setVisibility(View.VISIBLE);
        llInfo.setVisibility(View.GONE);
        btnMessage.setEnabled(false);

        Call<UserResponse> call = ApiClient.getClient()
                .getProfile(userId, AppSecret.getAppSecretKey(getApplicationContext()));
        call.enqueue(new Callback<UserResponse>() {
            @Override
            public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                UserResponse userResponse = response.body();

                // An empty body or any status other than "success" leaves the loader showing and
                // the button disabled.
                if (userResponse != null && userResponse.getStatus().equals("success")) {
                    userModel = userResponse.getUserModel();

                    // Set name & info
                    tvName.setText(userModel.getName());
                    String details = "";

                    // The age line is filled only when show-age is "1". An age such as "24"
                    // becomes "24" followed by the years-old string, while an empty age or "0" is
                    // shown without the suffix. With show-age off the line is blank.
                    if (userModel.getShowAge().equals("1")) {
                        details = userModel.getAge();
                        if (details != null && !details.isEmpty() && !details.equals("0")) {
                            details = details + getString(R.string.years_old);
                        }
                    }
                    tvDetails.setText(details);

                    tvSubtitle.setText("You and "
                            + userModel.getName()
                            + getString(R.string.like_each_other));

                    pbLoader.setVisibility(View.GONE);
                    llInfo.setVisibility(View.VISIBLE);
                    btnMessage.setEnabled(true);

                    // Load profile pic
                    loadImage(civMeLiked, userModel.getProfilePic());
                    // The flag makes the store, sync and notification run once, also across
                    // recreation of the screen.
                    if (!isMatchStored) {
                        storeMatchedUser();
                        sendNotification();
                        isMatchStored = true;
                    }
                }
            }

            // A network failure hides the loader and shows the failure toast; the button stays
            // disabled.
            @Override
            public void onFailure(Call<UserResponse> call, Throwable t) {
                pbLoader.setVisibility(View.GONE);
                Utils.showToast(getApplicationContext(), getString(R.string.failed));
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("match_stored", isMatchStored);
    }

    /**
     * The placeholder colour serves both while loading and when the load fails, so a missing
     * picture leaves a plain coloured circle.
     */
    private void loadImage(ImageView imageView, String imageUrl) {
        Glide.with(getApplicationContext())
                .setDefaultRequestOptions(new RequestOptions()
                        .placeholder(R.color.profile_placeholder)
                        .error(R.color.profile_placeholder)
                        .priority(Priority.IMMEDIATE)
                        .diskCacheStrategy(DiskCacheStrategy.ALL))
                .load(imageUrl)
                .into(imageView);
    }

    /**
     * The toolbar back arrow closes the screen, like the browse button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Saves the matched profile to the local matched-users data with the like reaction, and the
     * loader's result is ignored. Then it asks the server, in the background, to record the match
     * between the own id (the local userId, which hides the field) and the other user's id read
     * through this.userId.
     */
    private void storeMatchedUser() {
        UserDataLoader userDataLoader = new UserDataLoader(getApplicationContext());
        userDataLoader.setDbLoaderInterface(new DbLoaderInterface() {
            @Override
            public void onFinished(Object object) {

            }
        });
        userDataLoader.execute(7, userModel, AppConstants.MATCHED_USERS, AppConstants.REACTION_LIKE);

        // Sync in server
        String userId = MyProfileInfo.getMyProfile(getApplicationContext()).getUserId();
        BackgroundRequests.getInstance().syncMatch(getApplicationContext(), userId, this.userId);
    }

    /**
     * Sends the match title, message and icon as a new-match command, addressed by the matched
     * user's message key.
     */
    private void sendNotification() {
        String fcmToken = userModel.getMessageKey();
        MessageSender.sendCommand(getApplicationContext(),
                getString(R.string.match_title),
                getString(R.string.match_message),
                getString(R.string.coffee_adda_icon),
                AppConstants.COMMAND_NEW_MATCH, fcmToken, null);
    }
}
