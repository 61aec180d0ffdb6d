package com.ixronix.coffee.login;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.common.SignInButton;

import signin.GoogleAccountService;
import signin.SmsCodeService;

/**
 * Phone (SMS code) and Google sign-in for the login screens. Subclasses get the steps through
 * onLoginProgress: 1 sending code, 2 wrong code, 3 code sent, 4 sending failed, 5 verified (just
 * before onLoginSuccess), 6 verifying.
 */
public abstract class BaseLoginActivity extends AppCompatActivity {
    private String phoneNumber;

    public abstract void onLoginSuccess(LoginModel loginModel);

    public abstract void onLoginProgress(int statusCode);

    /**
     * Sends a one-time code to the number, given with its country code.
     */
    protected void initPhoneLogin(String phoneNumber) {
        this.phoneNumber = phoneNumber;
        onLoginProgress(1);
        onLoginProgress(SmsCodeService.getInstance().sendCode(phoneNumber) ? 3 : 4);
    }

    /**
     * Checks the code typed for the number that initPhoneLogin sent it to.
     */
    protected void manualVerification(String code) {
        onLoginProgress(6);
        String userId = SmsCodeService.getInstance().verifyCode(phoneNumber, code);
        if (userId == null) {
            onLoginProgress(2);
            return;
        }
        LoginModel loginModel = new LoginModel();
        loginModel.setUserId(userId);
        loginModel.setPhone(phoneNumber);
        loginModel.setType("phone");
        // closes the verifying dialog, which onLoginSuccess does not
        onLoginProgress(5);
        onLoginSuccess(loginModel);
    }

    protected void initGoogleLogin(SignInButton signInButton) {
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new GoogleAccountService().signIn(new GoogleAccountService.Listener() {
                    @Override
                    public void onSignedIn(GoogleAccountService.Account account) {
                        LoginModel loginModel = new LoginModel();
                        loginModel.setUserId(account.getId());
                        loginModel.setName(account.getName());
                        loginModel.setEmail(account.getEmail());
                        loginModel.setProfilePic(account.getPictureUrl());
                        loginModel.setBirthDate(account.getBirthDate());
                        loginModel.setType("google");
                        onLoginSuccess(loginModel);
                    }

                    @Override
                    public void onCancelled() {
                        // the user stays on the screen and may try again
                    }
                });
            }
        });
    }

    /**
     * SignInButton has no text setter: the label is on its inner TextView.
     */
    protected void setGoogleButtonText(SignInButton signInButton, String text) {
        for (int i = 0; i < signInButton.getChildCount(); i++) {
            View child = signInButton.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setText(text);
                return;
            }
        }
    }
}
