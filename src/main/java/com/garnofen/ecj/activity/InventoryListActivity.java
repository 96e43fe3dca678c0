/*
 * Lists inventories split into two tabs by submitStatus, with a search box, and submits a chosen
 * inventory with its farmers and their card photos. Submission is a chain of messages: the worker
 * uploads the inventory, then queues one worker message per unsent farmer. Each accepted farmer
 * starts two asynchronous photo uploads whose replies update the farmer row. On the UI side, code
 * 1048832 checks whether every farmer is fully sent and marks the inventory done, and 1048833
 * closes the progress dialog. currentInventory and summaryPending are shared by these steps, and a
 * new submission overwrites them.
 */
package com.garnofen.ecj.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garnofen.ecj.R;
import com.garnofen.ecj.adapter.InventoryAdapter;
import com.garnofen.ecj.application.NxtApp;
import com.garnofen.ecj.db.dao.FarmerDao;
import com.garnofen.ecj.db.dao.InventoryDao;
import com.garnofen.ecj.db.entity.Farmer;
import com.garnofen.ecj.db.entity.Inventory;
import com.garnofen.ecj.dialog.DialogHelper;
import com.garnofen.ecj.event.ResposeErrorEvent;
import com.garnofen.ecj.framework.base.BaseWorkerFragmentActivity;
import com.garnofen.ecj.framework.base.RxAppException;
import com.garnofen.ecj.framework.toast.HttpConstants;
import com.garnofen.ecj.framework.toast.JsonHelper;
import com.garnofen.ecj.framework.toast.Logger;
import com.garnofen.ecj.framework.toast.ToastUtils;
import com.garnofen.ecj.model.HeadEntity;
import com.garnofen.ecj.model.IdentifyRequest;
import com.garnofen.ecj.protocol.UploadFarmerTask;
import com.garnofen.ecj.protocol.UploadInventoryTask;
import com.garnofen.ecj.security.Crypto;
import com.garnofen.ecj.util.PrefsUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;

/**
 * Description: 清单列表
 */
public class InventoryListActivity extends BaseWorkerFragmentActivity implements InventoryAdapter.InventoryActionListener {
    private ImageView ivLeft;
    private TextView tvCentre;
    private ImageView ivRight;
    private ListView lvInventoryList;
    private InventoryAdapter inventoryAdapter;
    private List<Inventory> inventories;
    private InventoryDao inventoryDao;
    private EditText etSearch;
    private TextView tvOnSubmit, tvOffSubmit;
    /**
     * Which tab is shown: 1 for the tab behind tvOnSubmit, 2 for tvOffSubmit. It is passed to the
     * adapter filter on most reloads.
     */
    private int submitStatus = 1;
    /**
     * Built anew for each submit. Failure paths and the status check close it through code
     * 1048833.
     */
    MaterialDialog progressDialog = null;
    /**
     * The inventory being submitted. It is set on the worker and read by the farmer uploads and
     * the UI status check, and a later submit replaces it.
     */
    private Inventory currentInventory;
    /**
     * 最后一位农户已提交，待银行卡上传后更新清单状态
     */
    private boolean summaryPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inventory_list);
        initTitleBar();
        initViews();
        inventories = new ArrayList<>();
        inventoryDao = new InventoryDao(this);
        inventories = inventoryDao.findAll();
        // The activity is also the adapter's action listener, so the row buttons call onAddFarmer,
        // onViewFarmers and onInventoryAction below.
        inventoryAdapter = new InventoryAdapter(this, this);
        lvInventoryList.setAdapter(inventoryAdapter);
        inventoryAdapter.filterInventories(inventories, tvOnSubmit, tvOffSubmit, submitStatus);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text reloads all inventories, and other text runs a fuzzy search. Either
                // result is filtered by the current tab.
                if (TextUtils.isEmpty(etSearch.getText().toString())) {
                    inventories = inventoryDao.findAll();
                    inventoryAdapter.filterInventories(inventories, tvOnSubmit, tvOffSubmit, submitStatus);
                } else {
                    inventories = inventoryDao.search(etSearch.getText().toString()); // 模糊查询
                    inventoryAdapter.filterInventories(inventories, tvOnSubmit, tvOffSubmit, submitStatus);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the box fires the watcher, which reloads once; the lines below load again. This
        // way changes made on other screens show on return.
        etSearch.setText("");
        inventories = inventoryDao.findAll();
        inventoryAdapter.filterInventories(inventories, tvOnSubmit, tvOffSubmit, submitStatus);
    }

    private void initTitleBar() {
        ivLeft = (ImageView) findViewById(R.id.iv_left);
        tvCentre = (TextView) findViewById(R.id.tv_centre);
        ivRight = (ImageView) findViewById(R.id.iv_right);
        ivRight.setImageResource(R.drawable.add_collect);
        ivRight.setVisibility(View.VISIBLE);
        tvCentre.setText("清单列表");
        ivRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InventoryListActivity.this.startActivity(new Intent(InventoryListActivity.this, InventoryNewActivity.class));
            }
        });
        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InventoryListActivity.this.finish();
            }
        });
    }

    private void initViews() {
        lvInventoryList = (ListView) findViewById(R.id.lv_inventory_list);
        etSearch = (EditText) findViewById(R.id.et_search);
        tvOnSubmit = (TextView) findViewById(R.id.tv_onSubmit);
        tvOffSubmit = (TextView) findViewById(R.id.tv_offSubmit);
    }

    /**
     * This is an adapter callback. It opens the farmer form with only the inventory id, unlike the
     * item click in FarmerListActivity, which also sends type and the farmer.
     */
    @Override
    public void onAddFarmer(View view, String inventory) {
        Intent intent = new Intent(InventoryListActivity.this, FarmerInfoActivity.class);
        intent.putExtra("inventory", inventory);
        InventoryListActivity.this.startActivity(intent);
    }

    @Override
    public void onViewFarmers(View view, String inventory) {
        Intent intent = new Intent(InventoryListActivity.this, FarmerListActivity.class);
        intent.putExtra("inventory", inventory);
        InventoryListActivity.this.startActivity(intent);
    }

    @Override
    public void onInventoryAction(View view, Inventory inventory) {

        // Only a row's submit and edit buttons are handled; other view ids do nothing.
        switch (view.getId()) {

            case R.id.tv_submit:
                // The dialog can't be cancelled by back or an outside touch, so it stays until
                // code 1048833 reaches onMessage.
                progressDialog = new MaterialDialog.Builder(this)
                        .title("上报信息")
                        .content("正在上报清单信息，请稍后...")
                        .cancelable(false)
                        .build();
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                // The upload runs on the worker because UploadInventoryTask.execute returns its
                // response directly. The what code selects the inventory branch of
                // onWorkerMessage, and the inventory travels in obj.
                Message message = new Message();
                message.what = 1048832;
                message.obj = inventory;
                sendWorkerMessage(message);
                break;
            case R.id.tv_edit:
                // Puts the inventory back to status 1, saves it and reloads the list.
                inventory.setStatus(1);
                inventoryDao.save(inventory);
                InventoryListActivity.this.inventories = inventoryDao.findAll();
                inventoryAdapter.filterInventories(inventories, tvOnSubmit, tvOffSubmit, 2);
                break;
        }
    }

    /**
     * This tab handler takes a View, so it can be bound from the layout. Clearing the search first
     * makes the watcher reload with the old tab; the list then loads again with the new
     * submitStatus.
     */
    public void onSubmit(View view) {
        etSearch.setText("");
        submitStatus = 1;
        tvOnSubmit.setTextColor(getResources().getColor(R.color.background_green));
        tvOffSubmit.setTextColor(getResources().getColor(R.color.black));
        inventories = inventoryDao.findAll();
        inventoryAdapter.filterInventories(inventories, tvOnSubmit, tvOffSubmit, submitStatus);
    }

    /**
     * Same as onSubmit, for the tab with status 2.
     */
    public void offSubmit(View view) {
        etSearch.setText("");
        submitStatus = 2;
        tvOffSubmit.setTextColor(getResources().getColor(R.color.background_green));
        tvOnSubmit.setTextColor(getResources().getColor(R.color.black));
        inventories = inventoryDao.findAll();
        inventoryAdapter.filterInventories(inventories, tvOnSubmit, tvOffSubmit, submitStatus);
    }

    @Override
    public void onWorkerMessage(Message message) {
        super.onWorkerMessage(message);

        switch (message.what) {
            case 1048832: // 上报清单
                try {
                    // Each submission starts with summaryPending false. Only a successful upload
                    // of the last farmer sets it.
                    currentInventory = (Inventory) message.obj;
                    summaryPending = false;
                    Hashtable<String, Object> params = new Hashtable<>();
                    params.put("id", currentInventory.getId());
                    params.put("village", currentInventory.getVillage());
                    params.put("itemcnt", currentInventory.getItemcnt());
                    // Fields joined with "" are sent as strings, while id, village, itemcnt and
                    // totalarea keep their own types.
                    params.put("regioncode", currentInventory.getRegioncode() + "");
                    params.put("totalarea", currentInventory.getTotalarea());
                    params.put("plantname", currentInventory.getPlantname() + "");
                    params.put("remark", currentInventory.getRemark() + "");
                    params.put("amount_of_insurance_unit", currentInventory.getAmount_of_insurance_unit() + "");
                    params.put("farmer_rate", currentInventory.getFarmer_rate() + "");
                    params.put("rate", currentInventory.getRate() + "");
                    UploadInventoryTask.CommonResponse response = new UploadInventoryTask().execute(params, this);
                    // A refused or missing response closes the dialog, and the error dialog then
                    // shows the server code and message. A null response only closes the dialog,
                    // because showUploadError returns on null.
                    if (response == null || !response.isOk()) {
                        sendEmptyMessage(1048833);
                        // the result dialog is built and shown on the UI thread, not on the worker
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showUploadError(response);
                            }
                        });
                        break;
                    } else {
                        FarmerDao farmerDao = new FarmerDao(this);
                        // Only farmers still at status 1 are sent, so farmers an earlier run saved
                        // with status 2 are skipped.
                        List<Farmer> farmers = farmerDao.findByPidAndStatus(currentInventory.getId(), 1);
                        if (farmers != null && farmers.size() > 0) {
                            // i counts from 1, so arg1 is 1 only for the last farmer: with three
                            // farmers the messages carry 0, 0 and 1.
                            int i = 1;
                            for (Farmer farmer : farmers) {
                                final Message farmerMessage = new Message();
                                farmerMessage.what = 1048833;
                                if (i < farmers.size()) {
                                    farmerMessage.arg1 = 0;
                                } else {
                                    farmerMessage.arg1 = 1;
                                }
                                i++;
                                farmerMessage.obj = farmer;
                                sendWorkerMessage(farmerMessage);
                            }
                        } else {
                            // With no unsent farmers the inventory goes straight to the status
                            // check, which also closes the dialog.
                            sendEmptyMessage(1048832);
                        }
                        break;
                    }

                } catch (RxAppException e) {
                    e.printStackTrace();
                    // the progress dialog closes and the inventory stays unsent
                    sendEmptyMessage(1048833);
                }
                break;
            case 1048833: // 上报农户
                try {
                    // currentInventory must already be set by the inventory case, since plantname
                    // and amount_of_insurance_unit come from it, not from the farmer.
                    final Farmer farmer = (Farmer) message.obj;
                    Hashtable<String, Object> farmerParams = new Hashtable<>();
                    farmerParams.put("id", farmer.getId());
                    farmerParams.put("topId", farmer.getPid());
                    farmerParams.put("idCardImgId", farmer.getIdCardId());
                    farmerParams.put("bandCardImgId", farmer.getBandCardId());
                    farmerParams.put("insrantName", farmer.getInsrantName());
                    farmerParams.put("idCard", farmer.getIdCard());
                    farmerParams.put("bankCardNo", farmer.getBankCardNo());
                    farmerParams.put("bankName", farmer.getBankName());
                    farmerParams.put("village", farmer.getInsuredaddress());
                    farmerParams.put("plantArea", farmer.getPlantArea());
                    farmerParams.put("insuredArea", farmer.getInsuredArea());
                    farmerParams.put("phone", farmer.getPhone());
                    farmerParams.put("bank", farmer.getBank());
                    farmerParams.put("bankcode", farmer.getBankcode() + "");
                    farmerParams.put("plantname", currentInventory.getPlantname() + "");
                    farmerParams.put("landName", farmer.getLandName());
                    farmerParams.put("landcnt", farmer.getLandcnt());
                    farmerParams.put("copynumber", farmer.getCopynumber());
                    farmerParams.put("amount_of_insurance_unit", currentInventory.getAmount_of_insurance_unit());
                    farmerParams.put("amount_of_insurance", farmer.getAmount_of_insurance());
                    farmerParams.put("premium", farmer.getPremium());
                    farmerParams.put("farmer_premium", farmer.getFarmer_premium());
                    final UploadFarmerTask.CommonResponse farmerResponse = new UploadFarmerTask().execute(farmerParams, this);
                    // A refused farmer shows the server message, or a fixed hint when there is
                    // none, and then runs the status check. Farmers queued after it are still
                    // sent, because their messages were already posted.
                    if (farmerResponse == null || !farmerResponse.isOk()) {
                        if (farmerResponse == null || TextUtils.isEmpty(farmerResponse.getMsg())) {
                            showToast("请检查录入信息是否有图片表情");
                        } else {
                            showToast(farmerResponse.getMsg());
                        }
                        sendEmptyMessage(1048832);
                        break;
                    } else {
                        // set before the uploads: their replies may come back before this thread goes on
                        if (message.arg1 == 1) {
                            summaryPending = true;
                        }
                        // One request object serves both cards. uploadFarmerImage turns it into
                        // JSON before it returns, so changing the id afterwards leaves the first
                        // upload as built. Status 2 is sent for both cards.
                        IdentifyRequest request = new IdentifyRequest();
                        request.setId(farmer.getIdCardId());
                        request.setStatus(2);
                        uploadFarmerImage(farmer, this, "/mobile/api/uploadIdCard.json", request);
                        request.setId(farmer.getBandCardId());
                        uploadFarmerImage(farmer, this, "/mobile/api/uploadBankCard.json", request);
                        break;
                    }
                } catch (RxAppException e) {
                    e.printStackTrace();
                    // as a refused farmer: the inventory's state is checked and the dialog closes
                    sendEmptyMessage(1048832);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onMessage(Message message) {
        super.onMessage(message);
        switch (message.what) {
            case 1048832: // 更新清单状态
                FarmerDao farmerDao = new FarmerDao(this);
                // Reads every farmer of the inventory, not just those sent in this run.
                List<Farmer> farmerList = farmerDao.findByPid(currentInventory.getId());
                InventoryDao inventoryDao = new InventoryDao(this);
                // 所有农户均上传成功才算完成
                boolean flag = true;
                // A farmer is unfinished while its status is 1 or either card status is "1". For
                // example, with two farmers where one bank card is still "1", flag ends false and
                // the inventory is saved without a status change.
                for (Farmer item : farmerList) {
                    if (item.getStatus() == 1 || item.getBandCardUploadStatus().equals("1") || item.getIdCardUploadStatus().equals("1")) {
                        flag = false;
                    }
                }
                if (flag) {
                    currentInventory.setStatus(2);
                    currentInventory.setSummarystatus(2);
                }
                // The inventory is saved and the dialog closed whether or not it was marked done.
                // The list then reloads with the current tab.
                inventoryDao.save(currentInventory);
                sendEmptyMessage(1048833);
                inventories = inventoryDao.findAll();
                inventoryAdapter.filterInventories(inventories, tvOnSubmit, tvOffSubmit, submitStatus);
                break;
            case 1048833: // 关闭进度框
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                break;

        }

    }

    /**
     * 照片上传
     *
     * @param farmer 表数据
     * @param ctx    上下文
     * @param url    上传URL
     */
    public void uploadFarmerImage(final Farmer farmer, final Context ctx, String url, IdentifyRequest data) {
        final String uploadUrl = url;
        RequestParams params = new RequestParams();
        // The token comes from preferences, with an empty default when none is stored.
        params.addHeader("token", PrefsUtil.loadStringOrDefault(ctx, "token", ""));
        Build build = new Build();
        String deviceInfo = "" + build.BRAND + build.MODEL + " | " + build.CPU_ABI + " | " + "android" + Build.VERSION.RELEASE;
        params.addHeader("EquipmentType", deviceInfo);
        params.addHeader("ClientId", NxtApp.instance.clientId);
        params.addHeader("deviceCode", NxtApp.instance.getDeviceUuid(ctx));
        String timestamp = "" + NxtApp.instance.timestamp;
        int nonce = NxtApp.instance.generateCode();
        String paramJson = JsonHelper.getInstance().toJson(data);
        String transmitPayload = paramJson;
        // With encrypting on, the body carries Crypto.encodeTwice of the JSON. The sign header is
        // built from the device id, timestamp, nonce and that transmitted body, so sign and body
        // must come from the same payload.
        if (NxtApp.instance.encrypting) {
            transmitPayload = Crypto.encodeTwice(paramJson);
        }
        params.addBodyParameter("json", transmitPayload);
        params.addHeader("sign", Crypto.combineSegments(NxtApp.instance.getDeviceUuid(ctx), timestamp, "" + nonce, "" + transmitPayload));
        params.addHeader("timestamp", timestamp);
        params.addHeader("nonce", "" + nonce);
        Log.e("json", paramJson);
        // The url picks which image file is attached, and any other url sends no file.
        if (uploadUrl.equals("/mobile/api/uploadIdCard.json")) {
            params.addBodyParameter("file", new File(farmer.getIdCardImg_path()));
        } else if (uploadUrl.equals("/mobile/api/uploadBankCard.json")) {
            params.addBodyParameter("file", new File(farmer.getBandCardImg_path()));
        }
        final HttpUtils config = new HttpUtils();
        // Both timeouts are 50000 ms, room for an image upload.
        config.configTimeout(50000); //设置连接超时
        config.configSoTimeout(50000);//设置读取超时
        final String host = NxtApp.instance.getServerHost(ctx);
        try {
            // send is asynchronous, so the callbacks below run later, after onWorkerMessage has
            // moved on. The two card replies may arrive in either order.
            config.send(HttpRequest.HttpMethod.POST, "http://" + host + uploadUrl, params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    Log.e("resultStart", "返回结果=" + (responseInfo.result));
                    String jsonStr = responseInfo.result;
                    if (jsonStr != null && jsonStr.length() > 0) {
                        String errorSource = jsonStr;
                        try {
                            Logger.logErrorTagged(HttpConstants.TAG, "解密前的jsonStr = " + jsonStr);
                            // After quotes are removed, an encrypted reply is read as
                            // payload,checksum. The payload is decoded only when its checksum
                            // matches; otherwise jsonStr stays empty and the JSONObject parse
                            // below throws into the catch.
                            if (NxtApp.instance.encrypting && !NxtApp.instance.plainReply) {
                                errorSource = jsonStr.replace("\"", "");
                                jsonStr = "";
                                String[] strs = errorSource.split(",");
                                if (strs.length > 1) {
                                    errorSource = strs[0];
                                    String checksum = strs[1];
                                    String expected = Crypto.checksum(errorSource);
                                    if (expected.equals(checksum)) {
                                        jsonStr = Crypto.decodeTwice(errorSource);
                                    } else {
                                        Logger.logErrorTagged(HttpConstants.TAG, "签名不一致");
                                    }
                                }
                            } else {
                                // plainReply covers a single reply, so it is cleared here once
                                // used.
                                NxtApp.instance.plainReply = false;
                            }
                            Logger.logErrorTagged(HttpConstants.TAG, "解密后的jsonStr = " + jsonStr);
                            JSONObject jsonObject = new JSONObject(jsonStr);
                            String head = jsonObject.getString("head");
                            // body isn't used, but getString throws when it is missing, which
                            // sends the reply to the catch.
                            jsonObject.getString("body");
                            HeadEntity headEntity = JsonHelper.getInstance().fromJson(HeadEntity.class, head);
                            // Code 300 is also posted on EventBus with this activity, in addition
                            // to the per-card handling below.
                            if (headEntity.getErrCode() == 300) {
                                EventBus.getDefault().post(new ResposeErrorEvent(headEntity.getErrCode(), headEntity.getErrMsg(), InventoryListActivity.this));
                            }
                            if (uploadUrl.equals("/mobile/api/uploadIdCard.json")) {
                                if (headEntity.getErrCode() == 200) {
                                    farmer.setIdCardUploadStatus("2");
                                } else {
                                    showToast("身份证上传失败，请重新上传");
                                }
                            } else if (uploadUrl.equals("/mobile/api/uploadBankCard.json")) {
                                if (headEntity.getErrCode() == 200) {
                                    farmer.setBandCardUploadStatus("2");
                                } else {
                                    showToast("银行卡上传失败，请重新上传");
                                }
                            }
                            // The farmer is marked status 2 and saved even when the card was
                            // refused. Both callbacks change the same Farmer instance, so the
                            // later save carries both card statuses.
                            farmer.setStatus(2);
                            FarmerDao farmerDaoNew = new FarmerDao(InventoryListActivity.this);
                            farmerDaoNew.save(farmer);
                            // either card may come back last: each reply after the last farmer checks the whole list
                            if (summaryPending) {
                                sendEmptyMessage(1048832);
                            }
                        } catch (Exception e) {
                            Logger.logDebugTagged("response", "error_source:" + errorSource);
                            ToastUtils.showToast(InventoryListActivity.this, "上报失败!");
                            sendEmptyMessage(1048833);
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    ToastUtils.showToast(InventoryListActivity.this, "上报失败!");
                    sendEmptyMessage(1048833);
                }


            });
        } catch (Exception e) {
            // Catches an exception thrown while the request is being started, before any callback
            // runs.
            e.printStackTrace();
            ToastUtils.showToast(this, "上报失败!");
            sendEmptyMessage(1048833);
        }
    }

    /**
     * Shows the server code and message in a dialog with a single confirm button. A null response
     * returns without showing anything.
     */
    public void showUploadError(final UploadInventoryTask.CommonResponse response) {
        if (response == null) {
            return;
        }
        final DialogHelper dialogHelper = new DialogHelper(this);
        View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_login_msg, null);
        final TextView tvContent = (TextView) dialogLayout.findViewById(R.id.tv_content);
        final TextView btnLeft = (TextView) dialogLayout.findViewById(R.id.btn_left);
        final TextView btnRight = (TextView) dialogLayout.findViewById(R.id.btn_right);

        tvContent.setText("  信息代码(" + response.getCode() + ")：" + response.getMsg());

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_left:

                        break;
                    case R.id.btn_right:
                        // Code 300 sends the user to LoginActivity and closes this screen; any
                        // other code only closes the dialog.
                        if (response.getCode() == 300) {
                            InventoryListActivity.this.startActivity(new Intent(InventoryListActivity.this, LoginActivity.class));
                            InventoryListActivity.this.finish();
                        }
                        dialogHelper.dismissDialog();
                        break;
                }
            }
        };

        btnLeft.setOnClickListener(listener);
        btnRight.setOnClickListener(listener);
        // Only the right button is shown. Outside touches are disabled, and the key listener
        // consumes every key, back included, so that button is the one way to close the dialog.
        btnLeft.setVisibility(View.GONE);
        btnRight.setText("确定");
        final Dialog dialog = dialogHelper.showDialog(dialogLayout, 0.0, 0.8);
        dialogHelper.disableOutsideCancel();
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true; // 拦截所有按键
            }
        });
    }

}
