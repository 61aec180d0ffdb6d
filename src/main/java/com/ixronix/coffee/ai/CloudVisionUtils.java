/*
 * Runs on-device face detection on one bitmap in the background and reports to the listener, on
 * the main thread, whether exactly one prominent face was found, along with the index the caller
 * passed in. The detector is built in the constructor and released at the end of the single run,
 * so each instance checks one image.
 */
package com.ixronix.coffee.ai;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;

public class CloudVisionUtils extends AsyncTask<Object, Void, Void> {
    private FaceDetector detector;
    private FaceDetectionListener faceDetectionListener;
    private boolean hasFace;
    private int index;

    public interface FaceDetectionListener{
        void onFinished(boolean hasFace, int index);
    }

    public void setFaceDetectionListener(FaceDetectionListener faceDetectionListener) {
        this.faceDetectionListener = faceDetectionListener;
    }

    public CloudVisionUtils(Context context){
         detector = new FaceDetector.Builder(context).setProminentFaceOnly(true)
                 .build();
    }

    @Override
    protected Void doInBackground(Object... params) {
        Bitmap bitmap = (Bitmap) params[0];
        // The parameters must be a Bitmap followed by an Integer; a wrong type or fewer than two
        // values throws here.
        index = (Integer) params[1];
        if (bitmap != null){
            Frame frame = new Frame.Builder()
                    .setBitmap(bitmap)
                    .build();
            SparseArray<Face> faces = detector.detect(frame);
            // Zero or several faces give false, and a null bitmap skips detection, so hasFace
            // keeps its default false.
            hasFace = !(faces == null || faces.size() != 1);
        }
        detector.release();

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (faceDetectionListener != null) faceDetectionListener.onFinished(hasFace, index);
    }
}
