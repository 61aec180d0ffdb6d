package com.ixronix.coffee.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixronix.coffee.R;
import com.ixronix.coffee.listeners.ItemClickListener;
import com.ixronix.coffee.model.UserModel;

import java.util.ArrayList;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * The row of matched users: avatar and name. A tap and a long press on an item go to the click
 * listener with its position.
 */
public class MatchesAdapter extends RecyclerView.Adapter<MatchesAdapter.ViewHolder> {
    private Context context;
    private ArrayList<UserModel> arrayList;
    private ItemClickListener itemClickListener;

    public MatchesAdapter(Context context, ArrayList<UserModel> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_match, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        UserModel userModel = arrayList.get(position);
        holder.tvName.setText(userModel.getName());
        // A recycled item without a picture shows the placeholder, not the previous avatar.
        Glide.with(context)
                .setDefaultRequestOptions(new RequestOptions().placeholder(R.color.profile_placeholder)
                        .error(R.color.profile_placeholder)
                        .diskCacheStrategy(DiskCacheStrategy.ALL))
                .load(userModel.getProfilePic())
                .into(holder.civProfile);
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private CircleImageView civProfile;
        private TextView tvName;

        public ViewHolder(View itemView) {
            super(itemView);
            civProfile = itemView.findViewById(R.id.civProfile);
            tvName = itemView.findViewById(R.id.tvName);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (itemClickListener != null) itemClickListener.onItemClick(getAdapterPosition(), view);
        }

        @Override
        public boolean onLongClick(View view) {
            if (itemClickListener != null) itemClickListener.onItemLongClick(getAdapterPosition(), view);
            return true;
        }
    }
}
