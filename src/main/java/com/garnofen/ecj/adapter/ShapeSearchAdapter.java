/*
 * Shows policy search results (BillsEvent) in a RecyclerView: each row has the policy number as
 * its title, then the address, the applicant and the insured period separated by blank lines, and
 * a confirm button. onCreateViewHolder and onBindViewHolder hand off to the public
 * inflateViewHolder and fillViewHolder. The button is tagged with the row's BillsEvent, and the
 * adapter's onClick passes that object on to the ShapeSearchClickListener set through setListener.
 */
package com.garnofen.ecj.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.garnofen.ecj.R;
import com.garnofen.ecj.event.BillsEvent;

import java.util.ArrayList;
import java.util.List;

public class ShapeSearchAdapter extends RecyclerView.Adapter<ShapeSearchAdapter.ShapeSearchViewHolder> implements View.OnClickListener {
    private List<BillsEvent> items;
    private ShapeSearchClickListener listener;


    /**
     * A null argument becomes an empty list, so the adapter can be built before any search has
     * run.
     */
    public ShapeSearchAdapter(List<BillsEvent> items) {
        this.items = items == null ? new ArrayList<BillsEvent>() : items;
    }

    @Override
    public ShapeSearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public ShapeSearchViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so layout params apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shape_search, parent, false);
        return new ShapeSearchViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ShapeSearchViewHolder holder, int position) {
        fillViewHolder(holder, position);
    }

    public void fillViewHolder(ShapeSearchViewHolder holder, int position) {
        holder.bills = items.get(position);
        // setText clears any earlier text before the appends, since holders are reused for other
        // rows.
        holder.titleView.setText("保单号：");
        holder.titleView.append(holder.bills.getInsBillNo());
        holder.contentView.setText("投保地址：");
        holder.contentView.append(holder.bills.getAddress());
        // Two newlines put a blank line between the address, the applicant and the period.
        holder.contentView.append("\n\n");
        holder.contentView.append("投保人：");
        holder.contentView.append(holder.bills.getApplyUserName());
        holder.contentView.append("\n\n");
        holder.contentView.append("投保期间：");
        // String.valueOf turns the start and end values into text whatever their declared type
        // before they are appended around " - ".
        holder.contentView.append(String.valueOf(holder.bills.getStartTime()));
        holder.contentView.append(" - ");
        holder.contentView.append(String.valueOf(holder.bills.getEndTime()));
        // The button carries its row's object so the one listener shared by all rows knows which
        // result was confirmed.
        holder.confirmButton.setTag(holder.bills);
        holder.confirmButton.setOnClickListener(this);
    }


    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public void setListener(ShapeSearchClickListener listener) {
        this.listener = listener;
    }

    static class ShapeSearchViewHolder extends RecyclerView.ViewHolder {
        BillsEvent bills;
        TextView titleView;
        TextView contentView;
        Button confirmButton;

        public ShapeSearchViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title_search);
            contentView = (TextView) itemView.findViewById(R.id.tv_content_search);
            confirmButton = (Button) itemView.findViewById(R.id.btn_ok_search);
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is cast back to the BillsEvent set during binding; with no listener set, nothing
        // happens.
        BillsEvent bills = (BillsEvent) v.getTag();
        if (listener != null)
            listener.onItemClick(bills);
    }

    public interface ShapeSearchClickListener {
        void onItemClick(BillsEvent item);
    }
}
