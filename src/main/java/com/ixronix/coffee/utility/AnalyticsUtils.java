/*
 * Sends app events to Firebase Analytics, sends ad events and subscription purchases to the
 * Facebook App Events logger, and builds the support complaint email. Most methods join their
 * fields with commas into a single "content" string, with the time from Utils.getUtcTime()
 * appended last. That string is logged under one of the event name constants. One lazily created
 * instance holds the Firebase handle and the context of the first getInstance caller, so
 * getInstance must run before any event method.
 */
package com.ixronix.coffee.utility;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixronix.coffee.R;
import com.ixronix.coffee.data.constant.AppConstants;

public class AnalyticsUtils {

    /**
     * Created on the first getInstance call. The context given then is kept for the life of the
     * process, and contexts passed to later calls are ignored.
     */
    private static AnalyticsUtils analyticsUtils;

    private FirebaseAnalytics mFirebaseAnalytics;

    // Analytics Events
    public static final String ANALYTICS_ACTION_REGISTRATION        = "User_Registration";
    public static final String ANALYTICS_ACTION_PH_REG              = "Drop_ProfilePhotoFragment";
    public static final String ANALYTICS_ACTION_INFO_REG            = "Drop_InfoFragment";
    public static final String ANALYTICS_ACTION_INT_REG             = "Drop_InterestFragment";
    public static final String ANALYTICS_ACTION_LF_REG              = "Drop_LookingForFragment";
    public static final String ANALYTICS_ACTION_DONE_REG            = "Drop_Done_Registration";
    public static final String ANALYTICS_ACTION_ATTEMPT_REG         = "Drop_Attempt_Registration";
    public static final String ANALYTICS_ACTION_FAILED_REG          = "Drop_Failed_Registration";
    public static final String ANALYTICS_ACTION_SEND_MESSAGE        = "Msg_Send_Message";
    public static final String ANALYTICS_ACTION_RECEIVE_MESSAGE     = "Msg_Receive_Message";
    public static final String ANALYTICS_ACTION_DEACTIVATE          = "Others_Deactivate";
    public static final String ANALYTICS_ACTION_RATE                = "Others_Rate_App";
    public static final String ANALYTICS_ACTION_DIRECT_MESSAGE      = "Ad_Direct_Message";
    public static final String ANALYTICS_ACTION_PERMISSION          = "Drop_Permission";
    public static final String ANALYTICS_ACTION_SWIPE_LIMIT         = "Ad_Swipe_Limit_Finished";
    public static final String ANALYTICS_ACTION_INTERESTS           = "Ad_Interests";
    public static final String ANALYTICS_ACTION_REGISTERED          = "Ad_Registered";
    public static final String ANALYTICS_ACTION_MATCH               = "Others_Match";
    public static final String ANALYTICS_ACTION_CHAT                = "Msg_Chat";
    public static final String ANALYTICS_ACTION_SHARE               = "Others_Share_App";
    public static final String ANALYTICS_ACTION_MATRIMONY           = "Drop_Matrimony";
    public static final String ANALYTICS_ACTION_IMAGE               = "User_Image_Error";
    public static final String ANALYTICS_ACTION_SUBSCRIPTION        = "Subscription";
    public static final String ANALYTICS_ACTION_BLOCK               = "Others_Block";
    public static final String ANALYTICS_ACTION_MUTE                = "Others_Mute";
    public static final String ANALYTICS_ACTION_USER_JOURNEY        = "User_Journey";
    public static final String ANALYTICS_ACTION_SUBSCRIPTION_OPEN   = "Ad_Open_Subscription_Page";
    public static final String ANALYTICS_ACTION_SUBSCRIPTION_SUCCESS = "Ad_Subscription_Success";
    public static final String ANALYTICS_ACTION_GAME                = "Others_Game";
    public static final String ANALYTICS_ACTION_FEEDBACK            = "Others_Feedback";
    public static final String ANALYTICS_ACTION_NEAREST_USERS       = "Others_Nearest_Users";

    /**
     * Kept so that trackAdEvent and trackSubscriptionSuccess can create an AppEventsLogger on each
     * call.
     */
    private Context context;

    public static AnalyticsUtils getInstance(Context context) {

        if(analyticsUtils == null) {
            analyticsUtils = new AnalyticsUtils(context);
        }

        return analyticsUtils;
    }

    private AnalyticsUtils(Context context) {

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        this.context = context;
    }

    /**
     * The fifteen arguments are joined in parameter order, followed by the time, into a single
     * comma-separated field. A comma inside any value shifts every later field when the string is
     * split, and null arguments become the text "null". For example, userId "u1" and
     * isRegistrationFailed "false" give content starting "u1,false,".
     */
    public void userRegistration(String userId, String isRegistrationFailed, String errorMessage, String appVersionCode,
                                 String phone, String email, String operator, String manufacturer, String model,
                                 String dimension, String operatingSystem, String osVersion, String latitude,
                                 String longitude, String country) {

        String eventTime = Utils.getUtcTime();

        // Firebase logging is skipped if the handle is null; the time is still computed first.
        if (mFirebaseAnalytics != null) {
            String content = userId + "," + isRegistrationFailed + "," + errorMessage + "," + appVersionCode + ","
                    + phone + "," + email + "," + operator + "," + manufacturer + ","
                    + model + "," + dimension + "," + operatingSystem + "," + osVersion + ","
                    + latitude + "," + longitude + "," + country + "," + eventTime;

            Bundle bundle = new Bundle();
            bundle.putString("content", content);
            mFirebaseAnalytics.logEvent(AnalyticsUtils.ANALYTICS_ACTION_REGISTRATION, bundle);
        }
    }

    public void userSubscription(String userId, String phone, String packageId, String subscriptionMessage, String status) {

        // App version is the fixed literal 114 rather than a value read from the package;
        // userProfileError and submitComplain use the same literal.
        String appVersionCode = String.valueOf(114);
        String eventTime = Utils.getUtcTime();

        if (mFirebaseAnalytics != null) {
            // The field order is userId, phone, packageId, app version, subscriptionMessage, status,
            // time.
            String content = userId + "," + phone + "," + packageId + "," + appVersionCode + ","
                    + subscriptionMessage + "," + status + "," + eventTime;

            Bundle bundle = new Bundle();
            bundle.putString("content", content);
            mFirebaseAnalytics.logEvent(AnalyticsUtils.ANALYTICS_ACTION_SUBSCRIPTION, bundle);
        }
    }

    public void userProfileError() {

        String appVersionCode = String.valueOf(114);
        String manufacturer = Build.MANUFACTURER;
        // The field labelled model holds Build.DEVICE, the device code name.
        String model = Build.DEVICE;
        String os = "android";
        String osVersion = String.valueOf(Build.VERSION.SDK_INT);
        String errMessage = "error_getting_picture_from_the_device";
        String eventTime = Utils.getUtcTime();

        if (mFirebaseAnalytics != null) {
            // Seven fields, all taken from the device or constants apart from the time, so the
            // event carries no user id.
            String content = appVersionCode + "," + manufacturer + "," + model + "," + os + "," + osVersion + "," + errMessage + "," + eventTime;

            Bundle bundle = new Bundle();
            bundle.putString("content", content);
            mFirebaseAnalytics.logEvent(AnalyticsUtils.ANALYTICS_ACTION_IMAGE, bundle);
        }
    }

    /**
     * Generic three-field event. For example, userId "u1" and status "open" log content
     * "u1,open,<utc time>" under the given action name.
     */
    public void trackEvents(String action, String userId, String status) {

        String eventTime = Utils.getUtcTime();

        if (mFirebaseAnalytics != null) {
            String content = userId + "," + status + "," + eventTime;

            Bundle bundle = new Bundle();
            bundle.putString("content", content);
            mFirebaseAnalytics.logEvent(action, bundle);
        }
    }

    /**
     * Sends no analytics; it composes an email to AppConstants.SUPPORT_EMAIL through
     * Utils.sendEmail. The subject names the app from resources and includes userId, phone and
     * userName.
     */
    public void submitComplain(Activity activity,
                               String userId,
                               String phone,
                               String userName){

        String subject = "Complain about " + activity.getResources().getString(R.string.app_name) + " App from: " + userId
                + " (" + phone + ", " + userName + ")";

        // The six entries fill the diagnostic block below by index, so the order of the array
        // matches the label order in the message.
        String[] values = new String[6];
        values[0] = String.valueOf(114);                             // App Version
        values[1] = Build.MANUFACTURER;                              // Device Manufacturer
        values[2] = Build.DEVICE;                                    // Device Model
        values[3] = "android";                                                // OS
        values[4] = String.valueOf(Build.VERSION.SDK_INT);           // SDK Version
        values[5] = Utils.getUtcTime();                                       // UTC Time

        // The three leading newlines leave blank space above the diagnostic block for the user to
        // type the complaint.
        String message = "\n\n\n" +
                "----------Don't Remove This Section----------"        +   "\n" +
                "App Version: "     + values[0]                             +   "\n" +
                "Device Manufacturer: "    + values[1]                             +   "\n" +
                "Device Model: "    + values[2]                             +   "\n" +
                "OS: "              + values[3]                             +   "\n" +
                "SDK Version: "     + values[4]                             +   "\n" +
                "UTC Time: "        + values[5];

        Utils.sendEmail(activity, AppConstants.SUPPORT_EMAIL, subject, message);
    }

    /**
     * Logs to both services. Firebase receives the comma-joined content only when its handle is
     * non-null, while the Facebook event is always logged. Both use the same eventTime, so their
     * entries can be matched.
     */
    public void trackAdEvent(String action, String userId, String status) {

        String eventTime = Utils.getUtcTime();

        if (mFirebaseAnalytics != null) {

            Bundle bundle = new Bundle();

            String content = userId + "," + status + "," + eventTime;
            bundle.putString("content", content);
            mFirebaseAnalytics.logEvent(action, bundle);

        }

        AppEventsLogger logger = AppEventsLogger.newLogger(context);

        // Facebook receives the values as separate keys instead of one joined string, with status
        // stored under "data".
        Bundle parameters = new Bundle();
        parameters.putString("userId", userId);
        parameters.putString("time", eventTime);
        parameters.putString("data", status);

        logger.logEvent(action, parameters);
    }

    /**
     * Reports a purchase to Facebook only. The order id is built as time_userId_productId. price
     * must be a decimal string: "2.50" is logged as the value 2.5 on the subscribe event. A null
     * or non-numeric price throws inside the try block, so the exception is printed and nothing is
     * logged.
     */
    public void trackSubscriptionSuccess(String userId, String productId, String currency, String price) {

        try {
            String eventTime = Utils.getUtcTime();

            double amount = Double.parseDouble(price);
            String orderId = eventTime + "_" + userId + "_" + productId;

            AppEventsLogger logger = AppEventsLogger.newLogger(context);
            Bundle parameters = new Bundle();
            parameters.putString(AppEventsConstants.EVENT_PARAM_ORDER_ID, orderId);
            parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency);
            logger.logEvent(AppEventsConstants.EVENT_NAME_SUBSCRIBE, amount, parameters);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Names the current screen for the given activity; the null argument leaves the screen class
     * at its default.
     */
    public void trackScreen(Activity activity, String screenName) {

        mFirebaseAnalytics.setCurrentScreen(activity, screenName, null);
    }
}
