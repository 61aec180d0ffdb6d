/*
 * Plays the video from the "video_url" extra full-screen in a VideoView with standard media
 * controls, and hides a progress bar once playback is prepared. A download button passes the URL
 * and the "friend_name" extra to FileDownloader. The lifecycle methods pause playback when the
 * activity leaves the foreground, restart it when the activity returns, and stop it on destroy.
 */
package com.ixronix.coffee.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.ixronix.coffee.R;
import com.ixronix.coffee.messaging.FileDownloader;
import com.ixronix.coffee.utility.AnalyticsUtils;
import com.ixronix.coffee.utility.Utils;

public class VideoPlayerActivity extends AppCompatActivity {
    private VideoView videoPlayer;
    private String videoUrl, friendName;
    private ProgressBar progressBar;
    private ImageButton ibDownload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initVars();
        initView();
        initFunctionality();
        initListener();
    }

    private void initVars() {
        Intent intent=getIntent();
        if (intent.hasExtra("video_url")){
            videoUrl=intent.getStringExtra("video_url");
        }
        if (intent.hasExtra("friend_name")){
            friendName=intent.getStringExtra("friend_name");
        }
    }

    private void initView() {
        // Window features must be requested before setContentView, so title removal and the
        // fullscreen flags come first. Keep-screen-on stops the display from sleeping during
        // playback.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_video_player);

        videoPlayer=findViewById(R.id.videoPlayer);
        progressBar=findViewById(R.id.progressBar);
        ibDownload=findViewById(R.id.ibDownload);
    }

    private void initFunctionality() {
        MediaController mediaController=new MediaController(this);
        mediaController.setAnchorView(videoPlayer);
        videoPlayer.setMediaController(mediaController);
        // start() right after setting the path only records the intent to play. VideoView begins
        // playback once preparation finishes.
        videoPlayer.setVideoPath(videoUrl);
        videoPlayer.start();

        AnalyticsUtils.getInstance(getApplicationContext()).trackScreen(this, VideoPlayerActivity.class.getSimpleName());
    }

    private void initListener() {
        videoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                progressBar.setVisibility(View.GONE);
            }
        });

        ibDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.showToast(getApplicationContext(), getString(R.string.see_download_progress_in_noti));
                FileDownloader.download(getApplicationContext(), friendName, videoUrl);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, and the isPlaying check avoids restarting a
        // video that is already playing.
        if (!videoPlayer.isPlaying()){
            videoPlayer.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoPlayer.isPlaying()){
            videoPlayer.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player when the activity is destroyed.
        videoPlayer.stopPlayback();
    }
}
