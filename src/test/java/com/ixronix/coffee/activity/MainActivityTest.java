/*
 * Drives the real MainActivity and MatchActivity under Robolectric against the shared local
 * ApiServer and the Firebase database, checking what the app asks the server for, what it shows
 * and what it stores. signIn seeds my profile on the server and in MyProfileInfo and sets the
 * preferences that discovery reads, so every test starts signed in with a 100 km radius looking
 * for women. Each test places other users on the server with user(), a given number of km due
 * north, and only then starts an activity with start(). The test then waits with settle(), which
 * advances the main looper's clock while polling, and reads the outcome through cards(),
 * server.requests() and firebase().
 */
package com.ixronix.coffee.activity;

import static com.ixronix.coffee.TestViews.text;
import static com.ixronix.coffee.TestViews.until;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.ixronix.coffee.R;
import com.ixronix.coffee.TestViews;
import com.ixronix.coffee.app.TestCoffeeApplication;
import com.ixronix.coffee.data.database.loader.LoaderResult;
import com.ixronix.coffee.data.database.loader.UserDataLoader;
import com.ixronix.coffee.data.firebase.FirebaseDbProvider;
import com.ixronix.coffee.data.loader.MyProfileInfo;
import com.ixronix.coffee.data.preference.AppPreference;
import com.ixronix.coffee.dialogs.CustomPromptDialog;
import com.ixronix.coffee.model.UserModel;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

/**
 * J5 discovery, J6 swipe, J7 match and J20 upkeep: the signed-in "me" (a man at 23.78, 90.40 looking
 * for women within 100 km) on the real MainActivity and MatchActivity, the local API server as the
 * server; then the free messages, the once-a-day discovery refresh and the distance unit.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Dividing by 111.195 km per degree gives degrees per km, so a user placed 6 km north sits at
     * 23.78 + 6 × 0.008993 ≈ 23.8340 latitude on the same longitude.
     */
    private static final double LAT = 23.78, LNG = 90.40, KM = 1 / 111.195; // degrees of latitude per km

    /**
     * Set afresh in signIn before every test.
     */
    private ApiServer server;
    private Application app;
    private AppPreference prefs;

    @Before
    public void signIn() {
        server = ApiServer.startOnce();
        app = RuntimeEnvironment.getApplication();
        prefs = AppPreference.getInstance(app);
        Map<String, String> me = profile("me", "Me", "male", 0);
        server.storeProfile(me);
        MyProfileInfo.setData(app, new UserModel("me", "Me", "+8801700000000", "01700000000", null, null, "male", "24",
                "2000-01-01", "1", "Dhaka", "Bangladesh", me.get("latitude"), me.get("longitude"), null, null, null, null,
                "1", "1", "phone", "android", "topic_me"));
        // The discovery request is built from these values; the first test checks that they arrive
        // at GetNearestUsers.php as radius 100, female and km.
        prefs.setBoolean("login", true);
        prefs.setInteger("distance", 100);
        prefs.setString("distance_unit", "km");
        prefs.setString("interested_in", "female");
        prefs.setBoolean("bot_shown", true); // the bot cards land at random places
    }

    @Test
    public void discoveryShowsWomenWithinTheRadiusNearestFirst() throws Exception {
        // Only Ann and Cat qualify: Bob is male, and Dee at 300 km lies outside the 100 km radius.
        user("ann", "Ann", "female", 6);
        user("cat", "Cat", "female", 3);
        user("bob", "Bob", "male", 1);
        user("dee", "Dee", "female", 300);
        MainActivity main = start(null).get();

        settle("cards shown", () -> cards(main).size() == 2);
        // Nearest first, so Cat at 3 km comes before Ann at 6 km.
        assertEquals(Arrays.asList("Cat", "Ann"), cards(main));
        // The top card's subtitle starts with Cat's whole-number distance and the km label,
        // followed by the separator.
        assertTrue(text(top(main), R.id.tvSubtitle).startsWith("3" + app.getString(R.string.km_away) + " | "));
        // This is the first request recorded for the endpoint; userLimit 50 is set by the app, not
        // by this test.
        Map<String, String> asked = server.requests("GetNearestUsers.php").get(0);
        assertEquals(Arrays.asList("100", "female", "km", "50"),
                Arrays.asList(asked.get("radius"), asked.get("interestedIn"), asked.get("unit"), asked.get("userLimit")));
    }

    @Test
    public void anEmptyAreaWidensTheRadiusThenShowsTheEmptyViewAndRetrySearchesAgain() throws Exception {
        // No other users are stored, so every search comes back empty.
        MainActivity main = start(null).get();
        settle("empty view", () -> main.findViewById(R.id.rlEmpty).getVisibility() == View.VISIBLE);
        // Starting from the preference's 100, the app widens the radius step by step up to 4000
        // and then gives up with the empty view.
        assertEquals(Arrays.asList("100", "500", "1000", "2000", "4000"), radii());
        assertEquals(View.GONE, main.findViewById(R.id.rlContent).getVisibility());

        // Dee at 300 km lies beyond 100 but within 500.
        user("dee", "Dee", "female", 300);
        main.findViewById(R.id.btnRetry).performClick();
        settle("Dee's card", () -> cards(main).equals(Arrays.asList("Dee")));
        // Retry starts again at 100 and finds Dee at 500; only the first seven requests are
        // compared.
        assertEquals(Arrays.asList("100", "500", "1000", "2000", "4000", "100", "500"), radii().subList(0, 7));
    }

    @Test
    public void aLikeReachesTheServerAndFirebaseAndTheUserIsNotShownAgain() throws Exception {
        user("cat", "Cat", "female", 3);
        MainActivity main = start(null).get();
        settle("cards shown", () -> cards(main).size() == 1);

        // The like is checked in three places: the server reaction, Cat's reaction node keyed by
        // me, and my action_reaction node keyed by Cat, each holding 2.
        swipeTheLast(main, R.id.ibLike, "cat");
        assertEquals(Integer.valueOf(2), server.reaction("me", "cat"));
        assertEquals(2, (int) firebase("reaction/cat").get("me"));
        assertEquals(2, (int) firebase("action_reaction/me").get("cat"));
        // With the only card gone and the server already holding the reaction, the refill finds
        // nobody.
        settle("nobody left", () -> main.findViewById(R.id.rlEmpty).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aNonSubscriberGetsTheServersDailyAllowanceThenThePrompt() throws Exception {
        // Twelve women at 1 to 12 km, so U1 is on top and the stack shows three cards.
        for (int i = 1; i <= 12; i++) user("u" + i, "U" + i, "female", i);
        ActivityController<MainActivity> controller = start(null);
        MainActivity main = controller.get();
        // The free counter of 10 is read from the server's answer, and the wait also needs the
        // cards to be shown.
        settle("cards and quota", () -> cards(main).size() == 3 && prefs.getInteger("free") == 10);

        // the first swipe of the day starts the allowance, then 10 more
        for (int i = 1; i <= 11; i++) {
            // Copied because the lambda needs an effectively final value.
            final int swiped = i;
            main.findViewById(R.id.ibDislike).performClick();
            // Each step waits until the server holds one more reaction and the next user is on
            // top, so after the eleventh dislike U12 is on top.
            settle("swipe " + i, () -> server.requests("Reaction.php").size() == swiped && text(top(main), R.id.tvTitle).equals("U" + (swiped + 1)));
        }
        // The dialog count taken before the twelfth tap lets the wait spot a newly shown dialog
        // rather than an older one.
        int dialogs = ShadowDialog.getShownDialogs().size();
        main.findViewById(R.id.ibDislike).performClick();
        settle("limit prompt", () -> ShadowDialog.getShownDialogs().size() > dialogs);
        assertEquals(app.getString(R.string.please_subscribe), text(dialogView(), R.id.tvMessage));
        // The refused swipe leaves U12 in place and sends no reaction.
        assertEquals("U12", text(top(main), R.id.tvTitle));
        assertEquals(11, server.requests("Reaction.php").size());

        // The prompt's action opens SubscriptionActivity and logs one journey entry valued
        // reach_limit.
        dialogView().findViewById(R.id.btnAction).performClick();
        assertEquals(SubscriptionActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        settle("journey logged", () -> server.requests("UserJourney.php").size() == 1);
        assertEquals("reach_limit", server.requests("UserJourney.php").get(0).get("valueStr"));

        // the refused swipe changed no reaction: once subscribed, a Like is the card shown's
        server.setSubscribed("me", "coffee_daily", true);
        // Pausing and resuming makes the activity re-read the subscription from the server, which
        // sets is_subscribed.
        controller.pause().resume();
        settle("subscription synced", () -> prefs.getBoolean("is_subscribed"));
        // U12 is liked with 2, while U11 keeps the 3 from its dislike; no UpdateReaction call and
        // an empty Firebase node for U11 show that the refused swipe left no trace.
        swipeTheLast(main, R.id.ibLike, "u12");
        assertEquals(Integer.valueOf(2), server.reaction("me", "u12"));
        assertEquals(Integer.valueOf(3), server.reaction("me", "u11"));
        assertTrue(server.requests("UpdateReaction.php").isEmpty());
        assertTrue(firebase("reaction/u11").isEmpty());
    }

    @Test
    public void undoIsPromptedToNonSubscribersAndBringsTheCardBackOnceSubscribed() throws Exception {
        // Cat at 3 km is on top, with Ann under her.
        user("cat", "Cat", "female", 3);
        user("ann", "Ann", "female", 6);
        ActivityController<MainActivity> controller = start(null);
        MainActivity main = controller.get();
        settle("cards shown", () -> cards(main).size() == 2);
        main.findViewById(R.id.ibDislike).performClick();
        settle("Ann on top", () -> text(top(main), R.id.tvTitle).equals("Ann"));

        // Without a subscription, undo only prompts and Ann stays on top.
        main.findViewById(R.id.ibUndo).performClick();
        assertEquals(app.getString(R.string.subscribe_message_undo), text(dialogView(), R.id.tvMessage));
        assertEquals("Ann", text(top(main), R.id.tvTitle));

        // the user subscribes elsewhere; coming back syncs the state from the server
        server.setSubscribed("me", "coffee_daily", true);
        controller.pause().resume();
        settle("subscription synced", () -> prefs.getBoolean("is_subscribed"));
        // Once subscribed, undo puts Cat back on top at once and then updates her reaction to 3 on
        // the server and in Firebase.
        main.findViewById(R.id.ibUndo).performClick();
        assertEquals("Cat", text(top(main), R.id.tvTitle));
        settle("undo on the server", () -> server.requests("UpdateReaction.php").size() == 1);
        assertEquals("3", server.requests("UpdateReaction.php").get(0).get("reaction"));
        assertEquals(3, (int) firebase("reaction/cat").get("me"));
    }

    @Test
    public void herLikeAndMineOpenTheMatchScreenWhichStoresSyncsAndTellsHer() throws Throwable {
        user("cat", "Cat", "female", 3);
        MainActivity main = start(null).get();
        settle("cards shown", () -> cards(main).size() == 1);
        FirebaseDbProvider.getInstance().writeTargetReaction("cat", "me", 2); // Cat's app, as she likes me
        // The app is taken to have read her like once her entry under reaction/me has been
        // emptied.
        settle("her like read", () -> firebase("reaction/me").isEmpty());

        swipeTheLast(main, R.id.ibLike, "cat");
        // My like, following hers, makes the app start MatchActivity.
        settle("match screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent match = shadowOf(main).getNextStartedActivity();
        assertEquals(MatchActivity.class.getName(), match.getComponent().getClassName());

        // The intent MainActivity started is replayed into a real MatchActivity.
        ActivityController<MatchActivity> controller = Robolectric.buildActivity(MatchActivity.class, match).setup();
        MatchActivity screen = controller.get();
        settle("her profile", () -> screen.findViewById(R.id.llInfo).getVisibility() == View.VISIBLE);
        assertEquals("Cat", text(screen.findViewById(R.id.llInfo), R.id.tvName));
        assertEquals("You and Cat" + app.getString(R.string.like_each_other), text(screen.findViewById(R.id.llInfo), R.id.tvSubtitle));
        // The match must reach the server's match list for me, and a push must go to Cat's topic.
        settle("synced and told", () -> server.matchesOf("me").contains("cat") && !server.sentMessages().isEmpty());
        ApiServer.Push push = server.sentMessages().get(0);
        assertEquals("topic_cat", push.topic());
        assertEquals(23, new JSONObject(push.data()).getInt("type"));
        assertEquals("cat", ((List<UserModel>) LoaderResult.run(UserDataLoader.class, 22)).get(0).getUserId());

        // The SyncMatches count is taken before the rotation, so the test can see whether the
        // recreated screen sends another.
        int syncs = server.requests("SyncMatches.php").size();
        MatchActivity turned = controller.recreate().get(); // rotated: shown again, not announced again
        settle("her profile again", () -> turned.findViewById(R.id.llInfo).getVisibility() == View.VISIBLE);
        // A real-time pause gives any extra sync or push from the recreated screen time to reach
        // the server before the counts are compared.
        Thread.sleep(500);
        assertEquals(syncs, server.requests("SyncMatches.php").size());
        assertEquals(1, server.sentMessages().size());

        // Offline, a fresh MatchActivity for the same intent shows the failed toast and hides its
        // loader.
        TestViews.offline(() -> {
            MatchActivity failed = Robolectric.buildActivity(MatchActivity.class, match).setup().get();
            settle("the failure shown", () -> app.getString(R.string.failed).equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(View.GONE, failed.findViewById(R.id.pbLoader).getVisibility());
        });
    }

    @Test
    public void aPromptWithoutAListenerThatCannotBeCancelledClosesOnItsAction() {
        // The prompt cannot be cancelled and has no listener, so its action button alone must
        // dismiss it.
        CustomPromptDialog.showDialog(Robolectric.buildActivity(Activity.class).setup().get(), "Note", "OK",
                R.drawable.ic_game_banner, false, null);
        Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.btnAction).performClick();
        assertFalse(prompt.isShowing());
    }

    @Test
    public void upkeepSyncsStatusReadsTheCampaignAndTheSubscriptionLinkOpensPlans() throws Exception {
        prefs.setBoolean("bot_shown", false);
        // The deep link makes MainActivity open SubscriptionActivity straight away.
        MainActivity main = start(Uri.parse("ixronix://coffee/subscription_page")).get();
        assertEquals(SubscriptionActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Syncing the user status sets campaign_running, and with no users stored the empty view
        // follows.
        settle("campaign read", () -> prefs.getBoolean("campaign_running") && main.findViewById(R.id.rlEmpty).getVisibility() == View.VISIBLE);
        assertEquals("me", server.requests("SyncUserStatus.php").get(0).get("userId"));

        // with the campaign running, the first users found come with the gift notice to myself
        user("cat", "Cat", "female", 3);
        // Retry finds Cat, and because the campaign is running a push named Coffee Adda Gift goes
        // to my own topic.
        main.findViewById(R.id.btnRetry).performClick();
        settle("gift notice", () -> !server.sentMessages().isEmpty());
        assertEquals("topic_me", server.sentMessages().get(0).topic());
        assertEquals("Coffee Adda Gift", new JSONObject(server.sentMessages().get(0).data()).getString("name"));
    }

    @Test
    public void freeMessagesAreThreeTheFirstConfirmedThenThePrompt() throws Exception {
        user("cat", "Cat", "female", 3);
        MainActivity main = start(null).get();
        settle("cards shown", () -> cards(main).size() == 1);

        // The first tap shows the free-messages notice instead of opening a chat.
        main.findViewById(R.id.ibMessage).performClick();
        assertEquals(app.getString(R.string.subscribe_message_free), text(dialogView(), R.id.tvMessage));
        // Confirming the notice opens the first chat; the loop reads that intent at i = 0 and taps
        // again for the next two.
        dialogView().findViewById(R.id.btnAction).performClick();
        int dialogs = ShadowDialog.getShownDialogs().size();
        for (int i = 0; i < 3; i++) {
            if (i > 0) main.findViewById(R.id.ibMessage).performClick();
            Intent chat = shadowOf(main).getNextStartedActivity();
            assertEquals(MessagingActivity.class.getName(), chat.getComponent().getClassName());
            assertEquals("cat", ((UserModel) chat.getParcelableExtra("user_model")).getUserId());
        }
        // No prompt appeared during the three free chats.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        // The fourth tap is refused with the subscribe prompt, and its action opens
        // SubscriptionActivity.
        main.findViewById(R.id.ibMessage).performClick();
        assertEquals(app.getString(R.string.subscribe_message), text(dialogView(), R.id.tvMessage));
        dialogView().findViewById(R.id.btnAction).performClick();
        assertEquals(SubscriptionActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void discoveryAsksTheServerOnceADayElseReadsTheLocalDatabase() throws Exception {
        user("cat", "Cat", "female", 3);
        ActivityController<MainActivity> first = start(null);
        // The first day sends two GetNearestUsers requests; waiting for both makes the later count
        // start from a known 2.
        settle("first day", () -> cards(first.get()).size() == 1 && server.requests("GetNearestUsers.php").size() == 2);

        // Eve exists only on the server, so seeing her card proves that a server fetch happened.
        user("eve", "Eve", "female", 1);
        first.pause().stop().destroy();
        ActivityController<MainActivity> again = start(null);
        // On the same day the card comes from the local database, and no request is sent.
        settle("same day, local", () -> cards(again.get()).equals(Arrays.asList("Cat")));
        assertEquals(2, server.requests("GetNearestUsers.php").size());

        // An old last_discovery date makes the next start count as a new day.
        prefs.setString("last_discovery", "2000-01-01");
        again.pause().stop().destroy();
        MainActivity nextDay = start(null).get();
        // Eve at 1 km now tops Cat at 3 km.
        settle("next day, from the server", () -> cards(nextDay).equals(Arrays.asList("Eve", "Cat")));
    }

    @Test
    public void milesAreAskedForAndShownAndAHiddenDistanceIsLeftOut() throws Exception {
        // The unit is set before start, so the request carries mile.
        prefs.setString("distance_unit", "mile");
        user("cat", "Cat", "female", 3); // 1.9 miles
        Map<String, String> ann = profile("ann", "Ann", "female", 6);
        // showMyDistance 0 hides Ann's distance on her card.
        ann.put("showMyDistance", "0");
        server.storeProfile(ann);
        MainActivity main = start(null).get();

        settle("cards shown", () -> cards(main).size() == 2);
        assertEquals("mile", server.requests("GetNearestUsers.php").get(0).get("unit"));
        // Cat's 3 km is 3 / 1.609 ≈ 1.86 miles, and the card shows it as 2.
        assertTrue(text(top(main), R.id.tvSubtitle).startsWith("2" + app.getString(R.string.miles_away) + " | "));
        // Stripping the leading age leaves only the years-old label on Ann's card, with no
        // distance part.
        assertEquals(app.getString(R.string.years_old), text(card(main, 1), R.id.tvSubtitle).replaceAll("^\\d+", ""));
    }

    // ---- helpers ----

    private Map<String, String> profile(String id, String name, String gender, double km) {
        // Map.of is immutable, so its content is copied into a HashMap that callers such as the
        // miles test can add keys to; latitude moves km × KM degrees north and longitude stays
        // LNG.
        return new HashMap<>(Map.of("userId", id, "name", name, "gender", gender, "birthDate", "2000-01-01", "userType", "phone",
                "latitude", String.valueOf(LAT + km * KM), "longitude", String.valueOf(LNG), "lastActive", "2024-05-01 10:00:00"));
    }

    /** A user the given km north of me, as her sign-up stored her on the server. */
    private void user(String id, String name, String gender, double km) {
        server.storeProfile(profile(id, name, gender, km));
    }

    private ActivityController<MainActivity> start(Uri link) {
        // A null link leaves the intent without data; setup() takes the activity through create,
        // start and resume.
        Intent intent = new Intent(app, MainActivity.class).setData(link);
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** Waits, letting the main looper's clock run (card animations, delayed posts). */
    private static void settle(String what, BooleanSupplier condition) throws InterruptedException {
        // Each poll advances the paused main looper's clock by 100 ms, running the tasks due by
        // then, and only then checks the condition.
        until(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /**
     * Swipes the last card by its button, once the first discovery's background fetch is stored
     * (else it could store her again after the swipe removed her). At the card's end the swipe
     * posts the reaction and, the stack being empty, asks the server for more users: two requests
     * the app sends at once, and only a reaction the server already has keeps her out of its
     * answer. So the main looper is stepped up to that swipe and held until the reaction has
     * reached the server.
     */
    private void swipeTheLast(MainActivity main, int button, String userId) throws InterruptedException {
        // Waiting for TestCoffeeApplication.atRest is the wait for the first fetch described
        // above.
        until("the app at rest", TestCoffeeApplication::atRest);
        main.findViewById(button).performClick();
        // Running one main-looper task at a time stops the loop exactly when the content hides at
        // the card's end; the test fails after 10000 tasks.
        for (int task = 0; main.findViewById(R.id.rlContent).getVisibility() == View.VISIBLE; task++) {
            assertTrue("the card leaves", task < 10000);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // The reaction reaches the server while the main looper is not advanced, so this polls on
        // the real clock every 5 ms for up to 10 seconds.
        for (long end = System.currentTimeMillis() + 10000; server.reaction("me", userId) == null; Thread.sleep(5)) {
            assertTrue("reaction on the server", System.currentTimeMillis() < end);
        }
    }

    /** The card at a stack position (0 = top). */
    private static View card(MainActivity main, int position) {
        ViewGroup stack = main.findViewById(R.id.cardStackView);
        // Child views are in drawing order, so the last child is the top card: position 0 maps to
        // childCount - 1.
        return stack.getChildAt(stack.getChildCount() - 1 - position);
    }

    private static View top(MainActivity main) {
        return card(main, 0);
    }

    /** Names on the visible cards, top first (the stack shows up to three). */
    private static List<String> cards(MainActivity main) {
        List<String> names = new ArrayList<>();
        // While the content is hidden, for example behind the empty view, no names are reported.
        if (main.findViewById(R.id.rlContent).getVisibility() != View.VISIBLE) return names;
        // Reads the first three stack positions and keeps only the visible cards.
        for (int i = 0; i < 3; i++) if (card(main, i).getVisibility() == View.VISIBLE) names.add(text(card(main, i), R.id.tvTitle));
        return names;
    }

    private static View dialogView() {
        // Fails unless the latest dialog is still showing; the root view is reached through its
        // action button, so tests can look up the message and the button by id.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog.findViewById(R.id.btnAction).getRootView();
    }

    private List<String> radii() {
        List<String> radii = new ArrayList<>();
        // The radius of every discovery request, in the order sent.
        for (Map<String, String> r : server.requests("GetNearestUsers.php")) radii.add(r.get("radius"));
        return radii;
    }

    /** The children of a Firebase node, read as another app would. */
    private static Map<String, Integer> firebase(String path) {
        // A TreeMap keeps the keys sorted.
        final Map<String, Integer> values = new TreeMap<>();
        ChildEventListener reader = new ChildEventListener() {
            public void onChildAdded(DataSnapshot s, String previous) {
                // Values are read as Integer, which the reaction numbers checked here fit.
                values.put(s.getKey(), s.getValue(Integer.class));
            }

            public void onChildChanged(DataSnapshot s, String previous) {
            }

            public void onChildRemoved(DataSnapshot s) {
            }

            public void onChildMoved(DataSnapshot s, String previous) {
            }

            public void onCancelled(DatabaseError error) {
            }
        };
        DatabaseReference node = FirebaseDatabase.getInstance().getReference(path);
        node.addChildEventListener(reader);
        // Firebase reports each existing child to a newly added listener as added, and the
        // callbacks run on the main looper, so idling it collects them all before the listener is
        // removed.
        shadowOf(Looper.getMainLooper()).idle();
        node.removeEventListener(reader);
        return values;
    }
}
