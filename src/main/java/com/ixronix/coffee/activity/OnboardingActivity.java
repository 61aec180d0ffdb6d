/*
 * Runs the onboarding wizard shown after login. It first fetches any existing profile from the
 * server, then builds a paged set of steps that edit a shared UserModel and fill the photo and
 * interest lists. In parallel it gets a GPS fix and a reverse-geocoded address, asking for GPS and
 * the location permission as needed. Pressing the final button checks the required fields and
 * sends everything in one profiling request; on success it stores the profile locally, starts
 * background syncs and opens the main screen.
 */
package com.ixronix.coffee.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixronix.coffee.R;
import com.ixronix.coffee.adapter.ProfilingPagerAdapter;
import com.ixronix.coffee.data.constant.AppConstants;
import com.ixronix.coffee.data.loader.MyProfileInfo;
import com.ixronix.coffee.data.preference.AppPreference;
import com.ixronix.coffee.login.LoginModel;
import com.ixronix.coffee.messaging.MessageReceiver;
import com.ixronix.coffee.messaging.MessageSender;
import com.ixronix.coffee.model.AddressModel;
import com.ixronix.coffee.model.BasicResponse;
import com.ixronix.coffee.model.ProfilePhotoModel;
import com.ixronix.coffee.model.UserModel;
import com.ixronix.coffee.model.UserResponse;
import com.ixronix.coffee.network.ApiClient;
import com.ixronix.coffee.network.AppSecret;
import com.ixronix.coffee.network.BackgroundRequests;
import com.ixronix.coffee.utility.ActivityUtils;
import com.ixronix.coffee.utility.AnalyticsUtils;
import com.ixronix.coffee.utility.DialogUtils;
import com.ixronix.coffee.utility.LocationUtils;
import com.ixronix.coffee.utility.PermissionUtils;
import com.ixronix.coffee.utility.Utils;

import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OnboardingActivity extends BaseActivity
{
	/**
	 * Guards against stacking GPS prompts, since loadLocation runs on every onResume and after
	 * each retry.
	 */
	private boolean isShowingGpsDialog = false;
	/**
	 * True from the start of a fix request until setLocation ends it. It blocks overlapping
	 * requests and tells onResume to resume a request that onPause stopped.
	 */
	private boolean isLoadingLocation = false;
	
	/**
	 * Page count handed to the adapter and used as the offscreen limit, so every step fragment
	 * stays alive and keeps its edits.
	 */
	private final static int STEPS = 4;
	
	private LocationUtils locationUtils;
	private ViewPager viewPager;
	private TextView tvPrivacy;
	private ImageButton btnGetStarted;
	private ProfilingPagerAdapter profilingPagerAdapter;
	/**
	 * Assigned only in initPager, after the profile fetch has finished. The pages edit this same
	 * object and verifyAndDone reads it back.
	 */
	private UserModel userModel;
	private LoginModel loginModel;
	/**
	 * These two lists are passed to the pager, whose pages fill them. After a successful
	 * registration they are handed to the background syncs.
	 */
	private ArrayList<ProfilePhotoModel> photosToUpload;
	private ArrayList<String> interestKeys;

	/**
	 * Stay empty when reverse geocoding returns nothing; they are still sent as they are.
	 */
	private String address = "";
	private String country = "";

	/**
	 * A latitude of exactly 0 serves as the "no fix yet" marker in checkProfiling and
	 * loadLocation.
	 */
	private double latitude = 0, longitude = 0;

	/**
	 * True only while the last page is selected. It switches the button from "next page" to
	 * "submit".
	 */
	private boolean done = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Order matters: initView must run before initFunctionality, because privacyClickable
		// writes into tvPrivacy and getMyProfile ends up configuring viewPager.
		initVars();
		initView();
		initFunctionality();
		initListener();
	}

	private void initVars()
	{
		Intent intent = getIntent();

		// loginModel stays null when the extra is absent, and the rest of the class dereferences
		// it without checks.
		if(intent.hasExtra("login_model"))
			loginModel = intent.getParcelableExtra("login_model");

		photosToUpload = new ArrayList<>();
		interestKeys = new ArrayList<>();
	}

	private void initView()
	{
		setContentView(R.layout.activity_onboard);
		initToolbar();
		setToolbarTitle(getString(R.string.empty_string));

		viewPager = findViewById(R.id.viewPager);
		btnGetStarted = findViewById(R.id.btnGetStarted);
		tvPrivacy = findViewById(R.id.tvPrivacy);
	}

	private void initFunctionality()
	{
		locationUtils = new LocationUtils(getApplicationContext());
		getMyProfile();
		privacyClickable();

		AnalyticsUtils.getInstance(getApplicationContext()).trackScreen(this, OnboardingActivity.class.getSimpleName());
	}

	private void initListener()
	{
		btnGetStarted.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Before the pager has an adapter, done is still false, so a press only tries to
				// advance a pager with no pages.
				if(done)
					verifyAndDone();
				else
					viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
			}
		});
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Example: with 4 pages, selecting position 3 gives 3 + 1 == 4, so the tick
				// appears and the next press submits. Any earlier page sets it back to an arrow.
				// This listener only fires after initPager has set the adapter, so
				// profilingPagerAdapter is non-null here.
				if (position + 1 == profilingPagerAdapter.getCount()) {
					done = true;
					btnGetStarted.setImageResource(R.drawable.ic_tick_white);
				}
				else {
					done = false;
					btnGetStarted.setImageResource(R.drawable.ic_arrow_right);
				}

				// Hides the keyboard when changing pages, so text typed on the first page does not
				// leave it covering the next one.
				Utils.toggleKeyboard(OnboardingActivity.this, false, btnGetStarted);
				trackAnalytics(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	private void verifyAndDone()
	{
		// Name, gender and birth date are filled in on page 0, so a missing one sends the user
		// back there. A missing photo sends them to the photo page, 1.
		if(userModel.getName() == null || userModel.getName().isEmpty())
		{
			viewPager.setCurrentItem(0, true);
			Utils.showToast(getApplicationContext(), getString(R.string.empty_name));
			return;
		}
		if(userModel.getGender() == null || userModel.getGender().isEmpty())
		{
			viewPager.setCurrentItem(0, true);
			Utils.showToast(getApplicationContext(), getString(R.string.select_gender));
			return;
		}
		if(userModel.getBirthDate() == null || userModel.getBirthDate().isEmpty())
		{
			viewPager.setCurrentItem(0, true);
			Utils.showToast(getApplicationContext(), getString(R.string.select_birth_date));
			return;
		}
		if(userModel.getProfilePic() == null || userModel.getProfilePic().isEmpty())
		{
			viewPager.setCurrentItem(1, true);
			Utils.showToast(getApplicationContext(), getString(R.string.upload_profile_photo));
			return;
		}

		// Reaching here means name, gender, birth date and photo are all non-empty; only the
		// location is still unknown.
		checkProfiling();
	}

	private void checkProfiling()
	{
		String name = userModel.getName();
		String gender = userModel.getGender();
		String dob = userModel.getBirthDate();
		String pro_pic = userModel.getProfilePic();

		// Apart from latitude, these checks repeat verifyAndDone's, so in practice the submit
		// depends on whether a fix has arrived. Without one, a retry snackbar is offered rather
		// than sending a request.
		if (!name.isEmpty() && !gender.isEmpty()
				&& latitude != 0 && pro_pic != null && !pro_pic.equals(""))
		{
			// The name and picture edited in the wizard overwrite the login's values before they
			// are passed on as request fields.
			loginModel.setName(name);
			loginModel.setProfilePic(pro_pic);

			profiling(loginModel.getUserId(), loginModel.getName(), loginModel.getPhone(), loginModel.getPhoneLocal(),
					loginModel.getEmail(), gender, dob, address, country, String.valueOf(latitude), String.valueOf(longitude), loginModel.getType());
		}
		else if (latitude == 0)
			loadLocationAgain();
	}

	private void loadLocationAgain() {
		// LENGTH_INDEFINITE keeps the retry offer on screen until the user acts.
		Snackbar snackbar = Snackbar.make(btnGetStarted, getString(R.string.location_error), Snackbar.LENGTH_INDEFINITE);
		snackbar.setAction(getString(R.string.try_again), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadLocation();
			}
		});
		snackbar.show();
	}

	private void loadLocation()
	{
		// Does nothing while a request is running or once a fix exists, so the repeated calls from
		// onResume and the retry snackbar are harmless.
		if (!isLoadingLocation && latitude == 0)
		{
			if (!locationUtils.isGpsEnabled() && !isShowingGpsDialog)
			{
				isShowingGpsDialog = true;

				// With GPS off, this block shows the prompt and the next block is skipped.
				// Returning from the settings screen runs onResume, which calls this method again.
				DialogUtils.showDialogPrompt(this, null, getString(R.string.gps_dialog_msg), getString(R.string.enable), getString(R.string.cancel), false, new DialogUtils.DialogActionListener()
				{
					@Override
					public void onPositiveClick() {
						isShowingGpsDialog = false;
						startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}

					@Override
					public void onNegativeClick() {
						isShowingGpsDialog = false;
					}
				});
			}

			// Request code 116 is the same code that onRequestPermissionsResult matches to call
			// this method again once the permission is granted.
			if (locationUtils.isGpsEnabled() && PermissionUtils.isPermissionGranted(OnboardingActivity.this, PermissionUtils.LOCATION_PERMISSIONS, 116))
			{
				final ProgressDialog progressDialog = DialogUtils.showProgressDialog(OnboardingActivity.this, getString(R.string.loading_location), false);
				Location location = locationUtils.getLocation();
				isLoadingLocation = true;

				// With no cached fix, the progress dialog stays up until the listener delivers a
				// location. That location then goes through the same setLocation path.
				if (location == null)
				{
					locationUtils.setLocationChangeListener(new LocationUtils.LocationChangeListener()
					{
						@Override
						public void onLocationUpdate(Location location) {
							setLocation(location, progressDialog);
						}
					});
				}
				else
					setLocation(location, progressDialog);
			}
		}
	}

	private void setLocation(Location location, ProgressDialog progressDialog)
	{
		// A longitude of exactly 0 is treated as no fix, just like a null location: the request ends
		// and the retry snackbar is shown instead.
		if (location == null || location.getLongitude() == 0)
		{
			isLoadingLocation = false;
			locationUtils.stopUsingGPS();
			DialogUtils.dismissProgressDialog(progressDialog);
			loadLocationAgain();
			return;
		}

		isLoadingLocation = false;
		latitude = location.getLatitude();
		longitude = location.getLongitude();

		// Geocoding uses the new coordinates; if it returns null, address and country keep their
		// previous values.
		AddressModel addressModel = locationUtils.getAddress(location.getLatitude(), location.getLongitude());

		if (addressModel != null)
		{
			address = addressModel.getAddress();
			country = addressModel.getCountry();
		}

		// Updates stop after the first accepted fix; later position changes are ignored.
		locationUtils.stopUsingGPS();
		DialogUtils.dismissProgressDialog(progressDialog);
	}

	private void profiling(final String user_id, final String user_name, final String user_phone, final String user_phone_local,
						   final String user_email, final String user_gender, final String user_dob, final String user_address,
						   final String user_country, final String user_latitude, final String user_longitude, final String user_type)
	{
		// Fields the wizard does not collect (age, about me, job, company, school, visibility
		// flags) and the picture sent to the server come from the locally stored profile. The two
		// visibility flags default to "1" when unset.
		AnalyticsUtils.getInstance(getApplicationContext()).trackEvents("Drop_Attempt_Registration", "", "Attempt Registration");

		final String age_flag = "1";
		UserModel userModel = MyProfileInfo.getMyProfile(getApplicationContext());
		final String user_age = userModel.getAge();
		final String about_me = userModel.getAboutMe();
		final String user_profile_pic = userModel.getProfilePic();
		final String job_title = userModel.getJobTitle();
		final String company = userModel.getCompany();
		final String school = userModel.getSchool();
		final String show_age = userModel.getShowAge() == null ? "1" : userModel.getShowAge();
		final String show_my_distance = userModel.getShowMyDistance() == null ? "1" : userModel.getShowMyDistance();

		// The topic key is derived from the user id, sent with the request, and saved in the local
		// profile on success.
		final String messageKey = MessageSender.buildTopic(user_id);

		final ProgressDialog progressDialog = DialogUtils.showProgressDialog(this, getString(R.string.preparing_profile), false);
		Call<BasicResponse> call = ApiClient.getClient().profiling(user_id, user_name, user_phone, user_phone_local, user_email, user_profile_pic, user_gender, user_dob, age_flag,
				user_address, user_country, user_latitude, user_longitude, about_me, job_title, company, school, show_age,
				show_my_distance, user_type, "android", messageKey, AppSecret.getAppSecretKey(getApplicationContext()));

		call.enqueue(new Callback<BasicResponse>() {
			@Override
			public void onResponse(Call<BasicResponse> call, Response<BasicResponse> response)
			{
				if (response.isSuccessful() && response.body() != null) {
					BasicResponse basicResponse = response.body();

					if (basicResponse != null && basicResponse.getStatus().equals("success")) {
						// Marks the user as logged in before the profile is written and the main
						// screen opens.
						AppPreference.getInstance(getApplicationContext()).setBoolean("login", true);

						MyProfileInfo.setData(getApplicationContext(), new UserModel(user_id, user_name, user_phone, user_phone_local, user_email, user_profile_pic, user_gender, user_age, user_dob, age_flag,
								user_address, user_country, user_latitude, user_longitude, about_me, job_title, company, school, show_age,
								show_my_distance, user_type, "android", messageKey));
						MessageReceiver.initReceiver(getApplicationContext());
						// The photos and interests gathered by the pager upload only now, because
						// they need a registered user id.
						BackgroundRequests.getInstance().syncProfilePictures(getApplicationContext(), user_id, photosToUpload);
						BackgroundRequests.getInstance().syncInterests(OnboardingActivity.this, user_id, interestKeys, age_flag);

						AppPreference.getInstance(OnboardingActivity.this).setInteger("distance", AppConstants.DEFAULT_DISTANCE);
						AppPreference.getInstance(OnboardingActivity.this).setString("distance_unit", "km");
						// Only a first-time value is written; an existing preference is kept.
						// Example: gender "male" gives "female", and any other value gives "male".
						if(AppPreference.getInstance(getApplicationContext()).getString("interested_in") == null)
						{
							String interestedIn = user_gender.equals("male") ? "female" : "male";
							AppPreference.getInstance(getApplicationContext()).setString("interested_in", interestedIn);
						}
						BackgroundRequests.getInstance().putAnalytics(OnboardingActivity.this, user_id, user_phone, user_email, true, "", "", user_latitude, user_longitude, user_address, user_country);
						AnalyticsUtils.getInstance(getApplicationContext()).trackEvents("Drop_Done_Registration", "", "Done Registration");
						AnalyticsUtils.getInstance(getApplicationContext()).trackAdEvent("Ad_Registered", user_id, "Done Registration");
						// Passing true here goes along with leaving onboarding for the main
						// screen.
						ActivityUtils.getInstance().invokeActivity(OnboardingActivity.this, MainActivity.class, true);
					}
					else {
						Utils.showToast(getApplicationContext(), getString(R.string.failed));
						BackgroundRequests.getInstance().putAnalytics(OnboardingActivity.this, user_id, user_phone, user_email, false, basicResponse.getData(), "", user_latitude, user_longitude, user_address, user_country);
						AnalyticsUtils.getInstance(getApplicationContext()).trackEvents("Drop_Failed_Registration", "", "Failed Registration: " + basicResponse.getData());
					}
				}
				else {
					Utils.showToast(getApplicationContext(), getString(R.string.failed));
					BackgroundRequests.getInstance().putAnalytics(OnboardingActivity.this, user_id, user_phone, user_email, false, "server_error", "", user_latitude, user_longitude, user_address, user_country);
					AnalyticsUtils.getInstance(getApplicationContext()).trackEvents("Drop_Failed_Registration", "", "Failed Registration: server_error");
				}

				// Runs after every branch above, so the dialog closes whether registration
				// succeeded, was refused or returned an error.
				DialogUtils.dismissProgressDialog(progressDialog);
			}

			@Override
			public void onFailure(Call<BasicResponse> call, Throwable t) {
				DialogUtils.dismissProgressDialog(progressDialog);
				Utils.showToast(getApplicationContext(), getString(R.string.failed));
			}
		});
	}

	private void getMyProfile()
	{
		final ProgressDialog progressDialog = DialogUtils.showProgressDialog(this, getString(R.string.loading_profile), false);
		Call<UserResponse> call = ApiClient.getClient().getOldProfile(loginModel.getUserId(), loginModel.getPhone(), AppSecret.getAppSecretKey(getApplicationContext()));
		call.enqueue(new Callback<UserResponse>()
		{
			@Override
			public void onResponse(Call<UserResponse> call, Response<UserResponse> response)
			{
				UserResponse userResponse = response.body();

				// A profile returned by the server is stored locally and its user id replaces the
				// login's, so initPager and the later submit both use the server's values.
				if(userResponse != null && userResponse.getStatus().equals("success"))
				{
					loginModel.setUserId(userResponse.getUserModel().getUserId());
					MyProfileInfo.setData(getApplicationContext(), userResponse.getUserModel());
					MyProfileInfo.setPhotos(getApplicationContext(), userResponse.getUserModel().getPhotos());
				}

				DialogUtils.dismissProgressDialog(progressDialog);
				// Both callbacks build the pager, so the wizard opens even when the fetch fails or
				// returns no profile; it then starts from whatever was stored before.
				initPager();
			}

			@Override
			public void onFailure(Call<UserResponse> call, Throwable t)
			{
				DialogUtils.dismissProgressDialog(progressDialog);
				initPager();
			}
		});
	}

	private void initPager()
	{
		// A limit of STEPS keeps all step pages in memory, so their views and edits survive page
		// changes.
		viewPager.setOffscreenPageLimit(STEPS);
		userModel = MyProfileInfo.getMyProfile(getApplicationContext());
		// A profile without a name or birth date starts from the login's (the linked Google
		// account's), as the photo page starts from its picture.
		if(userModel.getName() == null || userModel.getName().isEmpty())
			userModel.setName(loginModel.getName());
		if(userModel.getBirthDate() == null || userModel.getBirthDate().isEmpty())
			userModel.setBirthDate(loginModel.getBirthDate());
		// The adapter gets the very objects this class reads later: userModel for validation, and
		// photosToUpload and interestKeys for the syncs.
		profilingPagerAdapter = new ProfilingPagerAdapter(getSupportFragmentManager(), STEPS, userModel, photosToUpload,
				loginModel.getProfilePic(), interestKeys);
		viewPager.setAdapter(profilingPagerAdapter);
		CircleIndicator sliderIndicator = findViewById(R.id.sliderIndicator);
		sliderIndicator.setViewPager(viewPager);

		// ViewPager does not call onPageSelected for the page shown first, so the first step is
		// logged by hand.
		trackAnalytics(0);
	}

	private void privacyClickable()
	{
		SpannableString spannableString = new SpannableString(getString(R.string.by_logging));
		spannableString.setSpan(new ClickableSpan()
		{
			@Override
			public void onClick(View widget)
			{
				ActivityUtils.getInstance().invokeWebView(OnboardingActivity.this, getString(R.string.privacy), getString(R.string.url_privacy), false);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setUnderlineText(true);
			}
		}, 42, 56, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(new ClickableSpan()
		{
			@Override
			public void onClick(View widget)
			{
				ActivityUtils.getInstance().invokeWebView(OnboardingActivity.this, getString(R.string.terms), getString(R.string.url_terms), true);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setUnderlineText(true);
			}
		}, 61, 77, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		tvPrivacy.setText(spannableString);
		// LinkMovementMethod is needed for the ClickableSpans to receive taps, and the transparent
		// highlight removes the colored flash on press.
		tvPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
		tvPrivacy.setHighlightColor(Color.TRANSPARENT);
	}

	private void trackAnalytics(int position)
	{
		String screen = null;

		// Each position maps to a fixed event name; positions outside 0 to 4 log nothing.
		if(position == 0)
			screen = "Drop_InfoFragment";
		else if(position == 1)
			screen = "Drop_ProfilePhotoFragment";
		else if(position == 2)
			screen = "Drop_LookingForFragment";
		else if(position == 3)
			screen = "Drop_InterestFragment";
		else if(position == 4)
			screen = "Drop_Matrimony";

		if(screen != null)
			AnalyticsUtils.getInstance(getApplicationContext()).trackEvents(screen, "", screen);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (PermissionUtils.isPermissionResultGranted(grantResults))
		{
			switch (requestCode)
			{
				case 116:
					loadLocation();
					break;
			}
		}
		else
		{
			// If the system will still show a rationale, the user only gets a notice. Otherwise
			// further requests are no longer shown, so the user is also sent to grant the
			// permission manually.
			if (PermissionUtils.isPermissionRationale(OnboardingActivity.this, PermissionUtils.LOCATION_PERMISSIONS))
				Utils.showToast(OnboardingActivity.this, getString(R.string.permission_location));
			else {
				Utils.showToast(OnboardingActivity.this, getString(R.string.permission_location_permanent));
				PermissionUtils.invokeManualPermission(OnboardingActivity.this);
			}

			AnalyticsUtils.getInstance(getApplicationContext()).trackEvents("Drop_Permission", "", "Drop_Permission");
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Runs again on returning from the location settings screen, which picks up GPS once it
		// has been switched on. A request that onPause stopped while waiting for a fix asks for
		// updates again; its listener and progress dialog are still in place.
		if (isLoadingLocation)
			locationUtils.getLocation();
		loadLocation();
		Utils.noInternetWarning(btnGetStarted, getApplicationContext());
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Stops location updates while the screen is hidden; isLoadingLocation stays as it is so
		// that onResume can continue an unfinished request.
		locationUtils.stopUsingGPS();
	}
}
