/*
 * Fills a RecyclerView with blocked users. Each row shows the name plus either the profile picture
 * loaded by Glide or, when there is no picture URL, the first letter of the name in a circle. The
 * adapter reads the caller's list directly, so rows change only after the caller updates that list
 * and notifies the adapter. Taps on a row's remove button go, with the row's position, to the
 * ItemClickListener set through setItemClickListener; the adapter itself removes nothing.
 */
package com.ixronix.coffee.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixronix.coffee.R;
import com.ixronix.coffee.listeners.ItemClickListener;
import com.ixronix.coffee.model.UserPrivacyModel;

import java.util.ArrayList;

public class BlockListAdapter extends RecyclerView.Adapter<BlockListAdapter.ViewHolder> {

    private ArrayList<UserPrivacyModel> arrayList;
    private Context context;
    /**
     * May stay null, in which case taps on the remove button are ignored.
     */
    private ItemClickListener itemClickListener;

    public BlockListAdapter(Context context, ArrayList<UserPrivacyModel> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_blocked_user, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The position is in range because getItemCount returns the size of this same list.
        String name = arrayList.get(position).getName();
        String image = arrayList.get(position).getProfilePic();
        holder.tvName.setText(name);

        // Holders are recycled, so both branches reset tvHeader and ivProfile, and a picture still
        // loading for the previous row is cancelled. Otherwise the previous row's avatar or letter
        // would remain.
        if (image != null && !image.isEmpty()) {

            // The placeholder color fills the image until the download finishes, and fetched
            // images are kept in the disk cache for later binds.
            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(R.color.profile_placeholder)
                    .priority(Priority.IMMEDIATE)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);

            Glide.with(context)
                    .setDefaultRequestOptions(requestOptions)
                    .load(image)
                    .into(holder.ivProfile);

            holder.tvHeader.setText("");
            holder.tvHeader.setBackgroundResource(R.color.transparent);
        } else {
            // A missing or empty name leaves the circle without a letter.
            holder.tvHeader.setText(name != null && !name.isEmpty() ? name.substring(0, 1) : "");
            holder.tvHeader.setBackgroundResource(R.drawable.shape_circle);
            Glide.with(context).clear(holder.ivProfile);
            holder.ivProfile.setImageResource(R.color.transparent);
        }
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView ivProfile;
        private TextView tvHeader;
        private TextView tvName;
        private ImageButton ibRemove;

        public ViewHolder(View view) {
            super(view);

            ivProfile = view.findViewById(R.id.ivProfile);
            tvHeader = view.findViewById(R.id.tvHeader);
            tvName = view.findViewById(R.id.tvName);
            ibRemove = view.findViewById(R.id.ibRemove);

            // Only the remove button is clickable; tapping the rest of the row reports nothing.
            ibRemove.setOnClickListener(this);
        }

        public void onClick(View view) {
            if (itemClickListener != null) {
                // The position is read when tapped, so it matches the current layout even if rows
                // have moved since binding.
                itemClickListener.onItemClick(getAdapterPosition(), view);
            }
        }
    }
}
