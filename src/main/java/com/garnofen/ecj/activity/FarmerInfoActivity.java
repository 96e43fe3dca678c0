/*
 * Records one farmer's insurance entry under an inventory: ID card and bank card photos, personal
 * and bank details, planted and insured area, and the insured sum, premium and farmer share worked
 * out from the insured area. onCreate loads the inventory named by the intent, then either fills
 * in an existing farmer (type 1) or carries bank and address values over from the previous entry
 * (type 2). A camera result in automatic mode goes to the worker through sendWorkerMessage, and
 * onWorkerMessage uploads the image with uploadCardImage. Its HTTP callback posts the recognized
 * Identify or Bank object to onMessage, which fills the fields; message 1048835 closes the
 * progress dialog. submitFarmer checks the form, enforces a unique ID number within the inventory,
 * saves the farmer, updates the inventory counters and then navigates according to submitMode. The
 * fields farmer, markMode, failCount, checkBankAccount and progressDialog carry state between
 * these steps.
 */
package com.garnofen.ecj.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garnofen.ecj.R;
import com.garnofen.ecj.application.NxtApp;
import com.garnofen.ecj.dialog.DialogHelper;
import com.garnofen.ecj.db.dao.FarmerDao;
import com.garnofen.ecj.db.dao.InventoryDao;
import com.garnofen.ecj.db.entity.Bank;
import com.garnofen.ecj.db.entity.Farmer;
import com.garnofen.ecj.db.entity.Identify;
import com.garnofen.ecj.db.entity.Inventory;
import com.garnofen.ecj.event.ResposeErrorEvent;
import com.garnofen.ecj.framework.base.BaseWorkerFragmentActivity;
import com.garnofen.ecj.framework.base.RxAppException;
import com.garnofen.ecj.framework.toast.HttpConstants;
import com.garnofen.ecj.framework.toast.JsonHelper;
import com.garnofen.ecj.framework.toast.Logger;
import com.garnofen.ecj.framework.toast.ToastUtils;
import com.garnofen.ecj.framework.toast.Validator;
import com.garnofen.ecj.model.HeadEntity;
import com.garnofen.ecj.model.IdentifyRequest;
import com.garnofen.ecj.protocol.UploadFarmerTask;
import com.garnofen.ecj.security.Crypto;
import com.garnofen.ecj.util.DeviceUtils;
import com.garnofen.ecj.util.IdCardValidator;
import com.garnofen.ecj.util.PrefsUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.math.BigDecimal;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 农户信息录入页面
 */
public class FarmerInfoActivity extends BaseWorkerFragmentActivity implements View.OnClickListener {
    //表格提交方式
    private static final int SUBMIT_NEW = 1;
    /**
     * Values stored in submitMode so that submitFarmer knows where to go after a save: SUBMIT_NEW
     * opens the farmer list (in edit mode it only shows a toast), and SUBMIT_NEXT opens a fresh
     * add-mode form for the next farmer.
     */
    private static final int SUBMIT_NEXT = 2;
    // 1=修改 2=新增
    private int type;
    // 清单
    private Inventory inventory;
    /**
     * Used twice: once in onCreate to load the inventory row, and again in submitFarmer to save
     * the updated item count and total area.
     */
    private InventoryDao inventoryDao;
    // 农户
    private Farmer farmer;
    // 当前清单ID
    private String inventoryId;

    /**
     * Tapping either image opens the camera with request code 100 (ID card) or 200 (bank card);
     * the captured photo is then shown in it.
     */
    private ImageView idCardImage, bankCardImage;
    /**
     * In add mode finishButton and nextButton stay visible; initViews hides them in edit mode and
     * shows commitButton instead.
     */
    private TextView finishButton, nextButton, commitButton;
    // 卡片相关控件
    private ImageView addIdCardIcon,          // 身份证上传提示图标
            addBankCardIcon;                      // 银行卡上传提示图标
    private TextView idCardHint,              // 身份证上传提示文字
            bankCardHint;                     // 银行卡上传提示文字
    /**
     * The names cross over: bankNameInput holds the bank and is saved through farmer.setBank,
     * while bankAccountInput holds the opening branch and is saved through farmer.setBankName.
     */
    private EditText nameInput,               // 姓名
            idCardInput,                      // 身份证号码
            bankNumInput,                     // 银行卡号
            bankNameInput,                    // 银行名
            bankAccountInput,                 // 开户行
            plantAreaInput,                   // 种植亩数
            insuredAreaInput,                 // 承保亩数
            phoneInput,                       // 被保人手机号
            blockNameInput;                   // 地块名称
    /**
     * insureSumInput, premiumInput and farmerPayInput are disabled in initViews and only filled by
     * the insured-area watcher; submitFarmer parses them back into the farmer's amounts.
     */
    private EditText insureAddressInput,      // 标的地点
            insureSumInput,                   // 保险金额
            premiumInput,                     // 保费
            farmerPayInput;

    /**
     * Replaced with a new non-cancelable dialog on each automatic recognition and closed when
     * message 1048835 reaches onMessage.
     */
    MaterialDialog progressDialog = null;

    // 记录上传图片
    private File idCardFile, bankCardFile;

    // 身份证识别模式
    // 1=自动  2=手动
    private int markMode = 1;

    // 识别失败次数
    private int failCount = 0;

    // 是否检测银行卡
    private boolean checkBankAccount = true;

    // 银行卡存储对象
    private Bank bank;

    // 暂存修改农户前的身份证号码
    private String originalIdCard;
    // 公共UI
    private ImageView leftButton, rightButton;
    private TextView titleText;
    /**
     * Anchor view for the recognition-mode popup opened from the right title button.
     */
    private RelativeLayout titleBar;

    /**
     * Reads "type" from the intent with a default of 0. For 0, neither branch below runs, and
     * submitFarmer treats the entry as new because it only checks type != 1.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_farmer_info);
        // type:1=修改 2=新增
        type = getIntent().getIntExtra("type", 0);
        // The "inventory" extra must name an existing inventory, because get(0) is taken from
        // findById without checking whether the list is empty.
        inventoryId = getIntent().getStringExtra("inventory");
        inventoryDao = new InventoryDao(this);
        inventory = inventoryDao.findById(inventoryId).get(0);
        // A fresh Farmer exists from the start so onActivityResult can set card ids on it in add
        // mode; in edit mode fillFarmerInfo replaces it with the passed farmer.
        farmer = new Farmer();
        initTitleBar();
        initViews();
        // Runs before the type branches, so the village is only the default address: the
        // "insuredaddress" extra in type 2, or the stored address in type 1, overwrites it.
        fillVillage();
        if (type == 1) {
            // This local shadows the field; fillFarmerInfo assigns it to this.farmer.
            Farmer farmer = (Farmer) getIntent().getSerializableExtra("farmer");
            fillFarmerInfo(farmer);
        }
        if (type == 2) {
            // These extras are put by the SUBMIT_NEXT branch of submitFarmer. "bankName" carries
            // the branch and goes to bankAccountInput, and "bank" carries the bank and goes to
            // bankNameInput.
            String bankName = getIntent().getStringExtra("bankName");
            bankAccountInput.setText(bankName);
            String bank = getIntent().getStringExtra("bank");
            bankNameInput.setText(bank);
            String address = getIntent().getStringExtra("insuredaddress");
            insureAddressInput.setText(address);
        }
    }

    /**
     * 标的地址填村级地址
     */
    private void fillVillage() {
        insureAddressInput.setText(inventory.getVillage());
    }

    /**
     * Keeps the loaded ID number in originalIdCard so submitFarmer can skip the uniqueness scan
     * when it is unchanged. It also restores both image files, so the photo checks pass without
     * taking the pictures again.
     */
    private void fillFarmerInfo(Farmer farmer) {
        this.farmer = farmer;
        originalIdCard = farmer.getIdCard();
        // The stored image paths become the current files; if a file can no longer be decoded,
        // submitFarmer asks for a new photo.
        idCardFile = new File(farmer.getIdCardImg_path());
        bankCardFile = new File(farmer.getBandCardImg_path());
        addIdCardIcon.setVisibility(View.GONE);
        idCardHint.setVisibility(View.GONE);
        addBankCardIcon.setVisibility(View.GONE);
        bankCardHint.setVisibility(View.GONE);
        idCardImage.setImageBitmap(DeviceUtils.decodeBitmapFile(idCardFile.getPath()));
        bankCardImage.setImageBitmap(DeviceUtils.decodeBitmapFile(bankCardFile.getPath()));
        nameInput.setText(farmer.getInsrantName());
        idCardInput.setText(farmer.getIdCard());
        bankNumInput.setText(farmer.getBankCardNo());
        bankNameInput.setText(farmer.getBank());
        bankAccountInput.setText(farmer.getBankName());
        // Order matters here: setting the plant area fires its watcher, which copies it into the
        // insured area. The next line then restores the stored insured area, and that change
        // drives the amount calculation into the disabled fields.
        plantAreaInput.setText(farmer.getPlantArea() + "");
        insuredAreaInput.setText(farmer.getInsuredArea() + "");
        phoneInput.setText(farmer.getPhone());
        blockNameInput.setText(farmer.getLandName());
        insureAddressInput.setText(farmer.getInsuredaddress());
    }

    private void initTitleBar() {
        titleBar = (RelativeLayout) findViewById(R.id.rl_title);
        leftButton = (ImageView) findViewById(R.id.iv_left);
        titleText = (TextView) findViewById(R.id.tv_centre);
        rightButton = (ImageView) findViewById(R.id.iv_right);
        // The right title button is repurposed as a menu that switches ID/bank card recognition
        // between automatic (markMode 1) and manual (markMode 2).
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setImageResource(R.drawable.down);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 身份证识别方式：自动/手动
                View view = View.inflate(FarmerInfoActivity.this, R.layout.dialog_popo, null);

                RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.rg_placeitems_markplace);
                RadioButton automaticMode = (RadioButton) view.findViewById(R.id.rb_zidong);
                RadioButton manualMode = (RadioButton) view.findViewById(R.id.rb_shoudong);
                // The radio group shows the current mode. A change takes effect at once in
                // markMode, which onActivityResult reads for the next photo.
                if (markMode == 1) {
                    automaticMode.setChecked(true);
                } else {
                    manualMode.setChecked(true);
                }
                (radioGroup).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        switch (checkedId) {
                            case R.id.rb_zidong:
                                markMode = 1;
                                break;
                            case R.id.rb_shoudong:
                                markMode = 2;
                                break;
                        }
                    }
                });
                DialogHelper dialogHelper = new DialogHelper(FarmerInfoActivity.this);
                // Shows the popup against the title bar.
                dialogHelper.showPopup(view, titleBar, 1, 2);
            }
        });
        titleText.setText("农户信息");
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A one-shot app-wide flag: when set, back opens InventoryListActivity and clears
                // the flag before this screen finishes.
                if (NxtApp.instance.returnToInventoryList) {
                    NxtApp.instance.returnToInventoryList = false;
                    startActivity(new Intent(FarmerInfoActivity.this, InventoryListActivity.class));
                }
                finish();
            }
        });
    }

    /**
     * Binds the form, restricts decimal input, disables the derived amount fields and installs the
     * two watchers that chain plant area → insured area → amounts.
     */
    private void initViews() {
        finishButton = (TextView) findViewById(R.id.tv_finish);
        nextButton = (TextView) findViewById(R.id.tv_next);
        commitButton = (TextView) findViewById(R.id.tv_commit);
        idCardImage = (ImageView) findViewById(R.id.iv_idft);
        bankCardImage = (ImageView) findViewById(R.id.iv_bank);
        nameInput = (EditText) findViewById(R.id.et_name);
        idCardInput = (EditText) findViewById(R.id.et_credentials);
        bankNumInput = (EditText) findViewById(R.id.et_bank_num);
        bankNameInput = (EditText) findViewById(R.id.et_bank);
        bankAccountInput = (EditText) findViewById(R.id.et_bankAccount);
        plantAreaInput = (EditText) findViewById(R.id.et_plant_num);
        insuredAreaInput = (EditText) findViewById(R.id.et_insurance_num);
        bankAccountInput = (EditText) findViewById(R.id.et_bankAccount);
        insureAddressInput = (EditText) findViewById(R.id.et_insureAddress);
        insureSumInput = (EditText) findViewById(R.id.et_insureSumTotal);
        premiumInput = (EditText) findViewById(R.id.et_premium);
        farmerPayInput = (EditText) findViewById(R.id.et_farmerpay);
        phoneInput = (EditText) findViewById(R.id.et_phone);
        blockNameInput = (EditText) findViewById(R.id.et_block_name);

        //输入框只能输入两位小数
        DeviceUtils.limitDecimalInput(insuredAreaInput);
        DeviceUtils.limitDecimalInput(premiumInput);
        DeviceUtils.limitDecimalInput(farmerPayInput);
        DeviceUtils.limitDecimalInput(plantAreaInput);
        DeviceUtils.limitDecimalInput(insureSumInput);

        // 修改模式下隐藏“下一条”
        if (type == 1) {
            // Edit mode uses only the commit button; it submits with SUBMIT_NEW like the finish
            // button does.
            finishButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
            commitButton.setVisibility(View.VISIBLE);
        }
        // 卡片相关控件
        addIdCardIcon = (ImageView) findViewById(R.id.iv_add);              // 身份证上传提示图标
        // These hint views are hidden by setCardImage or fillFarmerInfo once a card image is
        // shown.
        addBankCardIcon = (ImageView) findViewById(R.id.iv_add2);           // 银行卡上传提示图标
        idCardHint = (TextView) findViewById(R.id.textView1);               // 身份证上传提示文字
        bankCardHint = (TextView) findViewById(R.id.textView2);             // 银行卡上传提示文字
        // 不允许用户直接修改保险额、保费
        insureSumInput.setEnabled(false);
        // These fields only change through the insured-area watcher, so the saved amounts always
        // follow the insured area and the inventory's rates.
        premiumInput.setEnabled(false);
        farmerPayInput.setEnabled(false);

        // All five views route to onClick, which switches on the view id.
        finishButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        idCardImage.setOnClickListener(this);
        bankCardImage.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        //种植亩数改变之后，改变承保亩数
        plantAreaInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {


                // Every change to the plant area overwrites the insured area with the same text,
                // which discards any insured value typed earlier. That setText in turn fires the
                // insured-area watcher, so the amounts follow as well.
                insuredAreaInput.setText(plantAreaInput.getText());

            }
        });

        // The insured-area watcher normalizes the typed text, then recomputes the three amounts
        // from it. Each setText inside it re-enters this same watcher with the corrected text.
        insuredAreaInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.toString().contains(".")) {
                    // Keeps at most two decimals. For "12.345", the point is at index 2 and 6 - 1
                    // - 2 = 3 > 2, so the text is cut to its first 2 + 3 = 5 characters, "12.34".
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        insuredAreaInput.setText(s);
                        insuredAreaInput.setSelection(s.length());
                    }
                }

                // A lone "." becomes "0.", and the cursor is placed after the point at index 2.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    insuredAreaInput.setText(s);
                    insuredAreaInput.setSelection(2);
                }

                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    // A leading zero not followed by a point, such as "05", is cut back to "0" and
                    // the method returns. The setText call has already re-entered the watcher and
                    // computed the amounts for "0".
                    if (!s.toString().substring(1, 2).equals(".")) {
                        insuredAreaInput.setText(s.subSequence(0, 1));
                        insuredAreaInput.setSelection(1);
                        return;
                    }
                }

                // The current field text is read here instead of s, so the corrected text from any
                // setText above is used. For example, insured 10 with a unit amount of 500, rate
                // 0.06 and farmer rate 0.2 gives a sum of about 5000, a premium of about 300 and a
                // farmer share of about 60. Since the math is done in doubles, a result can carry
                // a long fraction.
                if (!TextUtils.isEmpty(insuredAreaInput.getText().toString())) {
                    double insureSum = Double.parseDouble(insuredAreaInput.getText().toString()) * inventory.getAmount_of_insurance_unit();
                    double premium = Double.parseDouble(insuredAreaInput.getText().toString())
                            * inventory.getAmount_of_insurance_unit()
                            * inventory.getRate();
                    double farmerPay = Double.parseDouble(insuredAreaInput.getText().toString())
                            * inventory.getAmount_of_insurance_unit()
                            * inventory.getRate()
                            * inventory.getFarmer_rate();
                    premiumInput.setText(formatAmount(premium+""));
                    farmerPayInput.setText(formatAmount(farmerPay+""));
                    insureSumInput.setText(formatAmount(insureSum+""));
                } else {
                    // Cleared input shows zero amounts, so the disabled fields always hold text
                    // that parseDouble can read.
                    premiumInput.setText("0.0");
                    farmerPayInput.setText("0.0");
                    insureSumInput.setText("0.0");
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 拍照
            case R.id.iv_bank:
                // Request code 200 stands for the bank card and 100 for the ID card;
                // onActivityResult matches on these codes and reads the photo path from the "path"
                // extra.
                startActivityForResult(new Intent(this, com.garnofen.bxltcamera.camera.CameraActivity.class), 200);
                break;
            case R.id.iv_idft:
                startActivityForResult(new Intent(this, com.garnofen.bxltcamera.camera.CameraActivity.class), 100);
                break;
            case R.id.tv_commit:
                // submitMode is set before submitFarmer runs because the success branch reads it
                // to choose where to go next. Commit and finish behave the same.
                submitMode = SUBMIT_NEW;
                submitFarmer();
                break;
            case R.id.tv_finish:
                submitMode = SUBMIT_NEW;
                submitFarmer();
                break;
            case R.id.tv_next:
                submitMode = SUBMIT_NEXT;
                submitFarmer();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only a successful capture; a cancelled camera leaves the earlier file and id as
        // they were.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            String idCardFilePath = data.getStringExtra("path");
            idCardFile = new File(idCardFilePath);
            Bitmap idCardImage = DeviceUtils.decodeBitmapFile(idCardFilePath);
            setCardImage(idCardImage, 100);
            // Each capture gets a new image id. submitFarmer refuses to save without one, and in
            // automatic mode the worker sends this id with the upload.
            farmer.setIdCardId(UUID.randomUUID().toString());
            // Automatic mode blocks the screen with a dialog and hands the path to the worker
            // under 1048832. The dialog is closed later through 1048835, on success or on failure.
            // Manual mode skips the upload and only sets the status to "1".
            if (markMode == 1) {
                progressDialog = new MaterialDialog.Builder(this)
                        .title("获取信息")
                        .content("正在获取身份证信息，请稍后...")
                        .cancelable(false).build();
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                Message msg = new Message();
                msg.what = 1048832;
                msg.obj = idCardFilePath;
                sendWorkerMessage(msg);
            }else{
                // "1" is also the status the upload failure paths set, while a server reply
                // handled in onMessage sets "2".
                farmer.setIdCardUploadStatus("1");
            }
        }
        // Same flow as the ID card, but it uses the bank card id, message 1048833 and the bank
        // upload endpoint.
        if (requestCode == 200 && resultCode == RESULT_OK) {
            String bankCardFilePath = data.getStringExtra("path");
            bankCardFile = new File(bankCardFilePath);
            Bitmap bankCardImage = DeviceUtils.decodeBitmapFile(bankCardFilePath);
            setCardImage(bankCardImage, 200);
            farmer.setBandCardId(UUID.randomUUID().toString());
            if (markMode == 1) {
                progressDialog = new MaterialDialog.Builder(this)
                        .title("获取信息")
                        .content("正在获取银行卡信息，请稍后...")
                        .cancelable(false).build();
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                Message msg = new Message();
                msg.what = 1048833;
                msg.obj = bankCardFilePath;
                sendWorkerMessage(msg);
            }else{
                farmer.setBandCardUploadStatus("1");
            }

        }
    }

    /**
     * 设置取景图片
     *
     * @param image    图片
     * @param cardType 图片类型：100=身份证 200=银行卡
     */
    private void setCardImage(Bitmap image, int cardType) {
        // Hides the add icon and hint of the chosen card and shows the bitmap; any code other than
        // 100 or 200 does nothing.
        if (cardType == 100) {
            addIdCardIcon.setVisibility(View.GONE);
            idCardHint.setVisibility(View.GONE);
            idCardImage.setImageBitmap(image);
        } else if (cardType == 200) {
            addBankCardIcon.setVisibility(View.GONE);
            bankCardHint.setVisibility(View.GONE);
            bankCardImage.setImageBitmap(image);
        }
    }

    /**
     * 提交农户信息
     */
    private void submitFarmer() {
        //身份证验证
        if (idCardFile == null) {
            // Checks run in a fixed order and stop at the first failure with one toast: ID photo,
            // ID number, name, bank photo, bank, branch, card number, areas, phone, address, block
            // name, then the relation between the two areas.
            showToast("请拍摄身份证");
            return;
        }
        // A file that cannot be decoded counts the same as no photo, for example a stored path
        // whose image is gone.
        if (DeviceUtils.decodeSmallBitmap(idCardFile.getPath()) == null) {
            showToast("请拍摄身份证");
            return;
        }
        IdCardValidator idCardValidator = new IdCardValidator();
        if (TextUtils.isEmpty(idCardInput.getText().toString())) {
            showToast("请填写身份证号");
            return;
        }
        if (!idCardValidator.isValid(idCardInput.getText().toString())) {
            showToast("请正确填写身份证号");
            return;
        }
        //判断姓名是否为空
        if (TextUtils.isEmpty(nameInput.getText().toString().replaceAll(" ", ""))) {
            showToast("姓名不能为空");
            return;
        }
        //银行验证
        if (bankCardFile == null) {
            showToast("请拍摄银行卡");
            return;
        }
        if (DeviceUtils.decodeSmallBitmap(bankCardFile.getPath()) == null) {
            showToast("请拍摄银行卡");
            return;
        }
        if (TextUtils.isEmpty(bankNameInput.getText().toString().replaceAll(" ", ""))) {
            showToast("银行名称不能为空");
            return;
        }
        if (TextUtils.isEmpty(bankAccountInput.getText().toString().replaceAll(" ", ""))) {
            showToast("开户行不能为空");
            return;
        }
        if (TextUtils.isEmpty(bankNumInput.getText().toString())) {
            showToast("请填写银行卡号");
            return;
        }
        // The bank card rule can be waived: the confirm button of showBankAccountDialog clears
        // checkBankAccount, so the next press of a submit button skips this check for the rest of
        // this screen.
        if (checkBankAccount && !Validator.isBankCard(bankNumInput.getText().toString())) {
            showBankAccountDialog();
            return;
        }
        //判断种植亩数是否为空
        if (TextUtils.isEmpty(plantAreaInput.getText().toString().replaceAll(" ", ""))) {
            showToast("请正确填写种植亩数");
            return;
        }
        //判断承保亩数是否为空
        if (TextUtils.isEmpty(insuredAreaInput.getText().toString().replaceAll(" ", ""))) {
            showToast("请正确填写承保亩数");
            return;
        }
        //手机号验证
        if (TextUtils.isEmpty(phoneInput.getText().toString())) {
            showToast("请填写您的手机号码");
            return;
        }
        if (!Validator.isPhoneNumber(phoneInput.getText().toString())) {
            showToast("请正确填写您的手机号码");
            return;
        }
        //标的地址
        if (TextUtils.isEmpty(insureAddressInput.getText().toString().replaceAll(" ", ""))) {
            showToast("标的地址不能为空");
            return;
        }
        //地块名称
        if (TextUtils.isEmpty(blockNameInput.getText().toString().replaceAll(" ", ""))) {
            showToast("地块俗称不能为空");
            return;
        }
        // Both areas are known to be non-empty at this point. Planting 5 and insuring 6 is
        // rejected, while equal values pass, which is the default after the plant watcher copies
        // its value across.
        if (Double.parseDouble(plantAreaInput.getText().toString()) < Double.parseDouble(insuredAreaInput.getText().toString())) {
            showToast("承保亩数不能大于种植亩数");
            return;
        }
        // Only a new entry gets a new id; edit mode keeps the loaded farmer's id, so save writes
        // over the same record.
        if (type != 1) {
            farmer.setId(UUID.randomUUID().toString());
        }
        double insuredAreaDelta = 0;
        // The delta must be taken before setInsuredArea below replaces the old value. For example,
        // old 8 and new 10 give +2, which is later added to the inventory's total area.
        if (type == 1) {
            insuredAreaDelta = Double.parseDouble(insuredAreaInput.getText().toString()) - farmer.getInsuredArea();
        }
        // Copies the form into the farmer; see the field comment for how the bank and branch
        // inputs map to setBank and setBankName.
        farmer.setPid(inventoryId);
        farmer.setBandCardImg_path(bankCardFile.getPath());
        farmer.setBankCardNo(bankNumInput.getText().toString());
        farmer.setBankName(bankAccountInput.getText().toString());
        farmer.setBank(bankNameInput.getText().toString());
        // A fresh Bank object is built from the form each time; the SUBMIT_NEXT branch in
        // onMessage reads its bank name.
        bank = new Bank();
        bank.setBankImagePath(bankCardFile.getPath());
        bank.setBankName(bankAccountInput.getText().toString());
        bank.setCardNo(bankNumInput.getText().toString());
        farmer.setInsrantName(nameInput.getText().toString());
        farmer.setIdCard(idCardInput.getText().toString());
        farmer.setIdCardImg_path(idCardFile.getPath());
        farmer.setPlantArea(Double.parseDouble(plantAreaInput.getText().toString()));
        farmer.setInsuredArea(Double.parseDouble(insuredAreaInput.getText().toString()));
        farmer.setPhone(phoneInput.getText().toString());
        farmer.setLandName(blockNameInput.getText().toString());
        farmer.setInsuredaddress(insureAddressInput.getText().toString());
        // The amounts are parsed from the disabled fields, which hold the formatAmount output of
        // the insured-area watcher.
        farmer.setAmount_of_insurance(Double.parseDouble(insureSumInput.getText().toString()));
        farmer.setPremium(Double.parseDouble(premiumInput.getText().toString()));
        farmer.setFarmer_premium(Double.parseDouble(farmerPayInput.getText().toString()));
        farmer.setCreatorNo(NxtApp.instance.userName);
        farmer.setStatus(1);
        farmer.setCreator(NxtApp.instance.currentUser.getRealName());
        // The creation time is stamped only for new entries; edits keep the loaded value.
        if (type != 1) {
            farmer.setCreateTime(System.currentTimeMillis());
        }
        // Card ids are set only by onActivityResult or come with the loaded farmer, so an entry
        // whose photos were never taken in this way cannot be saved.
        if (TextUtils.isEmpty(farmer.getIdCardId())) {
            showToast("无法上传，请重新拍摄身份证");
            return;
        }
        if (TextUtils.isEmpty(farmer.getBandCardId())) {
            showToast("无法上传，请重新拍银行卡");
            return;
        }
        FarmerDao farmerDao = new FarmerDao(this);
        // The ID number must be unique among farmers with the same pid (this inventory). In edit
        // mode the scan is skipped when the number is unchanged, so the farmer's own saved row is
        // never counted as a duplicate.
        boolean isExist = false;
        // 检验身份证唯一
        if (type == 1) {
            // 身份证号未修改 不检验
            if (!farmer.getIdCard().equals(originalIdCard)) {
                List<Farmer> farmers = farmerDao.findByPid(inventoryId);
                for (Farmer saved : farmers) {
                    if (farmer.getIdCard().equals(saved.getIdCard())) {
                        isExist = true;
                    }
                }
            }
        } else {
            // 新增模式地，所有身份证号码需要全部确认
            List<Farmer> farmers = farmerDao.findByPid(inventoryId);
            for (Farmer saved : farmers) {
                if (farmer.getIdCard().equals(saved.getIdCard())) {
                    isExist = true;
                }
            }
        }

        // After the farmer is saved, the inventory counters are updated. An edit adds the area
        // delta; a new entry adds one item and its insured area, for example 3 items and 20 in
        // total become 4 items and 25 after an entry of 5.
        if (!isExist) {
            farmerDao.save(farmer);
            if (type == 1) {
                inventory.setTotalarea(inventory.getTotalarea() + insuredAreaDelta);
                inventoryDao.save(inventory);
            } else {
                inventory.setItemcnt(inventory.getItemcnt() + 1);
                inventory.setTotalarea(inventory.getTotalarea() + farmer.getInsuredArea());
                inventoryDao.save(inventory);
            }
            // In every success case this screen finishes at the end. SUBMIT_NEXT opens an add-mode
            // form that carries over the branch, bank and address.
            switch (submitMode) {
                case SUBMIT_NEW:
                    if (type == 1) {
                        showToast("修改成功");
                    } else {
                        Intent listIntent = new Intent(FarmerInfoActivity.this, FarmerListActivity.class);
                        listIntent.putExtra("inventory", inventoryId);
                        startActivity(listIntent);
                    }
                    break;
                case SUBMIT_NEXT:
                    Intent intent = new Intent(FarmerInfoActivity.this, FarmerInfoActivity.class);
                    intent.putExtra("inventory", inventoryId);
                    intent.putExtra("type", 2);
                    intent.putExtra("bankName", farmer.getBankName());
                    intent.putExtra("bank", farmer.getBank());
                    intent.putExtra("insuredaddress", farmer.getInsuredaddress());
                    startActivity(intent);
                    break;
                default:
                    // do nothing
                    break;
            }

            finish();
        } else {
            // Nothing is saved and the form stays open, so the number can be corrected.
            showToast("该清单下身份证号：" + farmer.getIdCard() + "已存在");
        }
    }

    /**
     * 提交方式：1=点击完成 2=点击下一条
     */
    private int submitMode;

    /**
     * Handles messages posted with sendWorkerMessage; results go back through sendMessage or
     * sendEmptyMessage to onMessage.
     */
    @Override
    public void onWorkerMessage(Message msg) {
        super.onWorkerMessage(msg);
        // The request carries the image id assigned in onActivityResult and status 1; it is
        // serialized to JSON inside uploadCardImage.
        IdentifyRequest identifyRequest = new IdentifyRequest();
        switch (msg.what) {
            case 1048832:
                identifyRequest.setId(farmer.getIdCardId());
                identifyRequest.setStatus(1);
                // uploadCardImage only starts an asynchronous xUtils send; its callback reports
                // the result later.
                uploadCardImage((String) msg.obj, this, "/mobile/api/uploadIdCard.json",
                        identifyRequest);
                break;
            case 1048833:
                identifyRequest.setId(farmer.getBandCardId());
                identifyRequest.setStatus(1);
                uploadCardImage((String) msg.obj, this, "/mobile/api/uploadBankCard.json",
                        identifyRequest);
                break;
            // Builds the farmer upload as a Hashtable. Hashtable rejects null values, so each
            // getter used here must return non-null, or put throws a NullPointerException that the
            // RxAppException catch does not handle.
            case 1048834:
                try {
                    Farmer farmer = (Farmer) msg.obj;
                    Hashtable<String, Object> params = new Hashtable<>();
                    params.put("id", farmer.getId());
                    params.put("topId", inventory.getId());
                    params.put("listNum", inventoryId);
                    params.put("idCardImgId", farmer.getIdCardId());
                    params.put("bandCardImgId", farmer.getBandCardId());
                    params.put("insrantName", farmer.getInsrantName());
                    params.put("idCard", farmer.getIdCard());
                    params.put("bankCardNo", farmer.getBankCardNo());
                    params.put("bankName", farmer.getBankName());
                    params.put("town", inventory.getTown());
                    params.put("village", inventory.getVillage());
                    params.put("plantArea", farmer.getPlantArea());
                    params.put("insuredArea", farmer.getInsuredArea());
                    params.put("phone", farmer.getPhone());
                    params.put("landName", farmer.getLandName());
                    Log.w("id*&&&&&", farmer.getIdCardId());

                    UploadFarmerTask farmerTask = new UploadFarmerTask();
                    UploadFarmerTask.CommonResponse response = farmerTask.execute(params, this);
                    // On success the same farmer goes back to onMessage under 1048834, where it is
                    // saved again and the screen navigates. Both branches send 1048835 to close
                    // the dialog.
                    if (response != null && response.isOk()) {
                        Message message = new Message();
                        message.what = 1048834;
                        message.obj = farmer;
                        sendMessage(message);
                        sendEmptyMessage(1048835);
                    } else {
                        // 如果失败，让dialog消失
                        sendEmptyMessage(1048835);
                        if (response == null || TextUtils.isEmpty(response.getMsg())) {
                            // When the server gives no message, a fixed hint about emoji in the
                            // entered text is shown instead.
                            showToast("请检查录入信息是否有图片表情");
                        } else {
                            showToast(response.getMsg());
                        }
                    }
                } catch (RxAppException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onMessage(Message msg) {
        super.onMessage(msg);
        switch (msg.what) {
            case 1048832:
                // The status becomes "2" on any recognition reply. Name and number are filled in
                // only when a number came back, so an empty result leaves what the user typed.
                Identify idCard = (Identify) msg.obj;
                farmer.setIdCardUploadStatus("2");
                if (!TextUtils.isEmpty(idCard.getNum())) {
                    nameInput.setText(idCard.getName());
                    idCardInput.setText(idCard.getNum());
                }
                sendEmptyMessage(1048835);
                break;
            case 1048833:
                // The field bank is replaced with the recognized card. The image path is attached
                // and the fields filled only when a card number came back; spaces are removed, so
                // "6222 0000 1111" becomes "622200001111".
                bank = (Bank) msg.obj;
                farmer.setBandCardUploadStatus("2");
                if (!TextUtils.isEmpty(bank.getCardNo())) {
                    bank.setBankImagePath(bankCardFile.getPath());
                    bankNameInput.setText(bank.getBankName());
                    bankNumInput.setText(bank.getCardNo().replaceAll(" ", ""));
                }
                sendEmptyMessage(1048835);
                break;
            // Runs after a successful farmer upload: it saves the returned farmer and navigates
            // like submitFarmer. SUBMIT_NEXT here passes only the bank name taken from the field
            // bank.
            case 1048834:
                Farmer farmer = (Farmer) msg.obj;
                // 更新状态
                new FarmerDao(this).save(farmer);
                switch (submitMode) {
                    case SUBMIT_NEW:
                        Intent listIntent = new Intent(FarmerInfoActivity.this, FarmerListActivity.class);
                        listIntent.putExtra("inventory", inventoryId);
                        startActivity(listIntent);
                        break;
                    case SUBMIT_NEXT:
                        Intent intent = new Intent(FarmerInfoActivity.this, FarmerInfoActivity.class);
                        intent.putExtra("inventory", inventoryId);
                        intent.putExtra("type", 2);
                        intent.putExtra("bankName", bank.getBankName());
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
                if (type == 1) {
                    showToast("修改成功");
                }
                finish();
                break;
            // Closes whichever progress dialog was created last and does nothing if none was
            // created.
            case 1048835:
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends a multipart POST with the card image as "file" and the request JSON as "json". Headers
     * carry the stored token (empty if none is stored), device details, client id, device code,
     * and a signature with its timestamp and nonce. The result comes back asynchronously through
     * the callback, not as a return value.
     */
    public void uploadCardImage(String picPath, Context context, String url, IdentifyRequest request) {

        RequestParams params = new RequestParams();
        String token = PrefsUtil.loadStringOrDefault(context, "token", "");
        params.addHeader("token", token);
        Build bd = new Build();
        // 设备机型
        String EquipmentType = Build.BRAND + Build.MODEL + " | " + Build.CPU_ABI + " | " + "android" + Build.VERSION.RELEASE;
        params.addHeader("EquipmentType", EquipmentType);
        params.addHeader("ClientId", NxtApp.instance.clientId);
        params.addHeader("deviceCode",NxtApp.instance.getDeviceUuid(context));

        // The timestamp is read from the application instance, not from the current clock; the
        // nonce comes from generateCode.
        String timeStamp = NxtApp.instance.timestamp + "";
        int nonce = NxtApp.instance.generateCode();
        String jsonStr = JsonHelper.getInstance().toJson(request);
        String postJson = jsonStr;
        // When encrypting is on, the body JSON is replaced by Crypto.encodeTwice output. The
        // signature is built from postJson, so it matches the body that is actually sent.
        if (NxtApp.instance.encrypting) {
            postJson = Crypto.encodeTwice(jsonStr);
        }
        params.addBodyParameter("json", postJson);
        // 提交签名
        String sign = Crypto.combineSegments(NxtApp.instance.getDeviceUuid(context), timeStamp, nonce + "", postJson);
        params.addHeader("sign", sign);
        params.addHeader("timestamp", timeStamp);
        params.addHeader("nonce", nonce + "");
        Log.e("json", jsonStr);
        params.addBodyParameter("file", new File(picPath));

        HttpUtils config = new HttpUtils();
        // 50000 ms for both the connection and the socket read.
        config.configTimeout(50000);
        config.configSoTimeout(50000);
        String host = NxtApp.instance.getServerHost(context);
        try {
            config.send(HttpRequest.HttpMethod.POST, "http://" + host + url, params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            Log.e("resultStart", "返回结果=" + responseInfo.result);
                            String jsonStr = "", keyStr = "";
                            // A null or empty reply skips parsing and goes to the else branch at
                            // the end of the method.
                            if (responseInfo.result != null && responseInfo.result.length() > 0) {
                                try {
                                    jsonStr = responseInfo.result;
                                    Logger.logErrorTagged(HttpConstants.TAG, "解密前的jsonStr = " + jsonStr);
                                    // 校验签名后解密响应
                                    if (NxtApp.instance.encrypting && !NxtApp.instance.plainReply) {
                                        String resultJson = responseInfo.result.replace("\"", "");
                                        jsonStr = resultJson;
                                        String[] results = resultJson.split(",");
                                        if (results.length > 1) {
                                            String contentStr = results[0];
                                            String signStr = results[1];
                                            jsonStr = contentStr;
                                            if (Crypto.checksum(contentStr).equals(signStr)) {
                                                keyStr = Crypto.decodeTwice(contentStr);
                                            } else {
                                                Logger.logErrorTagged(HttpConstants.TAG, "签名不一致");
                                            }
                                        }
                                    } else {
                                        // The plainReply flag is cleared here, so it covers only
                                        // one reply.
                                        NxtApp.instance.plainReply = false;
                                        keyStr = jsonStr;
                                    }
                                    Logger.logErrorTagged(HttpConstants.TAG, "解密后的jsonStr = " + keyStr);
                                    JSONObject jsonObj = new JSONObject(keyStr);
                                    // The decoded reply must be a JSON object with string fields
                                    // "head" and "body"; if either is missing, getString throws
                                    // and the catch handles it as a failure.
                                    String retheader = jsonObj.getString("head");
                                    String jsonbody = jsonObj.getString("body");
                                    HeadEntity headEntity = JsonHelper.getInstance().fromJson(HeadEntity.class, retheader);

                                    // Error code 300 is published on EventBus as a
                                    // ResposeErrorEvent; handling still continues below.
                                    if (headEntity.getErrCode() == 300) {
                                        EventBus.getDefault().post(new ResposeErrorEvent(headEntity.getErrCode(), headEntity.getErrMsg(), FarmerInfoActivity.this));
                                    }

                                    // The endpoint path decides how the body is read. A reply
                                    // without a name is still posted to onMessage, so the status
                                    // becomes "2" and the dialog closes, and a toast asks for a
                                    // new photo.
                                    if (url.equals("/mobile/api/uploadIdCard.json")) {
                                        Identify identify = JsonHelper.getInstance().fromJson(Identify.class, jsonbody);
                                        if (identify != null) {
                                            if (!TextUtils.isEmpty(identify.getName())) {
                                                Message msg = new Message();
                                                msg.what = 1048832;
                                                msg.obj = identify;
                                                sendMessage(msg);
                                            } else {
                                                Message msg = new Message();
                                                msg.what = 1048832;
                                                msg.obj = identify;
                                                sendMessage(msg);
                                                showToast("身份证信息获取失败，请重新拍照");
                                            }
                                        } else {
                                            showToast("识别失败");
                                            farmer.setBandCardUploadStatus("1");
                                            farmer.setIdCardUploadStatus("1");
                                            sendEmptyMessage(1048835);
                                        }
                                    } else if (url.equals("/mobile/api/uploadBankCard.json")) {

                                        // Same pattern as the ID card: a Bank with no bank name is
                                        // still posted, with a toast asking for a new photo.
                                        Bank bank = JsonHelper.getInstance().fromJson(Bank.class, jsonbody);

                                        if (bank != null) {
                                            if (bank != null && !TextUtils.isEmpty(bank.getBankName())) {
                                                Message msg = new Message();
                                                msg.what = 1048833;
                                                msg.obj = bank;
                                                sendMessage(msg);
                                            } else {
                                                Message msg = new Message();
                                                msg.what = 1048833;
                                                msg.obj = bank;
                                                sendMessage(msg);
                                                showToast("银行卡信息获取失败，请重新拍照");
                                            }
                                        } else {
                                            showToast("识别失败");
                                            farmer.setBandCardUploadStatus("1");
                                            farmer.setIdCardUploadStatus("1");
                                            sendEmptyMessage(1048835);
                                        }

                                    }
                                    // Checked after the body has been handled. Each code 500 adds
                                    // to failCount; from the second failure on, the mode dialog is
                                    // offered. failCount is shared by both cards and is reset only
                                    // by that dialog's buttons.
                                    if (headEntity.getErrCode() == 500) {
                                        showToast("识别失败");
                                        failCount += 1;
                                        if (failCount >= 2) {
                                            showDiscriminateFailDialog();
                                        }
                                        farmer.setBandCardUploadStatus("1");
                                        farmer.setIdCardUploadStatus("1");
                                        sendEmptyMessage(1048835);
                                    }

                                } catch (Exception e) {
                                    // Any parse or JSON error marks both card statuses "1" and
                                    // closes the dialog, but it does not add to failCount.
                                    Logger.logDebugTagged("response", "error_source:" + jsonStr);
                                    farmer.setBandCardUploadStatus("1");
                                    farmer.setIdCardUploadStatus("1");
                                    e.printStackTrace();
                                    sendEmptyMessage(1048835);
                                }
                            } else {
                                // an empty reply fails as an unreadable one does
                                farmer.setBandCardUploadStatus("1");
                                farmer.setIdCardUploadStatus("1");
                                sendEmptyMessage(1048835);
                            }

                        }


                        @Override
                        public void onFailure(HttpException error, String msg) {
                            // Network failure: shows a toast, counts toward failCount, marks both
                            // statuses "1" and closes the dialog.
                            ToastUtils.showToast(FarmerInfoActivity.this, "识别失败!");
                            failCount += 1;
                            if (failCount >= 2) {
                                showDiscriminateFailDialog();
                            }
                            farmer.setBandCardUploadStatus("1");
                            farmer.setIdCardUploadStatus("1");
                            sendEmptyMessage(1048835);

                        }
                    });

        } catch (Exception e) {
            // An exception while starting the send is handled like a network failure.
            e.printStackTrace();
            ToastUtils.showToast(this, "识别失败!");
            failCount += 1;
            if (failCount >= 2) {
                showDiscriminateFailDialog();
            }
            farmer.setBandCardUploadStatus("1");
            farmer.setIdCardUploadStatus("1");
            sendEmptyMessage(1048835);
        }
    }

    /**
     * 格式化保险相关金额
     */
    private static String formatAmount(String amt) {
        // BigDecimal.toPlainString turns the double's text into a plain form without an exponent;
        // for example "1.0E7" becomes "10000000". No rounding is done.
        BigDecimal bd = new BigDecimal(amt);
        return bd.toPlainString();
    }

    /**
     * Shown after repeated recognition failures. The positive button switches to manual mode and
     * the negative one keeps automatic mode; both reset failCount. Outside taps are disabled and
     * onKey consumes every key, including back, so one of the buttons must be pressed.
     */
    protected void showDiscriminateFailDialog() {
        final DialogHelper dialogHelper = new DialogHelper(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_farmer_discriminate_fail, null);
        TextView btnPositive = (TextView) view.findViewById(R.id.umeng_update_id_ok);
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                markMode = 2;
                failCount = 0;
                dialogHelper.dismissDialog();
            }
        });
        TextView btnNegative = (TextView) view.findViewById(R.id.umeng_update_id_cancel);
        btnNegative.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                markMode = 1;
                failCount = 0;
                dialogHelper.dismissDialog();
            }
        });
        Dialog mDialog = dialogHelper.showDialog(view, 0, 0.9);
        dialogHelper.disableOutsideCancel();
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                return true;
            }
        });
    }

    /**
     * Shown when the card number fails Validator.isBankCard. The left button is hidden; the right
     * one, labelled as confirm, clears checkBankAccount and closes the dialog. The user then has
     * to submit again, because submitFarmer has already returned.
     */
    public void showBankAccountDialog() {
        final DialogHelper dialogHelper = new DialogHelper(this);
        View bankAccountDialogView = getLayoutInflater().inflate(R.layout.dialog_login_msg, null);
        TextView content = (TextView) bankAccountDialogView.findViewById(R.id.tv_content);
        TextView btnPositive = (TextView) bankAccountDialogView.findViewById(R.id.btn_left);
        TextView btnNegative = (TextView) bankAccountDialogView.findViewById(R.id.btn_right);
        content.setText("银行账号不符合校验规则");
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_left:
                        break;
                    case R.id.btn_right:
                        checkBankAccount = false;
                        dialogHelper.dismissDialog();
                        break;
                }
            }
        };
        btnPositive.setOnClickListener(onClickListener);
        btnNegative.setOnClickListener(onClickListener);
        btnPositive.setVisibility(View.GONE);
        btnNegative.setText("确定");
        Dialog mDialog = dialogHelper.showDialog(bankAccountDialogView, 0, 0.8);
        dialogHelper.disableOutsideCancel();
        // Returning true consumes all key events, including back, so only the confirm button
        // closes this dialog.
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                return true;
            }
        });
    }


}
