/*
 * Runs fire-and-forget backend calls. Each public method gathers its arguments, often from
 * MyProfileInfo or AppPreference, and enqueues a call on ApiClient.getClient(), so it returns
 * before the server answers. Replies that matter are written to AppPreference keys (is_subscribed,
 * free, match_sync_state, campaign_running) or to MyProfileInfo; most other outcomes are ignored.
 * Several methods also send the same data to AnalyticsUtils. getMatches and updateMatchSyncStatus
 * share match_sync_state as a small state machine and announce each change with a local
 * synced_matches broadcast.
 */
package com.ixronix.coffee.network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.ixronix.coffee.data.constant.AppConstants;
import com.ixronix.coffee.data.database.helpers.DbLoaderInterface;
import com.ixronix.coffee.data.database.loader.UserDataLoader;
import com.ixronix.coffee.data.loader.MyProfileInfo;
import com.ixronix.coffee.data.preference.AppPreference;
import com.ixronix.coffee.listeners.BasicActionListener;
import com.ixronix.coffee.model.BasicResponse;
import com.ixronix.coffee.model.ConfigModel;
import com.ixronix.coffee.model.GetConfigurationResponse;
import com.ixronix.coffee.model.GetMatchesResponse;
import com.ixronix.coffee.model.ProfilePhotoModel;
import com.ixronix.coffee.model.ProfilePhotoResponse;
import com.ixronix.coffee.model.SubscriptionStatusResponse;
import com.ixronix.coffee.model.UserModel;
import com.ixronix.coffee.utility.AnalyticsUtils;
import com.ixronix.coffee.utility.Utils;

import java.io.File;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BackgroundRequests {
    /**
     * The instance is created lazily. It has no other fields, so its methods depend only on their
     * arguments and on stored preferences.
     */
    private static BackgroundRequests backgroundRequests;

    public static BackgroundRequests getInstance() {
        if (backgroundRequests == null) backgroundRequests = new BackgroundRequests();

        return backgroundRequests;
    }

    /**
     * Sends one multipart upload for each model with a non-empty local path. The uploads are
     * independent and can finish in any order, and each reply records its own slot. An empty list
     * sends nothing.
     */
    public void syncProfilePictures(final Context context, String userId, ArrayList<ProfilePhotoModel> profilePhotoModels) {
        for (final ProfilePhotoModel m : profilePhotoModels) {
            String photoUrl = m.getPhotoUrl();

            if (photoUrl == null || photoUrl.isEmpty()) continue;

            // The key is fetched again for each photo. All three text parts use text/plain so the
            // server receives them as plain values.
            RequestBody secretkey = RequestBody.create(MediaType.parse("text/plain"), AppSecret.getAppSecretKey(context));

            RequestBody userIdBody = RequestBody.create(MediaType.parse("text/plain"), userId);

            RequestBody indexBody = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(m.getPhotoIndex()));

            File file = new File(photoUrl);
            RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), file);
            // The file goes out under the form name image, with only the last path segment as the
            // filename, so a path ending in /pics/a.jpg gives a.jpg.
            MultipartBody.Part photo = MultipartBody.Part.createFormData("image", file.getName(), requestFile);

            ApiClient.getClient().syncProfilePictures(photo, secretkey, userIdBody, indexBody)
                    .enqueue(new Callback<ProfilePhotoResponse>() {
                        @Override
                        public void onResponse(Call<ProfilePhotoResponse> call, Response<ProfilePhotoResponse> response) {
                            // Retrofit leaves the body null for non-2xx replies, so an HTTP error
                            // stores nothing.
                            if (response.body() == null) return;

                            String photoIndex = response.body().getData().getPhotoIndex();

                            String photoUrl = response.body().getData().getPhotoUrl();

                            // This records the index and URL returned by the server, not the
                            // values that were sent.
                            MyProfileInfo.setPhoto(context, photoIndex, photoUrl);
                        }

                        @Override
                        public void onFailure(Call<ProfilePhotoResponse> call, Throwable t) {
                            Log.e("[Error]", "Message: " + t.getMessage());
                        }
                    });
        }
    }

    /**
     * Refreshes the subscription preferences from the server reply.
     */
    public void syncUserStatus(final Context context, String userId) {
        ApiClient.getClient().syncUserStatus(userId, AppSecret.getAppSecretKey(context))
                .enqueue(new Callback<SubscriptionStatusResponse>() {
                    @Override
                    public void onResponse(Call<SubscriptionStatusResponse> call, Response<SubscriptionStatusResponse> response) {
                        SubscriptionStatusResponse responseBody = response.body();

                        // A missing body or a status other than "success" leaves the previous
                        // is_subscribed and free values unchanged.
                        if (responseBody == null || !responseBody.getStatus().equals("success")) return;

                        // free is written only for non-subscribers, so a subscribed user keeps
                        // whatever count was stored before.
                        if (responseBody.getSubscriptionStatusModel().isSubscribed()) {
                            AppPreference.getInstance(context).setBoolean("is_subscribed", true);
                        } else {
                            AppPreference.getInstance(context).setBoolean("is_subscribed", false);
                            AppPreference.getInstance(context).setInteger("free", responseBody.getSubscriptionStatusModel().getDailyFree());
                        }
                    }

                    @Override
                    public void onFailure(Call<SubscriptionStatusResponse> call, Throwable t) {

                    }
                });

        // This runs right after the call is enqueued, not in the callback, so the active time is
        // recorded even when the request fails.
        Utils.setLastActiveTime(context);
    }

    /**
     * Sends a device report to the server and the same values to AnalyticsUtils.userRegistration.
     * address goes only to the server call. An Activity is needed because the screen size comes
     * from its window manager.
     */
    public void putAnalytics(Activity activity, String userId, String phone, String email, boolean isRegistrationSuccess, String errorMessage, String operator, String latitude, String longitude, String address, String country) {
        String appVersionCode = String.valueOf(114);
        String manufacturer = Build.MANUFACTURER;
        String model = Build.DEVICE;

        String operatingSystem = "android";
        String osVersion = String.valueOf(Build.VERSION.SDK_INT);
        // The flag is inverted to match the field name: success sends "0" and failure sends "1".
        String isRegistrationFailed = isRegistrationSuccess ? "0" : "1";

        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Height comes first, so a 1920-tall, 1080-wide screen gives "1920*1080".
        String dimension = displayMetrics.heightPixels + "*" + displayMetrics.widthPixels;

        // Arguments must follow the parameter order of ApiInterface.putAnalytics. The reply is
        // ignored.
        ApiClient.getClient().putAnalytics(userId, isRegistrationFailed, errorMessage, appVersionCode, phone, email, operator, manufacturer, model, dimension, operatingSystem, osVersion, latitude, longitude, address, country, AppSecret.getAppSecretKey(activity)).enqueue(new Callback<BasicResponse>() {
            @Override
            public void onResponse(Call<BasicResponse> call, Response<BasicResponse> response) {
            }

            @Override
            public void onFailure(Call<BasicResponse> call, Throwable t) {

            }
        });

        AnalyticsUtils.getInstance(activity.getApplicationContext()).userRegistration(
                userId, isRegistrationFailed, errorMessage, appVersionCode, phone, email, operator,
                manufacturer, model, dimension, operatingSystem, osVersion, latitude, longitude, country
        );
    }

    /**
     * userId and phone come from the stored profile, which must exist because it is read without a
     * null check. The server log and AnalyticsUtils receive the same package, status and message.
     */
    public void putSubscriptionAnalytics(Context context, String status, String packageId, String subscriptionMessage) {
        UserModel myProfile = MyProfileInfo.getMyProfile(context);

        String userId = myProfile.getUserId();

        ApiClient.getClient().subscriptionLog(userId, packageId, status, subscriptionMessage, AppSecret.getAppSecretKey(context))
                .enqueue(new Callback<BasicResponse>() {
                    @Override
                    public void onResponse(Call<BasicResponse> call, Response<BasicResponse> response) {
                    }

                    @Override
                    public void onFailure(Call<BasicResponse> call, Throwable t) {

                    }
                });

        AnalyticsUtils.getInstance(context).userSubscription(userId, myProfile.getPhone(), packageId, subscriptionMessage, status);
    }

    /**
     * The listener is optional. Only a body whose status equals "success" calls onSuccess; an HTTP
     * error, a null body, any other status or a network failure calls onFailed. When a listener is
     * given, exactly one of the two runs per request.
     */
    public void updateProfileVisibility(Context context, String userId, String visibility, final BasicActionListener basicActionListener) {
        ApiClient.getClient().setProfileVisibility(userId, visibility, AppSecret.getAppSecretKey(context)).enqueue(new Callback<BasicResponse>() {
            @Override
            public void onResponse(Call<BasicResponse> call, Response<BasicResponse> response) {
                if (basicActionListener != null) {
                    if (response != null && response.body() != null && response.body().getStatus().equals("success"))
                        basicActionListener.onSuccess();
                    else basicActionListener.onFailed();
                }
            }

            @Override
            public void onFailure(Call<BasicResponse> call, Throwable t) {
                if (basicActionListener != null)
                    basicActionListener.onFailed();
            }
        });
    }

    /**
     * The secretkey is passed first to match ApiInterface.removeProfilePictures. The outcome is
     * ignored, and no local state changes here.
     */
    public void removeProfilePicture(Context context, String userId, String index) {
        ApiClient.getClient().removeProfilePictures(AppSecret.getAppSecretKey(context), userId, index).enqueue(new Callback<BasicResponse>() {
            @Override
            public void onResponse(Call<BasicResponse> call, Response<BasicResponse> response) {

            }

            @Override
            public void onFailure(Call<BasicResponse> call, Throwable t) {
            }
        });
    }

    /**
     * The analytics event joins key and value with a comma, so keyName "step" and valueStr "2"
     * give "step,2".
     */
    public void trackUserJourney(Context context, String userId, String keyName, String valueStr) {
        ApiClient.getClient().trackUserJourney(userId, keyName, valueStr, AppSecret.getAppSecretKey(context)).enqueue(new Callback<BasicResponse>() {
            @Override
            public void onResponse(Call<BasicResponse> call, Response<BasicResponse> response) {

            }

            @Override
            public void onFailure(Call<BasicResponse> call, Throwable t) {

            }
        });
        AnalyticsUtils.getInstance(context).trackEvents("User_Journey", userId, keyName + "," + valueStr);
    }

    /**
     * A null or empty list returns before anything is sent or logged.
     */
    public void syncInterests(Context context, String userId, ArrayList<String> interests, String addOrRemove) {
        if (interests == null || interests.isEmpty()) return;

        String keys = "";
        // Every key is followed by a comma, including the last, so ["a","b"] gives "a,b,". The
        // same string goes to the ad analytics event.
        for (String s : interests) keys += s + ",";

        ApiClient.getClient().syncInterests(userId, keys, addOrRemove, AppSecret.getAppSecretKey(context)).enqueue(new Callback<BasicResponse>() {
            @Override
            public void onResponse(Call<BasicResponse> call, Response<BasicResponse> response) {

            }

            @Override
            public void onFailure(Call<BasicResponse> call, Throwable t) {

            }
        });

        AnalyticsUtils.getInstance(context).trackAdEvent("Ad_Interests", userId, keys);
    }

    /**
     * Sends the reaction and ignores both success and failure.
     */
    public void updateReaction(final Context context, String actionUserId, String targetUserId, int reaction) {
        ApiClient.getClient()
                .updateReaction(actionUserId, targetUserId, reaction, AppSecret.getAppSecretKey(context))
                .enqueue(new Callback<BasicResponse>() {
                    @Override
                    public void onResponse(Call<BasicResponse> call, Response<BasicResponse> response) {

                    }

                    @Override
                    public void onFailure(Call<BasicResponse> call, Throwable t) {

                    }
                });
    }

    /**
     * Fetches matches only when match_sync_state is NOT_SYNCED or SYNCING. SYNCED returns at once,
     * so once matches are stored, later calls do nothing until the state is changed elsewhere. A
     * state left at SYNCING still starts a new request, which retries an interrupted sync. SYNCING
     * is stored and broadcast before the request goes out.
     */
    public void getMatches(final Context context) {
        int syncState = AppPreference.getInstance(context).getInteger("match_sync_state");

        if (syncState == AppConstants.NOT_SYNCED || syncState == AppConstants.SYNCING) {
            updateMatchSyncStatus(context, AppConstants.SYNCING);
        } else return;

        UserModel myProfile = MyProfileInfo.getMyProfile(context);

        String userId = myProfile.getUserId();

        String latitude = myProfile.getLatitude();

        String longitude = myProfile.getLongitude();

        String unit = AppPreference.getInstance(context).getString("distance_unit");

        ApiClient.getClient()
                .getMatches(userId, latitude, longitude, unit, AppSecret.getAppSecretKey(context))
                .enqueue(new Callback<GetMatchesResponse>() {
                    @Override
                    public void onResponse(Call<GetMatchesResponse> call, Response<GetMatchesResponse> response) {
                        GetMatchesResponse matchesResponse = response.body();

                        // Every failure path resets the state to NOT_SYNCED so that the next call
                        // tries again.
                        if (matchesResponse == null || !matchesResponse.getStatus().equals("success")) {
                            updateMatchSyncStatus(context, AppConstants.NOT_SYNCED);
                            return;
                        }

                        ArrayList<UserModel> userModels = matchesResponse.getUserModels();
                        // An empty match list also resets to NOT_SYNCED, so a user with no matches
                        // is fetched again on each call.
                        if (!userModels.isEmpty()) {
                            UserDataLoader task = new UserDataLoader(context);
                            task.setDbLoaderInterface(new DbLoaderInterface() {
                                @Override
                                public void onFinished(Object data) {
                                    updateMatchSyncStatus(context, AppConstants.SYNCED);
                                }
                            });

                            // SYNCED is written only in onFinished, after the loader reports it is
                            // done, so the state never claims success before the users are stored.
                            task.execute(1, userModels, AppConstants.MATCHED_USERS, AppConstants.REACTION_LIKE);
                        } else {
                            updateMatchSyncStatus(context, AppConstants.NOT_SYNCED);
                        }
                    }

                    @Override
                    public void onFailure(Call<GetMatchesResponse> call, Throwable t) {
                        updateMatchSyncStatus(context, AppConstants.NOT_SYNCED);
                    }
                });
    }

    /**
     * The preference is written before the broadcast, so a receiver that reads match_sync_state
     * sees the new value. The intent carries no extras and stays within the app.
     */
    private void updateMatchSyncStatus(final Context context, int status) {
        AppPreference.getInstance(context).setInteger("match_sync_state", status);

        Intent i = new Intent("synced_matches");
        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
    }

    /**
     * This wraps a single id in a list and sends it through the same path as syncMatches.
     */
    public void syncMatch(Context context, String reactorId, String reactedId) {
        ArrayList<String> reactedIds = new ArrayList<>();

        reactedIds.add(reactedId);

        syncMatches(context, reactorId, reactedIds);
    }

    /**
     * A null or empty list sends nothing. Ids are joined with trailing commas, so ["7","9"] gives
     * "7,9,".
     */
    public void syncMatches(Context context, String reactorId, ArrayList<String> reactedIds) {
        if (reactedIds == null || reactedIds.isEmpty()) return;

        String reactedIdStr = "";

        for (String id : reactedIds) reactedIdStr += id + ",";

        ApiClient.getClient().syncMatches(reactorId, reactedIdStr, AppSecret.getAppSecretKey(context)).enqueue(new Callback<BasicResponse>() {
            @Override
            public void onResponse(Call<BasicResponse> call, Response<BasicResponse> response) {
            }

            @Override
            public void onFailure(Call<BasicResponse> call, Throwable t) {

            }
        });
    }

    /**
     * Only the campaignRunning entry is acted on, and every other key is skipped. A missing body
     * or a non-"success" status changes nothing.
     */
    public void getConfigurations(final Context context) {
        ApiClient.getClient().getConfigurations(AppSecret.getAppSecretKey(context)).enqueue(new Callback<GetConfigurationResponse>() {
            @Override
            public void onResponse(Call<GetConfigurationResponse> call, Response<GetConfigurationResponse> response) {
                GetConfigurationResponse body = response.body();

                if (body == null || !body.getStatus().equals("success")) return;

                for (ConfigModel m : body.getConfigModels()) {
                    // Each entry has its own try, so one entry that throws does not stop the rest
                    // from being read.
                    try {
                        String configKey = m.getConfigKey();

                        if (configKey == null || configKey.isEmpty()) continue;

                        if (configKey.equals("campaignRunning")) {
                            // parseBoolean gives true only for "true" in any letter case; anything
                            // else, including null, stores false.
                            boolean isCampaignRunning = Boolean.parseBoolean(m.getConfigValue());
                            AppPreference.getInstance(context).setBoolean("campaign_running", isCampaignRunning);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<GetConfigurationResponse> call, Throwable t) {

            }
        });
    }
}
