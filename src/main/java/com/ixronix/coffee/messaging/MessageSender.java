/*
 * Sends chat messages and commands to other users through the app's server, which relays them to a
 * push topic. send first stores a local copy and reports onSaved. It then routes by type: text is
 * posted directly, images are compressed and then uploaded, and video or other files are uploaded.
 * Uploads replace the local path in the outgoing model with the returned URL before the text
 * request goes out. The listener always receives the local copy, through onSent or onFailed.
 */
package com.ixronix.coffee.messaging;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.ixronix.coffee.data.constant.AppConstants;
import com.ixronix.coffee.data.database.helpers.DbLoaderInterface;
import com.ixronix.coffee.data.database.loader.MessageDbLoader;
import com.ixronix.coffee.data.loader.MyProfileInfo;
import com.ixronix.coffee.image.ImageProcessListener;
import com.ixronix.coffee.image.ImageProcessor;
import com.ixronix.coffee.listeners.MessageListener;
import com.ixronix.coffee.model.BasicResponse;
import com.ixronix.coffee.model.MessageModel;
import com.ixronix.coffee.model.UserModel;
import com.ixronix.coffee.network.ApiClient;
import com.ixronix.coffee.network.AppSecret;
import com.ixronix.coffee.utility.AnalyticsUtils;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MessageSender {

    /**
     * Builds a topic name by prefixing "topic_" to the given key.
     */
    public static String buildTopic(String appendKey){
        return "topic_" + appendKey;
    }

    /**
     * Wall-clock milliseconds, also used by MessageParser for received messages.
     */
    public static long getTimestamp(){
        return System.currentTimeMillis();
    }

    /**
     * The destination topic is the friend's message key; each callback is asynchronous and may
     * arrive after this method returns.
     */
    public static void send(final Context context, final UserModel userModel, String message, int type, final MessageListener messageListener) {

        final UserModel myProfile = MyProfileInfo.getMyProfile(context);
        String friendsMessageKey = userModel.getMessageKey();

        // The outgoing copy carries the signed-in user's identity and push topic, so the receiver
        // knows who wrote it and which topic to answer on.
        final MessageModel messageModelToSend = new MessageModel(myProfile.getUserId(), myProfile.getName(), myProfile.getProfilePic(), type,
                myProfile.getOsName(), myProfile.getMessageKey(), message, AppConstants.OUTGOING, AppConstants.SENDING, getTimestamp());

        // The stored copy carries the friend's details instead, so the local history is filed
        // under the conversation partner; its timestamp comes from a separate clock read, so it
        // can differ by a few milliseconds.
        final MessageModel messageModelToSave = new MessageModel(userModel.getUserId(), userModel.getName(), userModel.getProfilePic(),
                type, userModel.getOsName(), userModel.getMessageKey(), message, AppConstants.OUTGOING, AppConstants.SENDING, getTimestamp());

        MessageDbLoader loader = new MessageDbLoader(context);
        loader.setDbLoaderInterface(new DbLoaderInterface() {
            @Override
            public void onFinished(Object object) {
                if(messageListener != null){
                    messageListener.onSaved(messageModelToSave);
                }

                // Sending starts only after the local save finishes, so onSaved always comes
                // before onSent or onFailed.
                if (type == AppConstants.TEXT) {
                    sendText(context, messageModelToSend, messageModelToSave, friendsMessageKey, messageListener);

                } else if (type == AppConstants.IMAGE) {
                    //If message type is image then first compress it
                    processAndSendImage(context, messageModelToSend, messageModelToSave, friendsMessageKey, messageListener);

                } else {
                    // Message type Video or file
                    sendFile(context, messageModelToSend, messageModelToSave, friendsMessageKey, messageListener);
                }
            }
        });
        // The stored copy is handed to the loader with the number 7.
        loader.execute(7, messageModelToSave);

        // The send event is tracked right away, before the save or the send has finished.
        AnalyticsUtils.getInstance(context).trackEvents("Msg_Send_Message", myProfile.getUserId(), userModel.getUserId());
    }

    /**
     * Nothing is stored locally here; one model is used both as payload and as the listener
     * argument, the OS field is always "android", and pushTopic is both the field in the payload
     * and the destination.
     */
    public static void sendCommand(Context context, String name, String message, String profilePic, int type, String pushTopic, MessageListener messageListener){

        final UserModel myProfile = MyProfileInfo.getMyProfile(context);

        MessageModel messageModel = new MessageModel(myProfile.getUserId(), name, profilePic,
                type, "android", pushTopic, message, AppConstants.OUTGOING, AppConstants.SENDING, getTimestamp());

        sendText(context, messageModel, messageModel, pushTopic, messageListener);
    }

    /**
     * Success means a body whose status is exactly "success"; an empty body, another status, or a
     * network error all end in onFailed.
     */
    private static void sendText(final Context context, final MessageModel messageModelToSend, final MessageModel messageModelToSave,  String toPushTopic, final MessageListener messageListener) {

        String data = MessageParser.getSendMessage(messageModelToSend);

        Call<BasicResponse> call = ApiClient.getClient().sendMessage(data, toPushTopic, AppSecret.getAppSecretKey(context));
        call.enqueue(new Callback<BasicResponse>() {
            @Override
            public void onResponse(Call<BasicResponse> call, Response<BasicResponse> response) {
                BasicResponse basicResponse = response.body();
                if(messageListener != null){
                    if (basicResponse != null && "success".equals(basicResponse.getStatus())) messageListener.onSent(messageModelToSave);
                    else messageListener.onFailed(messageModelToSave);
                }
            }

            @Override
            public void onFailure(Call<BasicResponse> call, Throwable t) {
                if (messageListener != null) messageListener.onFailed(messageModelToSave);
            }
        });
    }

    /**
     * The model's message must hold a local file path; the multipart request sends it as "file"
     * along with the sender id and the app secret as plain-text parts.
     */
    private static void sendFile(final Context context, final MessageModel messageModelToSend, final MessageModel messageModelToSave,  final String toPushTopic, final MessageListener messageListener) {
        String fromUserId = MyProfileInfo.getMyProfile(context).getUserId();

        // create upload request parts
        RequestBody secretKeyBody = RequestBody.create(
                MediaType.parse("text/plain"), AppSecret.getAppSecretKey(context));

        RequestBody userIdBody = RequestBody.create(
                MediaType.parse("text/plain"), fromUserId);

        // The message holds the local path of the file to upload
        File file = new File(messageModelToSend.getMessage());

        // creating multipart body
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), RequestBody.create(MediaType.parse("*/*"), file));

        ApiClient.getClient().uploadFile(body, userIdBody, secretKeyBody).enqueue(new Callback<BasicResponse>() {
            @Override
            public void onResponse(Call<BasicResponse> call, Response<BasicResponse> response) {

                // A null body or any status other than "success" counts as failure.
                if (response != null && response.body() != null && "success".equals(response.body().getStatus())) {
                    String url = response.body().getData();
                    // Only the outgoing model gets the URL; the stored copy passed to the listener
                    // still holds the local path.
                    messageModelToSend.setMessage(url); // Uploaded file url
                    sendText(context, messageModelToSend, messageModelToSave, toPushTopic, messageListener);
                } else if (messageListener != null) {
                    messageListener.onFailed(messageModelToSave);
                }
            }

            @Override
            public void onFailure(Call<BasicResponse> call, Throwable t) {
                Log.e("Error", "Msg: " + t.getMessage());
                if (messageListener != null) messageListener.onFailed(messageModelToSave);
            }
        });
    }

    /**
     * Compression runs asynchronously; its output path replaces the original path in the outgoing
     * model before upload, and a null path ends in onFailed with no upload.
     */
    private static void processAndSendImage(final Context context, final MessageModel messageModelToSend, final MessageModel messageModelToSave, final String toPushTopic, final MessageListener messageListener){
        String imagePath = messageModelToSend.getMessage();

        // The image is scaled to the configured dimension and compressed with the configured
        // factor before upload.
        ImageProcessor imageProcessor = new ImageProcessor(context, imagePath, AppConstants.FILE_IMAGE_DIMENSION, AppConstants.FILE_COMPRESSION_FACTOR);
        imageProcessor.setImageProcessListener(new ImageProcessListener() {
            @Override
            public void onImageProcessed(String filePath, String fileName, Bitmap bitmap) {
                if(filePath != null) {
                    messageModelToSend.setMessage(filePath); // the compressed copy is uploaded
                    sendFile(context, messageModelToSend, messageModelToSave, toPushTopic, messageListener);
                } else if (messageListener != null) {
                    messageListener.onFailed(messageModelToSave);
                }
            }
        });
        imageProcessor.execute();

    }

}
