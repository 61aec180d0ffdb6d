/*
 * Holds permission groups as arrays and checks or requests a whole group at once. If any member of
 * the group is missing, the full group is requested. The result arrives later and is read with
 * isPermissionResultGranted. isPermissionRationale and invokeManualPermission let a screen explain
 * the need or send the user to settings after a refusal.
 */
package com.ixronix.coffee.utility;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permission checks. A missing permission is requested at once, and the answer reaches
 * onRequestPermissionsResult of the activity or fragment with the given request code.
 */
public class PermissionUtils {

    public static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    public static final String[] SD_WRITE_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    public static final String[] SMS_PERMISSIONS = {Manifest.permission.SEND_SMS};

    public static boolean isPermissionGranted(Activity activity, String[] permissions, int requestCode) {
        // Returns at once without any dialog when every permission in the group is already held.
        if (hasPermissions(activity, permissions)) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
        return false;
    }

    public static boolean isPermissionGranted(Activity activity, Fragment fragment, String[] permissions, int requestCode) {
        // The check uses the activity because permissions belong to the app. The request goes
        // through the fragment, so the fragment's onRequestPermissionsResult receives the answer.
        if (hasPermissions(activity, permissions)) {
            return true;
        }
        fragment.requestPermissions(permissions, requestCode);
        return false;
    }

    public static boolean isPermissionResultGranted(int[] grantResults) {
        // An empty result array comes from a request that was interrupted, and it is treated as
        // not granted.
        if (grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean isPermissionRationale(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            // True if any permission in the group needs an explanation. False for all of them is
            // also what Android returns after the user chose not to be asked again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens this app's page in the system settings, where a permanently denied permission can be
     * granted by hand.
     */
    public static void invokeManualPermission(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        // Throws ActivityNotFoundException if no settings screen handles the intent, since nothing
        // catches it here.
        activity.startActivity(intent);
    }

    private static boolean hasPermissions(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            // An empty array passes this check and counts as granted.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
