/*
 * Lets the user trim the video given in "video_url" with a DeepVideoTrimmer view. The trimmed
 * file's URI is returned as a "video_url" extra with RESULT_OK. The activity acts as its own trim
 * listener: getResult delivers the result and finishes, while cancelAction releases the trimmer
 * and finishes without setting a result, which leaves the caller with RESULT_CANCELED.
 */
package com.ixronix.coffee.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.deep.videotrimmer.DeepVideoTrimmer;
import com.deep.videotrimmer.interfaces.OnTrimVideoListener;
import com.ixronix.coffee.R;
import com.ixronix.coffee.data.constant.AppConstants;
import com.ixronix.coffee.utility.AnalyticsUtils;
import com.ixronix.coffee.utility.Utils;

public class VideoTrimmerActivity extends BaseActivity implements OnTrimVideoListener {
    private DeepVideoTrimmer mVideoTrimmer;
    private String videoUrl;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initVar();
        initView();
        initFunctionality();
    }

    private void initVar() {
        Intent intent=getIntent();
        if (intent.hasExtra("video_url")){
            videoUrl=intent.getStringExtra("video_url");
        }
    }

    private void initView() {
        setContentView(R.layout.activity_video_trimmer);
        mVideoTrimmer = findViewById(R.id.timeLine);
    }

    private void initFunctionality() {
        // Without a URL the activity shows only a failure toast and leaves the trimmer
        // unconfigured. The listener is registered before the URI is set.
        if (videoUrl!=null) {
            mVideoTrimmer.setMaxDuration(AppConstants.VIDEO_PROFILE_DURATION);
            mVideoTrimmer.setMaxFileSize(100);

            mVideoTrimmer.setOnTrimVideoListener(this);
            mVideoTrimmer.setVideoURI(Uri.parse(videoUrl));
        }else{
            Utils.showToast(getApplicationContext(), getString(R.string.failed));
        }
        AnalyticsUtils.getInstance(getApplicationContext()).trackScreen(this, VideoTrimmerActivity.class.getSimpleName());
    }

    @Override
    public void getResult(Uri uri) {
        Intent intent=new Intent();
        // The caller reads the trimmed file from the same "video_url" key that it used to send the
        // source video.
        intent.putExtra("video_url", uri.toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void cancelAction() {
        mVideoTrimmer.destroy();
        finish();
    }
}
