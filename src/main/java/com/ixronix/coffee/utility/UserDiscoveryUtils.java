/*
 * Fetches users near the saved profile location from the server and stores them as discovery
 * users. When a search comes back empty or adds nothing, it retries with wider fixed radii. The
 * public call asks for a small batch first and reports success or failure to the listener. After a
 * successful small batch, it quietly fetches a larger batch at the same radius. The attempt
 * counter is shared across callbacks, so one instance carries its widening state across all calls
 * made on it.
 */
package com.ixronix.coffee.utility;

import android.content.Context;

import com.ixronix.coffee.data.constant.AppConstants;
import com.ixronix.coffee.data.database.helpers.DbLoaderInterface;
import com.ixronix.coffee.data.database.loader.UserDataLoader;
import com.ixronix.coffee.data.loader.MyProfileInfo;
import com.ixronix.coffee.data.preference.AppPreference;
import com.ixronix.coffee.listeners.BasicActionListener;
import com.ixronix.coffee.model.NearestUserResponse;
import com.ixronix.coffee.model.UserModel;
import com.ixronix.coffee.network.ApiClient;
import com.ixronix.coffee.network.AppSecret;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserDiscoveryUtils {

    private UserModel userModel;
    private Context context;
    private String unit, interestedIn;
    /**
     * Counts widening retries for this instance and is never reset, so a second public call
     * continues from the last radius step instead of starting over.
     */
    private int userDiscoveryAttempt = 0;

    /**
     * Profile, unit and interest filter are read once here, so later preference changes are not
     * seen by this instance.
     */
    public UserDiscoveryUtils(Context context) {
        this.context = context;
        userModel = MyProfileInfo.getMyProfile(context);
        unit = AppPreference.getInstance(context).getString("distance_unit");
        interestedIn = AppPreference.getInstance(context).getString("interested_in");
    }

    public void loadNearbyUsers(BasicActionListener listener) {
        // The saved integer distance is sent as a string radius, for example 25 becomes "25".
        String maxRadius = String.valueOf(AppPreference.getInstance(context).getInteger("distance"));
        loadNearbyUsers(maxRadius, AppConstants.USER_LIMIT_MIN, listener);
    }

    private void loadNearbyUsers(final String maxRadius,
                                 final int userLimit,
                                 final BasicActionListener basicActionListener) {
        Call<NearestUserResponse> nearestUserResponseCall = ApiClient.getClient().getNearestUsers(
                userModel.getUserId(),
                maxRadius,
                userModel.getLatitude(),
                userModel.getLongitude(),
                unit,
                interestedIn,
                userLimit,
                AppSecret.getAppSecretKey(context));
        nearestUserResponseCall.enqueue(new Callback<NearestUserResponse>() {
            @Override
            public void onResponse(Call<NearestUserResponse> call, Response<NearestUserResponse> response) {
                NearestUserResponse nearestUserResponse = response.body();
                // Only a "success" status with a non-empty list is stored; any other body,
                // including a null one, counts as "nothing found" and widens the search.
                if (nearestUserResponse != null && nearestUserResponse.getStatus().equals("success") &&
                        !nearestUserResponse.getUserModel().isEmpty()) {
                    insertUsers(nearestUserResponse.getUserModel(), basicActionListener);
                    // A null listener marks the silent large-batch follow-up, so this check keeps
                    // that follow-up from chaining another request.
                    if (basicActionListener != null) {
                        // Results of this follow-up are inserted without notifying anyone, and an
                        // empty reply here triggers no retry because its listener is null.
                        loadNearbyUsers(maxRadius, AppConstants.USER_LIMIT_MAX, null);
                    }
                } else {
                    autoIncrementDiscovery(basicActionListener);
                }

            }

            @Override
            public void onFailure(Call<NearestUserResponse> call, Throwable t) {
                if (basicActionListener != null)
                    basicActionListener.onFailed();
            }
        });
    }

    private void autoIncrementDiscovery(BasicActionListener listener) {
        // Without a listener there is nothing to report, so the background follow-up never widens
        // the radius.
        if (listener != null) {
            if (userDiscoveryAttempt < AppConstants.MAX_ATTEMPT) {
                if (userDiscoveryAttempt == 0) {
                    loadNearbyUsers(AppConstants.EXT_DISTANCE1, AppConstants.USER_LIMIT_MIN, listener);
                } else if (userDiscoveryAttempt == 1) {
                    loadNearbyUsers(AppConstants.EXT_DISTANCE2, AppConstants.USER_LIMIT_MIN, listener);
                } else if (userDiscoveryAttempt == 2) {
                    loadNearbyUsers(AppConstants.EXT_DISTANCE3, AppConstants.USER_LIMIT_MIN, listener);
                } else if (userDiscoveryAttempt == 3) {
                    loadNearbyUsers(AppConstants.EXT_DISTANCE4, AppConstants.USER_LIMIT_MIN, listener);
                }
                // The request is only enqueued above, so the counter is already advanced when its
                // callback runs and the next retry uses the next radius.
                userDiscoveryAttempt++;
            } else {
                listener.onFailed();
            }
        }
    }

    private void insertUsers(ArrayList<UserModel> userModels, final BasicActionListener basicActionListener) {
        UserDataLoader userDataLoader = new UserDataLoader(context);
        userDataLoader.setDbLoaderInterface(new DbLoaderInterface() {
            @Override
            public void onFinished(Object object) {
                // The loader reports how many users ended up stored; zero, such as when every user
                // was already present, is treated like an empty reply.
                int discoveryTotal = (int) object;
                if (discoveryTotal == 0) {
                    autoIncrementDiscovery(basicActionListener);
                } else if (basicActionListener != null) {
                    basicActionListener.onSuccess();
                }
            }
        });
        userDataLoader.execute(1, userModels, AppConstants.DISCOVERY_USERS, AppConstants.REACTION_NONE);
    }
}
