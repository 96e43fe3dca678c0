/*
 * Shows locally stored surveys in three tab lists and keeps them in step with the server through a
 * chain of worker and UI messages. onCreateView binds the views, loads the lists from SynSrvyDao
 * and registers for EventBus events. A pull-down posts a worker message that downloads category
 * data, then syncs in-progress surveys into the survey, shape, insurant and photo tables, and UI
 * messages reload the lists and tab counts. EventBus events from other screens start a
 * single-survey refresh, a label-code check, a delegation or a delete-log report; each runs in
 * onWorkerMessage and reports back through onMessage. progressDialog, pendingSurvey,
 * assignableUsers and delegateUserId are shared between these steps, so delegateUserId must be set
 * before a delegation message is handled.
 */
package com.garnofen.ecj.collect;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garnofen.ecj.R;
import com.garnofen.ecj.activity.CollectDetailActivity;
import com.garnofen.ecj.activity.CollectMainActivity;
import com.garnofen.ecj.activity.SearchEntrustActivity;
import com.garnofen.ecj.adapter.SrvyUploadAdapter;
import com.garnofen.ecj.adapter.SurveyListAdapter2;
import com.garnofen.ecj.application.NxtApp;
import com.garnofen.ecj.common.CommonData;
import com.garnofen.ecj.db.dao.CategoryDao;
import com.garnofen.ecj.db.dao.DellogDao;
import com.garnofen.ecj.db.dao.InsurantDao;
import com.garnofen.ecj.db.dao.PhotoDao;
import com.garnofen.ecj.db.dao.PhotoFileDao;
import com.garnofen.ecj.db.dao.ShapeDao;
import com.garnofen.ecj.db.dao.SynSrvyDao;
import com.garnofen.ecj.db.entity.Category;
import com.garnofen.ecj.db.entity.Dellog;
import com.garnofen.ecj.db.entity.Insurant;
import com.garnofen.ecj.db.entity.Photo;
import com.garnofen.ecj.db.entity.PhotoFile;
import com.garnofen.ecj.db.entity.Shape;
import com.garnofen.ecj.db.entity.SynSrvy;
import com.garnofen.ecj.dialog.DialogHelper;
import com.garnofen.ecj.event.CollectMark;
import com.garnofen.ecj.event.ServiceToAdapterEvent;
import com.garnofen.ecj.event.UpdateEvent;
import com.garnofen.ecj.event.UploadEvent;
import com.garnofen.ecj.framework.toast.HttpConstants;
import com.garnofen.ecj.framework.base.RxAppException;
import com.garnofen.ecj.framework.base.WorkerFragment;
import com.garnofen.ecj.framework.toast.JsonHelper;
import com.garnofen.ecj.framework.toast.ToastUtils;
import com.garnofen.ecj.model.CommonEntity;
import com.garnofen.ecj.model.FindUser;
import com.garnofen.ecj.model.LabelCode;
import com.garnofen.ecj.protocol.AdditionalTask;
import com.garnofen.ecj.protocol.DelSrvyLogTask;
import com.garnofen.ecj.protocol.DelegateTask;
import com.garnofen.ecj.protocol.FindUserTask;
import com.garnofen.ecj.protocol.InitDataTask;
import com.garnofen.ecj.protocol.SynSrvyTask;
import com.garnofen.ecj.protocol.VerCodeTask;
import com.garnofen.ecj.pulltorefresh.PullToRefreshBase;
import com.garnofen.ecj.pulltorefresh.PullToRefreshListView;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * Survey list screen with three tabs (status "2" in progress, "3" complete, "4" uploading), backed
 * by SynSrvyDao and driven by two message handlers: onWorkerMessage does the network and database
 * work, onMessage does the UI updates.
 */
public class SurveyListFragment extends WorkerFragment {
    /**
     * Switches which of the three list views is visible and writes the matching status code into
     * NxtApp.instance.listStatus.
     */
    private RadioGroup statusGroup;
    private RadioButton dealRadio;
    private RadioButton completeRadio;
    private RadioButton uploadingRadio;
    /**
     * Pull-to-refresh list for status "2" rows: pull-down starts a server sync and pull-up appends
     * the next page. Its click handler subtracts one from the position before indexing the
     * adapter.
     */
    private PullToRefreshListView dealList;
    private SurveyListAdapter2 dealAdapter;
    /**
     * Rows shown in the in-progress list. Depending on which loader ran last, this is one page or
     * the full status "2" list, and loadMore appends to it in place.
     */
    private List<SynSrvy> dealSurveys;
    /**
     * Full set of status "2" rows. refreshCounts re-queries it for the first tab label, so its
     * size can differ from the paged dealSurveys.
     */
    private List<SynSrvy> dealingSurveys;
    private ListView completeList;
    private SurveyListAdapter2 completeAdapter;
    /**
     * Status "3" rows for the completed list; always loaded unpaged.
     */
    private List<SynSrvy> completeSurveys;
    private RecyclerView uploadList;
    private SrvyUploadAdapter uploadAdapter;
    private ProgressBar dataProgress;
    private SynSrvyDao surveyDao;
    /**
     * Survey taken from an UpdateEvent with operation "3", held until the user-picker activity
     * returns with request code 1000 and it is posted for upload.
     */
    private SynSrvy pendingSurvey;
    /**
     * Next page argument for findByStatusWithPaging. It starts at 0, rises by one each time a
     * non-empty page loads, and the sync resets it to NxtApp.instance.firstPage.
     */
    private int pageIndex = 0;
    /**
     * Filled on the worker thread by case 1048835 and read on the UI thread by case 1048838 and by
     * the chooser's click handler. A click position is used directly as an index into this list.
     */
    public List<FindUser> assignableUsers = new ArrayList<>();
    /**
     * At most one progress dialog is tracked. Each step that shows a new one first dismisses the
     * old one, so no earlier dialog is left on screen.
     */
    MaterialDialog progressDialog = null;
    // 被委托人ID
    private int delegateUserId = -1;

    /**
     * Order matters here: bindViews creates the adapters that loadData fills, and the tab listener
     * is set before statusGroup.check so the initial check runs it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        surveyDao = new SynSrvyDao(getActivity());
        bindViews(view);
        loadData(); // 加载数据库中的数据
        dealList.setMode(PullToRefreshBase.Mode.BOTH);
        dealList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Pull-down hands the whole sync chain (init data, then survey sync) to the worker
                // thread, which ends by posting UI messages that close the indicator.
                sendEmptyWorkerMessage(1048832);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // Pull-up posts a UI message after a one-second delay; the UI handler for that
                // code calls loadMore on the main thread.
                sendEmptyMessageDelayed(1048832, 1000);
            }

        });
        dealList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pull-to-refresh list reports positions one higher than the adapter index,
                // hence position - 1. Rows opened from this list are editable.
                CommonEntity.srvyEntity = dealAdapter.getSurvey(position - 1);
                NxtApp.instance.recordEditable = true;// 联网的操作
                NxtApp.instance.productName = "Survey";
                startActivity(new Intent(getActivity(), CollectDetailActivity.class));
            }
        });
        completeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // completeList is a plain ListView, so position needs no offset. Completed rows
                // open read-only because recordEditable is false.
                CommonEntity.srvyEntity = completeAdapter.getSurvey(position);
                NxtApp.instance.recordEditable = false;// 联网的操作
                NxtApp.instance.productName = "Survey";
                startActivity(new Intent(getActivity(), CollectDetailActivity.class));
            }
        });
        statusGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each branch sets listStatus and shows one list while hiding the other two.
                if (checkedId == R.id.rb_deal_insure) {
                    NxtApp.instance.listStatus = "2"; // 保单状态处理中
                    dealList.setVisibility(View.VISIBLE);
                    completeList.setVisibility(View.GONE);
                    uploadList.setVisibility(View.GONE);
                } else if (checkedId == R.id.rb_complete_insure) {
                    NxtApp.instance.listStatus = "3"; // 保单状态已完成
                    dealList.setVisibility(View.GONE);
                    completeList.setVisibility(View.VISIBLE);
                    uploadList.setVisibility(View.GONE);
                } else {
                    NxtApp.instance.listStatus = "4"; // 保单状态上传中
                    dealList.setVisibility(View.GONE);
                    completeList.setVisibility(View.GONE);
                    uploadList.setVisibility(View.VISIBLE);
                }
            }
        });

        // Checking the first tab after the listener is attached runs the listener once, so
        // listStatus and visibility start in the in-progress state.
        statusGroup.check(R.id.rb_deal_insure);

        // greenrobot EventBus throws if the same subscriber is registered twice. The exception is
        // only printed, so recreating the view does not abort onCreateView.
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }


    /**
     * Looks up every view, creates the three adapters and attaches them. The two
     * SurveyListAdapter2 instances differ only in their boolean argument.
     */
    private void bindViews(View view) {
        dataProgress = (ProgressBar) view.findViewById(R.id.DataProgress);
        statusGroup = (RadioGroup) view.findViewById(R.id.rg_status_insure);
        dealList = (PullToRefreshListView) view.findViewById(R.id.lv_list_new);
        completeList = (ListView) view.findViewById(R.id.lv_list_complete);
        uploadList = (RecyclerView) view.findViewById(R.id.lv_list_upload);
        // A RecyclerView lays out nothing without a layout manager, so the upload list gets a
        // vertical LinearLayoutManager before its adapter is set.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        uploadList.setLayoutManager(linearLayoutManager);

        dealRadio = (RadioButton) view.findViewById(R.id.rb_deal_insure);
        completeRadio = (RadioButton) view.findViewById(R.id.rb_complete_insure);
        uploadingRadio = (RadioButton) view.findViewById(R.id.rb_uploading_insure);
        dealAdapter = new SurveyListAdapter2(getActivity(), false);
        completeAdapter = new SurveyListAdapter2(getActivity(), true);
        uploadAdapter = new SrvyUploadAdapter(getActivity());
        dealList.setAdapter(dealAdapter);
        completeList.setAdapter(completeAdapter);
        uploadList.setAdapter(uploadAdapter);
    }

    // 从本地数据库加载列表数据
    private void loadData() {
        // In filtering mode the in-progress list is loaded in full with no paging. Otherwise
        // only the first page is loaded, and pageIndex moves on only when that page had rows, so
        // an empty result does not skip a page.
        if (NxtApp.instance.filtering) {
            // Filtering mode loads both lists whole. dealingSurveys is not assigned in this
            // branch, but refreshCounts, called at the end, queries it again.
            dealSurveys = surveyDao.findByStatus("2");
            completeSurveys = surveyDao.findByStatus("3");
        } else {
            dealingSurveys = surveyDao.findByStatus("2");
            // Example: with pageIndex 0 and a non-empty first page, pageIndex becomes 1. If the
            // page is empty, pageIndex stays 0 so the same page is requested again later.
            dealSurveys = surveyDao.findByStatusWithPaging("2", pageIndex);
            if (dealSurveys != null && dealSurveys.size() > 0) {
                pageIndex++;
            }
            completeSurveys = surveyDao.findByStatus("3");
        }
        // The adapters are filled here and again inside refreshCounts. refreshCounts also
        // recomputes the three tab labels from the DAO, the completed adapter and
        // CommonEntity.srvyList.
        dealAdapter.setSurveys(dealSurveys);
        completeAdapter.setSurveys(completeSurveys);
        uploadAdapter.refresh();
        refreshCounts();
    }

    /**
     * Both branches load the full, unpaged lists; loadMore then goes on after the rows shown.
     */
    private void reloadSurveys() {
        // Only assigns the list fields. It runs from RefreshTask.doInBackground and from UI
        // handlers, and refreshCounts must run afterwards on the UI thread to push the lists into
        // the adapters.
        if (NxtApp.instance.filtering) {
            dealSurveys = surveyDao.findByStatus("2");
            completeSurveys = surveyDao.findByStatus("3");
        } else {
            dealSurveys = surveyDao.findByStatus("2");
            completeSurveys = surveyDao.findByStatus("3");
        }
    }

    public void loadMore() {
        // The offset passed here is the number of rows shown, so a pull-up after a full reload
        // adds only rows not shown yet.
        List<SynSrvy> nextList = surveyDao.findByStatusWithPaging("2", dealSurveys.size());
        // A null result and an empty result give the same toast. A non-empty result is appended in
        // place, and pageIndex still advances so loadData's counter stays in step. Example: with
        // 40 rows shown, 40 is passed and any rows returned are added after them.
        if (nextList != null) {
            if (nextList.size() > 0) {
                dealSurveys.addAll(nextList);
                pageIndex++;
            } else {
                ToastUtils.showToast(getActivity(), "\u6ca1\u6709\u66f4\u591a\u4e86");
            }
        } else {
            ToastUtils.showToast(getActivity(), "\u6ca1\u6709\u66f4\u591a\u4e86");
        }
        // Runs on every path, so the pull-up indicator is always closed, even when nothing was
        // added.
        dealAdapter.setSurveys(dealSurveys);
        dealList.onRefreshComplete();
    }

    /**
     * Each call creates a new cached thread pool and runs one RefreshTask on it. The database
     * reload happens off the main thread, and the counts update afterwards on the main thread.
     */
    public void startRefresh() {
        new RefreshTask().executeOnExecutor(Executors.newCachedThreadPool(), "");
    }

    /**
     * Must run on the UI thread because it sets adapter data and RadioButton text. The first label
     * counts a fresh status "2" query, not the paged list. The second uses the completed adapter's
     * count, and the third the size of CommonEntity.srvyList.
     */
    public void refreshCounts() {
        dealAdapter.setSurveys(dealSurveys);
        completeAdapter.setSurveys(completeSurveys);
        uploadAdapter.refresh();
        dealingSurveys = surveyDao.findByStatus("2");
        dealRadio.setText("\u5904\u7406\u4e2d" + "(" + dealingSurveys.size() + ")");
        completeRadio.setText("\u5df2\u5b8c\u6210" + "(" + completeAdapter.getCount() + ")");
        uploadingRadio.setText("\u4e0a\u4f20\u4e2d" + "(" + CommonEntity.srvyList.size() + ")");
    }

    /**
     * Background reload used by startRefresh: reloadSurveys runs in doInBackground, and
     * refreshCounts runs in onPostExecute.
     */
    private class RefreshTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            // The progress bar is hidden before the reload starts rather than shown.
            dataProgress.setVisibility(View.INVISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            return loadInBackground(params);
        }

        @Override
        protected void onPostExecute(String result) {
            publishResult(result);
        }

        /**
         * Always returns null; the result is not used by publishResult beyond being passed to the
         * superclass.
         */
        protected String loadInBackground(String... params) {
            reloadSurveys();
            return null;
        }

        /**
         * Runs on the main thread from onPostExecute. The isAdded check skips the UI update when
         * the fragment was detached while the reload ran.
         */
        protected void publishResult(String result) {
            super.onPostExecute(result);
            if (SurveyListFragment.this != null && SurveyListFragment.this.isAdded()) {
                refreshCounts();
            }

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Pairs with the register calls in onCreateView and in the upload adapter, so events
            // stop once the view is gone.
            EventBus.getDefault().unregister(this);
            // The upload adapter is unregistered here as well, so its event handlers stop with
            // this view. Both calls share one try block, so an exception on the first call also
            // skips the second.
            EventBus.getDefault().unregister(uploadAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A "Survey" mark from another screen triggers a background reload of both lists and the
     * counts.
     */
    public void onEventMainThread(CollectMark collectMark) {
        if (collectMark.getMark().equals("Survey")) {
            startRefresh();
        }
    }

    /**
     * Two independent if-chains test the same operation string. "2", "3" and "1" start network or
     * picker flows; "Update", "Gone", "Remove", "Delegate" and "delete" act on the upload adapter
     * or the worker. Each operation value matches at most one branch, and any other type or
     * operation is ignored.
     */
    public void onEventMainThread(UpdateEvent event) {
        if (event.getType().equals("Survey")) {
            // Operation "2" sends the survey to the AdditionalTask step with arg1 0, so the result
            // is shown as a toast. arg2 carries event.getFrom(); when it is 1, that step also
            // stores photos and reopens the detail screen.
            if (event.getOperation().equals("2")) {
                Message msg = new Message();
                msg.obj = event.getData();
                msg.what = 1048834;
                msg.arg2 = event.getFrom();
                sendWorkerMessage(msg);
            } else if (event.getOperation().equals("3")) {// 委托
                // The survey is held in a field because the picker returns through
                // onActivityResult, which has no access to the event.
                pendingSurvey = (SynSrvy) event.getData();
                // 打开委托人员选择页面
                startActivityForResult(new Intent(getActivity(), SearchEntrustActivity.class).putExtra("bizType", "2"), 1000);
            } else if (event.getOperation().equals("1")) {
                Message msg = new Message();
                msg.obj = event.getData();
                msg.what = 1048837;
                sendWorkerMessage(msg);
            }

            if (event.getOperation().equals("Update")) {
                uploadAdapter.refreshItemById(event.getId());
            } else if (event.getOperation().equals("Gone")) {
                uploadAdapter.returnItemById(event.getId());
            } else if (event.getOperation().equals("Remove")) {
                // Remove calls removeItemById and then returnItemById with the same id, in that
                // order.
                uploadAdapter.removeItemById(event.getId());
                uploadAdapter.returnItemById(event.getId());
            } else if (event.getOperation().equals("Delegate")) {
                // arg1 = 1 makes the AdditionalTask step skip its progress dialog and, on success,
                // go on to the delegate step with delegateUserId instead of showing a toast.
                Message msg = new Message();
                msg.obj = event.getData();
                msg.arg1 = 1; // 补录后执行委托
                msg.what = 1048834;
                sendWorkerMessage(msg);
            } else if (event.getOperation().equals("delete")) {
                Message msg = new Message();
                msg.obj = event.getData();
                msg.what = 1048838;
                sendWorkerMessage(msg);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1000 with RESULT_OK is handled. parseInt throws NumberFormatException
        // if the returned "UserId" extra is not a decimal number.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            String userId = data.getStringExtra("UserId");
            delegateUserId = Integer.parseInt(userId);
            // The previous dialog is dismissed before the reference is replaced, so it cannot be
            // left on screen with no way to close it.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            progressDialog = new MaterialDialog.Builder(getActivity())
                    .title("\u6570\u636e\u4e0a\u62a5")
                    .content("\u6b63\u5728\u4e0a\u62a5\u6570\u636e\uff0c\u8bf7\u7a0d\u540e...")
                    .cancelable(false).build();
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            // 上传
            UploadEvent event = new UploadEvent();
            // The UploadEvent carries the survey saved by the "3" operation. The chosen user id
            // stays in delegateUserId for any later delegate step to read.
            event.setType("Survey");
            event.setOperation("Upload");
            event.setData(pendingSurvey);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Runs on the worker thread. Each case does network or database work and reports to the UI
     * only by posting messages through sendMessage or sendEmptyMessage, never by touching views
     * directly, except for the delegate result dialog.
     */
    @Override
    public void onWorkerMessage(Message msg) {
        super.onWorkerMessage(msg);
        switch (msg.what) {
            // Init step: downloads category trees, replaces the local category table, then always
            // queues the survey sync.
            case 1048832:
                // 数据初始化
                try {
                    // An RxAppException from this request is caught and ignored, so the survey
                    // sync queued after the try block runs either way.
                    InitDataTask task = new InitDataTask();
                    Hashtable<String, Object> params = new Hashtable<String, Object>();
                    InitDataTask.CommonResponse response = task.execute(params, getActivity());
                    if (response != null &&
                            response.isOk()) {
                        if (response.initData != null) {
                            // Flattens each tree into rows. Example: top category "A" with two
                            // photo entries and one child gives four rows: "A" with pCode "0", two
                            // photo items with pCode "A", and the child with pCode "A".
                            List<Category> categories = new ArrayList<Category>();
                            if (response.initData.getPlyCategory() != null) {
                                for (Category plyCategory : response.initData.getPlyCategory()) {
                                    plyCategory.setBizType(CommonData.bizTypePolicy);
                                    plyCategory.setpCode("0");
                                    plyCategory.setType(CommonData.typeCategory);
                                    categories.add(plyCategory);
                                    if (plyCategory.getPhoto() != null) {
                                        for (Category photo : plyCategory.getPhoto()) {
                                            // Photo entries with a null name or a name equal to
                                            // CommonData.boundaryMap are left out of the table.
                                            if (photo.getCategoryName() != null && !photo.getCategoryName().equals(CommonData.boundaryMap)) {
                                                photo.setBizType(CommonData.bizTypePolicy);
                                                photo.setpCode(plyCategory.getCategoryCode());
                                                photo.setType(CommonData.typePhotoItem);
                                                categories.add(photo);
                                            }
                                        }
                                    }
                                    if (plyCategory.getChildrenCategory() != null) {
                                        for (Category child : plyCategory.getChildrenCategory()) {
                                            child.setBizType(CommonData.bizTypePolicy);
                                            child.setpCode(plyCategory.getCategoryCode());
                                            child.setType(CommonData.typeCategory);
                                            categories.add(child);
                                        }
                                    }
                                }
                            }
                            // Same flattening as the policy tree, but every row is tagged with
                            // CommonData.bizTypeSurvey.
                            if (response.initData.getSrvyCategory() != null) {
                                for (Category srvyCategory : response.initData.getSrvyCategory()) {
                                    srvyCategory.setBizType(CommonData.bizTypeSurvey);
                                    srvyCategory.setpCode("0");
                                    srvyCategory.setType(CommonData.typeCategory);
                                    categories.add(srvyCategory);
                                    if (srvyCategory.getPhoto() != null) {
                                        for (Category photo : srvyCategory.getPhoto()) {
                                            if (photo.getCategoryName() != null && !photo.getCategoryName().equals(CommonData.boundaryMap)) {
                                                photo.setBizType(CommonData.bizTypeSurvey);
                                                photo.setpCode(srvyCategory.getCategoryCode());
                                                photo.setType(CommonData.typePhotoItem);
                                                categories.add(photo);
                                            }
                                        }
                                    }
                                    if (srvyCategory.getChildrenCategory() != null) {
                                        for (Category child : srvyCategory.getChildrenCategory()) {
                                            child.setBizType(CommonData.bizTypeSurvey);
                                            child.setpCode(srvyCategory.getCategoryCode());
                                            child.setType(CommonData.typeCategory);
                                            categories.add(child);
                                        }
                                    }
                                }
                            }
                            // The category table is replaced with the trees that came back.
                            CategoryDao categoryDao = new CategoryDao(getActivity());
                            // The table is cleared only when the response carried initData. A
                            // failed or empty response leaves the existing categories in place.
                            categoryDao.deleteAll();
                            boolean isFinish = categoryDao.insertCategories(categories);
                            System.out.println("\u521d\u59cb\u5316\u6570\u636e\u63d2\u5165" + (isFinish ? "\u6210\u529f" : "\u5931\u8d25!"));
                        }
                    }
                } catch (RxAppException e) {
                }
                // 查勘同步待处理
                sendEmptyWorkerMessage(1048833);
                break;
            // Survey sync step: requests the first page of status "2" surveys with page size
            // NxtApp.instance.syncPageSize and merges each one into local tables.
            case 1048833:
                try {
                    SynSrvyDao synSrvyDao;
                    SynSrvyTask synSrvyTask = new SynSrvyTask();
                    Hashtable<String, Object> params = new Hashtable<String, Object>();
                    params.put("categoryCode", 0);
                    params.put("status", "2");
                    params.put("page", NxtApp.instance.firstPage);
                    params.put("size", NxtApp.instance.syncPageSize);
                    params.put("currentDate", 0);
                    SynSrvyTask.CommonResponse response = synSrvyTask.execute(params, getActivity());
                    PhotoDao photoDao = new PhotoDao(getActivity());
                    if (response != null && response.isOk()) {
                        if (response.srvies != null) {
                            synSrvyDao = new SynSrvyDao(getActivity());
                            int shapeCount = 0;
                            boolean shpState = true;
                            boolean succeed = true;
                            // A survey already stored locally is overwritten only when its local
                            // status is not "2", so local in-progress rows are not replaced. A
                            // survey not yet stored gets its photos, shapes and insurants saved,
                            // and then the survey itself.
                            for (SynSrvy synSrvy : response.srvies) {
                                SynSrvy oldSrvy = synSrvyDao.findById(synSrvy.getId());
                                if (oldSrvy != null) {
                                    if (!oldSrvy.getStatus().equals("2")) {
                                        synSrvy.setId(oldSrvy.getId());
                                        // A local status of "4" is carried over, so a survey in
                                        // the uploading list stays there after a sync.
                                        if (oldSrvy.getStatus().equals("4")) {
                                            synSrvy.setStatus(oldSrvy.getStatus());
                                        }
                                        // The code list is stored as a JSON string in tags. The
                                        // label-code step later parses it back into LabelCode
                                        // objects.
                                        if (synSrvy.getAmisCodeList() != null) {
                                            synSrvy.setTags(JsonHelper.getInstance().toJson(synSrvy.getAmisCodeList()));
                                        }
                                        succeed = synSrvyDao.saveWithStatistics(synSrvy);
                                        if (succeed) {
                                            //先删除原来的图斑
                                            ShapeDao shapeDao = new ShapeDao(getActivity());
                                            // Old shapes are deleted and the downloaded ones
                                            // reinserted with fresh UUIDs only when the survey row
                                            // saved successfully.
                                            shapeDao.deleteByBizId(oldSrvy.getId());
                                            List<Shape> shapes = synSrvy.getShapeList();
                                            InsurantDao insurantDao = new InsurantDao(getActivity());
                                            if (shapes != null) {
                                                for (Shape shape : shapes) {
                                                    shapeCount++;
                                                    shape.setId(UUID.randomUUID().toString());
                                                    shape.setBizId(synSrvy.getId());
                                                    // The id returned here is used as the parent id for
                                                    // insurant rows, so insurants attach to whichever
                                                    // shape row insertIfNotExists reports.
                                                    String pid = shapeDao.insertIfNotExists(shape);
                                                    // 解析被保险人信息
                                                    if (!TextUtils.isEmpty(shape.getRecognizees())) {
                                                        // Recognizees is a comma-separated list. Example:
                                                        // "X,Y" gives two lookups under pid, and each name
                                                        // not yet stored becomes a new Insurant with type 2.
                                                        String[] strs = shape.getRecognizees().split(",");
                                                        List<String> names = new ArrayList<String>();
                                                        for (String s : strs) {
                                                            List<Insurant> insurants = insurantDao.findByPidAndName(pid, s);
                                                            if (insurants.size() <= 0) {
                                                                Insurant in = new Insurant();
                                                                in.setId(UUID.randomUUID().toString());
                                                                in.setInsurantName(s);
                                                                in.setPid(pid);
                                                                in.setType(2);
                                                                insurantDao.save(in);
                                                            }
                                                        }

                                                        if (names.size() > 0) {
                                                            shape.setRecognizees(JsonHelper.getInstance().toJson(names));
                                                        }
                                                    }
                                                    // Remaps shape types that come with bizType "1":
                                                    // shpType "0" becomes "3" and "1" becomes "4".
                                                    // bizType is then set to "2" for every shape.
                                                    // Example: bizType "1", shpType "1" is saved as
                                                    // bizType "2", shpType "4".
                                                    if (shape.getBizType().equals("1") && shape.getShpType().equals("0")) {
                                                        shape.setShpType("3");
                                                    } else if (shape.getBizType().equals("1") && shape.getShpType().equals("1")) {
                                                        shape.setShpType("4");
                                                    }
                                                    shape.setBizType("2");
                                                    // shpState and succeed are overwritten on each save,
                                                    // so the log lines after the loop report only the
                                                    // most recent results.
                                                    shpState = shapeDao.save(shape);
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    synSrvy.setId(synSrvy.getId());
                                    if (synSrvy.getAmisCodeList() != null) {
                                        synSrvy.setTags(JsonHelper.getInstance().toJson(synSrvy.getAmisCodeList()));
                                    }

                                    // For a survey not yet stored, its photos are saved first
                                    // under photo type 2, before its shapes and the survey row.
                                    photoDao.savePhotos(synSrvy.getPhotoList(), synSrvy.getId(), synSrvy.getCategoryName(), 2);

                                    ShapeDao shapeDao = new ShapeDao(getActivity());
                                    List<Shape> shapes = synSrvy.getShapeList();
                                    InsurantDao insurantDao = new InsurantDao(getActivity());
                                    if (shapes != null) {
                                        for (Shape shape : shapes) {
                                            shapeCount++;
                                            shape.setId(UUID.randomUUID().toString());
                                            // Shapes of newly stored surveys get status "1";
                                            // shapes of updated surveys keep the status they
                                            // arrived with.
                                            shape.setStatus("1");
                                            shape.setBizId(synSrvy.getId());
                                            String pid = shapeDao.insertIfNotExists(shape);
                                            // 解析被保险人信息
                                            if (!TextUtils.isEmpty(shape.getRecognizees())) {
                                                String[] strs = shape.getRecognizees().split(",");
                                                List<String> names = new ArrayList<String>();
                                                for (String s : strs) {
                                                    List<Insurant> insurants = insurantDao.findByPidAndName(pid, s);
                                                    if (insurants.size() <= 0) {
                                                        Insurant in = new Insurant();
                                                        in.setId(UUID.randomUUID().toString());
                                                        in.setInsurantName(s);
                                                        in.setPid(pid);
                                                        in.setType(2);
                                                        insurantDao.save(in);
                                                    }
                                                }

                                                if (names.size() > 0) {
                                                    shape.setRecognizees(JsonHelper.getInstance().toJson(names));
                                                }
                                            }
                                            if (shape.getBizType().equals("1") && shape.getShpType().equals("0")) {
                                                shape.setShpType("3");
                                            } else if (shape.getBizType().equals("1") && shape.getShpType().equals("1")) {
                                                shape.setShpType("4");
                                            }
                                            shape.setBizType("2");
                                            shape.setBizId(synSrvy.getId());
                                            shpState = shapeDao.save(shape);
                                        }
                                    }
                                    // The survey row is saved after its shapes here, but before
                                    // them in the update path above.
                                    succeed = synSrvyDao.saveWithStatistics(synSrvy);

                                    PhotoFileDao photoFileDao = new PhotoFileDao(getActivity());
                                    // Photo files already stored for this survey and type 2 are
                                    // loaded and saved again with the same bizId.
                                    List<PhotoFile> photoFileList = photoFileDao.findByBizIdAndType(synSrvy.getId(), 2);
                                    for (PhotoFile photoFile : photoFileList) {
                                        photoFile.setBizId(synSrvy.getId());
                                        photoFileDao.save(photoFile);
                                    }
                                }
                            }
                            // Logs the last survey save result and the number of surveys received,
                            // then the last shape save result and the running shape count.
                            Log.e("isply", "\u67e5\u52d8\u540c\u6b65\u6570\u636e\u63d2\u5165" + (succeed ? "\u6210\u529f!" : "\u5931\u8d25!") + "  \u4fdd\u5355\u6570\u4e3a" + response.srvies.size());
                            Log.e("isddsucceed", "\u67e5\u52d8\u56fe\u6591\u540c\u6b65\u6570\u636e\u63d2\u5165" + (shpState ? "\u6210\u529f!" : "\u5931\u8d25!") + "  \u56fe\u6591\u6570\u4e3a" + shapeCount);
                            if (response.srvies.size() > 0) {
                                // When the sync returns rows, paging restarts from
                                // NxtApp.instance.firstPage and the first page is reloaded.
                                pageIndex = NxtApp.instance.firstPage;
                                dealSurveys.clear();
                                dealingSurveys.clear();
                                dealingSurveys = synSrvyDao.findByStatus("2");
                                dealSurveys = synSrvyDao.findByStatusWithPaging("2", pageIndex);
                                if (dealSurveys != null && dealSurveys.size() > 0) {
                                    pageIndex++;
                                }
                                // Asks the UI to close the pull indicator and reload the lists and
                                // counts.
                                sendEmptyMessage(1048833);
                            } else {
                                // No surveys, no list or a failed response all end with the UI
                                // closing the indicator and showing the fixed toast.
                                sendEmptyMessage(1048834);
                            }
                        } else {
                            sendEmptyMessage(1048834);
                        }
                    } else {
                        sendEmptyMessage(1048834);
                    }

                } catch (RxAppException e) {
                    e.printStackTrace();
                }
                // Sent after every outcome, including a caught RxAppException, so the UI handler
                // always closes the indicator and reloads from the database.
                sendEmptyMessage(1048833);
                break;
            // Single-survey refresh: fetches the server copy of msg.obj, replaces its shapes and
            // insurants locally and saves it. It then either delegates (arg1 == 1) or reports the
            // message (otherwise).
            case 1048834:
                try {
                    // The UI step for 1048835 shows the submission dialog. It is skipped in the
                    // delegate flow, where the upload dialog from the chooser or onActivityResult
                    // is already on screen.
                    if (msg.arg1 != 1) {
                        sendEmptyMessage(1048835);
                    }
                    SynSrvy srvy = (SynSrvy) msg.obj;
                    AdditionalTask task = new AdditionalTask();
                    Hashtable<String, Object> params = new Hashtable<String, Object>();
                    params.put("bizId", srvy.getId());
                    params.put("bizType", "2");
                    AdditionalTask.CommonResponse response = task.send(params, getActivity());
                    Message msgNext = new Message();
                    if (response != null && response.isOk()) {
                        if (response.synSrvy != null) {
                            // The server copy takes the local id and status "2", and picturesNum
                            // is set to the number of local photo files for that id, or 0 when the
                            // lookup returns null.
                            response.synSrvy.setId(srvy.getId());
                            response.synSrvy.setStatus("2");
                            PhotoFileDao photoFileDao = new PhotoFileDao(getActivity());
                            List<PhotoFile> photoFileList = photoFileDao.findByBizId(srvy.getId());
                            response.synSrvy.setPicturesNum(photoFileList != null ? photoFileList.size() : 0);
                            if (response.synSrvy.getAmisCodeList() != null) {
                                response.synSrvy.setTags(JsonHelper.getInstance().toJson(response.synSrvy.getAmisCodeList()));
                            }
                            // Only when the event came with from == 1 are the returned photos
                            // stored, and only if there is at least one.
                            if (msg.arg2 == 1) {
                                List<Photo> lss = response.synSrvy.getPhotoList();
                                if (lss != null && lss.size() > 0) {
                                    PhotoDao photoDao = new PhotoDao(getActivity());
                                    photoDao.savePhotos(lss, response.synSrvy.getId(), response.synSrvy.getCategoryName(), 2);
                                }
                            }
                            //先删除原来的图斑
                            ShapeDao shapeDao = new ShapeDao(getActivity());
                            // All shapes for this survey are deleted before the returned ones are
                            // inserted, so shapes dropped on the server disappear locally too.
                            shapeDao.deleteByBizId(response.synSrvy.getId());
                            List<Shape> shapes = response.synSrvy.getShapeList();
                            InsurantDao insurantDao = new InsurantDao(getActivity());
                            if (shapes != null) {
                                for (Shape shape : shapes) {
                                    shape.setStatus("1");
                                    shape.setBizId(response.synSrvy.getId());
                                    if (shape.getBizType().equals("1") && shape.getShpType().equals("0")) {
                                        shape.setShpType("3");
                                    } else if (shape.getBizType().equals("1") && shape.getShpType().equals("1")) {
                                        shape.setShpType("4");
                                    }
                                    shape.setBizType("2");
                                    String id = shapeDao.insertIfNotExists(shape);
                                    // 解析被保险人信息
                                    if (!TextUtils.isEmpty(shape.getRecognizees())) {
                                        String[] strs = shape.getRecognizees().split(",");
                                        for (String s : strs) {
                                            List<Insurant> insurants = insurantDao.findByPidAndName(id, s);
                                            if (insurants.size() <= 0) {
                                                Insurant in = new Insurant();
                                                in.setId(UUID.randomUUID().toString());
                                                in.setInsurantName(s);
                                                in.setPid(id);
                                                in.setType(2);
                                                insurantDao.save(in);
                                            }
                                        }
                                    }
                                }
                            }

                            // The survey is saved through the fragment's surveyDao after its
                            // shapes and insurants.
                            surveyDao.saveWithStatistics(response.synSrvy);
                        }
                        // The UI reloads both lists and counts as soon as the server copy is
                        // stored, before the delegate or toast step.
                        sendEmptyMessage(1048841);
                        // The delegate step reads delegateUserId at this moment, so the value set
                        // by the chooser or onActivityResult must already be in place.
                        if (msg.arg1 == 1) {
                            msgNext.obj = srvy;
                            msgNext.arg1 = delegateUserId;
                            msgNext.what = 1048836;
                            sendWorkerMessage(msgNext);
                        } else {
                            msgNext.what = 1048837;
                            msgNext.obj = response.getMsg();
                            sendMessage(msgNext);
                            if (msg.arg2 == 1) {
                                // CLEAR_TOP returns to the main screen first, then the detail
                                // screen is opened for the refreshed survey in editable mode.
                                Intent intent = new Intent(getActivity(), CollectMainActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                getActivity().startActivity(intent);
                                CommonEntity.srvyEntity = response.synSrvy;
                                NxtApp.instance.recordEditable = true;// 连接网络的操作
                                NxtApp.instance.productName = "Survey";
                                startActivity(new Intent(getActivity(), CollectDetailActivity.class));
                            }
                        }
                    } else {
                        // The failure toast uses the server message, or the network error text
                        // when there was no response.
                        msgNext.what = 1048837;
                        // On failure, response may be null here; the message then says so.
                        msgNext.obj = response == null ? HttpConstants.NETWORK_ERROR_MESSAGE : response.getMsg();
                        sendMessage(msgNext);
                    }

                    // Dismisses whatever progress dialog is showing; it is sent after the success,
                    // failure and exception paths alike.
                    sendEmptyMessage(1048836);
                } catch (RxAppException e) {
                    e.printStackTrace();
                    sendEmptyMessage(1048836);
                }
                break;
            // Fetches users who can be delegated to, leaving out the current user, whose name is
            // held in userName. 1048838 then shows the chooser for msg.obj.
            case 1048835:
                // 获取可委托的人员
                try {
                    // The UI shows the fetching-delegates dialog before the request starts.
                    sendEmptyMessage(1048840);
                    FindUserTask task = new FindUserTask();
                    Hashtable<String, Object> params = new Hashtable<String, Object>();
                    params.put("bizType", 2);
                    params.put("pageNum", NxtApp.firstPage);
                    params.put("pageSize", NxtApp.syncPageSize);
                    FindUserTask.CommonResponse response = task.execute(params, getActivity());
                    Message msgNext = new Message();
                    if (response != null && response.isOk()) {
                        if (response.findUser != null) {
                            if (response.findUser.size() > 0) {
                                // The list is cleared only when the server returns at least one
                                // user, so an empty or failed response leaves the previous list in
                                // place.
                                assignableUsers.clear();
                                for (FindUser user : response.findUser) {
                                    if (!user.getUserName().equals(NxtApp.instance.userName)) {
                                        assignableUsers.add(user);
                                    }
                                }
                                // The UI step for 1048838 receives the same msg.obj as this
                                // message and casts it to SynSrvy.
                                msgNext.what = 1048838;
                                msgNext.obj = msg.obj;
                            } else {
                                msgNext.what = 1048837;
                                msgNext.obj = response.getMsg();
                            }
                        } else {
                            msgNext.what = 1048837;
                            msgNext.obj = response.getMsg();
                        }
                    } else {
                        msgNext.what = 1048837;
                        msgNext.obj = response == null ? HttpConstants.NETWORK_ERROR_MESSAGE : response.getMsg();
                    }
                    sendMessage(msgNext);
                } catch (RxAppException e) {
                    e.printStackTrace();
                }
                break;
            // Delegates msg.obj to the user id in msg.arg1. On success the local row gets status
            // "3" and isDelegate 1, so the next reload moves it from the in-progress list to the
            // completed list.
            case 1048836:
                // 委托给选中的人员
                try {
                    // The UI step for 1048835 shows the submission dialog while the delegate
                    // request runs.
                    sendEmptyMessage(1048835);
                    SynSrvy srvy = (SynSrvy) msg.obj;
                    int receiverId = msg.arg1;
                    DelegateTask task = new DelegateTask();
                    Hashtable<String, Object> params = new Hashtable<String, Object>();
                    params.put("bizId", srvy.getId());
                    params.put("receivePersonId", receiverId);
                    params.put("bizType", 2);
                    DelegateTask.CommonResponse response = task.send(params, getActivity());
                    if (response != null) {
                        // The dismiss message is posted here and again after the if block, so the
                        // dialog closes before the result dialog appears.
                        sendEmptyMessage(1048836);
                        if (response.isOk()) {
                            srvy.setStatus("3");
                            srvy.setIsDelegate(1);
                            surveyDao.saveWithStatistics(srvy);
                        }
                        // the result dialog is built and shown on the UI thread, not on the worker
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showDelegateResult(response);
                            }
                        });
                    }
                    sendEmptyMessage(1048836);
                } catch (RxAppException e) {
                    e.printStackTrace();
                    sendEmptyMessage(1048836);
                }
                break;
            // Label-code check: parses the survey's tags JSON and sends the list of label codes.
            // When tags are empty or parse to no entries, no request is sent and nothing is posted
            // to the UI.
            case 1048837:
                try {
                    SynSrvy srvy = (SynSrvy) msg.obj;
                    Hashtable<String, Object> params = new Hashtable<String, Object>();
                    if (!TextUtils.isEmpty(srvy.getTags())) {
                        List<LabelCode> tags = JsonHelper.getInstance().fromJson(new TypeToken<List<LabelCode>>() {
                        }.getType(), srvy.getTags());
                        if (tags != null && tags.size() > 0) {
                            List<String> tagNos = new ArrayList<String>();
                            for (LabelCode tag : tags) {
                                tagNos.add(tag.getLabelCode());
                            }
                            params.put("labelCode", tagNos);
                            VerCodeTask task = new VerCodeTask();
                            VerCodeTask.CommonResponse response = task.execute(params, getActivity());
                            Message msgNext = new Message();
                            if (response != null && response.isOk()) {
                                // arg1 == 1 continues to the delegate step with delegateUserId.
                                // Any other value reports the server code and message as a toast.
                                if (msg.arg1 == 1) {
                                    msgNext.obj = srvy;
                                    msgNext.arg1 = delegateUserId;
                                    msgNext.what = 1048836;
                                    sendWorkerMessage(msgNext);
                                } else {
                                    msgNext.what = 1048837;
                                    msgNext.arg1 = response.getCode();
                                    msgNext.obj = response.getMsg();
                                    sendMessage(msgNext);
                                }

                            } else {
                                msgNext.what = 1048837;
                                // With no response, the code falls back to 0 and the message to
                                // the network error text.
                                msgNext.arg1 = response == null ? 0 : response.getCode();
                                msgNext.obj = response == null ? HttpConstants.NETWORK_ERROR_MESSAGE : response.getMsg();
                                sendMessage(msgNext);
                            }
                        }
                    }
                } catch (RxAppException e) {
                    e.printStackTrace();
                }
                break;
            // Delete-log report: sends the Dellog fields to the server. A success removes the log
            // row; a failure, a null response or a caught exception does not remove it.
            case 1048838:
                try {
                    DellogDao dellogDao;
                    Dellog dellog = (Dellog) msg.obj;
                    DelSrvyLogTask task = new DelSrvyLogTask();
                    Hashtable<String, Object> params = new Hashtable<String, Object>();
                    params.put("deviceType", dellog.getDeviceType());
                    params.put("imei", dellog.getImei());
                    params.put("bizId", dellog.getBizId());
                    params.put("bizNo", dellog.getPlyNo());
                    params.put("createNo", dellog.getCreatorNo());
                    params.put("createDate", dellog.getCreateDate());
                    DelSrvyLogTask.CommonResponse response = task.send(params, getActivity());
                    dellogDao = new DellogDao(getActivity());
                    if (response != null) {
                        if (response.isOk()) {
                            // 删除日志表中数据
                            dellogDao.remove(dellog);
                        } else {
                            // Both the failure case and the null-response case save the log row
                            // again.
                            dellogDao.save(dellog);
                        }
                    } else {
                        dellogDao.save(dellog);
                    }
                } catch (RxAppException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the main thread and holds all view work for the worker steps. Several codes mean
     * different things here than in onWorkerMessage.
     */
    @Override
    public void onMessage(Message msg) {
        super.onMessage(msg);
        switch (msg.what) {
            case 1048832:
                // The pull-up path: 1048832 means "load next page" here, while in onWorkerMessage the
                // same code means "sync".
                loadMore();
                break;
            // Closes the pull indicator, reloads both lists unpaged and refreshes the adapters and
            // tab labels.
            case 1048833:
                dealList.onRefreshComplete();
                reloadSurveys();
                refreshCounts();
                break;
            case 1048834:
                dealList.onRefreshComplete();
                ToastUtils.showToast(getActivity(), "\u6ca1\u6709\u66f4\u591a\u4e86");
                break;
            // Shows the submission dialog; cancelable(false) keeps back presses from closing it
            // until a later dismiss message arrives.
            case 1048835:
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                progressDialog = new MaterialDialog.Builder(getActivity())
                        .title("\u63d0\u4ea4\u8865\u5f55")
                        .content("\u6b63\u5728\u63d0\u4ea4\u8865\u5f55\u6570\u636e\uff0c\u8bf7\u7a0d\u540e...")
                        .cancelable(false).build();
                progressDialog.show();
                break;
            case 1048837:
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // msg.obj must be non-null, since toString is called on it directly.
                ToastUtils.showToast(getActivity(), msg.obj.toString());
                break;
            case 1048836:
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                break;
            // Builds the chooser from assignableUsers, skipping the current user again. The worker
            // applied the same filter, so the names list and assignableUsers line up one-to-one,
            // and a clicked position indexes assignableUsers correctly.
            case 1048838:
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                SynSrvy srvy = (SynSrvy) msg.obj;
                if (assignableUsers != null) {
                    if (assignableUsers.size() > 0) {
                        List<String> names = new ArrayList<String>();
                        for (FindUser user : assignableUsers) {
                            if (!user.getUserName().equals(NxtApp.instance.userName)) {
                                names.add(user.getUserName());
                            }
                        }
                        showDelegateChooser(names, srvy);
                    } else {
                        // An empty user list is reported as a toast through the 1048837 handler.
                        Message msgNext = new Message();
                        msgNext.what = 1048837;
                        msgNext.obj = "没有可以委托的人!";
                        sendMessage(msgNext);
                    }
                }
                break;
            case 1048840:
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // Unlike the submission dialog, this one also turns off cancel on touch outside.
                progressDialog = new MaterialDialog.Builder(getActivity())
                        .title("正在委托")
                        .content("正在获取委托人信息，请稍后...")
                        .cancelable(false).build();
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                break;
            // Reloads both lists and counts after a single survey has been stored.
            case 1048841:
                reloadSurveys();
                refreshCounts();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the user names in a list dialog. More than eight names pass 0.6 as the height argument
     * to DialogHelper.showDialog; otherwise 0 is passed. Picking a name sets delegateUserId, shows
     * the upload dialog and posts an UploadEvent for the survey.
     */
    public void showDelegateChooser(List<String> listdata, final SynSrvy srvy) {
        DialogHelper helper = new DialogHelper(getActivity());
        View view = getActivity().getLayoutInflater().inflate(
                R.layout.dialog_list_item, null);
        ListView listview = (ListView) view.findViewById(R.id.lv_listview);
        TextView title = (TextView) view.findViewById(R.id.tv_title);
        title.setText("请选择要委托的人员");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                R.layout.item_category_type, listdata);
        listview.setAdapter(adapter);
        double listheight = 0;
        if (listdata.size() > 8) {
            listheight = 0.6;
        }
        Dialog dialog = helper.showDialog(view, listheight, 0.8);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The position indexes assignableUsers, which matches the names list as built in
                // the 1048838 handler. parseInt throws if the user id is not a decimal number.
                String userId = assignableUsers.get(position).getUserId();
                delegateUserId = Integer.parseInt(userId);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                progressDialog = new MaterialDialog.Builder(getActivity())
                        .title("\u6570\u636e\u4e0a\u62a5")
                        .content("\u6b63\u5728\u4e0a\u62a5\u6570\u636e\uff0c\u8bf7\u7a0d\u540e...")
                        .cancelable(false).build();
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                // 上传
                UploadEvent event = new UploadEvent();
                event.setType("Survey");
                event.setOperation("Upload");
                event.setData(srvy);
                EventBus.getDefault().post(event);
                // The chooser is dismissed after the event is posted, and the upload dialog stays
                // up until a later dismiss or error event.
                dialog.dismiss();
            }
        });
    }

    /**
     * Shows the delegate response code and message in a dialog with only the right button visible.
     * Pressing it reloads the lists in the background and closes the dialog.
     */
    public void showDelegateResult(DelegateTask.CommonResponse res) {
        DialogHelper helper = new DialogHelper(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_login_msg, null);
        TextView textView = (TextView) view.findViewById(R.id.tv_content);
        TextView submit = (TextView) view.findViewById(R.id.btn_left);
        submit.setVisibility(View.GONE);
        TextView quit = (TextView) view.findViewById(R.id.btn_right);
        textView.setText("  " + "信息代码(" + res.getCode() + ")" + "：" + res.getMsg());
        quit.setText("确定");
        quit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 委托后刷新查勘状态
                startRefresh();
                helper.dismissDialog();
            }
        });
        Dialog dialog = helper.showDialog(view, 0, 0.8);
        helper.disableOutsideCancel();
        // Returning true for every key consumes them all, including back, so the dialog can be
        // closed only by its button.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // 返回键不让返回
                return true;
            }
        });
    }

    /**
     * Reacts only to upload type 2, biz type 2 with isuploading == -1. It dismisses any progress
     * dialog and toasts the error text; appending "" turns a null errorMsg into the text "null".
     */
    public void onEventMainThread(ServiceToAdapterEvent event) {
        if ((event.getUploadType() == 2) && event.getBizType() == 2 && event.getUploadCaseStatus().isuploading == -1) {
            // 接收到错误信息时，隐藏progressDialog
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            ToastUtils.showToast(getActivity(), event.getUploadCaseStatus().errorMsg + "");
        }
    }
}
