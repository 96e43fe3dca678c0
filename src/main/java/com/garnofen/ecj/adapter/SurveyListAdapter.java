/*
 * Backs a ListView of survey records (SynSrvy) using the same row layout as the insurance list,
 * keeping one view holder in each row's tag. getView fills in the title, creation time, a data
 * amount whose form depends on the category, the remark and the case number, picks a category
 * icon, and shows only the preview and redo buttons, each tagged with its row position. onClick
 * stores the tapped position in selectedPosition. Preview calls upload, an empty hook that
 * subclasses may override, since the constructor is protected. Redo opens a confirmation dialog
 * whose callback reads selectedPosition and posts an UpdateEvent of type "Survey" and then a
 * CollectMark on the default EventBus.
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
import com.garnofen.ecj.db.entity.SynSrvy;
import com.garnofen.ecj.event.CollectMark;
import com.garnofen.ecj.event.UpdateEvent;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SurveyListAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * Caches the row's child views so a recycled row is rebound without searching for them again.
	 */
	public class SurveyListViewHolder {
		TextView titleView;
		TextView createTimeView;
		TextView shapeNumView;
		TextView photoNumView;
		TextView insurerNameView;
		Button delegateButton;
		Button deleteButton;
		Button uploadButton;
        Button redoButton;
		ImageView copyImageView;
		Button resetUploadButton;
		private ImageView typeIcon;

		public SurveyListViewHolder(View convertView) {
			typeIcon = (ImageView) convertView.findViewById(R.id.iv_type);
			titleView = (TextView) convertView.findViewById(R.id.tvTitle);
			createTimeView = (TextView) convertView
					.findViewById(R.id.tvCreateTime);
			shapeNumView = (TextView) convertView.findViewById(R.id.tvShapeNum);
			photoNumView = (TextView) convertView.findViewById(R.id.tvPhotoNum);
			insurerNameView = (TextView) convertView.findViewById(R.id.tvInsurerName);
			delegateButton = (Button) convertView.findViewById(R.id.btnDelegate);
			deleteButton = (Button) convertView.findViewById(R.id.btnDel);
			uploadButton = (Button) convertView.findViewById(R.id.btnUpload);
			resetUploadButton = (Button) convertView.findViewById(R.id.resetUpload);
            redoButton = (Button) convertView.findViewById(R.id.btnredo);

			copyImageView = (ImageView) convertView.findViewById(R.id.img_copy_survey);
		}
	}

	private LayoutInflater inflater;
	/**
	 * Empty at first so getCount is 0 until setItems runs; getCount calls size() directly, so
	 * setItems must not be given null.
	 */
	private List<SynSrvy> items = new ArrayList<>();
	private Context context;

	protected SurveyListAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}

	/**
	 * Stores the caller's list itself, not a copy, and redraws at once.
	 */
	public void setItems(List<SynSrvy> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.getSurvey(position);
	}

	public SynSrvy getSurvey(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they follow the list order and not the records.
		return position;
	}

	/**
	 * Stays -1 until a tap is handled; it links the tapped redo button to the record the dialog
	 * callback later reads.
	 */
	private int selectedPosition = -1;

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		SurveyListViewHolder holder;

		if (convertView == null) {
			// Uses the insurance list's row layout, so this holder looks up the same view ids as
			// that adapter.
			convertView = inflater.inflate(
					R.layout.adapter_insure_listitem, null);
			holder = new SurveyListViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (SurveyListViewHolder) convertView.getTag();
		}

		SynSrvy item = this.items.get(position);

		// The category item name and the address are joined by eight spaces.
		holder.titleView.setText(item.getCategoryItemName().concat(
				"        ").concat(item.getAddress()));
		
		final SimpleDateFormat dateTimeFormatter = CommonData.DATE_FORMAT;
		String createTimeString = dateTimeFormatter.format(new Date(item.getCreateDate()));
		
		holder.createTimeView.setText("创建时间：".concat(createTimeString));
        // Exact match, not contains: a livestock category shows only the point count, such as
        // "5个点", while any other category shows points, blocks and area, such as "5个点/2块/3.5亩";
        // the area is printed with String.valueOf, not rounded to two decimals.
        if (item.getCategoryName().equals(CommonData.industryLivestock))// 点数
            holder.shapeNumView.setText("数  据  量：".concat(String.valueOf(item.getPointNum())).concat("个点"));
        else
            holder.shapeNumView.setText("数  据  量：".concat(String.valueOf(item.getPointNum()))
                    .concat("个点/").concat(String.valueOf(item.getShapeNum())).concat("块/")
                    .concat(String.valueOf(item.getShapeArea())).concat("亩"));

        holder.photoNumView.setText("备        注：".concat(TextUtils.isEmpty(item.getRemark()) ? "" : item.getRemark()));
		// The row labelled for the applicant in the shared layout shows the case number here.
		holder.insurerNameView.setText("报  案  号：".concat(item.getCaseNo()));
		holder.photoNumView.setSingleLine(true);

        // Tested in order: 种植 first, then 养殖, then the YZY code, with the default icon as the
        // fallback.
        if (item.getCategoryName().contains("种植"))
            holder.typeIcon.setImageResource(R.drawable.class_one_mark);
        else if (item.getCategoryName().contains("养殖"))
            holder.typeIcon.setImageResource(R.drawable.class_two_mark);
        else if ("YZY".equals(item.getCategoryCode())) {
            holder.typeIcon.setImageResource(R.drawable.class_three_mark);
        } else
            holder.typeIcon.setImageResource(R.drawable.ic_right_logo);

            // Every bind sets the same visibility, text and position tags, so a recycled row never
            // keeps an earlier row's state.
            holder.copyImageView.setVisibility(View.GONE);
            holder.delegateButton.setVisibility(View.GONE);
            holder.uploadButton.setVisibility(View.VISIBLE);

            holder.insurerNameView.setVisibility(View.VISIBLE);
            holder.deleteButton.setVisibility(View.GONE);
            holder.redoButton.setVisibility(View.VISIBLE);
            holder.uploadButton.setText("预览图形");
            holder.uploadButton.setOnClickListener(this);
            holder.uploadButton.setTag(position);
            holder.redoButton.setOnClickListener(this);
            holder.redoButton.setTag(position);

		return convertView;
	}

	/**
	 * One shared callback for every dialog; it finds its record through selectedPosition and not
	 * through the dialog.
	 */
	private final MaterialDialog.ButtonCallback dialogCallback = new MaterialDialog.ButtonCallback() {
		@Override
		public void onPositive(MaterialDialog materialDialog) {
			materialDialog.dismiss();
			// 确定补录
			SynSrvy srvy = getSurvey(selectedPosition);

			// The event carries type "Survey", operation "2", the id as a string, from = 1 and the
			// record, and is posted before the CollectMark.
			UpdateEvent event = new UpdateEvent();
			event.setType("Survey");
			event.setOperation("2");
			event.setId(srvy.getId() + "");
			event.setFrom(1);
			event.setData(srvy);
			EventBus.getDefault().post(event);

			CollectMark collectMark = new CollectMark();
			collectMark.setMark("Survey");
			collectMark.setOperation("");
			EventBus.getDefault().post(collectMark);
		}

		@Override
		public void onNegative(MaterialDialog materialDialog) {
			materialDialog.dismiss();
		}
	};

	@Override
	public void onClick(View view) {

		// Stored after the fast-click check, so a suppressed tap leaves the position the dialog
		// uses.
		if (NxtApp.instance.isRapidRepeat()) {
			return;
		}
		// The tag is the Integer position set in getView.
		selectedPosition = (int) view.getTag();

		switch (view.getId()) {
			case R.id.btnUpload:
				SynSrvy srvy = this.getSurvey(selectedPosition);
				// This only forwards to upload, which does nothing unless a subclass overrides it.
				upload(srvy);
				break;
            case R.id.btnredo:
                // Not cancelable and ignoring outside touches, the dialog closes only through its
                // buttons, so the callback runs only on an explicit confirm.
                Dialog dialog = new MaterialDialog.Builder(context)
                        .title("提示")
                        .content("确定要补录此项案件？")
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

	public void upload(SynSrvy srvy) {
	}
}
