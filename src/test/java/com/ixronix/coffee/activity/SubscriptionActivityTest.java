/*
 * Checks the subscription screen against the local API server and the billing client. signIn
 * stores the same profile on the server and in MyProfileInfo, and open builds the screen and waits
 * for its three packages. Operator packages go through WapSubscriptionActivity: finishWapPage
 * hands its outcome URL to the page's WebViewClient, and the test passes the resulting code back
 * to SubscriptionActivity. Store packages go through BillingClient, which answers unpaid unless
 * paidStoreForTests lists a product. Each outcome is checked on screen and in the server's
 * recorded status updates, subscription logs and subscribed flags.
 */
package com.ixronix.coffee.activity;

import static com.ixronix.coffee.TestViews.row;
import static com.ixronix.coffee.TestViews.text;
import static com.ixronix.coffee.TestViews.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.ixronix.coffee.R;
import com.ixronix.coffee.data.loader.MyProfileInfo;
import com.ixronix.coffee.model.UserModel;
import com.ixronix.coffee.network.AppSecret;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import apiserver.ApiServer;

/**
 * J17: the packages from the local API server with the user's state; an operator package is
 * subscribed through the WAP page (whose redirect the test hands to the page's WebViewClient, as a
 * WebView would); the store package goes through billing, which answers unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionActivityTest {

    /**
     * The shared local API server; each test signs in first, storing the profile it needs there.
     */
    private final ApiServer server = ApiServer.startOnce();

    @After
    public void closeStore() {
        // Resets the test hook so that a paid store set by one test does not carry into the next.
        BillingClient.paidStoreForTests = null;
    }

    @Test
    public void packagesShowTheirStateAnOperatorPackageIsSubscribedThroughTheWapPageAndTheStoreStaysUnpaid() throws Exception {
        // This number is part of the address that finishWapPage expects, so tests that follow the
        // server's redirect sign in with it.
        signIn("+8801812345678");
        // Row 1 shows as subscribed because the server marks that package for this user before the
        // list loads.
        server.setSubscribed("me", "coffee_weekly", true);
        SubscriptionActivity activity = open();
        RecyclerView rows = activity.findViewById(R.id.recyclerView);
        assertEquals(3, rows.getAdapter().getItemCount());
        assertEquals("Daily Pack", text(row(rows, 0), R.id.tvTitle));
        assertEquals("BDT 2.44", text(row(rows, 0), R.id.tvPrice));
        assertState(rows, 0, false);
        assertState(rows, 1, true);

        // Subscribing to an operator package starts the WAP page for a result rather than going
        // through billing.
        tapAndConfirm(rows, 0);
        ShadowActivity.IntentForResult wap = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(WapSubscriptionActivity.class.getName(), wap.intent.getComponent().getClassName());
        // The page's own result code is fed back to the list; a null outcome means following the
        // server's redirect.
        shadowOf(activity).receiveResult(wap.intent, finishWapPage(wap.intent, null), null);
        until("the list is reloaded", () -> row(rows, 0).findViewById(R.id.llMarker).getVisibility() == View.VISIBLE);
        assertState(rows, 0, true);
        // Success gives a toast, sets the server flag and sends one status update with status 1.
        assertEquals("Done.", ShadowToast.getTextOfLatestToast());
        assertTrue(server.isSubscribed("me", "coffee_daily"));
        assertEquals("1", last("UpdateSubscriptionStatus.php").get("status"));

        // For the store package, billing answers unpaid, so nothing is started, no further status
        // update is sent and the row stays unsubscribed.
        tapAndConfirm(rows, 2);
        idle();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertFalse(server.isSubscribed("me", "coffee_monthly"));
        assertEquals(1, server.requests("UpdateSubscriptionStatus.php").size());
        assertState(rows, 2, false);
    }

    @Test
    public void eachWapPageOutcomeEndsThePageWithItsCodeAndOtherAddressesReloadWithTheReferer() throws Exception {
        signIn("+8801812345678");
        // Pairs each outcome suffix with the result code the page must return; every error kind
        // not listed separately ends in 46.
        String[][] outcomes = {{"::success", "45"}, {"::success-already-subscribed", "47"},
                {"::error-insufficient-balance", "48"}, {"::error-invalid-user", "49"}, {"::error-unknown", "50"},
                {"::error-invalid-parameter", "46"}, {"::error-authentication", "46"}, {"::error-sp", "46"},
                {"::error-not-available", "46"}, {"::error", "46"}};
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WapSubscriptionActivity.class)
                .putExtra("package_id", "coffee_daily");
        for (String[] outcome : outcomes) {
            // The outcome string doubles as the failure message, naming the pair that failed.
            assertEquals(outcome[0], Integer.parseInt(outcome[1]), finishWapPage(intent, "http://operator.example/r?o=" + outcome[0]));
        }
        WapSubscriptionActivity page = Robolectric.buildActivity(WapSubscriptionActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.wvSubscription);
        // Any other URL is loaded again with a Referer header added, and the page stays open.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://operator.example/confirm");
        assertEquals("http://operator.example/confirm", shadowOf(web).getLastLoadedUrl());
        assertEquals("http://203.0.113.10/", shadowOf(web).getLastAdditionalHttpHeaders().get("Referer"));
        assertFalse(page.isFinishing());

        // Back asks first, and confirming ends the page with RESULT_CANCELED.
        page.onBackPressed();
        confirm();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
    }

    @Test
    public void eachFailedWapResultIsShownAndLoggedAndAlreadySubscribedIsSynced() throws Exception {
        signIn("+8801812345678");
        SubscriptionActivity activity = open();
        RecyclerView rows = activity.findViewById(R.id.recyclerView);
        // Starts the WAP flow for row 0, so each result below is handled as that package's result.
        tapAndConfirm(rows, 0);
        String[][] results = {{"48", "Subscription failed. Please check your balance.", "insufficient-balance"},
                {"49", "This package is only for Robi numbers.", "invalid-carrier"},
                {"50", "The subscription failed for an unknown reason.", "subscription-failed"},
                {"46", "Failed. Please try again.", "subscription-failed"},
                {"47", "You are already subscribed.", "already-subscribed"}};
        for (String[] result : results) {
            // Counts the log requests before delivering a result, so that only entries from this
            // result are searched.
            int logged = server.requests("SubscriptionLog.php").size();
            // Delivers each code straight to the activity, as if the page had returned it.
            activity.onActivityResult(88, Integer.parseInt(result[0]), null);
            until(result[2] + " is logged", () -> server.requests("SubscriptionLog.php").subList(logged, server
                    .requests("SubscriptionLog.php").size()).stream().anyMatch(r -> result[2].equals(r.get("subscriptionMessage"))));
            idle();
            // The message may appear in a snackbar, so the whole content tree is searched.
            assertTrue(result[0], shows(activity.findViewById(android.R.id.content), result[1]));
        }
        // Of these results only already-subscribed syncs a status, which leaves exactly one
        // update, and the row then shows as subscribed.
        assertEquals(1, server.requests("UpdateSubscriptionStatus.php").size());
        until("the package shows subscribed", () -> row(rows, 0).findViewById(R.id.llMarker).getVisibility() == View.VISIBLE);
    }

    @Test
    public void unsubscribingSyncsAtOnceFor17And13NumbersAndOtherwiseAfterTheStopSms() throws Exception {
        // For this number, unsubscribing syncs at once and sends status 0.
        signIn("+8801712345678");
        server.setSubscribed("me", "coffee_daily", true);
        tapAndConfirm(open().findViewById(R.id.recyclerView), 0);
        until("the unsubscription is synced", () -> !server.isSubscribed("me", "coffee_daily"));
        assertEquals("0", last("UpdateSubscriptionStatus.php").get("status"));

        signIn("+8801812345678");
        server.setSubscribed("me", "coffee_daily", true);
        SubscriptionActivity activity = open();
        tapAndConfirm(activity.findViewById(R.id.recyclerView), 0);
        // For the other number, the confirmation tells the user which stop message to send and
        // where to send it.
        assertTrue(((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message))
                .getText().toString().contains("type 'STOP CD' and send it to '16000'"));
        confirm();
        // Confirming starts an SMS compose intent for a result, and the server still shows the
        // subscription.
        ShadowActivity.IntentForResult sms = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("smsto:16000", sms.intent.getDataString());
        assertEquals("STOP CD", sms.intent.getStringExtra("sms_body"));
        assertTrue(server.isSubscribed("me", "coffee_daily"));
        // Even a cancelled SMS result triggers the sync.
        shadowOf(activity).receiveResult(sms.intent, Activity.RESULT_CANCELED, null);
        until("the unsubscription is synced", () -> !server.isSubscribed("me", "coffee_daily"));
    }

    @Test
    public void aStoreThatAnswersPaidShowsItsPriceAndThePurchaseIsSynced() throws Exception {
        // A store that lists this product as paid; its price replaces the server's price in row 2.
        BillingClient.paidStoreForTests = Collections.singletonList(new SkuDetails("coffee_monthly", "EUR 2.79"));
        signIn("+8801812345678");
        SubscriptionActivity activity = open();
        RecyclerView rows = activity.findViewById(R.id.recyclerView);
        // trim tolerates whitespace around the price text.
        until("the store price is shown", () -> text(row(rows, 2), R.id.tvPrice).trim().equals("EUR 2.79"));
        tapAndConfirm(rows, 2);
        until("the purchase is synced", () -> server.isSubscribed("me", "coffee_monthly"));
    }

    private void signIn(String phone) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        // The profile goes both to the server and into the app under the same id me and number, so
        // the server's lookups and the app's own profile agree.
        server.storeProfile(Map.of("userId", "me", "name", "Me", "phone", phone));
        MyProfileInfo.setData(RuntimeEnvironment.getApplication(), new UserModel("me", "Me", phone, null, null, null, "male",
                "30", "1995-01-01", "1", null, null, "23.8", "90.4", null, null, null, null, "1", "1", "phone", "android", "topic_me"));
    }

    private SubscriptionActivity open() throws InterruptedException {
        SubscriptionActivity activity = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        RecyclerView rows = activity.findViewById(R.id.recyclerView);
        // Both conditions must hold together: the adapter holds three rows and the loader has been
        // hidden.
        until("the packages are listed", () -> rows.getAdapter().getItemCount() == 3
                && activity.findViewById(R.id.loaderView).getVisibility() == View.GONE);
        return activity;
    }

    /** Starts the WAP page; a null outcome URL takes the one the local server redirects to. Returns the page's result. */
    private int finishWapPage(Intent intent, String outcomeUrl) throws Exception {
        WapSubscriptionActivity page = Robolectric.buildActivity(WapSubscriptionActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.wvSubscription);
        // A null outcome means the address actually loaded is checked, then fetched over real HTTP
        // with redirects off, so the 302's Location header can be read as the outcome.
        if (outcomeUrl == null) {
            String address = shadowOf(web).getLastLoadedUrl();
            assertTrue(address, address.endsWith("/api/v11/subscriptions/SubscribeWap.php?secretkey="
                    + AppSecret.getAppSecretKey(page) + "&phone=+8801812345678&packageId=coffee_daily"));
            HttpURLConnection wap = (HttpURLConnection) new URL(address).openConnection();
            wap.setInstanceFollowRedirects(false);
            assertEquals(302, wap.getResponseCode());
            outcomeUrl = wap.getHeaderField("Location");
        }
        // Hands the URL to the page's WebViewClient, as a WebView would on a redirect; every
        // outcome URL must finish the page.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, outcomeUrl);
        assertTrue(page.isFinishing());
        return shadowOf(page).getResultCode();
    }

    private void tapAndConfirm(RecyclerView rows, int position) {
        // Each action opens a confirmation dialog, and confirm presses its positive button.
        row(rows, position).findViewById(R.id.btnAction).performClick();
        confirm();
    }

    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling afterwards runs the work that the confirmation posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertState(RecyclerView rows, int position, boolean subscribed) {
        View row = row(rows, position);
        // A subscribed row shows its marker and an Unsubscribe button; otherwise the marker is
        // gone and the button reads Subscribe.
        assertEquals(subscribed ? View.VISIBLE : View.GONE, row.findViewById(R.id.llMarker).getVisibility());
        assertEquals(subscribed ? "Unsubscribe" : "Subscribe", text(row, R.id.btnAction));
    }

    private Map<String, String> last(String endpoint) {
        List<Map<String, String>> requests = server.requests(endpoint);
        // The newest request for the endpoint; an endpoint with no requests throws
        // IndexOutOfBoundsException.
        return requests.get(requests.size() - 1);
    }

    private static void idle() {
        // Advances the looper clock by one second and runs every task due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Whether a snackbar (or any text) under the view shows the message. */
    private static boolean shows(View view, String message) {
        // Compares the plain string of each TextView, depth first, and stops at the first match.
        if (view instanceof TextView && message.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), message)) return true;
            }
        }
        return false;
    }
}
