/*
 * Every test begins from setUp, which starts the shared ApiServer, grants storage permissions,
 * stores a local profile through MyProfileInfo and a matching one on the server, and syncs one
 * picture into slot 0, waiting until the local photo list holds it. Most tests then build
 * EditProfileActivity under Robolectric, drive its views, and check the server's recorded profile,
 * photos and requests as well as the local copy. Saves and uploads run in the background, so
 * results are polled with until() rather than read right after a click. Two tests bind
 * ProfilePicAdapter or run ImageAnalyzer directly.
 */
package com.ixronix.coffee.activity;

import static com.ixronix.coffee.TestViews.row;
import static com.ixronix.coffee.TestViews.until;
import static com.ixronix.coffee.activity.OnboardingActivityTest.photo;
import static com.ixronix.coffee.activity.OnboardingActivityTest.pick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.AsyncTask;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixronix.coffee.R;
import com.ixronix.coffee.adapter.ProfilePicAdapter;
import com.ixronix.coffee.ai.ImageAnalyzer;
import com.ixronix.coffee.data.loader.MyProfileInfo;
import com.ixronix.coffee.data.preference.AppPreference;
import com.ixronix.coffee.model.ProfilePhotoModel;
import com.ixronix.coffee.model.UserModel;
import com.ixronix.coffee.network.BackgroundRequests;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import javax.imageio.ImageIO;

import apiserver.ApiServer;

/**
 * J15: the signed-in user edits the profile onboarding left (name, gender, photo slots, interests),
 * and the face check of its pictures.
 */
@RunWith(RobolectricTestRunner.class)
public class EditProfileActivityTest {

    /**
     * Started once and reused; it holds the profiles, photos, interests and request logs that the
     * asserts read.
     */
    private ApiServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.startOnce();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The school value "Hill,Bay" is read back as college "Bay" in the form and must reach the
        // server unchanged as "Hill,Bay" when only name and gender change.
        UserModel me = new UserModel("me", "Ada", "+447400123456", "7400123456", null, null, "female", "29", "1995-12-10", "1",
                null, null, "23.78", "90.41", "Tea first", "Barista", "Bean Co", "Hill,Bay", "1", "1", "phone", "android", "topic_me");
        MyProfileInfo.setData(app, me);
        server.storeProfile(Map.of("userId", "me", "name", "Ada", "gender", "female", "birthDate", "1995-12-10"));
        // Slot 0 must hold a picture before each test, since submit refuses a profile whose first
        // slot is empty; until() waits for the upload to show in the local photo list.
        BackgroundRequests.getInstance().syncProfilePictures(app, "me",
                new ArrayList<>(Collections.singletonList(new ProfilePhotoModel("0", photo("first.png").getAbsolutePath()))));
        until("slot 0 is on the server", () -> MyProfileInfo.getPhotos(app).size() == 1);
    }

    @Test
    public void prefilledProfileIsSavedWithNewNameAndGenderAndAPhotoIsAddedThenRemoved() throws Exception {
        EditProfileActivity activity = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        EditText name = activity.findViewById(R.id.etName);
        assertEquals("Ada", name.getText().toString());
        assertEquals(R.id.female, ((RadioGroup) activity.findViewById(R.id.rbGender)).getCheckedRadioButtonId());
        assertEquals("1995-12-10", ((TextView) activity.findViewById(R.id.tvDob)).getText().toString());
        assertEquals("Bay", ((EditText) activity.findViewById(R.id.etCollage)).getText().toString());

        RecyclerView slots = activity.findViewById(R.id.recyclerView);
        // Slot 1 starts empty; tapping it opens a chooser whose item 0 is Photo, and pick() is
        // then given second.png for the activity.
        row(slots, 1).findViewById(R.id.rlParent).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // Photo
        pick(activity, photo("second.png"));
        until("the face check tips show", () -> activity.findViewById(R.id.llTips).getVisibility() == View.VISIBLE);

        name.setText("Ada Lovelace");
        ((RadioGroup) activity.findViewById(R.id.rbGender)).check(R.id.male);
        activity.findViewById(R.id.btnSubmit).performClick();
        // The profile_updated toast marks the end of the save, so the server and local profile are
        // read only after it.
        until("saved", () -> app.getString(R.string.profile_updated).equals(ShadowToast.getTextOfLatestToast()));
        Map<String, String> saved = server.profile("me");
        assertEquals("Ada Lovelace", saved.get("name"));
        assertEquals("male", saved.get("gender"));
        assertEquals("Hill,Bay", saved.get("school"));
        assertEquals("male", MyProfileInfo.getMyProfile(app).getGender());
        // The slot 1 upload finishes separately from the profile save, so it gets its own wait;
        // the server then holds keys 0 and 1 in that order.
        until("the photo reaches slot 1", () -> MyProfileInfo.getPhotos(app).size() == 2);
        assertEquals(Arrays.asList("0", "1"), new ArrayList<>(server.photos("me").keySet()));

        // Item 1 of the same chooser removes the picture; the server drops slot 1, the row falls
        // back to its placeholder and the local list shrinks to one.
        row(slots, 1).findViewById(R.id.rlParent).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // Remove
        until("slot 1 is emptied on the server", () -> server.photos("me").size() == 1);
        assertEquals(View.VISIBLE, row(slots, 1).findViewById(R.id.llPlaceholder).getVisibility());
        assertEquals(1, MyProfileInfo.getPhotos(app).size());
    }

    @Test
    public void aProfileWithoutGenderOpensAndAnEmptyCollegeKeepsTheUniversityInItsPlace() throws Exception {
        UserModel me = MyProfileInfo.getMyProfile(app);
        me.setGender(null);
        MyProfileInfo.setData(app, me);
        EditProfileActivity activity = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        // With no stored gender the form opens with male checked.
        assertEquals(R.id.male, ((RadioGroup) activity.findViewById(R.id.rbGender)).getCheckedRadioButtonId());

        ((EditText) activity.findViewById(R.id.etCollage)).setText("");
        ((EditText) activity.findViewById(R.id.etUniversity)).setText("State");
        activity.findViewById(R.id.btnSubmit).performClick();
        until("saved", () -> app.getString(R.string.profile_updated).equals(ShadowToast.getTextOfLatestToast()));
        // A second activity reads the saved profile back, so an empty college must stay empty
        // instead of the university value moving into its place.
        EditProfileActivity reopened = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        assertEquals("", ((EditText) reopened.findViewById(R.id.etCollage)).getText().toString());
        assertEquals("State", ((EditText) reopened.findViewById(R.id.etUniversity)).getText().toString());
    }

    @Test
    public void interestsShowTheirMarksAndEachTapIsSentAlone() throws Exception {
        // Seeding sends one SyncInterests.php request, so after the two taps below three requests
        // are expected, one per tap.
        BackgroundRequests.getInstance().syncInterests(app, "me", new ArrayList<>(Collections.singletonList("coffee")), "1");
        until("marked", () -> !server.interestsOf("me").isEmpty());
        EditProfileActivity activity = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        RecyclerView chips = activity.findViewById(R.id.rvInterests);
        until("interests load", () -> chips.getAdapter().getItemCount() == 12);
        int yellow = app.getResources().getColor(R.color.btnYellow);
        // Position 10 is the coffee chip; its yellow card shows the seeded interest is marked.
        assertEquals(yellow, ((CardView) row(chips, 10).findViewById(R.id.cvParent)).getCardBackgroundColor().getDefaultColor());

        row(chips, 1).findViewById(R.id.cvParent).performClick(); // Travel on
        row(chips, 10).findViewById(R.id.cvParent).performClick(); // Coffee off
        until("both reach the server", () -> server.requests("SyncInterests.php").size() == 3);
        // Only travel remains on the server: the coffee tap removed it and the travel tap added
        // its own.
        assertEquals(Collections.singleton("travel"), server.interestsOf("me"));
        assertEquals(yellow, ((CardView) row(chips, 1).findViewById(R.id.cvParent)).getCardBackgroundColor().getDefaultColor());
    }

    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void aSlotThatPlayedAVideoShowsItsImageViewOnceEmptied() {
        // A slot first bound to clip.mp4 is rebound with no url; the video view must be hidden and
        // the image view shown again, not left as the video set them.
        ArrayList<ProfilePhotoModel> slots = new ArrayList<>(Collections.singletonList(new ProfilePhotoModel("0", "clip.mp4")));
        RecyclerView.Adapter adapter = new ProfilePicAdapter(app, slots);
        RecyclerView.ViewHolder slot = adapter.createViewHolder(new FrameLayout(app), 0);
        adapter.bindViewHolder(slot, 0);
        slots.get(0).setPhotoUrl(null);
        adapter.bindViewHolder(slot, 0);
        assertEquals(View.GONE, slot.itemView.findViewById(R.id.videoPlayer).getVisibility());
        assertEquals(View.VISIBLE, slot.itemView.findViewById(R.id.ivProfile).getVisibility());
    }

    @Test
    public void submitNeedsANameAndAPhotoInTheFirstSlot() throws Exception {
        EditProfileActivity activity = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        EditText name = activity.findViewById(R.id.etName);
        name.setText("");
        activity.findViewById(R.id.btnSubmit).performClick();
        assertEquals(app.getString(R.string.provide_all_info), ShadowToast.getTextOfLatestToast());

        name.setText("Ada");
        row(activity.findViewById(R.id.recyclerView), 0).findViewById(R.id.rlParent).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // Remove
        // Resetting the toasts keeps the first refusal from satisfying the second assert, which
        // checks that an empty first slot is refused too, with no Profiling.php request sent for
        // either.
        ShadowToast.reset();
        activity.findViewById(R.id.btnSubmit).performClick();
        assertEquals(app.getString(R.string.provide_all_info), ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests("Profiling.php").isEmpty());
    }

    /** ImageAnalyzer checks a profile picture with the same face detector, whose library is absent here. */
    @Test
    public void pictureCheckWithoutTheFaceLibraryNeitherWarnsNorDeactivatesNorPasses() throws Exception {
        // A 200x200 all-black PNG is uploaded to slot 1 so the check has a real server picture to
        // fetch.
        File picture = new File(app.getExternalFilesDir(null), "big.png");
        ImageIO.write(new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB), "png", picture);
        BackgroundRequests.getInstance().syncProfilePictures(app, "me",
                new ArrayList<>(Collections.singletonList(new ProfilePhotoModel("1", picture.getAbsolutePath()))));
        until("the picture is on the server", () -> server.photos("me").containsKey("1"));

        ImageAnalyzer check = new ImageAnalyzer();
        // The check runs as an AsyncTask on a plain activity with the server url of that picture
        // and the user id; once it finishes there must be no dialog and image_checked_ok must stay
        // false.
        check.execute(Robolectric.buildActivity(Activity.class).setup().get(), server.photos("me").get("1"), "me");
        until("the check ends", () -> check.getStatus() == AsyncTask.Status.FINISHED);
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(AppPreference.getInstance(app).getBoolean("image_checked_ok"));
    }
}
