/*
 * Shows a list of survey records (SynSrvy) as rows and turns each row's buttons into confirmation
 * dialogs that act on the clicked record. getView fills each row's labels from the record, picks
 * its buttons by delegateMode, and tags every button with its row index. onClick stores that index
 * in selectedPosition, and each dialog callback and DeleteSurveyTask read it back later.
 * Confirming upload, redo or delegate posts events on the default EventBus. Confirming reset
 * rewrites the photo statuses in place, and confirming delete runs a background task that removes
 * photos, shapes and the record, then posts a deletion-log event.
 */
package com.garnofen.ecj.adapter;

import android.app.Dialog;
import android.content.Context;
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
import com.garnofen.ecj.R;
import com.garnofen.ecj.application.NxtApp;
import com.garnofen.ecj.common.CommonData;
import com.garnofen.ecj.db.dao.PhotoFileDao;
import com.garnofen.ecj.db.dao.ShapeDao;
import com.garnofen.ecj.db.dao.SynSrvyDao;
import com.garnofen.ecj.db.entity.Dellog;
import com.garnofen.ecj.db.entity.PhotoFile;
import com.garnofen.ecj.db.entity.Shape;
import com.garnofen.ecj.db.entity.SynSrvy;
import com.garnofen.ecj.event.CollectMark;
import com.garnofen.ecj.event.UpdateEvent;
import com.garnofen.ecj.event.UploadEvent;
import com.garnofen.ecj.event.UploadMsg;
import com.garnofen.ecj.util.AppUpdater;
import com.frame.util.ToastUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * One instance is both the adapter and the click listener for every row button, dispatching in
 * onClick by view id.
 */
public class SurveyListAdapter2 extends BaseAdapter implements View.OnClickListener {

    /**
     * Starts empty so getCount returns 0 before setSurveys; setSurveys swaps in the caller's list
     * reference rather than copying it.
     */
    private List<SynSrvy> surveys = new ArrayList<SynSrvy>();

    private Context context;

    /**
     * Fixed at construction; getView uses it to choose which row buttons are shown.
     */
    private boolean delegateMode;
    /**
     * Stays -1 until the first button click; the callbacks below are only reached through dialogs
     * opened after onClick assigns it.
     */
    private int selectedPosition=-1;
    private LayoutInflater inflater;

    /**
     * Confirming starts a new DeleteSurveyTask; the empty-string argument is ignored by
     * doInBackground.
     */
    private final MaterialDialog.ButtonCallback deleteListener = new MaterialDialog.ButtonCallback() {

        @Override
        public void onPositive(MaterialDialog materialDialog) {
            materialDialog.dismiss();
            // Each delete gets a fresh cached thread pool, so it does not wait behind tasks queued
            // on AsyncTask's default serial executor.
            new DeleteSurveyTask().executeOnExecutor(Executors.newCachedThreadPool(), "");
        }

        @Override
        public void onNegative(MaterialDialog materialDialog) {
            materialDialog.dismiss();
        }
    };
    /**
     * Marks every photo record of the chosen survey with status "1" and saves each one, so the
     * photos can be sent again by a later upload.
     */
    private final MaterialDialog.ButtonCallback resetListener = new MaterialDialog.ButtonCallback() {

        @Override
        public void onPositive(MaterialDialog materialDialog) {
            materialDialog.dismiss();
            SynSrvy srvy = getSurvey(selectedPosition);
            PhotoFileDao photoFileDao = new PhotoFileDao(context);
            List<PhotoFile> photoFiles = photoFileDao.findAllByBizId(srvy.getId());
            // One toast per photo follows each save's result, so three photos with one failed save
            // show two success toasts and one failure toast in list order; with no photos a single
            // success toast is shown.
            if (photoFiles.size() > 0) {
                for (PhotoFile p :photoFiles){
                    p.setStatus("1");
                    if (photoFileDao.save(p)) {
                        Toast.makeText(context, "重置成功", Toast.LENGTH_SHORT).show();

                    } else {
                        Toast.makeText(context, "重置失败", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                Toast.makeText(context, "重置成功", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onNegative(MaterialDialog materialDialog) {
            materialDialog.dismiss();
        }
    };
    /**
     * Confirming saves the survey with status "4" through saveWithStatistics, refreshes the list,
     * and then posts two events.
     */
    private final MaterialDialog.ButtonCallback uploadListener = new MaterialDialog.ButtonCallback() {
        @Override
        public void onPositive(MaterialDialog materialDialog) {
            materialDialog.dismiss();
            SynSrvy srvy = getSurvey(selectedPosition);
            // getSurvey returns the object held in the list, so this change is what
            // notifyDataSetChanged redraws without reloading the list.
            srvy.setStatus("4");
            SynSrvyDao dao = new SynSrvyDao(context);
            dao.saveWithStatistics(srvy);

            UploadEvent updateEvent = new UploadEvent();
            updateEvent.setType("Survey");
            updateEvent.setOperation("Add");
            updateEvent.setData(srvy);
            notifyDataSetChanged();
            // The UploadEvent carrying the record is posted before the UploadMsg mark, so
            // subscribers receive them in that order.
            EventBus.getDefault().post(updateEvent);
            UploadMsg msg = new UploadMsg();
            msg.setMark("Survey");
            EventBus.getDefault().post(msg);

        }

        @Override
        public void onNegative(MaterialDialog materialDialog) {
            materialDialog.dismiss();
        }
    };
    /**
     * Saves nothing locally; it only posts an UpdateEvent with operation "2" and the record,
     * followed by a CollectMark with an empty operation.
     */
    private final MaterialDialog.ButtonCallback redoListener = new MaterialDialog.ButtonCallback() {

        @Override
        public void onPositive(MaterialDialog materialDialog) {
            materialDialog.dismiss();
            SynSrvy srvy = getSurvey(selectedPosition);
            UpdateEvent updateEvent = new UpdateEvent();
            updateEvent.setType("Survey");
            updateEvent.setOperation("2");
            // Concatenating with "" turns the numeric id into the String that UpdateEvent takes.
            updateEvent.setId(srvy.getId() + "");
            updateEvent.setData(srvy);
            EventBus.getDefault().post(updateEvent);
            CollectMark msg = new CollectMark();
            msg.setMark("Survey");
            msg.setOperation("");
            EventBus.getDefault().post(msg);
        }

        @Override
        public void onNegative(MaterialDialog materialDialog) {
            materialDialog.dismiss();
        }
    };
    /**
     * Same sequence as redoListener; only the operation code "3" tells the two requests apart for
     * subscribers.
     */
    private final MaterialDialog.ButtonCallback delegateListener = new MaterialDialog.ButtonCallback() {

        @Override
        public void onPositive(MaterialDialog materialDialog) {
            materialDialog.dismiss();
            SynSrvy srvy = getSurvey(selectedPosition);

            UpdateEvent updateEvent = new UpdateEvent();
            updateEvent.setType("Survey");
            updateEvent.setOperation("3");
            updateEvent.setId(srvy.getId() + "");
            updateEvent.setData(srvy);
            EventBus.getDefault().post(updateEvent);
            CollectMark msg = new CollectMark();
            msg.setMark("Survey");
            msg.setOperation("");
            EventBus.getDefault().post(msg);
        }

        @Override
        public void onNegative(MaterialDialog materialDialog) {
            materialDialog.dismiss();
        }
    };

    /**
     * The context is kept for building DAOs, dialogs and toasts; the inflater is created once and
     * used for every new row.
     */
    public SurveyListAdapter2(Context context, boolean delegateMode) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.delegateMode = delegateMode;
    }

    /**
     * The list must be non-null, because getCount calls size() on it directly.
     */
    public void setSurveys(List<SynSrvy> surveys) {
        this.surveys = surveys;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return surveys.size();
    }

    @Override
    public Object getItem(int i) {
        return getSurvey(i);
    }

    /**
     * Throws IndexOutOfBoundsException for -1 or any index outside the current list.
     */
    public SynSrvy getSurvey(int i) {
        return surveys.get(i);
    }

    /**
     * The row position serves as the id, so ids are not stable after setSurveys replaces the list.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }



    @Override
    public View getView(final int position, final View reuseConvertView, ViewGroup viewGroup) {
        View convertView = reuseConvertView;
        final ViewHolder holder;
        // A recycled row keeps its ViewHolder in the view tag, so findViewById runs only when a
        // row is first inflated.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_insure_listitem, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final SynSrvy survey = surveys.get(position);
        holder.titleView.setText(survey.getCategoryItemName()+ "        " +
                survey.getAddress());
        // getCreateDate is read as epoch milliseconds and formatted with the shared
        // CommonData.DATE_FORMAT.
        String createTimeString = CommonData.DATE_FORMAT.format(new Date(survey.getCreateDate()));
        holder.createTimeView.setText("创建时间：" + createTimeString);

        // equals is called on the category name, so a record with a null category name would throw
        // here.
        if(survey.getCategoryName().equals(CommonData.industryLivestock)){
            // The livestock category shows only points and pictures; other categories also show
            // shape count and area, e.g. 5 points, 2 shapes, 3.5 area and 4 pictures gives
            // "5个点/2块/3.5亩/4张".
            holder.shapeNumView.setText("数  据  量：" + survey.getPointNum()  + "个点/"+ survey.getPicturesNum() +"张");
        }else{
            holder.shapeNumView.setText("数  据  量：" + survey.getPointNum() + "个点/" + survey.getShapeNum() + "块/" + survey.getShapeArea() + "亩/" + survey.getPicturesNum() + "张");

        }
        // The remark goes into photoNumView and is forced onto a single line.
        holder.photoNumView.setText("备        注：" + survey.getRemark());

        holder.photoNumView.setSingleLine(true);
        // The icon rules are checked in order and the first match wins, so a name containing both
        // keywords gets the first icon; the "YZY" code is only checked when neither keyword
        // matches.
        if (survey.getCategoryName().contains("种植")) {
            holder.typeImage.setImageResource(R.drawable.class_one_mark);
        } else if (survey.getCategoryName().contains("养殖")) {
            holder.typeImage.setImageResource(R.drawable.class_two_mark);
        } else if (survey.getCategoryCode().equals("YZY")) {
            holder.typeImage.setImageResource(R.drawable.class_three_mark);
        } else {
            holder.typeImage.setImageResource(R.drawable.ic_right_logo);
        }
        // The copy icon is hidden on every row.
        holder.copyImageView.setVisibility(View.GONE);

        // Delegate mode hides delegate and upload and shows delete and redo; otherwise upload,
        // delete and reset are shown and redo is hidden.
        if (delegateMode) {
            holder.delegateButton.setVisibility(View.GONE);
            holder.uploadButton.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.redoButton.setVisibility(View.VISIBLE);

        } else {
            holder.uploadButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.redoButton.setVisibility(View.GONE);
            holder.resetButton.setVisibility(View.VISIBLE);
        }

        // Tags are rebound on every call because a recycled row still carries its previous
        // position; the adapter itself handles every click.
        holder.delegateButton.setOnClickListener(this);
        holder.delegateButton.setTag(position);
        holder.resetButton.setOnClickListener(this);
        holder.resetButton.setTag(position);
        holder.deleteButton.setOnClickListener(this);
        holder.deleteButton.setTag(position);
        holder.uploadButton.setOnClickListener(this);
        holder.uploadButton.setTag(position);
        holder.redoButton.setOnClickListener(this);
        holder.redoButton.setTag(position);
        return convertView;
    }

    @Override
    public void onClick(View view) {
        // The row index is read from the button's tag, set in getView, after the fast-click
        // check. Every confirm listener and DeleteSurveyTask reads selectedPosition later, so a
        // second dialog opened before the first is confirmed retargets the first one too.
        if (NxtApp.instance.isRapidRepeat()) {
            return;
        }
        // The tag holds the boxed Integer set in getView, and the cast unboxes it.
        selectedPosition = (int) view.getTag();
        Dialog dialog;
        switch (view.getId()) {
            case R.id.btnDel:
                dialog = new MaterialDialog.Builder(context)
                        .title("提示")
                        .content("是否删除此项案件信息？")
                        .positiveText("继续删除")
                        .positiveColorRes(R.color.background_green)
                        .negativeText("取消")
                        .negativeColorRes(R.color.background_green)
                        .cancelable(false)
                        .callback(deleteListener).build();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                break;
            case R.id.btnredo:
                dialog = new MaterialDialog.Builder(context)
                        .title("提示")
                        .content("确定要补录此项案件？")
                        .positiveText("确定")
                        .positiveColorRes(R.color.background_green)
                        .negativeText("取消")
                        .negativeColorRes(R.color.background_green)
                        .cancelable(false)
                        .callback(redoListener).build();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                break;
            case R.id.btnDelegate:
                dialog
                        = new MaterialDialog.Builder(context)
                        .title("提示")
                        .content("确定要委托此项案件信息吗？")
                        .positiveText("确定")
                        .positiveColorRes(R.color.background_green)
                        .negativeText("取消")
                        .negativeColorRes(R.color.background_green)
                        .cancelable(false)
                        .callback(delegateListener).build();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                break;
            case R.id.btnUpload:
                // The upload prompt warns that no shape was captured only when the record's shape
                // count is zero or less and the DAO also finds no shapes; a count of 0 with one
                // stored shape still gets the normal prompt.
                int shpCount = getSurvey(selectedPosition).getShapeNum();
                List<Shape> shpList = new ShapeDao(context).findByBizIdAndTypes(getSurvey(selectedPosition).getId());
                String msgStr = "";
                if(shpCount<=0&&shpList.size()<=0){
                    msgStr = "该任务还未采集空间图形，请确认是否上报？";
                }else {
                    msgStr ="请确定所有数据采集完毕，是否进行上报？";
                }
                dialog = new MaterialDialog.Builder(context)
                        .title("提示")
                        .content(msgStr)
                        .positiveText("确定")
                        .positiveColorRes(R.color.background_green)
                        .negativeText("取消")
                        .negativeColorRes(R.color.background_green)
                        .cancelable(false)
                        .callback(uploadListener).build();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                break;
            // The reset dialog's negative button only dismisses it; nothing is changed.
            case R.id.resetUpload:
                dialog = new MaterialDialog.Builder(context)
                        .title("提示")
                        .content("重置后请重新上报，以解决本案件上报失败问题。")
                        .positiveText("重置")
                        .positiveColorRes(R.color.background_green)
                        .negativeText("无此问题")
                        .negativeColorRes(R.color.background_green)
                        .cancelable(false)
                        .callback(resetListener).build();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                break;
        }
    }

    /**
     * Holds one row's child views, looked up once in the constructor and reused whenever the row
     * is recycled.
     */
    public class ViewHolder {
        public TextView titleView;
        public TextView createTimeView;
        public TextView shapeNumView;
        public TextView photoNumView;
        public Button resetButton;
        public Button delegateButton;
        public Button deleteButton;
        public Button uploadButton;
        public Button redoButton;
        public ImageView copyImageView;
        /**
         * Although private, it is still read directly by getView, because the enclosing class can
         * access an inner class's private members.
         */
        private ImageView typeImage;

        public ViewHolder(View convertView) {
            typeImage = (ImageView) convertView.findViewById(R.id.iv_type);
            titleView = (TextView) convertView.findViewById(R.id.tvTitle);
            createTimeView = (TextView) convertView.findViewById(R.id.tvCreateTime);
            shapeNumView = (TextView) convertView.findViewById(R.id.tvShapeNum);
            photoNumView = (TextView) convertView.findViewById(R.id.tvPhotoNum);
            delegateButton = (Button) convertView.findViewById(R.id.btnDelegate);
            deleteButton = (Button) convertView.findViewById(R.id.btnDel);
            uploadButton = (Button) convertView.findViewById(R.id.btnUpload);
            resetButton = (Button) convertView.findViewById(R.id.resetUpload);
            redoButton = (Button) convertView.findViewById(R.id.btnredo);
            copyImageView = (ImageView) convertView.findViewById(R.id.img_copy_survey);
        }
    }

    /**
     * Builds the deletion-log entry from device model, OS release, app version, the current user's
     * organisation, IMEI and user name, and the record's id, case number and address, stamped with
     * the current time and status 1. NxtApp.instance.currentUser must be set, or getOrgName fails.
     */
    private Dellog buildDellog(SynSrvy srvy) {
        PackageInfo packageInfo = AppUpdater.getPackageInfo(context);
        Dellog dellog = new Dellog();
        dellog.setDeviceType(Build.MODEL);
        dellog.setDeviceOS("安卓系统" + Build.VERSION.RELEASE);
        dellog.setAppVersion(packageInfo.versionName);
        dellog.setOrg(NxtApp.instance.currentUser.getOrgName());
        dellog.setImei(NxtApp.instance.getImei());
        dellog.setCreatorNo(NxtApp.instance.userName);
        dellog.setBizType("承保");
        dellog.setBizId(srvy.getId());
        dellog.setPlyNo(srvy.getCaseNo());
        dellog.setPlyAddress(srvy.getAddress());
        dellog.setCreateDate(System.currentTimeMillis());
        dellog.setStatus(1);
        return dellog;
    }

    /**
     * 异步删除案件相关信息
     */
    public class DeleteSurveyTask extends AsyncTask<String, Integer, String> {

        private MaterialDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // An AsyncTask instance can run only once, so the field is still null here and a new
            // dialog is built for every task.
            if (progressDialog == null) {
                progressDialog = new MaterialDialog.Builder(context)
                        .title("提示")
                        .content("正在删除案件相关信息...")
                        .cancelable(false)
                        .build();
            }

            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // The index is read when the background work starts, not when delete was confirmed.
            SynSrvy srvy = surveys.get(selectedPosition);
            try {
                PhotoFileDao photoFileDao = new PhotoFileDao(context);
                List<PhotoFile> photoFiles = photoFileDao.findByBizId(srvy.getId());
                for (PhotoFile p : photoFiles) {
                    photoFileDao.delete(p);
                    // The photo folder is dataDir/Survey/<id>. It is only checked inside the loop,
                    // so a survey with no photo records keeps its folder.
                    File srvyPhotoDir =
                            new File(NxtApp.getInstance().getAppConfig().getDataDir() + File.separator +
                                    "Survey" + File.separator + srvy.getId());
                    if (srvyPhotoDir.exists()) {
                        NxtApp.instance.deleteRecursively(srvyPhotoDir);
                    }
                }
                // Shapes are removed before the record itself. An exception at any step returns
                // "false", and whatever was already deleted stays deleted.
                ShapeDao shapeDao = new ShapeDao(context);
                shapeDao.deleteByBizId(srvy.getId());
                SynSrvyDao dao = new SynSrvyDao(context);
                dao.delete(srvy);
                return "true";
            } catch (Exception e) {
                e.printStackTrace();
                return "false";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The dialog is dismissed before the result is checked, so it closes on success and on
            // failure alike.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (result.equals("true")) {
                ToastUtils.showToastWithGravity(context, "案件删除完成", Gravity.CENTER);
                CollectMark msg = new CollectMark();
                msg.setMark("Survey");
                EventBus.getDefault().post(msg);
                // This task never removes the entry from the in-memory list, so the same index
                // still yields the deleted record for the log.
                Dellog dellog=buildDellog(surveys.get(selectedPosition));
                UpdateEvent updateEvent = new UpdateEvent();
                updateEvent.setType("Survey");
                updateEvent.setOperation("delete");
                updateEvent.setData(dellog);
                // Redraws from the current list before the delete event carrying the log entry is
                // posted.
                notifyDataSetChanged();
                EventBus.getDefault().post(updateEvent);
            } else {
                ToastUtils.showToastWithGravity(context, "案件删除异常", Gravity.CENTER);
            }
        }
    }


}
