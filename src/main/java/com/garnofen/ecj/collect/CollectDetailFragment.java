/*
 * Edits a single collection record held in CommonEntity static fields. When NxtApp's productName
 * is "Insure" the record is plyEntity; otherwise it is the survey record srvyEntity. onCreateView
 * fills the form from that record. The region buttons open SearchGeoActivity, and onActivityResult
 * writes the picked names and codes back. Ear tags arrive as TagEvent posts and collect in
 * labelCodes. The check button sends those tags to VerCodeTask on the worker side and shows the
 * result in a dialog. saveCollect validates the form, copies it into the record and saves it
 * through the matching DAO. geoType must be set before a region search starts, because the reply
 * is applied according to it.
 */
package com.garnofen.ecj.collect;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.garnofen.ecj.R;
import com.garnofen.ecj.activity.CaptureActivity;
import com.garnofen.ecj.activity.SearchGeoActivity;
import com.garnofen.ecj.activity.SearchInsureActivity;
import com.garnofen.ecj.adapter.GeoType;
import com.garnofen.ecj.application.NxtApp;
import com.garnofen.ecj.db.dao.ShapeDao;
import com.garnofen.ecj.db.dao.SynPlyDao;
import com.garnofen.ecj.db.dao.SynSrvyDao;
import com.garnofen.ecj.db.entity.GeoSearch;
import com.garnofen.ecj.db.entity.Shape;
import com.garnofen.ecj.dialog.DialogHelper;
import com.garnofen.ecj.dialog.InsuranceTypeDialog;
import com.garnofen.ecj.event.CollectMark;
import com.garnofen.ecj.event.SearchSynPlyBean;
import com.garnofen.ecj.event.TagEvent;
import com.garnofen.ecj.event.UpdatePointFragment;
import com.garnofen.ecj.framework.toast.HttpConstants;
import com.garnofen.ecj.framework.base.RxAppException;
import com.garnofen.ecj.framework.base.WorkerFragment;
import com.garnofen.ecj.framework.toast.JsonHelper;
import com.garnofen.ecj.model.AnimalIdCodeRequest;
import com.garnofen.ecj.model.CommonEntity;
import com.garnofen.ecj.model.LabelCode;
import com.garnofen.ecj.protocol.FindPlyTask;
import com.garnofen.ecj.protocol.VerCodeTask;
import com.garnofen.ecj.service.ConnectionListener;
import com.garnofen.ecj.service.ScanEarTagService;
import com.garnofen.ecj.util.DatePickerUtils;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;

/**
 * Keeps view references bound in onCreateView and two lists that reach the server and the
 * database. labelCodes holds the tags shown row by row in labelTable. shapes holds the shape list
 * from the last policy search or lookup; saveCollect writes it with a survey record when that
 * record's policy number changed.
 */
public class CollectDetailFragment extends WorkerFragment implements View.OnClickListener {
    private TextView insuranceTypeView;
    private TextView placeLabel;
    private EditText placeView;
    private Button bluetoothButton;
    private EditText caseNoEdit;
    private EditText infoEdit;
    private EditText plyNoEdit;
    private EditText insurerNameEdit;
    private LinearLayout insurerContainer;
    private Button cityButton;
    private Button townButton;
    private Button villageButton;
    private TextView startTimeView;
    private TextView endTimeView;
    /**
     * onClick sets this just before SearchGeoActivity is launched under request 1001.
     * onActivityResult switches on it to decide which button and code the returned GeoSearch
     * updates.
     */
    private GeoType geoType; // 地理查询
    /**
     * These start from the record's stored codes in onCreateView. They change only when a
     * different county or town is picked, and saveCollect copies them back into the record. No
     * village code is kept.
     */
    private String countyCode, townCode; // 区县乡镇代码

    private TableLayout labelTable;
    /**
     * Every entry here has one row in labelTable. addLabel and the row's delete button update both
     * together. A successful check reply replaces the whole list, and message 1048835 then
     * rebuilds the rows from it.
     */
    private List<LabelCode> labelCodes = new ArrayList<>();
    /**
     * Starts empty. A search result replaces it with the bean's shape list as is. A successful
     * lookup with a non-empty list also replaces it. A lookup with no shapes leaves the previous
     * contents in place.
     */
    private List<Shape> shapes = new ArrayList<>();
    /**
     * True once bindService has accepted the binding, so onDestroyView unbinds only a connection
     * that was made.
     */
    private boolean scannerBound;

    /**
     * Passed to InsuranceTypeDialog. The chosen type arrives as a String in msg.obj and replaces
     * the type text. Returning false lets the Handler's own handleMessage run after this callback.
     */
    public Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            insuranceTypeView.setText((String) msg.obj);
            return false;
        }
    });

    /**
     * Builds the form in one pass. It binds the views, fills the dates from plyEntity, then
     * branches on productName to fill either the insurance or the survey fields, and finally locks
     * everything when recordEditable is false. It registers with EventBus here to match the
     * unregister in onDestroyView; a failed registration is only logged.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detail_text, container, false);
        // Records an analytics event through StatService each time this view is created.
        StatService.onEvent(getActivity(), "Huanbaodantuban", "pass", 1);
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        insurerNameEdit = view.findViewById(R.id.et_insurer_name);
        insuranceTypeView = view.findViewById(R.id.tv_insurancetype_collectdetail);
        placeView = view.findViewById(R.id.tv_place_collectdetail);
        placeLabel = view.findViewById(R.id.tv_placename_collectdetail);
        caseNoEdit = view.findViewById(R.id.et_surveyno_plyno);
        infoEdit = view.findViewById(R.id.et_info_collectdetail);
        Button saveButton = view.findViewById(R.id.btn_save_collectdetail);
        TextView alterText = view.findViewById(R.id.tv_alert_text);
        ImageButton searchButton = view.findViewById(R.id.ibtn_gjtb);
        // Opens the policy search screen. The picked policy comes back to onActivityResult under
        // request code 1000.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SearchInsureActivity.class);
                startActivityForResult(intent, 1000);
            }
        });

        LinearLayout plyNoContainer = view.findViewById(R.id.ll_surveyno_plyno);
        plyNoEdit = view.findViewById(R.id.et_surveyno_collectdetail);
        insurerContainer = view.findViewById(R.id.ll_insurer_container);

        startTimeView = view.findViewById(R.id.edt_start_time);
        startTimeView.setOnClickListener(this);
        endTimeView = view.findViewById(R.id.edt_end_time);
        endTimeView.setOnClickListener(this);
        // Dates are shown in yyyy-MM-dd form. A stored time of 0 counts as no date and leaves that
        // field blank. The same Calendar is reused for both dates, which is fine because each read
        // follows its own setTimeInMillis.
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        if (CommonEntity.plyEntity != null) {
            if (CommonEntity.plyEntity.getStartTime() != 0) {
                calendar.setTimeInMillis(CommonEntity.plyEntity.getStartTime());
                Date startDate = calendar.getTime();
                startTimeView.setText(simpleDateFormat.format(startDate));
            }
            if (CommonEntity.plyEntity.getEndTime() != 0) {
                calendar.setTimeInMillis(CommonEntity.plyEntity.getEndTime());
                Date startDate = calendar.getTime();
                endTimeView.setText(simpleDateFormat.format(startDate));
            }

        }
        // Outside the Insure product the date rows are hidden by hiding each field's parent, so
        // both parents must be LinearLayouts for these casts to succeed.
        if (!NxtApp.instance.productName.equals("Insure")) {
            LinearLayout endTimeRow = (LinearLayout) endTimeView.getParent();
            endTimeRow.setVisibility(View.GONE);
            LinearLayout startTimeRow = (LinearLayout) startTimeView.getParent();
            startTimeRow.setVisibility(View.GONE);
        }



        // The bluetooth button binds the ear tag scanner service. The button icon later follows
        // the scanner's connect and disconnect messages.
        bluetoothButton = view.findViewById(R.id.btn_bluetooth);
        bluetoothButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                connectScanner();
            }
        });
        Button addButton = view.findViewById(R.id.btn_add);
        Button qrcodeButton = view.findViewById(R.id.btn_qrcode);

        Button checkButton = view.findViewById(R.id.btn_check);
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands the tag check to the worker side, where case 1048832 of onWorkerMessage
                // sends labelCodes to the server.
                sendEmptyWorkerMessage(1048832);
            }
        });
        qrcodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the capture screen without asking for a result here.
                Intent intent = new Intent(getActivity(), CaptureActivity.class);
                startActivity(intent);
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens a dialog for typing a tag number by hand; the number then goes through the
                // same TagEvent path as other posted tags.
                showAddTagDialog();
            }
        });
        LinearLayout qrcodeTag = view.findViewById(R.id.ll_qrcode);
        labelTable = view.findViewById(R.id.tl_label);
        LinearLayout checkOpinionLayout = view.findViewById(R.id.ll_checkOpinion);
        TextView checkOpinionTV = view.findViewById(R.id.tv_checkOpinion);

        cityButton = view.findViewById(R.id.btn_city_collect);
        cityButton.setOnClickListener(this);
        townButton = view.findViewById(R.id.btn_town_collect);
        townButton.setOnClickListener(this);
        villageButton = view.findViewById(R.id.btn_village_collect);
        villageButton.setOnClickListener(this);

        // 判断是承保还是查勘
        if (NxtApp.instance.productName.equals("Insure")) {
            // 承保
            placeLabel.setText("投保地址");
            // Insure mode hides the case-number row, shows the insurer row and fills the fields
            // from plyEntity. plyEntity is dereferenced here without a check, so it must be
            // non-null in this mode.
            plyNoContainer.setVisibility(View.GONE);
            insurerContainer.setVisibility(View.VISIBLE);

            insuranceTypeView.setText(CommonEntity.plyEntity.getCategoryItemName());
            plyNoEdit.setText(CommonEntity.plyEntity.getPlyNo());
            placeView.setText(CommonEntity.plyEntity.getAddress());
            infoEdit.setText(CommonEntity.plyEntity.getRemark());


            // The check opinion row appears only for users with checkOpinionRight equal to 1 and a
            // record whose opinion is not empty. TextUtils.isEmpty already treats null as empty.
            if (NxtApp.instance.checkOpinionRight == 1 && !TextUtils.isEmpty(CommonEntity.plyEntity.getCheckOpinion()) && CommonEntity.plyEntity.getCheckOpinion() != null) {
                checkOpinionLayout.setVisibility(View.VISIBLE);
                checkOpinionTV.setText(CommonEntity.plyEntity.getCheckOpinion());
            }
            // 先隐藏
            alterText.setVisibility(View.GONE);
            CommonEntity.plyEntity.getCategoryName();

            searchButton.setVisibility(View.GONE);
            plyNoEdit.setEnabled(true);
            // A null insurer name shows as an empty field rather than the text "null".
            insurerNameEdit.setText(CommonEntity.plyEntity.getInsurerName() != null ? CommonEntity.plyEntity.getInsurerName() : "");
            //地理信息
            cityButton.setText(CommonEntity.plyEntity.getCountyName());
            // The stored codes are copied so that a save keeps them unless a different county or
            // town is picked afterwards.
            countyCode = CommonEntity.plyEntity.getCountyCode();
            townButton.setText(CommonEntity.plyEntity.getTownName());
            townCode = CommonEntity.plyEntity.getTownCode();
            villageButton.setText(CommonEntity.plyEntity.getVillageName());
            Log.i("lolo", "onCreateView: " + CommonEntity.plyEntity.getVillageName());
            view.findViewById(R.id.ll_surveyno_collectdetail).setVisibility(View.VISIBLE);
        } else {
            // Survey mode reads srvyEntity instead, hides the insurer row and uses the other place
            // label.
            String categoryName = CommonEntity.srvyEntity.getCategoryName();
            insurerContainer.setVisibility(View.GONE);
            placeLabel.setText("出险地点");
            if (categoryName != null) {
                // Farming categories (the name contains "养殖") connect the scanner when the record is
                // editable.
                if (categoryName.contains("养殖")) {
                    if (NxtApp.instance.recordEditable) {
                        connectScanner();
                    }

                    // The tag area is shown only for category names containing that text. A null
                    // category name leaves its visibility as the layout sets it.
                    qrcodeTag.setVisibility(View.VISIBLE);
                } else {
                    qrcodeTag.setVisibility(View.GONE);
                }
            }

            // Stored tags are a JSON array of LabelCode, the same form saveCollect writes. Each
            // entry goes through addLabel so that labelCodes and the table start in step. An empty
            // string, or a parse that yields null or an empty list, adds nothing.
            if (!TextUtils.isEmpty(CommonEntity.srvyEntity.getTags())) {
                List<LabelCode> list = JsonHelper.getInstance().fromJson(new TypeToken<List<LabelCode>>() {
                }.getType(), CommonEntity.srvyEntity.getTags());

                if (list != null && list.size() > 0) {
                    for (LabelCode labelCode : list) {
                        addLabel(labelCode);
                    }
                }
            }
            plyNoContainer.setVisibility(View.VISIBLE);
            insuranceTypeView.setText(CommonEntity.srvyEntity.getCategoryItemName());
            placeView.setText(CommonEntity.srvyEntity.getAddress());
            caseNoEdit.setText(CommonEntity.srvyEntity.getCaseNo());
            infoEdit.setText(CommonEntity.srvyEntity.getRemark());
            // The policy number is shown but locked. It changes only through the search button's
            // result or a SearchSynPlyBean event.
            plyNoEdit.setText(CommonEntity.srvyEntity.getPlyNo());
            searchButton.setVisibility(View.VISIBLE);
            plyNoEdit.setEnabled(false);

            //地理信息
            cityButton.setText(CommonEntity.srvyEntity.getCountyName());
            countyCode = CommonEntity.srvyEntity.getCountyCode();
            townButton.setText(CommonEntity.srvyEntity.getTownName());
            townCode = CommonEntity.srvyEntity.getTownCode();
            Log.i("lolo", "onCreateView: " + CommonEntity.srvyEntity.getVillageName());
            villageButton.setText(CommonEntity.srvyEntity.getVillageName());
        }


        // Opens the type picker on each touch-down. It returns true for every touch event, so the
        // view never handles touches itself. The pick returns through messageHandler.
        insuranceTypeView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    new InsuranceTypeDialog(getActivity(), "险种选择", messageHandler, 1);


                }
                return true;
            }
        });

        // Both product branches call the same saveCollect, which does its own branching on
        // productName.
        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (NxtApp.instance.productName.equals("Insure")) {
                    saveCollect();
                } else {
                    saveCollect();

                }

            }
        });
        // Whatever the place field holds is overwritten by saveCollect from the three region
        // buttons before it is read.
        placeView.setClickable(false);

        // Read-only records lose the save, add, check, scan and search controls, and their region
        // buttons are greyed out and disabled.
        if (!NxtApp.instance.recordEditable) {
            caseNoEdit.setEnabled(false);
            placeView.setEnabled(false);
            infoEdit.setEnabled(false);
            saveButton.setVisibility(View.GONE);
            alterText.setVisibility(View.GONE);
            insuranceTypeView.setEnabled(false);
            addButton.setVisibility(View.GONE);
            checkButton.setVisibility(View.GONE);
            bluetoothButton.setVisibility(View.GONE);
            qrcodeButton.setVisibility(View.GONE);
            plyNoEdit.setEnabled(false);
            searchButton.setVisibility(View.GONE);

            cityButton.setEnabled(false);
            townButton.setEnabled(false);
            villageButton.setEnabled(false);
            cityButton.setTextColor(Color.GRAY);
            townButton.setTextColor(Color.GRAY);
            villageButton.setTextColor(Color.GRAY);
        }

        return view;
    }

    /**
     * Collects a tag number by hand and posts it as a TagEvent rather than adding it directly.
     * This way the typed tag gets the same duplicate check in onEventMainThread. An empty entry
     * keeps the dialog open and shows a prompt.
     */
    private void showAddTagDialog() {
        final DialogHelper dialogHelper = new DialogHelper(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_add_collect, null);

        final EditText numberEdit = view.findViewById(R.id.et_num);
        TextView cancelBtn = view.findViewById(R.id.btn_left);
        TextView confirmBtn = view.findViewById(R.id.btn_right);


        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogHelper.dismissDialog();
            }
        });
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(numberEdit.getText().toString())) {
                    hideKeyboard();
                    TagEvent scanTagEvent = new TagEvent(numberEdit.getText().toString());
                    EventBus.getDefault().post(scanTagEvent);
                    dialogHelper.dismissDialog();
                } else {
                    showToast("请输入电子耳标签");
                }
            }
        });
        dialogHelper.showDialog(view, 0.0, 0.9);
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboard() {
        try {
            // Any failure, such as having no focused view whose window token can be read, is
            // caught and only logged.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Appends to labelCodes and then adds the matching row. Duplicates are not checked here;
     * onEventMainThread(TagEvent) does that before calling this method.
     */
    private void addLabel(LabelCode labelCode) {

        labelCodes.add(labelCode);
        labelTable.setStretchAllColumns(true);
        addLabelView(labelCode);
    }

    /**
     * Inflates one table row for a tag. Status 2 colours the text red, status 3 colours it blue,
     * and any other status keeps the layout's colour. The row and its LabelCode are captured as
     * finals, so the delete button removes exactly this row and this entry. Both addLabel and the
     * redraw for message 1048835 use this method, and neither touches labelCodes here.
     */
    private void addLabelView(LabelCode labelCode) {
        final TableRow r = (TableRow) getActivity().getLayoutInflater().inflate(R.layout.view_tag_table, null);
        final LabelCode label = labelCode;
        TextView tagTV = r.findViewById(R.id.tv_tagNo);
        if (labelCode.getStatus() == 2) {
            tagTV.setTextColor(Color.RED);
        } else if (labelCode.getStatus() == 3) {
            tagTV.setTextColor(Color.parseColor("#309bdc"));
        }
        tagTV.setText(labelCode.getLabelCode());
        ImageButton delBtn = r.findViewById(R.id.ibtn_del);
        // 单机模式禁用删除标签
        if (!NxtApp.instance.recordEditable) {
            delBtn.setVisibility(View.GONE);
        }

        delBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                labelTable.removeView(r);
                // List.remove(Object) drops the first element equal to label, keeping the list and
                // the table rows matched.
                labelCodes.remove(label);

            }
        });
        labelTable.addView(r);
    }


    /**
     * Runs the server calls for two message codes. Case 1048832 checks tags with VerCodeTask, and
     * case 1048833 looks up a policy with FindPlyTask. Results come back as code 1048834 toasts
     * through sendMessage or go straight to the dialog methods. An RxAppException from either task
     * is only logged.
     */
    @Override
    public void onWorkerMessage(Message msg) {
        super.onWorkerMessage(msg);

        switch (msg.what) {
            case 1048832:

                try {

                    if (labelCodes != null) {

                        if (labelCodes.size() > 0) {
                            // Only the tag text is sent. Each entry is copied into a new LabelCode
                            // with just labelCode set, so local statuses stay out of the request.
                            List<LabelCode> request = new ArrayList<>();

                            for (LabelCode code : labelCodes) {
                                LabelCode labelCode = new LabelCode();
                                labelCode.setLabelCode(code.getLabelCode());

                                request.add(labelCode);
                            }
                            AnimalIdCodeRequest animalIdCodeRequest = new AnimalIdCodeRequest();
                            animalIdCodeRequest.setAnimalIdCodeList(request);
                            // The check is tied to the survey record's id, so it reads srvyEntity
                            // even though the button exists in both modes.
                            animalIdCodeRequest.setBizId(CommonEntity.srvyEntity.getId());
                            VerCodeTask verCodeTask = new VerCodeTask();
                            VerCodeTask.CommonResponse commonResponse = verCodeTask.executeWithBody(animalIdCodeRequest, getActivity());

                            Message message = new Message();
                            if (commonResponse != null) {
                                // A successful reply with a non-empty list replaces labelCodes
                                // with the server's list. The server's statuses then colour the
                                // rows when showCheckResult asks for a redraw. For example, if
                                // three tags are sent and the reply marks one with status 2, that
                                // row turns red and the tag is named in the dialog.
                                if (commonResponse.isOk()) {
                                    if (commonResponse.labelCodes != null) {


                                        if (commonResponse.labelCodes.size() > 0) {
                                            this.labelCodes = commonResponse.labelCodes;

                                            showCheckResult(commonResponse.labelCodes);

                                        } else {
                                            // A successful reply with an empty list leaves
                                            // labelCodes as it was and only shows the server's
                                            // code and message.
                                            message.what = 1048834;
                                            message.arg1 = commonResponse.getCode();
                                            message.obj = commonResponse.getMsg();
                                            sendMessage(message);
                                        }
                                    } else {
                                        // On these failure paths the server message is shown and
                                        // showCheckResult still runs. It returns at once when the
                                        // reply carries no list.
                                        message.what = 1048834;
                                        message.arg1 = commonResponse.getCode();
                                        message.obj = commonResponse.getMsg();
                                        sendMessage(message);
                                        showCheckResult(commonResponse.labelCodes);

                                    }

                                } else {
                                    message.what = 1048834;
                                    message.arg1 = commonResponse.getCode();
                                    message.obj = commonResponse.getMsg();
                                    sendMessage(message);
                                    showCheckResult(commonResponse.labelCodes);

                                }

                            } else {
                                // No response at all gives the fixed network error text. arg1
                                // keeps its default of 0.
                                message.what = 1048834;
                                message.obj = HttpConstants.NETWORK_ERROR_MESSAGE;
                                sendMessage(message);
                                showCheckResult(null);

                            }


                        } else {
                            // Checking with no tags listed only shows a prompt and contacts no
                            // server.
                            com.garnofen.ecj.framework.toast.ToastUtils.showToast(getActivity(), "请先添加标签!");
                        }

                    }
                } catch (RxAppException e) {
                    e.printStackTrace();
                }
                break;
            case 1048833:
                FindPlyTask ftask;
                try {
                    // arg1 carries a type. Type 1 reports every failure as a toast. Any other type
                    // treats a failed lookup as no obstacle and goes straight to saveCollect, so
                    // the save still happens without shapes.
                    int type = msg.arg1;
                    Hashtable<String, Object> request = new Hashtable<>();
                    // The lookup key is whatever the policy number field holds at the time the
                    // message is handled.
                    request.put("plyNo", plyNoEdit.getText().toString());
                    ftask = new FindPlyTask();
                    FindPlyTask.CommonResponse commonResponse = ftask.send(request, getActivity());
                    // 处理返回结果
                    Message message = new Message();
                    if (commonResponse != null) {
                        if (commonResponse.isOk()) {
                            if (commonResponse.synPly != null) {
                                // Whenever the reply has a policy, showShapeResult(type) runs,
                                // whether or not there are shapes. The list is stored only when it
                                // has entries. For example, if an earlier search gave two shapes
                                // and this policy has none, shapes keeps those two and the dialog
                                // reports two.
                                if (commonResponse.synPly.getShapeList() != null) {
                                    if (commonResponse.synPly.getShapeList().size() > 0) {
                                        shapes = commonResponse.synPly.getShapeList();

                                        showShapeResult(type);

                                    } else {
                                        showShapeResult(type);

                                    }
                                } else {
                                    showShapeResult(type);
                                }
                            } else {
                                if (type == 1) {
                                    message.what = 1048834;
                                    message.arg1 = commonResponse.getCode();
                                    message.obj = commonResponse.getMsg();
                                    sendMessage(message);
                                } else {
                                    saveCollect();
                                }

                            }
                        } else {
                            if (type == 1) {
                                message.what = 1048834;
                                message.arg1 = commonResponse.getCode();
                                message.obj = commonResponse.getMsg();
                                sendMessage(message);
                            } else {
                                saveCollect();
                            }
                        }
                    } else {
                        if (type == 1) {
                            message.what = 1048834;
                            message.obj = HttpConstants.NETWORK_ERROR_MESSAGE;
                            sendMessage(message);
                        } else {
                            saveCollect();
                        }
                    }

                } catch (RxAppException e) {
                    e.printStackTrace();
                }
                break;

        }

    }

    /**
     * Handles the codes sent with sendMessage and sendEmptyMessage. Codes 1048833 and 1048832
     * switch the scanner button icon for a connection and a disconnection. Code 1048834 shows a
     * toast, and code 1048835 rebuilds the tag table.
     */
    @Override
    public void onMessage(Message msg) {
        super.onMessage(msg);
        switch (msg.what) {
            case 1048833:
                bluetoothButton.setBackgroundResource(R.drawable.icon_dianzierb_s);
                break;
            // Shows server or check messages posted from onWorkerMessage; obj must be non-null.
            case 1048834:
                com.garnofen.ecj.framework.toast.ToastUtils.showToast(getActivity(), msg.obj.toString());
                break;
            // Clears the table and recreates every row from labelCodes without adding entries
            // again. It runs after a check reply may have replaced the list.
            case 1048835:
                labelTable.removeAllViews();
                for (LabelCode labelCode : labelCodes) {
                    addLabelView(labelCode);
                }

                break;
            case 1048832:
                bluetoothButton.setBackgroundResource(R.drawable.icon_dianzierb_d);
        }
    }


    /**
     * Receives every TagEvent, including the ones posted by the manual dialog. A tag whose text
     * equals one already listed is refused with a toast. A new one is added with status 1, so it
     * is drawn in the layout's colour until a check changes it.
     */
    public void onEventMainThread(TagEvent event) {
        for (LabelCode labelCode : labelCodes) {
            if (labelCode.getLabelCode().equals(event.getTagNo())) {
                com.garnofen.ecj.framework.toast.ToastUtils.showToast(getActivity(), "已经读过次标签,请勿重复添加!");

                return;
            }
        }
        LabelCode labelCode = new LabelCode();
        labelCode.setLabelCode(event.getTagNo());
        labelCode.setStatus(1);
        addLabel(labelCode);


    }

    /**
     * 显示校验结果
     */
    public void showCheckResult(List<LabelCode> commonResponse) {
        // a reply without a tag list leaves the tags as they are; its message went out as a toast
        if (commonResponse == null) {
            return;
        }
        // Splits the reply into status 2 and status 3 tags, joins each group's codes with the
        // separator, and then asks for a table redraw before choosing the dialog text.
        final DialogHelper dialogHelper = new DialogHelper(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_login_msg, null);
        TextView contentText = view.findViewById(R.id.tv_content);
        TextView receiveText = view.findViewById(R.id.btn_left);
        receiveText.setVisibility(View.GONE);
        TextView sureText = view.findViewById(R.id.btn_right);
        List<LabelCode> usedLabel = new ArrayList<>();
        List<LabelCode> notUsedLabel = new ArrayList<>();
        String usedLabels = "";
        String notUsedLabels = "";
        for (LabelCode labelCode : commonResponse) {
            if (labelCode.getStatus() == 2) {
                usedLabel.add(labelCode);
                usedLabels = usedLabels + labelCode.getLabelCode() + "、";

            } else if (labelCode.getStatus() == 3) {
                notUsedLabel.add(labelCode);
                notUsedLabels = notUsedLabels + labelCode.getLabelCode() + "、";
            }
        }
        // The redraw is requested on every non-null reply, even one where all tags pass. This
        // keeps the rows matched to whatever labelCodes now holds.
        sendEmptyMessage(1048835);
        if (usedLabel.size() > 0) {
            // Drops the trailing separator left by the join: codes A and B build "A、B、", which is
            // trimmed to "A、B".
            usedLabels = usedLabels.substring(0, usedLabels.length() - 1);
        }
        if (notUsedLabel.size() > 0) {
            notUsedLabels = notUsedLabels.substring(0, notUsedLabels.length() - 1);
        }


        // The counts choose the wording: both groups, only used tags, or only missing tags. When
        // neither group has entries, a success toast replaces the dialog and the method ends. For
        // example, two status 2 tags and no status 3 tags produce the second form with the count
        // 2.
        if (usedLabel.size() > 0 && notUsedLabel.size() > 0) {
            contentText.setText("   " + usedLabels + "等" + usedLabel.size() + "个标签已被使用," +
                    notUsedLabels + "等" + notUsedLabel.size() + "个标签不存在,请仔细检查!");
        } else if (usedLabel.size() > 0) {
            contentText.setText("   " + usedLabels + "等" + usedLabel.size() + "个标签已被使用,请仔细检查!");
        } else if (notUsedLabel.size() > 0) {
            contentText.setText("   " + notUsedLabels + "等" + notUsedLabel.size() + "个标签不存在,请仔细检查!");
        } else {
            com.garnofen.ecj.framework.toast.ToastUtils.showToast(getActivity(), "校验成功!");

            return;
        }
        sureText.setText("确定");
        receiveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        sureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogHelper.dismissDialog();

            }
        });
        // The dialog cannot be closed by an outside tap. Its key listener consumes every key, back
        // included, so only the confirm button closes it.
        Dialog dialog = dialogHelper.showDialog(view, 0.0, 0.8);
        dialogHelper.disableOutsideCancel();
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                return true;
            }
        });
    }

    /**
     * 显示图斑挂接结果
     */

    public void showShapeResult(final int type) {
        // Reports how many shapes the current shapes list holds; it reads shapes.size(), so shapes
        // must be non-null when this runs. Type 1, used after a search, only closes on confirm.
        // Any other type, used after a lookup started for saving, calls saveCollect and then
        // closes. Outside taps and keys are blocked as in showCheckResult.
        final DialogHelper dialogHelper = new DialogHelper(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_login_msg, null);
        TextView contentText = view.findViewById(R.id.tv_content);
        TextView receiveText = view.findViewById(R.id.btn_left);
        receiveText.setText("确定");
        receiveText.setVisibility(View.GONE);
        TextView sureText = view.findViewById(R.id.btn_right);

        if (shapes.size() > 0) {
            contentText.setText("已成功挂接" + shapes.size() + "个图斑信息!");
        } else {
            contentText.setText("该保单下面没有可挂接的图斑信息!");
        }
        sureText.setText("确定");
        receiveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogHelper.dismissDialog();
            }
        });
        sureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 1 only informs the user. Any other type continues the save that started the
                // lookup.
                if (type == 1) {
                    dialogHelper.dismissDialog();
                } else {
                    saveCollect();
                    dialogHelper.dismissDialog();
                }
            }
        });
        Dialog dialog = dialogHelper.showDialog(view, 0.0, 0.8);
        dialogHelper.disableOutsideCancel();
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });
    }

    /**
     * Validates the form, copies it into the record chosen by productName, and writes it through
     * the matching DAO. A region button still showing its hint text stops the save, with that hint
     * shown as a toast; the county, town and village are checked in that order. An empty type also
     * stops the save. A successful save posts CollectMark with productName.
     */
    public void saveCollect() {

        if (getString(R.string.sp_city_hint).equals(cityButton.getText())) {
            com.frame.util.ToastUtils.showToastWithGravity(getActivity(), getString(R.string.sp_city_hint), Gravity.CENTER);
            return;
        }
        if (getString(R.string.sp_town_hint).equals(townButton.getText())) {
            com.frame.util.ToastUtils.showToastWithGravity(getActivity(), getString(R.string.sp_town_hint), Gravity.CENTER);
            return;
        }
        if (getString(R.string.sp_village_hint).equals(villageButton.getText())) {
            com.frame.util.ToastUtils.showToastWithGravity(getActivity(), getString(R.string.sp_village_hint), Gravity.CENTER);
            return;
        }
        if (TextUtils.isEmpty(insuranceTypeView.getText().toString().trim())){
            com.frame.util.ToastUtils.showToastWithGravity(getActivity(), getString(R.string.sp_insure_type), Gravity.CENTER);
            return;
        }


        // The address is always rebuilt from the county, town and village names joined with no
        // separator, so any earlier place text is replaced. For example, buttons reading A, B and
        // C give the address ABC.
        placeView.setText("" + cityButton.getText() + townButton.getText() + villageButton.getText());

        if (NxtApp.instance.productName.equals("Insure")) {
            // These fields are copied into plyEntity before the address and date checks, so a save
            // that stops on a later check still leaves the in-memory record changed.
            CommonEntity.plyEntity.setRemark(infoEdit.getText().toString());
            CommonEntity.plyEntity.setPlyNo(plyNoEdit.getText().toString());
            CommonEntity.plyEntity.setCategoryItemName(insuranceTypeView.getText().toString());
            CommonEntity.plyEntity.setAddress(placeView.getText().toString());
            if (TextUtils.isEmpty(placeView.getText().toString())) {
                com.garnofen.ecj.framework.toast.ToastUtils.showToast(getActivity(), "投保地址不能为空!");
                return;
            }

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

            String startTime = startTimeView.getText().toString();
            String endTime = endTimeView.getText().toString();
            // Both dates are required and are parsed as yyyy-MM-dd into milliseconds at local
            // midnight. An end date earlier than the start is refused, while equal dates pass.
            // Text that cannot be parsed shows a date error toast and nothing is saved.
            long star = 0;
            long end = 0;
            if (TextUtils.isEmpty(startTime)) {
                com.garnofen.ecj.framework.toast.ToastUtils.showToast(getActivity(), "保险起期不能为空");
                return;
            }
            if (TextUtils.isEmpty(endTime)) {
                com.garnofen.ecj.framework.toast.ToastUtils.showToast(getActivity(), "保险止期不能为空");
                return;
            }

            if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
                try {
                    star = simpleDateFormat.parse(startTime).getTime();
                    end = simpleDateFormat.parse(endTime).getTime();
                    if (end < star) {
                        Toast.makeText(getActivity(), "保险起期不能超过保险止期", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "日期异常", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // The parsed milliseconds replace the stored times, and onCreateView later turns them
            // back into text in the same format.
            CommonEntity.plyEntity.setStartTime(star);
            CommonEntity.plyEntity.setEndTime(end);

            //地理信息
            CommonEntity.plyEntity.setCountyName(cityButton.getText().toString());
            CommonEntity.plyEntity.setCountyCode(countyCode);
            CommonEntity.plyEntity.setTownName(townButton.getText().toString());
            CommonEntity.plyEntity.setTownCode(townCode);
            CommonEntity.plyEntity.setInsurerName(insurerNameEdit.getText().toString());
            CommonEntity.plyEntity.setVillageName(villageButton.getText().toString());
            SynPlyDao plyDao = new SynPlyDao(getActivity());
            // saveWithStatistics reports success as a boolean, and that alone chooses between the
            // success toast with the CollectMark event and the failure toast.
            if (plyDao.saveWithStatistics(CommonEntity.plyEntity)) {
                com.frame.util.ToastUtils.showToastWithGravity(getActivity(), "保存成功", Gravity.CENTER);
                EventBus.getDefault().post(new CollectMark(NxtApp.instance.productName));
            } else {
                com.frame.util.ToastUtils.showToastWithGravity(getActivity(), "保存失败", Gravity.CENTER);
            }
        } else {
            // Whether the number changed is decided by comparing the field with the stored number
            // before it is overwritten. This flag later decides whether the record's shapes are
            // replaced.
            boolean plyNoChanged = false;
            if (!plyNoEdit.getText().toString().equals(CommonEntity.srvyEntity.getPlyNo())) {
                plyNoChanged = true;
                CommonEntity.srvyEntity.setPlyNo(plyNoEdit.getText().toString());
            }
            CommonEntity.srvyEntity.setRemark(infoEdit.getText().toString());
            CommonEntity.srvyEntity.setCategoryItemName(insuranceTypeView.getText().toString());
            CommonEntity.srvyEntity.setAddress(placeView.getText().toString());
            CommonEntity.srvyEntity.setCaseNo(caseNoEdit.getText().toString());
            // labelCodes is stored as JSON, the same form onCreateView parses back. Statuses
            // returned by a check are therefore kept with the tags.
            CommonEntity.srvyEntity.setTags(JsonHelper.getInstance().toJson(labelCodes));
            // As in the Insure branch, the fields above are already copied into srvyEntity when
            // the case number or place check stops the save.
            if (TextUtils.isEmpty(caseNoEdit.getText().toString())) {
                com.garnofen.ecj.framework.toast.ToastUtils.showToast(getActivity(), "报案号不能为空!");
                return;
            }
            if (TextUtils.isEmpty(placeView.getText().toString())) {
                com.garnofen.ecj.framework.toast.ToastUtils.showToast(getActivity(), "出险地点不能为空!");
                return;
            }

            //地理信息
            CommonEntity.srvyEntity.setCountyName(cityButton.getText().toString());
            CommonEntity.srvyEntity.setCountyCode(countyCode);
            CommonEntity.srvyEntity.setTownName(townButton.getText().toString());
            CommonEntity.srvyEntity.setTownCode(townCode);
            CommonEntity.srvyEntity.setVillageName(villageButton.getText().toString());
            SynSrvyDao synSrvyDao = new SynSrvyDao(getActivity());
            ShapeDao shapeDao = new ShapeDao(getActivity());
            // The id is read before update so that new shapes can be tied to it. If it was empty,
            // the id the record holds afterwards is used instead.
            String oldId = CommonEntity.srvyEntity.getId();

            if (synSrvyDao.update(CommonEntity.srvyEntity)) {
                // 更改了保单号则删除历史查勘图形，添加新的查勘图形
                if (plyNoChanged) {
                    // 删除原来的图斑信息
                    List<Shape> type3Shapes = shapeDao.findByBizIdAndType(CommonEntity.srvyEntity.getId(),"3");
                    // Only shapes of type 3 and 4 under this record are removed. These are the
                    // types that saved policy shapes are mapped to below.
                    List<Shape> type4Shapes = shapeDao.findByBizIdAndType(CommonEntity.srvyEntity.getId(),"4");

                    shapeDao.deleteAll(type3Shapes);
                    shapeDao.deleteAll(type4Shapes);

                    // 保存新的信息
                    if (shapes!=null&&shapes.size()>0) {
                        // Each shape from the last search or lookup is stored as a new row with a
                        // fresh random id and bizType 2. Type 0 becomes 3 and type 1 becomes 4,
                        // and other types keep their value. For example, a policy polygon of type
                        // 0 is saved as 3, which a later number change deletes again.
                        for (Shape shape : shapes) {
                            shape.setId(UUID.randomUUID().toString());
                            shape.setBizId(!TextUtils.isEmpty(oldId) ? oldId : CommonEntity.srvyEntity.getId());
                            shape.setBizType("2");
                            if (shape.getShpType().equals("0"))
                                shape.setShpType("3");
                            else if (shape.getShpType().equals("1"))
                                shape.setShpType("4");
                            shapeDao.save(shape);
                        }
                    }
                }
                // Posted after every successful update, whether or not the shapes changed, before
                // the success toast and CollectMark.
                EventBus.getDefault().post(new UpdatePointFragment(0L));

                com.frame.util.ToastUtils.showToastWithGravity(getActivity(), "保存成功", Gravity.CENTER);
                EventBus.getDefault().post(new CollectMark(NxtApp.instance.productName));
            } else {
                com.frame.util.ToastUtils.showToastWithGravity(getActivity(), "保存失败", Gravity.CENTER);
            }
        }

    }

    /**
     * Handles a SearchSynPlyBean posted on EventBus the same way as request 1000 in
     * onActivityResult. It keeps the current number when the bean has none, takes the bean's shape
     * list as is, and uses type 1 so that confirming only closes the dialog.
     */
    public void onEventMainThread(SearchSynPlyBean synPlyBean) {
        if (!TextUtils.isEmpty(synPlyBean.getPlyNo()))
            plyNoEdit.setText(synPlyBean.getPlyNo());
        shapes = synPlyBean.getShapeList();
        showShapeResult(1);
    }

    /**
     * Request 1000 returns a policy from SearchInsureActivity. Request 1001 returns a region from
     * SearchGeoActivity and is applied according to geoType. Other request codes and cancelled
     * results are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            SearchSynPlyBean synPlyBean = data.getParcelableExtra("SearchSynPly");
            if (synPlyBean != null) {
                if (!TextUtils.isEmpty(synPlyBean.getPlyNo()))
                    plyNoEdit.setText(synPlyBean.getPlyNo());
                shapes = synPlyBean.getShapeList();
                showShapeResult(1);
            }
        } else if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            GeoSearch geo = data.getParcelableExtra("geo");
            if (geo != null) {
                // Picking a different county resets the town and village to their hint texts, so
                // saveCollect refuses to save until they are picked again. Picking the same county
                // changes nothing. The town case works the same way one level down. A village pick
                // only sets the name.
                switch (geoType) {
                    case CITY:
                        if (!cityButton.getText().equals(geo.getCOUNTYMC())) {
                            cityButton.setText(geo.getCOUNTYMC());
                            townButton.setText(getString(R.string.sp_town_hint));
                            villageButton.setText(getString(R.string.sp_village_hint));
                            countyCode = geo.getCOUNTYDM();
                        }
                        break;
                    case TOWN:
                        if (!townButton.getText().equals(geo.getTOWNMC())) {
                            townButton.setText(geo.getTOWNMC());
                            villageButton.setText(getString(R.string.sp_village_hint));
                            townCode = geo.getTOWNDM();
                        }
                        break;
                    case VILLAGE:
                        villageButton.setText(geo.getXZQMC());
                        break;
                }
            }
        }
    }

    /**
     * Handles the three region buttons and the two date fields registered in onCreateView.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_city_collect:
                geoType = GeoType.CITY;
                openGeoSearch(geoType, "");
                break;
            case R.id.btn_town_collect:
                // Each level needs the level above it picked first. The parent's displayed name is
                // passed as the search key.
                if (getString(R.string.sp_city_hint).equals(cityButton.getText())) {
                    Toast.makeText(getActivity(), "请先选择区县", Toast.LENGTH_SHORT).show();
                    return;
                }
                geoType = GeoType.TOWN;
                openGeoSearch(geoType, cityButton.getText().toString());
                break;
            case R.id.btn_village_collect:
                if (getString(R.string.sp_town_hint).equals(townButton.getText())) {
                    Toast.makeText(getActivity(), "请先选择乡镇", Toast.LENGTH_SHORT).show();
                    return;
                }
                geoType = GeoType.VILLAGE;
                openGeoSearch(geoType, townButton.getText().toString());
                break;
            // The start picker is also given the end field. Both listener callbacks are empty
            // here.
            case R.id.edt_start_time:
                Calendar calendar = Calendar.getInstance();
                DatePickerUtils.DateSelectListener dateSelectListener = new DatePickerUtils.DateSelectListener() {
                    @Override
                    public void onRangeSelected(String dateString) {
                    }

                    @Override
                    public void onDateSelected(String dateString) {

                    }
                };

                DatePickerUtils.showDateRangePicker((TextView) v, endTimeView, calendar, null, dateSelectListener);
                break;
            case R.id.edt_end_time:
                // The end picker opens at the start date when that text parses. Otherwise it opens
                // at the current time, and the ParseException is only logged.
                String startTime = startTimeView.getText().toString();
                long endDate = System.currentTimeMillis();
                try {
                    Date parse = dateFormat.parse(startTime);
                    endDate = parse.getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Calendar dateCalendar = Calendar.getInstance();
                dateCalendar.setTimeInMillis(endDate);
                DatePickerUtils.DateSelectListener endDateSelectListener = new DatePickerUtils.DateSelectListener() {
                    @Override
                    public void onRangeSelected(String dateString) {
                    }

                    @Override
                    public void onDateSelected(String dateString) {

                    }
                };
                DatePickerUtils.showDatePicker((TextView) v, dateCalendar, null, endDateSelectListener);
                break;
        }
    }

    /**
     * Sends the level as the "enum" extra and the parent name as the "code" extra. The county
     * level passes an empty string. The reply arrives under request 1001.
     */
    private void openGeoSearch(GeoType geoType, String countyCode) {
        Intent intent = new Intent(getActivity(), SearchGeoActivity.class);
        intent.putExtra("enum", geoType);
        intent.putExtra("code", countyCode);
        startActivityForResult(intent, 1001);
    }

    /**
     * Binds ScanEarTagService with BIND_AUTO_CREATE and records whether the bind was accepted. It
     * is called by the bluetooth button and, for farming survey records that can be edited, by
     * onCreateView.
     */
    public void connectScanner() {
        scannerBound = getActivity().bindService(new Intent(getActivity(), ScanEarTagService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Unregisters from EventBus to match onCreateView. It unbinds the scanner only when a binding
     * was accepted, then clears the flag so the unbind does not run twice.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        if (scannerBound) {
            getActivity().unbindService(serviceConnection);
            scannerBound = false;
        }
    }

    /**
     * 服务连接监听
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        /**
         * 连接服务
         */
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to the service's LocalBinder. The listener turns scanner connects
            // into message 1048833 and disconnects into 1048832, and onMessage maps these to the
            // button icon.
            ScanEarTagService.LocalBinder binder = (ScanEarTagService.LocalBinder) service;
            ScanEarTagService scanEarTagService = binder.getService();
            scanEarTagService.setListener(new ConnectionListener() {
                @Override
                public void onConnected(int arg) {
                    sendEmptyMessage(1048833);
                }

                @Override
                public void onDisconnected(int arg) {
                    sendEmptyMessage(1048832);

                }
            });
        }


        /**
         * 蓝牙服务断开的时候，该方法会被调用
         */
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };
    /**
     * Used only by the end-date picker to read the start date in the same yyyy-MM-dd form the
     * fields show.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
}
