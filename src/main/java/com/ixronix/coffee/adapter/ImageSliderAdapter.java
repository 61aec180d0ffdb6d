/*
 * Pages through a user's profile media in a ViewPager, one page per ProfilePhotoModel.
 * instantiateItem inflates a fresh page, adds it to the container and returns the page view itself
 * as the key; isViewFromObject compares against that key and destroyItem removes it, so page views
 * are never reused. loadMedia chooses by URL: one ending in ".mp4" plays as a looping, muted
 * video, and any other non-empty URL loads as an image through Glide. Each page's progress bar is
 * hidden once its media is ready or has failed, and an optional listener receives taps on image
 * pages.
 */
package com.ixronix.coffee.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.ixronix.coffee.listeners.ItemPagerListener;
import com.ixronix.coffee.model.ProfilePhotoModel;
import com.ixronix.coffee.view.TextureVideoView;

import java.util.ArrayList;

public class ImageSliderAdapter extends PagerAdapter {

    private ArrayList<ProfilePhotoModel> images;
    private Context mContext;

    /**
     * Read when each page is instantiated, so it must be set before the pager creates its pages;
     * pages made earlier get no click listener.
     */
    private ItemPagerListener itemPagerListener;

    public ImageSliderAdapter(Context mContext, ArrayList<ProfilePhotoModel> images) {
        this.mContext = mContext;
        this.images = images;
    }

    /**
     * set pager item click listener
     *
     * @param itemPagerListener
     */
    public void setItemPagerListener(ItemPagerListener itemPagerListener) {
        this.itemPagerListener = itemPagerListener;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_image_slider, container, false);

        final ImageView imageView = view.findViewById(R.id.image);
        final ProgressBar progressBar = view.findViewById(R.id.progressBar);
        final TextureVideoView videoView = view.findViewById(R.id.videoPlayer);
        loadMedia(images.get(position).getPhotoUrl(), imageView, videoView, progressBar);

        // Only the image view gets the listener, so taps on a video page are not reported.
        if (itemPagerListener != null) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is the page index captured when this page was made.
                    itemPagerListener.onItemClick(position, imageView);
                }
            });
        }

        container.addView(view);
        return view;
    }

    /**
     * load media
     *
     * @param photoUrl
     * @param imageView
     * @param videoView
     * @param progressBar
     */
    private void loadMedia(String photoUrl, final ImageView imageView, TextureVideoView videoView, final ProgressBar progressBar) {
        // Both views start hidden, so a null or empty URL leaves the page with neither, and the
        // progress bar keeps its layout visibility.
        videoView.setVisibility(View.GONE);
        imageView.setVisibility(View.GONE);

        // The check is a case-sensitive suffix, so "clip.MP4" or "clip.mp4?t=1" is loaded as an
        // image.
        if (photoUrl != null && !photoUrl.isEmpty() && photoUrl.endsWith(".mp4")) {
            videoView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            videoView.setScaleType(TextureVideoView.ScaleType.CENTER_CROP);
            videoView.setDataSource(photoUrl);
            videoView.setLooping(true);
            // Muted and looping, so videos in the pager play silently and continuously.
            videoView.setVolume(0, 0);
            videoView.setListener(new TextureVideoView.MediaPlayerListener() {
                @Override
                public void onVideoPrepared() {
                    // The spinner stays until the player reports that it is prepared.
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onVideoEnd() {

                }
            });
            videoView.play();
        } else if (photoUrl != null && !photoUrl.isEmpty()) {
            videoView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);

            // The placeholder color shows while loading and stays as the error image on failure;
            // dontAnimate swaps in the photo without a fade.
            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(R.color.profile_placeholder)
                    .error(R.color.profile_placeholder)
                    .priority(Priority.IMMEDIATE)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate();

            Glide.with(mContext)
                    .setDefaultRequestOptions(requestOptions)
                    .load(photoUrl)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            // Returning false lets Glide still put the error or loaded image on
                            // the target; the listener only hides the spinner.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(imageView);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // True only for the same view instance that instantiateItem returned for this page.
        return view.equals(object);
    }
}
