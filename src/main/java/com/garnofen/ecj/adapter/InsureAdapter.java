/*
 * Lists SynPly records as rows showing a title, creation time, shape, area and photo counts, and a
 * remark, plus action buttons whose visibility depends on the readOnly flag given to the
 * constructor. Each button carries its row position as a tag and routes to onClick. onClick stores
 * that position in selectedPosition and opens a confirmation dialog, whose ButtonCallback later
 * reads selectedPosition to act on the same row. Delegate, redo and upload post EventBus events
 * for other components to handle, and reset re-marks the row's PhotoFile records. Delete runs
 * DeleteInsureTask, which removes photos, the photo folder, shapes and the record off the main
 * thread, then posts a deletion event carrying a Dellog.
 */
package com.garnofen.ecj.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.baidu.mobstat.StatService;
import com.garnofen.ecj.R;
import com.garnofen.ecj.activity.CollectCopyActivity;
import com.garnofen.ecj.application.NxtApp;
import com.garnofen.ecj.common.CommonData;
import com.garnofen.ecj.db.dao.PhotoFileDao;
import com.garnofen.ecj.db.dao.ShapeDao;
import com.garnofen.ecj.db.dao.SynPlyDao;
import com.garnofen.ecj.db.entity.Dellog;
import com.garnofen.ecj.db.entity.PhotoFile;
import com.garnofen.ecj.db.entity.SynPly;
import com.garnofen.ecj.event.CollectMark;
import com.garnofen.ecj.event.UpdateEvent;
import com.garnofen.ecj.event.UploadEvent;
import com.garnofen.ecj.event.UploadMsg;
import com.garnofen.ecj.util.AppUpdater;
import com.frame.util.ToastUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * The adapter is its own click listener for every row button, so one onClick serves all rows and
 * tells them apart by view id and the position tag.
 */
public class InsureAdapter extends BaseAdapter implements View.OnClickListener {
	private Context context;
	private List<SynPly> plys;
	private LayoutInflater inflater;
	private boolean readOnly;
	/**
	 * Holds the position of the row whose button onClick last accepted, and is -1 before any
	 * click. The dialog callbacks and DeleteInsureTask index plys with it, so it must still point
	 * at a valid row when they run.
	 */
	private int selectedPosition = -1;

	public InsureAdapter(Context context, boolean readOnly) {
		plys = new ArrayList<SynPly>();
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.readOnly = readOnly;
	}

	/**
	 * 设置保单列表
	 */
	public void setPlys(List<SynPly> plys) {
		// The given list is kept by reference, not copied, so later changes made by the caller
		// show up on the next notifyDataSetChanged.
		this.plys = plys;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return plys.size();
	}

	public SynPly getPly(int position) {
		return plys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return getPly(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		InsureViewHolder holder;
		if (convertView == null) {
			// Inflated with a null parent, so the inflater does not apply the layout root's layout
			// params.
			convertView = inflater.inflate(R.layout.adapter_insure_listitem, null);
			holder = new InsureViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (InsureViewHolder) convertView.getTag();
		}

		SynPly ply = plys.get(position);
		// Category item name and address are separated by a fixed run of spaces that acts as a
		// visual gap.
		holder.titleText.setText(ply.getCategoryItemName() + "        "
				+ ply.getAddress());
		// getCreateDate is taken as epoch milliseconds and formatted with the shared CommonData
		// pattern.
		String createDate = CommonData.DATE_FORMAT.format(new Date(ply.getCreateDate()));
		holder.createTimeText.setText("创建时间：" + createDate);
		// Pattern #.## keeps at most two decimals and drops trailing zeros, so an area of 12.5
		// shows as 12.5, 3.456 as 3.46 and 4.0 as 4. A row then reads, for example, 3块/12.5亩/8张
		// for shapes, area in mu and pictures.
		DecimalFormat df = new DecimalFormat("#.##");
       holder.shapeNumText.setText("数  据  量：" + ply.getShapeNum() + "块/"
              + df.format(ply.getShapeArea()) + "亩/" + ply.getPicturesNum() + "张");
		// The remark is written into the view held as photoNumText and limited to a single line.
		holder.photoNumText.setText("备        注：" + ply.getRemark());
		holder.photoNumText.setSingleLine(true);

//判断保单种类，标记显示小图标
		if (ply.getCategoryName().contains("种植")) {
			holder.typeIcon.setImageResource(R.drawable.class_one_mark);
		} else if (ply.getCategoryName().contains("养殖")) {
			holder.typeIcon.setImageResource(R.drawable.class_two_mark);
		} else if (ply.getCategoryCode().equals("YZY")) {
			holder.typeIcon.setImageResource(R.drawable.class_three_mark);
		} else {
			holder.typeIcon.setImageResource(R.drawable.ic_right_logo);
		}
		// Read-only rows offer delete and redo, while editable rows offer delegate, upload, delete
		// and reset. Copy-survey is set to GONE in both modes.
		if (readOnly) {
			holder.delegateButton.setVisibility(View.GONE);
			holder.uploadButton.setVisibility(View.GONE);
			holder.deleteButton.setVisibility(View.VISIBLE);
			holder.redoButton.setVisibility(View.VISIBLE);
			holder.copySurveyButton.setVisibility(View.GONE);
			holder.resetButton.setVisibility(View.GONE);
		} else {
			holder.delegateButton.setVisibility(View.VISIBLE);
			holder.uploadButton.setVisibility(View.VISIBLE);
			holder.deleteButton.setVisibility(View.VISIBLE);
			holder.redoButton.setVisibility(View.GONE);
			holder.copySurveyButton.setVisibility(View.GONE);
            holder.resetButton.setVisibility(View.VISIBLE);
		}
		// Listeners and tags are rebound on every call because convertView may be a recycled row
		// from another position. The tag gives onClick the current position.
		holder.delegateButton.setOnClickListener(this);
		holder.delegateButton.setTag(position);
		holder.deleteButton.setOnClickListener(this);
		holder.deleteButton.setTag(position);
		holder.uploadButton.setOnClickListener(this);
		holder.uploadButton.setTag(position);
		holder.redoButton.setOnClickListener(this);
		holder.redoButton.setTag(position);
		holder.copySurveyButton.setOnClickListener(this);
		holder.copySurveyButton.setTag(position);
		holder.resetButton.setOnClickListener(this);
		holder.resetButton.setTag(position);
		return convertView;
	}

	/**
	 * Caches the view lookups for one inflated row, and is stored as that row's tag.
	 */
	public class InsureViewHolder {
		public Button delegateButton;
		public Button deleteButton;
		public Button uploadButton;
		public TextView createTimeText;
		public TextView titleText;
		public TextView shapeNumText;
		public TextView photoNumText;
		public Button redoButton;
		public ImageView copySurveyButton;
        public Button resetButton;

		private ImageView typeIcon;

		public InsureViewHolder(View view) {
			typeIcon = (ImageView) view.findViewById(R.id.iv_type);
			titleText = (TextView) view.findViewById(R.id.tvTitle);
			createTimeText = (TextView) view.findViewById(R.id.tvCreateTime);
			shapeNumText = (TextView) view.findViewById(R.id.tvShapeNum);
			photoNumText = (TextView) view.findViewById(R.id.tvPhotoNum);
			delegateButton = (Button) view.findViewById(R.id.btnDelegate);
			deleteButton = (Button) view.findViewById(R.id.btnDel);
			uploadButton = (Button) view.findViewById(R.id.btnUpload);
			redoButton = (Button) view.findViewById(R.id.btnredo);
            resetButton = (Button) view.findViewById(R.id.resetUpload);
			copySurveyButton = (ImageView) view.findViewById(R.id.img_copy_survey);
		}
	}

	/**
	 * Confirming starts DeleteInsureTask on a new cached thread pool. The task reads
	 * selectedPosition later from a background thread, and deleteInsure does not read the String
	 * array argument.
	 */
	private final MaterialDialog.ButtonCallback deleteListener = new MaterialDialog.ButtonCallback() {
		@Override
		public void onPositive(MaterialDialog materialDialog) {
			materialDialog.dismiss();
			new DeleteInsureTask().executeOnExecutor(Executors.newCachedThreadPool(), new String[]{""});
		}

		public void onNegative(MaterialDialog materialDialog) {
			materialDialog.dismiss();
		}
	};

	/**
	 * Confirming posts an UpdateEvent with operation "3" carrying the row's SynPly and its id as
	 * text, then a CollectMark for Insure with an empty operation. The adapter's own list is not
	 * changed here.
	 */
	private final MaterialDialog.ButtonCallback delegateListener = new MaterialDialog.ButtonCallback() {
		@Override
		public void onPositive(MaterialDialog materialDialog) {
			materialDialog.dismiss();
			SynPly ply = getPly(selectedPosition);
			UpdateEvent event = new UpdateEvent();
			event.setType("Insure");
			event.setOperation("3");
			event.setId(ply.getId() + "");
			event.setData(ply);
			EventBus.getDefault().post(event);
			CollectMark collectEvent = new CollectMark();
			collectEvent.setMark("Insure");
			collectEvent.setOperation("");
			EventBus.getDefault().post(collectEvent);
		}

		public void onNegative(MaterialDialog materialDialog) {
			materialDialog.dismiss();
		}
	};

	/**
	 * Confirming sets status "4" on the in-memory SynPly, saves it through saveWithStatistics and
	 * redraws the list. Only after the save does it post an UploadEvent with operation Add and an
	 * UploadMsg marked Insure.
	 */
	private final MaterialDialog.ButtonCallback uploadListener = new MaterialDialog.ButtonCallback() {
		@Override
		public void onPositive(MaterialDialog materialDialog) {
			materialDialog.dismiss();

			SynPly ply = plys.get(selectedPosition);
			ply.setStatus("4");
			new SynPlyDao(context).saveWithStatistics(ply);

			UploadEvent event = new UploadEvent();
			event.setType("Insure");
			event.setOperation("Add");
			event.setData(ply);
			notifyDataSetChanged();
			EventBus.getDefault().post(event);
			UploadMsg uploadMsg = new UploadMsg();
			uploadMsg.setMark("Insure");
			EventBus.getDefault().post(uploadMsg);
		}

		public void onNegative(MaterialDialog materialDialog) {
			materialDialog.dismiss();
		}
	};

	/**
	 * Posts the same pair of events as delegate confirmation, but the UpdateEvent uses operation
	 * "2".
	 */
	private final MaterialDialog.ButtonCallback redoListener = new MaterialDialog.ButtonCallback() {
		@Override
		public void onPositive(MaterialDialog materialDialog) {
			materialDialog.dismiss();

			SynPly ply = plys.get(selectedPosition);
			UpdateEvent event = new UpdateEvent();
			event.setType("Insure");
			event.setOperation("2");
			event.setId(ply.getId() + "");
			event.setData(ply);
			EventBus.getDefault().post(event);
			CollectMark collectEvent = new CollectMark();
			collectEvent.setMark("Insure");
			collectEvent.setOperation("");
			EventBus.getDefault().post(collectEvent);
		}

		public void onNegative(MaterialDialog materialDialog) {
			materialDialog.dismiss();
		}
	};

	/**
	 * Sets status "1" on every PhotoFile that findAllByBizId returns for the row's id and saves
	 * each one. A toast is shown for each photo with that photo's save result, so three photos
	 * give three toasts. With no photos, one success toast appears.
	 */
	private final MaterialDialog.ButtonCallback resetListener = new MaterialDialog.ButtonCallback() {
		@Override
		public void onPositive(MaterialDialog materialDialog) {
			materialDialog.dismiss();
			SynPly ply = getPly(selectedPosition);
			PhotoFileDao photoFileDao = new PhotoFileDao(context);
			List<PhotoFile> photoFiles = photoFileDao.findAllByBizId(ply.getId());
			if (photoFiles.size() > 0) {
				for (PhotoFile photoFile : photoFiles) {
					photoFile.setStatus("1");
					boolean isSuccess = photoFileDao.save(photoFile);
					if (isSuccess) {
						Toast.makeText(context, "重置成功", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, "重置失败", Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Toast.makeText(context, "重置成功", Toast.LENGTH_SHORT).show();
			}
		}

		public void onNegative(MaterialDialog materialDialog) {
			materialDialog.dismiss();
		}
	};

	@Override
	public void onClick(View view) {
		// selectedPosition is written after the double-click check, so a rejected second tap
		// leaves the stored row alone. Every dialog listener and the delete task later read this
		// single shared field, not a value captured per dialog.
		if (NxtApp.instance.isRapidRepeat()) {
			return;
		}
		selectedPosition = (Integer) view.getTag();
		Dialog dialog;

		switch (view.getId()) {
			case R.id.resetUpload:
				// The positive button runs resetListener.onPositive. The negative button only closes the
				// dialog.
				dialog = new MaterialDialog.Builder(context).title("提示")
						.content("重置后请重新上报，以解决本案件上报失败问题。")
						.positiveText("重置").positiveColorRes(R.color.background_green).negativeText("无此问题").negativeColorRes(R.color.background_green)
						.cancelable(false).callback(resetListener).build();
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				break;
			case R.id.btnDelegate:
				dialog = new MaterialDialog.Builder(context).title("提示")
						.content("确定要委托此项保单信息吗？")
						.positiveText("确定").positiveColorRes(R.color.background_green).negativeText("取消").negativeColorRes(R.color.background_green).cancelable(false)
						.callback(delegateListener).build();
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				break;
			case R.id.btnDel:
				// Logs a statistics event before the dialog opens, so it counts delete taps rather
				// than finished deletions.
				StatService.onEvent(context, "Chulizhongshanchu", "pass", 1);
				dialog = new MaterialDialog.Builder(context).title("提示")
						.content("是否删除此项保单信息？")
						.positiveText("继续删除").positiveColorRes(R.color.background_green).negativeText("取消")
						.negativeColorRes(R.color.background_green).cancelable(false).callback(deleteListener)
						.build();
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				break;
			case R.id.btnredo:
				dialog = new MaterialDialog.Builder(context).title("提示")
						.content("确定要补录此项承保任务？")
						.positiveText("确定").positiveColorRes(R.color.background_green).negativeText("取消").negativeColorRes(R.color.background_green).cancelable(false)
						.callback(redoListener).build();
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				break;
			case R.id.btnUpload:
				// The dialog text depends on the shape count. Zero shapes warns that no spatial
				// shapes were collected; any positive count asks the user to confirm that all data
				// is collected.
				SynPly insure = getPly(selectedPosition);
				String message = "";
				if (insure.getShapeNum() > 0) {
					message = "请确定所有数据采集完毕，是否进行上报？";
				} else {
					message = "该任务还未采集空间图形，请确认是否上报？";
				}
				dialog = new MaterialDialog.Builder(context).title("提示")
						.content(message).positiveText("确定").positiveColorRes(R.color.background_green).negativeText("取消")
						.negativeColorRes(R.color.background_green).cancelable(false)
						.callback(uploadListener).build();
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				break;
			case R.id.img_copy_survey:
				SynPly insureCopy = getPly(selectedPosition);
				// Passes the SynPly as the T_PLY extra, which requires SynPly to be storable in an
				// Intent, for example as Serializable or Parcelable.
				context.startActivity(new Intent(context, CollectCopyActivity.class).putExtra("T_PLY", insureCopy));
				break;
			default:

				break;
		}

	}

	/**
	 * A raw AsyncTask. doInBackground returns the String "true" or "false", and onPostExecute
	 * hands it to onDeleteResult on the main thread.
	 */
	public class DeleteInsureTask extends AsyncTask {

		private MaterialDialog progressDialog;

		@Override
		protected String doInBackground(Object... params) {
			return deleteInsure(((String[]) params));
		}

		@Override
		protected void onPostExecute(Object o) {
			onDeleteResult(((String) o));
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog is built once per task instance, and each delete creates a new
			// task, so in practice it is built on every delete.
			if (progressDialog == null) {
				progressDialog = new MaterialDialog.Builder(context).title("提示")
						.content("正在删除保单相关信息...")
						.cancelable(false).build();
			}
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		protected String deleteInsure(String... row) {
			try {
				String result = "false";
				// Deletion runs in this order: PhotoFile rows found by findByBizId, the photo
				// folder, shapes by biz id, then the SynPly itself. Only the last step decides the
				// "true" result. An exception returns "false" and skips the remaining steps,
				// leaving the earlier steps already done.
				SynPly ply = plys.get(selectedPosition);
				PhotoFileDao photoFileDao = new PhotoFileDao(context);
				List<PhotoFile> photoFiles = photoFileDao.findByBizId(ply.getId());
				for (PhotoFile photoFile : photoFiles) {
					photoFileDao.delete(photoFile);
				}
				// The policy's photos lie in one folder under the data folder, as the camera saves them.
				File file = new File(NxtApp.getInstance().getAppConfig().getDataDir() + File.separator + "Insure" + File.separator + ply.getId());
				if (file.exists()) {
					NxtApp.instance.deleteRecursively(file);
				}

				new ShapeDao(context).deleteByBizId(ply.getId());
				if (new SynPlyDao(context).delete(ply)) {
					result = "true";
				}
				return result;

			} catch (Exception e) {
				e.printStackTrace();
				return "false";
			}

		}

		/**
		 * On success it dismisses the progress dialog, shows a centered toast, and posts a
		 * CollectMark and an UpdateEvent with operation delete carrying a Dellog built from
		 * plys.get(selectedPosition). The adapter does not remove the row from plys itself, so
		 * notifyDataSetChanged only redraws the current list.
		 */
		protected void onDeleteResult(String result) {
			super.onPostExecute(result);
			if (result.equals("true")) {
				progressDialog.dismiss();
				ToastUtils.showToastWithGravity(context, "保单删除完成", Gravity.CENTER);
				CollectMark collectEvent = new CollectMark();
				collectEvent.setMark("Insure");
				EventBus.getDefault().post(collectEvent);
				Dellog dellog = buildDellog(plys.get(selectedPosition));
				UpdateEvent event = new UpdateEvent();
				event.setType("Insure");
				event.setOperation("delete");
				event.setData(dellog);
				notifyDataSetChanged();
				EventBus.getDefault().post(event);
			} else {
				progressDialog.dismiss();
				ToastUtils.showToastWithGravity(context, "保单删除异常", Gravity.CENTER);
			}
		}
	}

	/**
	 * Collects the device model, OS release, app versionName, the current user's org name, IMEI
	 * and user name from NxtApp. It adds the SynPly's id, plyNo and address, sets the biz type to
	 * 承保 (underwriting), status 1 and the current time in milliseconds.
	 */
	private Dellog buildDellog(SynPly ply) {
		PackageInfo packageInfo = AppUpdater.getPackageInfo(context);
		Dellog dellog = new Dellog();
		dellog.setDeviceType(Build.MODEL);
		dellog.setDeviceOS("安卓系统" + Build.VERSION.RELEASE);
		dellog.setAppVersion(packageInfo.versionName);
		dellog.setOrg(NxtApp.instance.currentUser
				.getOrgName());
		dellog.setImei(NxtApp.instance
				.getImei());
		dellog.setCreatorNo(NxtApp.instance.userName);
		dellog.setBizType("承保");
		dellog.setBizId(ply.getId());
		dellog.setPlyNo(ply.getPlyNo());
		dellog.setPlyAddress(ply.getAddress());
		dellog.setCreateDate(System.currentTimeMillis());
		dellog.setStatus(1);
		return dellog;
	}
}
