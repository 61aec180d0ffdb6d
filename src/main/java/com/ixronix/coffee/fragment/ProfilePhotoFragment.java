/*
 * Manages a grid of six media slots for a user's profile, where slot 0 also sets the model's
 * profile picture. setData must supply the user model, the caller's upload list and an optional
 * photo path before the view is created. The list is shared, so items that are picked, processed
 * or removed here are visible to the caller. Tapping a slot either offers replace or remove for
 * existing media, or checks storage permission and then offers a photo or a video. Images pass
 * through ImageProcessor, while videos go through the picker, a trimmer activity and
 * CompressVideo. The field currentSelected carries the tapped slot across these asynchronous
 * steps.
 */
package com.ixronix.coffee.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ixronix.coffee.R;
import com.ixronix.coffee.adapter.ProfilePicAdapter;
import com.ixronix.coffee.data.constant.AppConstants;
import com.ixronix.coffee.data.loader.MyProfileInfo;
import com.ixronix.coffee.image.ImageProcessListener;
import com.ixronix.coffee.image.ImageProcessor;
import com.ixronix.coffee.listeners.DataLoaderListener;
import com.ixronix.coffee.listeners.ItemClickListener;
import com.ixronix.coffee.model.ProfilePhotoModel;
import com.ixronix.coffee.model.UserModel;
import com.ixronix.coffee.network.BackgroundRequests;
import com.ixronix.coffee.utility.ActivityUtils;
import com.ixronix.coffee.utility.AnalyticsUtils;
import com.ixronix.coffee.utility.DialogUtils;
import com.ixronix.coffee.utility.PermissionUtils;
import com.ixronix.coffee.utility.Utils;
import com.ixronix.coffee.video.CompressVideo;

import droidninja.filepicker.FilePickerBuilder;

import java.io.File;
import java.util.ArrayList;

public class ProfilePhotoFragment extends Fragment {

    /**
     * Request codes that tell picker and trimmer results apart in onActivityResult.
     */
    private static final int PICKER_IMAGE = 2;
    private static final int PICKER_VIDEO = 3;
    private static final int REQ_CODE_TRIM_VIDEO = 556;

    private RecyclerView recyclerView;
    private ProfilePicAdapter profilePicAdapter;

    /**
     * One entry per grid slot, indexed by slot number, and six once initFunctionality has run. A
     * null URL marks an empty slot.
     */
    private ArrayList<ProfilePhotoModel> profilePhotoModels;
    /**
     * Supplied by setData and shared with the caller. Entries are keyed by the slot index as a
     * string.
     */
    private ArrayList<ProfilePhotoModel> photosToUpload;

    /**
     * Index of the last tapped slot. The async callbacks read it when they finish, so each result
     * lands in whichever slot was tapped most recently.
     */
    private int currentSelected = 0;
    private UserModel userModel;
    /**
     * Optional local file path placed in slot 0 when the grid is first built.
     */
    private String profilePhoto;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initVar must run first, because the adapter created in initFunctionality wraps
        // profilePhotoModels.
        initVar();
        View rootView = initView(inflater, container);
        initFunctionality();
        initListener();
        return rootView;
    }

    private void initVar() {
        profilePhotoModels = new ArrayList<>();
    }

    private View initView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.fragment_profile_photo, container, false);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        return rootView;
    }

    private void initFunctionality() {
        profilePicAdapter = new ProfilePicAdapter(getContext(), profilePhotoModels);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(profilePicAdapter);

        // Builds slots with indices "0" to "5". Only slot 0 can take the passed-in path. That path
        // is queued for upload and set as the profile picture only if the file exists on disk;
        // otherwise it is shown but not queued.
        for (int i = 0; i < 6; i++) {
            ProfilePhotoModel profilePhotoModel;
            if (i == 0 && profilePhoto != null) {
                profilePhotoModel = new ProfilePhotoModel(String.valueOf(i), profilePhoto);
                File file = new File(profilePhoto);
                if (file.exists()) {
                    photosToUpload.add(profilePhotoModel);
                    userModel.setProfilePic(profilePhoto);
                }
            } else {
                profilePhotoModel = new ProfilePhotoModel(String.valueOf(i), null);
            }
            profilePhotoModels.add(profilePhotoModel);
        }
        profilePicAdapter.notifyDataSetChanged();

        // Stored photos then overwrite slot URLs by index, so they take precedence over the path
        // placed in slot 0 above.
        ArrayList<ProfilePhotoModel> existingImages = MyProfileInfo.getPhotos(getContext());
        loadProfilePhotos(existingImages);
    }

    private void initListener() {
        profilePicAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                pickMedia(position);
            }

            @Override
            public void onItemLongClick(int position, View view) {
            }
        });
    }

    private void pickMedia(final int position) {

        // Saved before any dialog opens so that later callbacks know which slot to fill.
        currentSelected = position;

        // A non-empty URL means the slot is occupied, so the dialog offers Replace at index 0 and
        // Remove at index 1.
        if (profilePhotoModels.get(position) != null && profilePhotoModels.get(position).getPhotoUrl() != null &&
                !profilePhotoModels.get(position).getPhotoUrl().isEmpty()) {

            ArrayAdapter<String> actions = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
            actions.add(getString(R.string.replace));
            actions.add(getString(R.string.remove));

            DialogUtils.showListDialog(getActivity(), null, actions, true, new DialogUtils.ListDialogActionListener() {
                @Override
                public void onItemClick(int index) {
                    if (index == 0) {

                        // If this check fails, the chooser can still open from
                        // onRequestPermissionsResult, which accepts any granted result whatever
                        // its request code.
                        if (PermissionUtils.isPermissionGranted(getActivity(), ProfilePhotoFragment.this,
                                PermissionUtils.SD_WRITE_PERMISSIONS, 112)) {
                            invokeMediaPicker();
                        }
                    } else {
                        // Removal sets the URL of every queued entry for this slot to null rather
                        // than deleting them, so the shared list keeps its size. It then clears
                        // the grid slot, the stored copy and the server copy.
                        String pos = String.valueOf(position);

                        for (ProfilePhotoModel photo : photosToUpload) {
                            if (photo != null && !photo.getPhotoIndex().isEmpty() && photo.getPhotoIndex().equals(pos)) {
                                photo.setPhotoUrl(null);
                            }
                        }
                        profilePhotoModels.get(position).setPhotoUrl(null);
                        profilePicAdapter.notifyDataSetChanged();
                        MyProfileInfo.setPhoto(getContext(), pos, null);
                        BackgroundRequests.getInstance().removeProfilePicture(getContext(), userModel.getUserId(), pos);
                        // Slot 0 is the profile picture, so the model loses it too.
                        if (position == 0) userModel.setProfilePic(null);
                    }
                }
            });
        } else {
            if (PermissionUtils.isPermissionGranted(getActivity(), this, PermissionUtils.SD_WRITE_PERMISSIONS, 112)) {
                invokeMediaPicker();
            }
        }
    }

    private void invokeMediaPicker() {
        ArrayAdapter<String> actions = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        actions.add(getString(R.string.photo));
        actions.add(getString(R.string.video));

        // Index 0 picks a photo and any other index picks a video.
        DialogUtils.showListDialog(getActivity(), null, actions, true, new DialogUtils.ListDialogActionListener() {
            @Override
            public void onItemClick(int index) {
                if (index == 0) {
                    invokeImagePickerActivity();
                } else {
                    invokeVideoPickerActivity();
                }
            }
        });
    }

    /**
     * Limits selection to one file. Both pickers return their paths under the "SELECTED_PHOTOS"
     * extra.
     */
    private void invokeImagePickerActivity() {
        FilePickerBuilder.getInstance().setMaxCount(1).setActivityTheme(R.style.FileChooserTheme)
                .enableVideoPicker(false).enableImagePicker(true).pickPhoto(this, PICKER_IMAGE);
    }

    private void invokeVideoPickerActivity() {
        FilePickerBuilder.getInstance().setMaxCount(1).setActivityTheme(R.style.FileChooserTheme)
                .enableImagePicker(false).enableVideoPicker(true).pickPhoto(this, PICKER_VIDEO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results are ignored and leave every slot unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PICKER_IMAGE) {

                ArrayList<String> filePaths = data.getStringArrayListExtra("SELECTED_PHOTOS");
                processProfileImage(filePaths.get(0));

            } else if (requestCode == PICKER_VIDEO) {

                ArrayList<String> filePaths = data.getStringArrayListExtra("SELECTED_PHOTOS");
                if (filePaths != null && !filePaths.isEmpty()) {
                    // A video goes to the trimmer first. The trimmed file comes back as
                    // REQ_CODE_TRIM_VIDEO with a "video_url" extra and is then compressed.
                    ActivityUtils.getInstance().invokeVideoTrimmer(this, filePaths.get(0), REQ_CODE_TRIM_VIDEO);
                }

            } else if (requestCode == REQ_CODE_TRIM_VIDEO) {

                if (data.hasExtra("video_url")) {
                    compressVideo(data.getStringExtra("video_url"));
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code is not checked, so any granted result opens the photo-or-video chooser.
        if (PermissionUtils.isPermissionResultGranted(grantResults)) {
            invokeMediaPicker();
        } else {
            Utils.showToast(getContext(), getString(R.string.permission_not_granted));
        }
    }

    /**
     * Shows a progress dialog while ImageProcessor handles the image with the profile dimension
     * and compression constants. The callback then fills the slot held in currentSelected.
     */
    private void processProfileImage(String imagePath) {

        final ProgressDialog progressDialog = DialogUtils.showProgressDialog(getActivity(), getString(R.string.loading), false);
        ImageProcessor imageProcessor = new ImageProcessor(getContext(), imagePath, AppConstants.PROFILE_IMAGE_DIMENSION, AppConstants.PROFILE_COMPRESSION_FACTOR);
        imageProcessor.setImageProcessListener(new ImageProcessListener() {
            @Override
            public void onImageProcessed(String imagePath, String imageServerPath, Bitmap resultBitmap) {

                // A null path means processing failed. The failure is reported to analytics and
                // the slot stays as it was, and the dialog is dismissed in both branches.
                if (imagePath != null) {

                    // Queues the new file under the slot index and shows it in the grid.
                    photosToUpload.add(new ProfilePhotoModel(String.valueOf(currentSelected), imagePath));
                    profilePhotoModels.get(currentSelected).setPhotoUrl(imagePath);
                    profilePicAdapter.notifyDataSetChanged();

                    if (currentSelected == 0) {
                        userModel.setProfilePic(imagePath);
                    }

                } else {
                    AnalyticsUtils.getInstance(getContext()).userProfileError();
                }
                DialogUtils.dismissProgressDialog(progressDialog);
            }
        });
        imageProcessor.execute();
    }

    private void compressVideo(String videoPath) {

        final ProgressDialog progressDialog = DialogUtils.showProgressDialog(getActivity(), getString(R.string.loading), false);
        CompressVideo compressVideo = new CompressVideo();
        // On failure only the dialog is dismissed, and the slot and queue stay unchanged.
        compressVideo.setDataLoaderListener(new DataLoaderListener() {
            @Override
            public void onSuccess(Object loadedData) {
                // The loaded data is the compressed file's path as a String.
                String path = (String) loadedData;
                photosToUpload.add(new ProfilePhotoModel(String.valueOf(currentSelected), path));
                profilePhotoModels.get(currentSelected).setPhotoUrl(path);
                profilePicAdapter.notifyDataSetChanged();

                if (currentSelected == 0) {
                    userModel.setProfilePic(path);
                }
                DialogUtils.dismissProgressDialog(progressDialog);
            }

            @Override
            public void onFailed(Object loadedMessage) {
                DialogUtils.dismissProgressDialog(progressDialog);
            }
        });
        compressVideo.execute(videoPath);
    }

    /**
     * Stored entries carry their slot index as a decimal string, so "2" updates the third grid
     * cell. Indices must be in the range 0 to 5 to fit the six slots.
     */
    private void loadProfilePhotos(ArrayList<ProfilePhotoModel> existingImages) {

        if (existingImages != null && !existingImages.isEmpty()) {
            // Empties the shared upload queue before applying stored photos, which also drops any
            // slot-0 entry queued in initFunctionality.
            photosToUpload.clear();
            for (ProfilePhotoModel profilePhotoModel : existingImages) {
                int index = Integer.parseInt(profilePhotoModel.getPhotoIndex());
                profilePhotoModels.get(index).setPhotoUrl(profilePhotoModel.getPhotoUrl());
            }
            profilePicAdapter.notifyDataSetChanged();
            // The profile picture becomes the URL of the first stored entry, whatever its slot
            // index is.
            userModel.setProfilePic(existingImages.get(0).getPhotoUrl());
        }
    }

    /**
     * Must run before onCreateView, because initFunctionality and the callbacks use all three
     * values.
     */
    public void setData(UserModel userModel, ArrayList<ProfilePhotoModel> photosToUpload, String profilePhoto) {
        this.userModel = userModel;
        this.photosToUpload = photosToUpload;
        this.profilePhoto = profilePhoto;
    }
}
