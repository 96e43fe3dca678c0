/*
 * Backs a ListView of insurance application records (SynPly), keeping one view holder in each
 * inflated row's tag so recycled rows skip the view lookups. getView fills in the title, creation
 * time, data amount and area, remark and applicant, picks a category icon, and shows only the
 * preview and redo buttons, each tagged with its row position. onClick stores that position in
 * selectedPosition. Preview then calls upload, an empty hook here that subclasses may override,
 * since the constructor is protected. Redo opens a confirmation dialog; on confirm, its shared
 * callback reads selectedPosition and posts an UpdateEvent and then a CollectMark on the default
 * EventBus.
 */
package com.garnofen.ecj.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garnofen.ecj.R;
import com.garnofen.ecj.application.NxtApp;
import com.garnofen.ecj.common.CommonData;
import com.garnofen.ecj.db.entity.SynPly;
import com.garnofen.ecj.event.CollectMark;
import com.garnofen.ecj.event.UpdateEvent;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 投保记录ListViewAdapter
 */
public class InsureListAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Holds the row's child views, found once when the row is inflated and reused on every later
     * bind of that row.
     */
    public class InsureListViewHolder {
        TextView titleView;
        TextView createTimeView;
        TextView shapeNumView;
        TextView photoNumView;
        Button delegateButton;
        TextView insurerNameView;
        Button deleteButton;
        Button uploadButton;
        Button redoButton;
        ImageView copyImageView;
        Button resetUploadButton;
        private ImageView typeIcon;

        public InsureListViewHolder(View convertView) {
            typeIcon = (ImageView) convertView.findViewById(R.id.iv_type);
            titleView = (TextView) convertView.findViewById(R.id.tvTitle);
            createTimeView = (TextView) convertView.findViewById(R.id.tvCreateTime);
            shapeNumView = (TextView) convertView.findViewById(R.id.tvShapeNum);
            photoNumView = (TextView) convertView.findViewById(R.id.tvPhotoNum);
            insurerNameView = (TextView) convertView.findViewById(R.id.tvInsurerName);
            delegateButton = (Button) convertView.findViewById(R.id.btnDelegate);
            deleteButton = (Button) convertView.findViewById(R.id.btnDel);
            uploadButton = (Button) convertView.findViewById(R.id.btnUpload);
            redoButton = (Button) convertView.findViewById(R.id.btnredo);
            resetUploadButton = (Button) convertView.findViewById(R.id.resetUpload);
            copyImageView = (ImageView) convertView.findViewById(R.id.img_copy_survey);
        }
    }

    private LayoutInflater inflater;
    /**
     * Starts empty so getCount returns 0 before setItems is first called; getCount calls size()
     * directly, so a null list passed to setItems would throw there.
     */
    private List<SynPly> items = new ArrayList<SynPly>();
    private Context context;
    /**
     * Stays -1 until a tap is handled; the dialog callback reads it later, when the user confirms.
     */
    private int selectedPosition = -1;

    protected InsureListAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * Keeps the caller's list by reference and redraws at once; if the caller changes that list
     * later, it must trigger another refresh.
     */
    public void setItems(List<SynPly> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.getPly(position);
    }

    public SynPly getPly(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids follow the order of the list and do not follow
        // records.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        InsureListViewHolder holder;

        if (convertView == null) {
            // Inflating with a null root drops the layout params of the row's root element; the
            // lint warning about this is suppressed on getView.
            convertView = inflater.inflate(R.layout.adapter_insure_listitem, null);
            holder = new InsureListViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (InsureListViewHolder) convertView.getTag();
        }

        SynPly item = this.items.get(position);

        // Joins the category item name and the address with eight spaces, for example "name
        // address".
        holder.titleView.setText(item.getCategoryItemName().concat("        ").concat(item.getAddress()));

        final SimpleDateFormat dateTimeFormatter = CommonData.DATE_FORMAT;
        String createTimeString = dateTimeFormatter.format(new Date(item.getCreateDate()));

        holder.createTimeView.setText("创建时间：".concat(createTimeString));
        // "#.##" keeps at most two decimals and drops trailing zeros: 12.50 shows as "12.5", 3.456
        // as "3.46" and 7.0 as "7".
        DecimalFormat decimalFormat = new DecimalFormat("#.##");
        holder.shapeNumView.setText("数  据  量：".concat(String.valueOf(item.getShapeNum())).concat("块/").concat(decimalFormat.format(item.getShapeArea())).concat("亩"));
        holder.photoNumView.setText("备        注：".concat(TextUtils.isEmpty(item.getRemark()) ? "" : item.getRemark()));
        holder.photoNumView.setSingleLine(true);
        holder.insurerNameView.setText("投  保  人：".concat(TextUtils.isEmpty(item.getInsurerName()) ? "" : item.getInsurerName()));

        // The checks run in order, so a name containing 种植 wins over 养殖, and the YZY code is
        // tested only when neither word matches; anything else gets the default icon.
        if (item.getCategoryName().contains("种植"))
            holder.typeIcon.setImageResource(R.drawable.class_one_mark);
        else if (item.getCategoryName().contains("养殖"))
            holder.typeIcon.setImageResource(R.drawable.class_two_mark);
        else if ("YZY".equals(item.getCategoryCode())) {
            holder.typeIcon.setImageResource(R.drawable.class_three_mark);
        } else
            holder.typeIcon.setImageResource(R.drawable.ic_right_logo);

        // Every bind sets the same button visibility, so each row ends up alike whatever state a
        // recycled view held.
        holder.delegateButton.setVisibility(View.GONE);
        holder.uploadButton.setVisibility(View.VISIBLE);

        holder.deleteButton.setVisibility(View.GONE);
        holder.redoButton.setVisibility(View.VISIBLE);
        holder.insurerNameView.setVisibility(View.VISIBLE);
        holder.copyImageView.setVisibility(View.GONE);
        holder.resetUploadButton.setVisibility(View.GONE);
        holder.uploadButton.setText("预览图形");

        // Both buttons share this adapter as their listener and carry the row position as their
        // tag, which onClick turns back into a record.
        holder.uploadButton.setOnClickListener(this);
        holder.uploadButton.setTag(position);
        holder.redoButton.setOnClickListener(this);
        holder.redoButton.setTag(position);

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // The position is saved after the fast-click check, so an ignored tap leaves the item the
        // dialog callback will use.
        if (NxtApp.instance.isRapidRepeat()) {
            return;
        }
        // Unboxes the Integer position that getView stored in the tag.
        selectedPosition = (int) v.getTag();
        switch (v.getId()) {
            case R.id.btnUpload:
                // Here this only forwards to upload, which does nothing unless a subclass
                // overrides it.
                SynPly ply = getPly(selectedPosition);
                upload(ply);
                break;
            case R.id.btnredo:
                // With the dialog not cancelable and outside touches ignored, it closes only
                // through a button, so selectedPosition is used only after an explicit choice.
                Dialog dialog = new MaterialDialog.Builder(context)
                        .title("提示")
                        .content("确定要补录此项承保任务？")
                        .positiveText("确定")
                        .positiveColorRes(R.color.background_green)
                        .negativeText("取消")
                        .negativeColorRes(R.color.background_green)
                        .cancelable(false)
                        .callback(dialogCallback)
                        .build();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                break;
        }
    }

    public void upload(SynPly ply) {
    }

    /**
     * One callback instance serves every dialog this adapter opens, because it takes the record
     * from selectedPosition and not from the dialog.
     */
    private final MaterialDialog.ButtonCallback dialogCallback = new MaterialDialog.ButtonCallback() {
        @Override
        public void onPositive(MaterialDialog materialDialog) {
            materialDialog.dismiss();
            // 确定补录
            SynPly ply = InsureListAdapter.this.items.get(selectedPosition);
            // The UpdateEvent carries type "Insure", operation "2", the record id as a string,
            // from = 1 and the record itself; it is posted before the CollectMark below.
            UpdateEvent event = new UpdateEvent();
            event.setType("Insure");
            event.setOperation("2");
            event.setId(ply.getId() + "");
            event.setFrom(1);
            event.setData(ply);
            EventBus.getDefault().post(event);

            CollectMark collectMark = new CollectMark();
            collectMark.setMark("Insure");
            collectMark.setOperation("");
            EventBus.getDefault().post(collectMark);
        }

        @Override
        public void onNegative(MaterialDialog materialDialog) {
            materialDialog.dismiss();
        }
    };
}
