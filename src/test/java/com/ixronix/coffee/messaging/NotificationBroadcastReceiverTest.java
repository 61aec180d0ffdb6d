/*
 * Sends a typed reply through a chat notification's Reply action the way the system does, by
 * filling the RemoteInput results into the action's PendingIntent, and then checks where the reply
 * went. It reuses MessageReceiverTest's push and lookup helpers and the local API server, whose
 * recorded outgoing pushes show the reply's topic and JSON.
 */
package com.ixronix.coffee.messaging;

import static com.ixronix.coffee.TestViews.until;
import static com.ixronix.coffee.messaging.MessageReceiverTest.chat;
import static com.ixronix.coffee.messaging.MessageReceiverTest.notice;
import static com.ixronix.coffee.messaging.MessageReceiverTest.notices;
import static com.ixronix.coffee.messaging.MessageReceiverTest.push;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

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

/**
 * J11: a reply typed into a chat notification's Reply action, delivered as the system delivers it,
 * while another partner's notification shows too.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationBroadcastReceiverTest {

    @Test
    public void replyGoesToThatNotificationsPartnerIsStoredAndClearsOnlyItsNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MyProfileInfo.setData(app, new UserModel("me", "Me", null, "android", "topic_me"));
        ApiServer server = ApiServer.startOnce();
        push("u2", "Bea", 1, "Coffee at 5?");
        push("u3", "Cat", 1, "Hello!");
        until("both chat notifications", () -> notices().size() == 2);

        // the reply on Bea's notification, the earlier one, is hers
        Notification.Action reply = notice("Bea").actions[0];
        assertEquals(app.getString(R.string.reply_message), reply.title.toString());
        // The typed text goes under the action's RemoteInput result key, and addResultsToIntent
        // packs it into the fill-in intent that send merges into the PendingIntent.
        Bundle typed = new Bundle();
        typed.putCharSequence(reply.getRemoteInputs()[0].getResultKey(), "Sounds good");
        Intent fillIn = new Intent();
        RemoteInput.addResultsToIntent(reply.getRemoteInputs(), fillIn, typed);
        reply.actionIntent.send(app, 0, fillIn);

        // Waits for a second row in Bea's chat with status 2; the lambda rethrows
        // InterruptedException unchecked because the predicate cannot throw it.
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
        // The server's first recorded push went to Bea's topic, with the reply text and my id in
        // its data JSON.
        ApiServer.Push sent = server.sentMessages().get(0);
        assertEquals("topic_u2", sent.topic());
        assertEquals("Sounds good", new JSONObject(sent.data()).getString("message"));
        assertEquals("me", new JSONObject(sent.data()).getString("userId"));
        // Cat is untouched: she still has one stored message and her notification, while Bea's
        // notification is the one cleared.
        assertEquals(1, chat("u3").size());
        assertEquals(1, notices().size());
        assertNotNull(notice("Cat"));
        // The reply is confirmed with the notif_content_sent toast.
        assertEquals(app.getString(R.string.notif_content_sent), ShadowToast.getTextOfLatestToast());
    }
}
