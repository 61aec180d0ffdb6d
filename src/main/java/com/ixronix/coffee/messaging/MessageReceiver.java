/*
 * Receives push messages for this app and routes them by type. Global, match and profile-view
 * commands become system notifications, and a match first fetches and stores the matched profile.
 * A chat message goes through a chain of asynchronous loaders: the sender's privacy status is
 * looked up, the message is stored unless blocked, and then a notification listing the sender's
 * latest messages is shown unless muted or already on screen. A local "new_message" broadcast
 * follows every stored message. initReceiver and stopReceiver manage the push topic subscriptions
 * that bring messages here.
 */
package com.ixronix.coffee.messaging;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.RemoteInput;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ixronix.coffee.R;
import com.ixronix.coffee.activity.MainActivity;
import com.ixronix.coffee.activity.MatchHistoryActivity;
import com.ixronix.coffee.activity.MessagingActivity;
import com.ixronix.coffee.data.constant.AppConstants;
import com.ixronix.coffee.data.database.helpers.DbLoaderInterface;
import com.ixronix.coffee.data.database.loader.MessageDbLoader;
import com.ixronix.coffee.data.database.loader.UserDataLoader;
import com.ixronix.coffee.data.database.loader.UserPrivacyDataLoader;
import com.ixronix.coffee.data.loader.MyProfileInfo;
import com.ixronix.coffee.data.preference.AppPreference;
import com.ixronix.coffee.model.MessageModel;
import com.ixronix.coffee.model.UserModel;
import com.ixronix.coffee.model.UserPrivacyModel;
import com.ixronix.coffee.model.UserResponse;
import com.ixronix.coffee.network.ApiClient;
import com.ixronix.coffee.network.AppSecret;
import com.ixronix.coffee.utility.AnalyticsUtils;
import com.ixronix.coffee.utility.Utils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MessageReceiver extends FirebaseMessagingService {

    /**
     * Set from the sender's user id before each chat notification; the same value is passed to the
     * reply action so the reply receiver can remove that exact notification.
     */
    private int notificationId = 0;

    /**
     * Only a logged-in user subscribes: to the personal topic saved under "messageKey", and to the
     * shared "coffee_global" topic used for global pushes.
     */
    public static void initReceiver(Context context){
        boolean isLoggedIn = AppPreference.getInstance(context).getBoolean("login");

        if(isLoggedIn) {
            String pushTopic = AppPreference.getInstance(context).getString("messageKey");
            FirebaseMessaging.getInstance().subscribeToTopic(pushTopic);
            FirebaseMessaging.getInstance().subscribeToTopic("coffee_global");
        }
    }

    /**
     * Only the personal topic is dropped; the "coffee_global" subscription stays in place.
     */
    public static void stopReceiver(Context context){
        String pushTopic = AppPreference.getInstance(context).getString("messageKey");

        if(pushTopic != null) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(pushTopic);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {

        // Only data payloads are handled, and only their "data" entry; when that entry is absent
        // the parser gets null and the message is silently ignored.
        if(message.getData().size() > 0){
            String data = message.getData().get("data");
            received(data);
        }
    }

    /**
     * Dispatch order matters: the three command types are checked first, and any other non-null
     * type counts as a chat message.
     */
    private void received(String data){
        final MessageModel messageModel = MessageParser.getReceivedMessage(data);

        if(messageModel != null && messageModel.getType() == AppConstants.COMMAND_GLOBAL_PUSH){
            // Site update
            Utils.showGlobalNotification(this, MainActivity.class, messageModel.getName(), messageModel.getMessage());

        }else if(messageModel != null && messageModel.getType() == AppConstants.COMMAND_NEW_MATCH){
            //User matched notification
            getMatchedUser(this, messageModel.getUserId());

        }else if(messageModel != null && messageModel.getType() == AppConstants.COMMAND_PROFILE_VIEW){
            // User profile viewed
            Utils.showGlobalNotification(this, MainActivity.class,
                    getString(R.string.profile_view_title), getString(R.string.profile_view_message));

        }else if(messageModel != null){
            // Normal chat message
            UserPrivacyDataLoader dataLoader = new UserPrivacyDataLoader(getApplicationContext());
            // The loader delivers a UserPrivacyModel for the sender, or null when none exists;
            // null means neither blocked nor muted.
            dataLoader.setDbLoaderInterface(new DbLoaderInterface() {
                @Override
                public void onFinished(Object object) {
                    UserPrivacyModel model = (UserPrivacyModel) object;

                    boolean isBlocked = false;
                    boolean isMuted = false;

                    if(model != null){

                        if(model.getStatus() == AppConstants.BLOCK){
                            // Blocked: message is dropped
                            isBlocked = true;
                        }else if(model.getStatus() == AppConstants.MUTE){
                            // Muted: message is stored without notification
                            isMuted = true;
                        }
                    }

                    UserModel myProfile = MyProfileInfo.getMyProfile(getApplicationContext());
                    String myUserId = myProfile.getUserId();
                    // Messages whose user id equals the signed-in user's id are skipped, so copies
                    // of one's own messages are not stored or notified.
                    boolean isFromAnotherUser = !messageModel.getUserId().equals(myUserId);
                    // True only when the sender is not blocked and is another user; a muted sender
                    // still passes and is stored, just without a notification.
                    boolean canStoreOrShowMessage = !isBlocked ? isFromAnotherUser : false;

                    if(canStoreOrShowMessage){
                        storeMessage(messageModel, isMuted);
                    }else{
                        // Message from a blocked user or from myself. Ignoring this message
                        Log.e(MessageReceiver.class.getName(), "Message received but ignored for some reason");
                    }

                    // The receive event is tracked whether the message was stored or ignored.
                    AnalyticsUtils.getInstance(getApplicationContext()).trackEvents("Msg_Receive_Message", myProfile.getUserId(), messageModel.getUserId());
                }
            });
            // The privacy lookup is run with the number 20 and the sender's id; everything after
            // it happens in the callback above.
            dataLoader.execute(20, messageModel.getUserId());
        }
    }

    /**
     * The notification and broadcast wait until the loader reports completion, so listeners of the
     * broadcast find the message already in storage.
     */
    private void storeMessage(final MessageModel message, final boolean isMuted){
        // Saving message to database
        MessageDbLoader loader = new MessageDbLoader(getApplicationContext());
        loader.setDbLoaderInterface(new DbLoaderInterface() {
            @Override
            public void onFinished(Object object) {
                manageReceivedMessage(message, isMuted);
            }
        });
        // The message is handed to the loader with the number 7; manageReceivedMessage runs only
        // after that call finishes.
        loader.execute(7, message);
    }

    /**
     * Builds a chat partner from the sender fields of the message; this model goes into the
     * notification intents to open the right conversation.
     */
    private UserModel getFriendDbModel(MessageModel message){
        return new UserModel(message.getUserId(), message.getName(), message.getProfilePic(), message.getOs(), message.getPushTopic());
    }

    /**
     * Local broadcast carrying the sender id, sent for every stored message, so any open screen
     * listening for "new_message" can refresh.
     */
    private void broadcastNewMessage(String userId){
        //Broadcast new message
        Intent intent = new Intent("new_message");
        intent.putExtra("user_id", userId);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Decides only whether to notify; the broadcast below is sent either way.
     */
    private void manageReceivedMessage(final MessageModel messageModel, final boolean isMuted){
        if(messageModel != null){

            final String userId = messageModel.getUserId();
            // Holds the user whose chat is on screen, so a message from that person raises no
            // notification.
            final String currentChatUser = AppPreference.getInstance(getApplicationContext()).getString("current_chat_user");
            boolean isShownNotification = true;

            // No notification while chatting with this user
            if(currentChatUser != null && currentChatUser.equals(userId)){
                isShownNotification = false;
            }

            if(isMuted) {
                isShownNotification = false;
            }

            // Showing a notification needs a second query for the sender's recent messages, so it
            // finishes asynchronously, after the broadcast below has gone out.
            if(isShownNotification){
                loadLastReceivedMessages(messageModel);
            }

            // Broadcast New Message
            broadcastNewMessage(userId);
        }
    }

    /**
     * Loads the sender's messages with the number 8 and the sender id, then builds one
     * notification that lists them all.
     */
    private void loadLastReceivedMessages(final MessageModel messageModel){
        MessageDbLoader loader = new MessageDbLoader(getApplicationContext());
        loader.setDbLoaderInterface(new DbLoaderInterface() {
            @Override
            public void onFinished(Object object) {
                int countMessage = 0;
                StringBuilder lastMessages = new StringBuilder();

                // The loader result is cast to a list of messages; each item adds one line to the
                // notification body.
                ArrayList<MessageModel> messages = (ArrayList<MessageModel>) object;

                for(MessageModel model : messages){
                    countMessage++;
                    int type = model.getType();

                    // Text messages show their content; images and videos show a label, and every
                    // other type is labelled as a file.
                    if(type == AppConstants.TEXT){
                        String text = model.getMessage();
                        lastMessages.append(text + "\n");

                    }else if(type == AppConstants.IMAGE){
                        lastMessages.append(getString(R.string.type_image) + "\n");

                    }else if(type == AppConstants.VIDEO){
                        lastMessages.append(getString(R.string.type_video) + "\n");

                    }else{
                        lastMessages.append(getString(R.string.type_file) + "\n");
                    }
                }

                StringBuilder title = new StringBuilder();
                title.append(messageModel.getName());

                // The count goes into the title only for more than one message; for example three
                // messages from Ann give "Ann (3 messages)".
                if(countMessage > 1){
                    title.append(" (" + countMessage + " messages)");
                }

                UserModel friendsModel = getFriendDbModel(messageModel);
                showNotification(title.toString(), lastMessages.toString(), friendsModel);
            }
        });
        loader.execute(8, messageModel.getUserId());

    }

    /**
     * Builds and posts the chat notification; tapping it opens MessagingActivity on the partner's
     * conversation, or MainActivity if no partner is given.
     */
    private void showNotification(String title, String message, UserModel friendsModel){
        if(friendsModel != null) {
            // Using an id derived from the sender means a later notify with the same id replaces
            // the earlier notification rather than stacking a new one.
            notificationId = Utils.getNotificationId(friendsModel.getUserId());
        }

        boolean isFriendsPresent = (friendsModel != null);

        Intent intent;

        if(!isFriendsPresent) {
            intent = new Intent(this, MainActivity.class);
        }else{
            intent = new Intent(this, MessagingActivity.class);
            intent.putExtra("user_model", friendsModel);
            intent.putExtra("from_noti", true);
        }

        // The new task is cleared, so the chat screen opens as a fresh task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The request code keeps the low 28 bits of the current time, which fits a non-negative
        // int and usually differs between notifications, so each one gets its own one-shot
        // PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) (System.currentTimeMillis() & 0xfffffffL), intent, PendingIntent.FLAG_ONE_SHOT);

        // Sound
        Uri alarmSound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/" + R.raw.tone);

        String channelId = getString(R.string.default_notification_channel_id);

        // The vibration pattern waits 0 ms, vibrates 250 ms, then pauses 500 ms; the light blinks
        // blue for 500 ms on and 500 ms off.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_stat_ic_notification)
                .setColor(Color.RED)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setVibrate(new long[] { 0, 250, 500 })
                .setSound(alarmSound)
                .setLights(Color.BLUE, 500, 500)
                .setChannelId(channelId)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(pendingIntent);

        // Reply action
        NotificationCompat.Action replyAction = initNotificationReply(friendsModel, notificationId);

        // The reply action exists only on Android N and later; older devices get a notification
        // without it.
        if(replyAction != null){
            builder.addAction(replyAction);
        }

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // From Android O the channel settings, not the builder's, decide sound, vibration and
        // light; re-creating an existing channel id does not change its sound or vibration, so
        // these values apply when the channel is first created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setLightColor(Color.BLUE);
            channel.setVibrationPattern(new long[] { 0, 250, 500 });
            channel.enableVibration(true);
            channel.setShowBadge(true);
            channel.setImportance(NotificationManager.IMPORTANCE_HIGH);

            // Create the audio attributes
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();

            channel.setSound(alarmSound, audioAttributes);

            manager.createNotificationChannel(channel);
        }

        // Posting with an id already on screen updates that notification in place.
        manager.notify(notificationId, builder.build());
    }

    /**
     * Returns null below Android N. The "key_reply" key must match the key the broadcast receiver
     * reads the typed text from.
     */
    private NotificationCompat.Action initNotificationReply(UserModel userModel, int notificationId){
        NotificationCompat.Action action = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String replyLabel = getString(R.string.reply_message);
            RemoteInput remoteInput = new RemoteInput.Builder("key_reply")
                    .setLabel(replyLabel)
                    .build();

            Intent replyIntent =  new Intent(getApplicationContext(), NotificationBroadcastReceiver.class);
            replyIntent.putExtra("notif_id", notificationId);
            replyIntent.putExtra("user_model", userModel);
            // The request code is the notification id and the flag is FLAG_UPDATE_CURRENT, so a
            // newer notification for the same id replaces the extras of the older reply intent.
            PendingIntent replyPendingIntent =
                    PendingIntent.getBroadcast(getApplicationContext(),
                            notificationId,
                            replyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Create the reply action and add the remote input.
            action = new NotificationCompat.Action.Builder(R.drawable.ic_stat_ic_notification,
                    replyLabel, replyPendingIntent)
                    .addRemoteInput(remoteInput)
                    .setAllowGeneratedReplies(true)
                    .build();
        }

        return action;
    }

    /**
     * Fetches the matched user's profile from the server; only a body with status "success" is
     * stored, and network failures or empty bodies end silently.
     */
    private void getMatchedUser(final Context context, String userId){
        Call<UserResponse> call = ApiClient.getClient().getProfile(userId, AppSecret.getAppSecretKey(getApplicationContext()));
        call.enqueue(new Callback<UserResponse>() {
            @Override
            public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                UserResponse userResponse = response.body();

                if(userResponse != null && userResponse.getStatus().equals("success")) {

                    UserModel model = userResponse.getUserModel();
                    storeMatchedUser(context, model);

                }
            }

            @Override
            public void onFailure(Call<UserResponse> call, Throwable t) {
                // Matched user unavailable
            }
        });
    }

    /**
     * The match notification is shown only after the loader finishes storing the profile, and it
     * opens MatchHistoryActivity.
     */
    private void storeMatchedUser(final Context context, UserModel userModel){
        UserDataLoader userDataLoader = new UserDataLoader(getApplicationContext());
        userDataLoader.setDbLoaderInterface(new DbLoaderInterface() {
            @Override
            public void onFinished(Object object) {
                Utils.showGlobalNotification(context, MatchHistoryActivity.class,
                        getString(R.string.match_title), getString(R.string.match_message));
            }
        });
        // Stores the profile with the number 7, plus the matched-users list and like-reaction
        // constants.
        userDataLoader.execute(7, userModel, AppConstants.MATCHED_USERS, AppConstants.REACTION_LIKE);
    }
}
