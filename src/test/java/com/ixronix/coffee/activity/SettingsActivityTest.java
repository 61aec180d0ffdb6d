/*
 * Checks the settings screen against AppPreference and the local API server. setUp stores a
 * signed-in profile and the saved preferences each test starts from: interest female, unit km,
 * distance 100. Choices are written to preferences as they are made and read back when the screen
 * is built again. Hiding age or distance goes to the server only for a subscriber; anyone else
 * gets a subscription prompt and a journey log entry. The last test reloads the location while no
 * usable fix is ready at first.
 */
package com.ixronix.coffee.activity;

import static com.ixronix.coffee.TestViews.text;
import static com.ixronix.coffee.TestViews.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Switch;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import apiserver.ApiServer;

/** J14 (its block list aside): the settings screen the menu opens, for a user who signed up as Onboarding stores it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private Application app;
    private ApiServer server;
    private AppPreference prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The shared local API server, whose recorded requests and stored profiles the tests
        // inspect.
        server = ApiServer.startOnce();
        prefs = AppPreference.getInstance(app);
        // The profile carries the location text shown in tvLocation and the user id me, under
        // which the server keeps the profile read later.
        MyProfileInfo.setData(app, new UserModel("me", "Ann", "+15550100", "5550100", null, null, "female", "30",
                "1995-01-01", "1", "Main St 1", "US", "40.0", "-74.0", null, null, null, null, "1", "1", "user",
                "android", "topic_me"));
        // These four values produce the first screen's state: Female chosen and 100 km.
        prefs.setBoolean("login", true);
        prefs.setString("interested_in", "female");
        prefs.setString("distance_unit", "km");
        prefs.setInteger("distance", 100);
    }

    @Test
    public void choicesAreSavedAndShownHideAgeNeedsASubscriptionAndBackOpensAFreshHome() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(selected(settings, R.id.btnFemale));
        assertEquals("100 km", text(settings.getWindow().getDecorView(), R.id.tvValue));
        assertEquals("Main St 1", text(settings.getWindow().getDecorView(), R.id.tvLocation));

        settings.findViewById(R.id.btnMale).performClick();
        settings.findViewById(R.id.btnMile).performClick();
        ((SeekBar) settings.findViewById(R.id.sbProgress)).setProgress(50);
        assertEquals("male", prefs.getString("interested_in"));
        assertEquals("mile", prefs.getString("distance_unit"));
        assertEquals(50, prefs.getInteger("distance"));
        // A second screen built from the same preferences shows the choices, with the unit spelt
        // out after the value, e.g. 50 and mile give "50 miles".
        SettingsActivity reopened = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(selected(reopened, R.id.btnMale));
        assertFalse(selected(reopened, R.id.btnFemale));
        assertTrue(selected(reopened, R.id.btnMile));
        assertEquals("50 miles", text(reopened.getWindow().getDecorView(), R.id.tvValue));

        Switch hideAge = reopened.findViewById(R.id.cbHideAge);
        // Without a subscription the switch turns straight back off and a prompt opens instead.
        hideAge.performClick();
        assertFalse(hideAge.isChecked());
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.subscribe_message_generic), text(prompt.getWindow().getDecorView(), R.id.tvMessage));
        prompt.findViewById(R.id.btnAction).performClick();
        assertEquals(SubscriptionActivity.class.getName(),
                shadowOf(reopened).getNextStartedActivity().getComponent().getClassName());
        // The attempt is logged as a journey step with value hide_age. No profile update is sent,
        // and the stored showAge stays 1.
        until("the journey step is logged", () -> !server.requests("UserJourney.php").isEmpty());
        assertEquals("hide_age", server.requests("UserJourney.php").get(0).get("valueStr"));
        assertTrue(server.requests("Profiling.php").isEmpty());
        assertEquals("1", prefs.getString("showAge"));

        // Seeded so the next step can show that going back clears it.
        prefs.setString("last_discovery", "2024-01-01");
        reopened.onBackPressed();
        assertNull(prefs.getString("last_discovery"));
        // Back starts a fresh home screen in a new, cleared task and finishes settings.
        Intent home = shadowOf(reopened).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
        assertTrue(reopened.isFinishing());
    }

    @Test
    public void aSubscriberHidesAgeThenDistanceOnTheServer() throws Exception {
        // Marks the user as subscribed, so the switches go straight to the server.
        prefs.setBoolean("is_subscribed", true);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        settings.findViewById(R.id.cbHideAge).performClick();
        // Each switch sends its own Profiling request; waiting for the first one before the second
        // click keeps their order fixed.
        until("age hidden", () -> server.requests("Profiling.php").size() == 1);
        settings.findViewById(R.id.cbHideDistance).performClick();
        until("distance hidden", () -> server.requests("Profiling.php").size() == 2
                && app.getString(R.string.updated).equals(ShadowToast.getTextOfLatestToast()));

        List<Map<String, String>> sent = server.requests("Profiling.php");
        // The first request hides age while distance is still shown; after the second, the server
        // profile has both at 0.
        assertEquals("0", sent.get(0).get("showAge"));
        assertEquals("1", sent.get(0).get("showMyDistance"));
        assertEquals("0", server.profile("me").get("showAge"));
        assertEquals("0", server.profile("me").get("showMyDistance"));
        assertTrue(((Switch) settings.findViewById(R.id.cbHideAge)).isChecked());
        assertTrue(((Switch) settings.findViewById(R.id.cbHideDistance)).isChecked());
    }

    @Test
    public void aReloadedLocationWithoutAFixYetIsTakenFromTheNextUpdate() throws Exception {
        // Permissions and a last known fix are set up before the screen is built.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        OnboardingActivityTest.gpsFix(true);
        LocationManager locations = app.getSystemService(LocationManager.class);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, OnboardingActivityTest.fix(0));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Reload asks for confirmation, and the positive button goes ahead.
        settings.findViewById(R.id.llReloadLocation).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog loading = ShadowDialog.getLatestDialog();
        // After idling, the loading dialog is still up, so the fix that was already known was not
        // taken.
        assertTrue(loading.isShowing());

        // A new update arriving closes the loading dialog and sends the profile.
        shadowOf(locations).simulateLocation(OnboardingActivityTest.fix(90.41));
        until("the fix closes the loading dialog and the profile is sent",
                () -> !loading.isShowing() && !server.requests("Profiling.php").isEmpty());
    }

    /** A chosen button is drawn white on red; the others keep the title colour. */
    private boolean selected(SettingsActivity activity, int id) {
        // Compares the current text colour with white; any other colour counts as not chosen.
        return ((Button) activity.findViewById(id)).getCurrentTextColor() == app.getColor(R.color.white);
    }
}
