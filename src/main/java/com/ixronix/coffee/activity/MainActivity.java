package com.ixronix.coffee.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.ixronix.coffee.R;
import com.ixronix.coffee.adapter.CardAdapter;
import com.ixronix.coffee.data.constant.AppConstants;
import com.ixronix.coffee.data.database.helpers.DbLoaderInterface;
import com.ixronix.coffee.data.database.loader.MessageDbLoader;
import com.ixronix.coffee.data.database.loader.ReactionDataLoader;
import com.ixronix.coffee.data.database.loader.UserDataLoader;
import com.ixronix.coffee.data.firebase.FirebaseDbProvider;
import com.ixronix.coffee.data.loader.MyProfileInfo;
import com.ixronix.coffee.data.preference.AppPreference;
import com.ixronix.coffee.dialogs.CoverPromptDialog;
import com.ixronix.coffee.dialogs.CustomWarningDialog;
import com.ixronix.coffee.dialogs.DialogActionListener;
import com.ixronix.coffee.dialogs.PromptDialogActionListener;
import com.ixronix.coffee.image.BlurBuilder;
import com.ixronix.coffee.listeners.BasicActionListener;
import com.ixronix.coffee.model.BasicResponse;
import com.ixronix.coffee.model.ProfilePhotoModel;
import com.ixronix.coffee.model.UserModel;
import com.ixronix.coffee.model.UserResponse;
import com.ixronix.coffee.network.ApiClient;
import com.ixronix.coffee.network.AppSecret;
import com.ixronix.coffee.network.BackgroundRequests;
import com.ixronix.coffee.utility.ActivityUtils;
import com.ixronix.coffee.utility.AdUtils;
import com.ixronix.coffee.utility.AnalyticsUtils;
import com.ixronix.coffee.utility.BotUtils;
import com.ixronix.coffee.utility.LocationUtils;
import com.ixronix.coffee.utility.PermissionUtils;
import com.ixronix.coffee.utility.UserDiscoveryUtils;
import com.ixronix.coffee.utility.Utils;
import com.skyfishjy.library.RippleBackground;
import com.yuyakaido.android.cardstackview.CardStackView;
import com.yuyakaido.android.cardstackview.SwipeDirection;
import com.yuyakaido.android.cardstackview.internal.CardContainerView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends BaseActivity {
    private RelativeLayout rlContent, rlLoader, rlEmpty, rvNotificationView;
    private RippleBackground rbLoader;
    private ImageView rippleCenterImage, ivGuide, ivBlur;
    private ImageButton ibMenu, ibDislike, ibLike, ibMessage, ibUndo, ibGame;
    private CardView cvGuide;
    private CardStackView cardStackView;
    private Button btnRetry;
    private TextView tvMessageCount;
    private ArrayList<UserModel> userModels;
    private UserModel userModel;
    private int swiped = 0;
    // set while a refused swipe's card is brought back, whose reversal is no undo
    private boolean refusedSwipe = false;
    private boolean isLoadingLocation = false;
    private LocationUtils locationUtils;

    /**
     * Refreshes the unread badge whenever a "new_message" broadcast arrives while the activity is
     * resumed.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadMessageHistoryCount();
        }
    };

    /**
     * initVars must run first because later steps read the signed-in userModel, and initView must
     * run before the views are used.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initVars();
        initView();
        initFunctionality();
        initListeners();
    }

    private void initVars(){
        userModels = new ArrayList<>();
        userModel = MyProfileInfo.getMyProfile(getApplicationContext());
    }

    private void initView(){
        setContentView(R.layout.activity_main);
        initToolbar();
        cardStackView = findViewById(R.id.cardStackView);
        rlContent = findViewById(R.id.rlContent);
        rlLoader = findViewById(R.id.rlLoader);
        rlEmpty = findViewById(R.id.rlEmpty);
        rbLoader = findViewById(R.id.rbLoader);
        rippleCenterImage = findViewById(R.id.rippleCenterImage);
        ibDislike = findViewById(R.id.ibDislike);
        ibLike = findViewById(R.id.ibLike);
        ibMessage = findViewById(R.id.ibMessage);
        ibUndo = findViewById(R.id.ibUndo);
        btnRetry = findViewById(R.id.btnRetry);
        rvNotificationView = findViewById(R.id.rvNotificationView);
        tvMessageCount = findViewById(R.id.tvMessageCount);
        cvGuide = findViewById(R.id.cvGuide);
        ivBlur = findViewById(R.id.ivBlur);
        ibMenu = findViewById(R.id.ibMenu);
        ibGame = findViewById(R.id.ibGame);
    }

    /**
     * Runs after initView because these calls use the views found there. The guide card is shown
     * while "image_checked_ok" is unset, and loadUserGuide may hide it again.
     */
    private void initFunctionality(){
        reloadLocation();
        loadNearbyUsers();
        manageDeepLink();
        if(!AppPreference.getInstance(getApplicationContext()).getBoolean("image_checked_ok")) cvGuide.setVisibility(View.VISIBLE);
        // The reaction reading started here is stopped in onDestroy with the same user id.
        FirebaseDbProvider.getInstance().startReadingReaction(getApplicationContext(), userModel.getUserId());
        BackgroundRequests.getInstance().getMatches(getApplicationContext());
        AnalyticsUtils.getInstance(getApplicationContext()).trackScreen(this, MainActivity.class.getSimpleName());
        invokeLiveCoronaTestDialog();
        AdUtils.getInstance(getApplicationContext()).showBannerAd(findViewById(R.id.adView));
        BackgroundRequests.getInstance().getConfigurations(getApplicationContext());
        checkProfileVisibility();
        loadProfileData();
    }

    private void initListeners(){
        cardStackView.setCardEventListener(new CardStackView.CardEventListener() {
            @Override
            public void onCardDragging(float percentX, float percentY) {

            }

            @Override
            public void onCardSwiped(SwipeDirection direction) {
                onSwipe(direction);
            }

            @Override
            public void onCardReversed() {
                if (refusedSwipe) {
                    refusedSwipe = false;
                } else {
                    undo();
                }
            }

            @Override
            public void onCardMovedToOrigin() {

            }

            @Override
            public void onCardClicked(int position) {
            }
        });


        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadNearbyUsers();
            }
        });

        rvNotificationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityUtils.getInstance().invokeActivity(MainActivity.this, MatchHistoryActivity.class, false);
            }
        });

        ibDislike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swipeManually(SwipeDirection.Left);
            }
        });

        ibLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swipeManually(SwipeDirection.Right);
            }
        });

        ibUndo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                undoAction();
            }
        });

        ibMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageAction();
            }
        });

        cvGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cvGuide.setVisibility(View.GONE);
            }
        });

        ibMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityUtils.getInstance().invokeActivity(MainActivity.this, MenuActivity.class, false);
            }
        });

        ibGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CoverPromptDialog.showDialog(MainActivity.this, getString(R.string.play_game), getString(R.string.play_game_action), R.drawable.ic_game_banner, new PromptDialogActionListener() {
                    @Override
                    public void onPositiveClick() {
                        Utils.openCustomWeb(MainActivity.this, "https://www.gamezop.com/?id=YOUR_GAMEZOP_ID");
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
            }
        });
    }

    /**
     * Hits the server at most once per calendar day, then serves users from the local database.
     * The day is stored before syncing, so later calls on the same day read locally. The list is
     * cleared first, so card actions see no users while loading.
     */
    private void loadNearbyUsers() {
        loading();
        userModels.clear();

        String lastDiscovery = AppPreference.getInstance(getApplicationContext()).getString("last_discovery");
        boolean findDiscovery = false;
        String today = Utils.getToday();
        if(lastDiscovery != null){
            if(lastDiscovery.equals(today)){
                findDiscovery = false; // load from local database
            }else{
                findDiscovery = true; // load from server
                AppPreference.getInstance(getApplicationContext()).setString("last_discovery", today);
            }
        }else{
            findDiscovery = true; // load from server
            AppPreference.getInstance(getApplicationContext()).setString("last_discovery", today);
        }

        if(!findDiscovery){
            UserDataLoader userDataLoader = new UserDataLoader(getApplicationContext());
            userDataLoader.setDbLoaderInterface(new DbLoaderInterface() {
                @Override
                public void onFinished(Object dataObject) {
                    if(dataObject != null){
                        ArrayList<UserModel> users = (ArrayList<UserModel>) dataObject;
                        if(!users.isEmpty()){

                            // The list shown on the cards is the one returned by addBot, not the
                            // raw database list.
                            reloadView(BotUtils.addBot(getApplicationContext(), users, userModel.getUserId()));

                        }else{
                            syncNearbyUsers();
                        }
                    }else{
                        syncNearbyUsers();
                    }
                }
            });
            userDataLoader.execute(23);
        } else {
            syncNearbyUsers();
        }
    }

    /**
     * On success this runs loadNearbyUsers again. Because the day is already stored, that call
     * reads the freshly synced local data rather than syncing again. Failure shows the empty view.
     */
    private void syncNearbyUsers(){
        UserDiscoveryUtils userDiscoveryUtils = new UserDiscoveryUtils(getApplicationContext());
        userDiscoveryUtils.loadNearbyUsers(new BasicActionListener() {
            @Override
            public void onSuccess() {
                loadNearbyUsers();
            }

            @Override
            public void onFailed() {
                emptyView();
            }
        });
    }

    /**
     * Null or empty target ids are ignored. Reaction 2 writes the target reaction and runs the
     * match check before the general reaction is recorded. The server reply and any error are
     * ignored.
     */
    public void postReact(int reaction, final String targetUserId){
        if(targetUserId == null || targetUserId.isEmpty()) return;
        final boolean isLike = reaction == AppConstants.REACTION_LIKE;
        if(isLike){
            FirebaseDbProvider.getInstance().writeTargetReaction(userModel.getUserId(), targetUserId, reaction);
            match(targetUserId);
        }
        UserDataLoader dataLoader = new UserDataLoader(getApplicationContext());
        dataLoader.execute(15, targetUserId, AppConstants.DISCOVERY_USERS);
        FirebaseDbProvider.getInstance().writeActionReaction(userModel.getUserId(), targetUserId, reaction);

        ApiClient.getClient().reaction(userModel.getUserId(), targetUserId, reaction, AppSecret.getAppSecretKey(getApplicationContext()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BasicResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(BasicResponse response) {


                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Opens the match screen only when the loader reports true. The result is unboxed directly, so
     * the loader must deliver a Boolean.
     */
    private void match(final String targetUserId) {
        ReactionDataLoader reactionDataLoader = new ReactionDataLoader(getApplicationContext());
        reactionDataLoader.setDbLoaderInterface(new DbLoaderInterface() {
            @Override
            public void onFinished(Object dataObject) {
                boolean isMatched = (Boolean) dataObject;
                if(isMatched){
                    ActivityUtils.getInstance().invokeMatchActivity(MainActivity.this, targetUserId);
                }
            }
        });
        reactionDataLoader.execute(22, targetUserId, userModel.getUserId());
    }


    /**
     * Each call spends one free swipe, so call it only when a swipe actually happens, never just
     * to check. Subscribed users always pass. On a first-ever or new-day call, "remains" is reset
     * to "free" and that swipe is not counted. Example with free = 3: the reset swipe leaves 3,
     * the next swipes leave 2, 1 and 0 and pass, and the one after leaves -1 and is refused, so
     * four swipes get through that day.
     */
    private boolean canSwipe(){
        boolean canSwipe = false;
        boolean isSubscribed = AppPreference.getInstance(getApplicationContext()).getBoolean("is_subscribed");
        if(isSubscribed) {
            canSwipe = true; //subscribed users swipe without limit
        }else{
            String subscriptionCheck = AppPreference.getInstance(getApplicationContext()).getString("subscription_check");
            int free = AppPreference.getInstance(getApplicationContext()).getInteger("free");
            int remains = AppPreference.getInstance(getApplicationContext()).getInteger("remains");
            final String today = Utils.getToday();

            if(subscriptionCheck == null){
                //set some free swipes
                AppPreference.getInstance(getApplicationContext()).setString("subscription_check", today);
                AppPreference.getInstance(getApplicationContext()).setInteger("remains", free);
                canSwipe = true;
            }else{
                if(subscriptionCheck.equals(today)){
                    // The decrement is stored even when it goes below zero. Refused swipes keep
                    // pushing "remains" further negative until the date changes.
                    remains = remains -1;
                    AppPreference.getInstance(getApplicationContext()).setInteger("remains", remains);
                    if(remains>=0) canSwipe = true;
                }else if(!subscriptionCheck.equals(today)){
                    //new day, reset the free swipes
                    AppPreference.getInstance(getApplicationContext()).setString("subscription_check", today);
                    AppPreference.getInstance(getApplicationContext()).setInteger("remains", free);
                    canSwipe = true;
                }
            }
        }
        return canSwipe;
    }

    public void loadProfileData(){
        String profileImageUrl = userModel.getProfilePic();
        // Null or empty picture URLs are skipped. The placeholder colour covers both loading and
        // load errors.
        if(profileImageUrl != null && !profileImageUrl.isEmpty()) {
            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(R.color.profile_placeholder)
                    .error(R.color.profile_placeholder)
                    .priority(Priority.IMMEDIATE)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(getApplicationContext())
                    .setDefaultRequestOptions(requestOptions)
                    .load(profileImageUrl)
                    .into(rippleCenterImage);
        }
    }

    /**
     * A visibility of "0" asks the user to update the profile. isFinishing() keeps the dialog off
     * an activity that is closing. Network failures are ignored.
     */
    private void checkProfileVisibility(){
        Call<UserResponse> call = ApiClient.getClient().getProfileVisibility(userModel.getUserId(), AppSecret.getAppSecretKey(getApplicationContext()));
        call.enqueue(new Callback<UserResponse>() {
            @Override
            public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                UserResponse userResponse = response.body();
                if(userResponse != null){
                    if(userResponse.getStatus().equals("success")){
                        UserModel userModel = userResponse.getUserModel();
                        // This local userModel comes from the response and shadows the field
                        // holding the signed-in user.
                        if(userModel.getVisibility().equals("0") && !isFinishing()){
                            CustomWarningDialog.showDialog(MainActivity.this, getString(R.string.visibility_warning),  getString(R.string.update_profile), R.drawable.ic_profile_pic_error, true, new DialogActionListener() {
                                @Override
                                public void onPositiveClick() {
                                    ActivityUtils.getInstance().invokeActivity(MainActivity.this, EditProfileActivity.class, false);
                                }
                            });
                        }

                    }
                }
            }

            @Override
            public void onFailure(Call<UserResponse> call, Throwable t) {

            }
        });
    }

    /**
     * The adapter is built after 100 ms from the shared userModels list. "swiped" is reset to 0
     * only when cards are shown, which keeps it aligned with the new top card.
     */
    private void reloadView(ArrayList<UserModel> users){
        userModels.clear();
        userModels.addAll(users);
        AnalyticsUtils.getInstance(getApplicationContext()).trackEvents("Others_Nearest_Users", userModel.getUserId(), String.valueOf(users.size()));
        cardStackView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!userModels.isEmpty()){
                    CardAdapter cardAdapter = new CardAdapter(MainActivity.this, userModels);
                    cardStackView.setAdapter(cardAdapter);
                    showContent();
                    swiped = 0;
                }else{
                    emptyView();
                }
            }
        }, 100);
        loadUserGuide(users);

    }

    /**
     * loading, showContent and emptyView each leave exactly one of the three panels visible. The
     * ripple runs only while loading, and the running checks avoid restarting or re-stopping it.
     */
    private void showContent(){
        rlEmpty.setVisibility(View.GONE);
        rlLoader.setVisibility(View.GONE);
        rlContent.setVisibility(View.VISIBLE);
        if(rbLoader.isRippleAnimationRunning()) {
            rbLoader.stopRippleAnimation();
        }
    }

    private void loading(){
        rlEmpty.setVisibility(View.GONE);
        rlLoader.setVisibility(View.VISIBLE);
        rlContent.setVisibility(View.GONE);
        if(!rbLoader.isRippleAnimationRunning()) {
            rbLoader.startRippleAnimation();
        }
    }

    private void emptyView(){
        rlEmpty.setVisibility(View.VISIBLE);
        rlLoader.setVisibility(View.GONE);
        rlContent.setVisibility(View.GONE);
        if(rbLoader.isRippleAnimationRunning()) {
            rbLoader.stopRippleAnimation();
        }
    }

    /**
     * The flag is set before the image loads, so this guide is attempted only once, even if the
     * load or the blur fails. It uses the first user's first photo, which must be a
     * ProfilePhotoModel.
     */
    private void loadUserGuide(ArrayList<UserModel> userModels){
        if(!AppPreference.getInstance(getApplicationContext()).getBoolean("image_checked_ok")){
            AppPreference.getInstance(getApplicationContext()).setBoolean("image_checked_ok", true) ;
            if(userModels != null && !userModels.isEmpty()){
                if(userModels.get(0).getPhotos() != null && !userModels.get(0).getPhotos().isEmpty()){
                    String profileImageUrl = ((ProfilePhotoModel) userModels.get(0).getPhotos().get(0)).getPhotoUrl();
                    Glide.with(getApplicationContext())
                            .asBitmap()
                            .load(profileImageUrl)
                            .listener(new RequestListener<Bitmap>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                    // Returning false lets Glide continue its own failure
                                    // handling. The guide card keeps whatever visibility it had.
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                    Bitmap bitmap = BlurBuilder.blur(getApplicationContext(), resource);
                                    // The guide is kept visible only if a blurred image was
                                    // produced.
                                    if(bitmap != null){
                                        Glide.with(getApplicationContext())
                                                .setDefaultRequestOptions(new RequestOptions().dontAnimate())
                                                .load(bitmap)
                                                .into(ivBlur);
                                        cvGuide.setVisibility(View.VISIBLE);
                                    }else{
                                        cvGuide.setVisibility(View.GONE);
                                    }
                                    return false;
                                }

                            })
                            .submit();


                }
            }
        }
    }

    /**
     * "swiped" is the index in userModels of the card just swiped, so the two must move together.
     * It advances on every allowed swipe, even for a direction that posts no reaction. Reaching
     * the end of the list starts a fresh load.
     */
    private void onSwipe(SwipeDirection direction) {
        if(canSwipe()){
            // Reaction codes are 3 for left, 2 for right and 1 for top. Only code 2 goes through
            // the match check in postReact.
            if(swiped < userModels.size()){
                UserModel userModel = userModels.get(swiped);
                if (direction == SwipeDirection.Left) {
                    postReact(AppConstants.REACTION_DISLIKE, userModel.getUserId());
                }
                else if (direction == SwipeDirection.Right) {
                    postReact(AppConstants.REACTION_LIKE, userModel.getUserId());
                }
                else if(direction == SwipeDirection.Top){
                    postReact(AppConstants.REACTION_LOVE, userModel.getUserId());
                }
            }
            swiped++;
            if( swiped >= userModels.size()){
                loadNearbyUsers();
            }
        }else{
            // The refused card is brought back onto the stack. Its reversal is no undo, so "swiped"
            // and the reactions are left unchanged.
            refusedSwipe = true;
            cardStackView.reverse();
            CustomWarningDialog.showDialog(this, getString(R.string.please_subscribe),  getString(R.string.plans), R.drawable.ic_limit_popup, true, new DialogActionListener() {
                @Override
                public void onPositiveClick() {
                    BackgroundRequests.getInstance().trackUserJourney(getApplicationContext(), userModel.getUserId(), "subscription", "reach_limit");
                    ActivityUtils.getInstance().invokeActivity(MainActivity.this, SubscriptionActivity.class, false);
                }
            });
            AnalyticsUtils.getInstance(getApplicationContext()).trackAdEvent("Ad_Swipe_Limit_Finished", userModel.getUserId(), "Reached Swipe Limit");
        }
    }

    /**
     * Returns when there are no users, since there is then no top card to animate. Only Top, Left
     * and Right build an animation and call swipe(); any other direction does nothing. The swipe
     * limit is checked in onSwipe, not here.
     */
    public void swipeManually(SwipeDirection direction){
        if(userModels.isEmpty()) return;
        CardContainerView target = cardStackView.getTopView();
        ViewGroup overlay = cardStackView.getTopView().getOverlayContainer();
        ObjectAnimator rotation = null;
        ObjectAnimator xAnimator = null;
        ObjectAnimator yAnimator = null;
        AnimatorSet cardAnimationSet = null;
        AnimatorSet overlayAnimationSet = null;

        // The rotation takes 200 ms to reach ±10 degrees. The translation starts after 100 ms and
        // runs 500 ms, so the card is off screen after about 600 ms, 2000 px along the main
        // direction with a 500 px drift.
        if(direction == SwipeDirection.Top){
            rotation = ObjectAnimator.ofPropertyValuesHolder(target, PropertyValuesHolder.ofFloat("rotation", -10f));
            rotation.setDuration(200);
            xAnimator = ObjectAnimator.ofPropertyValuesHolder(target, PropertyValuesHolder.ofFloat("translationX", 0f, 500f));
            yAnimator = ObjectAnimator.ofPropertyValuesHolder(target, PropertyValuesHolder.ofFloat("translationY", 0f, -2000f));
            xAnimator.setStartDelay(100);
            yAnimator.setStartDelay(100);
            xAnimator.setDuration(500);
            yAnimator.setDuration(500);
            cardAnimationSet = new AnimatorSet();
            cardAnimationSet.playTogether(rotation, xAnimator, yAnimator);
        }else if (direction == SwipeDirection.Left){
            rotation = ObjectAnimator.ofPropertyValuesHolder(target, PropertyValuesHolder.ofFloat("rotation", -10f));
            rotation.setDuration(200);
            xAnimator = ObjectAnimator.ofPropertyValuesHolder(target, PropertyValuesHolder.ofFloat("translationX", 0f, -2000f));
            yAnimator = ObjectAnimator.ofPropertyValuesHolder(target, PropertyValuesHolder.ofFloat("translationY", 0f, 500f));
            xAnimator.setStartDelay(100);
            yAnimator.setStartDelay(100);
            xAnimator.setDuration(500);
            yAnimator.setDuration(500);
            cardAnimationSet = new AnimatorSet();
            cardAnimationSet.playTogether(rotation, xAnimator, yAnimator);
        }else if (direction == SwipeDirection.Right){
            rotation = ObjectAnimator.ofPropertyValuesHolder(target, PropertyValuesHolder.ofFloat("rotation", 10f));
            rotation.setDuration(200);
            xAnimator = ObjectAnimator.ofPropertyValuesHolder(target, PropertyValuesHolder.ofFloat("translationX", 0f, 2000f));
            yAnimator = ObjectAnimator.ofPropertyValuesHolder(target, PropertyValuesHolder.ofFloat("translationY", 0f, 500f));
            xAnimator.setStartDelay(100);
            yAnimator.setStartDelay(100);
            xAnimator.setDuration(500);
            yAnimator.setDuration(500);
            cardAnimationSet = new AnimatorSet();
            cardAnimationSet.playTogether(rotation, xAnimator, yAnimator);
        }

        // The overlay fades from 0 to 1 over 200 ms, so the like or dislike label shows while the
        // card leaves.
        ObjectAnimator overlayAnimator = ObjectAnimator.ofFloat(overlay, "alpha", 0f, 1f);
        overlayAnimator.setDuration(200);
        overlayAnimationSet = new AnimatorSet();
        overlayAnimationSet.playTogether(overlayAnimator);

        if(direction == SwipeDirection.Top)
            cardStackView.swipe(SwipeDirection.Top, cardAnimationSet, overlayAnimationSet);
        else if( direction == SwipeDirection.Left)
            cardStackView.swipe(SwipeDirection.Left, cardAnimationSet, overlayAnimationSet);
        else if( direction == SwipeDirection.Right)
            cardStackView.swipe(SwipeDirection.Right, cardAnimationSet, overlayAnimationSet);


    }

    /**
     * Runs when the card stack reports a reversed card that no refused swipe brought back, an
     * undo. It steps "swiped" back to that card and records reaction 3 for it, both through
     * BackgroundRequests and in Firebase. The shadowing local userModel is the card's user, while
     * this.userModel is the signed-in user.
     */
    private void undo(){
        if(cardStackView != null && !userModels.isEmpty()){
            if(swiped> 0){
                swiped = swiped -1;
                UserModel userModel = userModels.get(swiped);
                BackgroundRequests.getInstance().updateReaction(getApplicationContext(), this.userModel.getUserId(), userModel.getUserId(), AppConstants.REACTION_DISLIKE);
                FirebaseDbProvider.getInstance().writeTargetReaction(this.userModel.getUserId(), userModel.getUserId(), AppConstants.REACTION_DISLIKE);
            }
        }
    }


    /**
     * A count of 0 hides the badge. Any other value is shown as the number. The loader must
     * deliver an Integer.
     */
    private void loadMessageHistoryCount(){
        MessageDbLoader messageDbLoader = new MessageDbLoader(getApplicationContext());
        messageDbLoader.setDbLoaderInterface(new DbLoaderInterface() {
            @Override
            public void onFinished(Object dataObject) {
                int count = (Integer) dataObject;
                if(count == 0){
                    tvMessageCount.setVisibility(View.GONE);
                }else{
                    tvMessageCount.setVisibility(View.VISIBLE);
                    tvMessageCount.setText(String.valueOf(count));
                }
            }
        });
        messageDbLoader.execute(21);
    }

    /**
     * Undo is reserved for subscribers. Others only get the subscription prompt.
     */
    private void undoAction(){
        boolean isSubscribed = AppPreference.getInstance(getApplicationContext()).getBoolean("is_subscribed");
        if(isSubscribed){
            if(!userModels.isEmpty()){
                cardStackView.reverse();
            }
        }else{
            CustomWarningDialog.showDialog(this, getString(R.string.subscribe_message_undo), getString(R.string.plans), R.drawable.ic_subscribe_popup, true, new DialogActionListener() {
                @Override
                public void onPositiveClick() {
                    BackgroundRequests.getInstance().trackUserJourney(getApplicationContext(), userModel.getUserId(), "subscription", "undo");
                    ActivityUtils.getInstance().invokeActivity(MainActivity.this, SubscriptionActivity.class, false);
                }
            });
        }
    }

    /**
     * Cards of type "user_ad" can never be messaged. Non-subscribers get three free messages in
     * total: the first is confirmed through a dialog, and the count is saved only when the user
     * confirms. Example: count 0 goes to 1 via the dialog, then 1 goes to 2 and 2 goes to 3
     * directly. From 3 on, only the subscription prompt shows. Nothing here resets the count.
     * With no card on top (the list loading, or all its cards swiped) the tap does nothing.
     */
    private void messageAction() {
        if(swiped >= userModels.size()) return;
        if(userModels.get(swiped).getUserType().equals("user_ad")){
            Utils.showToast(getApplicationContext(), getString(R.string.can_not_send_message));
            return;
        }
        boolean isSubscribed = AppPreference.getInstance(getApplicationContext()).getBoolean("is_subscribed");
        if(isSubscribed){
            if(!userModels.isEmpty()){
                ActivityUtils.getInstance().invokeMessagingActivity(this, userModels.get(swiped), false);
            }
            AnalyticsUtils.getInstance(getApplicationContext()).trackAdEvent("Ad_Direct_Message", userModel.getUserId(), "Direct Message Attempt to Unmatched Friend - Subscribed");
        }else{
            int messageCount = AppPreference.getInstance(getApplicationContext()).getInteger("free_msg_count");
            // Computed before the dialog opens, so the confirm click stores the count as it was
            // when the button was pressed.
            final int msgCount = messageCount +1;
            if(messageCount == 0){ //check local storage
                CustomWarningDialog.showDialog(this, getString(R.string.subscribe_message_free), getString(R.string.send_message), R.drawable.ic_send_pink, true, new DialogActionListener() {
                    @Override
                    public void onPositiveClick() {
                        if(!userModels.isEmpty()) {
                            AppPreference.getInstance(getApplicationContext()).setInteger("free_msg_count", msgCount);
                            ActivityUtils.getInstance().invokeMessagingActivity(MainActivity.this, userModels.get(swiped), false);
                        }
                    }
                });
            }else if(messageCount>=3){
                CustomWarningDialog.showDialog(this, getString(R.string.subscribe_message), getString(R.string.plans), R.drawable.ic_message_popup, true, new DialogActionListener() {
                    @Override
                    public void onPositiveClick() {
                        BackgroundRequests.getInstance().trackUserJourney(getApplicationContext(), userModel.getUserId(), "subscription", "message");
                        ActivityUtils.getInstance().invokeActivity(MainActivity.this, SubscriptionActivity.class, false);
                    }
                });
            }else{
                if(!userModels.isEmpty()){
                    AppPreference.getInstance(getApplicationContext()).setInteger("free_msg_count", msgCount);
                    ActivityUtils.getInstance().invokeMessagingActivity(MainActivity.this, userModels.get(swiped), false);
                }
            }
            AnalyticsUtils.getInstance(getApplicationContext()).trackAdEvent("Ad_Direct_Message", userModel.getUserId(), "Direct Message Attempt to Unmatched Friend - Not Subscribed");
        }
    }


    /**
     * Shown until either button is pressed. Both buttons set the flag, so after that it never
     * shows again.
     */
    private void invokeLiveCoronaTestDialog() {
        boolean isCoronaDialogShown = AppPreference.getInstance(this).getBoolean("corona_dialog_shown");
        if(isCoronaDialogShown) return;
        CoverPromptDialog.showDialog(this, getString(R.string.live_corona_test_title), getString(R.string.start_test), R.drawable.ic_covid_dialog_header, new PromptDialogActionListener() {
            @Override
            public void onPositiveClick() {
                AppPreference.getInstance(MainActivity.this).setBoolean("corona_dialog_shown", true);
                ActivityUtils.getInstance().invokeWebView(MainActivity.this, getString(R.string.live_corona_test),
                        getString(R.string.url_live_corona_test), false);
            }

            @Override
            public void onNegativeClick() {
                AppPreference.getInstance(MainActivity.this).setBoolean("corona_dialog_shown", true);
            }
        });
    }

    /**
     * isLoadingLocation stops a second listener from being set while a fix is pending. Permission
     * is checked with request code 116. A null last-known location means waiting for the listener.
     */
    private void reloadLocation(){
        locationUtils = new LocationUtils(getApplicationContext());
        if(!isLoadingLocation){
            if(locationUtils.isGpsEnabled() && PermissionUtils.isPermissionGranted(MainActivity.this, PermissionUtils.LOCATION_PERMISSIONS, 116)){
                Location location = locationUtils.getLocation();
                isLoadingLocation = true;
                if(location == null){
                    locationUtils.setLocationChangeListener(new LocationUtils.LocationChangeListener() {
                        @Override
                        public void onLocationUpdate(Location location) {
                            setLocation(location);
                        }
                    });
                }else{
                    setLocation(location);
                }
            }
        }
    }

    /**
     * A null location or one with longitude exactly 0 is ignored. The loading flag then stays set
     * and GPS keeps running until a usable fix arrives. Coordinates are stored as strings.
     */
    private void setLocation(Location location){
        if(location != null &&  location.getLongitude() != 0){
            isLoadingLocation = false;
            AppPreference.getInstance(getApplicationContext()).setString("latitude", String.valueOf(location.getLatitude()));
            AppPreference.getInstance(getApplicationContext()).setString("longitude", String.valueOf(location.getLongitude()));
            locationUtils.stopUsingGPS();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mMessageReceiver);
    }

    /**
     * The receiver is registered only between onResume and onPause. The count is reloaded here so
     * messages that arrived while paused still show.
     */
    @Override
    protected void onResume(){
        super.onResume();
        BackgroundRequests.getInstance().syncUserStatus(getApplicationContext(), userModel.getUserId());
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mMessageReceiver, new IntentFilter("new_message"));
        loadMessageHistoryCount();
        validateLogin();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        locationUtils.stopUsingGPS();
        FirebaseDbProvider.getInstance().stopReadingReaction(userModel.getUserId());
    }

    /**
     * Links are matched by substring, in this order. A link containing "home" does nothing even if
     * it also names a subscription page. Only "subscription_page" opens a screen.
     */
    private void manageDeepLink() {
        Intent intent = getIntent();
        if(intent != null) {
            Uri deepLinkUri = intent.getData();
            if(deepLinkUri!= null){
                String link = deepLinkUri.toString();
                if(!link.isEmpty() && link.contains("home")){
                    // do nothing
                }else if(!link.isEmpty() && link.contains("subscription_page")){
                    ActivityUtils.getInstance().invokeActivity(this, SubscriptionActivity.class, false);
                }else if(!link.isEmpty() && link.contains("subscription_daily")){

                }else if(!link.isEmpty() && link.contains("subscription_weekly")){

                }else if(!link.isEmpty() && link.contains("subscription_monthly")){

                }else if(!link.isEmpty()){

                }
            }
        }
    }
}
