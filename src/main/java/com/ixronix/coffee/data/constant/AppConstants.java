/*
 * Holds the app's shared constant values: bundle and preference keys, string flags exchanged with
 * the server, integer codes for chat message types and statuses, reactions, sync states, commands
 * and subscription results, and numeric limits. All members are static final. The primitive and
 * String ones are compile-time constants that Java copies into each class using them, so changing
 * a value requires recompiling those classes.
 */
package com.ixronix.coffee.data.constant;

/**
 * constant values
 */
public class AppConstants {
    // BUNDLE KEYS
    public static final String BUNDLE_KEY_USER_ID = "user_id";
    /**
     * Holds the same key text as BUNDLE_KEY_USER_ID, so either constant reads and writes the same
     * bundle entry.
     */
    public static final String BUNDLE_USER_ID = "user_id";
    public static final String BUNDLE_TITLE = "key_title";
    public static final String BUNDLE_PULL_TO_REFRESH = "pull_to_refresh";
    public static final String BUNDLE_URL = "key_url";
    public static final String BUNDLE_KEY_LOGIN_MODEL = "login_model";
    public static final String BUNDLE_IMAGE = "image";
    public static final String BUNDLE_PACKAGE_ID = "package_id";
    public static final String BUNDLE_DIRECT_SUBSCRIPTION_ID = "direct_subscription_id";
    public static final String VIDEO_URL = "video_url";
    public static final String KEY_REPLY = "key_reply";

    // FIELD NAME
    public static final String USER_MODEL = "user_model";

    // SPECIAL CHARACTERS
    public static final String SPACE = " ";
    public static final String COMMA = ",";
    public static final String ARROW = " / ";
    public static final String EMPTY_STRING = "";

    // FRAGMENT NOTIFICATION
    public static final String NEW_MESSAGE = "new_message";
    public static final String FRIEND_NAME = "friend_name";
    // SERVER ERROR
    public static final String SERVER_ERROR = "server_error";

    //NUMERIC VALUE
    public static final int MAX_ATTEMPT = 4;
    public static final int USER_LIMIT_MIN = 50;
    public static final int USER_LIMIT_MAX = 200;

    /**
     * The default of 100 km lies inside the range from MIN_DISTANCE, 20 km, to MAX_DISTANCE, 200
     * km.
     */
    public static final int DEFAULT_DISTANCE = 100; //in KM
    public static final int MIN_DISTANCE = 20; //20km
    public static final int MAX_DISTANCE = 200; //200km

    // DATE FORMAT
    public static final String WEB_DB_DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE_FORMAT = "yyyy-MM-dd";

    // YES NO
    public static final String YES = "1";
    public static final String NO = "0";

    // VALUES
    public static final String VALUE_MESSAGE = "message";
    public static final String VALUE_MUTE = "mute";
    public static final String VALUE_BLOCK = "block";
    public static final String VALUE_REACH_LIMIT = "reach_limit";
    public static final String VALUE_UNDO = "undo";
    public static final String VALUE_HIDE_DISTANCE = "hide_distance";
    public static final String VALUE_HIDE_AGE = "hide_age";

    // BOT CONFIG
    public static final boolean ENABLE_BOT = true;
    public static final boolean ENABLE_BOT_USER = true;
    public static final boolean RECEIVE_OWN_MESSAGE = false;
    public static final String CONFIG_KEY_CAMPAIGN = "campaignRunning";
    public static final int AD_INTERVAL = 20;
    public static final String USER_TYPE_AD = "user_ad";

    // ACTIVATION/DE-ACTIVATION FLAG
    public static final String DEACTIVATE = "0";
    public static final String ACTIVATE = "1";
    public static final String VALUE_OS = "android";

    // GENDER Identifiers
    public static final String KEY_GENDER_ALL = "all";
    public static final String KEY_MALE = "male";
    public static final String KEY_FEMALE = "female";

    // COMMAND IDS
    public static final int COMMAND_GLOBAL_PUSH = 22;
    public static final int COMMAND_NEW_MATCH = 23;
    public static final int COMMAND_PROFILE_VIEW = 24;

    public static final String[] SUPPORT_EMAIL = new String[]{"support@mail.example"};

    // REACTION TYPES
    public static final int REACTION_NONE = -1;
    public static final int REACTION_LOVE = 1;
    public static final int REACTION_LIKE = 2;
    public static final int REACTION_DISLIKE = 3;

    //database identifiers
    public static final int SYNCING = 2;
    public static final int SYNCED = 1;
    public static final int NOT_SYNCED = 0;

    // Chat identifiers
    public static final int TEXT = 1;
    public static final int IMAGE = 2;
    public static final int VIDEO = 3;
    public static final int FILE = 4;
    public static final int SENDING = 1;
    public static final int SENT = 2;
    public static final int DELIVERED = 3;
    public static final int SEEN = 4;
    public static final int FAILED = 5;
    public static final int RECEIVED = 6;
    public static final int READ_BY_ME = 7;
    public static final int INCOMING = 1;
    public static final int OUTGOING = 2;

    // COMPRESSION FACTOR
    public static final int FILE_COMPRESSION_FACTOR = 90; // should be between 0 - 100
    public static final int PROFILE_COMPRESSION_FACTOR = 70; // should be between 0 - 100
    /**
     * Profile images use a smaller dimension, 500, than file images, 800, and also a lower
     * compression factor, 70 against 90.
     */
    public static final int PROFILE_IMAGE_DIMENSION = 500;
    public static final int FILE_IMAGE_DIMENSION = 800;

    // Used In Discovery & Matches
    public static final int DISCOVERY_USERS = 1;
    public static final int MATCHED_USERS = 2;
    public static final int BLOCK = 1;
    public static final int MUTE = 2;
    public static final int REPORT = 2;
    public static final String FROM_NOTIFICATION = "from_noti";
    public static final String KEY_SYNCED_MATCHES = "synced_matches";
    public static final String NOTIF_ID = "notif_id";
    public static final String USER_MATCHED = "user_matched";

    //Video Playing
    public static final int VIDEO_TRIM = 556;
    public static final int VIDEO_PROFILE_DURATION = 3; //seconds

    //Subscription
    public static final String KEY_SUBSCRIPTION = "subscription";
    public static final String GLOBAL_NOTIFICATION_TOPIC = "coffee_global";

    // Subscription status
    public static final String SUBSCRIPTION_SUCCESSFUL = "subscription-successful";
    public static final String UNSUBSCRIBED = "unsubscribed";
    public static final String ALREADY_SUBSCRIBED = "already-subscribed";
    public static final String INSUFFICIENT_BALANCE = "insufficient-balance";
    public static final String INVALID_CARRIER = "invalid-carrier";
    public static final String ATTEMPT_UNSUBSCRIPTION = "attempt-unsubscription";
    public static final String SUBSCRIPTION_FILED = "subscription-failed";

    // Subscription Results
    public static final int RESULT_SUCCESS = 45;
    public static final int RESULT_FAILED = 46;
    public static final int RESULT_ALREADY_SUBSCRIBED = 47;
    public static final int RESULT_INSUFFICIENT_BALANCE = 48;
    public static final int RESULT_INVALID_USER = 49;
    public static final int RESULT_FAILED_UNKNOWN = 50;

    //Payment
    public static final String PAYMENT_TYPE_GOOGLE_INT = "google_int";

    public static final String CURRENCY_BDT = "BDT";

    /**
     * The failure status is the string "-1", in line with the string form used for the other flags
     * here.
     */
    public static final String STATUS_FAILED = "-1";

    public static final String DEEPLINK_SUBSCRIPTION_DAILY = "subscription_daily";
    public static final String DEEPLINK_SUBSCRIPTION_WEEKLY = "subscription_weekly";
    public static final String DEEPLINK_SUBSCRIPTION_MONTHLY = "subscription_monthly";
    public static final String DEEPLINK_SUBSCRIPTION_PAGE = "subscription_page";
    public static final String DEEPLINK_LAUNCH = "home";

    //Game link
    public static final String GAME_PLATFORM_URL = "https://www.gamezop.com/?id=YOUR_GAMEZOP_ID";

    public static final String APP_DIRECTORY = "CoffeeAdda";

    // distance filter
    public static final String KM = "km";
    public static final String MILE = "mile";
    public static final String EXT_DISTANCE1 = "500";
    public static final String EXT_DISTANCE2 = "1000";
    public static final String EXT_DISTANCE3 = "2000";
    public static final String EXT_DISTANCE4 = "4000";

    public static final int AGE_MIN = 17;

    public static final String CARRIER_AIRTEL = "airtel";
    public static final String CARRIER_ROBI = "robi";
}
