/*
 * Keeps every screen launch in one place. Each method builds an Intent for its target activity and
 * attaches extras under string keys that the target reads back. It then starts the activity, and
 * some methods also finish the caller or apply a slide animation. The shared instance holds no
 * fields, so calls can come in any order. The three for-result launches deliver their outcome to
 * the caller's onActivityResult under the given request code.
 */
package com.ixronix.coffee.utility;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.view.View;

import com.ixronix.coffee.R;
import com.ixronix.coffee.activity.ImageViewActivity;
import com.ixronix.coffee.activity.MainActivity;
import com.ixronix.coffee.activity.MatchActivity;
import com.ixronix.coffee.activity.MessagingActivity;
import com.ixronix.coffee.activity.OnboardingActivity;
import com.ixronix.coffee.activity.PhoneInputActivity;
import com.ixronix.coffee.activity.ProfileLinkerActivity;
import com.ixronix.coffee.activity.UserProfileActivity;
import com.ixronix.coffee.activity.VideoPlayerActivity;
import com.ixronix.coffee.activity.VideoTrimmerActivity;
import com.ixronix.coffee.activity.WapSubscriptionActivity;
import com.ixronix.coffee.activity.WebViewActivity;
import com.ixronix.coffee.fragment.ProfilePhotoFragment;
import com.ixronix.coffee.login.LoginModel;
import com.ixronix.coffee.model.UserModel;

public class ActivityUtils {

    /**
     * Lazily created shared instance; it has no fields, so every instance behaves the same.
     */
    private static ActivityUtils sActivityUtils;

    public static ActivityUtils getInstance() {

        if(sActivityUtils == null) {
            sActivityUtils = new ActivityUtils();
        }

        return sActivityUtils;
    }

    /**
     * Launches with no extras; passing finish as true removes the caller from the back stack, so
     * Back does not return to it.
     */
    public void invokeActivity(Activity activity, Class<?> target, boolean finish) {

        Intent intent = new Intent(activity, target);
        activity.startActivity(intent);

        if(finish) {
            activity.finish();
        }
    }

    public void invokeNewHomeActivity(Activity activity) {

        Intent intent = new Intent(activity, MainActivity.class);
        // NEW_TASK together with CLEAR_TASK empties the current task, so MainActivity becomes its
        // only activity and Back leaves the app.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);

        activity.finish();
    }

    public void invokeLinkerActivity(Activity activity, LoginModel loginModel) {

        Intent intent = new Intent(activity, ProfileLinkerActivity.class);
        // Target screens read the model under the "login_model" key; the putExtra overload chosen
        // requires LoginModel to be Parcelable or Serializable.
        intent.putExtra("login_model", loginModel);
        activity.startActivity(intent);

        activity.finish();
    }

    public void invokeOnboardingActivity(Activity activity, LoginModel loginModel) {

        Intent intent = new Intent(activity, OnboardingActivity.class);
        intent.putExtra("login_model", loginModel);
        activity.startActivity(intent);

        activity.finish();
    }

    public void invokeMainActivity(Activity activity) {

        activity.startActivity(new Intent(activity, MainActivity.class));
        activity.finish();
        // overridePendingTransition must follow startActivity and finish, because it styles the
        // transition those calls have just requested.
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void invokeMatchActivity(Activity activity, String userId) {

        Intent intent = new Intent(activity, MatchActivity.class);
        // MatchActivity reads the id under "user_id"; the caller stays on the back stack.
        intent.putExtra("user_id", userId);
        activity.startActivity(intent);
    }

    public void invokeMessagingActivity(Activity activity, UserModel userModel, boolean finish) {

        Intent intent = new Intent(activity, MessagingActivity.class);
        intent.putExtra("user_model", userModel);
        activity.startActivity(intent);

        if(finish) {
            activity.finish();
        }

        // Runs whether or not the caller was finished, so the slide animation plays in both cases.
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void invokeFullImageActivity(Activity activity, String url, View view) {

        Intent intent = new Intent(activity, ImageViewActivity.class);
        intent.putExtra("image", url);

        // The shared-element animation is used only on API 21 and above and only when a view is
        // given; otherwise the image opens with the default transition. The view's transition name
        // must match the one the target screen uses.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && view != null) {
            ActivityOptions options =
                    ActivityOptions.makeSceneTransitionAnimation(activity, view, view.getTransitionName());

            activity.startActivity(intent, options.toBundle());
        } else {
            activity.startActivity(intent);
        }
    }

    public void invokeVideoPlayer(Activity activity, String url, String title) {

        Intent intent = new Intent(activity, VideoPlayerActivity.class);
        intent.putExtra("video_url", url);
        intent.putExtra("friend_name", title);
        activity.startActivity(intent);
    }

    /**
     * canPullToRefresh is passed as a boolean extra, together with the title and address, for
     * WebViewActivity to read.
     */
    public void invokeWebView(Activity activity, String title, String url, boolean canPullToRefresh) {

        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("key_title", title);
        intent.putExtra("key_url", url);
        intent.putExtra("pull_to_refresh", canPullToRefresh);
        activity.startActivity(intent);
    }

    public void invokeUserProfileActivity(Activity activity, UserModel model, boolean userMatched, View view) {

        Intent intent = new Intent(activity, UserProfileActivity.class);
        intent.putExtra("user_model", model);
        intent.putExtra("user_matched", userMatched);

        // Unlike invokeFullImageActivity, there is no null check on view here, so on API 21 and
        // above the caller must supply a view because its transition name is read directly.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ActivityOptions options =
                    ActivityOptions.makeSceneTransitionAnimation(activity, view, view.getTransitionName());
            activity.startActivity(intent, options.toBundle());
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * Started for a result, so the caller's onActivityResult receives requestCode once the
     * subscription screen closes.
     */
    public void invokeWapSubscription(Activity activity, String packageId, int requestCode){

        Intent intent = new Intent(activity, WapSubscriptionActivity.class);
        intent.putExtra("package_id", packageId);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Starting through the fragment routes the result to the fragment's onActivityResult rather
     * than the activity's. The fragment must be attached, because getActivity supplies the
     * Intent's context.
     */
    public void invokeVideoTrimmer(ProfilePhotoFragment fragment, String videoUrl, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), VideoTrimmerActivity.class);
        intent.putExtra("video_url", videoUrl);
        fragment.startActivityForResult(intent, requestCode);
    }

    public void invokeVideoTrimmer(Activity activity, String videoUrl, int requestCode) {
        Intent intent = new Intent(activity, VideoTrimmerActivity.class);
        intent.putExtra("video_url", videoUrl);
        activity.startActivityForResult(intent, requestCode);
    }

    public void invokePhoneInputActivity(Activity activity) {

        // Same finish-then-slide sequence as invokeMainActivity, aimed at the phone input screen.
        activity.startActivity(new Intent(activity, PhoneInputActivity.class));
        activity.finish();
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
