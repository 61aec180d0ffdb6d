/*
 * Binds a list of chat messages to a RecyclerView and picks one of eight row layouts for each
 * message from its direction and kind. getItemViewType maps each MessageModel to a private int
 * code, and onCreateViewHolder inflates the layout and holder for that code. onBindViewHolder then
 * casts the holder back using the same code and fills in its text, time, profile picture, media
 * preview and sending state. Pictures and video previews are loaded through Glide. Every holder
 * passes taps and long presses, with the adapter position and the tapped view, to the one
 * ItemClickListener set on the adapter, if there is one.
 */
package com.ixronix.coffee.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.ixronix.coffee.R;
import com.ixronix.coffee.data.constant.AppConstants;
import com.ixronix.coffee.listeners.ItemClickListener;
import com.ixronix.coffee.model.MessageModel;
import com.ixronix.coffee.utility.Utils;

import java.util.ArrayList;

public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, not copied, so the caller's own list is read by every bind, count and
     * type lookup. Changes the caller makes to it only show once the adapter is told through its
     * notify methods.
     */
    private ArrayList<MessageModel> arrayList;
    /**
     * Passed to Glide.with for every image load and kept for as long as the adapter lives.
     */
    private Context context;

    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder and
     * onBindViewHolder. They only need to differ from one another; the order they are declared in
     * means nothing, and 257 belongs to incoming images and 258 to outgoing images.
     */
    private static final int INCOMING_TEXT = 255;
    private static final int OUTGOING_TEXT = 256;
    private static final int OUTGOING_IMAGE = 258;
    private static final int INCOMING_IMAGE = 257;
    private static final int INCOMING_VIDEO = 259;
    private static final int OUTGOING_VIDEO = 260;
    private static final int INCOMING_FILE = 261;
    private static final int OUTGOING_FILE = 262;

    /**
     * Shared by all holders and null until setItemClickListener is called. Each holder checks it
     * for null on every event, so taps before then are dropped.
     */
    private ItemClickListener itemClickListener;

    /**
     * Can be set or replaced at any time. Holders read the field when each event happens, so the
     * newest listener receives all later taps.
     */
    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public MessageAdapter(Context context, ArrayList<MessageModel> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    /**
     * Inflates the layout for the code getItemViewType gave. Passing parent with attachToRoot
     * false gives the row the parent's layout params without adding it, which RecyclerView does
     * itself. The view is wrapped in the holder class that onBindViewHolder casts to for the same
     * code. A code outside the eight falls to the last branch and gets the incoming-text layout.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == INCOMING_TEXT) {
            View incomingTextView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_incoming_text, parent, false);
            holder = new IncomingMessageHolder(incomingTextView);
        } else if (viewType == OUTGOING_TEXT) {
            View outgoingTextView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_outgoing_text, parent, false);
            holder = new OutgoingMessageHolder(outgoingTextView);
        } else if(viewType == OUTGOING_IMAGE){
            View outgoingImageView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_outgoing_image, parent, false);
            holder = new OutgoingImageHolder(outgoingImageView);
        } else if(viewType == INCOMING_IMAGE){
            View incomingImageView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_incoming_image, parent, false);
            holder = new IncomingImageHolder(incomingImageView);
        } else if(viewType == INCOMING_VIDEO){
            View incomingVideoView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_incoming_video, parent, false);
            holder = new IncomingVideoHolder(incomingVideoView);
        } else if(viewType == OUTGOING_VIDEO){
            View outgoingVideoView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_outgoing_video, parent, false);
            holder = new OutgoingVideoHolder(outgoingVideoView);
        } else if(viewType == INCOMING_FILE){
            View incomingFileView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_incoming_file, parent, false);
            holder = new IncomingFileHolder(incomingFileView);
        } else if(viewType == OUTGOING_FILE){
            View outgoingFileView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_outgoing_file, parent, false);
            holder = new OutgoingFileHolder(outgoingFileView);
        } else {
            View incomingTextView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_incoming_text, parent, false);
            holder = new IncomingMessageHolder(incomingTextView);
        }
        return holder;
    }

    /**
     * Dispatches on the holder's own view type. RecyclerView set that type from getItemViewType
     * for this position, so each cast below matches the class built in onCreateViewHolder. Holders
     * are recycled across positions, so every branch sets each changing piece of view state in
     * both of its cases and does not rely on layout defaults.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Only AppConstants.SENDING is singled out; any other status is drawn as sent. The value
        // is read for every row but used only by outgoing rows.
        int status = arrayList.get(position).getStatus();

        if (holder.getItemViewType() == INCOMING_TEXT) {
            IncomingMessageHolder incomingMessageHolder = (IncomingMessageHolder) holder;
            incomingMessageHolder.tvMessage.setText(arrayList.get(position).getMessage());
            // Incoming rows load the sender's picture from getProfilePic. A colour placeholder
            // shows until it arrives, and the result is cached on disk.
            Glide.with(context)
                    .setDefaultRequestOptions(new RequestOptions().placeholder(R.color.profile_placeholder)
                            .priority(Priority.IMMEDIATE)
                            .diskCacheStrategy(DiskCacheStrategy.ALL))
                    .load(arrayList.get(position).getProfilePic())
                    .into(incomingMessageHolder.ivProfile);
            // Every row type fills tvTime with the text Utils.chatTime returns for the message's
            // timestamp.
            incomingMessageHolder.tvTime.setText(Utils.chatTime(arrayList.get(position).getTimestamp()));
        } else if (holder.getItemViewType() == OUTGOING_TEXT) {
            OutgoingMessageHolder outgoingMessageHolder = (OutgoingMessageHolder) holder;
            outgoingMessageHolder.tvMessage.setText(arrayList.get(position).getMessage());
            // Pending marker while SENDING, seen marker for every other status. Both cases set the
            // image, so a recycled holder never keeps the previous row's icon.
            if(status == AppConstants.SENDING){
                outgoingMessageHolder.ivStatus.setImageResource(R.drawable.ic_marker_pending);
            } else {
                outgoingMessageHolder.ivStatus.setImageResource(R.drawable.ic_marker_seen);
            }
            outgoingMessageHolder.tvTime.setText(Utils.chatTime(arrayList.get(position).getTimestamp()));
        } else if (holder.getItemViewType() == OUTGOING_IMAGE){
            OutgoingImageHolder outgoingImageHolder = (OutgoingImageHolder) holder;
            // For image rows getMessage holds the picture source handed to Glide. override keeps
            // the original width (Target.SIZE_ORIGINAL) and asks for the image view's current
            // height, then fitCenter scales the picture inside that box. dontAnimate turns off the
            // transition, so a rebound row swaps pictures at once.
            Glide.with(context)
                    .setDefaultRequestOptions(new RequestOptions()
                            .placeholder(R.color.img_placeholder)
                            .fitCenter()
                            .override(Target.SIZE_ORIGINAL, outgoingImageHolder.ivImage.getHeight())
                            .priority(Priority.IMMEDIATE)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .dontAnimate())
                    .load(arrayList.get(position).getMessage())
                    .into(outgoingImageHolder.ivImage);
            // Progress bar and status icon are swapped so that only one is visible: the bar while
            // SENDING, the icon otherwise.
            if(status == AppConstants.SENDING){
                outgoingImageHolder.pbUploading.setVisibility(View.VISIBLE);
                outgoingImageHolder.ivStatus.setVisibility(View.GONE);
            } else {
                outgoingImageHolder.pbUploading.setVisibility(View.GONE);
                outgoingImageHolder.ivStatus.setVisibility(View.VISIBLE);
            }
            outgoingImageHolder.tvTime.setText(Utils.chatTime(arrayList.get(position).getTimestamp()));
        } else if (holder.getItemViewType() == INCOMING_IMAGE){
            IncomingImageHolder incomingImageHolder = (IncomingImageHolder) holder;
            // The sender's picture is loaded first with the same options as the incoming text
            // branch, then the message picture is loaded with its own sizing.
            Glide.with(context)
                    .setDefaultRequestOptions(new RequestOptions().placeholder(R.color.profile_placeholder)
                            .priority(Priority.IMMEDIATE)
                            .diskCacheStrategy(DiskCacheStrategy.ALL))
                    .load(arrayList.get(position).getProfilePic())
                    .into(incomingImageHolder.ivProfile);
            // The loading bar is shown on each bind, before the request starts, and is hidden
            // again by onResourceReady below once Glide delivers the picture.
            incomingImageHolder.pbUploading.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .setDefaultRequestOptions(new RequestOptions()
                            .placeholder(R.color.img_placeholder)
                            .fitCenter()
                            .override(Target.SIZE_ORIGINAL, incomingImageHolder.ivImage.getHeight())
                            .priority(Priority.IMMEDIATE)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .dontAnimate())
                    .load(arrayList.get(position).getMessage())
                    .listener(new RequestListener<Drawable>() {
                        // Both callbacks return false, which tells Glide the event was not handled
                        // there, so Glide still puts the placeholder or the loaded drawable on the
                        // target itself.
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Uses the holder captured when this bind ran and hides the bar that
                            // was shown just before the request started.
                            incomingImageHolder.pbUploading.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .load(arrayList.get(position).getMessage())
                    .into(incomingImageHolder.ivImage);
            incomingImageHolder.tvTime.setText(Utils.chatTime(arrayList.get(position).getTimestamp()));
        } else if (holder.getItemViewType() == OUTGOING_VIDEO){
            // Video rows pass getMessage to Glide with the same sizing, placeholder and caching
            // options as image rows and show the result in ivImage. Playback is left to the play
            // button's click, which is passed on to the listener.
            OutgoingVideoHolder outgoingVideoHolder = (OutgoingVideoHolder) holder;
            Glide.with(context)
                    .setDefaultRequestOptions(new RequestOptions()
                            .placeholder(R.color.img_placeholder)
                            .fitCenter()
                            .override(Target.SIZE_ORIGINAL, outgoingVideoHolder.ivImage.getHeight())
                            .priority(Priority.IMMEDIATE)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .dontAnimate())
                    .load(arrayList.get(position).getMessage())
                    .into(outgoingVideoHolder.ivImage);
            // Same bar-or-icon rule as outgoing images, decided only by whether the status is
            // SENDING.
            if(status == AppConstants.SENDING){
                outgoingVideoHolder.pbUploading.setVisibility(View.VISIBLE);
                outgoingVideoHolder.ivStatus.setVisibility(View.GONE);
            } else {
                outgoingVideoHolder.pbUploading.setVisibility(View.GONE);
                outgoingVideoHolder.ivStatus.setVisibility(View.VISIBLE);
            }
            outgoingVideoHolder.tvTime.setText(Utils.chatTime(arrayList.get(position).getTimestamp()));
        } else if (holder.getItemViewType() == INCOMING_VIDEO){
            IncomingVideoHolder incomingVideoHolder = (IncomingVideoHolder) holder;
            Glide.with(context)
                    .setDefaultRequestOptions(new RequestOptions().placeholder(R.color.profile_placeholder)
                            .priority(Priority.IMMEDIATE)
                            .diskCacheStrategy(DiskCacheStrategy.ALL))
                    .load(arrayList.get(position).getProfilePic())
                    .into(incomingVideoHolder.ivProfile);
            // As with incoming images, the bar shows from bind until the onResourceReady callback
            // below hides it.
            incomingVideoHolder.pbUploading.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .setDefaultRequestOptions(new RequestOptions()
                            .placeholder(R.color.img_placeholder)
                            .fitCenter()
                            .override(Target.SIZE_ORIGINAL, incomingVideoHolder.ivImage.getHeight())
                            .priority(Priority.IMMEDIATE)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .dontAnimate())
                    .load(arrayList.get(position).getMessage())
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            incomingVideoHolder.pbUploading.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .load(arrayList.get(position).getMessage())
                    .into(incomingVideoHolder.ivImage);
            incomingVideoHolder.tvTime.setText(Utils.chatTime(arrayList.get(position).getTimestamp()));
        } else if (holder.getItemViewType() == INCOMING_FILE){
            IncomingFileHolder incomingFileHolder = (IncomingFileHolder) holder;
            // The underline is ORed into the existing paint flags. Binding the same recycled
            // holder again leaves the flag set once and keeps every other flag as it was.
            incomingFileHolder.tvFileName.setPaintFlags(incomingFileHolder.tvFileName.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            // For file rows getMessage holds the file's location, and the row shows only the name
            // Utils.getFileName takes from it.
            incomingFileHolder.tvFileName.setText(Utils.getFileName(arrayList.get(position).getMessage()));
            Glide.with(context)
                    .setDefaultRequestOptions(new RequestOptions().placeholder(R.color.profile_placeholder)
                            .priority(Priority.IMMEDIATE)
                            .diskCacheStrategy(DiskCacheStrategy.ALL))
                    .load(arrayList.get(position).getProfilePic())
                    .into(incomingFileHolder.ivProfile);
            incomingFileHolder.tvTime.setText(Utils.chatTime(arrayList.get(position).getTimestamp()));
        } else if (holder.getItemViewType() == OUTGOING_FILE){
            OutgoingFileHolder outgoingFileHolder = (OutgoingFileHolder) holder;
            outgoingFileHolder.tvFileName.setPaintFlags(outgoingFileHolder.tvFileName.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            outgoingFileHolder.tvFileName.setText(Utils.getFileName(arrayList.get(position).getMessage()));
            // The marker image is chosen first, and the second check then decides which view is
            // visible. So while SENDING the pending marker is set but GONE, and the progress bar
            // shows in its place.
            if(status == AppConstants.SENDING){
                outgoingFileHolder.ivStatus.setImageResource(R.drawable.ic_marker_pending);
            } else {
                outgoingFileHolder.ivStatus.setImageResource(R.drawable.ic_marker_seen);
            }
            if(status == AppConstants.SENDING){
                outgoingFileHolder.pbUploading.setVisibility(View.VISIBLE);
                outgoingFileHolder.ivStatus.setVisibility(View.GONE);
            } else {
                outgoingFileHolder.pbUploading.setVisibility(View.GONE);
                outgoingFileHolder.ivStatus.setVisibility(View.VISIBLE);
            }
            outgoingFileHolder.tvTime.setText(Utils.chatTime(arrayList.get(position).getTimestamp()));
        }
    }

    /**
     * Row count is the list's current size; an empty list shows no rows and so no binds happen.
     */
    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Maps direction and kind to a view code. For example, an incoming IMAGE gives 257
     * (INCOMING_IMAGE), which leads onCreateViewHolder to build an IncomingImageHolder, and an
     * outgoing FILE gives 262 (OUTGOING_FILE).
     */
    @Override
    public int getItemViewType(int position) {
        MessageModel messageModel = arrayList.get(position);
        // Any direction value other than AppConstants.INCOMING takes the outgoing branch. The
        // incoming chain has no final else, so an incoming message of an unknown type drops out of
        // it and also reaches the outgoing-text fallback below.
        if (messageModel.getIncomingOrOutgoing() == AppConstants.INCOMING) {
            if (messageModel.getType() == AppConstants.TEXT) {
                return INCOMING_TEXT;
            } else if (messageModel.getType() == AppConstants.IMAGE){
                return INCOMING_IMAGE;
            } else if (messageModel.getType() == AppConstants.VIDEO){
                return INCOMING_VIDEO;
            } else if (messageModel.getType() == AppConstants.FILE){
                return INCOMING_FILE;
            }
        } else {
            if (messageModel.getType() == AppConstants.TEXT) {
                return OUTGOING_TEXT;
            } else if(messageModel.getType() == AppConstants.IMAGE){
                return OUTGOING_IMAGE;
            } else if(messageModel.getType() == AppConstants.VIDEO){
                return OUTGOING_VIDEO;
            } else if(messageModel.getType() == AppConstants.FILE){
                return OUTGOING_FILE;
            }
        }
        // unknown message types are shown as outgoing text
        return OUTGOING_TEXT;
    }

    /**
     * Incoming text. Taps on the profile picture and on the whole row go to onClick, and long
     * presses on the row go to onLongClick. The listener gets the tapped view, so it can tell the
     * picture from the row.
     */
    class IncomingMessageHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private ImageView ivProfile;
        private TextView tvMessage;
        private TextView tvTime;

        public IncomingMessageHolder(@NonNull View itemView) {
            super(itemView);
            ivProfile = itemView.findViewById(R.id.ivProfile);
            tvMessage = itemView.findViewById(R.id.tvMessage);
            tvTime = itemView.findViewById(R.id.tvTime);
            ivProfile.setOnClickListener(this);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition is passed on as it is. It can be RecyclerView.NO_POSITION (-1)
            // while the row is being removed or the adapter has pending updates, so the listener
            // has to allow for that value.
            if(itemClickListener != null){
                itemClickListener.onItemClick(getAdapterPosition(),view);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if(itemClickListener != null){
                itemClickListener.onItemLongClick(getAdapterPosition(),view);
            }
            // Returns true even when no listener is set. This marks the long press as consumed, so
            // Android does not also deliver an ordinary click for the same press.
            return true;
        }
    }

    /**
     * Incoming picture. The image takes both taps and long presses, the profile picture takes
     * taps, and the row itself takes only long presses.
     */
    class IncomingImageHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private ImageView ivImage;
        private ProgressBar pbUploading;
        private TextView tvTime;
        private ImageView ivProfile;

        public IncomingImageHolder(@NonNull View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.ivImage);
            ivProfile = itemView.findViewById(R.id.ivProfile);
            pbUploading = itemView.findViewById(R.id.pbUploading);
            tvTime = itemView.findViewById(R.id.tvTime);
            ivProfile.setOnClickListener(this);
            ivImage.setOnClickListener(this);
            ivImage.setOnLongClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if(itemClickListener != null){
                itemClickListener.onItemClick(getAdapterPosition(),view);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if(itemClickListener != null){
                itemClickListener.onItemLongClick(getAdapterPosition(),view);
            }
            return true;
        }
    }

    /**
     * Incoming video. The play button and the profile picture take taps and the row takes long
     * presses; ivImage gets no listener of its own.
     */
    class IncomingVideoHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private ImageView ivImage;
        private ProgressBar pbUploading;
        private ImageButton ibPlay;
        private TextView tvTime;
        private ImageView ivProfile;

        public IncomingVideoHolder(@NonNull View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.ivImage);
            ivProfile = itemView.findViewById(R.id.ivProfile);
            pbUploading = itemView.findViewById(R.id.pbUploading);
            tvTime = itemView.findViewById(R.id.tvTime);
            ibPlay = itemView.findViewById(R.id.ibPlay);
            ivProfile.setOnClickListener(this);
            ibPlay.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if(itemClickListener != null){
                itemClickListener.onItemClick(getAdapterPosition(),view);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if(itemClickListener != null){
                itemClickListener.onItemLongClick(getAdapterPosition(),view);
            }
            return true;
        }
    }

    /**
     * Incoming file. The row, the file name, the file button and the profile picture all send taps
     * through the same onClick, and the view passed on tells them apart.
     */
    class IncomingFileHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private TextView tvFileName;
        private ImageButton ibFile;
        private TextView tvTime;
        private ImageView ivProfile;

        public IncomingFileHolder(@NonNull View itemView) {
            super(itemView);
            ivProfile = itemView.findViewById(R.id.ivProfile);
            tvFileName = itemView.findViewById(R.id.tvFileName);
            tvTime = itemView.findViewById(R.id.tvTime);
            ibFile = itemView.findViewById(R.id.ibFile);
            ivProfile.setOnClickListener(this);
            itemView.setOnClickListener(this);
            tvFileName.setOnClickListener(this);
            ibFile.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if(itemClickListener != null){
                itemClickListener.onItemClick(getAdapterPosition(),view);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if(itemClickListener != null){
                itemClickListener.onItemLongClick(getAdapterPosition(),view);
            }
            return true;
        }
    }

    /**
     * Outgoing text. Only the whole row is wired, for both taps and long presses.
     */
    class OutgoingMessageHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private TextView tvMessage;
        private ImageView ivStatus;
        private TextView tvTime;

        public OutgoingMessageHolder(@NonNull View itemView) {
            super(itemView);
            ivStatus = itemView.findViewById(R.id.ivStatus);
            tvMessage = itemView.findViewById(R.id.tvMessage);
            tvTime = itemView.findViewById(R.id.tvTime);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if(itemClickListener != null){
                itemClickListener.onItemClick(getAdapterPosition(),view);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if(itemClickListener != null){
                itemClickListener.onItemLongClick(getAdapterPosition(),view);
            }
            return true;
        }
    }

    /**
     * Outgoing video. Only the play button sends taps, while long presses come from the row.
     */
    class OutgoingVideoHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private ImageView ivImage;
        private ImageView ivStatus;
        private ProgressBar pbUploading;
        private ImageButton ibPlay;
        private TextView tvTime;

        public OutgoingVideoHolder(@NonNull View itemView) {
            super(itemView);
            ivStatus = itemView.findViewById(R.id.ivStatus);
            ivImage = itemView.findViewById(R.id.ivImage);
            pbUploading = itemView.findViewById(R.id.pbUploading);
            tvTime = itemView.findViewById(R.id.tvTime);
            ibPlay = itemView.findViewById(R.id.ibPlay);
            ibPlay.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if(itemClickListener != null){
                itemClickListener.onItemClick(getAdapterPosition(),view);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if(itemClickListener != null){
                itemClickListener.onItemLongClick(getAdapterPosition(),view);
            }
            return true;
        }
    }

    /**
     * Outgoing file. The name, the file button and the row send taps, and the row sends long
     * presses. pbUploading and ivStatus are found here and shown or hidden by the bind step
     * according to status.
     */
    class OutgoingFileHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private TextView tvFileName;
        private ImageView ivStatus;
        private ProgressBar pbUploading;
        private ImageButton ibFile;
        private TextView tvTime;

        public OutgoingFileHolder(@NonNull View itemView) {
            super(itemView);
            ivStatus = itemView.findViewById(R.id.ivStatus);
            tvFileName = itemView.findViewById(R.id.tvFileName);
            tvTime = itemView.findViewById(R.id.tvTime);
            ibFile = itemView.findViewById(R.id.ibFile);
            pbUploading = itemView.findViewById(R.id.pbUploading);
            tvFileName.setOnClickListener(this);
            ibFile.setOnClickListener(this);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if(itemClickListener != null){
                itemClickListener.onItemClick(getAdapterPosition(),view);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if(itemClickListener != null){
                itemClickListener.onItemLongClick(getAdapterPosition(),view);
            }
            return true;
        }
    }

    /**
     * Outgoing picture. The image takes taps and long presses, and the row takes long presses.
     */
    class OutgoingImageHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private ImageView ivImage;
        private ImageView ivStatus;
        private ProgressBar pbUploading;
        private TextView tvTime;

        public OutgoingImageHolder(@NonNull View itemView) {
            super(itemView);
            ivStatus = itemView.findViewById(R.id.ivStatus);
            ivImage = itemView.findViewById(R.id.ivImage);
            pbUploading = itemView.findViewById(R.id.pbUploading);
            tvTime = itemView.findViewById(R.id.tvTime);
            ivImage.setOnClickListener(this);
            ivImage.setOnLongClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if(itemClickListener != null){
                itemClickListener.onItemClick(getAdapterPosition(),view);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if(itemClickListener != null){
                itemClickListener.onItemLongClick(getAdapterPosition(),view);
            }
            return true;
        }
    }

    /**
     * Adds nothing to the base behaviour and only calls through to super.
     */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
}
