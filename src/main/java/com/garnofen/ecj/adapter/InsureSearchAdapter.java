/*
 * Shows insurance application search results in a RecyclerView: each row has the application
 * number, then the creation time, address and remark separated by blank lines, and a confirm
 * button. The framework callbacks hand off to the public inflateViewHolder and fillViewHolder.
 * Binding tags the button with the row's SynPly and routes its clicks to the adapter's onClick,
 * which passes the tagged record to the InsureSearchClickListener if one is set.
 */
package com.garnofen.ecj.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.garnofen.ecj.R;
import com.garnofen.ecj.db.entity.SynPly;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class InsureSearchAdapter extends RecyclerView.Adapter<InsureSearchAdapter.InsureSearchViewHolder> implements View.OnClickListener {
    private List<SynPly> items;
    private InsureSearchClickListener listener;


    /**
     * Null becomes an empty list, so getItemCount and binding work before any results exist.
     */
    public InsureSearchAdapter(List<SynPly> items) {
        this.items = items == null ? new ArrayList<SynPly>() : items;
    }

    @Override
    public InsureSearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public InsureSearchViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_insure_search, parent, false);
        return new InsureSearchViewHolder(view);
    }

    @Override
    public void onBindViewHolder(InsureSearchViewHolder holder, int position) {
        fillViewHolder(holder, position);
    }

    public void fillViewHolder(InsureSearchViewHolder holder, int position) {
        // The holder keeps the bound record as well as the button tag.
        holder.ply = items.get(position);

        // setText starts each field fresh, so the appends below never pile onto text left in a
        // recycled holder.
        holder.titleView.setText("投保单号：");
        holder.titleView.append(holder.ply.getPlyNo());

        holder.contentView.setText("创建时间：");
        Date createDate = new Date(holder.ply.getCreateDate());
        // getDateTimeInstance uses the device locale's default date and time style, so the format
        // differs between devices.
        holder.contentView.append(DateFormat.getDateTimeInstance().format(createDate));
        // Two newlines leave a blank line between the sections of the body text.
        holder.contentView.append("\n\n");
        holder.contentView.append("投保地址：");
        holder.contentView.append(holder.ply.getAddress());
        holder.contentView.append("\n\n");
        holder.contentView.append("备    注：");
        holder.contentView.append(holder.ply.getRemark());
        // The record goes in the tag so the shared onClick can pass the exact row to the listener.
        holder.confirmButton.setTag(holder.ply);
        holder.confirmButton.setOnClickListener(this);
    }


    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public void setListener(InsureSearchClickListener listener) {
        this.listener = listener;
    }

    static class InsureSearchViewHolder extends RecyclerView.ViewHolder {
        SynPly ply;
        TextView titleView;
        TextView contentView;
        Button confirmButton;

        public InsureSearchViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title_search);
            contentView = (TextView) itemView.findViewById(R.id.tv_content_search);
            confirmButton = (Button) itemView.findViewById(R.id.btn_ok_search);
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is cast back to the record set in fillViewHolder; if no listener has been set,
        // the tap has no effect.
        SynPly ply = (SynPly) v.getTag();
        if (listener != null)
            listener.onItemClick(ply);
    }

    public interface InsureSearchClickListener {
        void onItemClick(SynPly ply);
    }
}
