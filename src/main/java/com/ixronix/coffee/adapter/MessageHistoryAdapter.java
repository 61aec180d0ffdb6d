/*
 * Binds a list of message history entries to RecyclerView rows. Each row shows the contact name, a
 * preview of the last message, an unread badge and a time, plus either a profile picture or a
 * letter avatar. The adapter keeps the list it was given, so each bind reads that list's current
 * contents. Clicks on a row or on its picture go through the holder to the listener set with
 * setItemClickListener, if there is one.
 */
package com.ixronix.coffee.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixronix.coffee.R;
import com.ixronix.coffee.data.constant.AppConstants;
import com.ixronix.coffee.listeners.ItemClickListener;
import com.ixronix.coffee.model.MessageHistoryModel;
import com.ixronix.coffee.utility.Utils;

import java.util.ArrayList;

public class MessageHistoryAdapter extends RecyclerView.Adapter<MessageHistoryAdapter.ViewHolder> {
    private Context context;
    private ArrayList<MessageHistoryModel> arrayList;
    private ItemClickListener itemClickListener;

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * The list reference is stored as given, not copied. A caller that changes the list must
     * notify the adapter before rows show the change.
     */
    public MessageHistoryAdapter(Context context, ArrayList<MessageHistoryModel> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    @Override
    public MessageHistoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_message_history, parent, false);
        return new MessageHistoryAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MessageHistoryAdapter.ViewHolder holder, int position) {
        String name = arrayList.get(position).getName();
        holder.tvName.setText(name);
        // The preview is a prefix followed by a body. Outgoing entries start with the R.string.you
        // text and incoming ones with nothing. This code adds no separator, so an outgoing text
        // "hi" shows the you string directly followed by "hi".
        String textToBeAdd = "";
        if(arrayList.get(position).getIncomingOrOutgoing() == AppConstants.INCOMING){
            textToBeAdd = "";
        }
        else{
            textToBeAdd = context.getResources().getString(R.string.you);
        }
        // Any type other than text, image or video falls through to the generic file label.
        if(arrayList.get(position).getType() == AppConstants.TEXT){
            textToBeAdd += arrayList.get(position).getMessage();
        }
        else if(arrayList.get(position).getType() == AppConstants.IMAGE){
            textToBeAdd += context.getResources().getString(R.string.type_image);
        }
        else if(arrayList.get(position).getType() == AppConstants.VIDEO){
            textToBeAdd += context.getResources().getString(R.string.type_video);
        }
        else{
            textToBeAdd += context.getResources().getString(R.string.type_file);
        }
        holder.tvMessage.setText(textToBeAdd);

        // A count of zero hides the badge with INVISIBLE, which keeps its space in the row, and
        // sets the preview to normal weight. Any other count, including a negative one, shows the
        // badge and makes the preview bold.
        int count = arrayList.get(position).getUnreadCount();
        if(count == 0){
            holder.tvCount.setVisibility(View.INVISIBLE);
            holder.tvMessage.setTypeface(null, Typeface.NORMAL);
        }
        else{
            holder.tvCount.setVisibility(View.VISIBLE);
            holder.tvMessage.setTypeface(null, Typeface.BOLD);
        }
        // The text is set in both cases, so a hidden badge still holds "0".
        holder.tvCount.setText(String.valueOf(count));

        String profilePic = arrayList.get(position).getProfilePic();
        // With a picture, the header letter is cleared and made transparent so it does not cover
        // the image. Without one, the header shows the first character of the name (if any) on a
        // circle, and the image is cleared to transparent after a picture still loading for the
        // row's previous contact is cancelled.
        if(profilePic != null && !profilePic.isEmpty()){
            // The placeholder colour shows while the picture loads. DiskCacheStrategy.ALL keeps
            // both the fetched data and the decoded image on disk for reuse.
            Glide.with(context)
                    .setDefaultRequestOptions(new RequestOptions().placeholder(R.color.profile_placeholder)
                            .priority(Priority.IMMEDIATE)
                            .diskCacheStrategy(DiskCacheStrategy.ALL))
                    .load(profilePic)
                    .into(holder.ivProfile);
            holder.tvHeader.setText("");
            holder.tvHeader.setBackgroundResource(R.color.transparent);
        }
        else{
            // For example, the name "Maya" gives the header "M". A null or empty name gives a
            // blank circle.
            holder.tvHeader.setText(name != null && !name.isEmpty() ? name.substring(0,1) : "");
            holder.tvHeader.setBackgroundResource(R.drawable.shape_circle);
            Glide.with(context).clear(holder.ivProfile);
            holder.ivProfile.setImageResource(R.color.transparent);
        }
        // A timestamp of -1 marks an entry with no time and leaves the date blank. Any other value
        // is formatted by Utils.chatTime.
        if(arrayList.get(position).getTimestamp() != -1) {
            holder.tvDate.setText(Utils.chatTime(arrayList.get(position).getTimestamp()));
        }
        else{
            holder.tvDate.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Looks up the row's views once, so later binds reuse them. Both the whole row and the profile
     * image forward clicks, and the listener gets the clicked view so it can tell the two apart.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView ivProfile;
        private TextView tvHeader;
        private TextView tvName;
        private TextView tvMessage;
        private TextView tvDate, tvCount;
        private LinearLayout llParentView;

        public ViewHolder(View itemView) {
            super(itemView);
            ivProfile = itemView.findViewById(R.id.ivProfile);
            tvHeader = itemView.findViewById(R.id.tvHeader);
            tvName = itemView.findViewById(R.id.tvName);
            tvMessage = itemView.findViewById(R.id.tvMessage);
            tvDate = itemView.findViewById(R.id.tvDate);
            tvCount = itemView.findViewById(R.id.tvCount);
            llParentView = itemView.findViewById(R.id.llParentView);
            llParentView.setOnClickListener(this);
            ivProfile.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can be RecyclerView.NO_POSITION when the holder has no current
            // position, and the click is forwarded even then.
            if (itemClickListener != null) itemClickListener.onItemClick(getAdapterPosition(), view);
        }
    }
}
