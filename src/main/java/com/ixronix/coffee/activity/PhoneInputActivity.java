/*
 * Runs a two-step phone sign-in screen: the user types a local number for the country chosen in
 * the picker, then enters a six-digit code on a second panel. Pressing Next builds a plus-prefixed
 * full number from the picker and the stored local number and passes it to initPhoneLogin. The
 * result comes back as status codes in onLoginProgress, which drive the progress dialog, the
 * snackbars and the switch between the number panel and the code panel. Both buttons start
 * disabled and only the text listeners enable them. isCodeInputState records which panel is
 * showing, so Back returns from the code panel instead of leaving the screen.
 */
package com.ixronix.coffee.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hbb20.CountryCodePicker;
import com.jkb.vcedittext.VerificationAction;
import com.jkb.vcedittext.VerificationCodeEditText;
import com.ixronix.coffee.R;
import com.ixronix.coffee.login.BaseLoginActivity;
import com.ixronix.coffee.login.LoginModel;
import com.ixronix.coffee.utility.ActivityUtils;
import com.ixronix.coffee.utility.AnalyticsUtils;
import com.ixronix.coffee.utility.DialogUtils;
import com.ixronix.coffee.utility.PhoneNumberUtils;
import com.ixronix.coffee.utility.Utils;

public class PhoneInputActivity extends BaseLoginActivity {
    private Button btnNext;
    private CountryCodePicker countryCodePicker;
    private EditText etPhone;
    /**
     * Digits typed in etPhone with one leading 0 removed. It is written only once more than nine
     * characters have been typed, so it stays null until then and keeps its last value if the text
     * later gets shorter.
     */
    private String localNumber;
    private TextView tvNumber;
    private Button btnVerify;
    private VerificationCodeEditText petCode;
    private Button btnChangeNumber;
    private LinearLayout llCode;
    private LinearLayout llInput;
    /**
     * Dialog opened by onLoginProgress for status 1 or 6; every progress call dismisses it before
     * possibly replacing it, so at most one is open.
     */
    private ProgressDialog progressDialog;
    //is code input state
    private boolean isCodeInputState = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initListeners();
        // Must run after initView, because it reads the buttons and the picker that initView looks
        // up.
        initFunctionality();

        AnalyticsUtils.getInstance(getApplicationContext()).trackScreen(this, PhoneInputActivity.class.getSimpleName());
        AnalyticsUtils.getInstance(getApplicationContext()).trackEvents(getClass().getSimpleName(), "", getClass().getSimpleName());
    }

    /**
     * initialize view variables needed
     */
    private void initView() {
        //Remove title bar -- full screen
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_phone_input);
        countryCodePicker = findViewById(R.id.ccpCountryCode);
        etPhone = findViewById(R.id.etPhone);
        btnNext = findViewById(R.id.btnNext);

        tvNumber = findViewById(R.id.tvNumber);
        petCode = findViewById(R.id.petCode);
        btnVerify = findViewById(R.id.btnVerify);
        btnChangeNumber = findViewById(R.id.btnChangeNumber);

        llInput = findViewById(R.id.llInput);
        llCode = findViewById(R.id.llCode);
    }

    /**
     * Initialize button and field listeners
     */
    private void initListeners() {
        // Next can only be enabled by validatePhoneNumber in the branch that also sets
        // localNumber, so the number built here has no null part. For example, picker +44 and
        // typed 07700900123 give +447700900123, which is shown in tvNumber and sent.
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hide keyboard
                Utils.toggleKeyboard(PhoneInputActivity.this, false, etPhone);
                // get fully qualified number with country code, without the national leading 0
                String fullNumber = countryCodePicker.getSelectedCountryCodeWithPlus() + localNumber;
                // set entered phone number
                tvNumber.setText(fullNumber);
                // send code to the phone
                initPhoneLogin(fullNumber);
            }
        });

        // checking when phone is entered
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Revalidates on every keystroke, so the Next button's state follows the current
                // text.
                validatePhoneNumber(charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        //validate entered code
        petCode.setOnVerificationCodeChangedListener(new VerificationAction.OnVerificationCodeChangedListener() {
            @Override
            public void onVerCodeChanged(CharSequence s, int start, int before, int count) {
                // Only toggles the Verify button; the code is not submitted until the user presses
                // it.
                verifyCode(s);
            }

            @Override
            public void onInputCompleted(CharSequence s) {
            }
        });

        //submit code for verification
        btnVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hide keyboard
                Utils.toggleKeyboard(PhoneInputActivity.this, false, petCode);
                // get entered code
                String code = petCode.getText().toString();
                // verify entered code
                manualVerification(code);
            }
        });

        //change phone number for OTP
        btnChangeNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNumberInput();
            }
        });
    }

    /**
     * Initialize basic functionalities of login
     */
    private void initFunctionality() {
        btnNext.setEnabled(false);
        btnNext.setBackgroundResource(R.drawable.btn_deep_gray);
        btnVerify.setEnabled(false);
        btnVerify.setBackgroundResource(R.drawable.btn_deep_gray);
        // default to device's country
        countryCodePicker.setCountryForNameCode(PhoneNumberUtils.getDeviceCountryCode(getApplicationContext()));
    }

    /**
     * Validate entered number
     *
     * @param phoneNumber entered
     */
    private void validatePhoneNumber(CharSequence phoneNumber) {
        // Entries of nine characters or fewer are rejected without calling the validator. For
        // example, ten digits pass this check and are validated against the picker's region name
        // code.
        if (phoneNumber.length() > 9) {
            String countryCode = countryCodePicker.getSelectedCountryNameCode();

            // Reads the field itself; during onTextChanged it holds the same text as the
            // CharSequence passed in.
            String subNumber = etPhone.getText().toString();
            if (PhoneNumberUtils.isPhoneNumberValid(countryCode, subNumber)) {
                btnNext.setEnabled(true);
                btnNext.setBackgroundResource(R.drawable.btn_yellow);
            } else {
                btnNext.setEnabled(false);
                btnNext.setBackgroundResource(R.drawable.btn_deep_gray);
            }
            // calculate local mobile number
            if (subNumber.startsWith("0")) {
                subNumber = subNumber.substring(1);
            }
            localNumber = subNumber;
        } else {
            btnNext.setEnabled(false);
            btnNext.setBackgroundResource(R.drawable.btn_deep_gray);
        }
    }

    /**
     * Enable verification once a full code is entered
     *
     * @param s OTP code
     */
    private void verifyCode(CharSequence s) {
        // Exactly six characters enable Verify; any other length, including an empty field,
        // disables it.
        if (s.length() == 6) {
            btnVerify.setEnabled(true);
            btnVerify.setBackgroundResource(R.drawable.btn_yellow);
        } else {
            btnVerify.setEnabled(false);
            btnVerify.setBackgroundResource(R.drawable.btn_deep_gray);
        }
    }

    /**
     * Show input of mobile number
     */
    private void showNumberInput() {
        // Also the response to status 4 and to Back. It empties the code field and disables
        // Verify, so an old code cannot be submitted after the number changes.
        llInput.setVisibility(View.VISIBLE);
        llCode.setVisibility(View.GONE);
        petCode.getText().clear();
        btnVerify.setEnabled(false);
        btnVerify.setBackgroundResource(R.drawable.btn_deep_gray);
        //hide keyboard
        Utils.toggleKeyboard(PhoneInputActivity.this, false, etPhone);
        //set state
        isCodeInputState = false;
    }

    /**
     * Show input of OTP field
     */
    private void showCodeInput() {
        // Reached from status 3, after the code was sent. The code panel always opens empty with
        // Verify disabled.
        llInput.setVisibility(View.GONE);
        llCode.setVisibility(View.VISIBLE);
        petCode.getText().clear();
        btnVerify.setEnabled(false);
        btnVerify.setBackgroundResource(R.drawable.btn_deep_gray);
        //hide keyboard
        Utils.toggleKeyboard(PhoneInputActivity.this, false, petCode);
        //set state
        isCodeInputState = true;
    }

    /**
     * Recieves success response from base
     *
     * @param loginModel response details of user
     */
    @Override
    public void onLoginSuccess(LoginModel loginModel) {
        // A model without a user id counts as a failure. Otherwise the local number with its
        // leading zero removed is attached before the model is handed on through ActivityUtils.
        if (loginModel.getUserId() != null) {
            // Save local phone number
            loginModel.setPhoneLocal(localNumber);

            ActivityUtils.getInstance().invokeLinkerActivity(this, loginModel);
        } else {
            Utils.showSnackbar(llInput, getString(R.string.unknown_error));
        }
    }

    /**
     * Recieves progress respoonse from base
     *
     * @param statusCode current loading step
     */
    @Override
    public void onLoginProgress(int statusCode) {
        // Any earlier dialog is closed first. Statuses 1 and 6 open a new dialog, and statuses 2,
        // 3 and 4 show a snackbar. Any other value, 5 for instance, only closes the dialog.
        DialogUtils.dismissProgressDialog(progressDialog);
        if (statusCode == 1) {
            progressDialog = DialogUtils.showProgressDialog(this, getString(R.string.sending_code), false);
        } else if (statusCode == 2) {
            // A wrong code leaves the code panel as it is, so the user can type the code again.
            Utils.showSnackbar(llInput, getString(R.string.wrong_code));
        } else if (statusCode == 3) {
            Utils.showSnackbar(llInput, getString(R.string.code_sent));
            showCodeInput();
        } else if (statusCode == 4) {
            Utils.showSnackbar(llInput, getString(R.string.unknown_error));
            showNumberInput();
        } else if (statusCode == 6) {
            progressDialog = DialogUtils.showProgressDialog(this, getString(R.string.verifying_code), false);
        }
    }

    @Override
    public void onBackPressed() {
        // While the code panel shows, Back only switches to the number panel and resets it.
        if (isCodeInputState) {
            showNumberInput();
        } else {
            super.onBackPressed();
        }
    }
}
