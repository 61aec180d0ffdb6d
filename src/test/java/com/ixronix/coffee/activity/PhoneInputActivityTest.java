/*
 * Drives phone sign-in end to end through the real views: country picker, number field, Next, the
 * code panel and Verify. The SMS code is not known in advance, so sendCode clears the log, taps
 * Next and pulls the six-digit code from the single INFO entry under the SMS service's tag, which
 * gives each send its own code. The activity field lets the helpers find views and started
 * intents. idle advances the main looper so that delayed and posted work finishes before each
 * assertion.
 */
package com.ixronix.coffee.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.hbb20.CountryCodePicker;
import com.ixronix.coffee.R;
import com.ixronix.coffee.login.LoginModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;

import signin.SmsCodeService;

/**
 * J2: phone sign-in as the app opens it. The SMS code is read where the user reads it, in the log.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneInputActivityTest {

    /**
     * Set at the start of the test and read by sendCode and shows, so it must be assigned before
     * either helper runs.
     */
    private PhoneInputActivity activity;

    @Test
    public void numberOfChosenCountryThenSmsCodeSignsInAndOpensLinker() {
        ActivityController<PhoneInputActivity> controller = Robolectric.buildActivity(PhoneInputActivity.class).setup();
        activity = controller.get();
        CountryCodePicker countryCodePicker = activity.findViewById(R.id.ccpCountryCode);
        EditText etPhone = activity.findViewById(R.id.etPhone);
        Button btnNext = activity.findViewById(R.id.btnNext);
        EditText petCode = activity.findViewById(R.id.petCode);
        Button btnVerify = activity.findViewById(R.id.btnVerify);

        // a British mobile number is no US number
        countryCodePicker.setCountryForNameCode("US");
        etPhone.setText("7400123456");
        assertFalse(btnNext.isEnabled());
        // the user chooses the country in the picker's list
        activity.findViewById(R.id.rlClickConsumer).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((EditText) picker.findViewById(R.id.editText_search)).setText("United Kingdom");
        // Lets the typed search filter the list before the row is looked up.
        idle();
        ((View) find(picker.getWindow().getDecorView(), "United Kingdom (GB)").getParent()).performClick();
        assertFalse(picker.isShowing());
        assertEquals("GB", countryCodePicker.getSelectedCountryNameCode());
        // Nine digits under GB are still too short to enable Next.
        etPhone.setText("740012345");
        assertFalse(btnNext.isEnabled());
        etPhone.setText("7400123456");
        assertTrue(btnNext.isEnabled());

        String firstCode = sendCode(btnNext);
        assertEquals("+447400123456", ((TextView) activity.findViewById(R.id.tvNumber)).getText().toString());
        assertTrue(shows(R.string.code_sent));

        // Verify only at 6 digits; a wrong code is refused and the user stays
        petCode.setText(firstCode.substring(0, 5));
        assertFalse(btnVerify.isEnabled());
        // A six-digit code that can never equal the real one: 000000, unless the real code is
        // 000000, in which case 111111.
        petCode.setText(firstCode.equals("000000") ? "111111" : "000000");
        assertTrue(btnVerify.isEnabled());
        btnVerify.performClick();
        idle();
        assertTrue(shows(R.string.wrong_code));
        // The most recently shown dialog is closed again after the refusal, and no screen has been
        // started.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Change number returns to the entry panel, with the code cleared
        activity.findViewById(R.id.btnChangeNumber).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llInput).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.llCode).getVisibility());
        assertEquals("", petCode.getText().toString());

        // the number typed with its national leading 0 is sent without it; the new code signs in
        etPhone.setText("07400123456");
        String code = sendCode(btnNext);
        assertEquals("+447400123456", ((TextView) activity.findViewById(R.id.tvNumber)).getText().toString());
        petCode.setText(code);
        btnVerify.performClick();
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileLinkerActivity.class.getName(), next.getComponent().getClassName());
        // The login handed to the linker keeps both forms: the full international number and the
        // ten local digits.
        LoginModel login = next.getParcelableExtra("login_model");
        assertNotNull(login.getUserId());
        assertEquals("+447400123456", login.getPhone());
        assertEquals("7400123456", login.getPhoneLocal());
        assertTrue(activity.isFinishing());
        // the finished screen is destroyed, picker and all
        controller.pause().stop().destroy();
    }

    /**
     * Taps Next and returns the code that the SMS brought, once the code panel shows.
     */
    private String sendCode(Button btnNext) {
        // Clearing the log first makes the count below see only the SMS from this tap.
        ShadowLog.clear();
        btnNext.performClick();
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.llInput).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llCode).getVisibility());
        List<ShadowLog.LogItem> sms = ShadowLog.getLogsForTag(SmsCodeService.LOG_TAG);
        assertEquals(1, sms.size());
        assertEquals(Log.INFO, sms.get(0).type);
        // The greedy leading .* makes this keep the last standalone run of six digits, e.g. "code
        // 123456" gives "123456"; a message with no such run comes back whole.
        return sms.get(0).msg.replaceAll(".*\\b(\\d{6})\\b.*", "$1");
    }

    private void idle() {
        // Advances the looper clock by one second and runs every task that falls due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private boolean shows(int text) {
        // Resolves the string resource, then searches the activity's whole window for a TextView
        // showing that text.
        return find(activity.getWindow().getDecorView(), activity.getString(text)) != null;
    }

    private static View find(View view, String text) {
        // contentEquals compares against any CharSequence, so styled text still matches; the
        // search is depth first and returns the first match, or null when there is none.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
