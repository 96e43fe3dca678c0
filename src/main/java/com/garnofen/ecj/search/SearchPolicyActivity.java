/*
 * Searches past records of one of two kinds by category, date range and a free-text condition,
 * shows the results page by page in a pull-to-refresh list, and opens PreviewShapeActivity for a
 * row the user uploads. The searchType extra picks the kind: "Insure" selects category type 1,
 * InsureRecordTask, InsureListAdapter and the policies list, while any other value selects type 2,
 * SurveyRecordTask, SurveyListAdapter and surveys. onCreate loads the categories, and the form's
 * click handlers fill in the category and dates. queryRecords then starts a background task whose
 * UI-thread callback hides the form and appends the page. pageIndex, queryTask and previewTask are
 * shared with the inner tasks, which clear the task fields when they finish or are cancelled.
 */
package com.garnofen.ecj.search;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.garnofen.ecj.R;
import com.garnofen.ecj.adapter.InsureListAdapter;
import com.garnofen.ecj.adapter.SurveyListAdapter;
import com.garnofen.ecj.application.CrashHandler;
import com.garnofen.ecj.db.dao.CategoryDao;
import com.garnofen.ecj.dialog.DialogHelper;
import com.garnofen.ecj.db.entity.Category;
import com.garnofen.ecj.db.entity.SynPly;
import com.garnofen.ecj.db.entity.SynSrvy;
import com.garnofen.ecj.framework.base.BaseWorkerFragmentActivity;
import com.garnofen.ecj.framework.base.RxAppException;
import com.garnofen.ecj.framework.toast.ToastUtils;
import com.garnofen.ecj.protocol.PreviewShapeTask;
import com.garnofen.ecj.protocol.SearchInsureRecordTask;
import com.garnofen.ecj.protocol.SearchSurveyRecordTask;
import com.garnofen.ecj.pulltorefresh.PullToRefreshBase;
import com.garnofen.ecj.pulltorefresh.PullToRefreshListView;
import com.garnofen.ecj.util.DatePickerUtils;


import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

public class SearchPolicyActivity extends BaseWorkerFragmentActivity implements
		View.OnClickListener {
	/**
	 * Set from the intent in onCreate; only the exact value "Insure" takes the insure path, and
	 * every other value takes the survey path.
	 */
	private String searchType = "";
	private TextView titleView;
	private PullToRefreshListView listView;
	/**
	 * Besides holding the form, its visibility records which view is showing: GONE means the
	 * result list is up, and goBack reads this.
	 */
	private ScrollView formLayout;
	/**
	 * The two date views hold yyyy-MM-dd text that is parsed back with dateFormat to bound each
	 * other's picker; elseText is the free-text query condition.
	 */
	private TextView startTimeView, endTimeView,elseText, confirmButton;
	/**
	 * Both adapters are null until the first non-empty page arrives, and a new one is built for
	 * each later non-empty page.
	 */
	private SurveyListAdapter surveyAdapter;
	private InsureListAdapter insureAdapter;

	/**
	 * Used only from UI-thread click handlers here, which matters because SimpleDateFormat
	 * instances are not thread-safe.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	
	/**
	 * Holds only second-level categories, filled by loadCategories.
	 */
	private List<Category> categories = new ArrayList<Category>();
	/**
	 * Written by the category dialog; queryRecords refuses to start while it is empty.
	 */
	private String categoryName;
	// 当前页数
	private int pageIndex = 0;
	// 当前查询任务
	private AsyncTask queryTask = null;
	//列表清单
	private List<SynPly> policies=new ArrayList<SynPly>();
	/**
	 * Rows accumulated across pages; cleared when page 0 arrives and handed whole to the adapter
	 * after each page.
	 */
	private List<SynSrvy> surveys=new ArrayList<SynSrvy>();
	// 当前预览任务
	private PreviewTask previewTask = null;
	//当前选择
	private SynPly selectedPolicy;
	/**
	 * The row whose upload started the current preview; showPreview passes it to
	 * PreviewShapeActivity together with the result.
	 */
	private SynSrvy selectedSurvey;

	/**
	 * The searchType argument travels as the "searchType" extra that onCreate reads back.
	 */
	public static void start(Context context, String searchType) {
		Intent intent = new Intent(context, SearchPolicyActivity.class);
		intent.putExtra("searchType", searchType);
		context.startActivity(intent);
	}

	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// searchType must be read before loadCategories uses it, and the layout must be set before
		// initTitleBar and initViews look up views.
		searchType = getIntent().getStringExtra("searchType");
		this.setContentView(R.layout.activity_search_policy);
		CrashHandler.getInstance().trackActivity(this);
		this.initTitleBar();
		this.initViews();
		this.loadCategories();
	}

	private void initTitleBar() {
		this.titleView = (TextView) findViewById(R.id.tv_centre);
		this.titleView.setText("历史任务检索");
		View backButton = findViewById(R.id.iv_left);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goBack();
			}
		});
	}

	@Override
	public void onBackPressed() {
		goBack();
	}

	/**
	 * When the form is hidden, back shows it again over the results and restores the search title;
	 * the activity finishes only when the form is already visible.
	 */
	private void goBack() {
		if (formLayout != null && formLayout.getVisibility() == View.GONE) {
			titleView.setText("历史任务检索");
			formLayout.setVisibility(View.VISIBLE);
		} else {
			this.finish();
		}
	}

	private void initViews() {
		// 表单布局
		this.formLayout = (ScrollView) findViewById(R.id.scrollLayout);
		// 险种
		TextView tv_type_of_insurance = (TextView) findViewById(R.id.tv_type_of_insurance);

		// 起始时间
		this.startTimeView = (TextView) findViewById(R.id.edt_start_time);

		startTimeView.setOnClickListener(this);
		// 结束时间
		this.endTimeView = (TextView) findViewById(R.id.edt_end_time);
		endTimeView.setOnClickListener(this);

		findViewById(R.id.latestOneMonth).setOnClickListener(this);
		findViewById(R.id.latestTwoMonth).setOnClickListener(this);
		findViewById(R.id.latestThreeMonth).setOnClickListener(this);
		tv_type_of_insurance.setOnClickListener(this);

		this.confirmButton = (TextView) findViewById(R.id.confirm);
		confirmButton.setOnClickListener(this);
		
		this.elseText=(TextView) findViewById(R.id.etElse);

		// 列表视图
		this.listView = (PullToRefreshListView) findViewById(R.id.list);

		// Pulling down reloads page 0, and pulling up requests page pageIndex, which counts the
		// non-empty pages received so far; after two such pages it is 2, so a pull-up asks for
		// "2".
		this.listView.setMode(PullToRefreshBase.Mode.BOTH);
		this.listView
		.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

						@Override
						public void onPullDownToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							refreshFirstPage();
						}

						@Override
						public void onPullUpToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							loadNextPage(pageIndex);
						}
					});
	}

	private void refreshFirstPage() {
		// Resetting the field makes the result handler clear the old rows before adding the fresh
		// page 0.
		this.pageIndex = 0;
		// 重新请求
		queryRecords(pageIndex);
	}

	private void loadNextPage(int pageNo) {
		// 重新请求
		queryRecords(pageNo);
	}

	/**
	 * Top categories have parent code "0", and only their children are added, so categories never
	 * holds a top-level entry. The list is not cleared first, so each call appends another copy;
	 * onCreate calls it once.
	 */
	public void loadCategories() {
		CategoryDao cateDao = new CategoryDao(this);
		// 承保使用类型 1，查勘使用类型 2
		if (searchType.equals("Insure")) {
			List<Category> superCategory = cateDao.findByParentCode("0",
					1);
			for (Category category : superCategory) {
				List<Category> categoryList = cateDao.findByParentCode(
						category.getCategoryCode(), 1);
				this.categories.addAll(categoryList);
			}
		} else {
			List<Category> superCategory = cateDao.findByParentCode("0",
					2);
			for (Category category : superCategory) {
				List<Category> categoryList = cateDao.findByParentCode(
						category.getCategoryCode(), 2);
				this.categories.addAll(categoryList);
			}
		}
	}

	public void showCategoryDialog(final TextView typeLabel,
			final List<Category> categories) {
		// The empty case goes through the base class's sendMessage, and onMessage matches the same
		// what code and toasts msg.obj.
		if (categories == null || categories.size() == 0) {
			Message message = new Message();
			message.what = 1048834;
			message.obj = "没有险种数据,请联系企业管理员添加!";
			this.sendMessage(message);
			return;
		}

		DialogHelper d = new DialogHelper(this);

		View contentView = this.getLayoutInflater().inflate(
				R.layout.dialog_list_item, null);

		ListView listView = (ListView) contentView
				.findViewById(R.id.lv_listview);

		// ArrayAdapter renders each Category through its toString.
		ArrayAdapter<Category> adapter = new ArrayAdapter<Category>(this,
				R.layout.item_category_type, categories);

		listView.setAdapter(adapter);

		// Lists with more than eight entries pass 0.6 as DialogHelper's first size factor and
		// shorter ones pass 0; the second factor is always 0.8.
		double scale = categories.size() > 8 ? 0.6 : 0;
		final Dialog dialog = d.showDialog(contentView, scale, 0.8);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The handler sets both the label and categoryName, but queryRecords reads only
				// categoryName.
				Category category = categories.get(position);
				typeLabel.setText(category.getCategoryName());
				categoryName=category.getCategoryName();
				dialog.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_type_of_insurance:
			showCategoryDialog((TextView) v, categories);
			break;

		case R.id.edt_start_time:
			// The start picker has no lower bound. Its upper bound is the current end date, or now
			// when the end is empty or fails to parse, since the ParseException leaves nowDate
			// unchanged.
			long nowDate = System.currentTimeMillis();

			String maxStr = endTimeView.getText().toString();
			if (!TextUtils.isEmpty(maxStr)) {
				try {
					nowDate = dateFormat.parse(maxStr).getTime();
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}

			Calendar max = Calendar.getInstance();
			max.setTimeInMillis(nowDate);

			DatePickerUtils.showDatePicker((TextView) v, null, max,
					new DatePickerUtils.DateSelectListener() {

						@Override
						public void onRangeSelected(String date) {

						}

						@Override
						public void onDateSelected(String date) {

						}
					});
			break;

		case R.id.edt_end_time:
			long today = System.currentTimeMillis();
			// The end picker is bounded above by today and below by the start date; with no start
			// date, or one that fails to parse, the lower bound stays at 1 ms after the epoch.
			long startDate = 1;
			
			String minStr = startTimeView.getText().toString();
			if (!TextUtils.isEmpty(minStr)) {
				try {
					startDate = dateFormat.parse(minStr).getTime();
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}

			Calendar earliest = Calendar.getInstance();
			earliest.setTimeInMillis(startDate);

			Calendar latest = Calendar.getInstance();
			latest.setTimeInMillis(today);

			DatePickerUtils.showDatePicker((TextView) v, earliest, latest,
					new DatePickerUtils.DateSelectListener() {

						@Override
						public void onRangeSelected(String date) {

						}

						@Override
						public void onDateSelected(String date) {

						}
					});
			break;

		case R.id.confirm:
			// Confirm always restarts at page 0, so the result handler replaces the rows instead
			// of appending to them.
			pageIndex=0;
			queryRecords(pageIndex);
			break;

		// Each preset calls setDateRange with a negative month offset, which moves the start date
		// back while the end date becomes today.
		case R.id.latestTwoMonth:
			setDateRange(0, -3, 0);
			break;
		case R.id.latestOneMonth:
			setDateRange(0, -1, 0);
			break;
		case R.id.latestThreeMonth:
			setDateRange(0, -6, 0);
			break;
		}

	}

	/**
	 * The end is now, and the start is now shifted by the offsets in the order year, month, day.
	 * Calendar.add clamps the day, so going back one month from the 31st into a 30-day month gives
	 * the 30th.
	 */
	private void setDateRange(int year, int month, int day) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		Date endDate = calendar.getTime();
		endTimeView.setText(dateFormat.format(endDate));

		calendar.add(Calendar.YEAR, year);
		calendar.add(Calendar.MONTH, month);
		calendar.add(Calendar.DATE, day);

		Date startDate = calendar.getTime();
		startTimeView.setText(dateFormat.format(startDate));
	}

	/**
	 * 执行请求
	 */
	public void queryRecords(int pageIndex) {
		// Stays disabled until the task's result handler re-enables it, or is re-enabled at once
		// when no category is chosen. The pageIndex parameter shadows the field and is only the
		// page number sent; the handler reads the field to decide whether to clear.
		this.confirmButton.setEnabled(false);
		String startTime = this.startTimeView.getText().toString();
		String endTime = this.endTimeView.getText().toString();
		String elseContent = this.elseText.getText().toString();
		
		if (TextUtils.isEmpty(categoryName)) {
		 com.frame.util.ToastUtils.showToastWithGravity(this, "险种不能为空!", Gravity.CENTER);
			this.confirmButton.setEnabled(true);
			return;
		}
		
		// Passing a String[] as the varargs array keeps its runtime type, so the (String[]) cast
		// in doInBackground succeeds. The order category, start, end, condition, page is the order
		// fetchInsureRecords and fetchSurveyRecords read by index.
		if (searchType.equals("Insure")) {
			this.queryTask = new InsureRecordTask(this);
			((InsureRecordTask) this.queryTask).execute(new String[] { categoryName, startTime,
					endTime, elseContent, String.valueOf(pageIndex) });
		} else {
			this.queryTask = new SurveyRecordTask(this);
			((SurveyRecordTask) this.queryTask).execute(new String[] { categoryName, startTime,
					endTime, elseContent, String.valueOf(pageIndex) });
		}
	}

	/**
	 * 处理提示消息
	 */
	@Override
	public void onMessage(Message msg) {
		super.onMessage(msg);
		// Only the code sent by showCategoryDialog is handled here; every other message goes only
		// to the base class.
		if (msg.what == 1048834) {
			ToastUtils.showToast(this, msg.obj.toString());
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * A running query or preview is cancelled with the screen, and its dialog closed.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if (this.queryTask != null && !this.queryTask.isCancelled()) {
			// queryRecords assigns only these two task types to queryTask, so the else branch
			// always holds a SurveyRecordTask.
			if (this.queryTask instanceof InsureRecordTask) {
				((InsureRecordTask) this.queryTask).progressDialog.dismiss();
			} else {
				((SurveyRecordTask) this.queryTask).progressDialog.dismiss();
			}
			this.queryTask.cancel(true);
			this.queryTask = null;
		}
		// previewTask is cleared by the task itself on completion or cancellation, so a non-null
		// value here means a preview is still pending.
		if (this.previewTask != null) {
			this.previewTask.progressDialog.dismiss();
			this.previewTask.cancel(true);
		}
	}

	/**  
	* 请求保单历史列表
	*/
	@SuppressLint("StaticFieldLeak")  
	class InsureRecordTask extends AsyncTask<Object, Void, Object> {
		/**
		 * Used for the dialog and the request; it is set to null after the result or a
		 * cancellation, so a finished task no longer references the activity.
		 */
		private Context context;
		/**
		 * Created in onPreExecute as non-cancelable, so the screen is blocked until the result
		 * arrives or the task is cancelled.
		 */
		private ProgressDialog progressDialog;

		InsureRecordTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(this.context);
			progressDialog.setMessage("请稍后...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected Object doInBackground(Object... params) {
			// Runs off the UI thread and only performs the request; all view changes wait for
			// onPostExecute.
			return this.fetchInsureRecords((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			this.showInsureRecords((SearchInsureRecordTask.CommonResponse) result);
		}

		protected SearchInsureRecordTask.CommonResponse fetchInsureRecords(String... param) {
			String categoryName = param[0];
			String startTime = param[1];
			String endTime = param[2];
			String queryCondition = param[3];
			String pageNo = param[4];
			
			// Hashtable rejects null values, and all five values here are strings read from view
			// text or the checked category name.
			Hashtable<String, Object> data = new Hashtable<String, Object>();
			data.put("categoryItemName", categoryName);
			data.put("startDate", startTime);
			data.put("endDate", endTime);
			data.put("queryCondition", queryCondition);
			data.put("page", pageNo);
			SearchInsureRecordTask.CommonResponse response;
			// On RxAppException the UI thread still receives a response, one whose message carries
			// the error type, instead of the task failing.
			try {
				response = new SearchInsureRecordTask().execute(data,
						this.context.getApplicationContext());
			} catch (RxAppException e) {
				e.printStackTrace();
				response = new SearchInsureRecordTask.CommonResponse();
				response.setMsg("应用错误：" + e.getType());
			}
			return response;
		}

		protected void showInsureRecords(SearchInsureRecordTask.CommonResponse response) {
			super.onPostExecute(response);
			// Cleared first, so onDestroy no longer treats a finished task as running.
			queryTask = null;
			this.progressDialog.dismiss();
			confirmButton.setEnabled(true);

			// A good response with rows shows them; a good response with an empty list shows a
			// toast; a response that is not ok toasts its own message.
			if (response != null && response.isOk()) {
				if (response.bean != null
						&& response.bean.getList() != null) {

					if (response.bean.getList().size() > 0) {
						titleView.setText("历史结果");
						formLayout.setVisibility(View.GONE);

						// Upload records the row and starts a PreviewTask with its id, replacing
						// whatever previewTask held.
						insureAdapter = new InsureListAdapter(SearchPolicyActivity.this) {

							@Override
							public void upload(SynPly policy) {
								super.upload(policy);

								selectedPolicy = policy;

								previewTask = new PreviewTask(
										SearchPolicyActivity.this);
								previewTask
										.execute(new String[] { policy.getId() });
							}
						};
						listView.setAdapter(insureAdapter);
						// 清清单
						if (pageIndex == 0) {
							policies.clear();
						}
						// 重新添加
						policies.addAll(response.bean.getList());
						pageIndex++;
					} else {
						// An empty page at pageIndex 0 leaves the form visible and says there is
						// no data; a later empty page keeps the current rows and says there are no
						// more.
						Toast.makeText(this.context,
								(pageIndex > 0 ? "没有更多了" : "无查询数据"),
								Toast.LENGTH_SHORT).show();
					}

					// After every page the adapter receives the whole accumulated list; this is
					// skipped while no adapter has been built yet.
					if (insureAdapter != null) {
						// 页面刷新
						insureAdapter.setItems(policies);
						insureAdapter.notifyDataSetChanged();
					}
				}
			} else if (response != null) {
				Toast.makeText(this.context, response.getMsg(),
						Toast.LENGTH_SHORT).show();
			}
			// Ends the pull-to-refresh animation on every outcome, failures included.
			listView.onRefreshComplete();
			this.context = null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			this.context = null;
			queryTask = null;
			this.progressDialog.dismiss();
		}
	}

	/**  
	* 请求查勘历史列表
	*/
	@SuppressLint("StaticFieldLeak")  
	class SurveyRecordTask extends AsyncTask<Object, Void, Object> {
		/**
		 * Works exactly like InsureRecordTask; it differs only in the request class, the surveys
		 * list and SurveyListAdapter.
		 */
		private Context context;
		private ProgressDialog progressDialog;

		SurveyRecordTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(this.context);
			progressDialog.setMessage("请稍后...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected Object doInBackground(Object... params) {
			return this.fetchSurveyRecords((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			this.showSurveyRecords((SearchSurveyRecordTask.CommonResponse) result);
		}

		protected SearchSurveyRecordTask.CommonResponse fetchSurveyRecords(String... param) {
			String categoryName = param[0];
			String startTime = param[1];
			String endTime = param[2];
			String queryCondition = param[3];
			String pageNo = param[4];
			// Uses the same request keys as the insure search, so both searches take identical
			// form input.
			Hashtable<String, Object> data = new Hashtable<String, Object>();
			data.put("categoryItemName", categoryName);
			data.put("startDate", startTime);
			data.put("endDate", endTime);
			data.put("queryCondition", queryCondition);
			data.put("page", pageNo);
			SearchSurveyRecordTask.CommonResponse response;
			try {
				response = new SearchSurveyRecordTask().execute(data,
						this.context.getApplicationContext());
			} catch (RxAppException e) {
				e.printStackTrace();
				response = new SearchSurveyRecordTask.CommonResponse();
				response.setMsg("应用错误：" + e.getType());
			}
			return response;
		}

		protected void showSurveyRecords(SearchSurveyRecordTask.CommonResponse response) {
			super.onPostExecute(response);
			// Cleared first, so onDestroy no longer treats a finished task as running.
			queryTask = null;
			this.progressDialog.dismiss();
			confirmButton.setEnabled(true);

			if (response != null && response.isOk()) {
				if (response.bean != null
						&& response.bean.getList() != null) {

					if (response.bean.getList().size() > 0) {
						titleView.setText("历史结果");
						formLayout.setVisibility(View.GONE);

						// Upload records the survey and starts a PreviewTask with its id.
						surveyAdapter = new SurveyListAdapter(SearchPolicyActivity.this) {

							@Override
							public void upload(SynSrvy survey) {
								super.upload(survey);

								selectedSurvey = survey;

								previewTask = new PreviewTask(
										SearchPolicyActivity.this);
								previewTask
										.execute(new String[] { survey.getId() });
							}
						};
						listView.setAdapter(surveyAdapter);
						// 清清单
						if (pageIndex == 0) {
							surveys.clear();
						}
						// 重新添加
						surveys.addAll(response.bean.getList());
						pageIndex++;
					} else {
						Toast.makeText(this.context,
								(pageIndex > 0 ? "没有更多了" : "无查询数据"),
								Toast.LENGTH_SHORT).show();
					}

					// After every page the adapter receives the whole accumulated survey list.
					if (surveyAdapter != null) {
						// 页面刷新
						surveyAdapter.setItems(surveys);
						surveyAdapter.notifyDataSetChanged();
					}
				}
			} else if (response != null) {
				Toast.makeText(this.context, response.getMsg(),
						Toast.LENGTH_SHORT).show();
			}
			listView.onRefreshComplete();
			this.context = null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			this.context = null;
			queryTask = null;
			this.progressDialog.dismiss();
		}
	}

	/**  
	* 保单资料照片预览
	*/
	@SuppressLint("StaticFieldLeak")  
	class PreviewTask extends AsyncTask<Object, Void, Object> {
		/**
		 * Set to null after showPreview or a cancellation, so the finished task no longer
		 * references the activity.
		 */
		private Context context;
		private ProgressDialog progressDialog;

		PreviewTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(this.context);
			progressDialog.setMessage("请稍后...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected Object doInBackground(Object... params) {
			return this.fetchPreview((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			this.showPreview((PreviewShapeTask.CommonResponse) result);
		}

		protected PreviewShapeTask.CommonResponse fetchPreview(String... param) {
			String id = param[0] ;// 需要的参数
			// Only the id of the uploaded row is sent.
			Hashtable<String, Object> data = new Hashtable<String, Object>();
			data.put("id", id);
			PreviewShapeTask.CommonResponse response;
			try {
				response = new PreviewShapeTask().execute(data,
						this.context.getApplicationContext());
			} catch (RxAppException e) {
				e.printStackTrace();
				response = new PreviewShapeTask.CommonResponse();
				response.setMsg("应用错误：" + e.getType());
			}
			return response;
		}

		protected void showPreview(PreviewShapeTask.CommonResponse response) {
			super.onPostExecute(response);
			// Cleared before any UI work, so onDestroy skips a finished preview.
			previewTask = null;
			this.progressDialog.dismiss();

			if (response != null && response.isOk()) {
				if (response.bean != null) {
					if (response.bean.size() > 0) {
						// searchType picks selectedPolicy or selectedSurvey, matching whichever
						// adapter's upload set it.
						PreviewShapeActivity.start(this.context, searchType,
								response.bean,
								searchType.equals("Insure") ? selectedPolicy : selectedSurvey);
					} else {
						// With an empty result no screen opens and a toast says there is no data.
						Toast.makeText(this.context, "无查询数据",
								Toast.LENGTH_SHORT).show();
					}
				}
			} else if (response != null) {
				Toast.makeText(this.context, response.getMsg(),
						Toast.LENGTH_SHORT).show();
			}
			this.context = null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			this.context = null;
			previewTask = null;
			this.progressDialog.dismiss();
		}
	}
}
