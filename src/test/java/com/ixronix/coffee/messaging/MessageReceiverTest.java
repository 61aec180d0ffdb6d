/*
 * Feeds pushes into MessageReceiver as FCM would, with one fresh service instance per push and
 * MessageParser's JSON under the "data" key. It then checks the notifications shown, the intents
 * they open and what the loaders stored. The static helpers push, notices, notice and chat are
 * also used by NotificationBroadcastReceiverTest. setUp registers my own profile with topic_me,
 * the topic every push is addressed to.
 */
package com.ixronix.coffee.messaging;

import static com.ixronix.coffee.TestViews.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.ixronix.coffee.R;
import com.ixronix.coffee.activity.MainActivity;
import com.ixronix.coffee.activity.MatchHistoryActivity;
import com.ixronix.coffee.activity.MessagingActivity;
import com.ixronix.coffee.data.database.loader.LoaderResult;
import com.ixronix.coffee.data.database.loader.MessageDbLoader;
import com.ixronix.coffee.data.database.loader.UserDataLoader;
import com.ixronix.coffee.data.database.loader.UserPrivacyDataLoader;
import com.ixronix.coffee.data.loader.MyProfileInfo;
import com.ixronix.coffee.model.MessageModel;
import com.ixronix.coffee.model.UserModel;
import com.ixronix.coffee.model.UserPrivacyModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import apiserver.ApiServer;

/** J10: pushes as FCM hands them to the app's MessageReceiver, with the "data" JSON MessageParser builds. */
@RunWith(RobolectricTestRunner.class)
public class MessageReceiverTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        MyProfileInfo.setData(app, new UserModel("me", "Me", null, "android", "topic_me"));
    }

    @Test
    public void chatMessagesAreStoredAndNotifiedPerSenderButAMutedSendersSilently() throws Exception {
        // Cid gets a privacy row with status 2 before any push; his message is then expected to
        // arrive without a notification.
        privacy(new UserPrivacyModel("u3", "Cid", null, 2));

        push("u3", "Cid", 1, "psst");
        push("u2", "Bea", 1, "Hi");
        push("u2", "Bea", 1, "Still there?");

        // Bea's two messages share one notification whose title counts them, and Cid's push adds
        // none.
        until("Bea's notification counts both messages", () -> notices().size() == 1
                && "Bea (2 messages)".equals(title(notices().get(0))));
        Notification notice = notices().get(0);
        String text = notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        // Each message appears in the text followed by a newline.
        assertTrue(text, text.contains("Hi\n") && text.contains("Still there?\n"));
        Intent opens = opened(notice);
        // Tapping opens MessagingActivity for Bea, carrying her UserModel under user_model and
        // from_noti set to true.
        assertEquals(MessagingActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("u2", ((UserModel) opens.getParcelableExtra("user_model")).getUserId());
        assertTrue(opens.getBooleanExtra("from_noti", false));

        assertEquals(2, chat("u2").size());
        List<MessageModel> muted = chat("u3");
        assertEquals(1, muted.size());
        // Cid's message is still stored, with status 6.
        assertEquals(6, muted.get(0).getStatus());
    }

    @Test
    public void globalMatchAndProfileViewNoticesOpenTheirScreens() throws Exception {
        // The server holds u5's profile before the push naming u5 arrives.
        ApiServer.startOnce().storeProfile(Map.of("userId", "u5", "name", "Dan", "gender", "male"));

        push(null, "Coffee", 22, "New features are here");
        push("u5", "Dan", 23, "");
        // The match notice must show before the profile-view push is sent.
        until("the match notice", () -> notice(app.getString(R.string.match_title)) != null);
        push(null, null, 24, "");

        // Each push leaves its own notification: the one titled Coffee opens MainActivity, as does
        // the profile-view one, while the match one opens MatchHistoryActivity with from_noti.
        assertEquals(3, notices().size());
        Notification global = notice("Coffee");
        assertEquals("New features are here", global.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MainActivity.class.getName(), opened(global).getComponent().getClassName());
        assertEquals(MainActivity.class.getName(),
                opened(notice(app.getString(R.string.profile_view_title))).getComponent().getClassName());

        Intent match = opened(notice(app.getString(R.string.match_title)));
        assertEquals(MatchHistoryActivity.class.getName(), match.getComponent().getClassName());
        assertTrue(match.getBooleanExtra("from_noti", false));
        // Operation 22 of UserDataLoader lists matches, and u5 is now among them, named Dan.
        List<?> matches = (List<?>) users(22);
        assertEquals(1, matches.size());
        assertEquals("Dan", ((UserModel) matches.get(0)).getName());
    }

    /** A push as another user's app sends it through SendMessage.php. */
    public static void push(String userId, String name, int type, String text) {
        // Only the sender, name, type and text vary, while the other fields are fixed; the
        // sender's topic is "topic_" plus the id.
        String data = MessageParser.getSendMessage(
                new MessageModel(userId, name, null, type, "android", "topic_" + userId, text, 2, 1, 0));
        // A new service is created for each push, and its onMessageReceived is called directly
        // with a message addressed to topic_me.
        Robolectric.buildService(MessageReceiver.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("topic_me").addData("data", data).build());
    }

    /**
     * Returns the notifications currently posted, as Robolectric's notification manager shadow
     * records them.
     */
    public static List<Notification> notices() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    private static String title(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    /**
     * Returns the first notification whose title equals the given text exactly, or null.
     */
    static Notification notice(String title) {
        for (Notification n : notices()) if (title.equals(title(n))) return n;
        return null;
    }

    /**
     * Returns the intent the notification's tap would start, read from its PendingIntent.
     */
    private static Intent opened(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @SuppressWarnings("unchecked")
    public static List<MessageModel> chat(String userId) throws InterruptedException {
        return (List<MessageModel>) LoaderResult.run(MessageDbLoader.class, 2, userId);
    }

    private Object users(Object... params) throws InterruptedException {
        return LoaderResult.run(UserDataLoader.class, params);
    }

    private void privacy(UserPrivacyModel model) throws InterruptedException {
        // Operation 7 stores the privacy row, as in UserPrivacyDataLoaderTest.
        LoaderResult.run(UserPrivacyDataLoader.class, 7, model);
    }
}
