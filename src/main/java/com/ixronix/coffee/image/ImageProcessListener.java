package com.ixronix.coffee.image;

import android.graphics.Bitmap;

/**
 * Result of an ImageProcessor: the path of the new file (null on failure), its file name, and the
 * scaled bitmap.
 */
public interface ImageProcessListener {
    void onImageProcessed(String imagePath, String fileName, Bitmap bitmap);
}
