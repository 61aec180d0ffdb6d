/*
 * Shows one web page inside the app, with the page title, start URL and pull-to-refresh flag taken
 * from the launching Intent. onCreate reads the extras, inflates and finds the views, configures
 * the WebView and starts the load, then attaches the clients. This order matters because each step
 * uses fields set by the one before. The WebViewClient decides every navigation itself: app links
 * go out to other apps, office and PDF files open through the Google Docs viewer, and with no
 * network an error text replaces the page. Load callbacks drive the shared loader, the refresh
 * spinner and the error view.
 */
package com.ixronix.coffee.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ixronix.coffee.R;
import com.ixronix.coffee.utility.AnalyticsUtils;
import com.ixronix.coffee.utility.Utils;

public class WebViewActivity extends BaseActivity {

    private static final String GOOGLE_DOCS_VIEWER = "https://docs.google.com/viewerng/viewer?url=";

    private WebView webView;
    private String title;
    private String url;
    /**
     * Stays false unless the "pull_to_refresh" extra is present and true; when false,
     * initFunctionality disables the swipe layout.
     */
    private boolean enablePullToRefresh;
    private SwipeRefreshLayout srlReload;
    private TextView tvInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initVars();
        initView();
        initFunctionality();
        initListeners();
    }

    /**
     * init vars
     */
    private void initVars() {
        // Each extra is read only if present, so a missing key_title or key_url leaves that field
        // null.
        Intent intent = getIntent();
        if (intent.hasExtra("key_title")) {
            title = intent.getStringExtra("key_title");
        }
        if (intent.hasExtra("key_url")) {
            url = intent.getStringExtra("key_url");
        }
        if (intent.hasExtra("pull_to_refresh")) {
            enablePullToRefresh= intent.getBooleanExtra("pull_to_refresh", false);
        }
    }

    /**
     * init view
     */
    private void initView() {
        // Must run before the findViewById calls below and before initFunctionality, which uses
        // webView and srlReload.
        setContentView(R.layout.activity_web_view);

        initToolbar();
        enableBackButton();
        setToolbarTitle(title);
        initLoader();

        webView = findViewById(R.id.webView);
        srlReload = findViewById(R.id.srlReload);
        tvInfo = findViewById(R.id.tvInfo);
    }

    /**
     * init functionality
     */
    private void initFunctionality() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 4.1.1; HTC One X Build/JRO03C) AppleWebKit/537.31 (KHTML, like Gecko) Chrome/26.0.1410.58 Mobile Safari/537.31");

        // Loads the start URL as given; the document-viewer rewrite and the offline check live in
        // the WebViewClient attached in initListeners.
        webView.loadUrl(url);

        if(!enablePullToRefresh) {
            srlReload.setEnabled(false);
        }
        AnalyticsUtils.getInstance(getApplicationContext()).trackScreen(this, WebViewActivity.class.getSimpleName());
    }

    /**
     * init listeners
     */
    private void initListeners() {
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            // Always returns true, so the WebView never follows a link on its own; every branch
            // either hands the URL to another app through Utils.invokeWeb or calls loadUrl itself.
            // The checks run in order, so a tel: link that ends in .pdf still goes out to another
            // app.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (Utils.isNetworkAvailable(getApplicationContext())) {
                    if (url.startsWith("tel:") || url.startsWith("sms:") || url.startsWith("smsto:") || url.startsWith("mms:")
                            || url.startsWith("mmsto:") || url.startsWith("mailto:") || url.contains("vnd.youtube") || url.contains("geo:") || url.startsWith("whatsapp:")) {
                        Utils.invokeWeb(WebViewActivity.this, url);
                    } else if (url.contains("?target=blank")) {
                        Utils.invokeWeb(WebViewActivity.this, url.replace("?target=blank", ""));
                    } else {
                        // The suffix checks are case-sensitive and see the whole URL, so "a.pdf"
                        // goes to the viewer but "a.PDF" or "a.pdf?x=1" loads directly.
                        if (url.endsWith(".doc") || url.endsWith(".docx") || url.endsWith(".xls") || url.endsWith(".xlsx") || url.endsWith(".pptx") || url.endsWith(".pdf")) {
                            view.loadUrl(GOOGLE_DOCS_VIEWER + url);
                            // This setting stays on the WebView for every later page too.
                            view.getSettings().setBuiltInZoomControls(true);
                        } else {
                            view.loadUrl(url);
                        }
                    }
                    view.setVisibility(View.VISIBLE);
                } else {
                    // With no network the link is not loaded at all; the page is hidden and the
                    // error text shown, the same state onReceivedError produces.
                    showEmptyView();
                    view.setVisibility(View.GONE);
                    tvInfo.setText(getString(R.string.error_loading_web));
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showLoader();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Ends the spinner started by a swipe, since onRefresh only calls reload.
                srlReload.setRefreshing(false);
                webView.setVisibility(View.VISIBLE);
                hideLoader();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                showEmptyView();
                webView.setVisibility(View.GONE);
                tvInfo.setText(getString(R.string.error_loading_web));
            }
        });

        srlReload.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads the current page, which may differ from the start URL after navigation.
                webView.reload();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar back arrow enabled in initView closes the activity rather than stepping back
        // through the page history.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
