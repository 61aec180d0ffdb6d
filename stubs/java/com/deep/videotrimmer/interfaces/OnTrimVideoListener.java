package com.deep.videotrimmer.interfaces;

import android.net.Uri;

/**
 * Stand-in for the video trimmer library (not served here): how DeepVideoTrimmer reports back.
 */
public interface OnTrimVideoListener {

    void getResult(Uri uri);

    void cancelAction();
}
