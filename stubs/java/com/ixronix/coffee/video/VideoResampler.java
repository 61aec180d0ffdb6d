package com.ixronix.coffee.video;

import android.net.Uri;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the MediaCodec video re-encoder, which needs the device's codecs (absent under
 * Robolectric) and would outgrow its one caller: start() writes the input clip UNCHANGED to the
 * output file. The output resolution, bit rate, frame rate and I-frame interval are not applied.
 */
public class VideoResampler {

    private final List<SamplerClip> clips = new ArrayList<>();
    private Uri output;

    public void addSamplerClip(SamplerClip clip) {
        clips.add(clip);
    }

    public void setOutput(Uri output) {
        this.output = output;
    }

    /** Not applied (see the top of this file). */
    public void setOutputResolution(int width, int height) {
    }

    /** Not applied (see the top of this file). */
    public void setOutputBitRate(int bitRate) {
    }

    /** Not applied (see the top of this file). */
    public void setOutputFrameRate(int frameRate) {
    }

    /** Not applied (see the top of this file). */
    public void setOutputIFrameInterval(int interval) {
    }

    /** Copies the first clip's file to the output file; throws when that fails. */
    public void start() throws IOException {
        try (InputStream in = new FileInputStream(clips.get(0).getUri().getPath());
             OutputStream out = new FileOutputStream(output.getPath())) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        }
    }
}
