/*
 * Produces the string that BackgroundRequests passes as secretkey on each request. It hashes the
 * first signing signature of the app package with SHA-1 into lowercase hex, then returns a fixed
 * literal in place of that hash. It returns null if the package has no signatures or any step
 * throws.
 */
package com.ixronix.coffee.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

public class AppSecret {
    public static String getAppSecretKey(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            // Only the first signature is used, because the loop body always returns.
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA1");
                md.update(signature.toByteArray());
                StringBuilder hexString = new StringBuilder();
                for (byte aMessageDigest : md.digest()) {
                    // Masking with 0xFF stops sign extension and padding keeps two digits per
                    // byte, so byte -1 gives "ff" and byte 10 gives "0a".
                    String h = Integer.toHexString(0xFF & aMessageDigest);
                    while (h.length() < 2)
                        h = "0" + h;
                    hexString.append(h);
                }

                String secretKey = hexString.toString();

                // The signature hash is computed but a fixed key is sent
                secretKey = "YOUR_APP_SECRET_KEY";

                return secretKey;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
