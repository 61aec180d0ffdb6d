/*
 * Checks MatchHistoryActivity's two lists under Robolectric: the matches synced to the local
 * ApiServer and the conversations read from the app's message database. setUp signs me in, stores
 * two profiles on the server and syncs both as my matches through BackgroundRequests, then waits
 * until the server holds them, so each test begins with Bea (u2) and Cid (u3) matched. Tests put
 * messages in the local database with store() before the activity starts, then wait for the
 * RecyclerView adapters to reach the expected counts before reading rows. Unmatching goes through
 * a long-click menu and a confirmation dialog, and its effect is checked both on the list and on
 * the server.
 */
package com.ixronix.coffee.activity;

import static com.ixronix.coffee.TestViews.reboundWhileThePictureLoads;
import static com.ixronix.coffee.TestViews.row;
import static com.ixronix.coffee.TestViews.text;
import static com.ixronix.coffee.TestViews.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.ixronix.coffee.R;
import com.ixronix.coffee.adapter.MessageHistoryAdapter;
import com.ixronix.coffee.data.database.loader.LoaderResult;
import com.ixronix.coffee.data.database.loader.MessageDbLoader;
import com.ixronix.coffee.data.loader.MyProfileInfo;
import com.ixronix.coffee.data.preference.AppPreference;
import com.ixronix.coffee.messaging.MessageReceiverTest;
import com.ixronix.coffee.model.MessageHistoryModel;
import com.ixronix.coffee.model.MessageModel;
import com.ixronix.coffee.model.UserModel;
import com.ixronix.coffee.network.BackgroundRequests;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import apiserver.ApiServer;

/** J8: my matches (synced from the local API server) and my conversations, as the menu opens the screen. */
@RunWith(RobolectricTestRunner.class)
public class MatchHistoryActivityTest {

    private Application app;
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = ApiServer.startOnce();
        MyProfileInfo.setData(app, new UserModel("me", "Me", null, null, null, null, "female", "30", "1995-01-01",
                "1", "Main St 1", "US", "40.0", "-74.0", null, null, null, null, "1", "1", "user", "android", "topic_me"));
        AppPreference.getInstance(app).setBoolean("login", true);
        AppPreference.getInstance(app).setString("distance_unit", "km");
        // Both profiles sit 0.01 degrees, about 1.1 km, north of my 40.0 latitude.
        for (String[] u : new String[][] {{"u2", "Bea"}, {"u3", "Cid"}}) {
            server.storeProfile(Map.of("userId", u[0], "name", u[1], "latitude", "40.01", "longitude", "-74.0"));
        }
        BackgroundRequests.getInstance().syncMatches(app, "me", new ArrayList<>(Arrays.asList("u2", "u3")));
        // The sync runs in the background, so setUp waits for the server before any activity reads
        // the matches.
        until("the server has both matches", () -> server.matchesOf("me").size() == 2);
    }

    @Test
    public void matchesAndConversationsWithUnreadCountsAndUnmatchAfterConfirmation() throws Exception {
        // One message from Cid and two from Bea; Bea's row is expected to show her later one.
        store(new MessageModel("u3", "Cid", null, 1, "android", "topic_u3", "See you", 2, 2, 1000));
        store(new MessageModel("u2", "Bea", null, 1, "android", "topic_u2", "Hi", 1, 6, 2000));
        store(new MessageModel("u2", "Bea", null, 1, "android", "topic_u2", "Still there?", 1, 6, 3000));

        MatchHistoryActivity activity = Robolectric.buildActivity(MatchHistoryActivity.class).setup().get();
        RecyclerView matches = activity.findViewById(R.id.rvMatches);
        RecyclerView chats = activity.findViewById(R.id.rvMessages);
        // Both adapters fill asynchronously, so the wait needs both counts.
        until("matches and conversations are shown", () -> matches.getAdapter().getItemCount() == 2
                && chats.getAdapter().getItemCount() == 2);

        assertEquals("Bea", text(row(chats, 0), R.id.tvName));
        assertEquals("Still there?", text(row(chats, 0), R.id.tvMessage));
        // Bea's two messages give an unread count of 2.
        assertEquals("2", text(row(chats, 0), R.id.tvCount));
        assertEquals(View.VISIBLE, row(chats, 0).findViewById(R.id.tvCount).getVisibility());
        assertEquals("Cid", text(row(chats, 1), R.id.tvName));
        // Cid's row shows the text prefixed with You:, and its count view is made invisible rather
        // than removed.
        assertEquals("You: See you", text(row(chats, 1), R.id.tvMessage));
        assertEquals(View.INVISIBLE, row(chats, 1).findViewById(R.id.tvCount).getVisibility());

        // Match order is not asserted, so Bea's row is found by name.
        int bea = "Bea".equals(text(row(matches, 0), R.id.tvName)) ? 0 : 1;
        row(matches, bea).performLongClick();
        // Item 0 of the long-click menu leads to the unmatch confirmation.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.unmatch_prompt), shadowOf(prompt).getMessage().toString());
        // Nothing is sent to the server before the user confirms.
        assertTrue(server.requests("Unmatch.php").isEmpty());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work the confirmation posted, including the toast.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(app.getString(R.string.unmatcing_in_progress), ShadowToast.getTextOfLatestToast());
        until("Bea's row is gone", () -> matches.getAdapter().getItemCount() == 1);
        assertEquals("Cid", text(row(matches, 0), R.id.tvName));
        // Only Cid remains on the server.
        assertEquals(List.of("u3"), server.matchesOf("me"));
    }

    @Test
    public void unmatchingTheLastMatchEmptiesTheRow() throws Exception {
        MatchHistoryActivity activity = Robolectric.buildActivity(MatchHistoryActivity.class).setup().get();
        RecyclerView matches = activity.findViewById(R.id.rvMatches);
        until("the matches are shown", () -> matches.getAdapter().getItemCount() == 2);

        // The loop always unmatches the top row: the first pass waits for one row to remain, the
        // second for none.
        for (int left = 1; left >= 0; left--) {
            row(matches, 0).performLongClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            final int expected = left;
            until("a row is removed", () -> matches.getAdapter().getItemCount() == expected);
        }
        // tvInfo appears once no match is left.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvInfo).getVisibility());
        assertTrue(server.matchesOf("me").isEmpty());
    }

    @Test
    public void backFromTheMatchNoticeOpensHomeButFromTheMenuOnlyCloses() {
        // from_noti marks an opening from the match notice, and back then starts MainActivity.
        Intent fromNotice = new Intent(app, MatchHistoryActivity.class).putExtra("from_noti", true);
        MatchHistoryActivity noticed = Robolectric.buildActivity(MatchHistoryActivity.class, fromNotice).setup().get();
        noticed.onBackPressed();
        assertEquals(MainActivity.class.getName(),
                shadowOf(noticed).getNextStartedActivity().getComponent().getClassName());

        MatchHistoryActivity menu = Robolectric.buildActivity(MatchHistoryActivity.class).setup().get();
        menu.onBackPressed();
        // Without the extra, back only finishes the screen and starts nothing.
        assertTrue(menu.isFinishing());
        assertNull(shadowOf(menu).getNextStartedActivity());
    }

    @Test
    public void aPushWhileTheListIsOpenRaisesTheUnreadCount() throws Exception {
        // Only one message is stored, so the row starts with a count of 1.
        store(new MessageModel("u2", "Bea", null, 1, "android", "topic_u2", "Hi", 1, 6, 2000));
        MatchHistoryActivity activity = Robolectric.buildActivity(MatchHistoryActivity.class).setup().get();
        RecyclerView chats = activity.findViewById(R.id.rvMessages);
        until("the conversation is shown", () -> chats.getAdapter().getItemCount() == 1);

        // MessageReceiverTest's push helper delivers a new message from Bea; the open list picks
        // it up without a restart, raising the count to 2 and showing the new text.
        MessageReceiverTest.push("u2", "Bea", 1, "Coffee?");
        until("the row shows two unread", () -> "2".equals(text(row(chats, 0), R.id.tvCount)));
        assertEquals("Coffee?", text(row(chats, 0), R.id.tvMessage));
    }

    @Test
    public void aRowReboundToAContactWithoutNameOrPictureShowsNeither() throws Exception {
        // Two rows: Bea with a real picture file, and u3 with an empty name and no picture; the
        // row returned must show neither Bea's bitmap nor any header text.
        View row = reboundWhileThePictureLoads(new MessageHistoryAdapter(app, new ArrayList<>(Arrays.asList(
                new MessageHistoryModel("u2", "Bea", OnboardingActivityTest.photo("bea.png").getAbsolutePath(), "android",
                        "topic_u2", 2000, 0, "Hi", 1, 1),
                new MessageHistoryModel("u3", "", null, "android", "topic_u3", 1000, 0, "Yo", 1, 1)))));
        assertFalse(((ImageView) row.findViewById(R.id.ivProfile)).getDrawable() instanceof BitmapDrawable);
        assertEquals("", text(row, R.id.tvHeader));
    }

    private void store(MessageModel message) throws InterruptedException {
        // Saves the message in the local database through MessageDbLoader before the activity is
        // built.
        LoaderResult.run(MessageDbLoader.class, 7, message);
    }
}
