/*
 * Lists subscription packages in a RecyclerView. Each row shows a title, label, price and note,
 * plus a button whose text and style depend on whether the package is subscribed. The button is
 * the only view that reacts to clicks. Its clicks go to the listener set with
 * setItemClickListener, along with the adapter position, so the caller decides whether to
 * subscribe or unsubscribe.
 */
package com.ixronix.coffee.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixronix.coffee.R;
import com.ixronix.coffee.listeners.ItemClickListener;
import com.ixronix.coffee.model.SubscriptionModel;

import java.util.ArrayList;

public class SubscriptionAdapter extends RecyclerView.Adapter<SubscriptionAdapter.ViewHolder> {
    private Context context;
    private ArrayList<SubscriptionModel> arrayList;
    private ItemClickListener itemClickListener;

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public SubscriptionAdapter(Context context, ArrayList<SubscriptionModel> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_subscription, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.tvTitle.setText(arrayList.get(position).getPackageName());
        // Currency and price are joined with one space, so currency "USD" and price 4.99 show as
        // "USD 4.99".
        holder.tvPrice.setText(arrayList.get(position).getCurrency() + " " + arrayList.get(position).getPrice());
        holder.tvSubTitle.setText(arrayList.get(position).getPackageLabel());
        holder.tvPriceNote.setText(arrayList.get(position).getPriceNote());
        // A subscribed package shows the marker and a gray unsubscribe button. Otherwise the
        // marker is GONE and the button is yellow with the subscribe text. Both branches set the
        // marker, text and background, so a recycled row never keeps the other state.
        if(arrayList.get(position).isSubscribed()){
            holder.llMarker.setVisibility(View.VISIBLE);
            holder.btnAction.setText(context.getResources().getString(R.string.unsub));
            holder.btnAction.setBackgroundResource(R.drawable.btn_deep_gray);
        }
        else{
            holder.llMarker.setVisibility(View.GONE);
            holder.btnAction.setText(context.getResources().getString(R.string.sub));
            holder.btnAction.setBackgroundResource(R.drawable.btn_yellow);
        }
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tvTitle, tvMarker, tvPrice, tvSubTitle, tvPriceNote;
        private LinearLayout llMarker;
        private Button btnAction;

        public ViewHolder(View itemView) {
            super(itemView);
            tvMarker = itemView.findViewById(R.id.tvMarker);
            tvPrice = itemView.findViewById(R.id.tvPrice);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvSubTitle = itemView.findViewById(R.id.tvSubTitle);
            btnAction = itemView.findViewById(R.id.btnAction);
            llMarker = itemView.findViewById(R.id.llMarker);
            tvPriceNote = itemView.findViewById(R.id.tvPriceNote);
            btnAction.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The listener receives the button itself as the view. The position can be
            // RecyclerView.NO_POSITION while the holder has no current item.
            if (itemClickListener != null) itemClickListener.onItemClick(getAdapterPosition(), view);
        }
    }
}
