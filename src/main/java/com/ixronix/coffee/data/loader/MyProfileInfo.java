/*
 * Keeps the signed-in user's profile in app preferences and serves it as a cached UserModel.
 * getMyProfile builds the model from preferences once and then reuses it. setData, setPhotos,
 * setPhoto and clearProfileData write preferences first and then call updateMyProfileData, so the
 * cache is rebuilt from what was stored, not from the caller's object. Photos sit in six slots,
 * PIC_1 to PIC_6, addressed by the index strings "0" to "5", and slot "0" is also copied into
 * PROFILE_PIC. Writes to these keys made through AppPreference elsewhere show up only after one of
 * these methods refreshes the cache.
 */
package com.ixronix.coffee.data.loader;

import android.content.Context;

import com.ixronix.coffee.data.preference.AppPreference;
import com.ixronix.coffee.data.preference.PrefKey;
import com.ixronix.coffee.model.ProfilePhotoModel;
import com.ixronix.coffee.model.UserModel;

import java.util.ArrayList;

public class MyProfileInfo {

    /**
     * Shared cache of the profile; null until the first read.
     */
    private static UserModel userModel;

    /**
     * The context is used only when the cache is empty; later calls return the same object without
     * reading preferences.
     */
    public static UserModel getMyProfile(Context context) {
        if (userModel == null) {
            userModel = getData(context);
        }
        return userModel;
    }

    /**
     * Argument order must follow the UserModel constructor exactly: every value is a String, so a
     * swap would still compile but put data in the wrong field. Keys never saved come back as
     * whatever AppPreference.getString returns for them.
     */
    private static UserModel getData(Context context) {
        return new UserModel(
                AppPreference.getInstance(context).getString(PrefKey.USER_ID),
                AppPreference.getInstance(context).getString(PrefKey.NAME),
                AppPreference.getInstance(context).getString(PrefKey.PHONE),
                AppPreference.getInstance(context).getString(PrefKey.PHONE_LOCAL),
                AppPreference.getInstance(context).getString(PrefKey.EMAIL),
                AppPreference.getInstance(context).getString(PrefKey.PROFILE_PIC),
                AppPreference.getInstance(context).getString(PrefKey.GENDER),
                AppPreference.getInstance(context).getString(PrefKey.AGE),
                AppPreference.getInstance(context).getString(PrefKey.BIRTH_DATE),
                AppPreference.getInstance(context).getString(PrefKey.VISIBILITY),
                AppPreference.getInstance(context).getString(PrefKey.ADDRESS),
                AppPreference.getInstance(context).getString(PrefKey.COUNTRY),
                AppPreference.getInstance(context).getString(PrefKey.LATITUDE),
                AppPreference.getInstance(context).getString(PrefKey.LONGITUDE),
                AppPreference.getInstance(context).getString(PrefKey.ABOUT_ME),
                AppPreference.getInstance(context).getString(PrefKey.JOB_TITLE),
                AppPreference.getInstance(context).getString(PrefKey.COMPANY),
                AppPreference.getInstance(context).getString(PrefKey.SCHOOL),
                AppPreference.getInstance(context).getString(PrefKey.SHOW_AGE),
                AppPreference.getInstance(context).getString(PrefKey.SHOW_MY_DISTANCE),
                AppPreference.getInstance(context).getString(PrefKey.USER_TYPE),
                AppPreference.getInstance(context).getString(PrefKey.OS_NAME),
                AppPreference.getInstance(context).getString(PrefKey.MESSAGE_KEY)
        );
    }

    /**
     * The parameter shadows the static cache, so the passed object is only read; afterwards the
     * cache holds a new model rebuilt from preferences. A null userModel throws on the first
     * getter. PROFILE_PIC is written here, but the photo slots PIC_1 to PIC_6 are not touched.
     */
    public static void setData(Context context, UserModel userModel) {
        AppPreference.getInstance(context).setString(PrefKey.USER_ID, userModel.getUserId());
        AppPreference.getInstance(context).setString(PrefKey.NAME, userModel.getName());
        AppPreference.getInstance(context).setString(PrefKey.PHONE, userModel.getPhone());
        AppPreference.getInstance(context).setString(PrefKey.PHONE_LOCAL, userModel.getPhoneLocal());
        AppPreference.getInstance(context).setString(PrefKey.EMAIL, userModel.getEmail());
        AppPreference.getInstance(context).setString(PrefKey.PROFILE_PIC, userModel.getProfilePic());
        AppPreference.getInstance(context).setString(PrefKey.GENDER, userModel.getGender());
        AppPreference.getInstance(context).setString(PrefKey.AGE, userModel.getAge());
        AppPreference.getInstance(context).setString(PrefKey.BIRTH_DATE, userModel.getBirthDate());
        AppPreference.getInstance(context).setString(PrefKey.VISIBILITY, userModel.getVisibility());
        AppPreference.getInstance(context).setString(PrefKey.ADDRESS, userModel.getAddress());
        AppPreference.getInstance(context).setString(PrefKey.COUNTRY, userModel.getCountry());
        AppPreference.getInstance(context).setString(PrefKey.LATITUDE, userModel.getLatitude());
        AppPreference.getInstance(context).setString(PrefKey.LONGITUDE, userModel.getLongitude());
        AppPreference.getInstance(context).setString(PrefKey.ABOUT_ME, userModel.getAboutMe());
        AppPreference.getInstance(context).setString(PrefKey.JOB_TITLE, userModel.getJobTitle());
        AppPreference.getInstance(context).setString(PrefKey.COMPANY, userModel.getCompany());
        AppPreference.getInstance(context).setString(PrefKey.SCHOOL, userModel.getSchool());
        AppPreference.getInstance(context).setString(PrefKey.SHOW_AGE, userModel.getShowAge());
        AppPreference.getInstance(context).setString(PrefKey.SHOW_MY_DISTANCE, userModel.getShowMyDistance());
        AppPreference.getInstance(context).setString(PrefKey.USER_TYPE, userModel.getUserType());
        AppPreference.getInstance(context).setString(PrefKey.OS_NAME, userModel.getOsName());
        AppPreference.getInstance(context).setString(PrefKey.MESSAGE_KEY, userModel.getMessageKey());

        updateMyProfileData(context);

    }

    /**
     * Adds one model for each slot whose stored URL is non-null and skips empty slots, so list
     * position and photo index can differ. With only PIC_1 and PIC_3 set, the result has two
     * entries with indices "0" and "2". With no photos it returns an empty list, never null.
     */
    public static ArrayList<ProfilePhotoModel> getPhotos(Context context) {

        ArrayList<ProfilePhotoModel> userPhotos = new ArrayList<>();

        // Each slot is read and checked on its own; the index strings used here must match the
        // ones setPhoto maps back to keys.
        String url = AppPreference.getInstance(context).getString(PrefKey.PIC_1);
        if (url != null) {
            ProfilePhotoModel model = new ProfilePhotoModel("0", url);
            userPhotos.add(model);
        }

        url = AppPreference.getInstance(context).getString(PrefKey.PIC_2);
        if (url != null) {
            ProfilePhotoModel model = new ProfilePhotoModel("1", url);
            userPhotos.add(model);
        }

        url = AppPreference.getInstance(context).getString(PrefKey.PIC_3);
        if (url != null) {
            ProfilePhotoModel model = new ProfilePhotoModel("2", url);
            userPhotos.add(model);
        }

        url = AppPreference.getInstance(context).getString(PrefKey.PIC_4);
        if (url != null) {
            ProfilePhotoModel model = new ProfilePhotoModel("3", url);
            userPhotos.add(model);
        }

        url = AppPreference.getInstance(context).getString(PrefKey.PIC_5);
        if (url != null) {
            ProfilePhotoModel model = new ProfilePhotoModel("4", url);
            userPhotos.add(model);
        }

        url = AppPreference.getInstance(context).getString(PrefKey.PIC_6);
        if (url != null) {
            ProfilePhotoModel model = new ProfilePhotoModel("5", url);
            userPhotos.add(model);
        }

        return userPhotos;
    }

    /**
     * Models with a null URL are skipped, so this can fill or replace slots but never empty one.
     * Each setPhoto call already rebuilds the cache, and the final call rebuilds it once more.
     */
    public static void setPhotos(Context context, ArrayList<ProfilePhotoModel> userPhotos) {
        for (ProfilePhotoModel model : userPhotos) {
            if (model.getPhotoUrl() != null) {
                setPhoto(context, model.getPhotoIndex(), model.getPhotoUrl());
            }
        }
        updateMyProfileData(context);
    }

    /**
     * A null photoIndex throws on equals. An index outside "0" to "5" writes nothing, but the
     * cache is still rebuilt.
     */
    public static void setPhoto(Context context, String photoIndex, String photoUrl) {
        // Slot "0" is the main photo, so it is written to PROFILE_PIC as well as PIC_1, keeping
        // the two equal.
        if (photoIndex.equals("0")) {
            AppPreference.getInstance(context).setString(PrefKey.PROFILE_PIC, photoUrl);
            AppPreference.getInstance(context).setString(PrefKey.PIC_1, photoUrl);
        } else if (photoIndex.equals("1")) {
            AppPreference.getInstance(context).setString(PrefKey.PIC_2, photoUrl);
        } else if (photoIndex.equals("2")) {
            AppPreference.getInstance(context).setString(PrefKey.PIC_3, photoUrl);
        } else if (photoIndex.equals("3")) {
            AppPreference.getInstance(context).setString(PrefKey.PIC_4, photoUrl);
        } else if (photoIndex.equals("4")) {
            AppPreference.getInstance(context).setString(PrefKey.PIC_5, photoUrl);
        } else if (photoIndex.equals("5")) {
            AppPreference.getInstance(context).setString(PrefKey.PIC_6, photoUrl);
        }
        updateMyProfileData(context);
    }

    /**
     * Clearing the field first means that if getData throws, the cache stays null and the next
     * getMyProfile call retries the read instead of returning the old model.
     */
    public static void updateMyProfileData(Context context) {
        userModel = null;
        userModel = getData(context);
    }

    /**
     * Writes null to every profile key that getData reads and to all six photo slots, then
     * rebuilds the cache from those cleared values, so getMyProfile afterwards returns a model
     * rather than null. Other keys, such as LOGIN, IS_SUBSCRIBED or INTERESTED_IN, are left as
     * they are.
     */
    public static void clearProfileData(Context context) {
        AppPreference.getInstance(context).setString(PrefKey.USER_ID, null);
        AppPreference.getInstance(context).setString(PrefKey.NAME, null);
        AppPreference.getInstance(context).setString(PrefKey.PHONE, null);
        AppPreference.getInstance(context).setString(PrefKey.PHONE_LOCAL, null);
        AppPreference.getInstance(context).setString(PrefKey.EMAIL, null);
        AppPreference.getInstance(context).setString(PrefKey.PROFILE_PIC, null);
        AppPreference.getInstance(context).setString(PrefKey.GENDER, null);
        AppPreference.getInstance(context).setString(PrefKey.AGE, null);
        AppPreference.getInstance(context).setString(PrefKey.BIRTH_DATE, null);
        AppPreference.getInstance(context).setString(PrefKey.VISIBILITY, null);
        AppPreference.getInstance(context).setString(PrefKey.ADDRESS, null);
        AppPreference.getInstance(context).setString(PrefKey.COUNTRY, null);
        AppPreference.getInstance(context).setString(PrefKey.LATITUDE, null);
        AppPreference.getInstance(context).setString(PrefKey.LONGITUDE, null);
        AppPreference.getInstance(context).setString(PrefKey.ABOUT_ME, null);
        AppPreference.getInstance(context).setString(PrefKey.JOB_TITLE, null);
        AppPreference.getInstance(context).setString(PrefKey.COMPANY, null);
        AppPreference.getInstance(context).setString(PrefKey.SCHOOL, null);
        AppPreference.getInstance(context).setString(PrefKey.SHOW_AGE, null);
        AppPreference.getInstance(context).setString(PrefKey.SHOW_MY_DISTANCE, null);
        AppPreference.getInstance(context).setString(PrefKey.USER_TYPE, null);
        AppPreference.getInstance(context).setString(PrefKey.OS_NAME, null);
        AppPreference.getInstance(context).setString(PrefKey.MESSAGE_KEY, null);
        AppPreference.getInstance(context).setString(PrefKey.PROFILE_PIC, null);

        AppPreference.getInstance(context).setString(PrefKey.PIC_1, null);
        AppPreference.getInstance(context).setString(PrefKey.PIC_2, null);
        AppPreference.getInstance(context).setString(PrefKey.PIC_3, null);
        AppPreference.getInstance(context).setString(PrefKey.PIC_4, null);
        AppPreference.getInstance(context).setString(PrefKey.PIC_5, null);
        AppPreference.getInstance(context).setString(PrefKey.PIC_6, null);

        updateMyProfileData(context);
    }

}
