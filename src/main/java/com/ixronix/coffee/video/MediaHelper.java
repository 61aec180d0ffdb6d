package com.ixronix.coffee.video;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

public class MediaHelper {

    /**
     * Returns the frame at timeMs milliseconds of the video file that the uri's path names
     * (a plain path or a file:// uri), or null when no frame can be taken there.
     */
    public static Bitmap GetThumbnailFromVideo(Uri uri, long timeMs) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(uri.getPath());
            return retriever.getFrameAtTime(timeMs * 1000);
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
