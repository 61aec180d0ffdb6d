/*
 * Drives OnboardingActivity, reached through ActivityUtils.invokeOnboardingActivity with a
 * LoginModel, across its four pager pages. It then checks what registration sent to the local API
 * server's Profiling.php, and which photos and interests the server stored. Location comes from
 * the shadow LocationManager: gpsFix and fix set the GPS provider and its last known fix, and the
 * tests expect that fix as latitude 23.78 and longitude 90.41 in the request. photo and pick are
 * package-visible, and MessagingActivityTest reuses them for its picker flow. submit jumps to the
 * last page, taps the tick, then checks which page the pager lands on and what toast appears.
 */
package com.ixronix.coffee.activity;

import static com.ixronix.coffee.TestViews.row;
import static com.ixronix.coffee.TestViews.until;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixronix.coffee.R;
import com.ixronix.coffee.TestViews;
import com.ixronix.coffee.data.loader.MyProfileInfo;
import com.ixronix.coffee.data.preference.AppPreference;
import com.ixronix.coffee.fragment.InterestFragment;
import com.ixronix.coffee.fragment.ProfileInfoFragment;
import com.ixronix.coffee.fragment.ProfilePhotoFragment;
import com.ixronix.coffee.login.LoginModel;
import com.ixronix.coffee.utility.ActivityUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Map;

import javax.imageio.ImageIO;

import apiserver.ApiServer;

/**
 * J4: a phone-signed-in user creates a profile on the onboarding pages (info, photos, looking for,
 * interests), opened as ProfileLinkerActivity opens them; the local API server is the server.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardingActivityTest {

    private ApiServer server;
    private Application app;

    @Before
    public void setUp() {
        server = ApiServer.startOnce();
        app = RuntimeEnvironment.getApplication();
        MyProfileInfo.updateMyProfileData(app); // a fresh process has no cached profile
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void earlierProfileWithPickedPhotoAndInterestRegistersAndOpensHome() throws Exception {
        // This earlier record shares only the phone number with login(null), whose userId is u-7.
        // The assertions expect the form to be filled from this record and the request to carry
        // its userId old-7.
        server.storeProfile(Map.of("userId", "old-7", "name", "Ada", "phone", "+447400123456",
                "gender", "female", "birthDate", "1995-12-10"));
        gpsFix(true);
        OnboardingActivity activity = open(login(null)).get();

        assertEquals("Ada", ((EditText) page(activity, ProfileInfoFragment.class).findViewById(R.id.etName)).getText().toString());

        RecyclerView slots = page(activity, ProfilePhotoFragment.class).findViewById(R.id.recyclerView);
        row(slots, 0).findViewById(R.id.rlParent).performClick();
        // Tapping an empty slot opens a choice dialog; item 0 leads to the picker that pick
        // answers.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // Photo
        pick(activity, photo("me.png"));
        until("the photo fills slot 0", () -> row(slots, 0).findViewById(R.id.llPlaceholder).getVisibility() == View.GONE);

        RecyclerView interests = page(activity, InterestFragment.class).findViewById(R.id.recyclerView);
        // Twelve interests are expected; row 1 is saved on the server as "travel".
        until("interests load", () -> interests.getAdapter().getItemCount() == 12);
        row(interests, 1).findViewById(R.id.cvParent).performClick(); // Travel

        for (int i = 0; i < 4; i++) activity.findViewById(R.id.btnGetStarted).performClick(); // 3 pages on, then the tick
        // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity on the
        // next line still finds it.
        until("home opens", () -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AppPreference.getInstance(app).getBoolean("login"));

        Map<String, String> sent = server.requests("Profiling.php").get(0);
        assertEquals("old-7", sent.get("userId"));
        assertEquals("Ada", sent.get("name"));
        assertEquals("female", sent.get("gender"));
        assertEquals("1995-12-10", sent.get("birthDate"));
        // The coordinates arrive as strings matching the fix that gpsFix(true) set.
        assertEquals("23.78", sent.get("latitude"));
        assertEquals("90.41", sent.get("longitude"));
        // Photo and interest uploads finish after registration, so the test waits for both.
        until("photo and interest synced", () -> server.photos("old-7").containsKey("0") && !server.interestsOf("old-7").isEmpty());
        assertEquals(Collections.singleton("travel"), server.interestsOf("old-7"));
    }

    @Test
    public void eachMissingFieldLandsOnItsPageWithItsMessage() throws Exception {
        OnboardingActivity activity = open(login(null)).get();
        View info = page(activity, ProfileInfoFragment.class);

        // With every field empty, the tick returns to page 0 with the name message; each field
        // filled moves the message on to the next missing one.
        submit(activity, 0, R.string.empty_name);
        ((EditText) info.findViewById(R.id.etName)).setText("Bea");
        submit(activity, 0, R.string.select_gender);
        info.findViewById(R.id.tvFemale).performClick();
        submit(activity, 0, R.string.select_birth_date);

        // A birth date exactly 17 years ago is rejected with the age_limit toast, and the date
        // field stays empty.
        Calendar underAge = Calendar.getInstance();
        underAge.add(Calendar.YEAR, -17);
        pickDate(info, underAge.get(Calendar.YEAR), underAge.get(Calendar.MONTH), underAge.get(Calendar.DAY_OF_MONTH));
        assertEquals(app.getString(R.string.age_limit), ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) info.findViewById(R.id.tvDob)).getText().toString());
        // Calendar months start at 0, so month 0 is shown as January: "1999-01-31".
        pickDate(info, 1999, 0, 31);
        assertEquals("1999-01-31", ((TextView) info.findViewById(R.id.tvDob)).getText().toString());

        // Once the info page is complete, a missing photo lands the user on page 1.
        submit(activity, 1, R.string.upload_profile_photo);
        // No failed validation sends a registration request.
        assertTrue(server.requests("Profiling.php").isEmpty());
    }

    @Test
    public void withoutGpsTheUserIsAskedAndTheLinkedPictureRegistersOnceAFixComes() throws Exception {
        server.storeProfile(Map.of("userId", "u-7", "name", "Ada", "gender", "male", "birthDate", "1990-05-01"));
        // The provider is disabled and has no fix, so the activity asks for GPS as soon as it
        // opens.
        gpsFix(false);
        File picture = photo("google.png");
        ActivityController<OnboardingActivity> controller = open(login(picture.getAbsolutePath()));
        OnboardingActivity activity = controller.get();

        AlertDialog cancelled = ShadowAlertDialog.getLatestAlertDialog();
        cancelled.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs the work that dismissing the dialog posted.
        shadowOf(Looper.getMainLooper()).idle();
        // Pausing and resuming must show a new prompt, because the cancelled one is not reused.
        controller.pause().resume(); // asked again
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(cancelled, prompt);
        assertEquals(app.getString(R.string.gps_dialog_msg), shadowOf(prompt).getMessage().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button opens the system location settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // Message 0 means no toast is expected: the tick stays on page 3 and the error appears in
        // the snackbar instead.
        submit(activity, 3, 0);
        TextView snackbar = activity.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(app.getString(R.string.location_error), snackbar.getText().toString());
        assertTrue(server.requests("Profiling.php").isEmpty());

        gpsFix(true);
        // The resume after gpsFix(true) is when the activity can read the new fix.
        controller.pause().resume(); // back from the location settings
        activity.findViewById(R.id.btnGetStarted).performClick();
        until("photo synced", () -> server.photos("u-7").containsKey("0"));
        Map<String, String> sent = server.requests("Profiling.php").get(0);
        assertEquals("23.78", sent.get("latitude"));
        assertEquals("male", sent.get("gender"));
        // The linked picture from the login model is uploaded byte for byte as photo 0.
        assertArrayEquals(Files.readAllBytes(picture.toPath()), server.file(server.photos("u-7").get("0")));
    }

    @Test
    public void aFixAtLongitudeZeroCanBeRetriedAndAWaitingRequestGoesOnAfterAPause() throws Exception {
        server.storeProfile(Map.of("userId", "u-7", "name", "Ada", "gender", "male", "birthDate", "1990-05-01"));
        gpsFix(true);
        LocationManager locations = app.getSystemService(LocationManager.class);
        // A fix whose longitude is 0 replaces the one gpsFix just set; the test expects it to be
        // rejected with the location error.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(0));
        ActivityController<OnboardingActivity> controller = open(login(photo("me.png").getAbsolutePath()));
        OnboardingActivity activity = controller.get();
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the loading dialog is closed
        TextView snackbar = activity.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(app.getString(R.string.location_error), snackbar.getText().toString());

        // Clearing the last known fix means the retry has to wait for a live location update.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        activity.findViewById(android.support.design.R.id.snackbar_action).performClick(); // Try again
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // Pausing and resuming while the retry waits must not lose it: the later simulated fix
        // still closes the loading dialog.
        controller.pause().resume();
        shadowOf(locations).simulateLocation(fix(90.41));
        until("the fix closes the loading dialog", () -> !loading.isShowing());
        submit(activity, 3, 0);
        until("registered", () -> !server.requests("Profiling.php").isEmpty());
        // The request carries the longitude of the simulated fix, not the rejected 0.
        assertEquals("90.41", server.requests("Profiling.php").get(0).get("longitude"));
    }

    @Test
    public void interestsThatCannotLoadStopTheLoaderAndSaySo() throws Throwable {
        // Offline, the interests page fails to load; it shows the failure toast and hides its
        // loader.
        TestViews.offline(() -> {
            View interests = page(open(login(null)).get(), InterestFragment.class);
            until("the failure is shown", () -> app.getString(R.string.failed).equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(View.GONE, interests.findViewById(R.id.pbLoader).getVisibility());
        });
    }

    /** A small real image where the picker finds pictures. */
    static File photo(String name) throws Exception {
        // The image is written to the app's external files directory, so its absolute path can be
        // handed to the picker result.
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        image.setRGB(5, 5, 0xC0FFEE);
        ImageIO.write(image, "png", file);
        return file;
    }

    /** Answers the file picker the activity (or its fragment) opened with one chosen file. */
    static void pick(Activity activity, File file) {
        // The for-result record supplies the picker intent that receiveResult needs to route the
        // answer back.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // This also drains the same launch from the plain started queue, so later
        // getNextStartedActivity checks do not return the picker.
        shadowOf(activity).getNextStartedActivity(); // the picker screen; its answer follows
        ArrayList<String> paths = new ArrayList<>(Collections.singletonList(file.getAbsolutePath()));
        // The answer lists the single path under SELECTED_PHOTOS.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", paths));
    }

    /**
     * A phone sign-in for u-7. picture is null for no linked picture, or a file path that
     * onboarding treats as the linked picture.
     */
    private LoginModel login(String picture) {
        LoginModel login = new LoginModel();
        login.setUserId("u-7");
        login.setPhone("+447400123456");
        login.setPhoneLocal("7400123456");
        login.setType("phone");
        login.setProfilePic(picture);
        return login;
    }

    private ActivityController<OnboardingActivity> open(LoginModel login) throws Exception {
        // A bare activity starts the onboarding intent through ActivityUtils, and that started
        // intent builds OnboardingActivity, so its extras arrive exactly as the app packs them.
        Activity linker = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityUtils.getInstance().invokeOnboardingActivity(linker, login);
        ActivityController<OnboardingActivity> controller =
                Robolectric.buildActivity(OnboardingActivity.class, shadowOf(linker).getNextStartedActivity()).setup();
        // Waits for at least four fragments, one per page, since page looks them up by type.
        until("the pages are built", () -> controller.get().getSupportFragmentManager().getFragments().size() >= 4);
        return controller;
    }

    static void gpsFix(boolean on) {
        LocationManager locations = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        // An enabled provider gets a fix at longitude 90.41; a disabled one gets no fix at all.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, on ? fix(90.41) : null);
    }

    static Location fix(double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(23.78);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    /**
     * Returns the root view of the first fragment of the given type, and fails the test if no such
     * page exists.
     */
    static View page(OnboardingActivity activity, Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return fragment.getView();
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /** Swipes to the last page and taps the tick; the pager then shows the page, with the message (if any). */
    private void submit(OnboardingActivity activity, int landsOn, int message) {
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // Index 3 is the last of the four pages.
        pager.setCurrentItem(3);
        // Clearing toasts first lets the null check below mean that this tap showed none.
        ShadowToast.reset();
        activity.findViewById(R.id.btnGetStarted).performClick();
        // Idling runs any pager moves and toasts the tap posted, before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(landsOn, pager.getCurrentItem());
        if (message == 0) assertNull(ShadowToast.getTextOfLatestToast());
        else assertEquals(app.getString(message), ShadowToast.getTextOfLatestToast());
    }

    private static void pickDate(View info, int year, int month, int day) {
        info.findViewById(R.id.llDob).performClick();
        // Tapping the date row opens a DatePickerDialog, which is the latest dialog shown.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // month is 0-based, as in Calendar.
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
