/*
 * Checks whether a user's profile picture shows exactly one face, unless a stored preference says
 * an earlier check passed. The background step downloads the image from a URL, decodes it, rejects
 * it unless it is larger than 100 pixels on each side, and runs on-device face detection; any
 * other outcome sets the error flag. On the main thread a failure shows a warning dialog whose
 * positive button opens EditProfileActivity, and asks the backend to deactivate the profile's
 * visibility. A pass stores the preference so later runs skip the download. The parameters are the
 * Activity, the image URL and the user id, in that order.
 */
package com.ixronix.coffee.ai;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.ixronix.coffee.R;
import com.ixronix.coffee.activity.EditProfileActivity;
import com.ixronix.coffee.data.constant.AppConstants;
import com.ixronix.coffee.data.preference.AppPreference;
import com.ixronix.coffee.dialogs.CustomWarningDialog;
import com.ixronix.coffee.dialogs.DialogActionListener;
import com.ixronix.coffee.network.BackgroundRequests;
import com.ixronix.coffee.utility.ActivityUtils;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageAnalyzer extends AsyncTask<Object, Void, String> {

    private WeakReference<Activity> weakContext;
    private boolean error = false;
    private String userId;

    @Override
    protected String doInBackground(Object... params) {
        // Only a weak reference to the activity is kept, so a finished activity can be collected
        // while the request runs; get then returns null, which onPostExecute checks before showing
        // the dialog.
        weakContext = new WeakReference<>((Activity) params[0]);
        boolean verifiedImage = AppPreference.getInstance(weakContext.get().getApplicationContext())
                .getBoolean("image_checked_ok");

        // When the flag is already set nothing is downloaded, error stays false and onPostExecute
        // simply stores the flag again.
        if (!verifiedImage){
            try {
                String urlString = (String) params[1];
                userId = (String) params[2];

                URL url = new URL(urlString);
                HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                connection.setDoOutput(false);
                // Connecting and reading may each wait up to 60000 ms, one minute, before an
                // exception ends the check as a failure.
                connection.setConnectTimeout(60000);
                connection.setReadTimeout(60000);
                connection.connect();
                int responseCode = connection.getResponseCode();

                if(responseCode == HttpURLConnection.HTTP_OK){
                    InputStream inputStream = connection.getInputStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();
                    // Both sides must exceed 100 pixels: a 100 by 400 image fails because its
                    // width is not greater than 100.
                    if (bitmap != null && bitmap.getByteCount()>0 && bitmap.getHeight() > 100 && bitmap.getWidth() > 100){
                        FaceDetector detector = new FaceDetector.Builder(weakContext.get())
                                .setProminentFaceOnly(true)
                                .build();
                        // Until the face library has been downloaded the detector finds nothing:
                        // the task is cancelled, so neither a failure nor a pass is recorded and
                        // the next run checks again.
                        if (!detector.isOperational()) cancel(false);

                        Frame frame = new Frame.Builder()
                                .setBitmap(bitmap)
                                .build();

                        SparseArray<Face> faces = detector.detect(frame);
                        detector.release();

                        // A single prominent face passes; none, several or a null result mark the
                        // picture as failed.
                        if (faces == null || faces.size() != 1){
                            error = true;
                        }else {
                            error = false;
                        }
                    }else {
                        error = true;
                    }

                }else {
                    error = true;
                }
                connection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, such as a malformed URL, a timeout or an I/O error while reading,
                // counts as a failed picture and so leads to deactivation.
                error = true;
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        if (error){
            if (weakContext.get() != null && !weakContext.get().isFinishing()){
                CustomWarningDialog.showDialog(weakContext.get(),
                        weakContext.get().getResources().getString(R.string.visibility_warning),
                        weakContext.get().getResources().getString(R.string.update_profile),
                        R.drawable.ic_profile_pic_error,
                        true, new DialogActionListener() {
                            @Override
                            public void onPositiveClick() {
                                ActivityUtils.getInstance().invokeActivity(weakContext.get(), EditProfileActivity.class, false);
                            }
                        }
                );
            }

            // The deactivation request is sent even when the activity is gone or finishing, in
            // which case the first argument is null.
            BackgroundRequests.getInstance().updateProfileVisibility(weakContext.get(),
                    userId,
                    AppConstants.DEACTIVATE,
                    null);
        }else if (weakContext.get() != null) {
            // A pass is recorded only while the activity is still reachable; otherwise the next
            // run checks the picture again.
            AppPreference.getInstance(weakContext.get().getApplicationContext())
                    .setBoolean("image_checked_ok", true);
        }
    }
}
