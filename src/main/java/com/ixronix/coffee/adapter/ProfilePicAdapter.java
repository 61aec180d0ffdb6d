/*
 * Shows a list of profile media in a RecyclerView. URLs ending in ".mp4" play as muted, looping
 * video, and other URLs load as images through Glide. onBindViewHolder chooses between an empty
 * placeholder and loadMedia, which sets the visibility of the image, video and placeholder views
 * for the chosen kind. A failed image load writes a null URL back into the shared list item, so
 * later binds of that row show the placeholder instead of trying again. Clicks anywhere on the row
 * go to the listener set with setItemClickListener, if there is one.
 */
package com.ixronix.coffee.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.ixronix.coffee.R;
import com.ixronix.coffee.listeners.ItemClickListener;
import com.ixronix.coffee.model.ProfilePhotoModel;
import com.ixronix.coffee.view.TextureVideoView;

import java.util.ArrayList;

public class ProfilePicAdapter extends RecyclerView.Adapter<ProfilePicAdapter.ViewHolder> {
    private Context context;
    private ArrayList<ProfilePhotoModel> arrayList;
    private ItemClickListener itemClickListener;

    public ProfilePicAdapter(Context context, ArrayList<ProfilePhotoModel> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    public void setItemClickListener(ItemClickListener clickListener) {
        itemClickListener = clickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profile_pic, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String link = arrayList.get(position).getPhotoUrl();
        // A null or empty URL skips loading and shows the placeholder over a gray fill, in place of
        // the video or the still loading image a recycled holder may show.
        if(link != null && !link.isEmpty()){
            loadMedia(link, holder.ivProfile, holder.videoPlayer, holder.llPlaceholder, position);
        }
        else{
            holder.llPlaceholder.setVisibility(View.VISIBLE);
            holder.videoPlayer.setVisibility(View.GONE);
            holder.ivProfile.setVisibility(View.VISIBLE);
            // Clearing cancels any Glide load still pending for this recycled view, so that load
            // cannot overwrite the gray fill set next.
            Glide.with(context).clear(holder.ivProfile);
            holder.ivProfile.setImageResource(R.color.blueishGray);
        }
    }

    /**
     * The position parameter is used only by the failure listener, to find the list item whose URL
     * gets cleared.
     */
    private void loadMedia(String link, ImageView ivImageView, TextureVideoView videoView, LinearLayout llPlaceholder, int position){
        // Both media views are hidden first, so every branch starts from the same state on a
        // recycled holder.
        videoView.setVisibility(View.GONE);
        ivImageView.setVisibility(View.GONE);
        // The suffix test is case-sensitive. "clip.mp4" plays as video, while "clip.MP4" goes to
        // the image branch.
        if(link != null && !link.isEmpty() && link.endsWith(".mp4")){
            videoView.setVisibility(View.VISIBLE);
            ivImageView.setVisibility(View.GONE);
            llPlaceholder.setVisibility(View.GONE);
            videoView.setScaleType(TextureVideoView.ScaleType.CENTER_CROP);
            videoView.setDataSource(link);
            videoView.setLooping(true);
            // Volume 0 on both channels keeps the looping preview silent.
            videoView.setVolume(0, 0);
            videoView.play();
        }
        else if(link != null && !link.isEmpty()){
            videoView.setVisibility(View.GONE);
            ivImageView.setVisibility(View.VISIBLE);
            // The blueishGray colour shows while loading and after an error. dontAnimate skips the
            // fade, so a recycled row switches straight to the new image.
            Glide.with(context)
                    .setDefaultRequestOptions(new RequestOptions().placeholder(R.color.blueishGray)
                            .error(R.color.blueishGray)
                            .priority(Priority.IMMEDIATE)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .dontAnimate())
                    .load(link)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Clearing the model's URL makes the next bind of this position take
                            // the placeholder branch in onBindViewHolder. Returning false lets
                            // Glide still apply the error colour.
                            arrayList.get(position).setPhotoUrl(null);
                            llPlaceholder.setVisibility(View.VISIBLE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Returning false leaves Glide to set the drawable on the view itself.
                            llPlaceholder.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(ivImageView);
            // The placeholder is hidden as soon as the request starts. The failure callback shows
            // it again if the load fails.
            llPlaceholder.setVisibility(View.GONE);
        }
        else if(link == null) {
            videoView.setVisibility(View.GONE);
            ivImageView.setVisibility(View.GONE);
            llPlaceholder.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Only the parent layout is given the click listener. The image and video views get no
     * listener of their own.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView ivProfile;
        private TextureVideoView videoPlayer;
        private LinearLayout llPlaceholder;
        private RelativeLayout rlParent;

        public ViewHolder(View view) {
            super(view);
            ivProfile = view.findViewById(R.id.ivProfile);
            llPlaceholder = view.findViewById(R.id.llPlaceholder);
            rlParent = view.findViewById(R.id.rlParent);
            rlParent.setOnClickListener(this);
            videoPlayer = view.findViewById(R.id.videoPlayer);
        }

        @Override
        public void onClick(View view) {
            // The adapter position may be RecyclerView.NO_POSITION if the holder has no current
            // item.
            if (itemClickListener != null) itemClickListener.onItemClick(getAdapterPosition(), view);
        }
    }
}
