/*
 * Handles the inline reply sent from a chat notification's reply action. The typed text and the
 * partner model stored in the intent go to MessageSender.send as a text message, and success marks
 * the stored message as sent. The notification named by "notif_id" is then removed right away,
 * without waiting for the send result.
 */
package com.ixronix.coffee.messaging;

import android.app.RemoteInput;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.ixronix.coffee.R;
import com.ixronix.coffee.data.constant.AppConstants;
import com.ixronix.coffee.data.database.helpers.DbLoaderInterface;
import com.ixronix.coffee.data.database.loader.MessageDbLoader;
import com.ixronix.coffee.listeners.MessageListener;
import com.ixronix.coffee.model.MessageModel;
import com.ixronix.coffee.model.UserModel;
import com.ixronix.coffee.utility.Utils;

public class NotificationBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {

        // Null below Android N or when the intent holds no reply, in which case nothing is sent.
        CharSequence reply = getReplyMessage(intent);
        UserModel userModel = null;

        if(intent.hasExtra("user_model")){
            userModel = intent.getParcelableExtra("user_model");
        }

        // Both the partner and the text are required; an intent missing either still reaches the
        // notification cleanup below.
        if(userModel != null && reply != null){
            MessageSender.send(context, userModel, reply.toString(), AppConstants.TEXT, new MessageListener() {
                @Override
                public void onSaved(MessageModel message) {

                }

                @Override
                public void onSent(MessageModel message) {
                    // The listener gets the stored copy, so setting SENT and saving it updates the
                    // local history entry.
                    message.setStatus(AppConstants.SENT);
                    updateMessageStatus(context, message);
                }

                @Override
                public void onFailed(MessageModel message) {
                    Utils.showToast(context, context.getResources().getString(R.string.failed));
                }
            });
        }

        // This runs right after the send is started, so the "sent" toast appears before the server
        // has answered.
        if(intent.hasExtra("notif_id")){
            int notificationId = intent.getIntExtra("notif_id", 0);
            updateNotification(context, notificationId);
        }
    }

    private CharSequence getReplyMessage(Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
            if (remoteInput != null) {
                // The "key_reply" key must match the RemoteInput built by MessageReceiver for the
                // reply action.
                return remoteInput.getCharSequence("key_reply");
            }
        }
        return null;
    }

    private void updateNotification(Context context, int notificationId){
        Utils.removeNotification(context, notificationId);
        Utils.showToast(context, context.getResources().getString(R.string.notif_content_sent));
    }

    /**
     * Saves the updated message with the number 13; the callback does nothing, so completion is
     * not reported anywhere.
     */
    private void updateMessageStatus(Context context, MessageModel message){
        MessageDbLoader loader = new MessageDbLoader(context);
        loader.setDbLoaderInterface(new DbLoaderInterface() {
            @Override
            public void onFinished(Object object) {

            }
        });
        loader.execute(13, message);

    }
}
