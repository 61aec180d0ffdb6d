package signin;

import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the SMS one-time-code sign-in service (no SMS gateway here). Each request makes a
 * new random 6-digit code for the number and "delivers" it as an INFO line in the app's log under
 * the tag {@link #LOG_TAG}, where the user of this machine reads it. Only the code last sent to a
 * number is accepted, once; the number's user id is derived from the number, so it stays the same.
 */
public class SmsCodeService {

    public static final String LOG_TAG = "CoffeeSmsCode";

    private static final SmsCodeService INSTANCE = new SmsCodeService();

    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> sentCodes = new HashMap<>();

    public static SmsCodeService getInstance() {
        return INSTANCE;
    }

    /**
     * Sends a new code; false when the number is no international number (+ and 7 to 15 digits).
     */
    public synchronized boolean sendCode(String phoneNumber) {
        String number = normalize(phoneNumber);
        if (!number.matches("\\+[1-9][0-9]{6,14}")) {
            return false;
        }
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        sentCodes.put(number, code);
        Log.i(LOG_TAG, "SMS to " + number + ": your verification code is " + code);
        return true;
    }

    /**
     * The number's user id when the code is the one last sent to it, else null.
     */
    public synchronized String verifyCode(String phoneNumber, String code) {
        String number = normalize(phoneNumber);
        String sent = sentCodes.get(number);
        if (sent == null || !sent.equals(code)) {
            return null;
        }
        sentCodes.remove(number);
        return UUID.nameUUIDFromBytes(("phone:" + number).getBytes(StandardCharsets.UTF_8)).toString();
    }

    private static String normalize(String phoneNumber) {
        return phoneNumber == null ? "" : phoneNumber.replaceAll("[^+0-9]", "");
    }
}
