/*
 * Robolectric tests for WebViewActivity as it is opened from MenuActivity entries. They check the
 * address loaded, the action bar title and whether pull-to-refresh is enabled for each entry. They
 * also check how the page's WebViewClient routes links: some are handed to other apps as
 * ACTION_VIEW intents, a PDF is wrapped in a document-viewer address, and ordinary pages are
 * loaded in place. A missing network or a main-frame load error replaces the web view with the
 * error view and its message. Every test obtains its page through openFromMenu.
 */
package com.ixronix.coffee.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ixronix.coffee.R;
import com.ixronix.coffee.data.loader.MyProfileInfo;
import com.ixronix.coffee.model.UserModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Map;

/**
 * J18: pages opened from the menu as MenuActivity opens them; under Robolectric the WebView only
 * records what it was asked to load, and the test plays the page's events through its client.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void menuPageLoadsItsAddressWithPullToRefreshAsAskedAndOfflineShowsTheErrorView() {
        // The privacy entry loads its own address and sets its own title, as the next lines check.
        WebViewActivity privacy = openFromMenu(R.id.action_privacy);
        WebView web = privacy.findViewById(R.id.webView);
        assertEquals("https://dating-service.example/privacy", shadowOf(web).getLastLoadedUrl());
        assertEquals("Privacy Policy", privacy.getSupportActionBar().getTitle().toString());
        // Pull-to-refresh is enabled for the privacy page but disabled for the coronavirus entry,
        // so the setting follows the entry that was chosen.
        assertTrue(((SwipeRefreshLayout) privacy.findViewById(R.id.srlReload)).isEnabled());
        assertFalse(((SwipeRefreshLayout) openFromMenu(R.id.action_coronavirus).findViewById(R.id.srlReload)).isEnabled());

        // Clearing the active network makes the device look offline before the link is followed.
        shadowOf((ConnectivityManager) privacy.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://dating-service.example/terms");
        // While offline, the link is not loaded: the last loaded address is still the privacy
        // page, and the error view takes the web view's place.
        assertEquals("https://dating-service.example/privacy", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(View.VISIBLE, privacy.findViewById(R.id.emptyView).getVisibility());
        assertEquals("The page could not be loaded. Check your connection.", ((TextView) privacy.findViewById(R.id.tvInfo)).getText().toString());
    }

    @Test
    public void linksAreHandedOnOrLoadedByKindAndAFailedLoadShowsTheErrorView() {
        WebViewActivity page = openFromMenu(R.id.action_terms);
        WebView web = page.findViewById(R.id.webView);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Each pair holds the link given to the client and the data string expected in the intent
        // it starts. The first three pass through unchanged. In the last one, the target=blank
        // query is removed before the link is handed on.
        String[][] handedOn = {{"tel:+8801812345678", "tel:+8801812345678"}, {"mailto:help@example.com", "mailto:help@example.com"},
                {"https://maps.example/?q=geo:23.8,90.4", "https://maps.example/?q=geo:23.8,90.4"},
                {"https://shop.example/item?target=blank", "https://shop.example/item"}};
        for (String[] link : handedOn) {
            // A true result means the WebView itself does not load the link and another activity
            // is started for it.
            assertTrue(client.shouldOverrideUrlLoading(web, link[0]));
            Intent intent = shadowOf(page).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(link[1], intent.getDataString());
        }
        // A link ending in .pdf is not loaded directly. It is loaded inside a document-viewer
        // address that carries the original link as its url parameter.
        client.shouldOverrideUrlLoading(web, "https://dating-service.example/rules.pdf");
        assertEquals("https://docs.google.com/viewerng/viewer?url=https://dating-service.example/rules.pdf", shadowOf(web).getLastLoadedUrl());
        // An ordinary page address is loaded as it is. The null check below confirms that neither
        // this link nor the PDF started another activity.
        client.shouldOverrideUrlLoading(web, "https://dating-service.example/help");
        assertEquals("https://dating-service.example/help", shadowOf(web).getLastLoadedUrl());
        assertNull(shadowOf(page).getNextStartedActivity());

        // The request reports itself as the main frame, and the error is a host lookup failure.
        // This exercises the load-error path rather than the offline check.
        client.onReceivedError(web, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("https://dating-service.example/help"); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        }, new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
        // A failed load ends in the same error view and message as the offline case.
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.emptyView).getVisibility());
        assertEquals("The page could not be loaded. Check your connection.", ((TextView) page.findViewById(R.id.tvInfo)).getText().toString());
    }

    /**
     * Sets the signed-in profile and builds MenuActivity, then clicks the given entry. It checks
     * that the recorded intent targets WebViewActivity and builds that activity from the intent,
     * so each test sees the page exactly as the menu opens it.
     */
    private static WebViewActivity openFromMenu(int entry) {
        MyProfileInfo.setData(RuntimeEnvironment.getApplication(), new UserModel("me", "Me", null, "android", "topic_me"));
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        menu.findViewById(entry).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }
}
