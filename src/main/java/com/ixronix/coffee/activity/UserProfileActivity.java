/*
 * Shows another user's profile from a UserModel passed in the launching Intent: a photo slider
 * with a page indicator, the name with an optional age, school, job, bio, distance and a flowing
 * list of interests, plus a message button shown only when the intent marks the user as matched.
 * onCreate runs initVars, initView, initFunctionality and initListener in that order, because each
 * step uses fields the one before it fills. initFunctionality also starts an asynchronous interest
 * request. The request's callback fills the interestList that the adapter already holds. It also
 * sends a profile-view push to the user being viewed.
 */
package com.ixronix.coffee.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixronix.coffee.R;
import com.ixronix.coffee.adapter.ImageSliderAdapter;
import com.ixronix.coffee.adapter.InterestsViewAdapter;
import com.ixronix.coffee.data.constant.AppConstants;
import com.ixronix.coffee.data.preference.AppPreference;
import com.ixronix.coffee.listeners.ItemPagerListener;
import com.ixronix.coffee.messaging.MessageSender;
import com.ixronix.coffee.model.InterestModel;
import com.ixronix.coffee.model.InterestResponse;
import com.ixronix.coffee.model.ProfilePhotoModel;
import com.ixronix.coffee.model.UserModel;
import com.ixronix.coffee.network.ApiClient;
import com.ixronix.coffee.network.AppSecret;
import com.ixronix.coffee.utility.ActivityUtils;
import com.ixronix.coffee.utility.AnalyticsUtils;
import com.xiaofeng.flowlayoutmanager.FlowLayoutManager;

import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserProfileActivity extends BaseActivity {
    private ViewPager viewPager;
    private ImageSliderAdapter imageSliderAdapter;
    private TextView tvNameAge, tvBio, tvDistance, tvSchool, tvJob;
    private LinearLayout llDistance, llBio, llInterests, llSchool, llJob;
    private FloatingActionButton fabMessage;
    private UserModel userModel;
    private RecyclerView recyclerView;
    private InterestsViewAdapter interestsViewAdapter;
    private ArrayList<InterestModel> interestList;
    /**
     * Stays false when the "user_matched" extra is absent, so the message button is hidden by
     * default.
     */
    private boolean isMatched;
    private ProgressBar pbLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initVars();
        initView();
        initFunctionality();
        initListener();
    }

    /**
     * interestList is created here, before initFunctionality hands it to the adapter, so the
     * adapter and the later network callback work on the same list instance.
     */
    private void initVars() {
        Intent intent = getIntent();
        if (intent.hasExtra("user_model")) {
            userModel = intent.getParcelableExtra("user_model");
        }
        if (intent.hasExtra("user_matched")) {
            isMatched = intent.getBooleanExtra("user_matched", false);
        }
        interestList = new ArrayList<>();
    }

    private void initView() {
        // The layout must be set before the toolbar setup and the findViewById calls, since all of
        // them look up views inside it.
        setContentView(R.layout.activity_user_profile);
        initToolbar();
        enableBackButton();
        setToolbarTitle("");

        viewPager = findViewById(R.id.viewPager);
        tvNameAge = findViewById(R.id.tvNameAge);
        llBio = findViewById(R.id.llBio);
        tvBio = findViewById(R.id.tvBio);
        tvDistance = findViewById(R.id.tvDistance);
        llSchool = findViewById(R.id.llSchool);
        llJob = findViewById(R.id.llJob);
        tvSchool = findViewById(R.id.tvSchool);
        tvJob = findViewById(R.id.tvJob);


        fabMessage = findViewById(R.id.fabMessage);
        llDistance = findViewById(R.id.llDistance);
        recyclerView = findViewById(R.id.recyclerView);
        llInterests = findViewById(R.id.llInterests);
        pbLoader = findViewById(R.id.pbLoader);
    }

    private void initFunctionality() {
        // When the photo list is null, a one-element list holding the profile picture is stored
        // back on the model, so the click listener's lookups through userModel.getPhotos() find
        // it. An empty list also gets the profile picture added, so the slider always has at least
        // one page.
        ArrayList<ProfilePhotoModel> photoModels = userModel.getPhotos();
        if (photoModels == null) {
            photoModels = new ArrayList<>();
            photoModels.add(new ProfilePhotoModel("1", userModel.getProfilePic()));
            userModel.setPhotos(photoModels);
        }
        if (photoModels.isEmpty()) {
            photoModels.add(new ProfilePhotoModel("1", userModel.getProfilePic()));
        }
        imageSliderAdapter = new ImageSliderAdapter(this, photoModels);
        viewPager.setAdapter(imageSliderAdapter);
        CircleIndicator circleIndicator = findViewById(R.id.sliderIndicator);
        circleIndicator.setViewPager(viewPager);

        // The name is escaped so that markup typed by users is shown as plain text
        String name = "<b>" + TextUtils.htmlEncode(String.valueOf(userModel.getName())) + "</b>";
        String age = userModel.getAge();
        String showAge = userModel.getShowAge();
        // The age is appended only when showAge is "1" and the age is non-empty and not "0". For
        // example, name Sam, age "27" and showAge "1" give "<b>Sam</b>, 27". With showAge "0" only
        // the bold name is shown.
        if (showAge != null && showAge.equals("1") && age != null && !age.isEmpty() && !age.equals("0")) {
            name += ", " + age;
        }
        tvNameAge.setText(Html.fromHtml(name));

        if (userModel.getSchool() != null && !userModel.getSchool().isEmpty()) {
            tvSchool.setText(userModel.getSchool());
        } else {
            llSchool.setVisibility(View.GONE);
        }

        // The title and company are merged into one text. Title "Designer" with company C gives
        // "Designer\nAt C", company C alone gives "At C", and neither one hides the whole job row.
        String jobTitle = null;
        if (userModel.getJobTitle() != null && !userModel.getJobTitle().isEmpty()) {
            jobTitle = userModel.getJobTitle();
        }

        if (userModel.getCompany() != null && !userModel.getCompany().isEmpty()) {
            jobTitle = (jobTitle != null ? jobTitle + "\n" : "") + "At " + userModel.getCompany();
        }

        if (jobTitle != null) {
            tvJob.setText(jobTitle);
        } else {
            llJob.setVisibility(View.GONE);
        }

        if (userModel.getAboutMe() != null && !userModel.getAboutMe().isEmpty()) {
            tvBio.setText(userModel.getAboutMe());
        } else {
            llBio.setVisibility(View.GONE);
        }

        // The distance is shown only when the user allows it. The suffix comes from the stored
        // "distance_unit" preference. Any value other than "mile", including an unset one, uses
        // the kilometre string, which is appended directly after the raw distance value.
        if (userModel.getShowMyDistance() != null &&
                userModel.getShowMyDistance().equals("1")) {
            String distanceUnit = AppPreference.getInstance(getApplicationContext()).getString("distance_unit");
            String valueStr = "";
            if (distanceUnit != null && distanceUnit.equals("mile")) {
                valueStr = getString(R.string.miles_away);
            } else {
                valueStr = getString(R.string.km_away);
            }
            tvDistance.setText(userModel.getDistance() + valueStr);
        } else {
            llDistance.setVisibility(View.GONE);
        }

        if (isMatched) {
            fabMessage.show();
        } else {
            fabMessage.hide();
        }

        // Interests are laid out in flowing rows. The adapter starts on the still-empty
        // interestList and is refreshed when the loadInterests callback fills it.
        FlowLayoutManager flowLayoutManager = new FlowLayoutManager();
        flowLayoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(flowLayoutManager);
        interestsViewAdapter = new InterestsViewAdapter(this, interestList);
        recyclerView.setAdapter(interestsViewAdapter);

        // Both calls come after the views and the adapter are ready, because the interest callback
        // updates them.
        loadInterests();
        sendProfileViewNotification();

        AnalyticsUtils.getInstance(getApplicationContext()).trackScreen(this, UserProfileActivity.class.getSimpleName());
    }

    private void initListener() {
        imageSliderAdapter.setItemPagerListener(new ItemPagerListener() {
            @Override
            public void onItemClick(int position, View sharedElement) {
                // A position outside the model's photo list is ignored. A valid photo opens
                // full-screen, with the pager passed as the shared element for the transition.
                if (userModel.getPhotos() != null && position < userModel.getPhotos().size()) {
                    ProfilePhotoModel photo = userModel.getPhotos().get(position);
                    if (photo != null) {
                        ActivityUtils.getInstance().invokeFullImageActivity(UserProfileActivity.this, photo.getPhotoUrl(), viewPager);
                    }
                }
            }
        });

        fabMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.getInstance().invokeMessagingActivity(UserProfileActivity.this, userModel, false);
            }
        });
    }

    private void loadInterests() {
        // The loader stays visible until a response arrives. The request carries the viewed user's
        // id and the app secret key.
        pbLoader.setVisibility(View.VISIBLE);
        Call<InterestResponse> interestResponseCall = ApiClient.getClient().getInterests(userModel.getUserId(),
                AppSecret.getAppSecretKey(getApplicationContext()));

        interestResponseCall.enqueue(new Callback<InterestResponse>() {
            @Override
            public void onResponse(Call<InterestResponse> call, Response<InterestResponse> response) {
                // A non-empty reply replaces interestList with only the marked interests. The
                // section is hidden when nothing ends up in the list, when the body is null, or
                // when the request fails.
                if (response.body() != null) {
                    ArrayList<InterestModel> interestModels = response.body().getInterestModels();
                    if (!interestModels.isEmpty()) {
                        interestList.clear();
                        for (InterestModel interestModel : interestModels) {
                            if (interestModel.isMarked()) {
                                interestList.add(interestModel);
                            }
                        }
                        interestsViewAdapter.notifyDataSetChanged();
                    }
                    if (interestList.isEmpty()) {
                        llInterests.setVisibility(View.GONE);
                    }
                } else {
                    llInterests.setVisibility(View.GONE);
                }
                pbLoader.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<InterestResponse> call, Throwable t) {
                llInterests.setVisibility(View.GONE);
            }
        });
    }

    private void sendProfileViewNotification() {
        // The push is sent only when the viewed user has a message key. That key becomes the
        // receiver, and COMMAND_PROFILE_VIEW tells the other side what kind of command this is.
        if (userModel != null && userModel.getMessageKey() != null) {
            String receivers = userModel.getMessageKey();
            MessageSender.sendCommand(getApplicationContext(), getString(R.string.profile_view_push_title), getString(R.string.profile_view_push_message), getString(R.string.coffee_adda_icon), AppConstants.COMMAND_PROFILE_VIEW, receivers, null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen the same way as going back.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
