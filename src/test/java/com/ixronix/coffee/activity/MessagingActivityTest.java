/*
 * Exercises the chat with partner u2 in MessagingActivity: sending text and photos, failed sends,
 * received pushes and blocking. open builds the activity from a user_model extra, and push builds
 * a message with MessageParser.getSendMessage and passes it straight to
 * MessageReceiver.onMessageReceived. Results are read three ways: from rows in the RecyclerView,
 * from pushes the local API server recorded (sentMessages), and from the local database through
 * LoaderResult.run on MessageDbLoader. Much of this work finishes after the click returns, so
 * tests wait with until before asserting.
 */
package com.ixronix.coffee.activity;

import static com.ixronix.coffee.TestViews.row;
import static com.ixronix.coffee.TestViews.text;
import static com.ixronix.coffee.TestViews.until;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.ixronix.coffee.R;
import com.ixronix.coffee.TestViews;
import com.ixronix.coffee.data.database.loader.LoaderResult;
import com.ixronix.coffee.data.database.loader.MessageDbLoader;
import com.ixronix.coffee.data.database.loader.UserPrivacyDataLoader;
import com.ixronix.coffee.data.loader.MyProfileInfo;
import com.ixronix.coffee.data.preference.AppPreference;
import com.ixronix.coffee.messaging.MessageParser;
import com.ixronix.coffee.messaging.MessageReceiver;
import com.ixronix.coffee.model.MessageModel;
import com.ixronix.coffee.model.UserModel;
import com.ixronix.coffee.model.UserPrivacyModel;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

/**
 * J9: the chat with Bea (u2), opened as ActivityUtils.invokeMessagingActivity opens it; pushes
 * arrive through MessageReceiver, sent messages reach the local API server.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagingActivityTest {

    private ApiServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.startOnce();
        app = RuntimeEnvironment.getApplication();
        // The signed-in sender is "me"; the pushes the test checks carry this userId, and incoming
        // pushes are addressed to topic_me.
        MyProfileInfo.setData(app, new UserModel("me", "Me", null, "android", "topic_me"));
    }

    @Test
    public void textIsShownSentAndStoredButAnEmptyBoxSendsNothing() throws Exception {
        MessagingActivity activity = open().get();
        // The count is taken first, so only this test's push is counted, whatever the server
        // already recorded.
        int pushesBefore = server.sentMessages().size();
        EditText box = activity.findViewById(R.id.etMessage);
        final RecyclerView rows = activity.findViewById(R.id.rvMessages);

        // A whitespace-only text is sent first. The later counts of one row, one push and one
        // stored message show that it sent nothing.
        box.setText("   ");
        activity.findViewById(R.id.btnSend).performClick();
        box.setText("Hello Bea");
        activity.findViewById(R.id.btnSend).performClick();
        // A real send empties the box straight away.
        assertEquals("", box.getText().toString());

        // Waits until row 0's status icon was created from ic_marker_seen, which is what a
        // successful send shows.
        until("the row shows the sent marker", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                View row = row(rows, 0);
                return row != null && shadowOf(((ImageView) row.findViewById(R.id.ivStatus)).getDrawable())
                        .getCreatedFromResId() == R.drawable.ic_marker_seen;
            }
        });
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("Hello Bea", text(row(rows, 0), R.id.tvMessage));

        List<ApiServer.Push> pushes = server.sentMessages();
        assertEquals(pushesBefore + 1, pushes.size());
        ApiServer.Push push = pushes.get(pushes.size() - 1);
        // The push goes to the topic taken from the partner's user_model, not to the sender's.
        assertEquals("topic_u2", push.topic());
        JSONObject data = new JSONObject(push.data());
        assertEquals("Hello Bea", data.getString("message"));
        assertEquals("me", data.getString("userId"));

        List<MessageModel> stored = storedChat("u2");
        assertEquals(1, stored.size());
        // The stored status is 2 here, compared with 1 when the server refuses the send in a later
        // test.
        assertEquals(2, stored.get(0).getStatus());
    }

    @Test
    public void aSentPhotoShowsAsSentAndAReceivedPictureOpensFullScreen() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<MessagingActivity> controller = open();
        MessagingActivity activity = controller.get();
        final RecyclerView rows = activity.findViewById(R.id.rvMessages);
        activity.findViewById(R.id.btnAttach).performClick();
        // Item 0 of the attach dialog leads to the picker that OnboardingActivityTest.pick then
        // answers.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        controller.pause(); // the picker screen covers the chat until its answer comes back
        OnboardingActivityTest.pick(activity, OnboardingActivityTest.photo("sent.png"));
        controller.resume();

        // Sent means the row's upload spinner is gone and its status icon is visible.
        until("the photo's row shows as sent", () -> {
            View row = row(rows, 0);
            return row != null && row.findViewById(R.id.pbUploading).getVisibility() == View.GONE
                    && row.findViewById(R.id.ivStatus).getVisibility() == View.VISIBLE;
        });
        assertEquals(2, storedChat("u2").get(0).getStatus());

        // The photo's URL is the message field of the last recorded push.
        String url = new JSONObject(server.sentMessages().get(server.sentMessages().size() - 1).data()).getString("message");
        assertTrue(url.endsWith(".jpg")); // the compressed copy, not the picked PNG

        // Bea sends the picture back; a tap opens it full screen
        push(2, url);
        // Two rows: the photo sent above, and the same URL received back as a picture message.
        until("the picture is shown", () -> rows.getAdapter().getItemCount() == 2);
        // Row 1 is the received picture; tapping its image starts the full-screen viewer.
        row(rows, 1).findViewById(R.id.ivImage).performClick();
        assertEquals(ImageViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTextTheServerRefusesOrNeverGetsStaysPendingAndTheFailureIsShown() throws Throwable {
        // Partner u3 has no push topic; the test expects this send to fail and stay stored with
        // status 1.
        Intent intent = new Intent(app, MessagingActivity.class).putExtra("user_model", new UserModel("u3", "Cy", null, "android", null));
        MessagingActivity activity = Robolectric.buildActivity(MessagingActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.etMessage)).setText("Hello Cy");
        activity.findViewById(R.id.btnSend).performClick();

        until("the failure is shown", () -> app.getString(R.string.failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, storedChat("u3").get(0).getStatus());

        // Clearing toasts means the second wait cannot be satisfied by the first failure's toast.
        ShadowToast.reset();
        // The second send runs inside TestViews.offline, which covers the case where the server
        // never gets the request.
        TestViews.offline(() -> {
            ((EditText) activity.findViewById(R.id.etMessage)).setText("Still there?");
            activity.findViewById(R.id.btnSend).performClick();
            until("the failure is shown again", () -> app.getString(R.string.failed).equals(ShadowToast.getTextOfLatestToast()));
        });
    }

    @Test
    public void receivedMessageIsShownAndMarkedReadWithoutNotificationWhileTheChatIsOpen() throws Exception {
        ActivityController<MessagingActivity> controller = open();
        // An open chat records its partner as current_chat_user; pausing it clears the key again.
        assertEquals("u2", AppPreference.getInstance(app).getString("current_chat_user"));
        final RecyclerView rows = controller.get().findViewById(R.id.rvMessages);

        push("Hi there");

        until("the message is shown", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return rows.getAdapter().getItemCount() == 1;
            }
        });
        assertEquals("Hi there", text(row(rows, 0), R.id.tvMessage));
        // A message received while its chat is open is stored with status 4.
        assertEquals(4, storedChat("u2").get(0).getStatus());
        // Loader query 21 answers 0 here, and no notification was posted.
        assertEquals(0, runMessageLoader(21));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        controller.pause();
        assertNull(AppPreference.getInstance(app).getString("current_chat_user"));
    }

    @Test
    public void blockStoresStatus1AndThePartnersNextPushIsDropped() throws Exception {
        MessagingActivity activity = open().get();

        // Block is triggered through the options menu item.
        shadowOf(activity).clickMenuItem(R.id.action_block);

        // Query 20 on UserPrivacyDataLoader returns u2's privacy record, whose status becomes 1
        // after blocking.
        assertEquals(1, ((UserPrivacyModel) LoaderResult.run(UserPrivacyDataLoader.class, 20, "u2")).getStatus());
        assertEquals(app.getString(R.string.chat_blocked, "Bea"), ShadowToast.getTextOfLatestToast());

        push("Are you there?");
        // A dropped push changes nothing visible, so the wait ends once MessageReceiver has logged
        // under its class name, which shows it ran.
        until("MessageReceiver has handled the push", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return !ShadowLog.getLogsForTag(MessageReceiver.class.getName()).isEmpty();
            }
        });
        assertTrue(storedChat("u2").isEmpty());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rvMessages)).getAdapter().getItemCount());
    }

    private ActivityController<MessagingActivity> open() {
        Intent intent = new Intent(app, MessagingActivity.class)
                .putExtra("user_model", new UserModel("u2", "Bea", null, "android", "topic_u2"));
        // setup runs the activity through resume, as a user opening the chat would.
        return Robolectric.buildActivity(MessagingActivity.class, intent).setup();
    }

    /** Bea's text (or, by type, other message) as her app sends it, delivered to the app's push service. */
    private void push(String text) {
        push(1, text);
    }

    /**
     * Type 1 is used for text and type 2 for the picture URL; the other fields are fixed and
     * describe the push as sent from u2's app to topic_u2.
     */
    private void push(int type, String message) {
        String data = MessageParser.getSendMessage(
                new MessageModel("u2", "Bea", null, type, "android", "topic_u2", message, 2, 1, 0));
        // setupService creates the service, and the encoded message goes under the "data" key, as
        // a real push would carry it.
        Robolectric.setupService(MessageReceiver.class)
                .onMessageReceived(new RemoteMessage.Builder("topic_me").addData("data", data).build());
    }

    private Object runMessageLoader(Object... params) throws InterruptedException {
        // The parameters are passed through unchanged; the first one selects the loader query.
        return LoaderResult.run(MessageDbLoader.class, params);
    }

    @SuppressWarnings("unchecked")
    private List<MessageModel> storedChat(String userId) throws InterruptedException {
        return (List<MessageModel>) runMessageLoader(2, userId);
    }
}
