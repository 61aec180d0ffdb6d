/*
 * Holds the string constants for talking to the backend: the base address, the response values to
 * compare against, the request field keys and the endpoint script names. Callers append an API_
 * name to BASE_URL to get a request address, and use the PARAM_ names as field keys. The VALUE_
 * constants are what response status fields are checked against. getWapSubscriptionUrl is the one
 * place that builds a full query string. All state is static final and is resolved once, when the
 * class loads.
 */
package com.ixronix.coffee.network;

import android.content.Context;

public class HttpParams {

    /**
     * Path segment spliced into the default BASE_URL between the host and the trailing slash, so a
     * change here moves every endpoint at once.
     */
    private static final String API = "api/v11";

    /* BASE */
    public static final String BASE_URL = System.getProperty("coffee.api.url", "https://dating-service.example/" + API + "/");

    /* RESPONSE */
    public static final String VALUE_SUCCESS = "success";
    public static final String VALUE_NOT_MATCHED = "not_matched";

    /* PARAMETERS */
    public static final String PARAM_INDEX                   = "index";
    public static final String PARAM_USER_ID                 = "userId";
    public static final String PARAM_NAME                    = "name";
    public static final String PARAM_EMAIL                   = "email";
    public static final String PARAM_PHONE                   = "phone";
    public static final String PARAM_SECRET_KEY              = "secretkey";
    public static final String PARAM_GENDER                  = "gender";
    public static final String PARAM_BIRTH_DATE              = "birthDate";
    public static final String PARAM_COUNTRY                 = "country";
    public static final String PARAM_SCHOOL                  = "school";
    public static final String PARAM_ABOUT_ME                = "aboutMe";
    public static final String PARAM_DATA                    = "data";
    public static final String PARAM_LATITUDE                = "latitude";
    public static final String PARAM_LONGITUDE               = "longitude";
    public static final String PARAM_INTEREST_KEYS           = "interestKeys";
    public static final String PARAM_REACTION                = "reaction";
    public static final String PARAM_STATUS                  = "status";
    public static final String PARAM_RADIUS                  = "radius";
    public static final String PARAM_KEY_NAME                = "keyName";
    public static final String PARAM_IMAGE                   = "image";
    public static final String PARAM_ACTION_USER_ID          = "actionUserId";
    public static final String PARAM_TARGET_USER_ID          = "targetUserId";
    public static final String PARAM_PHONE_LOCAL             = "phoneLocal";
    public static final String PARAM_ADD_OR_REMOVE           = "addOrRemove";
    public static final String PARAM_HANDSET_MANUFACTURER    = "handsetManufacturer";
    public static final String PARAM_HANDSET_MODEL           = "handsetModel";
    public static final String PARAM_OS_NAME                 = "osName";
    public static final String PARAM_OS_VERSION              = "osVersion";
    public static final String PARAM_HANDSET_DIMENSION       = "handsetDimension";
    public static final String PARAM_USER_TYPE               = "userType";
    public static final String PARAM_MESSAGE_KEY             = "messageKey";
    public static final String PARAM_APP_VERSION             = "appVersionCode";
    public static final String PARAM_OPERATOR                = "operator";
    public static final String PARAM_PACKAGE_ID              = "packageId";
    public static final String PARAM_PUSH_TOPIC              = "topic";
    public static final String PARAM_OS                      = "operatingSystem";
    public static final String PARAM_COMPANY                 = "company";
    public static final String PARAM_JOB_TITLE               = "jobTitle";
    public static final String PARAM_PROFILE_PIC             = "profilePic";
    public static final String PARAM_INTERESTED_IN           = "interestedIn";
    public static final String PARAM_ADDRESS                 = "address";
    public static final String PARAM_SHOW_AGE                = "showAge";
    public static final String PARAM_SHOW_MY_DISTANCE        = "showMyDistance";
    public static final String PARAM_UNIT                    = "unit";
    public static final String PARAM_VALUE_STR               = "valueStr";
    public static final String PARAM_USER_LIMIT              = "userLimit";
    public static final String PARAM_ERROR_MSG               = "errorMessage";
    public static final String PARAM_VISIBILITY              = "visibility";
    public static final String PARAM_REACTED_IDS             = "reactedIds";
    public static final String PARAM_FILE                    = "file";
    public static final String PARAM_IS_REGISTRATION_FAILED  = "isRegistrationFailed";
    public static final String PARAM_SUBSCRIPTION_MESSAGE    = "subscriptionMessage";

    /* APIs */
    public static final String API_GET_MATCHES          = "GetMatches.php";
    public static final String API_GET_INTERESTS        = "GetInterests.php";
    public static final String API_GET_NEAREST_USERS    = "GetNearestUsers.php";
    public static final String API_SYNC_INTERESTS       = "SyncInterests.php";
    public static final String API_SYNC_MATCHES         = "SyncMatches.php";
    public static final String API_REACTION             = "Reaction.php";
    public static final String API_GET_MSISDN           = "GetMsisdn.php";
    public static final String API_SEND_MESSAGE         = "SendMessage.php";
    public static final String API_SYNC_USER_STATUS     = "SyncUserStatus.php";
    public static final String API_UNMATCH              = "Unmatch.php";
    public static final String API_GET_CONFIGURATIONS   = "GetConfigurations.php";
    public static final String API_UPLOAD_FILE          = "UploadFiles.php";
    public static final String API_UPDATE_REACTION      = "UpdateReaction.php";
    public static final String API_PROFILING            = "Profiling.php";
    public static final String API_GET_SUBSCRIPTIONS    = "GetSubscriptions.php";
    public static final String API_ANALYTICS            = "Analytics.php";
    public static final String API_REMOVE_PRO_PIC       = "RemoveProfilePicture.php";
    public static final String API_SYNC_PRO_PIC         = "SyncProfilePictures.php";
    public static final String API_GET_PROFILE_VISIBILITY = "GetProfileVisibility.php";
    public static final String API_SET_PROFILE_VISIBILITY = "SetProfileVisibility.php";
    public static final String API_GET_PROFILE          = "GetProfile.php";
    public static final String API_GET_OLD_PROFILE      = "GetOldProfile.php";
    public static final String API_USER_JOURNEY         = "UserJourney.php";
    public static final String API_SUBSCRIPTION_LOG     = "SubscriptionLog.php";
    public static final String API_UPDATE_SUBSCRIPTIONS = "UpdateSubscriptionStatus.php";

    /* WAP URLS */
    public static final String API_SUBSCRIBE_WAP = "subscriptions/SubscribeWap.php";
    /**
     * Builds a GET address whose three query fields always come in this order: secret key, phone,
     * package id. The context is used only to fetch the key through AppSecret. Values are
     * concatenated as given, with no URL encoding, and a null argument becomes the text "null".
     * Example: msisdn "123" and packageId "p1" give BASE_URL +
     * "subscriptions/SubscribeWap.php?secretkey=<key>&phone=123&packageId=p1".
     */
    public static String getWapSubscriptionUrl(Context context, String msisdn, String packageId) {
        return BASE_URL + API_SUBSCRIBE_WAP
                + "?" 		+ PARAM_SECRET_KEY     + "=" + AppSecret.getAppSecretKey(context)
                + "&"       + PARAM_PHONE          + "=" + msisdn
                + "&"		+ PARAM_PACKAGE_ID     + "=" + packageId;
    }
}
