/*
 * Runs the settings screen, where the user picks which gender to see, the distance unit and the
 * search radius, toggles hiding age and distance, and reloads their location. The gender, unit and
 * radius choices are written to AppPreference and redrawn by loadData, which reloads the shared
 * userModel snapshot before refreshing every control. Hiding age or distance requires the
 * "is_subscribed" flag, and changes to it or to the location are sent to the server by
 * updateProfile, which submits the whole profile. Leaving the screen clears "last_discovery" and
 * opens the home activity.
 */
package com.ixronix.coffee.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.ixronix.coffee.R;
import com.ixronix.coffee.data.constant.AppConstants;
import com.ixronix.coffee.data.loader.MyProfileInfo;
import com.ixronix.coffee.data.preference.AppPreference;
import com.ixronix.coffee.dialogs.CustomWarningDialog;
import com.ixronix.coffee.dialogs.DialogActionListener;
import com.ixronix.coffee.messaging.MessageSender;
import com.ixronix.coffee.model.AddressModel;
import com.ixronix.coffee.model.BasicResponse;
import com.ixronix.coffee.model.UserModel;
import com.ixronix.coffee.network.ApiClient;
import com.ixronix.coffee.network.AppSecret;
import com.ixronix.coffee.network.BackgroundRequests;
import com.ixronix.coffee.utility.ActivityUtils;
import com.ixronix.coffee.utility.AnalyticsUtils;
import com.ixronix.coffee.utility.DialogUtils;
import com.ixronix.coffee.utility.LocationUtils;
import com.ixronix.coffee.utility.PermissionUtils;
import com.ixronix.coffee.utility.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingsActivity extends BaseActivity {

    private LinearLayout llReloadLocation;
    private LinearLayout llBlockList;
    private Button btnMale, btnFemale, btnBoth;
    private Button btnKm, btnMile;
    private SeekBar sbProgress;
    private TextView tvValue, tvLocation;
    private Switch cbHideAge, cbHideDistance;
    private TextView appVersion;
    /**
     * Profile snapshot replaced by loadData and updateProfile; the hide toggles, reloadLocation
     * and the update response handler read it.
     */
    private UserModel userModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initView must come first: it calls setContentView and binds every view field that the
        // later steps dereference.
        initView();
        initToolbar();
        enableBackButton();
        setToolbarTitle(getString(R.string.action_settings));
        // Runs before initListener, so the setProgress and setChecked calls inside loadData happen
        // while no listeners are attached and cannot trigger preference writes or profile updates.
        initFunctionality();
        initListener();
        AnalyticsUtils.getInstance(getApplicationContext()).trackScreen(this ,SettingsActivity.class.getSimpleName());

    }

    private void initView() {
        setContentView(R.layout.activity_settings);

        btnMale = findViewById(R.id.btnMale);
        btnFemale = findViewById(R.id.btnFemale);
        btnBoth = findViewById(R.id.btnBoth);
        btnKm = findViewById(R.id.btnKm);
        btnMile = findViewById(R.id.btnMile);
        tvValue = findViewById(R.id.tvValue);
        tvLocation = findViewById(R.id.tvLocation);
        sbProgress = findViewById(R.id.sbProgress);
        llReloadLocation = findViewById(R.id.llReloadLocation);
        llBlockList = findViewById(R.id.llBlockList);
        cbHideAge = findViewById(R.id.cbHideAge);
        cbHideDistance = findViewById(R.id.cbHideDistance);
        appVersion = findViewById(R.id.appVersion);

    }


    private void initFunctionality() {

        loadData();
        appVersion.setText(getString(R.string.app_version) + "3.0.1");

    }

    private void initListener() {

        btnMale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each gender button stores its value and calls loadData to move the red
                // highlight; "all" has no branch of its own in setGenderView and lands in its
                // final else.
                AppPreference.getInstance(SettingsActivity.this).setString("interested_in","male");
               loadData();
            }
        });

        btnFemale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppPreference.getInstance(SettingsActivity.this).setString("interested_in","female");
                loadData();
            }
        });


        btnBoth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppPreference.getInstance(SettingsActivity.this).setString("interested_in","all");
                loadData();
            }
        });

        // The unit buttons work the same way, with "km" or "mile" under "distance_unit";
        // setRadiusView then relabels the radius through loadData.
        btnKm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppPreference.getInstance(SettingsActivity.this).setString("distance_unit", "km");
                loadData();
            }
        });

        btnMile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppPreference.getInstance(SettingsActivity.this).setString("distance_unit","mile");
                loadData();
            }
        });


        llReloadLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadLocation();
            }
        });

        llBlockList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.getInstance().invokeActivity(SettingsActivity.this, BlockListActivity.class, false);
            }
        });



        // onProgressChanged fires for user drags and for the programmatic setProgress in
        // setProgressView alike. Each call stores the value under "distance" and refreshes the
        // label, but nothing here sends it to the server.
        sbProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                AppPreference.getInstance(SettingsActivity.this).setInteger("distance", progress);
                setRadiusView();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // A CompoundButton fires this listener on every change of checked state, including the
        // setChecked calls made by setHideAgeDistanceView and by the toggle methods themselves.
        cbHideAge.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                toggleHideAge(isChecked);
            }
        });

        cbHideDistance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                toggleHideDistance(isChecked);
            }
        });

    }


    /**
     * Refreshes the profile through MyProfileInfo, then redraws every control from it and from
     * AppPreference. Once the listeners are attached, setProgressView can fire onProgressChanged,
     * which rewrites "distance" and the label with the same value.
     */
    private void loadData(){

        MyProfileInfo.updateMyProfileData(this);
        userModel = MyProfileInfo.getMyProfile(this);
        setGenderView();
        setDistanceUnitView();
        setRadiusView();
        setProgressView(AppPreference.getInstance(this).getInteger("distance"));
        setAddressView(userModel.getAddress());
        setHideAgeDistanceView();

    }


    /**
     * Gives the chosen button the red background and white text, and gives the other two gray with
     * the title colour. Any stored value other than "male" or "female" highlights Both.
     */
    private void setGenderView(){

        String interestIn = AppPreference.getInstance(this).getString("interested_in");
        if(interestIn.equals("male")){

            btnMale.setBackground(getResources().getDrawable(R.drawable.btn_red_round));
            btnMale.setTextColor(getResources().getColor(R.color.white));

            btnFemale.setBackground(getResources().getDrawable(R.drawable.btn_gray_round));
            btnFemale.setTextColor(getResources().getColor(R.color.title_color));

            btnBoth.setBackground(getResources().getDrawable(R.drawable.btn_gray_round));
            btnBoth.setTextColor(getResources().getColor(R.color.title_color));

        } else if(interestIn.equals("female")){

            btnMale.setBackground(getResources().getDrawable(R.drawable.btn_gray_round));
            btnMale.setTextColor(getResources().getColor(R.color.title_color));

            btnFemale.setBackground(getResources().getDrawable(R.drawable.btn_red_round));
            btnFemale.setTextColor(getResources().getColor(R.color.white));

            btnBoth.setBackground(getResources().getDrawable(R.drawable.btn_gray_round));
            btnBoth.setTextColor(getResources().getColor(R.color.title_color));

        } else {

            btnMale.setBackground(getResources().getDrawable(R.drawable.btn_gray_round));
            btnMale.setTextColor(getResources().getColor(R.color.title_color));

            btnFemale.setBackground(getResources().getDrawable(R.drawable.btn_gray_round));
            btnFemale.setTextColor(getResources().getColor(R.color.title_color));

            btnBoth.setBackground(getResources().getDrawable(R.drawable.btn_red_round));
            btnBoth.setTextColor(getResources().getColor(R.color.white));
        }

    }



    /**
     * With a stored unit that is neither "km" nor "mile", both buttons keep whatever look they
     * already have.
     */
    private void setDistanceUnitView(){

        String distanceUnit = AppPreference.getInstance(this).getString("distance_unit");

        if(distanceUnit.equals("km")){

            btnKm.setBackground(getResources().getDrawable(R.drawable.btn_red_round));
            btnKm.setTextColor(getResources().getColor(R.color.white));

            btnMile.setBackground(getResources().getDrawable(R.drawable.btn_gray_round));
            btnMile.setTextColor(getResources().getColor(R.color.title_color));

        } else if(distanceUnit.equals("mile")){

            btnKm.setBackground(getResources().getDrawable(R.drawable.btn_gray_round));
            btnKm.setTextColor(getResources().getColor(R.color.title_color));

            btnMile.setBackground(getResources().getDrawable(R.drawable.btn_red_round));
            btnMile.setTextColor(getResources().getColor(R.color.white));

        }

    }


    /**
     * Builds the radius label from the stored distance and a unit string that defaults to km. For
     * example, distance 25 with unit "mile" shows 25 followed directly by the mile string, with no
     * space added.
     */
    private void setRadiusView(){

        String unit = AppPreference.getInstance(this).getString("distance_unit");
        String distUnit = getString(R.string.km);

        if (unit != null && unit.equals("km")) {
            distUnit = getString(R.string.km);
        } else if (unit.equals("mile")) {
           distUnit = getString(R.string.mile);
        }

        int distance = AppPreference.getInstance(this).getInteger("distance");
        tvValue.setText(distance + distUnit);

    }


    /**
     * The maximum is set before the progress, so a stored distance is clamped by SeekBar to the
     * 0..MAX_DISTANCE range.
     */
    private void setProgressView(int progress){
        sbProgress.setMax(AppConstants.MAX_DISTANCE);
        sbProgress.setProgress(progress);
    }


    private void setAddressView(String address){
        tvLocation.setText(address);
    }


    /**
     * The server flags use "1" for shown, so a switch is checked, meaning hidden, whenever its
     * flag is anything other than "1". For example, showAge "0" gives a checked Hide Age switch.
     */
    private void setHideAgeDistanceView(){

        boolean showAge = userModel.getShowAge().equals("1");
        cbHideAge.setChecked(!showAge);

        boolean showDistance = userModel.getShowMyDistance().equals("1");
        cbHideDistance.setChecked(!showDistance);

    }


    /**
     * For a non-subscriber, the switch is flipped back to undo the user's change and a
     * subscription prompt is shown. Its positive button logs a "hide_age" journey step and opens
     * SubscriptionActivity. For a subscriber, the new state is stored and the profile is
     * submitted.
     */
    private void toggleHideAge(boolean state){

        if(!AppPreference.getInstance(this).getBoolean("is_subscribed")){
            cbHideAge.setChecked(!cbHideAge.isChecked());
            CustomWarningDialog.showDialog(this, getString(R.string.subscribe_message_generic), getString(R.string.plans), R.drawable.ic_subscribe_pink, true, new DialogActionListener() {
                @Override
                public void onPositiveClick() {

                    BackgroundRequests.getInstance().trackUserJourney(getApplicationContext(), userModel.getUserId(), "subscription", "hide_age");
                    ActivityUtils.getInstance().invokeActivity(SettingsActivity.this, SubscriptionActivity.class , false);
                }
            });
        } else {
            // Inverts the switch into the server flag: checked (hide) gives "0" and unchecked
            // gives "1".
            String showAge = (state ? "0" : "1");
            AppPreference.getInstance(this).setString("showAge", showAge);
            updateProfile();
        }
    }


    /**
     * Mirrors toggleHideAge for distance, storing "showMyDistance" and logging "hide_distance" for
     * non-subscribers.
     */
    private void toggleHideDistance(boolean state){

        if(!AppPreference.getInstance(this).getBoolean("is_subscribed")){
            cbHideDistance.setChecked(!cbHideDistance.isChecked());
            CustomWarningDialog.showDialog(this, getString(R.string.subscribe_message_generic), getString(R.string.plans), R.drawable.ic_subscribe_pink, true, new DialogActionListener() {
                @Override
                public void onPositiveClick() {
                    BackgroundRequests.getInstance().trackUserJourney(getApplicationContext(), userModel.getUserId(), "subscription", "hide_distance");
                    ActivityUtils.getInstance().invokeActivity(SettingsActivity.this, SubscriptionActivity.class , false);
                }
            });
        } else {
            String showDistance = (state ? "0" : "1");
            AppPreference.getInstance(this).setString("showMyDistance", showDistance);
            updateProfile();
        }
    }



    /**
     * Shows the current address and asks for confirmation; only the positive answer goes on to
     * loadLocation.
     */
    private void reloadLocation() {
        String msg = getString(R.string.current_address) + userModel.getAddress();
        DialogUtils.showDialogPrompt(this, getString(R.string.reload_location_prompt), msg, getString(R.string.yes), getString(R.string.no), false, new DialogUtils.DialogActionListener() {
            @Override
            public void onPositiveClick() {
                loadLocation();
            }
        });
    }


    /**
     * Offers the system location settings when GPS is off. The second isGpsEnabled check means
     * that in that case nothing else runs until the user calls this again.
     */
    private void loadLocation() {
        final LocationUtils locationUtils = new LocationUtils(this);
        if (!locationUtils.isGpsEnabled()) {
            DialogUtils.showDialogPrompt(this, null, getString(R.string.gps_dialog_msg), getString(R.string.enable), getString(R.string.cancel), false, new DialogUtils.DialogActionListener() {
                @Override
                public void onPositiveClick() {
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }
            });
        }

        // Request code 116 matches the case in onRequestPermissionsResult, which calls
        // loadLocation again once the permission is granted.
        if (locationUtils.isGpsEnabled() && PermissionUtils.isPermissionGranted(this, PermissionUtils.LOCATION_PERMISSIONS, 116)) {
            final ProgressDialog progressDialog =  DialogUtils.showProgressDialog(this, getString(R.string.loading_location), false);
            Location location =  locationUtils.getLocation();
            // With no fix available yet (none, or a longitude of exactly 0), the first location
            // update completes the flow through the listener.
            if (location == null || location.getLongitude() == 0) {
                locationUtils.setLocationChangeListener(new LocationUtils.LocationChangeListener() {
                    @Override
                    public void onLocationUpdate(Location location) {
                        setLocation(locationUtils, location, progressDialog);
                    }
                });
            } else {
                setLocation(locationUtils, location, progressDialog);
            }
        }
    }


    /**
     * Ignores a missing fix or one with longitude 0, leaving the progress dialog up until a usable
     * update arrives. Otherwise it looks up the address, stops GPS and dismisses the dialog.
     */
    private void setLocation(LocationUtils utils, Location location, ProgressDialog progressDialog) {
        if (location == null || location.getLongitude() == 0) return;

        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        AddressModel addressModel = utils.getAddress(location.getLatitude(), location.getLongitude());
        utils.stopUsingGPS();
        DialogUtils.dismissProgressDialog(progressDialog);

        // Location preferences are written only with two non-zero coordinates and a resolved
        // address; updateProfile runs in every case that reaches this point. For example, a fix at
        // latitude 0 with non-zero longitude stores nothing new but still resubmits the profile.
        if (latitude != 0 && longitude != 0 && addressModel != null) {

            AppPreference.getInstance(this).setString("address", addressModel.getAddress());
            AppPreference.getInstance(this).setString("country", addressModel.getCountry());
            AppPreference.getInstance(this).setString("latitude", Double.toString(latitude));
            AppPreference.getInstance(this).setString("longitude", Double.toString(longitude));

        }

        updateProfile();
    }


    /**
     * Refreshes and rereads the profile, then submits every field, not only the changed one, in a
     * single profiling call.
     */
    private void updateProfile(){

        MyProfileInfo.updateMyProfileData(this);
        userModel = MyProfileInfo.getMyProfile(this);

        String userId = userModel.getUserId();
        String name = userModel.getName();
        String phone = userModel.getPhone();
        String phoneLocal = userModel.getPhoneLocal();
        String email = userModel.getEmail();
        String gender = userModel.getGender();
        String userType = userModel.getUserType();
        String birthDate = userModel.getBirthDate();
        String about = userModel.getAboutMe();
        String profilePic = userModel.getProfilePic();
        String jobTitle = userModel.getJobTitle();
        String company = userModel.getCompany();
        String school = userModel.getSchool();
        String address = userModel.getAddress();
        String country = userModel.getCountry();
        String latitude = userModel.getLatitude();
        String longitude = userModel.getLongitude();
        // A null visibility or show flag is sent as "1", the shown value.
        String visibility = userModel.getVisibility() == null ? "1" : userModel.getVisibility();
        String showAge = userModel.getShowAge() == null ? "1" : userModel.getShowAge();
        String showMyDistance = userModel.getShowMyDistance() == null ? "1" : userModel.getShowMyDistance();
        String device = "android";
        // The registration id sent is the messaging topic built from the user id.
        String regId = MessageSender.buildTopic(userId);
        String secret = AppSecret.getAppSecretKey(this);

        final ProgressDialog progressDialog = DialogUtils.showProgressDialog(this, getString(R.string.updating_wait), false);

        Call<BasicResponse> call = ApiClient.getClient().profiling(userId, name, phone, phoneLocal, email, profilePic,
                gender, birthDate, visibility, address, country, latitude, longitude, about ,jobTitle, company, school,
                showAge, showMyDistance, userType, device, regId, secret);

        call.enqueue(new Callback<BasicResponse>() {
            @Override
            public void onResponse(Call<BasicResponse> call, Response<BasicResponse> response) {

                if (response.isSuccessful() && response.body() != null) {
                    BasicResponse profileResponse = response.body();

                    // Success requires an HTTP success, a body and the status "success". The
                    // address label is then refreshed from the userModel read before the call.
                    // Every path through onResponse dismisses the progress dialog.
                    if (profileResponse != null && profileResponse.getStatus().equals("success")) {
                       setAddressView(userModel.getAddress());
                       Utils.showToast(SettingsActivity.this, getString(R.string.updated));
                    } else {
                        Utils.showToast(SettingsActivity.this, getString(R.string.failed));
                    }

                } else {
                    Utils.showToast(SettingsActivity.this, getString(R.string.failed));
                }

                DialogUtils.dismissProgressDialog(progressDialog);
            }

            // On a transport failure the dialog is dismissed and the failure toast is shown.
            @Override
            public void onFailure(Call<BasicResponse> call, Throwable t) {


                DialogUtils.dismissProgressDialog(progressDialog);
                Utils.showToast(SettingsActivity.this, getString(R.string.failed));

            }
        });

    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Any denial shows the toast whatever the request code, while a grant only acts for code
        // 116, by restarting loadLocation.
        if (PermissionUtils.isPermissionResultGranted(grantResults)) {
            switch (requestCode) {
                case 116: {
                    loadLocation();
                    break;
                }
            }
        } else {
            Utils.showToast(SettingsActivity.this, getString(R.string.permission_not_granted));
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                back();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        back();
    }


    /**
     * Shared by the toolbar home button and the system back button: it clears "last_discovery" and
     * opens a new home activity instead of simply finishing.
     */
    private void back() {

        AppPreference.getInstance(getApplicationContext()).setString("last_discovery", null);
        ActivityUtils.getInstance().invokeNewHomeActivity(this);
    }


}
