/*
 * Shows interests as chips, using the same chip layout as the selectable list but binding only the
 * text, so every chip keeps the layout's default colors whatever its isMarked flag. A tap on a
 * chip is still forwarded with its position to the ItemClickListener if one is set; nothing else
 * here reacts to it.
 */
package com.ixronix.coffee.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixronix.coffee.R;
import com.ixronix.coffee.listeners.ItemClickListener;
import com.ixronix.coffee.model.InterestModel;

import java.util.ArrayList;

public class InterestsViewAdapter extends RecyclerView.Adapter<InterestsViewAdapter.ViewHolder> {

    private ArrayList<InterestModel> arrayList;
    private Context context;
    /**
     * May stay null, in which case taps do nothing.
     */
    private ItemClickListener itemClickListener;

    public InterestsViewAdapter(Context context, ArrayList<InterestModel> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_chip, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final String value = arrayList.get(position).getInterestValue();
        holder.tvValue.setText(value);
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tvValue;
        private CardView cvParent;
        public ViewHolder(View view) {
            super(view);

            tvValue = view.findViewById(R.id.tvValue);
            cvParent = view.findViewById(R.id.cvParent);
            cvParent.setOnClickListener(this);
        }

        public void onClick(View view) {
            // The position is read at tap time, so it follows the current layout.
            if (itemClickListener != null) {
                itemClickListener.onItemClick(getAdapterPosition(), view);
            }
        }
    }
}
