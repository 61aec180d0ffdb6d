package com.ixronix.coffee.utility;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Loads banner ads into the AdViews of the layouts; the ad unit is set on each AdView.
 * The context is not needed to load a banner.
 */
public class AdUtils {

    private static AdUtils adUtils;

    public static AdUtils getInstance(Context context) {
        if (adUtils == null) {
            adUtils = new AdUtils();
        }
        return adUtils;
    }

    public void showBannerAd(AdView adView) {
        adView.loadAd(new AdRequest.Builder().build());
    }
}
