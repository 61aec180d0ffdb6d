/*
 * Drives MenuActivity under Robolectric for a user who is signed in and stored both on the local
 * API server and in the cached profile, then taps each menu entry and checks what it starts.
 * Before each test, setUp gets the server, seeds the profile and the "login" flag, and only then
 * builds the activity, so the activity sees that state when it is created. The tap helper clicks a
 * view and takes the next started intent from the activity's shadow, so each tap's intent is read
 * before the next tap. The two deactivation tests confirm the same dialog, with the server either
 * holding the profile or reset first.
 */
package com.ixronix.coffee.activity;

import static com.ixronix.coffee.TestViews.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.ixronix.coffee.R;
import com.ixronix.coffee.data.loader.MyProfileInfo;
import com.ixronix.coffee.data.preference.AppPreference;
import com.ixronix.coffee.model.UserModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import apiserver.ApiServer;

/** J13: the menu MainActivity opens, for a signed-in user known to the local API server. */
@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    private Application app;
    private ApiServer server;
    private MenuActivity menu;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = ApiServer.startOnce();
        // The profile for "me" is stored on every run, so the deactivation test can read its
        // visibility back from the server afterwards.
        server.storeProfile(Map.of("userId", "me", "name", "Ann", "phone", "+15550100"));
        // The name and phone match the server record, so the header assertions below hold
        // whichever of the two sources the menu reads.
        MyProfileInfo.setData(app, new UserModel("me", "Ann", "+15550100", "5550100", "ann@mail.example", null,
                "female", "30", "1995-01-01", "1", null, null, null, null, null, null, null, null, "1", "1",
                "user", "android", "topic_me"));
        // The flag is set before the activity is built; the deactivation tests watch it turn
        // false.
        AppPreference.getInstance(app).setBoolean("login", true);
        // setup drives create, start and resume, so the views are laid out before any findViewById
        // below.
        menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
    }

    @Test
    public void headerAndEachEntryOpenTheirScreenOrIntent() {
        assertEquals("Ann", ((TextView) menu.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("+15550100", ((TextView) menu.findViewById(R.id.tvSubtitle)).getText().toString());

        // The top block and the edit fab both lead to the same screen.
        assertEquals(EditProfileActivity.class.getName(), tap(R.id.llTop).getComponent().getClassName());
        assertEquals(EditProfileActivity.class.getName(), tap(R.id.fabEditProfile).getComponent().getClassName());
        assertEquals(MatchHistoryActivity.class.getName(), tap(R.id.action_matches).getComponent().getClassName());
        assertEquals(SubscriptionActivity.class.getName(), tap(R.id.action_subscriptions).getComponent().getClassName());
        // Each row holds the entry's view id, the string resource of its URL, and 1 if pull to
        // refresh is expected or 0 if not. For example, the coronavirus row expects the
        // url_live_corona_test URL with pull_to_refresh false.
        int[][] pages = {{R.id.action_privacy, R.string.url_privacy, 1}, {R.id.action_terms, R.string.url_terms, 1},
                {R.id.action_data_protection, R.string.url_data_protection, 1},
                {R.id.action_safety_notice, R.string.url_safety_notice, 1},
                {R.id.action_coronavirus, R.string.url_live_corona_test, 0}};
        for (int[] page : pages) {
            Intent web = tap(page[0]);
            assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
            assertEquals(app.getString(page[1]), web.getStringExtra("key_url"));
            // getBooleanExtra defaults to false, so a missing extra passes only for rows whose
            // third value is 0.
            assertEquals(page[2] == 1, web.getBooleanExtra("pull_to_refresh", false));
        }
        // The share entry starts an intent that wraps the ACTION_SEND intent in EXTRA_INTENT, so
        // the test reads it from there.
        assertEquals(Intent.ACTION_SEND, tap(R.id.action_share).<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
        assertEquals("market://details?id=com.ixronix.coffee", tap(R.id.action_rate).getDataString());
        Intent complaint = tap(R.id.action_complain);
        assertEquals("mailto:", complaint.getDataString());
        assertEquals("support@mail.example", complaint.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // Only the prefix of the game URL is checked.
        assertTrue(tap(R.id.ibGame).getDataString().startsWith("https://www.gamezop.com/"));

        menu.findViewById(R.id.action_feedback).performClick();
        Dialog feedback = ShadowAlertDialog.getLatestAlertDialog();
        // Sending with an empty field must set an error on the field and leave the dialog open.
        feedback.findViewById(R.id.btnSend).performClick();
        assertNotNull(((EditText) feedback.findViewById(R.id.etFeedback)).getError());
        ((EditText) feedback.findViewById(R.id.etFeedback)).setText("Great app");
        // With text entered, the same button closes the dialog and shows the thanks toast.
        feedback.findViewById(R.id.btnSend).performClick();
        assertFalse(feedback.isShowing());
        assertEquals(app.getString(R.string.thanks_feedback), ShadowToast.getTextOfLatestToast());

        assertEquals(SettingsActivity.class.getName(), tap(R.id.action_settings).getComponent().getClassName());
        // This is checked only after the last tap.
        assertTrue(menu.isFinishing());
    }

    @Test
    public void deactivationAfterConfirmationSignsOutToSplash() throws Exception {
        menu.findViewById(R.id.action_deactivate).performClick();
        // Tapping deactivate only opens a confirmation, so no visibility request has reached the
        // server yet.
        assertTrue(server.requests("SetProfileVisibility.php").isEmpty());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAction).performClick();

        // Sign-out follows the server round trip, so the test polls the login flag instead of
        // asserting at once.
        until("signed out", () -> !AppPreference.getInstance(app).getBoolean("login"));
        assertEquals("0", server.profile("me").get("visibility"));
        assertEquals(app.getString(R.string.account_deactivated), ShadowToast.getTextOfLatestToast());
        assertEquals(SplashActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        assertTrue(menu.isFinishing());
        // The cached profile is cleared as well, so its userId reads null.
        assertNull(MyProfileInfo.getMyProfile(app).getUserId());
    }

    @Test
    public void deactivationRefusedByTheServerKeepsTheUserSignedIn() throws Exception {
        // The server is reset before confirming, and the assertions below expect the deactivation
        // to fail as a result.
        server.reset();
        menu.findViewById(R.id.action_deactivate).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAction).performClick();

        until("the failure is shown", () -> app.getString(R.string.failed).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(AppPreference.getInstance(app).getBoolean("login"));
        // The confirmation closes even when the request fails.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(menu).getNextStartedActivity());
        assertFalse(menu.isFinishing());
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each tap yields its own intent, or
     * null if the click started nothing.
     */
    private Intent tap(int id) {
        menu.findViewById(id).performClick();
        return shadowOf(menu).getNextStartedActivity();
    }
}
