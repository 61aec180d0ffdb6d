/*
 * Robolectric tests that open UserProfileActivity the way a card or a match does, through
 * ActivityUtils.invokeUserProfileActivity. Each test builds the viewed user u2 with bea() and
 * opens the screen with open(). The tests then check the fields shown on screen, the interest list
 * that loads from the local ApiServer, the push sent to the viewed user, and the chat intent
 * started by the message button. setUp sets the signed-in profile before any screen opens, and the
 * push test reads that profile's id back.
 */
package com.ixronix.coffee.activity;

import static com.ixronix.coffee.TestViews.row;
import static com.ixronix.coffee.TestViews.text;
import static com.ixronix.coffee.TestViews.until;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixronix.coffee.R;
import com.ixronix.coffee.data.loader.MyProfileInfo;
import com.ixronix.coffee.data.preference.AppPreference;
import com.ixronix.coffee.model.ProfilePhotoModel;
import com.ixronix.coffee.model.UserModel;
import com.ixronix.coffee.network.BackgroundRequests;
import com.ixronix.coffee.utility.ActivityUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import apiserver.ApiServer;

/** J16: Bea's profile opened from a card or a match, as ActivityUtils.invokeUserProfileActivity opens it. */
@RunWith(RobolectricTestRunner.class)
public class UserProfileActivityTest {

    /**
     * Kept so that a test can seed the server with data and later read what it received, such as
     * synced interests and sent pushes.
     */
    private ApiServer server;
    private Application app;

    @Before
    public void setUp() {
        server = ApiServer.startOnce();
        app = RuntimeEnvironment.getApplication();
        // The signed-in user "me" must exist before the profile opens; the first test checks that
        // the push to u2 carries userId "me".
        MyProfileInfo.setData(app, new UserModel("me", "Me", null, "android", "topic_me"));
    }

    @Test
    public void profileShowsNameAgeDistanceBioWorkAndMarkedInterestsAndTellsThemOfTheView() throws Exception {
        // syncInterests runs in the background, so the next line waits until the server holds both
        // interests. Only then does the profile's own request find them.
        BackgroundRequests.getInstance().syncInterests(app, "u2", new ArrayList<>(Arrays.asList("travel", "coffee")), "1");
        until("Bea's interests are on the server", () -> server.interestsOf("u2").size() == 2);
        // Here showAge and showDistance are both "1", so age "27" and the distance both appear in
        // the assertions below.
        UserProfileActivity activity = open(bea("27", "1", "1", "Coffee first", "Hill", "Designer", "Ink"), false);
        View screen = activity.findViewById(android.R.id.content);

        assertEquals("Bea, 27", text(screen, R.id.tvNameAge));
        // The distance "3" comes from setDistance in bea(). With no unit preference set, it reads
        // in km; the third test sets miles and gets "3 miles away" from the same value.
        assertEquals("3 km away", text(screen, R.id.tvDistance));
        assertEquals("Coffee first", text(screen, R.id.tvBio));
        assertEquals("Hill", text(screen, R.id.tvSchool));
        // With both job and company, they join as the job, a line break, then "At " and the
        // company. With only a company, as in the third test, just "At Ink" is shown.
        assertEquals("Designer\nAt Ink", text(screen, R.id.tvJob));
        // The profile was opened with matched false, and the message button is then hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.fabMessage).getVisibility());

        RecyclerView interests = activity.findViewById(R.id.recyclerView);
        // The adapter fills only after the interest request returns, so the test waits on its item
        // count instead of asserting at once.
        until("interests load", () -> interests.getAdapter().getItemCount() == 2);
        // Rows come out capitalised and in the order they were synced.
        assertEquals("Travel", text(row(interests, 0), R.id.tvValue));
        assertEquals("Coffee", text(row(interests, 1), R.id.tvValue));

        // The push to the viewed user goes out in the background, so the test waits until the
        // server has recorded one.
        until("Bea is told", () -> !server.sentMessages().isEmpty());
        ApiServer.Push push = server.sentMessages().get(0);
        // The push goes to the viewed user's topic, taken from bea(), not to the signed-in user's
        // topic.
        assertEquals("topic_u2", push.topic());
        assertEquals(24, new JSONObject(push.data()).getInt("type"));
        assertEquals("me", new JSONObject(push.data()).getString("userId"));
    }

    @Test
    public void hiddenAgeAndDistanceAndEmptySectionsAreLeftOut() throws Exception {
        // showAge and showDistance are "0". Bio, job and company are null and school is "". The
        // loop below shows that both null and empty text hide a section.
        UserProfileActivity activity = open(bea("27", "0", "0", null, "", null, null), false);
        View screen = activity.findViewById(android.R.id.content);

        assertEquals("Bea", text(screen, R.id.tvNameAge));
        for (int id : new int[]{R.id.llDistance, R.id.llBio, R.id.llSchool, R.id.llJob}) {
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }
        // This test syncs no interests for u2. The test waits until the progress bar is gone,
        // meaning the load has finished, before checking that the interests section is hidden.
        until("no interests: section hidden", () -> activity.findViewById(R.id.pbLoader).getVisibility() == View.GONE);
        assertEquals(View.GONE, activity.findViewById(R.id.llInterests).getVisibility());
    }

    @Test
    public void aMatchShowsMilesWhenChosenAndTheMessageButtonOpensTheChat() throws Exception {
        // The unit preference is written before the activity is built, so the screen already sees
        // "mile" when it shows the distance.
        AppPreference.getInstance(app).setString("distance_unit", "mile");
        // An age of "0" drops the age from the name line even though showAge is "1". Passing
        // matched as true makes the message button usable.
        UserProfileActivity activity = open(bea("0", "1", "1", null, null, null, "Ink"), true);
        View screen = activity.findViewById(android.R.id.content);

        assertEquals("Bea", text(screen, R.id.tvNameAge));
        assertEquals("3 miles away", text(screen, R.id.tvDistance));
        assertEquals("At Ink", text(screen, R.id.tvJob));
        // Clicking the button starts MessagingActivity and passes the viewed user as a parcel
        // under "user_model".
        activity.findViewById(R.id.fabMessage).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessagingActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("u2", ((UserModel) chat.getParcelableExtra("user_model")).getUserId());
    }

    /**
     * Builds u2 with only the fields these tests vary as parameters; the rest of the constructor
     * values are fixed. The photo URL points at the local server, so any image load goes to the
     * test server.
     */
    private static UserModel bea(String age, String showAge, String showDistance, String bio, String school, String job, String company) {
        UserModel bea = new UserModel("u2", "Bea", null, null, null, null, "female", age, "1998-04-02", "1", null, null,
                "23.80", "90.42", bio, job, company, school, showAge, showDistance, "phone", "android", "topic_u2");
        bea.setDistance("3");
        bea.setPhotos(new ArrayList<>(Collections.singletonList(new ProfilePhotoModel("0", ApiServer.startOnce().baseUrl() + "files/bea.png"))));
        return bea;
    }

    /**
     * Starts from a plain host activity and passes a view whose transition name is "photo", as a
     * card would be. ActivityUtils then records the intent, and Robolectric does not launch it, so
     * the intent is read back and UserProfileActivity is built from it.
     */
    private static UserProfileActivity open(UserModel user, boolean matched) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        View card = new View(from);
        card.setTransitionName("photo");
        ActivityUtils.getInstance().invokeUserProfileActivity(from, user, matched, card);
        return Robolectric.buildActivity(UserProfileActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }
}
