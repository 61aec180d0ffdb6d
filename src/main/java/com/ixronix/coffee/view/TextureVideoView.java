/*
 * Setters only store configuration in fields, and every start goes through prepare(), which drops
 * any current MediaPlayer and builds a fresh one on the view's SurfaceTexture from those fields.
 * prepare() runs from play() when the surface exists, or later from onSurfaceTextureAvailable once
 * play() has set playRequested. The player's size callback feeds scaleVideo(), which also reruns
 * on view resizes.
 */
package com.ixronix.coffee.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

/**
 * Plays a video from a file path or URL on a TextureView with a MediaPlayer. Playback starts once
 * both play() was called and the surface exists; a new play() restarts with the current source.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    public enum ScaleType {
        /** Fills the view, keeping the aspect ratio and cutting off the overflow equally. */
        CENTER_CROP
    }

    public interface MediaPlayerListener {
        void onVideoPrepared();

        void onVideoEnd();
    }

    /**
     * The live player, or null before the first prepare(), after release() and after a failed
     * setup; prepare() keeps at most one alive.
     */
    private MediaPlayer mediaPlayer;
    private String dataSource;
    private ScaleType scaleType = ScaleType.CENTER_CROP;
    /**
     * Looping and both volumes are kept here so each newly built player gets them; volume defaults
     * to full on both channels.
     */
    private boolean looping;
    private float leftVolume = 1f;
    private float rightVolume = 1f;
    /**
     * Never reset to false, so whenever the surface is recreated after being destroyed, playback
     * starts over from the current source.
     */
    private boolean playRequested;
    private int videoWidth;
    private int videoHeight;
    private MediaPlayerListener listener;

    /**
     * Each constructor makes the view its own surface listener; without it a play() issued before
     * the surface exists would never start.
     */
    public TextureVideoView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public TextureVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSurfaceTextureListener(this);
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    /**
     * Only stored: a new path takes effect at the next prepare(), not on a player already running.
     */
    public void setDataSource(String path) {
        this.dataSource = path;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setVolume(float leftVolume, float rightVolume) {
        this.leftVolume = leftVolume;
        this.rightVolume = rightVolume;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(leftVolume, rightVolume);
        }
    }

    public void setListener(MediaPlayerListener listener) {
        this.listener = listener;
    }

    public void play() {
        playRequested = true;
        if (isAvailable()) {
            prepare();
        }
    }

    /**
     * Releasing first means repeated play() calls restart rather than stack players; with no
     * source set it stops after the release and leaves no player.
     */
    private void prepare() {
        release();
        if (dataSource == null) {
            return;
        }
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setSurface(new Surface(getSurfaceTexture()));
            mediaPlayer.setDataSource(dataSource);
            mediaPlayer.setLooping(looping);
            mediaPlayer.setVolume(leftVolume, rightVolume);
            mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    videoWidth = width;
                    videoHeight = height;
                    scaleVideo();
                }
            });
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                    if (listener != null) {
                        listener.onVideoPrepared();
                    }
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (listener != null) {
                        listener.onVideoEnd();
                    }
                }
            });
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e(TextureVideoView.class.getName(), "Cannot play " + dataSource, e);
            release();
        }
    }

    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * The texture is stretched to the view by default; this scales it back to the video's aspect
     * ratio, enlarged about the centre until it covers the whole view.
     */
    private void scaleVideo() {
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        if (scaleType != ScaleType.CENTER_CROP || videoWidth == 0 || videoHeight == 0 || viewWidth == 0 || viewHeight == 0) {
            return;
        }
        // Example: a 1920x1080 video in a 1080x1920 view gives scaleX 1.78 and scaleY 0.5625, so
        // the matrix scales x by 3.16 and y by 1, widening the image to about 3413 pixels so its
        // aspect ratio is restored at full height and the sides fall outside the view.
        float scaleX = videoWidth / viewWidth;
        float scaleY = videoHeight / viewHeight;
        float min = Math.min(scaleX, scaleY);
        Matrix matrix = new Matrix();
        matrix.setScale(scaleX / min, scaleY / min, viewWidth / 2, viewHeight / 2);
        setTransform(matrix);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (playRequested) {
            prepare();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        scaleVideo();
    }

    /**
     * Returning true lets TextureView release the SurfaceTexture itself; the player writing to it
     * is released first.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        release();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
