package com.ixronix.coffee.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixronix.coffee.R;
import com.ixronix.coffee.listeners.ItemClickListener;
import com.ixronix.coffee.model.LookingForModel;

import java.util.ArrayList;

/**
 * The "looking for" options, each a label with a tick when marked. Marking is left to the click
 * listener.
 */
public class LookingForAdapter extends RecyclerView.Adapter<LookingForAdapter.ViewHolder> {
    private Context context;
    private ArrayList<LookingForModel> arrayList;
    private ItemClickListener itemClickListener;

    public LookingForAdapter(Context context, ArrayList<LookingForModel> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_looking_for, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        LookingForModel model = arrayList.get(position);
        holder.tvLabel.setText(model.getLabel());
        holder.ivMarked.setVisibility(model.isMarked() ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LinearLayout llParent;
        private TextView tvLabel;
        private ImageView ivMarked;

        public ViewHolder(View itemView) {
            super(itemView);
            llParent = itemView.findViewById(R.id.llParent);
            tvLabel = itemView.findViewById(R.id.tvLabel);
            ivMarked = itemView.findViewById(R.id.ivMarked);
            llParent.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (itemClickListener != null) itemClickListener.onItemClick(getAdapterPosition(), view);
        }
    }
}
