/*
 * Declares the backend endpoints as a Retrofit service. Each method maps to one PHP script path,
 * which Retrofit resolves against the client's base URL, and the request is built from the
 * annotations. Most calls are form-encoded POSTs whose @Field names become the form keys, two are
 * multipart uploads, and getMsisdn is a plain GET. Every method except getMsisdn carries a
 * secretkey field, which the calls in BackgroundRequests fill from AppSecret.getAppSecretKey.
 * Methods return a Call that the caller runs with enqueue or execute, except reaction, which
 * returns an RxJava Observable and so needs an RxJava call adapter on the Retrofit instance.
 */
package com.ixronix.coffee.network;

import com.ixronix.coffee.model.BasicResponse;
import com.ixronix.coffee.model.GetConfigurationResponse;
import com.ixronix.coffee.model.GetMatchesResponse;
import com.ixronix.coffee.model.InterestResponse;
import com.ixronix.coffee.model.MsisdnResponse;
import com.ixronix.coffee.model.NearestUserResponse;
import com.ixronix.coffee.model.ProfilePhotoResponse;
import com.ixronix.coffee.model.SubscriptionResponse;
import com.ixronix.coffee.model.SubscriptionStatusResponse;
import com.ixronix.coffee.model.UserResponse;

import io.reactivex.Observable;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface ApiInterface {

    /**
     * Every field is sent as a string, so callers format coordinates, dates and flags such as
     * showAge and showMyDistance themselves. For form-encoded requests Retrofit leaves out any
     * field whose argument is null, so a null value drops that key rather than sending an empty
     * one.
     */
    @FormUrlEncoded
    @POST("Profiling.php")
    Call<BasicResponse> profiling(
            @Field("userId") String userId,
            @Field("name") String name,
            @Field("phone") String phone,
            @Field("phoneLocal") String phoneLocal,
            @Field("email") String email,
            @Field("profilePic") String profilePic,
            @Field("gender") String gender,
            @Field("birthDate") String birthDate,
            @Field("visibility") String visibility,
            @Field("address") String address,
            @Field("country") String country,
            @Field("latitude") String latitude,
            @Field("longitude") String longitude,
            @Field("aboutMe") String aboutMe,
            @Field("jobTitle") String jobTitle,
            @Field("company") String company,
            @Field("school") String school,
            @Field("showAge") String showAge,
            @Field("showMyDistance") String showMyDistance,
            @Field("userType") String userType,
            @Field("osName") String osName,
            @Field("messageKey") String messageKey,
            @Field("secretkey") String secretkey
    );

    @Multipart
    @POST("UploadFiles.php")
    Call<BasicResponse> uploadFile(
            @Part MultipartBody.Part file,
            @Part("userId") RequestBody userId,
            @Part("secretkey") RequestBody secretkey
    );

    /**
     * This is the only GET and the only endpoint sent without a secretkey; the request has no
     * parameters at all.
     */
    @GET("GetMsisdn.php")
    Call<MsisdnResponse> getMsisdn();

    /**
     * This looks a profile up by both userId and phone and returns the same UserResponse type as
     * getProfile.
     */
    @FormUrlEncoded
    @POST("GetOldProfile.php")
    Call<UserResponse> getOldProfile(
            @Field("userId") String userId,
            @Field("phone") String phone,
            @Field("secretkey") String secretkey
    );

    /**
     * subscriptionLog posts these same userId, packageId and status fields plus a message to a
     * separate script.
     */
    @FormUrlEncoded
    @POST("UpdateSubscriptionStatus.php")
    Call<BasicResponse> updateSubscriptions(
            @Field("userId") String userId,
            @Field("packageId") String packageId,
            @Field("status") String status,
            @Field("secretkey") String secretkey
    );

    @FormUrlEncoded
    @POST("GetSubscriptions.php")
    Call<SubscriptionResponse> getSubscriptions(
            @Field("userId") String userId,
            @Field("phone") String phone,
            @Field("secretkey") String secretkey
    );

    @FormUrlEncoded
    @POST("GetProfile.php")
    Call<UserResponse> getProfile(
            @Field("userId") String userId,
            @Field("secretkey") String secretkey
    );

    /**
     * BackgroundRequests.getMatches fills the coordinates from the stored profile and unit from
     * the distance_unit preference.
     */
    @FormUrlEncoded
    @POST("GetMatches.php")
    Call<GetMatchesResponse> getMatches(
            @Field("userId") String userId,
            @Field("latitude") String latitude,
            @Field("longitude") String longitude,
            @Field("unit") String unit,
            @Field("secretkey") String secretkey
    );

    /**
     * Because this returns a cold Observable, nothing is sent until something subscribes. The int
     * reaction is encoded as its decimal text; updateReaction posts the same fields to a different
     * script through a Call.
     */
    @FormUrlEncoded
    @POST("Reaction.php")
    Observable<BasicResponse> reaction(
            @Field("actionUserId") String actionUserId,
            @Field("targetUserId") String targetUserId,
            @Field("reaction") int reaction,
            @Field("secretkey") String secretkey
    );

    @FormUrlEncoded
    @POST("Unmatch.php")
    Call<BasicResponse> unmatch(
            @Field("actionUserId") String actionUserId,
            @Field("targetUserId") String targetUserId,
            @Field("secretkey") String secretkey
    );

    /**
     * The limit argument goes out under the form key userLimit, and as an int it is sent as
     * decimal text, so 20 becomes "20".
     */
    @FormUrlEncoded
    @POST("GetNearestUsers.php")
    Call<NearestUserResponse> getNearestUsers(
            @Field("userId") String userId,
            @Field("radius") String radius,
            @Field("latitude") String latitude,
            @Field("longitude") String longitude,
            @Field("unit") String unit,
            @Field("interestedIn") String interestedIn,
            @Field("userLimit") int limit,
            @Field("secretkey") String secretkey
    );

    @FormUrlEncoded
    @POST("UpdateReaction.php")
    Call<BasicResponse> updateReaction(
            @Field("actionUserId") String actionUserId,
            @Field("targetUserId") String targetUserId,
            @Field("reaction") int reaction,
            @Field("secretkey") String secretkey
    );

    @FormUrlEncoded
    @POST("GetProfileVisibility.php")
    Call<UserResponse> getProfileVisibility(
            @Field("userId") String userId,
            @Field("secretkey") String secretkey
    );

    @FormUrlEncoded
    @POST("SetProfileVisibility.php")
    Call<BasicResponse> setProfileVisibility(
            @Field("userId") String userId,
            @Field("visibility") String visibility,
            @Field("secretkey") String secretkey
    );

    /**
     * Here secretkey is the first parameter, unlike most methods, so a caller that passes
     * arguments in the usual order sends the key under userId.
     * BackgroundRequests.removeProfilePicture passes the key first.
     */
    @FormUrlEncoded
    @POST("RemoveProfilePicture.php")
    Call<BasicResponse> removeProfilePictures(
            @Field("secretkey") String secretkey,
            @Field("userId") String userId,
            @Field("index") String index
    );

    @FormUrlEncoded
    @POST("UserJourney.php")
    Call<BasicResponse> trackUserJourney(
            @Field("userId") String userId,
            @Field("keyName") String keyName,
            @Field("valueStr") String valueStr,
            @Field("secretkey") String secretkey
    );

    /**
     * interestKeys is one string; BackgroundRequests.syncInterests joins the keys with a trailing
     * comma, so ["a","b"] becomes "a,b,".
     */
    @FormUrlEncoded
    @POST("SyncInterests.php")
    Call<BasicResponse> syncInterests(
            @Field("userId") String userId,
            @Field("interestKeys") String interestKeys,
            @Field("addOrRemove") String addOrRemove,
            @Field("secretkey") String secretkey
    );


    @FormUrlEncoded
    @POST("GetInterests.php")
    Call<InterestResponse> getInterests(
            @Field("userId") String userId,
            @Field("secretkey") String secretkey
    );

    /**
     * The text parts are declared in the order secretkey, userId, index, which differs from
     * uploadFile. The reply's data holds the photo index and URL, which
     * BackgroundRequests.syncProfilePictures stores.
     */
    @Multipart
    @POST("SyncProfilePictures.php")
    Call<ProfilePhotoResponse> syncProfilePictures(
            @Part MultipartBody.Part file,
            @Part("secretkey") RequestBody secretkey,
            @Part("userId") RequestBody userId,
            @Part("index") RequestBody index
    );

    /**
     * BackgroundRequests.syncUserStatus reads the reply's subscribed flag and daily free count.
     */
    @FormUrlEncoded
    @POST("SyncUserStatus.php")
    Call<SubscriptionStatusResponse> syncUserStatus(
            @Field("userId") String userId,
            @Field("secretkey") String secretkey
    );


    /**
     * All seventeen fields are positional Strings, so swapping two arguments still compiles but
     * sends the values under the wrong keys. BackgroundRequests.putAnalytics passes Build.DEVICE
     * as handsetModel.
     */
    @FormUrlEncoded
    @POST("Analytics.php")
    Call<BasicResponse> putAnalytics(
            @Field("userId") String userId,
            @Field("isRegistrationFailed") String isRegistrationFailed,
            @Field("errorMessage") String errorMessage,
            @Field("appVersionCode") String appVersionCode,
            @Field("phone") String phone,
            @Field("email") String email,
            @Field("operator") String operator,
            @Field("handsetManufacturer") String handsetManufacturer,
            @Field("handsetModel") String handsetModel,
            @Field("handsetDimension") String handsetDimension,
            @Field("operatingSystem") String operatingSystem,
            @Field("osVersion") String osVersion,
            @Field("latitude") String latitude,
            @Field("longitude") String longitude,
            @Field("address") String address,
            @Field("country") String country,
            @Field("secretkey") String secretkey
    );

    @FormUrlEncoded
    @POST("SubscriptionLog.php")
    Call<BasicResponse> subscriptionLog(
            @Field("userId") String userId,
            @Field("packageId") String packageId,
            @Field("status") String status,
            @Field("subscriptionMessage") String subscriptionMessage,
            @Field("secretkey") String secretkey
    );

    /**
     * reactedIds is one comma-joined string with a trailing comma, for example "7,9,".
     */
    @FormUrlEncoded
    @POST("SyncMatches.php")
    Call<BasicResponse> syncMatches(
            @Field("userId") String userId,
            @Field("reactedIds") String reactedIds,
            @Field("secretkey") String secretkey
    );

    /**
     * Only the key is sent; the reply is a list of key and value entries.
     */
    @FormUrlEncoded
    @POST("GetConfigurations.php")
    Call<GetConfigurationResponse> getConfigurations(
            @Field("secretkey") String secretkey
    );

    /**
     * data and topic are passed through as given, and the client does no encoding of its own
     * beyond form URL encoding.
     */
    @FormUrlEncoded
    @POST("SendMessage.php")
    Call<BasicResponse> sendMessage(
            @Field("data") String data,
            @Field("topic") String topic,
            @Field("secretkey") String secretkey
    );
}
