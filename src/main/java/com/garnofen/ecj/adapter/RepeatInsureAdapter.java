/*
 * Lists existing policies that overlap an insurance application, as returned in a
 * CheckRepeatResultBean, in a RecyclerView. Each row shows the insuring company, the policy
 * number, the insured period as two dates and the overlapping area in mu. Both the whole row and
 * its check view are tagged with the row's BdListBean and report clicks to the adapter's onClick,
 * which forwards that bean to the RepeatInsureClickListener. setItems swaps in a new list and
 * redraws.
 */
package com.garnofen.ecj.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnofen.ecj.R;
import com.garnofen.ecj.model.CheckRepeatResultBean;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class RepeatInsureAdapter extends RecyclerView.Adapter<RepeatInsureAdapter.RepeatInsureViewHolder> implements View.OnClickListener {
    private List<CheckRepeatResultBean.BdListBean> items;
    private RepeatInsureClickListener listener;


    public RepeatInsureAdapter(List<CheckRepeatResultBean.BdListBean> items) {
        // Null becomes an empty list, so counting and binding never see null.
        this.items = items == null ? new ArrayList<CheckRepeatResultBean.BdListBean>() : items;
        notifyDataSetChanged();
    }

    @Override
    public RepeatInsureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public RepeatInsureViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_repeat_insure, parent, false);
        return new RepeatInsureViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RepeatInsureViewHolder holder, int position) {
        fillViewHolder(holder, position);
    }

    public void fillViewHolder(RepeatInsureViewHolder holder, int position) {
        holder.item = items.get(position);
        holder.nameView.setText(holder.item.getCrossinsurancecompany());
        holder.numberView.setText("保单号：" + holder.item.getCrossinsurancenum());
        // Each time string has its hyphens turned into dots and is cut at the first space, which
        // drops any time-of-day part; start and end are then joined with a hyphen.
        holder.periodView.setText("保险期限：" + holder.item.getStarttime().replaceAll("-", ".").split(" ")[0] + "-" + holder.item.getEndtime().replaceAll("-", ".").split(" ")[0]);
        // square metres to mu
        String area = new DecimalFormat("#.##").format(holder.item.getCrossarea() * 0.0015);
        holder.areaView.setText("重复面积：" + area + "亩");
        // Tagging both the row and the check view with the same bean means a tap on either one
        // gives the listener the same item.
        holder.itemView.setTag(holder.item);
        holder.itemView.setOnClickListener(this);
        holder.checkView.setTag(holder.item);
        holder.checkView.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public void setListener(RepeatInsureClickListener listener) {
        this.listener = listener;
    }

    static class RepeatInsureViewHolder extends RecyclerView.ViewHolder {
        /**
         * This field has the same name as ViewHolder's own itemView and is set to the same view in
         * the constructor.
         */
        View itemView;
        CheckRepeatResultBean.BdListBean item;
        TextView nameView;
        TextView numberView;
        TextView periodView;
        TextView areaView;
        TextView checkView;

        public RepeatInsureViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            numberView = (TextView) itemView.findViewById(R.id.tv_num);
            periodView = (TextView) itemView.findViewById(R.id.tv_time);
            areaView = (TextView) itemView.findViewById(R.id.tv_area);
            checkView = (TextView) itemView.findViewById(R.id.tv_check);
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is the bean set during binding; if no listener has been set, the tap is ignored.
        CheckRepeatResultBean.BdListBean item = (CheckRepeatResultBean.BdListBean) v.getTag();
        if (listener != null)
            listener.onItemClick(item);
    }

    public interface RepeatInsureClickListener {
        void onItemClick(CheckRepeatResultBean.BdListBean item);
    }

    /**
     * Null again becomes an empty list, and the whole list is redrawn because no finer change
     * notice is sent.
     */
    public void setItems(List<CheckRepeatResultBean.BdListBean> items) {
        this.items = items == null ? new ArrayList<CheckRepeatResultBean.BdListBean>() : items;
        notifyDataSetChanged();
    }

}
