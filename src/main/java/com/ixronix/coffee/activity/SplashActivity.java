/*
 * Runs the first screen, which on every resume reads the "login" preference to show either the
 * splash layout or an intro pager that swipes itself. For a logged-in user with a network
 * connection, the main activity opens 300 ms after resume. Otherwise the user taps Get Started,
 * which clears any stored profile and opens phone input. The swipe timer lives only between
 * onResume and onPause.
 */
package com.ixronix.coffee.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixronix.coffee.R;
import com.ixronix.coffee.adapter.IntroPagerAdapter;
import com.ixronix.coffee.data.loader.MyProfileInfo;
import com.ixronix.coffee.data.preference.AppPreference;
import com.ixronix.coffee.utility.ActivityUtils;
import com.ixronix.coffee.utility.AnalyticsUtils;
import com.ixronix.coffee.utility.Utils;

import java.util.Timer;
import java.util.TimerTask;

import me.relex.circleindicator.CircleIndicator;

public class SplashActivity extends BaseActivity {


    private ImageButton btnGetStarted;
    private RelativeLayout rlSplash, rlIntro;
    private ImageView ivSplashBg;
    private ImageView ivBrand;
    private TextView textView;
    private ViewPager viewPager;
    private IntroPagerAdapter introPagerAdapter;
    private Timer swipeTimer;
    private boolean isLoggedIn;
    /**
     * Keeps initFunctionality from being scheduled again on later resumes. It is reset only when
     * no network is found, so the next onResume retries.
     */
    private boolean executed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
        initListeners();
        AnalyticsUtils.getInstance(getApplicationContext()).trackScreen(this ,SplashActivity.class.getSimpleName());

    }


    private void initView() {

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        textView = findViewById(R.id.textView);
        btnGetStarted = findViewById(R.id.btnGetStarted);
        ivSplashBg = findViewById(R.id.ivSplashBg);
        ivBrand = findViewById(R.id.ivBrand);
        viewPager = findViewById(R.id.viewPager);
        rlSplash = findViewById(R.id.rlSplash);
        rlIntro = findViewById(R.id.rlIntro);
    }


    private void initListeners() {

        btnGetStarted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start();
            }
        });
    }

    /**
     * Sets executed before posting, so the delayed check runs once. With no network the flag is
     * cleared for a retry. With a network but no login, nothing happens and the flag stays set.
     */
    private void initFunctionality() {

        executed = true;
        textView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(Utils.isNetworkAvailable(getApplicationContext())) {
                    if(isLoggedIn) {
                        ActivityUtils.getInstance().invokeMainActivity(SplashActivity.this);
                    }
                } else {
                    executed = false;
                }
            }
        }, 300);

    }


    @Override
    protected void onResume() {
        super.onResume();

        // Re-read on every resume, so returning from another screen picks up a changed login state
        // before the layout is chosen.
        isLoggedIn = AppPreference.getInstance(getApplicationContext()).getBoolean("login");

        if(isLoggedIn){
            initSplash();
        } else {
            initIntro();
        }
        Utils.noInternetWarning(textView ,this);

        if(!executed) {
           initFunctionality();
        }


        Utils.setLastActiveTime(getApplicationContext());

    }


    private void initIntro(){

        rlIntro.setVisibility(View.VISIBLE);
        rlSplash.setVisibility(View.INVISIBLE);

        introPagerAdapter = new IntroPagerAdapter(this);
        viewPager.setAdapter(introPagerAdapter);
        CircleIndicator indicator = findViewById(R.id.sliderIndicator);
        indicator.setViewPager(viewPager);

        // The first advance comes 4000 ms after scheduling and then every 7000 ms. Timer runs on
        // its own thread, so the page change is posted to the ViewPager's UI thread.
        swipeTimer = new Timer();
        swipeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                viewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        int currentItem = viewPager.getCurrentItem();
                        // Cycles through three pages: from page 2, the increment gives 3, which
                        // wraps to 0.
                        currentItem = (++currentItem == 3 ? 0 : currentItem);
                        viewPager.setCurrentItem(currentItem, true);
                    }
                });

            }
        }, 4000, 7000);

    }


    private void initSplash(){
        rlIntro.setVisibility(View.INVISIBLE);
        rlSplash.setVisibility(View.VISIBLE);
    }


    /**
     * Clears stored profile data before phone input opens, so sign-up starts empty, and logs a
     * "Drop_SplashActivity" event.
     */
    private void start() {

        MyProfileInfo.clearProfileData(getApplicationContext());
        ActivityUtils.getInstance().invokePhoneInputActivity(this);
        AnalyticsUtils.getInstance(getApplicationContext()).trackEvents("Drop_" +
                getClass().getSimpleName(), "", getClass().getSimpleName());

    }

    @Override
    protected void onPause() {
        super.onPause();

        //cancel swipe timer
        if (swipeTimer != null) {
            this.swipeTimer.cancel();
            this.swipeTimer = null;
        }
    }

}
