/*
 * Offers an optional Google sign-in after phone login and merges the Google account's name, birth
 * date and profile picture into the phone login model before opening onboarding. The phone model
 * arrives as the login_model intent extra in initVars, which runs before any listener can read it.
 * Google success comes back through onLoginSuccess. When a picture value is present it is
 * downloaded first behind a progress dialog, and the merge happens in the download callback. Skip
 * opens onboarding with the phone model unchanged.
 */
package com.ixronix.coffee.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.ixronix.coffee.R;
import com.ixronix.coffee.login.BaseLoginActivity;
import com.ixronix.coffee.login.LoginModel;
import com.ixronix.coffee.utility.ActivityUtils;
import com.ixronix.coffee.utility.AnalyticsUtils;
import com.ixronix.coffee.utility.DialogUtils;
import com.ixronix.coffee.utility.ImageDownloaderUtils;
import com.ixronix.coffee.utility.Utils;

public class ProfileLinkerActivity extends BaseLoginActivity {
    //local variables
    private Button btnSkip;
    /**
     * Null if the intent had no login_model extra; both Skip and invokeProfileLinker use it as it
     * is.
     */
    private LoginModel loginModelPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initVars();
        initView();
        initFunctionality();
        initListener();
    }

    /**
     * Get prior login details
     */
    private void initVars() {
        Intent intent = getIntent();
        if (intent.hasExtra("login_model")) {
            loginModelPhone = intent.getParcelableExtra("login_model");
        }
    }

    /**
     * initialize activity view
     */
    private void initView() {
        //Remove title bar -- full screen
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_profile_linker);
        btnSkip = findViewById(R.id.btnSkip);
    }

    /**
     * Init basic functionalities
     */
    private void initFunctionality() {
        initGoogleLogin(findViewById(R.id.btn_login_google));
        setGoogleButtonText(findViewById(R.id.btn_login_google), getString(R.string.google_cap));

        //analytics
        AnalyticsUtils.getInstance(getApplicationContext()).trackEvents(getClass().getSimpleName(), "", getClass().getSimpleName());
        AnalyticsUtils.getInstance(getApplicationContext()).trackScreen(this, ProfileLinkerActivity.class.getSimpleName());
    }

    /**
     * Initaite liseners to buttons
     */
    private void initListener() {
        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.getInstance().invokeOnboardingActivity(ProfileLinkerActivity.this, loginModelPhone);
            }
        });
    }

    @Override
    public void onLoginSuccess(final LoginModel loginModel) {
        // A null user id ends the flow here with no message and no navigation.
        if (loginModel.getUserId() != null) {
            final String profilePic = loginModel.getProfilePic();
            // A null or empty picture skips the download and merges with a null path.
            if (profilePic != null && !profilePic.isEmpty()) {
                //initiate progress dialog
                final ProgressDialog progressDialog = DialogUtils.showProgressDialog(this, getString(R.string.loading), false);

                final ImageDownloaderUtils imageDownloader = new ImageDownloaderUtils();
                imageDownloader.setDownloadCompleteListener(new ImageDownloaderUtils.DownloadCompleteListener() {
                    @Override
                    public void onFinished(String path, boolean successfull) {
                        // The dialog closes and navigation continues whether or not the download
                        // succeeded. On failure a toast is shown, and the path passed on is
                        // whatever the downloader reported.
                        DialogUtils.dismissProgressDialog(progressDialog);
                        if (!successfull) {
                            Utils.showToast(getApplicationContext(), getString(R.string.error_profile_pic));
                        }
                        invokeProfileLinker(loginModel, path);
                    }
                });
                imageDownloader.execute(getApplicationContext(), profilePic);
            } else {
                invokeProfileLinker(loginModel, null);
            }
        }
    }

    /**
     * Append name, profile pic and birth date to prior logged in details
     *
     * @param loginModel request to login
     * @param path       profile pic to login
     */
    private void invokeProfileLinker(LoginModel loginModel, String path) {
        // Only the name, picture path and birth date are copied from the Google model; every other
        // field of the phone model stays as it was.
        loginModelPhone.setName(loginModel.getName());
        loginModelPhone.setProfilePic(path);
        loginModelPhone.setBirthDate(loginModel.getBirthDate());
        ActivityUtils.getInstance().invokeOnboardingActivity(ProfileLinkerActivity.this, loginModelPhone);
    }

    /**
     * Progress reports are ignored on this screen, so no dialog is shown during Google sign-in.
     */
    @Override
    public void onLoginProgress(int statusCode) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so the warning shows again when the user returns from another
        // screen.
        Utils.noInternetWarning(findViewById(R.id.phone_login), getApplicationContext());
    }
}
