/*
 * Shows one image, given as a string extra, full screen. It reads the extra, sets the layout, then
 * starts two Glide loads of the same image into one view and records a screen view in analytics. A
 * progress bar stays visible until the second load delivers its image.
 */
package com.ixronix.coffee.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.ixronix.coffee.R;
import com.ixronix.coffee.utility.AnalyticsUtils;

public class ImageViewActivity extends BaseActivity {

    /**
     * Image source from the "image" extra. It stays null when the extra is absent, and loadPhotos
     * then does nothing, leaving the progress bar shown.
     */
    private String image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initVariables();
        initView();
        // Must follow initVariables and initView, because it reads the image field and looks up
        // views in the layout set there.
        loadPhotos();
        AnalyticsUtils.getInstance(getApplicationContext()).trackScreen(this,
                ImageViewActivity.class.getSimpleName());
    }

    private void initVariables() {
        Intent intent = getIntent();

        if (intent.hasExtra("image")) {
            image = intent.getStringExtra("image");
        }
    }

    private void initView() {
        setContentView(R.layout.activity_image_view);
    }

    private void loadPhotos() {
        if (image != null && !image.isEmpty()) {

            // Load plain image first
            ImageView imageView = findViewById(R.id.image);

            final ProgressBar progressBar = findViewById(R.id.progressBar);

            // The first request is bound to the application context and shows the placeholder
            // colour, then the image, with otherwise default options.
            Glide.with(getApplicationContext())
                    .setDefaultRequestOptions(new RequestOptions()
                            .placeholder(R.color.img_placeholder))
                    .load(image)
                    .into(imageView);

            // Options for the second request: top priority, both source and decoded results kept
            // in the disk cache, and no fade-in when the image appears.
            RequestOptions options = new RequestOptions()
                    .placeholder(R.color.img_placeholder)
                    .priority(Priority.IMMEDIATE)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate();

            // The second request targets the same view but is bound to this activity, and only
            // this one carries the listener that hides the progress bar.
            Glide.with(this)
                    .setDefaultRequestOptions(options)
                    .load(image)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Returning false lets Glide handle the failure itself; the progress
                            // bar is not hidden here, so it stays on screen after a failed load.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Hide progress bar
                            progressBar.setVisibility(View.GONE);
                            // False lets Glide go on to put the drawable into the view after the
                            // bar is hidden.
                            return false;
                        }
                    })
                    .load(image)
                    .into(imageView);
        }
    }
}
