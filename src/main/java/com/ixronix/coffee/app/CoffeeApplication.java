/*
 * Application entry point built on multidex support that, when the process starts, activates
 * Facebook app event logging and calls Utils.initFollowUp with the application context.
 */
package com.ixronix.coffee.app;

import android.support.multidex.MultiDexApplication;

import com.facebook.appevents.AppEventsLogger;
import com.ixronix.coffee.utility.Utils;

/**
 * Application starter
 */
public class CoffeeApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        AppEventsLogger.activateApp(this);
        Utils.initFollowUp(getApplicationContext());
    }

}
