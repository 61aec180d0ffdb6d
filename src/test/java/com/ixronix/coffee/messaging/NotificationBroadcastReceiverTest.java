package com.ixronix.coffee.messaging;

import static com.ixronix.coffee.TestViews.until;
import static com.ixronix.coffee.messaging.MessageReceiverTest.chat;
import static com.ixronix.coffee.messaging.MessageReceiverTest.notices;
import static com.ixronix.coffee.messaging.MessageReceiverTest.push;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.app.RemoteInput;
import android.content.Intent;
import android.os.Bundle;

import com.ixronix.coffee.R;
import com.ixronix.coffee.data.loader.MyProfileInfo;
import com.ixronix.coffee.model.MessageModel;
import com.ixronix.coffee.model.UserModel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import apiserver.ApiServer;

/** J11: a reply typed into the chat notification's Reply action, delivered as the system delivers it. */
@RunWith(RobolectricTestRunner.class)
public class NotificationBroadcastReceiverTest {

    @Test
    public void replyIsSentStoredAndTheNotificationCleared() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MyProfileInfo.setData(app, new UserModel("me", "Me", null, "android", "topic_me"));
        ApiServer server = ApiServer.startOnce();
        push("u2", "Bea", 1, "Coffee at 5?");
        until("the chat notification", () -> !notices().isEmpty());

        Notification.Action reply = notices().get(0).actions[0];
        assertEquals(app.getString(R.string.reply_message), reply.title.toString());
        Bundle typed = new Bundle();
        typed.putCharSequence(reply.getRemoteInputs()[0].getResultKey(), "Sounds good");
        Intent fillIn = new Intent();
        RemoteInput.addResultsToIntent(reply.getRemoteInputs(), fillIn, typed);
        reply.actionIntent.send(app, 0, fillIn);

        until("the reply is stored as sent", () -> {
            try {
                List<MessageModel> rows = chat("u2");
                return rows.size() == 2 && rows.get(rows.size() - 1).getStatus() == 2;
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        MessageModel stored = chat("u2").get(1);
        assertEquals("Sounds good", stored.getMessage());
        assertEquals(2, stored.getIncomingOrOutgoing());
        ApiServer.Push sent = server.sentMessages().get(0);
        assertEquals("topic_u2", sent.topic());
        assertEquals("Sounds good", new JSONObject(sent.data()).getString("message"));
        assertEquals("me", new JSONObject(sent.data()).getString("userId"));
        assertTrue(notices().isEmpty());
        assertEquals(app.getString(R.string.notif_content_sent), ShadowToast.getTextOfLatestToast());
    }
}
