package com.deep.videotrimmer;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.deep.videotrimmer.interfaces.OnTrimVideoListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the video trimmer library (not served here): shows the given video with Cancel and
 * Save. Cutting by time needs the device's media codecs, which do not run under Robolectric, so
 * Save keeps the whole clip: it copies the video to a new file in the app's cache folder and
 * reports that file's Uri through getResult (cancelAction when the copy fails). Cancel reports
 * cancelAction. The maximum duration and file size are therefore not applied.
 */
public class DeepVideoTrimmer extends LinearLayout {

    private final VideoView videoView;
    private OnTrimVideoListener listener;
    private Uri source;

    public DeepVideoTrimmer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        LinearLayout buttons = new LinearLayout(context);
        addView(buttons, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        Button cancel = new Button(context);
        cancel.setText("Cancel");
        buttons.addView(cancel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        Button save = new Button(context);
        save.setText("Save");
        buttons.addView(save, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.cancelAction();
            }
        });
        save.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /** Not applied: the whole clip is kept (see the top of this file). */
    public void setMaxDuration(int seconds) {
    }

    /** Not applied: the whole clip is kept (see the top of this file). */
    public void setMaxFileSize(int size) {
    }

    public void setOnTrimVideoListener(OnTrimVideoListener listener) {
        this.listener = listener;
    }

    public void setVideoURI(Uri uri) {
        source = uri;
        videoView.setVideoURI(uri);
        videoView.start();
    }

    public void destroy() {
        videoView.stopPlayback();
    }

    private void save() {
        if (listener == null) return;
        File out = new File(getContext().getCacheDir(), "trimmed_" + System.currentTimeMillis() + ".mp4");
        try (InputStream in = new FileInputStream(source.getPath());
             OutputStream os = new FileOutputStream(out)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) os.write(buffer, 0, n);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            listener.cancelAction();
            return;
        }
        listener.getResult(Uri.fromFile(out));
    }
}
