/*
 * Runs a subscription purchase inside a WebView. It loads a URL built from the signed-in user's
 * phone number and the "package_id" extra, then checks every navigation the page attempts. A URL
 * ending in a known status suffix ends the activity with a matching numeric result code. Any other
 * URL is loaded in the same WebView with an added Referer header. A loader covers each page load,
 * and leaving by back or the toolbar first asks for confirmation.
 */
package com.ixronix.coffee.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixronix.coffee.R;
import com.ixronix.coffee.data.loader.MyProfileInfo;
import com.ixronix.coffee.model.UserModel;
import com.ixronix.coffee.network.HttpParams;
import com.ixronix.coffee.utility.AnalyticsUtils;
import com.ixronix.coffee.utility.DialogUtils;

import java.util.HashMap;
import java.util.Map;

public class WapSubscriptionActivity extends BaseActivity {
    private static final String TAG = "WapSubscriptionActivity";
    private WebView wvSubscription;
    private String packageId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initVars();
        initView();
        initFunctionality();
        initListeners();
    }

    private void initVars() {
        Intent intent = getIntent();
        if (intent.hasExtra("package_id")) {
            packageId = intent.getStringExtra("package_id");
        }
    }

    private void initView() {
        setContentView(R.layout.activity_wap_subscription);
        initToolbar();
        enableBackButton();
        setToolbarTitle(getString(R.string.sub));
        initLoader();
        wvSubscription = findViewById(R.id.wvSubscription);
    }

    private void initFunctionality() {
        final UserModel userModel = MyProfileInfo.getMyProfile(getApplicationContext());
        final WebSettings webSettings = wvSubscription.getSettings();
        webSettings.setJavaScriptEnabled(true);
        String url = HttpParams.getWapSubscriptionUrl(getApplicationContext(), userModel.getPhone(), packageId);
        wvSubscription.loadUrl(url);

        AnalyticsUtils.getInstance(getApplicationContext()).trackScreen(this, WapSubscriptionActivity.class.getSimpleName());
    }

    private void initListeners() {
        wvSubscription.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });
        wvSubscription.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The subscription page reports its outcome through the suffix of the URL it redirects to
                if (url.endsWith("::success")) {
                    // The suffixes never overlap; for example, "::error-unknown" does not end with
                    // "::error", so the order of the checks does not change the outcome. Each
                    // specific suffix gets its own code (45, 47, 48, 49, 50). The five suffixes in
                    // the last group all share 46; for example, a URL ending "::error-sp" returns
                    // 46.
                    setResult(45, null);
                    finish();
                } else if (url.endsWith("::success-already-subscribed")) {
                    setResult(47, null);
                    finish();
                } else if (url.endsWith("::error-insufficient-balance")) {
                    setResult(48, null);
                    finish();
                } else if (url.endsWith("::error-invalid-user")) {
                    setResult(49, null);
                    finish();
                } else if (url.endsWith("::error-unknown")) {
                    setResult(50, null);
                    finish();
                } else if (url.endsWith("::error-invalid-parameter") ||
                        url.endsWith("::error-authentication") ||
                        url.endsWith("::error-sp") ||
                        url.endsWith("::error-not-available") ||
                        url.endsWith("::error")) {
                    setResult(46, null);
                    finish();
                } else {
                    // Returning true stops the WebView from also loading the URL on its own.
                    // Loading it manually here is what allows the custom header to be attached.
                    view.loadUrl(url, getCustomHeaders());
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                showLoader();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                hideLoader();
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // getRequestHeaders exists only from Lollipop on, so older versions skip the
                // logging. Every request still goes on to the default handling.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Map<String, String> headers = request.getRequestHeaders();
                    Log.d(TAG, "shouldInterceptRequest: " + headers);
                }
                return super.shouldInterceptRequest(view, request);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finisThisActivity();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finisThisActivity();
    }

    /**
     * Both exit paths go through this prompt. The result is set only on the positive choice, and
     * declining leaves the subscription page open.
     */
    private void finisThisActivity() {
        DialogUtils.showDialogPrompt(this, null, getString(R.string.wap_subscription_message), getString(R.string.yes), getString(R.string.no), false, new DialogUtils.DialogActionListener() {
            @Override
            public void onPositiveClick() {
                setResult(RESULT_CANCELED, null);
                finish();
            }
        });
    }

    private Map<String, String> getCustomHeaders() {
        // Builds a fresh map on each call, holding only a Referer header, for use with loadUrl.
        Map<String, String> headers = new HashMap<>();
        headers.put("Referer", "http://203.0.113.10/");
        return headers;
    }
}
