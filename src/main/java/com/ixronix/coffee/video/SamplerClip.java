/*
 * Holds the uri of one input video, fixed when built and read back through getUri.
 */
package com.ixronix.coffee.video;

import android.net.Uri;

/**
 * One input video for VideoResampler.
 */
public class SamplerClip {

    private final Uri uri;

    public SamplerClip(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }
}
