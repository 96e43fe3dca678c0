/*
 * Shows the shared upload queue CommonEntity.plyList as RecyclerView rows and lets the user
 * cancel, stop or retry each upload. Each row is drawn from its entry's isuploading code (-1
 * failed, 0 waiting, 1 uploading, 2 stopping, 3 stopped) and its progress. Button clicks change
 * those fields, save the record status through SynPlyDao and post AdapterToServiceEvent or
 * CollectMark on the default EventBus. Progress comes back as ServiceToAdapterEvent into
 * onEventMainThread, which updates the entry and rebinds the row found by ply id. The list is
 * static shared state, so any code that changes it must follow up with one of the notify or
 * refresh methods here.
 */
package com.garnofen.ecj.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnofen.ecj.R;
import com.garnofen.ecj.common.CommonData;
import com.garnofen.ecj.db.dao.SynPlyDao;
import com.garnofen.ecj.db.entity.SynPly;
import com.garnofen.ecj.event.AdapterToServiceEvent;
import com.garnofen.ecj.event.CollectMark;
import com.garnofen.ecj.event.ServiceToAdapterEvent;
import com.garnofen.ecj.event.UpdateEvent;
import com.garnofen.ecj.model.CommonEntity;
import com.garnofen.ecj.model.UploadPlyStatus;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.Date;

/**
 * The adapter itself is the click listener for the three buttons in every row, so one onClick
 * serves all rows and tells them apart by the position tag set in bindPlyView.
 */
public class PlyUploadAdapter extends RecyclerView.Adapter<PlyUploadAdapter.PlyViewHolder> implements View.OnClickListener {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Position of the last clicked button, read from the view tag; it stays -1 until the first
     * click.
     */
    private int clickedPosition=-1;

    /**
     * Registering here is what lets onEventMainThread receive progress events; any exception from
     * registration, such as registering the same instance twice, is caught and ignored.
     */
    public PlyUploadAdapter(Context context) {
        this.context = context;
        this.inflater=LayoutInflater.from(context);
        try {
            EventBus.getDefault().register(this);
        }catch (Exception e){

        }
    }

    @Override
    public int getItemCount() {
        // The adapter keeps no copy of its own; the count and every bind read the static list
        // directly.
        return CommonEntity.plyList.size();
    }

    @Override
    public PlyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent,viewType);
    }

    /**
     * viewType is not used: every row uses the same item layout.
     */
    public PlyViewHolder inflateViewHolder(ViewGroup parent, int viewType){
        View view=inflater.inflate(R.layout.adapter_upload_ply_list_item, parent, false);
        return new PlyViewHolder(view);
}

    @Override
    public void onBindViewHolder(PlyViewHolder holder, int position) {
        bindPlyView(holder,position);
    }


    public void bindPlyView(PlyViewHolder holder, int position) {
        SynPly ply = CommonEntity.plyList.get(position).ply;
        holder.titleView.setText(ply.getCategoryItemName() + "        " + ply.getAddress());
        String createDate = CommonData.DATE_FORMAT.format(new Date(ply.getCreateDate()));
        holder.contentOneView.setText("创建时间：" + createDate);
        // Up to two decimals with trailing zeros dropped, e.g. an area of 3.5 shows as "3.5" and
        // 2.0 as "2".
        DecimalFormat df = new DecimalFormat("#.##");
        holder.contentTwoView.setText("数  据  量：" + ply.getShapeNum() + "块/"
                + df.format(ply.getShapeArea()) + "亩/" + ply.getPicturesNum() + "张");
        holder.contentThreeView.setText("备        注：" + ply.getRemark());
        holder.contentThreeView.setSingleLine();
        // The name checks run first, so the "YZY" code decides the icon only when the category
        // name contains neither keyword; any other category gets the default logo.
        if(ply.getCategoryName().contains("种植")){
            holder.typeIcon.setImageResource(R.drawable.class_one_mark);
        }else if(ply.getCategoryName().contains("养殖")){
            holder.typeIcon.setImageResource(R.drawable.class_two_mark);
        }else if (ply.getCategoryCode().equals("YZY")){
            holder.typeIcon.setImageResource(R.drawable.class_three_mark);
        }else {
            holder.typeIcon.setImageResource(R.drawable.ic_right_logo);
        }

        // Tags are rewritten on every bind, so after a removal followed by notifyDataSetChanged
        // each button again holds its row's current position.
        holder.reuploadButton.setTag(position);
        holder.cancelButton.setTag(position);
        holder.stopButton.setTag(position);
        holder.reuploadButton.setOnClickListener(this);
        holder.cancelButton.setOnClickListener(this);
        holder.stopButton.setOnClickListener(this);
        //判断上传状态
        Log.e("onBindViewHolder","arg1 = " + position);
        Log.e("onBindViewHolder","isuploading = " + CommonEntity.plyList.get(position).isuploading);
        // Each branch sets every view it relies on, because recycled rows keep the visibility left
        // by an earlier state; an isuploading value outside -1 to 3 matches no branch and leaves
        // the row as it was.
        if (CommonEntity.plyList.get(position).isuploading==-1) {//失败
            holder.progressLayout.setVisibility(View.VISIBLE);
            holder.buttonLayout.setVisibility(View.GONE);
            holder.cancelButton.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.GONE);
            holder.reuploadButton.setVisibility(View.GONE);
            holder.stopButton.setVisibility(View.GONE);
            holder.statusText.setText("上传失败\n(" + CommonEntity.plyList.get(position).errorMsg + ")");
            holder.statusText.setVisibility(View.VISIBLE);
            holder.progressText.setVisibility(View.GONE);
        } else if (CommonEntity.plyList.get(position).isuploading==0) {//等待上传
            holder.progressLayout.setVisibility(View.VISIBLE);
            holder.buttonLayout.setVisibility(View.GONE);
            // Progress is reset here so that a row that was uploading before does not show its old
            // bar value if it is shown again.
            holder.progressBar.setProgress(0);
            holder.stopButton.setVisibility(View.GONE);
            holder.reuploadButton.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
            holder.cancelButton.setVisibility(View.VISIBLE);
            holder.statusText.setText("等待上传中...");
            holder.statusText.setVisibility(View.VISIBLE);
            holder.progressText.setVisibility(View.GONE);
        } else if (CommonEntity.plyList.get(position).isuploading==1) {//上传中
            holder.progressLayout.setVisibility(View.VISIBLE);
            holder.reuploadButton.setVisibility(View.GONE);
            holder.buttonLayout.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressBar.setProgress(CommonEntity.plyList.get(position).progress);
            holder.progressText.setText(CommonEntity.plyList.get(position).progress + "%");
            Log.e("onBindViewHolder","progress = " + CommonEntity.plyList.get(position).progress);
                        holder.stopButton.setVisibility(View.VISIBLE);
            holder.cancelButton.setVisibility(View.GONE);
            holder.statusText.setVisibility(View.GONE);
            holder.progressText.setVisibility(View.VISIBLE);
        } else if (CommonEntity.plyList.get(position).isuploading==2) {//停止中
            holder.progressLayout.setVisibility(View.VISIBLE);
            holder.buttonLayout.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the space of the stop button and bar, so the row
            // layout does not shift while stopping.
            holder.stopButton.setVisibility(View.INVISIBLE);
            holder.progressBar.setVisibility(View.INVISIBLE);
            holder.cancelButton.setVisibility(View.GONE);
            holder.statusText.setText("正在停止上传...");
            holder.statusText.setVisibility(View.VISIBLE);
            holder.progressText.setVisibility(View.GONE);
        } else if (CommonEntity.plyList.get(position).isuploading==3) {//已停止
            holder.progressLayout.setVisibility(View.VISIBLE);
            holder.buttonLayout.setVisibility(View.GONE);
            holder.stopButton.setVisibility(View.GONE);
            holder.reuploadButton.setVisibility(View.VISIBLE);
            holder.cancelButton.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.INVISIBLE);
            holder.statusText.setText("已停止上传");
            holder.statusText.setVisibility(View.VISIBLE);
            holder.progressText.setVisibility(View.GONE);
        }
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Linear search comparing the id as a string; the first match is rebound and an unknown id
     * does nothing.
     */
    public void refreshItemById(String id) {
        int index = -1;
        for (int i = 0;i < CommonEntity.plyList.size(); i++) {
            if ((CommonEntity.plyList.get(i).ply.getId() + "").equals(id)) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            notifyItemChanged(index);
        }
    }

    /**
     * Same lookup as refreshItemById; the UpdateEvent with type "Insure" and operation "Return" is
     * posted only when the id is found.
     */
    public void returnItemById(String id) {
        int index = -1;
        for (int i = 0;i < CommonEntity.plyList.size(); i++) {
            if ((CommonEntity.plyList.get(i).ply.getId() + "").equals(id)) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            notifyItemChanged(index);
            UpdateEvent event = new UpdateEvent();
            event.setType("Insure");
            event.setOperation("Return");
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Marks the found record with status "3" in the database, drops it from the queue and posts a
     * ReUpload event with an empty payload; nothing happens for an unknown id.
     */
    public void removeItemById(String id) {
        int index = -1;
        for (int i = 0;i < CommonEntity.plyList.size(); i++) {
            if ((CommonEntity.plyList.get(i).ply.getId() + "").equals(id)) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            //修改DB
            SynPlyDao synPlyDao = new SynPlyDao(context);
            SynPly synPly = CommonEntity.plyList.get(index).ply;
            synPly.setStatus("3");
            synPlyDao.saveWithStatistics(synPly);
            // The removal is announced first and then the whole list is rebound, which also
            // refreshes the position tags of the rows that moved up.
            notifyItemRemoved(index);
            CommonEntity.plyList.remove(index);
            notifyDataSetChanged();
            EventBus.getDefault().post(new AdapterToServiceEvent("Insure", "ReUpload", ""));
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is the position stored at bind time; all three buttons carry one, so the cast
        // holds for every case below.
        clickedPosition=(Integer) v.getTag();
        switch (v.getId()) {
            case R.id.btn_cancel:
                //删除取消上传的项，并更新数据库记录状态
                notifyItemRemoved(clickedPosition);//删除数据
                UploadPlyStatus uploadPlyStatus = CommonEntity.plyList.remove(clickedPosition);
                uploadPlyStatus.ply.setStatus("2");
                SynPlyDao synPlyDao = new SynPlyDao(context);
                synPlyDao.saveWithStatistics(uploadPlyStatus.ply);
                // A full rebind is needed because every row below the removed one now has a stale
                // position tag.
                notifyDataSetChanged();
                CollectMark collectMark = new CollectMark();
                collectMark.setMark("Insure");
                EventBus.getDefault().post(collectMark);
                break;
            case R.id.btn_reupload:
                // Retry puts the entry back to waiting with zero progress and hands the same entry
                // to the service in a ReUpload event.
                CommonEntity.plyList.get(clickedPosition).isuploading=0;
                CommonEntity.plyList.get(clickedPosition).progress=0;
                EventBus.getDefault().post(new AdapterToServiceEvent("Insure", "ReUpload", CommonEntity.plyList.get(clickedPosition)));
                notifyItemChanged(clickedPosition);
                break;
            case R.id.btn_stop:
                // A waiting entry stays waiting with its progress cleared; an uploading entry is
                // marked stopped (3) at once, keeping its progress, and the service is told to
                // stop it.
                if (CommonEntity.plyList.get(clickedPosition).isuploading==0) {
                    CommonEntity.plyList.get(clickedPosition).isuploading=0;
                    CommonEntity.plyList.get(clickedPosition).progress=0;
                    notifyItemChanged(clickedPosition);
                } else if (CommonEntity.plyList.get(clickedPosition).isuploading==1) {
                    CommonEntity.plyList.get(clickedPosition).isuploading=3;
                    notifyItemChanged(clickedPosition);
                    EventBus.getDefault().post(new AdapterToServiceEvent("Insure", "Stop", CommonEntity.plyList.get(clickedPosition)));
                }
                break;
        }
    }

    /**
     * Holds the row views looked up once from the item layout, so binding does not search the view
     * tree again.
     */
    public class PlyViewHolder extends RecyclerView.ViewHolder {
        private ImageView typeIcon;
        public TextView titleView, contentOneView, contentTwoView, contentThreeView, progressText, statusText;
        public ProgressBar progressBar;
        public Button reuploadButton,cancelButton,stopButton;
        public RelativeLayout progressLayout, buttonLayout;

        public PlyViewHolder(View itemView) {
            super(itemView);
            typeIcon= (ImageView) itemView.findViewById(R.id.iv_type);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            contentOneView = (TextView) itemView.findViewById(R.id.tv_content_one);
            contentTwoView = (TextView) itemView.findViewById(R.id.tv_content_two);
            contentThreeView = (TextView) itemView.findViewById(R.id.tv_content_three);
            progressLayout = (RelativeLayout) itemView.findViewById(R.id.progress_layout_panel);
            stopButton = (Button) itemView.findViewById(R.id.btn_stop);
            progressText = (TextView) itemView.findViewById(R.id.tv_progress);
            statusText = (TextView) itemView.findViewById(R.id.tv_status);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress);
            buttonLayout = (RelativeLayout) itemView.findViewById(R.id.button_layout_panel);
            cancelButton = (Button) itemView.findViewById(R.id.btn_cancel);
            reuploadButton = (Button) itemView.findViewById(R.id.btn_reupload);
        }
    }

    /**
     * 上传进度变化时，更新对应项的状态与进度并刷新
     */
    public void onEventMainThread(ServiceToAdapterEvent event) {
        Log.e("progress",""+event);
        if (event.getUploadType() == 1 && event.getBizType() == 1) {
            // Only a waiting entry (or any code other than 3, 2 and -1) is promoted to uploading;
            // a stopped, stopping or failed entry keeps its state, so late progress events cannot
            // undo a stop or failure.
            if(event.getUploadPlyStatus().isuploading != 3 && event.getUploadPlyStatus().isuploading != 2 && event.getUploadPlyStatus().isuploading != -1){
                event.getUploadPlyStatus().isuploading = 1;
            }
            // Share of parts done times 100, capped at 100, then cut to an int, e.g. thisIndex 3
            // of totalSize 8 gives 37.5 and stores 37; a totalSize of 0 gives infinity, which caps
            // to 100, or NaN for 0/0, which becomes 0.
            float progress = (float) event.getThisIndex() / (float) event.getTotalSize() * 100;
            progress = progress >= 100 ? 100 : progress;
            event.getUploadPlyStatus().progress = (int) progress;
            Log.e("progress",""+progress);
            // The entry is changed in place and the row is then found again by ply id, not by
            // position.
            refreshItemById(event.getUploadPlyStatus().ply.getId() + "");
        }
    }
}
