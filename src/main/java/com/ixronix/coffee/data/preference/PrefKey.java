/*
 * Defines the string names under which values are saved in app preferences. MyProfileInfo reads
 * and writes the profile keys and the six photo slots through AppPreference. A stored value can be
 * found again only under exactly the same string, so changing a constant's value leaves data
 * already saved under the old name unreachable.
 */
package com.ixronix.coffee.data.preference;

public class PrefKey {

    public static final String APP_PREFERENCE = "coffee";

    /**
     * LOGIN and IS_SUBSCRIBED are not among the keys that MyProfileInfo.clearProfileData resets.
     */
    public static final String LOGIN = "login";
    /**
     * USER_ID through MESSAGE_KEY, except IS_SUBSCRIBED and DISTANCE, plus PROFILE_PIC, are the
     * fields MyProfileInfo maps to and from UserModel.
     */
    public static final String USER_ID = "userId";
    public static final String IS_SUBSCRIBED = "is_subscribed";
    public static final String NAME = "name";
    public static final String PHONE = "phone";
    public static final String PHONE_LOCAL = "phoneLocal";
    public static final String EMAIL = "email";
    public static final String GENDER = "gender";
    public static final String AGE = "age";
    public static final String BIRTH_DATE = "birthDate";
    public static final String VISIBILITY = "visibility";
    public static final String ADDRESS = "address";
    public static final String COUNTRY = "country";
    public static final String DISTANCE = "distance";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String ABOUT_ME = "aboutMe";
    public static final String JOB_TITLE = "jobTitle";
    public static final String COMPANY = "company";
    public static final String SCHOOL = "school";
    public static final String SHOW_AGE = "showAge";
    public static final String SHOW_MY_DISTANCE = "showMyDistance";
    public static final String USER_TYPE = "userType";
    public static final String OS_NAME = "osName";
    public static final String MESSAGE_KEY = "messageKey";
    public static final String INTERESTED_IN = "interested_in";
    /**
     * Written by setData, and also by setPhoto for index "0", which stores the same URL in PIC_1.
     */
    public static final String PROFILE_PIC = "profilePic";
    public static final String CURRENT_CHAT_USER_ID = "current_chat_user";
    public static final String MATCH_SYNC_STATE = "match_sync_state";
    public static final String LAST_ACTIVE_TIME = "last_active_time";
    public static final String DISTANCE_UNIT = "distance_unit";
    /**
     * PIC_1 to PIC_6 hold the photo URLs for indices "0" to "5" in MyProfileInfo.getPhotos and
     * setPhoto.
     */
    public static final String PIC_1 = "pic1";
    public static final String PIC_2 = "pic2";
    public static final String PIC_3 = "pic3";
    public static final String PIC_4 = "pic4";
    public static final String PIC_5 = "pic5";
    public static final String PIC_6 = "pic6";
    public static final String FREE = "free";
    public static final String FREE_MSG_COUNT = "free_msg_count";
    public static final String ASKED_RATING = "asked_rating";
    public static final String CONTACT_SYNC_STATUS = "sync_status";
    public static final String CAMPAIGN_RUNNING = "campaign_running";
    public static final String LAST_DISCOVERY = "last_discovery";
    public static final String REMAINS = "remains";
    public static final String IMAGE_CHECKED_OK = "image_checked_ok";
    public static final String CORONA_DIALOG_SHOWN = "corona_dialog_shown";
    public static final String IMG_GUIDE = "img_guide";
    public static final String BOT_SHOWN = "bot_shown";
    public static final String LAST_SUBSCRIPTION_CHECKED = "subscription_check";

}
