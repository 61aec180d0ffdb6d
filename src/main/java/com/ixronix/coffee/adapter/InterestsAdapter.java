/*
 * Lists interests as chips and colors each one by its isMarked flag. Marked chips get the yellow
 * button background with white text; the others get a white background with title-colored text. A
 * tap on a chip goes, with its position, to the ItemClickListener. The adapter never changes
 * isMarked itself, so a chip's color changes only after the caller updates the model and rebinds
 * the item.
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

public class InterestsAdapter extends RecyclerView.Adapter<InterestsAdapter.ViewHolder> {

    private ArrayList<InterestModel> arrayList;
    private Context context;
    private ItemClickListener itemClickListener;

    public InterestsAdapter(Context context, ArrayList<InterestModel> arrayList) {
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
        final boolean isMarked = arrayList.get(position).isMarked();

        holder.tvValue.setText(value);

        // Both branches set background and text color because a recycled holder may still carry
        // the other state.
        if (isMarked) {
            holder.cvParent.setCardBackgroundColor(context.getResources().getColor(R.color.btnYellow));
            holder.tvValue.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            holder.cvParent.setCardBackgroundColor(context.getResources().getColor(R.color.white));
            holder.tvValue.setTextColor(context.getResources().getColor(R.color.title_color));
        }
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
            // The whole card is the click target.
            cvParent.setOnClickListener(this);
        }

        public void onClick(View view) {
            if (itemClickListener != null) {
                // The position is read when tapped, so it matches the current layout rather than
                // the one at bind time.
                itemClickListener.onItemClick(getAdapterPosition(), view);
            }
        }
    }
}
