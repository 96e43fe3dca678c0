/*
 * Uploads locally stored insurance policy (ply) and survey (srvy) records, along with their shapes
 * and photo files, to the server as queued jobs. EventBus events from the UI add entries to the
 * shared static lists CommonEntity.plyList and srvyList. The handler picks the next pending entry,
 * always draining ply entries before survey ones, and passes it to onWorkerMessage through
 * sendWorkerMessage. Each job runs in a fixed order: text record, shapes, the photo files the
 * server still lacks, then a finish notice, with a progress event posted after each step. A thread
 * started in onBind refreshes the shared server timestamp that uploadPhotoFile uses to sign its
 * requests.
 */
package com.garnofen.ecj.service;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.garnofen.ecj.application.NxtApp;
import com.garnofen.ecj.common.CommonData;
import com.garnofen.ecj.db.dao.CategoryDao;
import com.garnofen.ecj.db.dao.InsurantDao;
import com.garnofen.ecj.db.dao.PhotoDao;
import com.garnofen.ecj.db.dao.PhotoFileDao;
import com.garnofen.ecj.db.dao.ShapeDao;
import com.garnofen.ecj.db.dao.SynPlyDao;
import com.garnofen.ecj.db.dao.SynSrvyDao;
import com.garnofen.ecj.db.entity.Insurant;
import com.garnofen.ecj.db.entity.Photo;
import com.garnofen.ecj.db.entity.PhotoFile;
import com.garnofen.ecj.db.entity.Shape;
import com.garnofen.ecj.db.entity.SynPly;
import com.garnofen.ecj.db.entity.SynSrvy;
import com.garnofen.ecj.event.AdapterToServiceEvent;
import com.garnofen.ecj.event.CollectMark;
import com.garnofen.ecj.event.ResposeErrorEvent;
import com.garnofen.ecj.event.ServiceToAdapterEvent;
import com.garnofen.ecj.event.TagStatusEvent;
import com.garnofen.ecj.event.UpdateEvent;
import com.garnofen.ecj.event.UploadEvent;
import com.garnofen.ecj.framework.base.BaseWorkerService;
import com.garnofen.ecj.framework.base.RxAppException;
import com.garnofen.ecj.framework.toast.JsonHelper;
import com.garnofen.ecj.model.AnimalIdCodeRequest;
import com.garnofen.ecj.model.CommonEntity;
import com.garnofen.ecj.model.GetNotUploadFileIdListTaskRequest;
import com.garnofen.ecj.model.LabelCode;
import com.garnofen.ecj.model.UploadCaseStatus;
import com.garnofen.ecj.model.UploadPlyStatus;
import com.garnofen.ecj.protocol.FinishSaveTask;
import com.garnofen.ecj.protocol.GetNotUploadFileIdListTask;
import com.garnofen.ecj.protocol.SavePlyTask;
import com.garnofen.ecj.protocol.SaveSurveyTask;
import com.garnofen.ecj.protocol.UploadShapeTask;
import com.garnofen.ecj.protocol.VerCodeTask;
import com.garnofen.ecj.protocol.getServerCurrTimeTask;
import com.garnofen.ecj.security.Crypto;
import com.garnofen.ecj.util.PrefsUtil;
import com.frame.crypto.CryptoUtil;
import com.garnofen.ecj.framework.toast.NetworkUtils;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class UploadCenterService extends BaseWorkerService {
	/**
	 * The Stop flags are set on the main thread by a Stop event and polled by the upload job
	 * between network steps. The Returned flags are only set, by an UpdateEvent with operation
	 * "Return".
	 */
	public boolean insureStopped = false, insureReturned = false,
			surveyStopped = false, surveyReturned = false;
	private UploadBinder binder = new UploadBinder();
	private ShapeDao shapeDao;
	private PhotoFileDao photoFileDao;
	private CategoryDao categoryDao;
	private SynPlyDao plyDao;
	private SynSrvyDao surveyDao;
	/**
	 * A single instance is reused for every progress post. Its fields are overwritten before each
	 * post, so subscribers receive the same object each time with the latest values.
	 */
	ServiceToAdapterEvent serviceEvent;
	boolean uploading = false;
	/**
	 * Handles the queue-scheduling messages: what 1 runs the ply queue and what 2 runs the survey
	 * queue. The handler reads only msg.what, so msg.obj never chooses which entry runs; the list
	 * order decides.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 继续上报标的
				boolean isAllFinished = true;
				// Scans in list order. An entry in state 1 means a job is already running, so the
				// scan stops. The first entry in state 0 is started. States 2, 3 and -1 are
				// skipped. Example: states [-1, 0, 0] start index 1 and leave index 2 for a later
				// pass.
				for (int i = 0; i < CommonEntity.plyList.size(); i++) {
					UploadPlyStatus status = CommonEntity.plyList.get(i);
					if (status.isuploading == 1) {
						isAllFinished = false;
						break;
					} else if (status.isuploading == 0) {
						// The entry is marked 1 before it is dispatched, so a pass that runs
						// before the job ends sees it as running and does not start it a second
						// time.
						status.isuploading = 1;
						Message m = new Message();
						status.uploadType = 1;
						m.what = 1048832;
						m.arg1 = 1;
						m.obj = status;
						sendWorkerMessage(m);
						isAllFinished = false;
						break;
					} else if (status.isuploading == 2) {
						continue;
					} else if (status.isuploading == 3) {
						continue;
					} else if (status.isuploading == -1) {
						continue;
					}
				}
				// The survey queue is started only when no ply entry is pending or running and the
				// survey list is non-empty.
				if (isAllFinished) {
					if (CommonEntity.srvyList.size() > 0) {
						handler.sendEmptyMessage(2);
					}
					
				}
				break;
			case 2:// 继续上报查勘：承保有待上报或正在上报时先报承保
				// Ply work goes first. If any ply entry is pending or running, the message is
				// rerouted to what 1 and no survey job starts.
				for (UploadPlyStatus plyStatus : CommonEntity.plyList) {
					if (plyStatus.isuploading == 0 || plyStatus.isuploading == 1) {
						handler.sendEmptyMessage(1);
						return false;
					}
				}
				// Uses the same state rules as the ply scan, but dispatches survey entries to
				// worker case 1048833 and returns at once after starting one.
				for (int i = 0; i < CommonEntity.srvyList.size(); i++) {
					UploadCaseStatus status = CommonEntity.srvyList.get(i);
					if (status.isuploading == 1) {
						break;
					} else if (status.isuploading == 0) {
						status.isuploading = 1;
						Message m = new Message();
						status.uploadType = 1;
						m.what = 1048833;
						m.arg1 = 2;
						m.obj = status;
						sendWorkerMessage(m);
						return false;
					} else if (status.isuploading == 2) {
						continue;
					} else if (status.isuploading == 3) {
						continue;
					} else if (status.isuploading == -1) {
						continue;
					}
				}
				break;
			}
			return false;
		}
	});

	@Override
	public void onCreate() {
		// Registering makes the onEventMainThread methods below receive UploadEvent, UpdateEvent
		// and AdapterToServiceEvent. onBind registers again, and the try/catch keeps a
		// registration error from aborting startup.
		super.onCreate();
		Log.e("EventBus", "注册EventBus");
		try {
			EventBus.getDefault().register(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 服务销毁时，注销EventBus
	 * 
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// Unregistering stops EventBus from delivering events to a destroyed service. The
			// catch absorbs an error from unregistering a subscriber that is not registered.
			EventBus.getDefault().unregister(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.e("EventBus", "注册EventBus");
		// finishUpload reads the shapeDao and photoFileDao fields directly, so they must be set
		// before a job reaches it. savePlyInfo and saveSurveyInfo also replace both with new
		// instances after a successful save.
		if (plyDao == null) {
			plyDao = new SynPlyDao(this);
		}
		if (shapeDao == null) {
			shapeDao = new ShapeDao(this);
		}
		if (photoFileDao == null) {
			photoFileDao = new PhotoFileDao(this);
		}
		if (surveyDao == null) {
			surveyDao = new SynSrvyDao(this);
		}
		try {
			EventBus.getDefault().register(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Resumes work left in the static queues from an earlier binding. Message 1 falls through
		// to the survey queue when no ply entry is pending or running.
		if (NxtApp.isReady) {
			if (CommonEntity.plyList.size() > 0
					|| CommonEntity.srvyList.size() > 0) {
				handler.sendEmptyMessage(1);
			}
		}
		// 每分钟同步一次服务器时间
		new Thread() {
			@Override
			public void run() {
				while (true) {
					try {
						syncServerTime();
						Thread.sleep(60000);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
		return binder;
	}

	public void onEventMainThread(UpdateEvent updateEvent) {
		// Any type other than "Insure" is treated as a survey, and only the "Return" operation
		// changes a flag.
		if (updateEvent.getType().equals("Insure")) {
			if ("Return".equals(updateEvent
					.getOperation())) {
				insureReturned = true;
			}
		} else if ("Return".equals(updateEvent
				.getOperation())) {
			surveyReturned = true;
		}
	}

	public void onEventMainThread(UploadEvent uploadEvent) {
		// With no network, nothing is queued. The record is saved with status "2", its shapes are
		// saved with status "1", and a CollectMark is posted so the UI refreshes. The
		// ResposeErrorEvent with code 301 carries the message shown to the user.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			EventBus.getDefault().post(new ResposeErrorEvent(301,
					"网络连接错误,请检查您的网络后进行上报!", null));
			if (uploadEvent.getType().equals("Insure")) {
				CommonEntity.plyEntity = (SynPly) uploadEvent.getData();
				CommonEntity.plyEntity.setStatus("2");
				new SynPlyDao(this).update(CommonEntity.plyEntity);
				ShapeDao shapeDao = new ShapeDao(this);
				for (Shape shape : shapeDao.findByBizIdAndTypes(CommonEntity.plyEntity.getId())) {
					shape.setStatus("1");
					shapeDao.save(shape);
				}
				CollectMark mark = new CollectMark();
				mark.setMark("Insure");
				EventBus.getDefault().post(mark);
			} else {
				CommonEntity.srvyEntity = (SynSrvy) uploadEvent.getData();
				CommonEntity.srvyEntity.setStatus("2");
				new SynSrvyDao(this).saveWithStatistics(CommonEntity.srvyEntity);
				ShapeDao shapeDao = new ShapeDao(this);
				for (Shape shape : shapeDao.findByBizIdAndTypes(CommonEntity.srvyEntity.getId())) {
					shape.setStatus("1");
					shapeDao.save(shape);
				}
				CollectMark mark = new CollectMark();
				mark.setMark("Survey");
				EventBus.getDefault().post(mark);
			}
			return;
		}
		if (uploadEvent.getType().equals("Insure")) {
			if ("Add".equals(uploadEvent.getOperation())) {
				// uploadType 1 marks a queued job. When the job finishes, it posts UpdateEvent
				// "Remove" and asks the handler for the next entry.
				UploadPlyStatus status = new UploadPlyStatus();
				status.ply = (SynPly) uploadEvent.getData();
				status.progress = 0;
				status.isuploading = 0;
				status.uploadType = 1;
				CommonEntity.plyList.add(status);
				CollectMark mark = new CollectMark();
				mark.setMark("Insure");
				EventBus.getDefault().post(mark);
				handler.sendEmptyMessage(1);
			} else if ("Upload".equals(uploadEvent.getOperation())) {
				// A direct upload goes straight to the worker without entering plyList, so the
				// handler's queue scan never sees it. uploadType 2 makes the finished job post
				// "Delegate" instead of "Remove".
				UploadPlyStatus status = new UploadPlyStatus();
				status.ply = (SynPly) uploadEvent.getData();
				status.uploadType = 2;
				Message msg = new Message();
				msg.what = 1048832;
				msg.arg1 = 1;
				msg.obj = status;
				sendWorkerMessage(msg);
			}
		} else if ("Add".equals(uploadEvent.getOperation())) {
			UploadCaseStatus status = new UploadCaseStatus();
			status.srvy = (SynSrvy) uploadEvent.getData();
			status.progress = 0;
			status.isuploading = 0;
			status.uploadType = 1;
			// Surveys that carry ear-tag codes as JSON are held back. Worker case 1048834 checks
			// the codes on the server first and then decides whether to queue the survey. Empty or
			// unparsable tags queue it at once.
			if (!TextUtils.isEmpty(status.srvy.getTags())) {
				List<LabelCode> labelCodes = JsonHelper.getInstance()
						.fromJson(new TypeToken<List<LabelCode>>(){}.getType(), status.srvy.getTags());
				if (labelCodes != null && labelCodes.size() > 0) {
					// 先校验耳标，再决定是否加入上报队列
					HashMap<String, Object> map = new HashMap<String, Object>(4);
					map.put("tags", labelCodes);
					map.put("srvyStatus", status);
					Message msg = new Message();
					msg.obj = map;
					msg.what = 1048834;
					sendWorkerMessage(msg);
				} else {
					CommonEntity.srvyList.add(status);
					CollectMark mark = new CollectMark();
					mark.setMark("Survey");
					EventBus.getDefault().post(mark);
					handler.sendEmptyMessage(2);
				}
			} else {
				CommonEntity.srvyList.add(status);
				CollectMark mark = new CollectMark();
				mark.setMark("Survey");
				EventBus.getDefault().post(mark);
				handler.sendEmptyMessage(2);
			}
		} else if ("Upload".equals(uploadEvent.getOperation())) {
			// This is the survey counterpart of the direct "Upload" path: it bypasses srvyList and
			// uses uploadType 2.
			UploadCaseStatus status = new UploadCaseStatus();
			status.srvy = (SynSrvy) uploadEvent.getData();
			status.progress = 0;
			status.isuploading = 0;
			status.uploadType = 2;
			Message msg = new Message();
			msg.what = 1048833;
			msg.arg1 = 2;
			msg.obj = status;
			sendWorkerMessage(msg);
		} else if ("ReAdd".equals(uploadEvent.getOperation())) {
			UploadCaseStatus status = new UploadCaseStatus();
			status.srvy = (SynSrvy) uploadEvent.getData();
			status.progress = 0;
			status.isuploading = 0;
			status.uploadType = 1;
			CommonEntity.srvyList.add(status);
			CollectMark mark = new CollectMark();
			mark.setMark("Survey");
			EventBus.getDefault().post(mark);
			handler.sendEmptyMessage(2);
		}
	}
	
	@Override
	protected void onWorkerMessage(Message msg) {
		switch (msg.what) {
		case 1048832: {
			// k numbers the progress steps: 1 for the text record, 2 for shapes, then one more per
			// uploaded photo. Example: 3 active files and 2 shapes give totalSize 3 + 2 = 5, and
			// thisIndex runs 1, 2, 3, 4, 5.
			int k = 1;
			if (serviceEvent == null) {
				serviceEvent = new ServiceToAdapterEvent();
			}
			boolean isshapesuccess = true;
			ShapeDao shapeDao = new ShapeDao(UploadCenterService.this);
			// A null obj returns before any status or event changes.
			if (msg.obj == null) {
				return;
			}
			UploadPlyStatus status = (UploadPlyStatus) msg.obj;
			Log.e("progress", "msg.obj" + status);
			SynPly plyEntity = status.ply;
			PhotoFileDao photoFileDao = new PhotoFileDao(
					UploadCenterService.this);
			List<PhotoFile> filelist = photoFileDao.findActiveByBizId(plyEntity
					.getId());
			List<Shape> shapeList = shapeDao.findByBizIdAndTypes(plyEntity
					.getId());
			// totalSize counts all active files before the server filter below drops files it
			// already has.
			serviceEvent.setTotalSize(filelist.size()
					+ (shapeList.size() > 0 ? 2 : 1));
			serviceEvent.setType(1);
			serviceEvent.setBizType(1);
			serviceEvent.setBizId(1);
			serviceEvent.setUploadType(status.uploadType);
			// 上报标的的基本信息
			insureStopped = false;
			if(insureStopped) {
				serviceEvent.setBizType(1);
				serviceEvent.setUploadPlyStatus(status);
				status.isuploading = 3;
				serviceEvent.setUploadType(status.uploadType);
				EventBus.getDefault().post(serviceEvent);
				return;
			}
			// savePlyInfo returns null when its request throws RxAppException. That case is
			// reported with fixed text, while a non-ok response uses the server's message at the
			// final else.
			SavePlyTask.CommonResponse response = savePlyInfo(plyEntity);
			if (response == null) {
				serviceEvent.setBizType(1);
				serviceEvent.setUploadPlyStatus(status);
				status.isuploading = -1;
				status.errorMsg = "上报承保文本信息错误";
				serviceEvent.setUploadType(status.uploadType);
				EventBus.getDefault().post(serviceEvent);
				// Marking the entry -1 and resuming lets the queue move past a failed entry
				// instead of stalling on it.
				resumePlyQueue();
				return;
			}else if (response.isOk()) {
				// A Stop sets the entry to 3 and returns without resuming the queue, so the next
				// entry waits until a new what 1 message arrives, for example from ReUpload.
				if(insureStopped) {
					serviceEvent.setBizType(1);
					serviceEvent.setUploadPlyStatus(status);
					status.isuploading = 3;
					serviceEvent.setUploadType(status.uploadType);
					EventBus.getDefault().post(serviceEvent);
					return;
				} else {
					serviceEvent.setThisIndex(k);
					k++;
					serviceEvent.setBizType(1);
					serviceEvent.setUploadPlyStatus(status);
					serviceEvent.setUploadType(status.uploadType);
					EventBus.getDefault().post(serviceEvent);
				}
				// 上报图斑信息
				List<Shape> shapes = shapeDao.findByBizIdAndTypes(plyEntity
						.getId());
				if (shapes.size() == 0) {
					Shape shape = new Shape();
					shape.setBizId(plyEntity.getId());
					shape.setId(UUID.randomUUID().toString());
					shape.setBizType("1");
					shapes.add(shape);
				}
				if (shapes.size() > 0) {
					if(insureStopped) {
						serviceEvent.setBizType(1);
						serviceEvent.setUploadPlyStatus(status);
						status.isuploading = 3;
						serviceEvent.setUploadType(status.uploadType);
						EventBus.getDefault().post(serviceEvent);
						return;
					} else {
						Log.w("################", shapes.get(0).getId() + "图板数量" + shapes.size());
						// uploadShapes returns false on a non-ok or null response and on any
						// exception, and this job then fails with the shape error text.
						isshapesuccess = uploadShapes(shapes);
						if(!isshapesuccess) {
							serviceEvent.setBizType(1);
							serviceEvent.setUploadPlyStatus(status);
							status.isuploading = -1;
							status.errorMsg = "上报图斑信息错误";
							serviceEvent.setUploadType(status.uploadType);
							EventBus.getDefault().post(serviceEvent);
							resumePlyQueue();
							return;
						}
						if (insureStopped) {
							serviceEvent.setBizType(1);
							serviceEvent.setUploadPlyStatus(status);
							status.isuploading = 3;
							serviceEvent.setUploadType(status.uploadType);
							EventBus.getDefault().post(serviceEvent);
							return;
						}
						serviceEvent.setThisIndex(k);
						k++;
						serviceEvent.setUploadPlyStatus(status);
						serviceEvent.setBizType(1);
						serviceEvent.setUploadType(status.uploadType);
						EventBus.getDefault().post(serviceEvent);
					}
				}
				// 上报图片文件

				if (isshapesuccess && filelist.size() > 0) {
					// Asks the server which of the record's active file ids it has not yet
					// received. The first file's bizId stands for the whole list, since every file
					// was found by this record's id.
					GetNotUploadFileIdListTask getFilesTask = new GetNotUploadFileIdListTask();
					GetNotUploadFileIdListTaskRequest getFilesRequest = new GetNotUploadFileIdListTaskRequest();
					getFilesRequest.setBizId(filelist.get(0).getBizId());
					getFilesRequest.setBizType(1);
					List<String> filesId = new ArrayList<String>();
					for (PhotoFile photoFile : filelist) {
						filesId.add(photoFile.getId());
					}
					getFilesRequest.setFileIdList(filesId);
					GetNotUploadFileIdListTask.CommonResponse getFilesResponse = null;
					try {
						getFilesResponse = getFilesTask.execute(getFilesRequest, getApplicationContext());
					} catch (RxAppException e) {
						e.printStackTrace();
					}
					// 只保留服务器尚未收到的文件
					if (getFilesResponse != null
							&& getFilesResponse.isOk()) {
						// If the response is ok and lists ids, only files in that list are kept.
						// If it is ok with a null or empty list, nothing is uploaded. If it failed
						// or was null, all active files are uploaded. Example: local a, b, c and
						// server reply [b] leave only b.
						if (getFilesResponse.filesId != null
								&& getFilesResponse.filesId.size() > 0) {
							Iterator<PhotoFile> iterator = filelist
									.iterator();
							while (iterator.hasNext()) {
								PhotoFile file = iterator.next();
								if (!getFilesResponse.filesId.contains(file
										.getId())) {
									iterator.remove();
								}
							}
						} else {
							if (filelist != null) {
								filelist.clear();
							}
						}
					}
					for (PhotoFile file : filelist) {
						Log.e("filePath", "文件地址："
								+ NxtApp.getInstance().getAppConfig().getStorageRoot() + File.separator
								+ file.getFile_path());
						if(insureStopped) {
							serviceEvent
									.setBizType(1);
							serviceEvent.setUploadPlyStatus(status);
							status.isuploading = 3;
							serviceEvent.setUploadType(status.uploadType);
							EventBus.getDefault().post(serviceEvent);
							return;
						} else {
							// The stored file_path is relative and is joined to the configured
							// storage root.
							if (uploadPhotoFile(
									NxtApp.getInstance().getAppConfig().getStorageRoot()
											+ File.separator
											+ file.getFile_path(), file,UploadCenterService.this)) {
								// Status "2" is saved right after each successful upload, so files
								// already sent keep that status even if a later file fails.
								file.setStatus("2");
								photoFileDao.save(file);
								if(insureStopped) {
									serviceEvent
											.setBizType(1);
									serviceEvent.setUploadPlyStatus(status);
									status.isuploading = 3;
									serviceEvent.setUploadType(status.uploadType);
									EventBus.getDefault().post(serviceEvent);
									return;
								} else {
									serviceEvent
											.setThisIndex(k);
									k++;
									serviceEvent
											.setBizType(1);
									serviceEvent.setUploadPlyStatus(status);
									serviceEvent.setUploadType(status.uploadType);
									EventBus.getDefault().post(serviceEvent);
								}
							} else {
								// The first failed file stops the job, and the remaining files are
								// not attempted.
								serviceEvent.setBizType(1);
								serviceEvent.setUploadPlyStatus(status);
								status.isuploading = -1;
								status.errorMsg = "上报影像信息错误";
								serviceEvent.setUploadType(status.uploadType);
								EventBus.getDefault().post(serviceEvent);
								resumePlyQueue();
								return;
							}

						}

					}

				}
				// Unlike the earlier Stop checks, this one also resumes the ply queue.
				if(insureStopped) {
					serviceEvent.setBizType(1);
					serviceEvent.setUploadPlyStatus(status);
					status.isuploading = 3;
					serviceEvent.setUploadType(status.uploadType);
					EventBus.getDefault().post(serviceEvent);
					resumePlyQueue();
					return;
				}
				// 通知服务器端数据上报完成
				String isfinish = finishUpload(plyEntity,
						1);
				Log.e("isfinish", "承保上报完成通知" + isfinish);
				// finishUpload returns the exact text "成功" only for an ok response. Otherwise it
				// returns the server message or a fallback text, and that becomes errorMsg.
				if ("成功".equals(isfinish)) {
					UpdateEvent updateEvent = new UpdateEvent();
					updateEvent.setType("Insure");
					updateEvent.setData(plyEntity);
					// Direct uploads (type 2) post "Delegate" and queued ones (type 1) post
					// "Remove", so subscribers can tell the two apart.
					if (status.uploadType == 2){
						updateEvent.setOperation("Delegate");
					} else {
						updateEvent
								.setOperation("Remove");
					}
					updateEvent.setId("" + plyEntity.getId());
					EventBus.getDefault().post(updateEvent);
					CollectMark mark = new CollectMark();
					mark.setMark("Insure");
					EventBus.getDefault().post(mark);
					// After a successful job, the handler scans the ply queue again for the next
					// entry.
					handler.sendEmptyMessage(1);
				} else {
					serviceEvent.setBizType(1);
					serviceEvent.setUploadPlyStatus(status);
					status.isuploading = -1;
					status.errorMsg = isfinish;
					serviceEvent.setUploadType(status.uploadType);
					EventBus.getDefault().post(serviceEvent);
					resumePlyQueue();
					return;
				}
			} else {
				serviceEvent.setBizType(1);
				serviceEvent.setUploadPlyStatus(status);
				status.isuploading = -1;
				// A non-ok save response uses the server's message, or fixed text when the message
				// is null.
				status.errorMsg = response.getMsg()!=null ? response.getMsg() : "上报文本信息错误!";
				serviceEvent.setUploadType(status.uploadType);
				EventBus.getDefault().post(serviceEvent);
				resumePlyQueue();
			}
			break;
		}
		case 1048833: {
			// m numbers the survey progress steps the same way k does for plies: text, shapes,
			// then one per photo.
			int m = 1;
			UpdateEvent updateEvent;
			if (serviceEvent == null) {
				serviceEvent = new ServiceToAdapterEvent();
			}
			boolean isshapesrvy, isSrvyReported, isimgsrvysuccess;
			ShapeDao shapeDao = new ShapeDao(UploadCenterService.this);
			if (msg.obj == null) {
				return;
			}
			UploadCaseStatus srvystatus = (UploadCaseStatus) msg.obj;
			SynSrvy srvyEntity = srvystatus.srvy;
			PhotoFileDao photoFileDao = new PhotoFileDao(
					UploadCenterService.this);
			List<PhotoFile> filelist = photoFileDao
					.findActiveByBizId(srvyEntity.getId());
			List<Shape> shapeList = shapeDao.findByBizIdAndTypes(srvyEntity
					.getId());
			// Totals and type fields are set only when the shape query returns a list. Otherwise
			// the fields keep the values from the previous job.
			if (shapeList != null) {
				serviceEvent.setTotalSize(filelist.size()
						+ (shapeList.size() > 0 ? 2 : 1));
				serviceEvent.setType(1);
				serviceEvent.setBizType(2);
				serviceEvent.setBizId(1);
				serviceEvent.setUploadType(srvystatus.uploadType);
			}
			// Clears a Stop left from an earlier survey job, for the same reason as the ply path.
			surveyStopped = false;
			if(surveyStopped) {
				serviceEvent.setBizType(2);
				serviceEvent.setUploadCaseStatus(srvystatus);
				srvystatus.isuploading = 3;
				serviceEvent.setUploadType(srvystatus.uploadType);
				EventBus.getDefault().post(serviceEvent);
				return;
			}
			// saveSurveyInfo returns null only when its request threw RxAppException.
			SaveSurveyTask.CommonResponse saveSurveyResponse = saveSurveyInfo(srvyEntity);
			if (saveSurveyResponse == null) {
				serviceEvent.setBizType(2);
				serviceEvent.setUploadCaseStatus(srvystatus);
				srvystatus.isuploading = -1;
				srvystatus.errorMsg = "上报查勘文本信息错误";
				serviceEvent.setUploadType(srvystatus.uploadType);
				EventBus.getDefault().post(serviceEvent);
				resumeSurveyQueue();
				return;
			}else if (saveSurveyResponse.isOk()) {
				if(surveyStopped) {
					serviceEvent.setBizType(2);
					serviceEvent.setUploadCaseStatus(srvystatus);
					srvystatus.isuploading = 3;
					serviceEvent.setUploadType(srvystatus.uploadType);
					EventBus.getDefault().post(serviceEvent);
					return;
				} else {
					serviceEvent.setThisIndex(m);
					m++;
					serviceEvent.setBizType(2);
					serviceEvent.setUploadCaseStatus(srvystatus);
					serviceEvent.setUploadType(srvystatus.uploadType);
					EventBus.getDefault().post(serviceEvent);
				}
				List<Shape> shapes = shapeDao.findByBizIdAndTypes(srvyEntity
						.getId());
				// The survey placeholder shape uses bizType "2", so at least one shape is always
				// sent.
				if (shapes.size() == 0) {
					Shape shape = new Shape();
					shape.setId(UUID.randomUUID().toString());
					shape.setBizId(srvyEntity.getId());
					shape.setBizType("2");
					shapes.add(shape);
				}
				if (shapes.size() > 0) {
					if(surveyStopped) {
						serviceEvent.setBizType(2);
						serviceEvent.setUploadCaseStatus(srvystatus);
						srvystatus.isuploading = 3;
						serviceEvent.setUploadType(srvystatus.uploadType);
						EventBus.getDefault().post(serviceEvent);
						return;
					} else {
						if (shapes.size() == 0) {
							Shape shape = new Shape();
							shape.setBizId(srvyEntity.getId());
							shape.setId(UUID.randomUUID().toString());
							shapes.add(shape);
						}
						Log.w("################", shapes.get(0).getId() + "图板数量" + shapes.size());
						// The Stop check runs before the result check, so a Stop during the shape
						// upload sets 3 even when the upload failed.
						isshapesrvy = uploadShapes(shapes);
						if (surveyStopped) {
							serviceEvent.setBizType(2);
							serviceEvent.setUploadCaseStatus(srvystatus);
							srvystatus.isuploading = 3;
							serviceEvent.setUploadType(srvystatus.uploadType);
							EventBus.getDefault().post(serviceEvent);
							return;
						} else if(!isshapesrvy){
							serviceEvent.setBizType(2);
							serviceEvent.setUploadCaseStatus(srvystatus);
							srvystatus.isuploading = -1;
							srvystatus.errorMsg = "上报图斑信息错误";
							serviceEvent.setUploadType(srvystatus.uploadType);
							EventBus.getDefault().post(serviceEvent);
							resumeSurveyQueue();
							return;
						}
						serviceEvent.setThisIndex(m);
						m++;
						serviceEvent.setBizType(2);
						serviceEvent.setUploadCaseStatus(srvystatus);
						serviceEvent.setUploadType(srvystatus.uploadType);
						EventBus.getDefault().post(serviceEvent);
					}
				} else {
					isshapesrvy = true;
				}
				if (isshapesrvy) {
					if (filelist.size() > 0) {
						// This is the same server filter as the ply path, with bizType 2.
						GetNotUploadFileIdListTask getFilesTask = new GetNotUploadFileIdListTask();
						GetNotUploadFileIdListTaskRequest getFilesRequest = new GetNotUploadFileIdListTaskRequest();
						getFilesRequest.setBizId(filelist.get(0).getBizId());
						getFilesRequest.setBizType(2);
						List<String> filesId = new ArrayList<String>();
						for (PhotoFile photoFile : filelist) {
							filesId.add(photoFile.getId());
						}
						getFilesRequest.setFileIdList(filesId);
						GetNotUploadFileIdListTask.CommonResponse getFilesResponse = null;
						try {
							getFilesResponse = getFilesTask.execute(getFilesRequest, getApplicationContext());
						} catch (RxAppException e) {
							e.printStackTrace();
						}
						// 只保留服务器尚未收到的文件
						if (getFilesResponse != null
								&& getFilesResponse.isOk()) {
							if (getFilesResponse.filesId != null
									&& getFilesResponse.filesId.size() > 0) {
								Iterator<PhotoFile> iterator = filelist
										.iterator();
								while (iterator.hasNext()) {
									PhotoFile file = iterator.next();
									if (!getFilesResponse.filesId.contains(file
											.getId())) {
										iterator.remove();
									}
								}
							} else {
								if (filelist != null) {
									filelist.clear();
								}
							}
						}
					}
					if (filelist.size() > 0) {
						for (PhotoFile file : filelist) {
							if (surveyStopped) {
								serviceEvent
										.setBizType(2);
								serviceEvent.setUploadCaseStatus(srvystatus);
								srvystatus.isuploading = 3;
								serviceEvent.setUploadType(srvystatus.uploadType);
								EventBus.getDefault().post(serviceEvent);
								return;
							} else {
								// Each file is read from the storage root plus its relative path,
								// and a missing file makes uploadPhotoFile return false, which
								// fails the job.
								isimgsrvysuccess = uploadPhotoFile(NxtApp
										.getInstance().getAppConfig().getStorageRoot() + File.separator
										+ file.getFile_path(), file,UploadCenterService.this);
								if (isimgsrvysuccess) {
									file.setStatus("2");
									photoFileDao.save(file);
									if (surveyStopped) {
										serviceEvent
												.setBizType(2);
										serviceEvent.setUploadCaseStatus(srvystatus);
										srvystatus.isuploading = 3;
										serviceEvent.setUploadType(srvystatus.uploadType);
										EventBus.getDefault().post(serviceEvent);
										return;
									} else {
										serviceEvent
												.setThisIndex(m);
										m++;
										serviceEvent
												.setBizType(2);
										serviceEvent.setUploadType(srvystatus.uploadType);
										serviceEvent.setUploadCaseStatus(srvystatus);
										EventBus.getDefault().post(serviceEvent);
									}
								} else {
									// A failed file ends the job with -1, and files sent before it
									// keep status "2".
									serviceEvent.setBizType(2);
									serviceEvent.setUploadCaseStatus(srvystatus);
									srvystatus.isuploading = -1;
									srvystatus.errorMsg = "上报影像信息错误";
									serviceEvent.setUploadType(srvystatus.uploadType);
									EventBus.getDefault().post(serviceEvent);
									resumeSurveyQueue();
									return;
								}
							}
						}

					}

					// This last Stop check resumes the survey queue before returning.
					if (surveyStopped) {
						serviceEvent.setBizType(2);
						serviceEvent.setUploadCaseStatus(srvystatus);
						srvystatus.isuploading = 3;
						serviceEvent.setUploadType(srvystatus.uploadType);
						EventBus.getDefault().post(serviceEvent);
						resumeSurveyQueue();
						return;
					}
					// 通知服务器端数据上报完成
					String isfinish = finishUpload(srvyEntity,
							2);
					Log.e("issrvyfinish", "查勘上报完成通知" + isfinish);
					// Only the exact success text counts as reported. Any other string, including
					// "失败" from an exception, is stored as errorMsg.
					if ("成功".equals(isfinish)) {
						isSrvyReported = true;
					} else {
						isSrvyReported = false;
					}
					if (isSrvyReported) {
						updateEvent = new UpdateEvent();
						updateEvent.setType("Survey");
						if (srvystatus.uploadType == 2){
							updateEvent.setOperation("Delegate");
						} else {
							updateEvent
									.setOperation("Remove");
						}
						updateEvent.setData(srvyEntity);
						updateEvent.setId("" + srvyEntity.getId());
						EventBus.getDefault().post(updateEvent);
						CollectMark mark = new CollectMark();
						mark.setMark("Survey");
						EventBus.getDefault().post(mark);
						// A successful survey triggers a survey queue scan. That scan first defers
						// to the ply queue if any ply entry is pending or running.
						handler.sendEmptyMessage(2);
					} else {
						serviceEvent.setBizType(2);
						serviceEvent.setUploadCaseStatus(srvystatus);
						srvystatus.isuploading = -1;
						srvystatus.errorMsg = isfinish;
						serviceEvent.setUploadType(srvystatus.uploadType);
						EventBus.getDefault().post(serviceEvent);
						resumeSurveyQueue();
						return;
					}
				} else {
					serviceEvent.setBizType(2);
					serviceEvent.setUploadCaseStatus(srvystatus);
					srvystatus.isuploading = -1;
					srvystatus.errorMsg = "上报图斑信息错误";
					serviceEvent.setUploadType(srvystatus.uploadType);
					EventBus.getDefault().post(serviceEvent);
					resumeSurveyQueue();
					return;
				}
			} else {
				serviceEvent.setBizType(2);
				serviceEvent.setUploadCaseStatus(srvystatus);
				srvystatus.isuploading = -1;
				// errorMsg takes the server's message as returned, with no fallback text.
				srvystatus.errorMsg = saveSurveyResponse.getMsg();
				serviceEvent.setUploadType(srvystatus.uploadType);
				EventBus.getDefault().post(serviceEvent);
				resumeSurveyQueue();
			}

			break;
		}
		// Checks a survey's ear-tag codes with the server before it is queued. A survey with
		// flagged codes is saved back as status "2" instead of being uploaded.
		case 1048834:
			try {
				HashMap map = (HashMap) msg.obj;
				List<LabelCode> labelCodes = (List<LabelCode>) map.get("tags");
				UploadCaseStatus srvyStatus = (UploadCaseStatus) map.get("srvyStatus");
				if(labelCodes != null && labelCodes.size() > 0) {
					AnimalIdCodeRequest request = new AnimalIdCodeRequest();
					request.setAnimalIdCodeList(labelCodes);
					request.setBizId(srvyStatus.srvy.getId());
					VerCodeTask.CommonResponse response = new VerCodeTask().executeWithBody(request, UploadCenterService.this);
					// A failed or null response still queues the survey, so an unreachable check
					// does not block the upload.
					if(response == null || !response.isOk()) {
						CommonEntity.srvyList.add(srvyStatus);
						CollectMark mark = new CollectMark();
						mark.setMark("Survey");
						EventBus.getDefault().post(mark);
						handler.sendEmptyMessage(2);
					}else {
						// A null or empty code list from an ok response also queues the survey
						// unchanged.
						if(response.labelCodes != null) {
							if(response.labelCodes.size() > 0) {
								List<LabelCode> checkedCodes = new ArrayList<LabelCode>();
								checkedCodes.addAll(response.labelCodes);
								List<LabelCode> usedCodes = new ArrayList<LabelCode>();
								List<LabelCode> unknownCodes = new ArrayList<LabelCode>();
								// Codes are sorted by their returned status: 2 goes to usedCodes
								// and 3 to unknownCodes, and any other status is ignored. Example:
								// statuses [1, 2, 3] give one used and one unknown code, so the
								// survey is held back.
								for (LabelCode labelCode : checkedCodes) {
									if(labelCode.getStatus() == 2) {
										usedCodes.add(labelCode);
									}else if (labelCode.getStatus() == 3) {
										unknownCodes.add(labelCode);
									}
								}
								// At least one flagged code keeps the survey out of the queue. The
								// returned codes replace its tags, it is saved as status "2", and
								// TagStatusEvent and CollectMark "Report" tell the UI which codes
								// need attention.
								if(usedCodes.size() > 0 || unknownCodes.size() > 0) {
									SynSrvy srvyEntity = srvyStatus.srvy;
									srvyEntity.setStatus("2");
									srvyEntity.setTags(JsonHelper.getInstance().toJson(response.labelCodes));
									new SynSrvyDao(UploadCenterService.this).saveWithStatistics(srvyEntity);
									EventBus.getDefault().post(new TagStatusEvent(response.labelCodes,srvyEntity));
									CollectMark mark = new CollectMark();
									mark.setMark("Survey");
									mark.setOperation("Report");
									EventBus.getDefault().post(mark);
								}else {
									CommonEntity.srvyList.add(srvyStatus);
									CollectMark mark = new CollectMark();
									mark.setMark("Survey");
									EventBus.getDefault().post(mark);
									handler.sendEmptyMessage(2);
								}
							}else {
								CommonEntity.srvyList.add(srvyStatus);
								CollectMark mark = new CollectMark();
								mark.setMark("Survey");
								EventBus.getDefault().post(mark);
								handler.sendEmptyMessage(2);
							}
						}else {
							CommonEntity.srvyList.add(srvyStatus);
							CollectMark mark = new CollectMark();
							mark.setMark("Survey");
							EventBus.getDefault().post(mark);
							handler.sendEmptyMessage(2);
						}
						
					}
				}
			} catch (RxAppException e) {
				// If the check throws RxAppException, the survey is neither queued nor saved.
				e.printStackTrace();
			}
			
			break;
		}
	};

	// 查勘队列中还有任务时继续上报
	private void resumeSurveyQueue() {
		// Resumes only when the list is non-empty. Case 2 then skips entries in states -1, 2 and 3
		// when choosing the next one.
		if (CommonEntity.srvyList.size() > 0) {
			handler.sendEmptyMessage(2);
		}
	}

	// 承保队列中还有任务时继续上报
	private void resumePlyQueue() {
		// This is the ply counterpart of resumeSurveyQueue and uses handler message 1.
		if (CommonEntity.plyList.size() > 0) {
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * Sends one photo as a multipart POST to /mobile/api/uploadFile.json and returns true only on
	 * HTTP 200. An empty path or missing file returns false before any request is built.
	 */
	public boolean uploadPhotoFile(String filename, PhotoFile photoFile, Context context){
		boolean isSuccess = false;
		RequestParams requestParams = new RequestParams();
		if (TextUtils.isEmpty(filename) || !new File(filename).exists()) {
			uploading = false;
			return false;
		}
		// The token comes from preferences, with "" as the default when none is stored.
		requestParams.addHeader("token",
				PrefsUtil.loadStringOrDefault(context, "token", ""));
		requestParams.addHeader(
				"EquipmentType",
				Build.BRAND + Build.MODEL + " | " + Build.CPU_ABI + " | android"
						+ Build.VERSION.RELEASE);
		requestParams.addHeader("ClientId", NxtApp.instance.clientId);
		requestParams.addHeader("deviceCode",
				NxtApp.instance.getDeviceUuid(context));
		// The timestamp is the server time last stored by syncServerTime. It is sent in its own
		// header and is also part of the sign, so both must use the same value.
		String time = ""
				+ NxtApp.instance.timestamp;
		int random = NxtApp.instance.generateCode();
		// Only the fields copied here are serialized, plus an MD5 of the file contents. If the MD5
		// computation throws IOException, the upload still goes ahead without it.
		PhotoFile copyFile = new PhotoFile();
		copyFile.setId(photoFile.getId());
		copyFile.setBizId(photoFile.getBizId());
		copyFile.setBizType(photoFile.getBizType());
		copyFile.setIsWaterMasked(photoFile.getIsWaterMasked());
		copyFile.setPhotoCode(photoFile.getPhotoCode());
		copyFile.setPhotoItemCode(photoFile.getPhotoItemCode());
		copyFile.setPostionX(photoFile.getPostionX());
		copyFile.setPostionY(photoFile.getPostionY());
		copyFile.setPigLength(photoFile.getPigLength());
		copyFile.setCreateDate(photoFile.getCreateDate());
		try {
			copyFile.setMd5String(CryptoUtil.computeMd5(new File(filename)));
		} catch (IOException e) {
			e.printStackTrace();
		}
        String photoFileString= JsonHelper.getInstance().toJson(copyFile);
        String payload;
        // When NxtApp.instance.encrypting is set, the JSON is encoded with Crypto.encodeTwice. The
        // sign below covers whichever payload is actually sent.
        if(NxtApp.instance.encrypting) {
			payload = Crypto.encodeTwice(photoFileString);
		} else {
			payload = photoFileString;
		}
		requestParams.addBodyParameter("json", payload);
		// The sign combines device UUID, timestamp, nonce and payload in that order. Changing any
		// of these four values after this line invalidates the sign.
		requestParams.addHeader(
				"sign",
				Crypto.combineSegments(NxtApp.instance.getDeviceUuid(context), time,
						"" + random, "" + payload));
		requestParams.addHeader("timestamp", time);
		requestParams.addHeader("nonce", random + "");
		Log.e("json",photoFileString);
		requestParams.addBodyParameter("file", new File(filename));
		HttpUtils httpUtils = new HttpUtils();
		// Connection and socket timeouts are each 30 × 1000 = 30000 ms.
		httpUtils.configTimeout(30 * 1000);
		httpUtils.configSoTimeout(30 * 1000);
		String serverHost = NxtApp.instance.getServerHost(context);
		try {
			// An HttpException returns false, and any status other than 200 leaves isSuccess
			// false.
			if (httpUtils.sendSync(
					HttpRequest.HttpMethod.POST, "http://" + serverHost
							+ "/mobile/api/uploadFile.json", requestParams).getStatusCode() == 200) {
				isSuccess = true;
			}
		} catch (HttpException e) {
			e.printStackTrace();
			return false;
		}
		return isSuccess;
	}

	public void onEventMainThread(AdapterToServiceEvent stopEvent) {
		// "Stop" only sets a flag, and the message keeps what 0, which the handler ignores.
		// "ReUpload" sends what 1 or 2, which rescans the queue in list order.
		Message msg = new Message();
		if (stopEvent.type.equals("Insure")) {
			if ("Stop".equals(stopEvent.operate)) {
				insureStopped = true;
			} else if ("ReUpload".equals(stopEvent.operate)) {
				msg.what = 1;
				msg.obj = stopEvent.data;
			}
		} else {
			if ("Stop".equals(stopEvent.operate)) {
				surveyStopped = true;
			} else if ("ReUpload".equals(stopEvent.operate)) {
				msg.what = 2;
				msg.obj = stopEvent.data;
			}
		}
		handler.sendMessage(msg);
	}

	/**
	 * onBind returns this empty binder, so bound clients get a handle but no methods. Uploads are
	 * driven only through EventBus.
	 */
	public class UploadBinder extends Binder {

	}

	/**
	 * Sends the ply text record through SavePlyTask and returns its response, or null if it throws
	 * RxAppException. On an ok response, the record, its shapes and its photo files are saved
	 * locally again.
	 */
	public SavePlyTask.CommonResponse savePlyInfo(SynPly ply) {
		if (categoryDao == null) {
			categoryDao = new CategoryDao(this);
		}
		try {
			// Each value put here must be non-null, because Hashtable throws NullPointerException
			// for a null value. String.valueOf turns a null field into the text "null", and the
			// categoryItemCode branches fall back to "" or the ply's own code.
			Hashtable<String, Object> info = new Hashtable<String, Object>();
			info.put("id", ply.getId());
			info.put("plyNo", ply.getPlyNo());
			info.put("creator", ply.getCreator());
			info.put("createDate", ply.getCreateDate());
			info.put("address", ply.getAddress());
			// The category code is looked up by name under parent "0" with type 1, and the item
			// code is looked up under that category.
			String categoryCode = categoryDao.findCodeByName("0", ply.getCategoryName(), 1);
			info.put("categoryCode", categoryCode);
			String itemCode = categoryDao.findCodeByName(categoryCode, ply.getCategoryItemName(), 1);
			// Example: the ply's item code is "X" and the lookup finds "Y", so "Y" is sent. If the
			// lookup finds nothing, "X" is sent. If the ply has no item code, "" is sent whatever
			// the lookup finds.
			if (ply.getCategoryItemCode() != null) {
				if (itemCode != null) {
					info.put("categoryItemCode", itemCode);
				} else {
					info.put("categoryItemCode", ply.getCategoryItemCode() );
				}
			} else {
				info.put("categoryItemCode", "");
			}
			info.put("categoryName", String.valueOf(ply.getCategoryName()));
			info.put("categoryItemName",
					String.valueOf(ply.getCategoryItemName()));
			info.put("picturesNum", ply.getPicturesNum());
			info.put("shapeNum", ply.getShapeNum());
			info.put("shapeArea", ply.getShapeArea());
			info.put("countyName", String.valueOf(ply.getCountyName()));
			info.put("countyCode", String.valueOf(ply.getCountyCode()));
			info.put("townName", String.valueOf(ply.getTownName()));
			info.put("townCode", String.valueOf(ply.getTownCode()));
			info.put("villageName", String.valueOf(ply.getVillageName()));
			info.put("startTime", ply.getStartTime());
			info.put("endTime", ply.getEndTime());
			info.put("insurerName", ply.getInsurerName());
			PhotoDao photoDao = new PhotoDao(this);
			List<Photo> photos = photoDao.findByBizId(ply.getId());
			// Appends a photo type with code "E0001" and name CommonData.boundaryMap, each time
			// with a new UUID, to the stored photo types sent in photoTypeList.
			if (photos != null) {
				Photo p = new Photo();
				p.setId(UUID.randomUUID().toString());
				p.setPhotoCode("E0001");
				p.setPhotoName(CommonData.boundaryMap);
				photos.add(p);
				if(photos.size()>0){
					info.put("photoTypeList",photos);
				}else {
					info.put("photoTypeList", new ArrayList<Photo>());
				}
			}else {
				info.put("photoTypeList", new ArrayList<Photo>());
			}
			info.put("remark", ply.getRemark());
			SavePlyTask.CommonResponse response = new SavePlyTask().execute(
					info, this);
			// This branch also replaces the shapeDao and photoFileDao fields that finishUpload
			// reads. Every shape and photo file is given bizId equal to the ply id and saved.
			if (response != null && response.isOk()) {
				if(plyDao == null) {
					plyDao = new SynPlyDao(this);
				}
				shapeDao = new ShapeDao(this);
				photoFileDao = new PhotoFileDao(this);
				plyDao.update(ply);
				List<Shape> shapes = shapeDao.findByBizIdAndTypes(ply.getId());
				for (  Shape shape : shapes  ) {
					shape.setBizId((ply.getId()));
					shapeDao.save(shape);
				}
				List<PhotoFile> photoFiles = photoFileDao.findByBizId(ply.getId());
				for (PhotoFile photoFile:photoFiles ){
					photoFile.setBizId(ply.getId());
					photoFileDao.save(photoFile);
				}
			}
			// A non-ok response is returned too, so the caller can show its message.
			return response;
		} catch (RxAppException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Survey counterpart of savePlyInfo. Lookups use type 2, village code and ear-tag codes are
	 * added, and no extra photo type is appended.
	 */
	public SaveSurveyTask.CommonResponse saveSurveyInfo(SynSrvy srvy) {
		try {
			if (categoryDao == null) {
				categoryDao = new CategoryDao(this);
			}
			Hashtable<String, Object> info = new Hashtable<String, Object>();
			info.put("id", srvy.getId());
			info.put("plyNo", srvy.getPlyNo());
			// caseNo and creator are replaced by "" when null, because Hashtable does not accept
			// null values.
			if (srvy.getCaseNo() == null) {
				info.put("caseNo", "");
			} else {
				info.put("caseNo", srvy.getCaseNo());
			}
			if (srvy.getCreator() == null) {
				info.put("creator", "");
			} else {
				info.put("creator", srvy.getCreator());
			}
			info.put("createDate", srvy.getCreateDate());
			String categoryCode = categoryDao.findCodeByName("0", srvy.getCategoryName(), 2);
			info.put("categoryCode", categoryCode);
			String itemCode = categoryDao.findCodeByName(categoryCode, srvy.getCategoryItemName(), 2);
			info.put("categoryCode", categoryCode);
			info.put("address", srvy.getAddress());
			// categoryItemCode is sent only when the lookup finds a code. Otherwise the key is
			// left out.
			if (itemCode != null) {
				info.put("categoryItemCode", itemCode);
			}
			info.put("categoryName", srvy.getCategoryName());
			info.put("categoryItemName", srvy.getCategoryItemName());
			info.put("picturesNum", srvy.getPicturesNum());
			info.put("shapeNum", srvy.getShapeNum());
			info.put("shapeArea", srvy.getShapeArea());
			info.put("remark", srvy.getRemark());
			info.put("countyName", String.valueOf(srvy.getCountyName()));
			info.put("countyCode", String.valueOf(srvy.getCountyCode()));
			info.put("townName", String.valueOf(srvy.getTownName()));
			info.put("townCode", String.valueOf(srvy.getTownCode()));
			info.put("villageName", String.valueOf(srvy.getVillageName()));
			info.put("villageCode", String.valueOf(srvy.getVillageCode()));

			PhotoDao photoDao = new PhotoDao(this);
			List<Photo> photos = photoDao.findByBizId(srvy.getId());
			if (photos != null) {
				if(photos.size()>0){
					info.put("photoTypeList",photos);
				}else {
					info.put("photoTypeList", new ArrayList<Photo>());
				}
			}else {
				info.put("photoTypeList", new ArrayList<Photo>());
			}
			// Tags are parsed from JSON into LabelCode objects and sent as amisCodeList. If
			// parsing yields null, the key is omitted.
			if(!TextUtils.isEmpty(srvy.getTags())) {
				Log.w("**************", srvy.getTags());
				List<LabelCode> animalIdCodeList = JsonHelper.getInstance().fromJson(new TypeToken<List<LabelCode>>(){}.getType(),srvy.getTags());
				if(animalIdCodeList != null ) {
					info.put("amisCodeList", animalIdCodeList);
				}
				
			}
			SaveSurveyTask.CommonResponse response = new SaveSurveyTask().execute(
					info, this);
			// On success the survey is saved through surveyDao, and its shapes and photo files are
			// saved with bizId set to the survey id.
			if (response != null && response.isOk()) {
				shapeDao = new ShapeDao(this);
				photoFileDao = new PhotoFileDao(this);
				if(surveyDao == null) {
					surveyDao= new SynSrvyDao(this);
				}
				srvy.setId(srvy.getId());
				surveyDao.save(srvy);
				List<Shape> shapes = shapeDao.findByBizIdAndTypes(srvy.getId());
				for (  Shape shape : shapes  ) {
					shape.setBizId((srvy.getId()));
					shapeDao.save(shape);
				}
				List<PhotoFile> fileList = photoFileDao.findByBizId(srvy.getId());
				for (PhotoFile photoFile : fileList) {
					photoFile.setBizId(srvy.getId());
					photoFileDao.save(photoFile);
				}
			}
			return response;
		} catch (RxAppException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Sends every shape in one UploadShapeTask call, as a JSON string under "shapes". It returns
	 * true only for an ok response, and any exception returns false.
	 */
	public boolean uploadShapes(List<Shape> shapes){
		try {
			for (Shape shape:shapes){
				String recognizees="";
				InsurantDao insurantDao= new InsurantDao(this);
				// Insured names are found by the shape's id. Area and recognizees are set only
				// when that query returns a list.
				List<Insurant> list = insurantDao.findByPid(shape.getId());
				if(list!=null) {
				// The names are joined with a leading comma and then trimmed. Example: "A" and "B"
				// build ",A,B", and substring(1) gives "A,B". No names leave "".
				for (Insurant insurant : list){
					recognizees=recognizees+","+insurant.getInsurantName();
				}
				if(!TextUtils.isEmpty(recognizees)){
					recognizees= recognizees.substring(1,recognizees.length());
				}
				shape.setRecognizees(recognizees);
				shape.setArea(shape.getAreaInSqm());
				}
			}
			Hashtable<String, Object> info = new Hashtable<String, Object>();
			info.put("shapes", JsonHelper.getInstance().toJson(shapes));
			UploadShapeTask.CommonResponse response = new UploadShapeTask().execute(
					info, this);
			// After an ok response each shape is saved with status "1", including a placeholder
			// shape created by the caller, which is stored locally for the first time here.
			if (response != null && response.isOk()) {
				ShapeDao shapeDao = new ShapeDao(this);
				for (Shape shape : shapes) {
					shape.setStatus("1");
					shapeDao.save(shape);
				}
				return true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
			// Reached on a non-ok or null response and after any caught exception.
			return false;
		}

	// 通知服务器上报完成
	public String finishUpload(Object object,int bizType){
		// Tells the server that a record is complete, listing all its shape ids and photo file
		// ids. bizType 1 means ply, and any other value is treated as survey.
		List<String> shapeList = new ArrayList<String>();
		List<String> picList = new ArrayList<String>();
		SynPly plyEntity = null;
		SynSrvy srvyEntity = null;
		try {
			if(bizType ==1 ) {
				plyEntity = (SynPly) object;
			// This reads the shapeDao and photoFileDao fields, so they must already be set, which
			// onBind or a successful save does.
			if(shapeDao.findByBizIdAndTypes(plyEntity.getId()) != null) {
				for (Shape shape : shapeDao.findByBizIdAndTypes(plyEntity
						.getId())) {
					shapeList.add(shape.getId());
				}
			}
			if(photoFileDao.findByBizIdAndType(plyEntity.getId(), 1) != null) {
				for (PhotoFile file : photoFileDao.findByBizIdAndType(plyEntity
						.getId(), 1)) {
					picList.add(file.getId());
				}
			}
			}else {
				srvyEntity = (SynSrvy) object;
			if(shapeDao.findByBizIdAndTypes(srvyEntity.getId()) != null ) {
				for (Shape shape : shapeDao.findByBizIdAndTypes(srvyEntity
						.getId())) {
					shapeList.add(shape.getId());
				}
			}
			if(photoFileDao.findByBizIdAndType(srvyEntity.getId(), 2) != null) {
				for (PhotoFile file : photoFileDao.findByBizIdAndType(srvyEntity
						.getId(), 2)) {
					picList.add(file.getId());
				}
			}
			}
			Hashtable<String, Object> info = new Hashtable<String, Object>();
			if(bizType == 1) {
				info.put("bizId", plyEntity.getId());
			}else {
				info.put("bizId", srvyEntity.getId());
			}
			
			info.put("shpIds", shapeList);
			info.put("imgIds", picList);
			info.put("bizType", bizType);
			FinishSaveTask.CommonResponse response = new FinishSaveTask().execute(
					info, this);
			// Returns the literal "成功" that callers compare against on success. Otherwise it
			// returns a non-empty server message, or the fixed notice-failure text.
			if (response != null && response.isOk()) {
				return "成功";
			}else if(response != null && !TextUtils.isEmpty(response.getMsg())){
				return response.getMsg();
			}
			else {
				return "上报通知失败";
			}
		} catch (RxAppException e) {
			e.printStackTrace();
		}
		// Only an RxAppException reaches this line, so "失败" marks a request that threw rather than
		// one the server rejected.
		return "失败";
	}
	/**
	 * Fetches the server clock with an empty request and stores it as the shared timestamp. A
	 * failed or empty reply leaves the previous value in place.
	 */
	public void syncServerTime(){
		try {
			Hashtable<String, Object> info = new Hashtable<String, Object>();
			getServerCurrTimeTask.CommonResponse response = new getServerCurrTimeTask().execute(info, UploadCenterService.this);
			if(response != null && response.isOk()){
				if (!TextUtils.isEmpty(response.serverTime)) {
					// Long.valueOf throws NumberFormatException for non-numeric text. This catch
					// does not handle it, but the catch in the onBind timer loop does.
					NxtApp.instance.timestamp = Long.valueOf(response.serverTime);
				}
			}
		} catch (RxAppException e) {
			e.printStackTrace();
		}
	}

}
