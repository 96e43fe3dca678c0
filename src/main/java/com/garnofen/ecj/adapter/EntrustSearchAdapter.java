/*
 * Shows user search results in a RecyclerView: each row has a work-number title, a name and
 * organisation body, and a confirm button. onCreateViewHolder and onBindViewHolder hand off to the
 * public inflateViewHolder and fillViewHolder. Binding stores the row's FindUser as the button's
 * tag and makes the adapter itself the click listener. onClick reads that tag back and passes the
 * user to the EntrustClickListener set through setListener.
 */
package com.garnofen.ecj.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.garnofen.ecj.R;
import com.garnofen.ecj.model.FindUser;

import java.util.ArrayList;
import java.util.List;

public class EntrustSearchAdapter extends RecyclerView.Adapter<EntrustSearchAdapter.EntrustViewHolder> implements View.OnClickListener {
    private List<FindUser> items;
    private EntrustClickListener listener;


    /**
     * A null list is replaced by an empty one, so binding and counting never have to deal with
     * null.
     */
    public EntrustSearchAdapter(List<FindUser> items) {
        this.items = items == null ? new ArrayList<FindUser>() : items;
    }

    @Override
    public EntrustViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public EntrustViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false applies the parent's layout params to the
        // row, while RecyclerView stays the one that attaches it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_entrust_search, parent, false);
        return new EntrustViewHolder(view);
    }

    @Override
    public void onBindViewHolder(EntrustViewHolder holder, int position) {
        fillViewHolder(holder, position);
    }

    public void fillViewHolder(EntrustViewHolder holder, int position) {
        holder.user = items.get(position);
        // setText clears the field before the appends, so a recycled holder never keeps text from
        // the row it showed before.
        holder.titleView.setText("工 号：");
        holder.titleView.append(holder.user.getUserName());
        holder.contentView.setText("姓 名：");
        holder.contentView.append(holder.user.getRealName());
        holder.contentView.append("\n\n机 构：");
        holder.contentView.append(holder.user.getOrgName());
        // Tagging the button with the row's user lets one shared listener tell rows apart, even
        // after holders are recycled.
        holder.confirmButton.setTag(holder.user);
        holder.confirmButton.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public void setListener(EntrustClickListener listener) {
        this.listener = listener;
    }

    static class EntrustViewHolder extends RecyclerView.ViewHolder {
        FindUser user;
        TextView titleView;
        TextView contentView;
        Button confirmButton;

        public EntrustViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title_search);
            contentView = (TextView) itemView.findViewById(R.id.tv_content_search);
            confirmButton = (Button) itemView.findViewById(R.id.btn_ok_search);
        }
    }

    @Override
    public void onClick(View v) {
        // If no listener has been set, the tap is read and then ignored.
        FindUser user = (FindUser) v.getTag();
        if (listener != null)
            listener.onItemClick(user);
    }

    public interface EntrustClickListener {
        void onItemClick(FindUser item);
    }
}
