/*
 * Shows the locally stored insurance policies in three tabs: pending (status "2"), completed ("3")
 * and uploading ("4"). It also runs the network work behind them. Lists are read from SynPlyDao,
 * and pull-to-refresh, EventBus events and activity results turn into integer-coded messages.
 * onWorkerMessage handles those messages on the worker: it downloads categories, syncs policies,
 * fetches one policy's full record, loads delegate users, delegates and reports deletions.
 * onMessage handles them on the UI thread: it reloads lists, shows and dismisses dialogs and shows
 * toasts. The same number can mean different things in the two handlers; for example 1048836
 * delegates on the worker but only dismisses the dialog on the UI. Both handlers share the list
 * fields, pageIndex, users, receivePersonId and the one progressDialog.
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
import com.garnofen.ecj.adapter.InsureAdapter;
import com.garnofen.ecj.adapter.PlyUploadAdapter;
import com.garnofen.ecj.application.NxtApp;
import com.garnofen.ecj.common.CommonData;
import com.garnofen.ecj.db.dao.CategoryDao;
import com.garnofen.ecj.db.dao.DellogDao;
import com.garnofen.ecj.db.dao.InsurantDao;
import com.garnofen.ecj.db.dao.PhotoDao;
import com.garnofen.ecj.db.dao.PhotoFileDao;
import com.garnofen.ecj.db.dao.ShapeDao;
import com.garnofen.ecj.db.dao.SynPlyDao;
import com.garnofen.ecj.db.entity.Category;
import com.garnofen.ecj.db.entity.Dellog;
import com.garnofen.ecj.db.entity.Insurant;
import com.garnofen.ecj.db.entity.Photo;
import com.garnofen.ecj.db.entity.PhotoFile;
import com.garnofen.ecj.db.entity.Shape;
import com.garnofen.ecj.db.entity.SynPly;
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
import com.garnofen.ecj.protocol.AdditionalTask;
import com.garnofen.ecj.protocol.DelPlyLogTask;
import com.garnofen.ecj.protocol.DelegateTask;
import com.garnofen.ecj.protocol.FindUserTask;
import com.garnofen.ecj.protocol.InitDataTask;
import com.garnofen.ecj.protocol.SynPlyTask;
import com.garnofen.ecj.pulltorefresh.PullToRefreshBase;
import com.garnofen.ecj.pulltorefresh.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;

public class InsureListFragment extends WorkerFragment {
	private RadioGroup statusGroup;
	private RadioButton dealRadio;
	private RadioButton completeRadio;
	private RadioButton uploadingRadio;
	private PullToRefreshListView dealList;
	private InsureAdapter dealAdapter;
	private ListView completeList;
	private InsureAdapter completeAdapter;
	private RecyclerView uploadList;
	private PlyUploadAdapter uploadAdapter;
	private ProgressBar progressBar;
	/**
	 * Created in onCreateView before loadData, which queries it at once.
	 */
	private SynPlyDao plyDao;
	/**
	 * Policy picked through the "3" operation; it is kept until SearchEntrustActivity returns for
	 * request 1000 and is then posted in an upload event.
	 */
	private SynPly selectedPly;
	/**
	 * Pending rows shown in the first tab; loadMore appends to it, while reloadLists and a
	 * successful sync replace it.
	 */
	private List<SynPly> dealPlyList = new ArrayList<SynPly>();
	/**
	 * Full pending set, read only for the count in the pending tab title.
	 */
	private List<SynPly> dealCountList = new ArrayList<SynPly>();
	private List<SynPly> completePlyList = new ArrayList<SynPly>();
	private List<SynPly> uploadPlyList = new ArrayList<SynPly>();
	/**
	 * Counts pages of pending rows read through findByStatusWithPaging; it only grows when a page
	 * returned rows.
	 */
	private int pageIndex = 0;
	/**
	 * One dialog shared by every step, so each step that shows a new one first dismisses the one
	 * before.
	 */
	MaterialDialog progressDialog = null;
	/**
	 * Filled by worker message 1048835 and read by UI message 1048838 and showReceiverDialog,
	 * which map list positions back to entries here.
	 */
	public List<FindUser> users = new ArrayList<FindUser>();
	/**
	 * Receiver chosen for a delegation; -1 until onActivityResult or showReceiverDialog sets it,
	 * and sent as arg1 to worker message 1048836.
	 */
	private int receivePersonId = -1;
	/**
	 * Non-null while a DataLoadTask runs; onLoadFinished clears it.
	 */
	private DataLoadTask loadTask = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A restored state is only logged; the lists are always read again from the database
		// below.
		if (savedInstanceState != null) {
			System.out.println("Restore");
		}
		plyDao = new SynPlyDao(getActivity());
		View v = inflater.inflate(R.layout.fragment_list, container, false);
		// initViews creates the adapters that loadData fills, so it must run first.
		initViews(v);
		loadData();
		// BOTH lets the list be pulled from either end, and each direction posts 1048832 to a
		// different handler. Pull-down goes to onWorkerMessage, which re-downloads category data and
		// then syncs policies. Pull-up goes to onMessage, which only pages further through the
		// local table.
		dealList.setMode(PullToRefreshBase.Mode.BOTH);
		dealList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				sendEmptyWorkerMessage(1048832);

			}

			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				sendEmptyMessageDelayed(1048832, 1000);

			}

		});
		// The pull-to-refresh list reports positions one ahead of its adapter, hence position - 1,
		// while the plain completed list below uses position as is.
		dealList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CommonEntity.plyEntity = dealAdapter.getPly(position - 1);
				NxtApp.instance.productName = "Insure";
				// Pending policies open with recordEditable true, while completed ones below open
				// with it false. CollectDetailActivity reads this flag together with plyEntity and
				// productName, so all three are set before starting it.
				NxtApp.instance.recordEditable = true;
				startActivity(new Intent(getActivity(),
						CollectDetailActivity.class));
			}
		});
		completeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CommonEntity.plyEntity = completeAdapter.getPly(position);
				NxtApp.instance.productName = "Insure";
				NxtApp.instance.recordEditable = false;
				startActivity(new Intent(getActivity(),
						CollectDetailActivity.class));
			}
		});
		// listStatus mirrors the shown tab as the same status strings the DAO queries use; any id
		// other than the two checked here selects the uploading tab.
		statusGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rb_deal_insure) {
					NxtApp.instance.listStatus = "2";
					dealList.setVisibility(View.VISIBLE);
					completeList.setVisibility(View.GONE);
					uploadList.setVisibility(View.GONE);
				} else if (checkedId == R.id.rb_complete_insure) {
					NxtApp.instance.listStatus = "3";
					dealList.setVisibility(View.GONE);
					completeList.setVisibility(View.VISIBLE);
					uploadList.setVisibility(View.GONE);
				} else {
					NxtApp.instance.listStatus = "4";
					dealList.setVisibility(View.GONE);
					completeList.setVisibility(View.GONE);
					uploadList.setVisibility(View.VISIBLE);
				}
			}
		});
		// Set after the listener is attached, so the pending tab starts visible with listStatus
		// "2".
		statusGroup.check(R.id.rb_deal_insure);
		// A failed registration is only printed and the view is still returned.
		try {
			EventBus.getDefault().register(this); // 注册订阅
		} catch (Exception e) {
			e.printStackTrace();
		}
		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Both unregister calls share one try, so if the first throws, the upload adapter stays
		// registered.
		try {
			EventBus.getDefault().unregister(this);
			EventBus.getDefault().unregister(uploadAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only marks for "Insure" reload the lists, in the background through startLoadTask.
	 */
	public void onEventMainThread(CollectMark mark) {
		if (mark.getMark().equals("Insure")) {
			startLoadTask();
		}
	}

	public void onEventMainThread(UpdateEvent e) {
		if (e.getType().equals("Insure")) {
			// Operation "2" fetches the full policy from the server. arg1 2 tells worker 1048834
			// to show the submission dialog and end with a toast. arg2 is the event's from value,
			// and 1 there also saves the server photos and opens the detail screen.
			if (e.getOperation().equals("2")) {
				Message message = new Message();
				message.obj = e.getData();
				message.arg1 = 2;
				message.arg2 = e.getFrom();
				message.what = 1048834;
				sendWorkerMessage(message);
			} else if (e.getOperation().equals("3")) {
				// Operation "3" keeps the policy and asks SearchEntrustActivity for a receiver;
				// the answer arrives in onActivityResult under request code 1000.
				selectedPly = (SynPly) e.getData();
				startActivityForResult(new Intent(getActivity(),
						SearchEntrustActivity.class).putExtra("bizType", "1"), 1000);
			} else if (e.getOperation().equals("Update")) {
				uploadAdapter.refreshItemById(e.getId());
			} else if (e.getOperation().equals("Gone")) {
				uploadAdapter.returnItemById(e.getId());
			} else if (e.getOperation().equals("Remove")) {
				uploadAdapter.removeItemById(e.getId());
			} else if (e.getOperation().equals("Delegate")) {
				Message message = new Message();
				message.obj = e.getData();
				message.arg1 = 1;
				message.what = 1048834;
				sendWorkerMessage(message);
			} else if (e.getOperation().equals("delete")) {
				// The event data here is a Dellog, which worker 1048838 reports to the server.
				Message message = new Message();
				message.obj = e.getData();
				message.what = 1048838;
				sendWorkerMessage(message);
			}
		}
	}

	private void initViews(View v) {
		progressBar = (ProgressBar) v.findViewById(R.id.DataProgress);
		statusGroup = v.findViewById(R.id.rg_status_insure);
		dealList = v.findViewById(R.id.lv_list_new);
		completeList = v.findViewById(R.id.lv_list_complete);
		uploadList = v.findViewById(R.id.lv_list_upload);
		// The RecyclerView shows no rows until it has a layout manager, so one is set before its
		// adapter.
		LinearLayoutManager layoutManager = new LinearLayoutManager(
				getActivity());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		uploadList.setLayoutManager(layoutManager);
		dealRadio = v.findViewById(R.id.rb_deal_insure);
		completeRadio = v.findViewById(R.id.rb_complete_insure);
		uploadingRadio = v.findViewById(R.id.rb_uploading_insure);
		// The pending and completed adapters differ only in the boolean passed here.
		dealAdapter = new InsureAdapter(getActivity(), false);
		completeAdapter = new InsureAdapter(getActivity(), true);
		uploadAdapter = new PlyUploadAdapter(getActivity());
		dealList.setAdapter(dealAdapter);
		completeList.setAdapter(completeAdapter);
		uploadList.setAdapter(uploadAdapter);
	}

	/**
	 * Without filtering only the first page of pending policies is loaded, and dealCountList
	 * holds the full set so the tab title can show the total. pageIndex only advances when a page
	 * actually returned rows, so an empty table keeps asking for page 0.
	 */
	private void loadData() {
		if (NxtApp.instance.filtering) {
			dealPlyList = plyDao.findByStatus("2");
			completePlyList = plyDao.findByStatus("3");
			uploadPlyList = plyDao.findByStatus("4");
		} else {
			dealCountList = plyDao.findByStatus("2");
			dealPlyList = plyDao.findByStatusWithPaging("2", pageIndex);
			if(dealPlyList!=null && dealPlyList.size()>0){
				pageIndex++;
			}
			completePlyList = plyDao.findByStatus("3");
		}

		dealAdapter.setPlys(dealPlyList);
		completeAdapter.setPlys(completePlyList);
		uploadAdapter.refresh();
		refreshViews();
	}

	/**
	 * Both branches reload every status in full; loadMore then goes on after the rows shown.
	 */
	private void reloadLists() {
		if (NxtApp.instance.filtering) {
			dealPlyList = plyDao.findByStatus("2");
			completePlyList = plyDao.findByStatus("3");
			uploadPlyList = plyDao.findByStatus("4");
		} else {
			dealPlyList = plyDao.findByStatus("2");
			completePlyList = plyDao.findByStatus("3");
			uploadPlyList = plyDao.findByStatus("4");
		}
	}

	/**
	 * The argument is the number of rows shown, so a page after a full reload holds only rows not
	 * shown yet. Rows are appended to what is already shown, and a null or empty page only
	 * shows the "no more" toast.
	 */
	public void loadMore() {
		// The offset is the number of rows already shown, so after reloadLists this reads past
		// every pending row and finds an empty page.
		List<SynPly> tmp = plyDao.findByStatusWithPaging("2", dealPlyList.size());
		if (tmp != null) {
			if (tmp.size() > 0) {
				dealPlyList.addAll(tmp);
				pageIndex++;
			} else {
				ToastUtils.showToast(getActivity(), "没有更多了");
			}
		} else {
			ToastUtils.showToast(getActivity(), "没有更多了");
		}
		dealAdapter.setPlys(dealPlyList);
		dealList.onRefreshComplete();
	}

	/**
	 * A call while a load is running is dropped, not queued, so the running load's result is what
	 * gets shown.
	 */
	public void startLoadTask() {
		if (loadTask == null) {
			loadTask = new DataLoadTask();
			loadTask.execute();
		}
	}

	/**
	 * The pending count comes from a fresh full query because dealPlyList may hold only the pages
	 * loaded so far. The completed count comes from the adapter, and the uploading count from
	 * CommonEntity.plyList rather than from this fragment's lists.
	 */
	public void refreshViews() {
		dealAdapter.setPlys(dealPlyList);
		dealList.onRefreshComplete();
		completeAdapter.setPlys(completePlyList);
		uploadAdapter.refresh();
		completeAdapter.notifyDataSetChanged();
		dealCountList = plyDao.findByStatus("2");
		dealRadio.setText("处理中(" + dealCountList.size() + ")");
		completeRadio.setText("已完成(" + completeAdapter.getCount() + ")");
		uploadingRadio.setText("上传中(" + CommonEntity.plyList.size() + ")");
	}

	/**
	 * Reads all statuses off the UI thread in doInBackground, and applies them to the views in
	 * onPostExecute on the UI thread.
	 */
	private class DataLoadTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.INVISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {
			// Nothing here reports an error, so onPostExecute receives null.
			reloadLists();
			return null;
		}

		@Override
		protected void onPostExecute(String errorMsg) {
			onLoadFinished(errorMsg);
		}

		/**
		 * loadTask is cleared before the isAdded check, so a later startLoadTask can start a new
		 * load even when this one finished after the fragment was detached.
		 */
		protected void onLoadFinished(String errorMsg) {
			super.onPostExecute(errorMsg);
			loadTask = null;
			// isAdded keeps refreshViews from touching views and getActivity once the fragment is
			// no longer attached.
			if (InsureListFragment.this != null
					&& InsureListFragment.this.isAdded()) {
				refreshViews();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1000:
			if (resultCode == Activity.RESULT_OK) {
				// The receiver id comes back as a string extra; Integer.parseInt throws if it is
				// not a number.
				receivePersonId = Integer.parseInt(data.getStringExtra("UserId"));
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				progressDialog = new MaterialDialog.Builder(getActivity()).title("数据上报")
						.content("正在上报数据，请稍后...").cancelable(false).build();
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
				// The upload itself is done by whatever subscribes to UploadEvent; this only posts
				// the chosen policy. The dialog is later closed by a ServiceToAdapterEvent error
				// or by another step.
				UploadEvent e = new UploadEvent();
				e.setType("Insure");
				e.setOperation("Upload");
				e.setData(selectedPly);
				EventBus.getDefault().post(e);
			}
			break;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		System.out.println("Store");
	}

	@Override
	public void onWorkerMessage(Message msg) {
		super.onWorkerMessage(msg);
		switch (msg.what) {
		case 1048832: // download category init data
			InitDataTask dataTask;
			try {
				Hashtable<String, Object> param = new Hashtable<String, Object>();
				dataTask = new InitDataTask();
				// Called with an empty parameter table; a null, failed or empty response leaves
				// the stored categories untouched.
				InitDataTask.CommonResponse dataRes = dataTask.execute(param,
						getActivity());
				if (dataRes != null && dataRes.isOk()
						&& dataRes.initData != null) {
					// The server tree is flattened into one list. Top-level categories get pCode
					// "0" and type typeCategory. Their photo entries get typePhotoItem and the parent's code,
					// and child categories get typeCategory and the parent's code. Photo entries named
					// CommonData.boundaryMap are not stored.
					List<Category> list = new ArrayList<Category>();
					if (dataRes.initData.getPlyCategory() != null) {
						for (Category parent : dataRes.initData
								.getPlyCategory()) {
							parent.setBizType(CommonData.bizTypePolicy);
							parent.setpCode("0");
							parent.setType(CommonData.typeCategory);
							list.add(parent);
							if (parent.getPhoto() != null) {
								for (Category picture : parent.getPhoto()) {
									if (picture.getCategoryName() != null
											&& !picture
													.getCategoryName()
													.equals(CommonData.boundaryMap)) {
										picture.setBizType(CommonData.bizTypePolicy);
										picture.setpCode(parent
												.getCategoryCode());
										picture.setType(CommonData.typePhotoItem);
										list.add(picture);
									}
								}
							}
							if (parent.getChildrenCategory() != null) {
								for (Category children : parent
										.getChildrenCategory()) {
									children.setBizType(CommonData.bizTypePolicy);
									children.setpCode(parent.getCategoryCode());
									children.setType(CommonData.typeCategory);
									list.add(children);
								}
							}
						}
					}
					if (dataRes.initData.getSrvyCategory() != null) {
						for (Category parent : dataRes.initData
								.getSrvyCategory()) {
							parent.setBizType(CommonData.bizTypeSurvey);
							parent.setpCode("0");
							parent.setType(CommonData.typeCategory);
							list.add(parent);
							if (parent.getPhoto() != null) {
								for (Category picture : parent.getPhoto()) {
									if (picture.getCategoryName() != null
											&& !picture
													.getCategoryName()
													.equals(CommonData.boundaryMap)) {
										picture.setBizType(CommonData.bizTypeSurvey);
										picture.setpCode(parent
												.getCategoryCode());
										picture.setType(CommonData.typePhotoItem);
										list.add(picture);
									}
								}
							}
							if (parent.getChildrenCategory() != null) {
								for (Category children : parent
										.getChildrenCategory()) {
									children.setBizType(CommonData.bizTypeSurvey);
									children.setpCode(parent.getCategoryCode());
									children.setType(CommonData.typeCategory);
									list.add(children);
								}
							}
						}
					}
					// The category table is wiped and refilled with the trees that came back.
					CategoryDao dao = new CategoryDao(getActivity());
					dao.deleteAll();
					boolean flag = dao.insertCategories(list);
					System.out.println("初始化数据插入"
							+ ((flag) ? "成功" : "失败!"));
				}
			} catch (RxAppException e) {
				sendEmptyMessage(1048834);
			}
			// The policy sync follows whether or not the category step succeeded.
			sendEmptyWorkerMessage(1048833);
			break;

		case 1048833: // synchronize pending policies
			try {
				SynPlyTask task;
				Hashtable<String, Object> param = new Hashtable<String, Object>();
				task = new SynPlyTask();
				// Each call asks for status 2 from page NxtApp.firstPage with NxtApp.syncPageSize
				// rows, so repeated syncs request the same first page.
				param.put("categoryCode", 0);
				param.put("status", 2);
				param.put("page", NxtApp.firstPage);
				param.put("size", NxtApp.syncPageSize);
				param.put("currentDate", 0);
				Log.w("shijianchu", System.currentTimeMillis() + "");
				SynPlyTask.CommonResponse res = task.execute(param,
						getActivity());
				PhotoDao photoDao = new PhotoDao(getActivity());
				if (res != null && res.isOk()) {
					if (res.synPlyList != null) {
						SynPlyDao dao = new SynPlyDao(getActivity());
						boolean flag = true;
						int count = 0;
						for (SynPly ply : res.synPlyList) {
							// A policy with no local row is inserted together with its photos,
							// shapes and insurants; an existing row is handled in the else branch.
							SynPly entity = dao.findById(ply.getId());
							if (entity == null) {
								ply.setId(ply.getId());
								// The insurant list is stored as a JSON string in recognizees.
								if (ply.getInsurantList() != null
										&& ply.getInsurantList().size() > 0) {
									ply.setRecognizees(JsonHelper.getInstance()
											.toJson(ply.getInsurantList()));
								}
								photoDao.savePhotos(ply.getPhotoList(),
										ply.getId(), ply.getCategoryName(), 1);
								ShapeDao shapeDao = new ShapeDao(getActivity());
								List<Shape> shapeList = ply.getShapeList();
								InsurantDao insurantDao = new InsurantDao(getActivity());
								if (shapeList != null) {
									// Each shape is stored with status "1" under the policy id;
									// insertIfNotExists returns the pid that the insurants below
									// are keyed to.
									for (Shape shape : shapeList) {
										count++;
										shape.setStatus("1");
										shape.setBizId(ply.getId());
										String pid = shapeDao.insertIfNotExists(shape);
										if(!TextUtils.isEmpty(shape.getRecognizees())){
											// recognizees is a comma-separated list of names. For
											// "A,B" where A already exists under pid, only B gets
											// a new insurant, with a random UUID and type 2, so
											// repeated syncs create no duplicates.
											String[] recogne = shape.getRecognizees().split(",");
											List<String> li = new ArrayList<String>();
											for(String s:recogne){
												List<Insurant> ins = insurantDao.findByPidAndName(pid,s);
												if(ins.size()<=0){
													Insurant e = new Insurant();
													e.setId(UUID.randomUUID()
															.toString());
													e.setInsurantName(s);
													e.setPid(pid);
													e.setType(2);
													insurantDao.save(e);
												}
											}
											if(li.size()>0){
												shape.setRecognizees(JsonHelper.getInstance().toJson(li));
											}
										}
									}
								}
								// flag is overwritten by each save, so the log line below reports
								// only the last saved policy.
								flag = dao.saveWithStatistics(ply);
								PhotoFileDao photoFileDao = new PhotoFileDao(
										getActivity());
								// Photo files of type 1 for this policy are saved again with the
								// policy id as their bizId.
								List<PhotoFile> photos = photoFileDao
										.findByBizIdAndType(ply.getId(), 1);
								for (PhotoFile photo : photos) {
									photo.setBizId(ply.getId());
									photoFileDao.save(photo);
								}
							} else {
								// A policy stored locally with status "2" is left as it is. Any
								// other local status is replaced by the server copy, but a local
								// "4" is kept, so the policy stays in the uploading tab.
								if (!entity.getStatus().equals("2")) {
									ply.setId(ply.getId());
									if (entity.getStatus().equals("4")) {
										ply.setStatus(entity.getStatus());
									}
									if (ply.getInsurantList() != null
											&& ply.getInsurantList().size() > 0) {
										ply.setRecognizees(JsonHelper
												.getInstance().toJson(
														ply.getInsurantList()));
									}
									// Shapes of an existing policy are deleted before the server's
									// shapes are inserted, so removed shapes do not linger.
									ShapeDao shapeDao = new ShapeDao(getActivity());
									shapeDao.deleteByBizId(entity.getId());
									List<Shape> shapeList = ply.getShapeList();
									InsurantDao insurantDao = new InsurantDao(getActivity());
									if (shapeList != null) {
										for (Shape shape : shapeList) {
											count++;
											shape.setStatus("1");
											shape.setBizId(ply.getId());
											String pid = shapeDao.insertIfNotExists(shape);
											if(!TextUtils.isEmpty(shape.getRecognizees())){
												String[] recogne = shape.getRecognizees().split(",");
												List<String> li = new ArrayList<String>();
												for(String s:recogne){
													List<Insurant> ins = insurantDao.findByPidAndName(pid,s);
													if(ins.size()<=0){
														Insurant e = new Insurant();
														e.setId(UUID.randomUUID()
																.toString());
														e.setInsurantName(s);
														e.setPid(pid);
														e.setType(2);
														insurantDao.save(e);
													}
												}
												if(li.size()>0){
													shape.setRecognizees(JsonHelper.getInstance().toJson(li));
												}
											}
										}
									}
									flag = dao.saveWithStatistics(ply);
								}
							}
						}
						Log.e("isply", "承保同步数据插入" + (flag ? "成功!" : "失败!") + "  保单数为"
								+ res.synPlyList.size());
						Log.e("isddsucceed", "承保图斑同步数据插入成功!"+"  图斑数为"+count);
						// While the server returns policies, the pending lists are rebuilt from
						// page NxtApp.firstPage and 1048833 is sent again to refresh the views.
						// An empty or failed response ends with the "no more" toast.
						if (res.synPlyList.size() > 0) {
							pageIndex = NxtApp.firstPage;
							dealPlyList.clear();
							dealCountList.clear();
							dealCountList = dao.findByStatus("2");
							dealPlyList = dao.findByStatusWithPaging("2",
									pageIndex);
							if (dealPlyList != null && dealPlyList.size() > 0) {
								pageIndex++;
							}
							sendEmptyMessage(1048833);
						} else {
							sendEmptyMessage(1048834);
						}
					} else {
						sendEmptyMessage(1048834);
					}
				} else {
					sendEmptyMessage(1048834);
				}
			} catch (RxAppException e) {
				Log.e("isply", "承保同步数据失败!");
			}
			break;
		case 1048834: // fetch the full data of one policy
			try {
				AdditionalTask newTask;
				Hashtable<String, Object> param = new Hashtable<String, Object>();
				Message message;
				// arg1 1 marks the delegation path, which runs without the submission dialog.
				if (msg.arg1 != 1) {
					sendEmptyMessage(1048835);
				}
				SynPly ply = (SynPly) msg.obj;
				newTask = new AdditionalTask();
				// bizType "1" is the same value FindUserTask and DelegateTask send as the integer
				// 1 below.
				param.put("bizId", ply.getId());
				param.put("bizType", "1");
				AdditionalTask.CommonResponse res = newTask.send(param,
						getActivity());
				message = new Message();
				if (res != null && res.isOk()) {
					if (res.synPly != null) {
						if (res.synPly.getInsurantList() != null
								&& res.synPly.getInsurantList().size() > 0) {
							res.synPly.setRecognizees(JsonHelper.getInstance()
									.toJson(res.synPly.getInsurantList()));
						}
						// The fetched copy is stored with status "2", so it shows in the pending
						// tab once UI message 1048841 reloads the lists.
						res.synPly.setId(res.synPly.getId());
						res.synPly.setStatus("2");
						// picturesNum counts the local photo files for this id; for example, 3
						// stored files give 3 whatever the server sent.
						List<PhotoFile> photos = new PhotoFileDao(
								getActivity()).findByBizId(ply.getId());
						res.synPly.setPicturesNum(photos != null ? photos
								.size() : 0);
						// Server photos are saved only when the event came with from value 1.
						if (msg.arg2 == 1) {
							List<Photo> photoList = res.synPly.getPhotoList();
							if (photoList != null && photoList.size() > 0) {
								PhotoDao photoDao = new PhotoDao(getActivity());
								photoDao.savePhotos(photoList,
										res.synPly.getId(),
										res.synPly.getCategoryName(), 1);
							}
						}
						// Shapes are replaced, not merged: all shapes for the id are deleted, then
						// the server's are inserted and their insurants created as in the sync
						// step.
						ShapeDao shapeDao = new ShapeDao(getActivity());
						shapeDao.deleteByBizId(res.synPly.getId());
						List<Shape> shapeList = res.synPly.getShapeList();
						InsurantDao insurantDao = new InsurantDao(getActivity());
						if (shapeList != null) {
							for (Shape shape : shapeList) {
								shape.setStatus("1");
								shape.setBizId(res.synPly.getId());
								String pid = shapeDao.insertIfNotExists(shape);
								if(!TextUtils.isEmpty(shape.getRecognizees())){
									String[] recogne = shape.getRecognizees().split(",");
									for(String s:recogne){
										List<Insurant> ins = insurantDao.findByPidAndName(pid,s);
										if(ins.size()<=0){
											Insurant e = new Insurant();
											e.setId(UUID.randomUUID()
													.toString());
											e.setInsurantName(s);
											e.setPid(pid);
											e.setType(2);
											insurantDao.save(e);
										}
									}
								}
							}
						}
						plyDao.saveWithStatistics(res.synPly);
						sendEmptyMessage(1048841);
						// The delegation passes on the policy from the event, not the fetched
						// copy, with receivePersonId as arg1.
						if (msg.arg1 == 1) {
							message.obj = ply;
							message.arg1 = receivePersonId;
							message.what = 1048836;
							sendWorkerMessage(message);
						} else {
							message.what = 1048837;
							message.obj = res.getMsg();
							sendMessage(message);
							// From value 1 restarts CollectMainActivity with
							// FLAG_ACTIVITY_CLEAR_TOP and then opens the fetched policy editable
							// in CollectDetailActivity.
							if (msg.arg2 == 1) {
								Intent intent = new Intent(getActivity(),
										CollectMainActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								getActivity().startActivity(intent);
								CommonEntity.plyEntity = res.synPly;
								NxtApp.instance.productName = "Insure";
								NxtApp.instance.recordEditable = true;
								startActivity(new Intent(getActivity(),
										CollectDetailActivity.class));
							}
						}
					}
				} else {
					message.what = 1048837;
					// A null response shows the network error text; otherwise the server message
					// is shown.
					message.obj = res == null ? HttpConstants.NETWORK_ERROR_MESSAGE : res.getMsg();
					sendMessage(message);
				}
				// UI message 1048836 dismisses the dialog after every path that did not throw.
				sendEmptyMessage(1048836);
			} catch (RxAppException e) {
				e.printStackTrace();
				sendEmptyMessage(1048836);
			}
			break;
		// Users whose name equals NxtApp.instance.userName are left out of the list. The rest
		// keep the server's order, which showReceiverDialog relies on to map a tapped row back to
		// a user.
		case 1048835: // load the users a policy can be delegated to
			try {
				// UI message 1048840 shows the "loading delegate info" dialog before the request.
				sendEmptyMessage(1048840);
				FindUserTask findUserTask;
				Hashtable<String, Object> param = new Hashtable<String, Object>();
				Message message;
				findUserTask = new FindUserTask();
				param.put("bizType", 1);
				param.put("pageNum", NxtApp.firstPage);
				param.put("pageSize", NxtApp.syncPageSize);
				FindUserTask.CommonResponse response = findUserTask.execute(
						param, getActivity());
				message = new Message();
				if (response != null && response.isOk()) {
					if (response.findUser != null) {
						if (response.findUser.size() > 0) {
							// users is cleared only when the server returned at least one user, so
							// an empty or failed response leaves the previous list in place.
							users.clear();
							for (FindUser findUser : response.findUser) {
								if (!findUser.getUserName().equals(
										NxtApp.instance.userName)) {
									users.add(findUser);
								}
							}
							// On success the policy from msg.obj goes to UI message 1048838, which
							// lists the names and opens showReceiverDialog.
							message.what = 1048838;
							message.obj = msg.obj;
						} else {
							message.what = 1048837;
							message.obj = response.getMsg();
						}
					} else {
						message.what = 1048837;
						message.obj = response.getMsg();
					}
				} else {
					message.what = 1048837;
					message.obj = response == null ? HttpConstants.NETWORK_ERROR_MESSAGE : response.getMsg();
				}
				sendMessage(message);
			} catch (RxAppException e) {
				e.printStackTrace();
			}
			break;
		case 1048836: // delegate a policy to another user
			try {
				// UI message 1048839 shows the "delegating" dialog while the request runs.
				sendEmptyMessage(1048839);
				SynPly ply = (SynPly) msg.obj;
				int personId = msg.arg1;
				Hashtable<String, Object> param = new Hashtable<String, Object>();
				DelegateTask delegateTask = new DelegateTask();
				param.put("bizId", ply.getId());
				param.put("receivePersonId", personId);
				param.put("bizType", 1);
				DelegateTask.CommonResponse response = delegateTask.send(param,
						getActivity());
				Message message = new Message();
				if (response != null) {
					message.what = 1048837;
					message.obj = response.getMsg();
					// A successful delegation stores the policy locally with status "3" and
					// isDelegate 1, which moves it to the completed tab.
					if (response.isOk()) {
						ply.setStatus("3");
						ply.setIsDelegate(1);
						plyDao.saveWithStatistics(ply);
					}
					// the result dialog is built and shown on the UI thread, not on the worker
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showDelegateResult(response);
						}
					});
				}
				// Ends with UI message 1048837, which dismisses the dialog and shows the server
				// message, or the network error text when there was no response.
				message.what = 1048837;
				message.obj = response == null ? HttpConstants.NETWORK_ERROR_MESSAGE : response.getMsg();
				sendMessage(message);
			} catch (RxAppException e) {
				e.printStackTrace();
				sendEmptyMessage(1048836);
			}
			break;
		case 1048837: // delegate a policy to another user
			try {
				// Sends the same request and makes the same local update as 1048836. It opens the
				// submission dialog instead and ends by only dismissing it, without a toast.
				sendEmptyMessage(1048835);
				SynPly ply = (SynPly) msg.obj;
				int personId = msg.arg1;
				Hashtable<String, Object> param = new Hashtable<String, Object>();
				DelegateTask delegateTask = new DelegateTask();
				param.put("bizId", ply.getId());
				param.put("receivePersonId", personId);
				param.put("bizType", 1);
				DelegateTask.CommonResponse response = delegateTask.send(param,
						getActivity());
				if (response != null) {
					sendEmptyMessage(1048836);
					if (response.isOk()) {
						ply.setStatus("3");
						ply.setIsDelegate(1);
						plyDao.saveWithStatistics(ply);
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
		case 1048838: // report a deleted policy
			try {
				// The stored Dellog is removed once the server accepts the report. A rejection or
				// a missing response saves it instead, and an exception leaves it as it was.
				Dellog dellog = (Dellog) msg.obj;
				Hashtable<String, Object> param = new Hashtable<String, Object>();
				DelPlyLogTask task = new DelPlyLogTask();
				param.put("deviceType", dellog.getDeviceType());
				param.put("imei", dellog.getImei());
				param.put("bizId", dellog.getBizId());
				param.put("bizNo", dellog.getPlyNo());
				param.put("createNo", dellog.getCreatorNo());
				param.put("createDate", dellog.getCreateDate());
				DelPlyLogTask.CommonResponse response = task.send(param,
						getActivity());
				DellogDao dellogDao = new DellogDao(getActivity());
				if (response != null) {
					if (response.isOk()) {
						dellogDao.remove(dellog);
					} else {
						dellogDao.save(dellog);
					}
				} else {
					dellogDao.save(dellog);
				}
			} catch (RxAppException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	public void onMessage(Message msg) {
		super.onMessage(msg);
		switch (msg.what) {
		// Pull-up lands here after the one-second delay and pages further through the local table.
		case 1048832:
			loadMore();
			break;

		case 1048833:
			reloadLists();
			refreshViews();
			break;
		// Ends the pull-to-refresh state; sent when a sync or category download ends without new
		// policies or fails.
		case 1048834:
			dealList.onRefreshComplete();
			ToastUtils.showToast(getActivity(), "没有更多了");
			break;
		case 1048835:
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			progressDialog = new MaterialDialog.Builder(getActivity()).title("提交补录")
					.content("正在提交补录数据，请稍后...").cancelable(false).build();
			progressDialog.show();
			break;
		case 1048836:
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			break;
		// msg.obj must be set, since its toString becomes the toast text.
		case 1048837:
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			ToastUtils.showToast(getActivity(), msg.obj.toString());
			break;
		// Same reload as 1048833; sent after a single policy was fetched and stored.
		case 1048841:
			reloadLists();
			refreshViews();
			break;
		// Names are collected in users order, so a position in the dialog is also the index into
		// users.
		case 1048838:
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			SynPly ply = (SynPly) msg.obj;
			// An empty users list shows the "no one to delegate to" toast through 1048837.
			if (users != null) {
				if (users.size() > 0) {
					List<String> list_data = new ArrayList<String>();
					for (FindUser user : users) {
						list_data.add(user.getUserName());
					}
					if (list_data.size() > 0) {
						showReceiverDialog(list_data, ply);
					} else {
						Message message = new Message();
						message.what = 1048837;
						message.obj = "没有可以委托的人!";
						sendMessage(message);
					}
				} else {
					Message message = new Message();
					message.what = 1048837;
					message.obj = "没有可以委托的人!";
					sendMessage(message);
				}
			}
			break;
		case 1048839:
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			progressDialog = new MaterialDialog.Builder(getActivity()).title("正在委托")
					.content("保单正在委托，请稍后...").cancelable(false).build();
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
			break;
		case 1048840:
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			progressDialog = new MaterialDialog.Builder(getActivity()).title("正在委托")
					.content("正在获取委托人信息，请稍后...").cancelable(false).build();
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
			break;
		}
	}

	/**
	 * More than 8 names pass 0.6 as the first size argument to showDialog instead of 0; 0.8 is
	 * passed in both cases.
	 */
	public void showReceiverDialog(List<String> dataList, final SynPly ply) {
		final DialogHelper dialogHelper = new DialogHelper(getActivity());
		View dialog = getActivity().getLayoutInflater().inflate(
				R.layout.dialog_list_item, null);
		ListView listView = (ListView) dialog.findViewById(R.id.lv_listview);
		TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
		tv_title.setText("请选择要委托的人员");
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				getActivity(), R.layout.item_category_type, dataList);
		listView.setAdapter(adapter);
		final Dialog d = dialogHelper.showDialog(dialog, dataList.size() > 8 ? 0.6
				: 0, 0.8);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes users directly, which relies on dataList having been built from
				// users in the same order.
				receivePersonId = Integer.parseInt(users.get(position).getUserId());
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				progressDialog = new MaterialDialog.Builder(getActivity()).title("数据上报")
						.content("正在上报数据，请稍后...").cancelable(false).build();
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
				// Posts the same Upload event as the SearchEntrustActivity path in
				// onActivityResult, then closes the list dialog.
				UploadEvent e = new UploadEvent();
				e.setType("Insure");
				e.setOperation("Upload");
				e.setData(ply);
				EventBus.getDefault().post(e);
				d.dismiss();
			}
		});
	}

	/**
	 * Must run on the UI thread; the delegate steps reach it through runOnUiThread and only with a
	 * non-null response.
	 */
	public void showDelegateResult(DelegateTask.CommonResponse response) {
		final DialogHelper dialogHelper = new DialogHelper(getActivity());
		View dialog = getActivity().getLayoutInflater().inflate(
				R.layout.dialog_login_msg, null);
		TextView tv_content = (TextView) dialog.findViewById(R.id.tv_content);
		TextView leftBtn = (TextView) dialog.findViewById(R.id.btn_left);
		leftBtn.setVisibility(View.GONE);
		TextView rightBtn = (TextView) dialog.findViewById(R.id.btn_right);

		// Shows the server's code and message; only the right button is visible.
		tv_content.setText("  信息代码(" + response.getCode() + ")：" + response.getMsg());
		rightBtn.setText("确定");
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirming reloads all lists in the background, so a delegated policy moves to
				// the completed tab.
				startLoadTask();
				dialogHelper.dismissDialog();
			}
		});
		final Dialog d = dialogHelper.showDialog(dialog, 0, 0.8);
		dialogHelper.disableOutsideCancel();
		// swallow all keys so the dialog can only be closed with its button
		d.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				return true;
			}
		});
	}

	public void onEventMainThread(ServiceToAdapterEvent e) {
		// Only failed uploads of upload type 2 and biz type 1 (isuploading -1) close the dialog
		// and show the error; all other events are ignored here.
		if (e.getUploadType() == 2
				&& e.getBizType() == 1
				&& e.getUploadPlyStatus().isuploading == -1) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// Concatenating with "" shows a null errorMsg as the text null.
			ToastUtils.showToast(getActivity(), e.getUploadPlyStatus().errorMsg
					+ "");
		}
	}
}
