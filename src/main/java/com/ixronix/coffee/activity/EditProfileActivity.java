/*
 * Lets the signed-in user edit their profile. It fills the form and a six-slot photo grid from the
 * locally stored profile, loads the interest list from the server, and sends the edited fields in
 * one profiling call. Tapping a slot starts an asynchronous chain: pick, then resize and
 * face-check an image, or trim and compress a video. Each result is queued in photosToUpload under
 * its slot index, and the shared field currentSelected tells the later callbacks which slot to
 * fill. Only after the server reports success is the profile stored and the queue handed to
 * BackgroundRequests, while photo removals and interest toggles are sent at once.
 */
package com.ixronix.coffee.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixronix.coffee.R;
import com.ixronix.coffee.adapter.InterestsAdapter;
import com.ixronix.coffee.adapter.ProfilePicAdapter;
import com.ixronix.coffee.ai.CloudVisionUtils;
import com.ixronix.coffee.data.constant.AppConstants;
import com.ixronix.coffee.data.loader.MyProfileInfo;
import com.ixronix.coffee.data.preference.AppPreference;
import com.ixronix.coffee.image.ImageProcessListener;
import com.ixronix.coffee.image.ImageProcessor;
import com.ixronix.coffee.listeners.DataLoaderListener;
import com.ixronix.coffee.listeners.ItemClickListener;
import com.ixronix.coffee.messaging.MessageSender;
import com.ixronix.coffee.model.BasicResponse;
import com.ixronix.coffee.model.InterestModel;
import com.ixronix.coffee.model.InterestResponse;
import com.ixronix.coffee.model.ProfilePhotoModel;
import com.ixronix.coffee.model.UserModel;
import com.ixronix.coffee.network.ApiClient;
import com.ixronix.coffee.network.AppSecret;
import com.ixronix.coffee.network.BackgroundRequests;
import com.ixronix.coffee.utility.ActivityUtils;
import com.ixronix.coffee.utility.AnalyticsUtils;
import com.ixronix.coffee.utility.DatePickerUtils;
import com.ixronix.coffee.utility.DialogUtils;
import com.ixronix.coffee.utility.PermissionUtils;
import com.ixronix.coffee.utility.Utils;
import com.ixronix.coffee.video.CompressVideo;
import com.xiaofeng.flowlayoutmanager.FlowLayoutManager;

import droidninja.filepicker.FilePickerBuilder;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Every field is set in onCreate before any listener or network callback can run, and the
 * callbacks read those fields without null checks.
 */
public class EditProfileActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private EditText etName, etAboutMe, etJobTitle, etCompany, etSchool,
            etCollage, etUniversity;
    private LinearLayout llDob, llTips, llInterests;
    private TextView tvDob;
    private RadioGroup rbGender;
    private Button btnSubmit;
    private UserModel userModel;
    /**
     * Backs the photo grid. initFunctionality fills it with exactly six placeholders numbered "0"
     * to "5", so a list position always equals a slot index, which loadProfilePhotos and both
     * pickers rely on.
     */
    private ArrayList<ProfilePhotoModel> profilePhotoModels;
    private ProfilePicAdapter profilePicAdapter;
    private int currentSelected = 0;  // position of selected photo in grid
    /**
     * Photos and videos picked in this session, each tagged with its slot index as text. Entries
     * are only ever added, and a removal blanks their URL instead of deleting them; the whole list
     * goes to syncProfilePictures after a successful update.
     */
    private ArrayList<ProfilePhotoModel> photosToUpload;
    /**
     * gender is always "male" or "female" once showProfileInfo has run; distanceUnit is read in
     * initVars, falls back to "km", and is written back after a successful update.
     */
    private String gender, distanceUnit;
    private RecyclerView rvInterests;
    /**
     * Shared by reference with interestsAdapter, so loadInterests refills it in place instead of
     * replacing it.
     */
    private ArrayList<InterestModel> interestList;
    private InterestsAdapter interestsAdapter;
    private ProgressBar pbLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: initVars loads userModel and creates the lists, initView binds the
        // views, initFunctionality needs both to build the adapters, and initListener needs both
        // adapters to exist.
        initVars();
        initView();
        initFunctionality();
        initListener();
    }

    private void initVars() {
        // showProfileInfo and updateProfile read from this model without checking it, so a stored
        // profile must exist before this screen opens.
        userModel = MyProfileInfo.getMyProfile(getApplicationContext());
        profilePhotoModels = new ArrayList<>();
        photosToUpload = new ArrayList<>();
        distanceUnit = AppPreference.getInstance(getApplicationContext())
                .getString("distance_unit");
        if (distanceUnit == null)
            distanceUnit = "km";
        interestList = new ArrayList<>();
    }

    private void initView() {
        setContentView(R.layout.activity_edit_profile);
        initToolbar();
        enableBackButton();
        setToolbarTitle(getString(R.string.profile));
        recyclerView = findViewById(R.id.recyclerView);
        etName = findViewById(R.id.etName);
        etAboutMe = findViewById(R.id.etAboutMe);
        etJobTitle = findViewById(R.id.etJobTitle);
        etCompany = findViewById(R.id.etCompany);
        etSchool = findViewById(R.id.etSchool);
        llDob = findViewById(R.id.llDob);
        tvDob = findViewById(R.id.tvDob);
        rbGender = findViewById(R.id.rbGender);
        btnSubmit = findViewById(R.id.btnSubmit);
        llTips = findViewById(R.id.llTips);
        etCollage = findViewById(R.id.etCollage);
        etUniversity = findViewById(R.id.etUniversity);
        rvInterests = findViewById(R.id.rvInterests);
        llInterests = findViewById(R.id.llInterests);
        pbLoader = findViewById(R.id.pbLoader);
    }

    private void initFunctionality() {
        profilePicAdapter = new ProfilePicAdapter(getApplicationContext(), profilePhotoModels);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(profilePicAdapter);
        // Fills only the form fields from userModel and touches no photo state, so it can run
        // before the grid placeholders are added.
        showProfileInfo();

        // Six empty slots with null URLs are added; loadProfilePhotos must come after this because
        // it writes into slots by index.
        for (int i = 0; i < 6; i++) {
            profilePhotoModels.add(new ProfilePhotoModel(String.valueOf(i), null));
        }
        profilePicAdapter.notifyDataSetChanged();
        loadProfilePhotos();

        FlowLayoutManager flowLayoutManager = new FlowLayoutManager();
        // Lets the wrap-content interest list size itself to the chips the flow layout places.
        flowLayoutManager.setAutoMeasureEnabled(true);
        rvInterests.setLayoutManager(flowLayoutManager);
        interestsAdapter = new InterestsAdapter(EditProfileActivity.this, interestList);
        rvInterests.setAdapter(interestsAdapter);
        loadInterests();

        AnalyticsUtils.getInstance(getApplicationContext()).trackScreen(this,
                EditProfileActivity.class.getSimpleName());
    }

    private void initListener() {

        // add new photo / replace / remove
        profilePicAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(final int position, View view) {
                // pickImage chooses between a replace/remove dialog and opening the picker
                // directly.
                pickImage(position);
            }

            @Override
            public void onItemLongClick(int position, View view) {
            }
        });

        // gender select
        rbGender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other checked id leaves gender unchanged.
                switch (checkedId) {
                    case R.id.male:
                        gender = "male";
                        break;
                    case R.id.female:
                        gender = "female";
                        break;
                }
            }
        });

        // date of birth selection
        llDob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current text is passed as the starting date, and the chosen date is written
                // back to tvDob, which updateProfile then sends as the birth date.
                new DatePickerUtils(EditProfileActivity.this, tvDob.getText().toString(),
                        new DatePickerUtils.DateListener() {
                            @Override
                            public void onDateSet(String date) {
                                tvDob.setText(date);
                            }
                        });
            }
        });

        // update profile info
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = etName.getText().toString();
                // Slot 0 holds the main picture, so a submit needs a non-empty name and a non-null
                // URL in that slot.
                String profilePic = profilePhotoModels.get(0).getPhotoUrl();
                if (!name.isEmpty() && profilePic != null) {
                    updateProfile();
                } else {
                    Utils.showToast(getApplicationContext(),
                            getString(R.string.provide_all_info));
                }
            }
        });

        // interests
        interestsAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                // Takes effect on the server at once, whether or not the profile is submitted.
                modifyInterest(position);
            }

            @Override
            public void onItemLongClick(int position, View view) {
            }
        });
    }

    private void pickImage(final int position) {
        // Stored before any dialog or picker opens, because the results arrive later in
        // onActivityResult and the processing callbacks, which read this field to know which slot
        // to fill.
        currentSelected = position;

        // A slot counts as filled only when its URL is non-null and non-empty. Filled slots offer
        // Replace at index 0 and Remove at index 1, and empty slots go straight to the media
        // picker.
        if (profilePhotoModels.get(position) != null
                && profilePhotoModels.get(position).getPhotoUrl() != null
                && !profilePhotoModels.get(position).getPhotoUrl().isEmpty()) {
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_list_item_1);
            arrayAdapter.add(getString(R.string.replace));
            arrayAdapter.add(getString(R.string.remove));

            DialogUtils.showListDialog(this, null, arrayAdapter,
                    true, new DialogUtils.ListDialogActionListener() {
                        @Override
                        public void onItemClick(int index) {
                            if (index == 0) {
                                // When this returns false, the picker is reached only through
                                // onRequestPermissionsResult after the user grants the permission.
                                if (PermissionUtils.isPermissionGranted(EditProfileActivity.this,
                                        PermissionUtils.SD_WRITE_PERMISSIONS, 112)) {
                                    invokeMediaPicker();
                                }
                            } else {
                                // remove existing uploaded photo
                                String pos = String.valueOf(position);
                                // clear pending upload for this slot
                                for (ProfilePhotoModel model : photosToUpload) {
                                    if (model != null
                                            && !model.getPhotoIndex().isEmpty()
                                            && model.getPhotoIndex().equals(pos)) {
                                        model.setPhotoUrl(null);
                                    }
                                }

                                // The grid, the local store and the server are all updated now,
                                // without waiting for a submit.
                                profilePhotoModels.get(position).setPhotoUrl(null);
                                profilePicAdapter.notifyDataSetChanged();
                                MyProfileInfo.setPhoto(getApplicationContext(),
                                        pos, null);

                                // remove photo on server
                                BackgroundRequests.getInstance()
                                        .removeProfilePicture(getApplicationContext(),
                                        userModel.getUserId(), pos);
                                // The Snackbar needs some view from this layout as its anchor, and
                                // the interest list serves.
                                Snackbar.make(rvInterests, getString(R.string.removing),
                                        Snackbar.LENGTH_SHORT).show();
                            }
                        }
                    });
        } else {
            if (PermissionUtils.isPermissionGranted(this,
                    PermissionUtils.SD_WRITE_PERMISSIONS, 112))
                invokeMediaPicker();
        }
    }

    private void showProfileInfo() {
        // The cursor is moved to the end of the pre-filled name.
        if (userModel.getName() != null) {
            etName.setText(userModel.getName());
            etName.setSelection(userModel.getName().length());
        }
        gender = userModel.getGender();
        // Any value other than "female", or none, selects male, and the field is set to match.
        if ("female".equals(gender)) {
            rbGender.check(R.id.female);
            gender = "female";
        } else {
            rbGender.check(R.id.male);
            gender = "male";
        }
        etAboutMe.setText(userModel.getAboutMe());
        etJobTitle.setText(userModel.getJobTitle());
        etCompany.setText(userModel.getCompany());
        String birthDate = userModel.getBirthDate();
        // The date is shown only when it is non-empty and does not start with "0000". Otherwise
        // tvDob keeps its layout text, and that text is what updateProfile sends as the birth
        // date.
        if (birthDate != null && !birthDate.isEmpty() && !birthDate.startsWith("0000")) {
            tvDob.setText(birthDate);
        }

        String education = userModel.getSchool();
        String school = "";
        String collage = "";
        String university = "";
        // Reverses the join in updateProfile. "Hill,Bay,State" fills all three fields and
        // "Hill,,State" leaves collage empty. String.split drops trailing empty parts, and
        // anything past the third part is ignored. A value with no comma goes whole into school,
        // and null stays null.
        if (education != null && education.contains(",")) {
            String[] str = education.split(",");
            for (int i = 0; i < str.length; i++) {
                if (i == 0) {
                    school = str[i];
                }
                if (i == 1) {
                    collage = str[i];
                }
                if (i == 2) {
                    university = str[i];
                }
            }
        } else {
            school = education;
        }

        etSchool.setText(school);
        etCollage.setText(collage);
        etUniversity.setText(university);
    }

    private void loadProfilePhotos() {
        ArrayList<ProfilePhotoModel> list = MyProfileInfo.getPhotos(getApplicationContext());
        if (list != null && !list.isEmpty()) {
            int position;
            for (ProfilePhotoModel model : list) {
                // Each stored index must parse to a slot from 0 to 5, because it is used directly
                // as a list position.
                position = Integer.parseInt(model.getPhotoIndex());
                profilePhotoModels.get(position).setPhotoUrl(model.getPhotoUrl());
            }
            profilePicAdapter.notifyDataSetChanged();
        }
    }

    private void updateProfile() {
        // Fields the form does not edit are copied from userModel, so the call resends the full
        // record unchanged apart from the edited fields, which are read from the views.
        final String userId = userModel.getUserId();
        final String name = etName.getText().toString();
        final String phone = userModel.getPhone();
        final String phoneLocal = userModel.getPhoneLocal();
        final String email = userModel.getEmail();
        final String gender = this.gender;
        final String address = userModel.getAddress();
        final String country = userModel.getCountry();
        final String latitude = userModel.getLatitude();
        final String longitude = userModel.getLongitude();
        final String userType = userModel.getUserType();
        final String age = userModel.getAge();
        final String birthDate = tvDob.getText().toString();
        final String aboutMe = etAboutMe.getText().toString();
        // Taken from userModel, which compressVideo changes when a video fills slot 0; picked
        // images do not change it.
        final String profilePic = userModel.getProfilePic();
        final String jobTitle = etJobTitle.getText().toString();
        final String company = etCompany.getText().toString();

        // education
        String school = etSchool.getText().toString();
        String collage = etCollage.getText().toString();
        String university = etUniversity.getText().toString();
        // Empty trailing parts are left out along with their separator; an empty collage before a
        // university keeps its place. School "Hill", collage "Bay", university "State" gives
        // "Hill,Bay,State"; without collage it gives "Hill,,State".
        String education = school;
        if (!collage.isEmpty() || !university.isEmpty()) {
            education += "," + collage;
        }
        if (!university.isEmpty()) {
            education += "," + university;
        }
        final String educationInfo = education;

        final String showAge;
        // A model that never had these set sends "1"; showMyDistance below follows the same rule.
        if (userModel.getShowAge() == null) showAge = "1";
        else showAge = userModel.getShowAge();
        final String showMyDistance;
        if (userModel.getShowMyDistance() == null) showMyDistance = "1";
        else showMyDistance = userModel.getShowMyDistance();

        String platform = "android";
        String visibility = "1";
        // Built from the user id, sent with the record, and also kept in the saved model.
        final String topic = MessageSender.buildTopic(userId);
        final ProgressDialog progressDialog = DialogUtils.showProgressDialog(this,
                getString(R.string.updating_profile), false);

        ApiClient.getClient().profiling(userId, name, phone, phoneLocal,
                email, profilePic, gender, birthDate, visibility,
                address, country, latitude, longitude, aboutMe, jobTitle,
                company, educationInfo, showAge, showMyDistance, userType, platform,
                topic, AppSecret.getAppSecretKey(getApplicationContext()))
                .enqueue(new Callback<BasicResponse>() {
                    @Override
                    public void onResponse(Call<BasicResponse> call,
                                           Response<BasicResponse> response) {
                        // Success needs an HTTP success, a non-null body and the status "success";
                        // every other outcome shows the same failure toast.
                        if (response.isSuccessful() && response.body() != null) {
                            BasicResponse basicResponse = response.body();
                            if (basicResponse != null
                                    && basicResponse.getStatus().equals("success")) {
                                // Rebuilds the model from exactly the values sent, with visibility
                                // "1" and platform "android" as in the request, and keeps age from
                                // the old model because this form does not edit it. This model is
                                // stored locally, then the queued photos are synced and the
                                // distance unit is saved, so photos upload only after the profile
                                // itself is accepted.
                                UserModel userModel = new UserModel(userId, name, phone,
                                        phoneLocal, email, profilePic, gender, age, birthDate, "1",
                                        address, country, latitude, longitude, aboutMe,
                                        jobTitle, company, educationInfo, showAge, showMyDistance,
                                        userType, "android", topic);

                                // save / update profile info
                                MyProfileInfo.setData(getApplicationContext(), userModel);
                                // sync profile photos
                                BackgroundRequests.getInstance()
                                        .syncProfilePictures(getApplicationContext(), userId,
                                        photosToUpload);
                                // save dist-unit preferences
                                AppPreference.getInstance(getApplicationContext())
                                        .setString("distance_unit", distanceUnit);
                                Utils.showToast(getApplicationContext(),
                                        getString(R.string.profile_updated));
                                // closeKeyboard hides the keyboard 100 ms later, and only if a
                                // view has focus.
                                closeKeyboard(EditProfileActivity.this, etName);

                                // reset image check flag
                                AppPreference.getInstance(getApplicationContext())
                                        .setBoolean("image_checked_ok", false);
                            } else {
                                Utils.showToast(getApplicationContext(),
                                        getString(R.string.failed));
                            }
                        } else {
                            Utils.showToast(getApplicationContext(),
                                    getString(R.string.failed));
                        }
                        // Dismissed on every onResponse path, and onFailure dismisses it too, so
                        // the dialog never stays open after the call finishes.
                        DialogUtils.dismissProgressDialog(progressDialog);
                    }

                    @Override
                    public void onFailure(Call<BasicResponse> call, Throwable t) {
                        DialogUtils.dismissProgressDialog(progressDialog);
                        Utils.showToast(getApplicationContext(), getString(R.string.failed));
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // The request codes match the pickers: 2 is the image picker and 3 the video picker,
            // and VIDEO_TRIM is the result of the trimmer. Each picker allows one file, so only
            // the first entry is used. A video goes pick, then trim, then compress.
            if (requestCode == 2) {
                ArrayList<String> fileList = data.getStringArrayListExtra("SELECTED_PHOTOS");
                processProfileImage(fileList.get(0));
            } else if (requestCode == 3) {
                ArrayList<String> fileList = data.getStringArrayListExtra("SELECTED_PHOTOS");
                if (fileList != null && !fileList.isEmpty()) {
                    ActivityUtils.getInstance().invokeVideoTrimmer(this,
                            fileList.get(0), AppConstants.VIDEO_TRIM);
                }
            } else if (requestCode == AppConstants.VIDEO_TRIM) {
                if (data.hasExtra("video_url")) {
                    String path = data.getStringExtra("video_url");
                    compressVideo(path);
                }
            }
        }
    }

    private void processProfileImage(String path) {
        final ProgressDialog progressDialog = DialogUtils.showProgressDialog(this,
                getString(R.string.loading), false);
        // Resizes the picked image to PROFILE_IMAGE_DIMENSION at PROFILE_COMPRESSION_FACTOR and
        // reports the processed path, a thumbnail path and the bitmap to the listener.
        ImageProcessor imageProcessor = new ImageProcessor(getApplicationContext(),
                path, AppConstants.PROFILE_IMAGE_DIMENSION, AppConstants.PROFILE_COMPRESSION_FACTOR);
        imageProcessor.setImageProcessListener(new ImageProcessListener() {
            @Override
            public void onImageProcessed(String imagePath, String thumbnailPath, Bitmap bitmap) {
                // A null path means processing failed. The slot is left unchanged and the error is
                // logged to analytics, and the dialog is dismissed either way.
                if (imagePath != null) {
                    // currentSelected is read when this callback runs, not when processing
                    // started.
                    photosToUpload.add(new ProfilePhotoModel(
                            String.valueOf(currentSelected), imagePath));
                    profilePhotoModels.get(currentSelected).setPhotoUrl(imagePath);
                    profilePicAdapter.notifyDataSetChanged();

                    // Only images are checked for a face; the compressed-video path below has no
                    // such check.
                    faceDetector(bitmap, currentSelected);
                } else {
                    AnalyticsUtils.getInstance(getApplicationContext()).userProfileError();
                }
                DialogUtils.dismissProgressDialog(progressDialog);
            }
        });
        imageProcessor.execute();
    }

    private void compressVideo(String path) {
        final ProgressDialog progressDialog = DialogUtils.showProgressDialog(this,
                getString(R.string.loading), false);
        CompressVideo compressVideo = new CompressVideo();
        compressVideo.setDataLoaderListener(new DataLoaderListener() {
            @Override
            public void onSuccess(Object obj) {
                String filePath = (String) obj;
                // The compressed file is queued and shown in its slot the same way as a processed
                // image.
                photosToUpload.add(new ProfilePhotoModel(String.valueOf(currentSelected), filePath));
                profilePhotoModels.get(currentSelected).setPhotoUrl(filePath);
                profilePicAdapter.notifyDataSetChanged();

                // first slot is the profile picture
                if (currentSelected == 0) userModel.setProfilePic(filePath);
                DialogUtils.dismissProgressDialog(progressDialog);
            }

            @Override
            public void onFailed(Object obj) {
                // On failure only the dialog is closed, and the slot keeps whatever it showed
                // before.
                DialogUtils.dismissProgressDialog(progressDialog);
            }
        });
        compressVideo.execute(path);
    }

    private void faceDetector(Bitmap bitmap, int currentSelected) {
        // Hidden first so a warning from an earlier photo does not stay up while the new check
        // runs; the listener shows it again only when no face is found.
        llTips.setVisibility(View.GONE);
        CloudVisionUtils visionUtils = new CloudVisionUtils(getApplicationContext());
        visionUtils.setFaceDetectionListener(new CloudVisionUtils.FaceDetectionListener() {
            @Override
            public void onFinished(boolean isFaceDetected, int position) {
                if (isFaceDetected) {
                    llTips.setVisibility(View.GONE);
                } else {
                    llTips.setVisibility(View.VISIBLE);
                }
            }
        });
        // The slot index is passed along, but the listener acts only on whether a face was found
        // and ignores the position.
        visionUtils.execute(bitmap, currentSelected);
    }

    // load interests
    private void loadInterests() {
        // The loader is hidden again at the end of onResponse.
        pbLoader.setVisibility(View.VISIBLE);
        ApiClient.getClient().getInterests(userModel.getUserId(),
                AppSecret.getAppSecretKey(getApplicationContext()))
                .enqueue(new Callback<InterestResponse>() {
                    @Override
                    public void onResponse(Call<InterestResponse> call,
                                           Response<InterestResponse> response) {
                        if (response.body() != null) {
                            ArrayList<InterestModel> list =
                                    response.body().getInterestModels();
                            // A non-empty result replaces the contents in place. An empty one
                            // keeps whatever was there, and the section is hidden when the list is
                            // still empty, when the body is null, or when the call fails.
                            if (!list.isEmpty()) {
                                interestList.clear();
                                interestList.addAll(list);
                                interestsAdapter.notifyDataSetChanged();
                            }

                            if (interestList.isEmpty()) {
                                llInterests.setVisibility(View.GONE);
                            }
                        } else {
                            llInterests.setVisibility(View.GONE);
                        }
                        pbLoader.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(Call<InterestResponse> call, Throwable t) {
                        llInterests.setVisibility(View.GONE);
                    }
                });
    }

    // select interests
    private void modifyInterest(int position) {
        // Flips the mark and redraws only that row.
        interestList.get(position).setMarked(!interestList.get(position).isMarked());
        interestsAdapter.notifyItemChanged(position);

        // Each tap syncs one interest: a list with one key is sent with "1" when the interest is
        // now marked and "0" when it is unmarked.
        ArrayList<String> interests = new ArrayList<>();
        interests.add(interestList.get(position).getInterestKey());
        if (interestList.get(position).isMarked()) {
            Snackbar.make(rvInterests, getString(R.string.adding_interest),
                    Snackbar.LENGTH_SHORT).show();
            BackgroundRequests.getInstance().syncInterests(getApplicationContext(),
                    userModel.getUserId(), interests, "1");
        } else {
            Snackbar.make(rvInterests, getString(R.string.removing_interest),
                    Snackbar.LENGTH_SHORT).show();
            BackgroundRequests.getInstance().syncInterests(getApplicationContext(),
                    userModel.getUserId(), interests, "0");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, with btnSubmit as the view for the warning.
        Utils.noInternetWarning(btnSubmit, getApplicationContext());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // On a grant the media picker opens whatever the request code is; on a denial a toast is
        // shown.
        if (PermissionUtils.isPermissionResultGranted(grantResults)) {
            invokeMediaPicker();
        } else {
            Utils.showToast(this, getString(R.string.permission_not_granted));
        }
    }

    private void invokeMediaPicker() {
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1);
        arrayAdapter.add(getString(R.string.photo));
        arrayAdapter.add(getString(R.string.video));

        DialogUtils.showListDialog(this, null, arrayAdapter,
                true, new DialogUtils.ListDialogActionListener() {
                    @Override
                    public void onItemClick(int index) {
                        // Index 0 is Photo and any other index is Video.
                        if (index == 0) invokeImagePickerActivity();
                        else invokeVideoPickerActivity();
                    }
                });
    }

    private void invokeImagePickerActivity() {
        // One image at most, with request code 2, which onActivityResult sends to
        // processProfileImage.
        FilePickerBuilder.getInstance()
                .setMaxCount(1)
                .setActivityTheme(R.style.FileChooserTheme)
                .enableVideoPicker(false)
                .enableImagePicker(true)
                .pickPhoto(this, 2);
    }

    /**
     * The same builder call picks videos when the image picker is off; request code 3 sends the
     * result on to the trimmer.
     */
    private void invokeVideoPickerActivity() {
        FilePickerBuilder.getInstance()
                .setMaxCount(1)
                .setActivityTheme(R.style.FileChooserTheme)
                .enableImagePicker(false)
                .enableVideoPicker(true)
                .pickPhoto(this, 3);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar back button closes the screen without submitting. Unsaved form edits are
        // lost, while photo removals and interest toggles have already been sent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void closeKeyboard(final Activity activity, View view) {
        // Posts the hide on the view's queue for 100 ms later, and reads the focused view again
        // when it runs to get the window token.
        if (activity.getCurrentFocus() != null) {
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager inputMethodManager = (InputMethodManager)
                            activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(
                            activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }, 100);
        }
    }

    /**
     * After 100 ms, focuses the view and toggles the soft keyboard with SHOW_IMPLICIT, skipping
     * the toggle if no input manager is returned.
     */
    private void openKeyboard(final Activity activity, final View view) {
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager)
                        activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.toggleSoftInput(
                            InputMethodManager.SHOW_IMPLICIT, 0);
                }
            }
        }, 100);
    }
}
