package com.ixronix.coffee.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Decodes a picked image off the UI thread, scales it so its larger side is at most maxDimension,
 * and writes it as a JPEG of the given quality into a new file in the app's files folder. The
 * listener hears the result on the UI thread.
 */
public class ImageProcessor extends AsyncTask<Void, Void, Bitmap> {

    private Context context;
    private String imagePath;
    private int maxDimension;
    private int quality;
    private String outputPath;
    private String fileName;
    private ImageProcessListener imageProcessListener;

    public ImageProcessor(Context context, String imagePath, int maxDimension, int quality) {
        this.context = context.getApplicationContext();
        this.imagePath = imagePath;
        this.maxDimension = maxDimension;
        this.quality = quality;
    }

    public void setImageProcessListener(ImageProcessListener imageProcessListener) {
        this.imageProcessListener = imageProcessListener;
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        try {
            // Read the size first, and decode at the largest power-of-two reduction that still
            // keeps the larger side at or above maxDimension.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);
            int largest = Math.max(options.outWidth, options.outHeight);
            int sampleSize = 1;
            while (largest / (sampleSize * 2) >= maxDimension) {
                sampleSize *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
            if (bitmap == null) {
                return null;
            }

            largest = Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (largest > maxDimension) {
                float ratio = (float) maxDimension / largest;
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * ratio)),
                        Math.max(1, Math.round(bitmap.getHeight() * ratio)), true);
            }

            File dir = new File(context.getFilesDir(), "images");
            dir.mkdirs();
            String name = "IMG_" + System.currentTimeMillis() + ".jpg";
            File file = new File(dir, name);
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            } finally {
                out.close();
            }
            outputPath = file.getAbsolutePath();
            fileName = name;
            return bitmap;
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (imageProcessListener != null) {
            imageProcessListener.onImageProcessed(outputPath, fileName, bitmap);
        }
    }
}
