/*
 * Checks the screen that follows phone sign-in, started the same way the app starts it. The first
 * test describes a Google account through coffee.google.* system properties and serves its picture
 * from a local HttpServer. It then follows the resulting login into onboarding and its
 * registration request. The second test runs with those properties unset. tearDown clears the
 * properties and stops the server after each test, so one test's account never reaches the other.
 */
package com.ixronix.coffee.activity;

import static com.ixronix.coffee.TestViews.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.common.SignInButton;
import com.ixronix.coffee.R;
import com.ixronix.coffee.fragment.ProfileInfoFragment;
import com.ixronix.coffee.login.LoginModel;
import com.ixronix.coffee.utility.ActivityUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import apiserver.ApiServer;

/**
 * J3: after phone sign-in, the Google account's profile is linked into the phone login, which
 * onboarding shows and registers, or Skip goes on with the phone login as it is.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileLinkerActivityTest {

    /**
     * Served at /me.jpg and compared byte for byte with the file that the login's picture path
     * names.
     */
    private static final byte[] PICTURE = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
    /**
     * Null unless the first test started it; tearDown stops it only in that case.
     */
    private HttpServer pictureHost;

    @After
    public void tearDown() {
        for (String key : new String[]{"name", "email", "picture", "birthdate"}) {
            System.clearProperty("coffee.google." + key);
        }
        if (pictureHost != null) {
            // Stops at once, with no delay for open exchanges.
            pictureHost.stop(0);
        }
    }

    @Test
    public void googleAccountAddsNamePictureAndBirthDateToPhoneLogin() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when the picture URL is
        // built.
        pictureHost = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        pictureHost.createContext("/me.jpg", exchange -> {
            // The declared length equals the array length, so the whole body is written before the
            // exchange is closed.
            exchange.sendResponseHeaders(200, PICTURE.length);
            exchange.getResponseBody().write(PICTURE);
            exchange.close();
        });
        pictureHost.start();
        System.setProperty("coffee.google.name", "Ada Byron");
        System.setProperty("coffee.google.email", "ada@example.com");
        System.setProperty("coffee.google.picture", "http://127.0.0.1:" + pictureHost.getAddress().getPort() + "/me.jpg");
        System.setProperty("coffee.google.birthdate", "1995-12-10");
        ProfileLinkerActivity activity = startWithPhoneLogin();

        SignInButton google = activity.findViewById(R.id.btn_login_google);
        // The button's first child is its label; the test checks its text and clicks it as a user
        // would.
        TextView label = (TextView) google.getChildAt(0);
        assertEquals(activity.getString(R.string.google_cap), label.getText().toString());
        label.performClick();
        Intent next = null;
        // Polls up to 100 times at 50 ms, about five seconds. The real sleep lets work outside the
        // main looper make progress, and idle runs whatever it posted back. If nothing is started,
        // next stays null and the next line fails.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        }

        assertEquals(OnboardingActivity.class.getName(), next.getComponent().getClassName());
        LoginModel login = next.getParcelableExtra("login_model");
        assertEquals("Ada Byron", login.getName());
        assertArrayEquals(PICTURE, Files.readAllBytes(new File(login.getProfilePic()).toPath()));
        // Lists this process's open descriptors, as the Linux /proc file system exposes them; none
        // of them may resolve to the saved picture.
        for (File fd : new File("/proc/self/fd").listFiles()) { // the download left its file closed
            assertNotEquals(new File(login.getProfilePic()).getCanonicalPath(), fd.getCanonicalPath());
        }
        assertEquals("1995-12-10", login.getBirthDate());
        // The phone login's id, number and type survive linking unchanged.
        assertEquals("u-7", login.getUserId());
        assertEquals("+447400123456", login.getPhone());
        assertEquals("phone", login.getType());

        // onboarding shows the linked name and birth date, and the registration carries them
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        OnboardingActivityTest.gpsFix(true);
        OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class, next).setup().get();
        // Waits until onboarding holds at least four fragments before it looks up the profile
        // page.
        until("the pages are built", () -> onboarding.getSupportFragmentManager().getFragments().size() >= 4);
        View info = OnboardingActivityTest.page(onboarding, ProfileInfoFragment.class);
        assertEquals("Ada Byron", ((EditText) info.findViewById(R.id.etName)).getText().toString());
        assertEquals("1995-12-10", ((TextView) info.findViewById(R.id.tvDob)).getText().toString());
        info.findViewById(R.id.tvFemale).performClick();
        for (int i = 0; i < 4; i++) onboarding.findViewById(R.id.btnGetStarted).performClick(); // 3 pages on, then the tick
        // The local API server, which records each request the app sends.
        ApiServer server = ApiServer.startOnce();
        until("the registration is sent", () -> !server.requests("Profiling.php").isEmpty());
        assertEquals("Ada Byron", server.requests("Profiling.php").get(0).get("name"));
        assertEquals("1995-12-10", server.requests("Profiling.php").get(0).get("birthDate"));
    }

    @Test
    public void withoutGoogleAccountUserStaysAndSkipPassesPhoneLoginUnchanged() {
        ProfileLinkerActivity activity = startWithPhoneLogin();
        SignInButton google = activity.findViewById(R.id.btn_login_google);

        // With no account properties set, tapping the label starts nothing.
        google.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.btnSkip).performClick();
        // Skip goes straight on, and the login carries no name, picture or birth date.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OnboardingActivity.class.getName(), next.getComponent().getClassName());
        LoginModel login = next.getParcelableExtra("login_model");
        assertEquals("u-7", login.getUserId());
        assertEquals("+447400123456", login.getPhone());
        assertEquals("7400123456", login.getPhoneLocal());
        assertEquals("phone", login.getType());
        assertNull(login.getName());
        assertNull(login.getProfilePic());
        assertNull(login.getBirthDate());
    }

    /**
     * Opens the linker the way phone sign-in does, with a phone login.
     */
    private ProfileLinkerActivity startWithPhoneLogin() {
        LoginModel phoneLogin = new LoginModel();
        phoneLogin.setUserId("u-7");
        phoneLogin.setPhone("+447400123456");
        phoneLogin.setPhoneLocal("7400123456");
        phoneLogin.setType("phone");
        // A plain Activity acts as the caller, so the intent that invokeLinkerActivity starts can
        // be captured from it and reused, extras and all, to build the linker.
        Activity phoneScreen = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityUtils.getInstance().invokeLinkerActivity(phoneScreen, phoneLogin);
        Intent intent = shadowOf(phoneScreen).getNextStartedActivity();
        return Robolectric.buildActivity(ProfileLinkerActivity.class, intent).setup().get();
    }
}
