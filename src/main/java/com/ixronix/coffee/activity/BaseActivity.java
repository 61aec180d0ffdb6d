package com.ixronix.coffee.activity;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.ixronix.coffee.R;
import com.ixronix.coffee.data.preference.AppPreference;

/**
 * Common screen parts: the layout's toolbar as the action bar, and the loader and empty views of
 * the screens that have them. Each init method must run after setContentView.
 */
public class BaseActivity extends AppCompatActivity {

    private ProgressBar loaderView;
    private LinearLayout emptyView;

    protected void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    protected void setToolbarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    /**
     * The arrow arrives as android.R.id.home in the subclass's onOptionsItemSelected.
     */
    protected void enableBackButton() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    protected void initLoader() {
        loaderView = findViewById(R.id.loaderView);
        emptyView = findViewById(R.id.emptyView);
    }

    /**
     * A new load hides an empty view left from an earlier failure.
     */
    protected void showLoader() {
        loaderView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    protected void hideLoader() {
        loaderView.setVisibility(View.GONE);
    }

    protected void showEmptyView() {
        loaderView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * A signed-out user (pref "login" false) is sent back to the splash screen, with the back stack
     * cleared, and this screen closes.
     */
    protected void validateLogin() {
        if (!AppPreference.getInstance(getApplicationContext()).getBoolean("login")) {
            Intent intent = new Intent(this, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }
}
