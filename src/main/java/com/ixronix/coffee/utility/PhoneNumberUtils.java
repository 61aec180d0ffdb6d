package com.ixronix.coffee.utility;

import android.content.Context;
import android.telephony.TelephonyManager;

import io.michaelrocks.libphonenumber.android.NumberParseException;
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import io.michaelrocks.libphonenumber.android.Phonenumber;

import java.util.Locale;

/**
 * Phone number helpers over libphonenumber. Its metadata is read through a context, so
 * getDeviceCountryCode, which the phone screen calls first, also loads it.
 */
public class PhoneNumberUtils {

    private static PhoneNumberUtil phoneNumberUtil;

    /**
     * ISO 3166 alpha-2 code of the SIM, else of the network, else of the device locale.
     */
    public static String getDeviceCountryCode(Context context) {
        if (phoneNumberUtil == null) {
            phoneNumberUtil = PhoneNumberUtil.createInstance(context.getApplicationContext());
        }
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String code = manager != null ? manager.getSimCountryIso() : null;
        if (code == null || code.isEmpty()) {
            code = manager != null ? manager.getNetworkCountryIso() : null;
        }
        if (code == null || code.isEmpty()) {
            code = Locale.getDefault().getCountry();
        }
        return code.toUpperCase(Locale.US);
    }

    /**
     * Whether the number, as typed (with or without the national prefix), is a valid number of
     * that country.
     */
    public static boolean isPhoneNumberValid(String countryNameCode, String nationalNumber) {
        if (phoneNumberUtil == null || countryNameCode == null) {
            return false;
        }
        String region = countryNameCode.toUpperCase(Locale.US);
        try {
            Phonenumber.PhoneNumber number = phoneNumberUtil.parse(nationalNumber, region);
            return phoneNumberUtil.isValidNumberForRegion(number, region);
        } catch (NumberParseException e) {
            return false;
        }
    }
}
