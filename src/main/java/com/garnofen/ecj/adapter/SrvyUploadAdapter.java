/*
 * Shows the shared survey upload queue CommonEntity.srvyList as RecyclerView rows and lets the
 * user cancel, stop or retry each upload. Each row is drawn from its entry's isuploading code (-1
 * failed, 0 waiting, 1 uploading, 2 stopping, 3 stopped) and its progress. Clicks change those
 * fields, save the survey status through SynSrvyDao and post AdapterToServiceEvent or CollectMark
 * tagged "Survey" on the default EventBus. Progress events with bizType 2 come back through
 * onEventMainThread, which updates the entry and rebinds its row by survey id. Any code that
 * changes the static list must follow it with a notify or refresh call here.
 */
package com.garnofen.ecj.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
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
import com.garnofen.ecj.db.dao.SynSrvyDao;
import com.garnofen.ecj.db.entity.SynSrvy;
import com.garnofen.ecj.event.AdapterToServiceEvent;
import com.garnofen.ecj.event.CollectMark;
import com.garnofen.ecj.event.ServiceToAdapterEvent;
import com.garnofen.ecj.event.UpdateEvent;
import com.garnofen.ecj.model.CommonEntity;
import com.garnofen.ecj.model.UploadCaseStatus;

import de.greenrobot.event.EventBus;

import java.util.Date;

/**
 * One listener instance serves the three buttons of every row; the button id picks the action and
 * the view tag picks the row.
 */
public class SrvyUploadAdapter extends RecyclerView.Adapter<SrvyUploadAdapter.SrvyViewHolder> implements View.OnClickListener{
    private Context context;
    private LayoutInflater inflater;
    /**
     * Position of the last clicked button taken from its tag; -1 until the first click.
     */
    private int clickedPosition = -1;

    /**
     * Registration with the default EventBus is what routes ServiceToAdapterEvent to
     * onEventMainThread; an exception from it, such as a second registration, is caught and
     * ignored.
     */
    public SrvyUploadAdapter(Context context) {
        this.context = context;
        this.inflater=LayoutInflater.from(context);
        try {
            EventBus.getDefault().register(this);
        }catch (Exception e){

        }
    }

    @Override
    public int getItemCount() {
        // Count and binds read the static list directly, with no local copy.
        return CommonEntity.srvyList.size();
    }

    @Override
    public SrvyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent,viewType);
    }

    /**
     * Uses the same item layout as the ply list; viewType is ignored.
     */
    public SrvyViewHolder inflateViewHolder(ViewGroup parent, int viewType){
        View view=inflater.inflate(R.layout.adapter_upload_ply_list_item, parent, false);
        return new SrvyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SrvyViewHolder holder, int position) {
        bindSrvyView(holder,position);
    }

    public void bindSrvyView(SrvyViewHolder holder, int position) {
        SynSrvy srvy = CommonEntity.srvyList.get(position).srvy;
        holder.titleView.setText(srvy.getCategoryItemName() + "        " + srvy.getAddress());
        String createDate = CommonData.DATE_FORMAT.format(new Date(srvy.getCreateDate()));
        holder.contentOneView.setText("创建时间：" + createDate);
        // Surveys whose category name equals CommonData.industryLivestock show only points and
        // pictures; every other category also shows shapes and area, with the area printed
        // unformatted as a raw double.
        if (srvy.getCategoryName().equals(CommonData.industryLivestock)){
            holder.contentTwoView.setText("数  据  量：" + srvy.getPointNum() + "个点/"
                    + srvy.getPicturesNum() + "张");
        } else {
            holder.contentTwoView.setText("数  据  量：" + srvy.getPointNum() + "个点/" + srvy.getShapeNum() + "块/"
                    + srvy.getShapeArea() + "亩/" + srvy.getPicturesNum() + "张");
        }
        holder.contentThreeView.setText("备        注：" + srvy.getRemark());
        holder.contentThreeView.setSingleLine(true);
        // Name keywords are checked before the "YZY" code, so the code only matters when the name
        // contains neither keyword; other categories get the default logo.
        if(srvy.getCategoryName().contains("种植")){
            holder.typeIcon.setImageResource(R.drawable.class_one_mark);
        }else if(srvy.getCategoryName().contains("养殖")){
            holder.typeIcon.setImageResource(R.drawable.class_two_mark);
        }else if (srvy.getCategoryCode().equals("YZY")){
            holder.typeIcon.setImageResource(R.drawable.class_three_mark);
        }else {
            holder.typeIcon.setImageResource(R.drawable.ic_right_logo);
        }

        // The position tags are rewritten on each bind, which keeps them current after a full
        // rebind.
        holder.reuploadButton.setTag(position);
        holder.cancelButton.setTag(position);
        holder.stopButton.setTag(position);
        holder.reuploadButton.setOnClickListener(this);
        holder.cancelButton.setOnClickListener(this);
        holder.stopButton.setOnClickListener(this);
        //判断上传状态
        if (CommonEntity.srvyList.get(position).isuploading == -1) {//失败
            holder.progressLayout.setVisibility(View.VISIBLE);
            holder.buttonLayout.setVisibility(View.GONE);
            holder.cancelButton.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.GONE);
            holder.reuploadButton.setVisibility(View.GONE);
            holder.stopButton.setVisibility(View.GONE);
            holder.statusText.setText("上传失败\n(" + CommonEntity.srvyList.get(position).errorMsg + ")");
            holder.statusText.setVisibility(View.VISIBLE);
            holder.progressText.setVisibility(View.GONE);
        } else if (CommonEntity.srvyList.get(position).isuploading==0) {//等待上传
            holder.progressLayout.setVisibility(View.VISIBLE);
            holder.buttonLayout.setVisibility(View.GONE);
            // The bar is zeroed so that a recycled row that showed an upload earlier starts empty.
            holder.progressBar.setProgress(0);
            holder.stopButton.setVisibility(View.GONE);
            holder.reuploadButton.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
            holder.cancelButton.setVisibility(View.VISIBLE);
            holder.statusText.setText("等待上传中...");
            holder.statusText.setVisibility(View.VISIBLE);
            holder.progressText.setVisibility(View.GONE);
        } else if (CommonEntity.srvyList.get(position).isuploading==1) {//上传中
            holder.progressLayout.setVisibility(View.VISIBLE);
            holder.reuploadButton.setVisibility(View.GONE);
            holder.buttonLayout.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressBar.setProgress(CommonEntity.srvyList.get(position).progress);
            holder.progressText.setText(CommonEntity.srvyList.get(position).progress+"%");
            holder.stopButton.setVisibility(View.VISIBLE);
            holder.cancelButton.setVisibility(View.GONE);
            holder.statusText.setVisibility(View.GONE);
            holder.progressText.setVisibility(View.VISIBLE);
        } else if (CommonEntity.srvyList.get(position).isuploading==2) {//停止中
            holder.progressLayout.setVisibility(View.VISIBLE);
            holder.buttonLayout.setVisibility(View.GONE);
            // INVISIBLE keeps the space of the stop button and bar, so the row does not jump while
            // the stop is pending.
            holder.stopButton.setVisibility(View.INVISIBLE);
            holder.progressBar.setVisibility(View.INVISIBLE);
            holder.cancelButton.setVisibility(View.GONE);
            holder.statusText.setText("正在停止上传...");
            holder.statusText.setVisibility(View.VISIBLE);
            holder.progressText.setVisibility(View.GONE);
        } else if (CommonEntity.srvyList.get(position).isuploading==3) {//已停止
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

    public class SrvyViewHolder extends RecyclerView.ViewHolder {
        private ImageView typeIcon;
        public TextView titleView,contentOneView,contentTwoView,contentThreeView,progressText,statusText;
        public ProgressBar progressBar;
        public Button reuploadButton,cancelButton,stopButton;
        public RelativeLayout progressLayout,buttonLayout;
        public SrvyViewHolder(View view) {
            super(view);
            // itemView is the view passed to super, so this lookup uses the same root as the lines
            // below.
            typeIcon= (ImageView) itemView.findViewById(R.id.iv_type);
            titleView = (TextView) view.findViewById(R.id.tv_title);
            contentOneView = (TextView) view.findViewById(R.id.tv_content_one);
            contentTwoView = (TextView) view.findViewById(R.id.tv_content_two);
            contentThreeView = (TextView) view.findViewById(R.id.tv_content_three);
            progressLayout = (RelativeLayout) view.findViewById(R.id.progress_layout_panel);
            stopButton = (Button) view.findViewById(R.id.btn_stop);
            progressText = (TextView) view.findViewById(R.id.tv_progress);
            statusText = (TextView) view.findViewById(R.id.tv_status);
            progressBar = (ProgressBar) view.findViewById(R.id.progress);
            buttonLayout = (RelativeLayout) view.findViewById(R.id.button_layout_panel);
            cancelButton = (Button) view.findViewById(R.id.btn_cancel);
            reuploadButton = (Button) view.findViewById(R.id.btn_reupload);
        }
    }

    /**
     * Linear search comparing the survey id as a string; the first match is rebound and a missing
     * id is ignored.
     */
    public void refreshItemById(String id) {
        int index = -1;
        for (int i = 0;i < CommonEntity.srvyList.size(); i++) {
            if ((CommonEntity.srvyList.get(i).srvy.getId() + "").equals(id)) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            notifyItemChanged(index);
        }
    }

    /**
     * Same lookup; the UpdateEvent with type "Survey" and operation "Return" is posted only when
     * the id is found.
     */
    public void returnItemById(String id) {
        int index = -1;
        for (int i = 0;i < CommonEntity.srvyList.size(); i++) {
            if ((CommonEntity.srvyList.get(i).srvy.getId() + "").equals(id)) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            notifyItemChanged(index);
            UpdateEvent event = new UpdateEvent();
            event.setType("Survey");
            event.setOperation("Return");
            EventBus.getDefault().post(event);
        }
    }

    public void refresh(){
        notifyDataSetChanged();
    }

    /**
     * Saves the found survey with status "3", removes it from the queue, rebinds all rows and
     * posts a ReUpload event with an empty payload; an unknown id does nothing.
     */
    public void removeItemById(String id) {
        int index = -1;
        for (int i = 0;i < CommonEntity.srvyList.size(); i++) {
            if ((CommonEntity.srvyList.get(i).srvy.getId() + "").equals(id)) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            //修改DB
            SynSrvyDao synSrvyDao = new SynSrvyDao(context);
            SynSrvy synSrvy = CommonEntity.srvyList.get(index).srvy;
            synSrvy.setStatus("3");
            synSrvyDao.saveWithStatistics(synSrvy);
            // The removal notice comes first, then the full rebind refreshes the tags of the rows
            // that shifted up.
            notifyItemRemoved(index);
            CommonEntity.srvyList.remove(index);
            notifyDataSetChanged();
            EventBus.getDefault().post(new AdapterToServiceEvent("Survey", "ReUpload", ""));
        }
    }

    @Override
    public void onClick(View v) {
        // Every button gets a position tag at bind time, so the cast holds for all cases below.
        clickedPosition=(Integer) v.getTag();
        switch (v.getId()) {
            case R.id.btn_cancel:
                    //删除取消上传的项，并更新数据库记录状态
                    notifyItemRemoved(clickedPosition);//删除数据
                    UploadCaseStatus uploadCaseStatus = CommonEntity.srvyList.remove(clickedPosition);
                    uploadCaseStatus.srvy.setStatus("2");
                    SynSrvyDao synSrvyDao = new SynSrvyDao(context);
                    synSrvyDao.saveWithStatistics(uploadCaseStatus.srvy);
                    notifyDataSetChanged();
                    CollectMark collectMark = new CollectMark();
                    collectMark.setMark("Survey");
                    EventBus.getDefault().post(collectMark);
                break;
            case R.id.btn_reupload:
                // Retry clears the entry to waiting at zero progress, redraws the row, then passes
                // the same entry to the service.
                CommonEntity.srvyList.get(clickedPosition).isuploading=0;
                CommonEntity.srvyList.get(clickedPosition).progress=0;
                notifyItemChanged(clickedPosition);
                EventBus.getDefault().post(new AdapterToServiceEvent("Survey", "ReUpload", CommonEntity.srvyList.get(clickedPosition)));
                break;
            case R.id.btn_stop:
                // Stopping a waiting survey marks it failed (-1), which shows the cancel button.
                // Stopping an uploading one sets 3 (stopped) and notifies the service.
                if (CommonEntity.srvyList.get(clickedPosition).isuploading==0) {
                    CommonEntity.srvyList.get(clickedPosition).isuploading=-1;
                    CommonEntity.srvyList.get(clickedPosition).progress=0;
                    notifyItemChanged(clickedPosition);
                } else if(CommonEntity.srvyList.get(clickedPosition).isuploading==1) {
                    CommonEntity.srvyList.get(clickedPosition).isuploading=3;
                    CommonEntity.srvyList.get(clickedPosition).progress=0;
                    notifyItemChanged(clickedPosition);
                    EventBus.getDefault().post(new AdapterToServiceEvent("Survey", "Stop", CommonEntity.srvyList.get(clickedPosition)));
                }
                break;
        }
    }

    /**
     * 上传进度变化时，更新对应项的状态与进度并刷新
     */
    public void onEventMainThread(ServiceToAdapterEvent event){
        // Only events with uploadType 1 and bizType 2 belong to this list; all other events are
        // ignored.
        if(event.getUploadType() == 1 && event.getBizType() == 2){
            // Any state other than 3, 2 and -1 becomes uploading, so progress arriving after a
            // stop or failure does not bring the row back.
            if(event.getUploadCaseStatus().isuploading != 3 && event.getUploadCaseStatus().isuploading != 2 && event.getUploadCaseStatus().isuploading != -1){
                event.getUploadCaseStatus().isuploading = 1;
            }
            // Parts sent over total times 100, capped at 100 and cut to an int, e.g. 5 of 6 gives
            // 83.33 and stores 83; totalSize 0 gives infinity, capped to 100, or NaN for 0/0,
            // stored as 0.
            float progress = (float)event.getThisIndex() / (float) event.getTotalSize() * 100;
            progress = progress >= 100 ? 100 : progress;
            event.getUploadCaseStatus().progress = (int)progress;
            // The change is made on the entry from the event, then the row is found by survey id
            // and rebound.
            refreshItemById(event.getUploadCaseStatus().srvy.getId() + "");
        }
    }
}
