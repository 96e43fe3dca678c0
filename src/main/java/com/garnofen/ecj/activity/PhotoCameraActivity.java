/*
 * Runs a camera screen that takes a photo, stamps it with a watermark and stores it in a
 * per-business photo folder. The watermark holds the shooter, the time, remarks, a case number,
 * coordinates and an address. A shot starts in onCapture, which calls cameraPreview.takePicture.
 * onPictureTaken rotates and recompresses the frame and posts worker message 1048832.
 * onWorkerMessage fetches the server time and, once a watermark logo bitmap is ready, posts
 * 1048832 again, so onMessageReceived runs updateWatermark and hands the presenter the picture
 * bytes. The PreviewView callback showPreview then writes a ".temporary" file and shows a
 * PreviewFragment. Its confirm or cancel ends the cycle by clearing capturing; confirm saves the
 * full, preview and thumbnail files and, outside cameraType 100, a PhotoFile record.
 */
package com.garnofen.ecj.activity;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.baidu.mobstat.StatService;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.garnofen.bxltcamera.camera.CameraContract;
import com.garnofen.bxltcamera.camera.CameraPresenterImpl;
import com.garnofen.bxltcamera.layout.WatermarkLayout;
import com.garnofen.bxltcamera.util.ImageUtils;
import com.garnofen.bxltcamera.view.OrientationViewHelper;
import com.garnofen.bxltcamera.watermark.WatermarkResult;
import com.garnofen.ecj.R;
import com.garnofen.ecj.application.CrashHandler;
import com.garnofen.ecj.application.NxtApp;
import com.garnofen.ecj.db.dao.GeoSearchDao;
import com.garnofen.ecj.db.dao.PhotoDao;
import com.garnofen.ecj.db.dao.PhotoFileDao;
import com.garnofen.ecj.db.entity.GeoSearch;
import com.garnofen.ecj.db.entity.Photo;
import com.garnofen.ecj.db.entity.PhotoFile;
import com.garnofen.ecj.event.PhotoGetEvent;
import com.garnofen.ecj.event.WaterPhotoGetEvent;
import com.garnofen.ecj.framework.base.BaseWorkerAppCompatActivity;
import com.garnofen.ecj.framework.base.RxAppException;
import com.garnofen.ecj.model.CommonEntity;
import com.garnofen.ecj.model.LocationEntity;
import com.garnofen.ecj.protocol.getServerCurrTimeTask;
import com.garnofen.ecj.tool.ShowPhotoLocationActivity;
import com.garnofen.ecj.tool.view.FlashPopupWindow;
import com.garnofen.ecj.tool.view.PreviewFragment;
import com.garnofen.ecj.tool.view.SizePopupWindow;
import com.garnofen.ecj.util.BatteryReceiver;
import com.garnofen.ecj.util.DialogUtil;
import com.garnofen.ecj.util.HeartbeatSender;
import com.garnofen.ecj.util.LocationHelper;
import com.garnofen.ecj.util.ObjectPrefs;
import com.garnofen.ecj.util.ScreenChecker;
import com.garnofen.ecj.util.logo.WatermarkLogoLoader;
import com.frame.camera.CameraAutoView;
import com.frame.camera.CameraSurfacePreview;
import com.frame.gis.CoordinateTransform;
import com.frame.util.DateFormatUtils;
import com.frame.util.DisplayUtils;
import com.frame.util.StorageUtils;
import com.frame.util.ToastUtils;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import uk.co.senab.photoview.PhotoView;

/**
 * Serves as the picture callback for cameraPreview.takePicture, the focus listener of the preview
 * surface and the presenter's PreviewView, so capture results, focus changes and watermarked
 * previews all arrive here.
 */
public class PhotoCameraActivity
		extends BaseWorkerAppCompatActivity
		implements Camera.PictureCallback,
        MediaRecorder.OnErrorListener,
        View.OnClickListener,
		CameraContract.PreviewView,
		CameraSurfacePreview.FocusListener {

    private TextView sizeText;
    private RelativeLayout progressLayout;
    private HeartbeatSender sensorHelper;
    private ImageView captureButton;
    private ImageView ordinaryImage;
    private ImageView intelliImage;
    private TextView ordinaryText;
    private TextView intelliText;
    private ImageView outlineImage;
    private RelativeLayout guideLayout;
    /**
     * Snapshot of CommonEntity.mLocationEntity taken when the shutter is pressed, so the watermark
     * and the saved record use the position at capture time rather than a later update.
     */
    public LocationEntity currentLocation;
    /**
     * While true, the shutter and both mode buttons return at once; showGuide sets it and
     * dismissGuide clears it.
     */
    private boolean guideShowing;

    private SizePopupWindow sizePopup;
    private FlashPopupWindow flashPopup;
    private ImageView swapButton;
    private ImageView flashButton;
    protected OrientationViewHelper cameraViewHelper;
    private CameraAutoView cameraAutoView; //相机控制view (点击聚焦等)
    private RemarksDialog remarksDialog;

    /**
     * A size index of 0, 1 or 2 selects one of these labels; compressBitmap maps the visible
     * label's text back to JPEG quality 40, 60 or 90.
     */
    private static final int[] photoQualityLabels = {R.string.sd, R.string.hd, R.string.fhd};


    //Dialog
    private MaterialDialog previewDialog;
    private MaterialDialog alertDialog;
    /**
     * Positive button of alertDialog: ends the statistics event before closing, so every warning
     * shown through alertDialog closes the same way.
     */
    private final MaterialDialog.ButtonCallback dismissListener = new MaterialDialog.ButtonCallback() {
        @Override
        public void onPositive(MaterialDialog dialog) {
            StatService.onEventEnd(PhotoCameraActivity.this, "Paizhaoshijian", "pass");//baidu
            dialog.dismiss();
        }
    };

    private CameraContract.CameraPresenter cameraPresenter;
    private Bitmap photoBitmap;
    public Bitmap watermarkBitmap;
    /**
     * Set by buildLocationText to the transformed longitude at [0] and latitude at [1], or to {0,
     * 0} when there is no location or the transform throws; savePhoto treats a zero in either slot
     * as no position.
     */
    public double[] photoLocation = null;
    public double[] unusedLocation = null;
    /**
     * Shared by the local-time line in updateWatermark and the formatted server time in
     * onWorkerMessage, so both watermark time variants read the same way: dotted date, two spaces,
     * 24-hour time.
     */
    DateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd  HH:mm:ss", Locale.CHINA);
    public Typeface typeface;

    private CameraSurfacePreview cameraPreview = null;

    private int cameraType;

    /**
     * 2 selects the back camera and 1 the front camera, as applyCameraType's cases show;
     * lastCameraFacing keeps the facing chosen in ordinary mode so it can be restored after
     * intelligence mode forces the back camera.
     */
    private int cameraFacing = 2;
    private int lastCameraFacing = 2;
    /**
     * 0 or 180, set by the orientation callbacks in onCreate; it rotates the captured frame, picks
     * the guide layout, orients toasts and is passed to the PreviewFragment.
     */
    private int previewRotation;
    private double photoLongitude;
    private double photoLatitude;
    private int flashMode = 1;//闪光灯模式：1关闭，2自动，3打开


    /**
     * Folder for this session's photos, built by initPhotoDir; showPreview derives photoPath from
     * it.
     */
    private String photoDir;// 照片目录
    public String serverTimeText;//服务器时间
    /**
     * Reset to false at each worker fetch and set true only when the server returns a non-empty
     * time, so updateWatermark falls back to the local clock whenever the fetch fails.
     */
    public boolean serverTimeAvailable = false;
    public String addressText;
    /**
     * True from onCreate until onBack; onMessageReceived skips the watermark step when it is
     * false, so a frame still in flight after leaving is not processed.
     */
    private boolean active = false;
    /**
     * Photo item names of the current business record, filled once in onCreate (not for cameraType
     * 100); each index equals the id of its category RadioButton and of its
     * PhotoIndexClickListener.
     */
    private List<String> photoNames = new ArrayList<String>();
    public String remarks = "";
    /**
     * Set in onCapture and cleared only by the PreviewFragment's confirm or cancel, so a second
     * shot cannot start while a preview is pending.
     */
    private boolean capturing;

    /**
     * Runs on the main thread and receives messages from the preview surface, the heartbeat sender
     * and the logo loader; returning false lets the Handler's own handleMessage run afterwards.
     */
    Handler cameraHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                //OK
                case 1:

                    break;

                //Not ok
                case 2:
                    alertDialog.setTitle("警告");
                    alertDialog.setContent("检测到系统相机（硬件驱动）出现问题，或者拍摄权限被限制，目前无法进行拍照。");
                    if (!alertDialog.isShowing()) {
						alertDialog.show();
                    }

                    break;

                // 启动surfaceview
                case 1001:
                    cameraAutoView.onStart();
                    break;

                // 关闭surfaceview
                case 1002:
                    cameraAutoView.onStop();
                    break;

				//水印图片加载完成
				case 20180126:
					// msg.obj must be a Bitmap; the two messages posted next mirror the ready-logo
					// branch of onWorkerMessage, so the watermark step continues with the freshly
					// loaded logo.
					watermarkBitmap = (Bitmap) msg.obj;

					sendEmptyMessage(1048834);

					sendEmptyMessage(1048832);
					break;
            }
            return false;
        }
    });


    /**
     * Selects the intelligence capture mode; updateModeUi reads it to choose the camera, outline,
     * help button and which size label is shown.
     */
    private boolean intelligenceMode = false;
    /**
     * Ordinary mode starts on the first quality label and intelligence mode on the third; each
     * mode keeps its own index.
     */
    private int ordinarySizeIndex = 0, intelliSizeIndex = 2;
    private int checkTextColor, uncheckTextColor;


    /**
     * Extra "cameraType" decides the storage flow: 100 saves under the root watermark folder,
     * names files with ".jpg" and posts WaterPhotoGetEvent instead of writing a database record.
     */
    public static void start(Context context, int type) {
        Intent starter = new Intent(context, PhotoCameraActivity.class);
        starter.putExtra("cameraType", type);
        context.startActivity(starter);
    }

    /**
     * Order matters: cameraType is read before initPhotoDir and loadPhotoNames, loadPhotoNames
     * must fill photoNames before buildCategoryButtons, and cameraHandler already exists as a
     * field when initViews passes it to the preview.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cameraType = getIntent().getIntExtra("cameraType", 0);
        setContentView(R.layout.activity_photo_graphy);
        CrashHandler.getInstance().trackActivity(this);

        typeface = Typeface.createFromAsset(getAssets(), "fonts/DroidSansFallback.ttf");
        // Static font shared with WatermarkLayout; showPreview later passes
        // WatermarkLayout.typeface to the PreviewFragment.
        WatermarkLayout.typeface = typeface;
        cameraPresenter = new CameraPresenterImpl();
        initDialogs();
        initViews();
        initPhotoDir();


        active = true;
        // Watermark-camera mode has no business record, so no names are loaded and the category
        // bar stays empty.
        if (cameraType != 100) {
            loadPhotoNames();
        }
        buildCategoryButtons();
        this.checkGpsEnabled();

        checkTextColor = getResources().getColor(R.color.check_text_color);
        uncheckTextColor = getResources().getColor(R.color.uncheck_text_color);
        // Hands the activity to the presenter as its PreviewView, so the watermarked result can
        // come back through showPreview.
        cameraPresenter.onResult(this);

        // May be null or recycled; onWorkerMessage checks this before each watermark and reloads
        // the logo when needed.
        watermarkBitmap = new WatermarkLogoLoader(this).getCachedLogo();

        // The callbacks post to outlineImage so the view changes run on its UI thread; forward
        // rotation shows the reversed outline at 180 degrees, backward restores 0.
        cameraViewHelper.setCallback(new OrientationViewHelper.RotationCallback() {
            @Override
            public void onRotateForward() {
                if (outlineImage != null) {
                    outlineImage.post(new Runnable() {
                        @Override
                        public void run() {
                            outlineImage.setImageResource(R.drawable.photo_pig_outline_andriod2);
                            outlineImage.setRotation(180);
                            previewRotation = 180;
                        }
                    });
                }
            }

            @Override
            public void onRotateBackward() {
                if (outlineImage != null) {
                    outlineImage.post(new Runnable() {
                        @Override
                        public void run() {
                            outlineImage.setImageResource(R.drawable.photo_pig_outline_andriod);
                            outlineImage.setRotation(0);
                            previewRotation = 0;
                        }
                    });
                }
            }
        });
    }

	/**
	 * The dialog's dismiss listener opens the system location settings on any dismissal, including
	 * a tap on its button; onActivityResult has no case for request 100, so the return only
	 * reaches super.
	 */
	private void checkGpsEnabled() {
		if (!LocationHelper.isGpsEnabled(this)) {
			MaterialDialog.Builder ab = new MaterialDialog.Builder(this).title("提示").content(this.getResources().getString(R.string.gps_notice)).negativeText("我知道了").dismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {

					Intent gpsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivityForResult(gpsIntent, 100);
				}
			});

			MaterialDialog alertDialog = ab.negativeColorRes(R.color.background_dialog_button).cancelable(true).build();
			alertDialog.show();

		}
	}

    /**
     * cameraType 100 saves under a root-level watermark-camera folder. Other types nest by
     * product, business id and the selected photoItemName, so PhotoIndexClickListener re-runs this
     * after changing the token. Existing ".temporary" files in the folder are deleted.
     */
    private void initPhotoDir() {
        if (cameraType == 100) {
			photoDir = NxtApp.getInstance().getAppConfig().getStorageRoot() + File.separator + "水印相机";
		} else {
			// Any productName other than "Insure" takes the survey branch. Example: a survey
			// record with id 7 and item "ear tag" gives dataDir/Survey/7/ear tag. addressText set
			// here is replaced by getAddress in updateWatermark.
			if (NxtApp.instance.productName.equals("Insure")) {
				photoDir = NxtApp.getInstance().getAppConfig().getDataDir() + File.separator + "Insure" + File.separator + CommonEntity.plyEntity.getId() + File.separator + NxtApp.instance.photoItemName;
				addressText = CommonEntity.plyEntity.getAddress();
			} else {
				photoDir = NxtApp.getInstance().getAppConfig().getDataDir() + File.separator + "Survey" + File.separator + CommonEntity.srvyEntity.getId() + File.separator + NxtApp.instance.photoItemName;
				addressText = CommonEntity.srvyEntity.getAddress();
			}
		}

		// The folder is created when absent so saveTempPhoto and savePhoto can open files in it.
		File file = new File(photoDir);
        if (!file.exists())
            file.mkdirs();

        // Runs on a background executor, so onCreate and category switches do not wait for the
        // deletion.
        cleanTempFiles(photoDir);// 清理图片临时文件夹下的所有临时文件
    }

    /**
     * Uses the offline GeoSearch table only when both coordinates are non-zero. Example: lon 0.0
     * gives the entity's own address, or the failure text if there is no entity; a match
     * concatenates county, town and XZQMC names of the first row; no row or any exception falls
     * back to the entity address.
     */
    private String getAddress() {
        String addressStr = "";
        if (CommonEntity.mLocationEntity == null
				|| CommonEntity.mLocationEntity.getLongitude() == 0.0
				|| CommonEntity.mLocationEntity.getLatitude() == 0.0) {
            if (CommonEntity.mLocationEntity != null) {
                addressStr = CommonEntity.mLocationEntity.getAddress();
            } else {
                addressStr = "获取地名失败";
            }
        } else {
            try {
                GeoSearchDao geoSearchDao = new GeoSearchDao();
                List<GeoSearch> searchItems = geoSearchDao.findByPoint(CommonEntity.mLocationEntity.getLongitude(),
                        CommonEntity.mLocationEntity.getLatitude());
                if (searchItems != null && searchItems.size() > 0) {
                    GeoSearch item = searchItems.get(0);
                    addressStr = item.getCOUNTYMC()
                            .concat(item.getTOWNMC())
                            .concat(item.getXZQMC()
                            );
                } else {
                    addressStr = CommonEntity.mLocationEntity.getAddress();
                }
            } catch (Exception e) {
                addressStr = CommonEntity.mLocationEntity.getAddress();
            }
        }
        return addressStr;
    }

    /**
     * Only delegates to super.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Appends without clearing, so it is meant to run once; list order follows the DAO result and
     * sets the button order.
     */
    private void loadPhotoNames() {
        PhotoDao photoDao = new PhotoDao(this);
        if (NxtApp.instance.productName.equals("Insure")) {
            List<Photo> photoList = photoDao.findByBizId(CommonEntity.plyEntity.getId());
            if (photoList != null) {
                for (Photo photo : photoList) {
                    photoNames.add(photo.getPhotoName());
                }
            }
        } else {
            List<Photo> photoList = photoDao.findByBizId(CommonEntity.srvyEntity.getId());
            if (photoList != null) {
                for (Photo photo : photoList) {
                    photoNames.add(photo.getPhotoName());
                }
            }
        }
    }

    /**
     * Children alternate between RadioButton and a 1x30 dp divider; the button whose text equals
     * NxtApp's current photoItemName starts checked.
     */
    private void buildCategoryButtons() {
        RadioGroup categoryGroup = (RadioGroup) findViewById(R.id.rg_photo_category);
        for (int i = 0; i < photoNames.size(); i++) {
            RadioButton rb = (RadioButton) getLayoutInflater().inflate(R.layout.view_photo_cateitem, null);
            rb.setId(i);
            rb.setText(photoNames.get(i));
            rb.setBackgroundColor(Color.TRANSPARENT);
            rb.setOnClickListener(new PhotoIndexClickListener(i));

            View spline = new View(this);
            int color = Color.parseColor("#f3f2f2");
            spline.setBackgroundColor(color);
            spline.setLayoutParams(new ViewGroup.LayoutParams(dpToPx(this, 1), dpToPx(this, 30)));

            categoryGroup.addView(rb);
            categoryGroup.addView(spline);
            if (NxtApp.instance.photoItemName.equals(photoNames.get(i))) {
                rb.setChecked(true);
            }
        }
    }

    /**
     * Registers the battery receiver for ACTION_BATTERY_CHANGED, a sticky broadcast delivered at
     * registration, before any shutter press can read NxtApp.instance.batteryLevel; onDestroy
     * unregisters it.
     */
    private void initDialogs() {
        alertDialog = new MaterialDialog.Builder(this)
                .title("提示")
                .content("通用提示")
                .cancelable(false)
                .positiveText("关闭")
                .positiveColorRes(R.color.background_dialog_button)
				.callback(dismissListener)
                .build();
        // With cancel and outside-touch both disabled, the alert closes only through its positive
        // button and dismissListener.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        batteryReceiver = new BatteryReceiver();
        registerReceiver(batteryReceiver, filter);
    }

    private BatteryReceiver batteryReceiver;

    /**
     * Sizes the camera area as a 4:3 box whose height is the display height. Example: 1080 px tall
     * gives 1080 * 4 / 3 = 1440 px wide. The camera, focus and progress layers get the same size
     * so they overlap exactly.
     */
    private void initViews() {

        if (cameraViewHelper == null) {
            cameraViewHelper = new OrientationViewHelper(this);
        }

        captureButton = (ImageView) findViewById(R.id.button_capture);
        progressLayout = (RelativeLayout) findViewById(R.id.rl_progress_water);
        RelativeLayout cameraLayout = (RelativeLayout) findViewById(R.id.rel_over_camera);
        RelativeLayout rel_focus = (RelativeLayout) findViewById(R.id.rel_focus);
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        int previewHeight = wm.getDefaultDisplay().getHeight();
        int previewWidth = previewHeight * 4 / 3;
        RelativeLayout.LayoutParams focusParams = (RelativeLayout.LayoutParams) rel_focus.getLayoutParams();
        RelativeLayout.LayoutParams cameraParams = (RelativeLayout.LayoutParams) cameraLayout.getLayoutParams();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) progressLayout.getLayoutParams();
        cameraParams.height = previewHeight;
        cameraParams.width = previewWidth;
        focusParams.height = previewHeight;
        focusParams.width = previewWidth;
        lp.height = previewHeight;
        lp.width = previewWidth;
        rel_focus.setLayoutParams(focusParams);
        progressLayout.setLayoutParams(lp);
        cameraLayout.setLayoutParams(cameraParams);
        ViewParent viewParent = cameraLayout.getParent();
        viewParent.requestLayout();

        // The preview posts hardware status (what 2 shows an alert) and surface start/stop (what
        // 1001/1002) to cameraHandler, so cameraHandler must exist before this line.
        cameraPreview = new CameraSurfacePreview(this, cameraHandler, flashMode, false);
        cameraPreview.setFocusable(true);
        cameraPreview.setEnabled(true);
        cameraLayout.addView(cameraPreview);

        // Pinch gestures zoom the preview by the scale factor and taps focus on the touched
        // rectangle.
        cameraAutoView = (CameraAutoView) findViewById(R.id.CameraAotoView);
        cameraAutoView.setLongClickable(true);
        cameraAutoView.setOnTouchOrOnClickListener(new CameraAutoView.GestureListener() {
            @Override
            public void onScale(View view, MotionEvent event, float scaleFactor) {
                cameraPreview.zoomBy(scaleFactor);
            }

            @Override
            public void onFocusArea(View view, MotionEvent event, RectF rectF) {
                cameraPreview.focusAt(rectF);
            }
        });

        // Built on cameraHandler and stopped in onDestroy.
        sensorHelper = new HeartbeatSender(cameraHandler);
        swapButton = (ImageView) findViewById(R.id.img_left_swap);
        flashButton = (ImageView) findViewById(R.id.img_left_flash);

        sizeText = (TextView) findViewById(R.id.tv_size);
        // Intelligence mode has its own size label; both labels open the same popup, and the
        // anchor view decides which index is read and written.
        intelliSizeText = (TextView) findViewById(R.id.tv_intelligence_size);
        sizeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSizePopup(v);
            }
        });
        intelliSizeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSizePopup(v);
            }
        });

        View addressButton = findViewById(R.id.iv_address);
        addressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRemarksDialog();
            }
        });

        // On immersive screens the capture tool column becomes a 100 dp wide, full-height
        // transparent strip aligned right.
        if (ScreenChecker.isImmersiveScreen(this)) {
            RelativeLayout captureTools = (RelativeLayout) findViewById(R.id.capture_tools);
            RelativeLayout captureToolBar = (RelativeLayout) captureTools.getParent();
            int index = captureToolBar.indexOfChild(captureTools);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(SizeUtils.dp2px(100), ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            captureTools.setLayoutParams(layoutParams);
            captureTools.setBackgroundColor(Color.TRANSPARENT);
            captureToolBar.requestLayout();
        }

        intelliImage = (ImageView) findViewById(R.id.iv_intelli);
        ordinaryImage = (ImageView) findViewById(R.id.iv_ordinary);
        intelliText = (TextView) findViewById(R.id.tv_intelli);
        ordinaryText = (TextView) findViewById(R.id.tv_ordinary);

        outlineImage = (ImageView) findViewById(R.id.iv_outline);
        ViewGroup topLayout = (ViewGroup) findViewById(R.id.tool_panel);
        // Children of the tool panel are handed to the orientation helper, which rotates them with
        // the device.
        cameraViewHelper.addRotatableChildren(topLayout);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_preview_photo_list, null);
        previewView = (PhotoView) view.findViewById(R.id.img_photo);
        ImageButton giveupBtn = (ImageButton) view.findViewById(R.id.btnGiveUp);
        ImageButton confirmBtn = (ImageButton) view.findViewById(R.id.btnConfirm);
        // Give-up closes the dialog, recycles previewBitmap and deletes the temporary file of the
        // current photoPath.
        giveupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previewDialog.dismiss();
                previewView.setImageDrawable(null);
                recycleBitmap(previewBitmap);
                File tmp = new File(photoPath + ".temporary");
                if (tmp.exists()) {
                    NxtApp.instance.deleteRecursively(tmp);
                }
            }
        });

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Positioned at the right edge, 20 px in, and sized to the screen minus 40 dp in height
        // and 60 dp in width; at density 3 that is 120 px and 180 px less.
        previewDialog = new MaterialDialog.Builder(this)
                .title("预览照片")
                .cancelable(false)
                .positiveText("关闭")
                .positiveColorRes(R.color.background_dialog_button)
                .build();
        previewDialog.setCancelable(false);
        previewDialog.setCanceledOnTouchOutside(false);

        //全部设置宽高
        Window mWindow = previewDialog.getWindow();
        WindowManager.LayoutParams windowParams = mWindow.getAttributes();
        mWindow.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        windowParams.x = 20; // 新位置X坐标
        windowParams.y = 0; // 新位置Y坐标
        int windowHeight = DisplayUtils.getScreenHeight(this);
        int windowWidth = DisplayUtils.getScreenWidth(this);
        int margin_titlebar = dpToPx(this, 40);
        int margin_toolbar = dpToPx(this, 60);
        windowParams.height = windowHeight - margin_titlebar;
        windowParams.width = windowWidth - margin_toolbar;
        mWindow.setAttributes(windowParams);
    }

    /**
     * Orientation tracking runs only between onResume and onPause.
     */
    @Override
    protected void onPause() {
        if (cameraViewHelper != null) {
            cameraViewHelper.stopOrientationListening();
        }
        super.onPause();
    }

    private TextView intelliSizeText;

    /**
     * Intelligence mode forces the back camera; ordinary mode restores lastCameraFacing. Example:
     * a user on the front camera (1) enters intelligence mode and gets 2, lastCameraFacing stays
     * 1, so returning to ordinary mode switches back to the front camera.
     */
    private void updateModeUi() {

        if (intelligenceMode) {
            swapButton.setVisibility(View.GONE);

            final View helpImage = findViewById(R.id.iv_help);
            helpImage.setVisibility(View.VISIBLE);
            helpImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PhotoCameraActivity.this, PigCameraHelpActivity.class);
                    startActivityForResult(intent, 1001);
                }
            });

            outlineImage.setVisibility(View.VISIBLE);
            // Front camera is switched only when needed, so the preview restarts only on a real
            // change.
            if (cameraFacing != 2) {
                //智能拍摄只用后置摄像头
                cameraFacing = 2;
                applyCameraType(cameraFacing);
            }

            updateSizeLabel(intelliSizeText, intelliSizeIndex);
        } else {
            if (cameraFacing != lastCameraFacing) {
                cameraFacing = lastCameraFacing;
                applyCameraType(cameraFacing);
            }

            outlineImage.setVisibility(View.GONE);
            swapButton.setVisibility(View.VISIBLE);

            final View helpImage = findViewById(R.id.iv_help);
            helpImage.setVisibility(View.GONE);

            updateSizeLabel(sizeText, ordinarySizeIndex);
        }

        intelliSizeText.setVisibility(intelligenceMode ? View.VISIBLE : View.GONE);
        sizeText.setVisibility(intelligenceMode ? View.GONE : View.VISIBLE);
    }


    /**
     * Checks run in this order: guide, pending preview, battery, free space, double tap. A refused
     * press therefore never updates lastClickTime.
     */
    public void onCapture(View view) {
        if (guideShowing) {
            return;
        }

        if (capturing) {//相机预览窗口如果已经显示，则本次点击，为了预守数据采集，以为重复拍摄才触发，需要忽略这次点击
			return;
		}

		// The batteryLevel field is compared against 5 as a percentage, as the low-battery message
		// says; below 5, shooting is refused.
		if (NxtApp.instance.batteryLevel < 5) {
			alertDialog.setTitle("警告");
			alertDialog.setContent("手机电量低于5%，拍照功能自动关闭，请充电后再使用。");
			if (!alertDialog.isShowing()) {
				alertDialog.show();
			}
			return;
		}
		// Free space is measured on the data folder; under 30 MB the shot is refused.
		long sdAvailable = StorageUtils.getAvailableSize(NxtApp.getInstance().getAppConfig().getDataDir());
		float mbAvailable = StorageUtils.bytesToMb(sdAvailable);
		if (mbAvailable < 30) {
			alertDialog.setTitle("警告");
			alertDialog.setContent("手机可用存储容量小于30MB，拍照功能自动关闭，请清理缓存后再使用。");
			if (!alertDialog.isShowing()) {
				alertDialog.show();
			}
			return;
		}
		// A press within 2 s of the last accepted one is dropped before capturing is set.
		if (isDoubleClick()) {
			return;
		}
		capturing = true;

		// The progress overlay stays up until onMessageReceived or updateWatermark hides it.
		progressLayout.setVisibility(View.VISIBLE);

		currentLocation = CommonEntity.mLocationEntity;
		// take a photo
		cameraPreview.takePicture(this);
	}

	/**
	 * Ordinary mode only changes the button looks and then lets updateModeUi apply camera, outline
	 * and size label.
	 */
	public void onOrdinaryClick(View view) {
		if (guideShowing) {
			return;
		}

		intelligenceMode = false;

		ordinaryImage.setImageResource(R.drawable.photo_btn_ordinary_on);
		ordinaryText.setTextColor(checkTextColor);

		intelliImage.setImageResource(R.drawable.photo_btn_intelligence_default);
		intelliText.setTextColor(uncheckTextColor);

		updateModeUi();
	}

	/**
	 * Switching to intelligence mode also tries to show the one-time guide, after updateModeUi has
	 * shown the outline that showGuide then hides.
	 */
	public void onIntelligenceClick(View view) {
		if (guideShowing) {
			return;
		}

		ordinaryImage.setImageResource(R.drawable.photo_btn_ordinary_default);
		ordinaryText.setTextColor(uncheckTextColor);

		intelliImage.setImageResource(R.drawable.photo_btn_intelligence_on);
		intelliText.setTextColor(checkTextColor);

		ObjectPrefs.putPreference(this, "FIRST_INTELLI", false);

		intelligenceMode = true;

		updateModeUi();

		showGuide();
	}

	/**
	 * The guide appears only while SHOW_GUIDE is still true (default true); dismissGuide writes
	 * false, so it appears once per install.
	 */
	private void showGuide() {
		if (guideLayout != null) {
			guideLayout.setVisibility(View.GONE);
		}

		boolean showGuide = (Boolean) ObjectPrefs.getPreference(this, "SHOW_GUIDE", true);
		if (showGuide) {
			guideShowing = true;

			if (outlineImage != null) {
				outlineImage.setVisibility(View.GONE);
			}

			RelativeLayout guideLayout = (RelativeLayout) findViewById(R.id.guide_container);
			guideLayout.setVisibility(View.VISIBLE);

			WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
			int previewHeight = wm.getDefaultDisplay().getHeight();
			int previewWidth = previewHeight * 4 / 3;

			RelativeLayout rl;
			// previewRotation 0 uses the normal guide layout and 180 the reversed one, matching
			// the outline image.
			if (previewRotation == 0) {
				rl = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.guidelines_layout, null);
			} else {
				rl = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.guidelines_layout_reverse, null);
			}

			guideLayout.addView(rl, new RelativeLayout.LayoutParams(previewWidth, previewHeight));
			// Looked up through the activity, which works because the inflated guide is already
			// attached to the container.
			findViewById(R.id.iv_known).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissGuide();
				}
			});
		}
	}

	/**
	 * The helper is rebuilt when null, so listening can start even if initViews has not set it.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (cameraViewHelper == null) {
			cameraViewHelper = new OrientationViewHelper(this);
		}

		cameraViewHelper.startOrientationListening();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	public void onAutoFocus(View view) {
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public void onProgressFocus(View view) {

	}

	private long lastClickTime;

	/**
	 * Example: last accepted press at 10000 ms, a press at 11500 gives 1500 and is a double tap
	 * with lastClickTime unchanged; a press at 12500 gives 2500, is accepted and sets
	 * lastClickTime. A difference of 0 or less counts as a new press.
	 */
	private boolean isDoubleClick() {
		long time = System.currentTimeMillis();
		long firstTime = time - lastClickTime;
		if (0 < firstTime && firstTime < 2000) {
			return true;
		} else {
			lastClickTime = time;
		}
		return false;
	}

	///////////////// Methods of OnClickListener Interface ///////////////////////
	@Override
	public void onClick(View v) {
	}

	/**
	 * Toggles between 2 and 1; any other value is left unchanged.
	 */
	public void onCameraType(View v) {
		if (cameraFacing == 2) {
			cameraFacing = 1;
		} else if (cameraFacing == 1) {
			cameraFacing = 2;
		}

		if (!intelligenceMode) { //普通拍摄处理才会记录已用摄像头
			lastCameraFacing = cameraFacing;
		}

		applyCameraType(cameraFacing);
	}

	/**
	 * The back camera keeps the chosen flashMode; the front camera always gets flash mode 1 and
	 * the closed-flash icon.
	 */
	private void applyCameraType(int cameraFacing) {
		switch (cameraFacing) {
			case 2: //后置摄像头
				if (flashMode == 2) {
					flashButton.setImageResource(R.drawable.photo_btn_flash_lamp_automatic);
				} else if (flashMode == 3) {
					flashButton.setImageResource(R.drawable.photo_btn_flash_lamp_open);
				}
				cameraPreview.useBackCamera(cameraFacing, flashMode);
				swapButton.setImageResource(R.drawable.photo_btn_camera_rotation);
				break;
			case 1: //前置摄像头
				flashButton.setImageResource(R.drawable.photo_flash_lamp_close);
				cameraPreview.useFrontCamera(cameraFacing, 1);
				swapButton.setImageResource(R.drawable.photo_btn_camera_rotation);
				break;
		}
	}

	/**
	 * The flash popup is refused for the front camera, which applyCameraType always runs without
	 * flash.
	 */
	public void onCameraFlash(View view) {
		if (cameraFacing == 1) {
			//如果是用前置摄像头拍照，则 右侧按钮操作无效
			ToastUtils.showCustomToast(this, "用前置摄像头拍照时不能开启闪光灯", this.previewRotation);
			return;
		}

		showFlashPopup(view);
	}

	/**
	 * Reapplies the current camera with the current flashMode after a flash change; the front
	 * camera is passed the mode as well.
	 */
	private void applyCameraMode() {
		switch (cameraFacing) {
			//注意，flashMode也要传递过去，它在两种模式下都是一样的
			case 2: //后置摄像头
				cameraPreview.useBackCamera(2, flashMode);
				break;
			case 1: //前置摄像头
				cameraPreview.useFrontCamera(1, flashMode);
				break;
		}
	}

	//////////////// Methods of Camera.PictureCallback Interface ///////////////////

	@Override
	public void onPictureTaken(byte[] bytes, Camera camera) {
		// The previous capture is recycled first so two full frames are not held at once.
		if (photoBitmap != null) {
			if (!photoBitmap.isRecycled()) {
				photoBitmap.recycle();
			}
			photoBitmap = null;
		}

		photoBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		// The presenter gets the size of the decoded frame before rotation.
		cameraPresenter.setPreviewSize(photoBitmap.getWidth(), photoBitmap.getHeight());
		//use previewRotation here to rotate the pictureTaken
		Matrix matrix = new Matrix();
		// 0 keeps the frame and 180 turns it upside down, following the device orientation at shot
		// time.
		matrix.setRotate(previewRotation);
		photoBitmap = Bitmap.createBitmap(photoBitmap, 0, 0, photoBitmap.getWidth(), photoBitmap.getHeight(), matrix, true);
		// Recompressing at the chosen quality and decoding again makes photoBitmap carry the
		// selected size level's JPEG loss into the watermark step.
		byte[] finalBytes = compressBitmap(photoBitmap);
		photoBitmap = BitmapFactory.decodeByteArray(finalBytes, 0, finalBytes.length);
		// Starts the server-time and logo step on the worker side.
		sendEmptyWorkerMessage(1048832);
		// Android stops the preview after takePicture, so it is restarted here and autofocus is
		// enabled again.
		camera.startPreview();
		cameraPreview.autoFocusEnabled = true;
	}

	/**
	 * The back key is consumed here and routed to onBack, which posts the exit event and finishes.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: {
				onBack(null);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes any temporary file left by an unconfirmed preview.
		deleteTempPhoto(photoPath);
		cameraPresenter.onComplete();
		EventBus.getDefault().unregister(this);

		if (batteryReceiver != null) {
			// Unregistering is wrapped so an exception cannot stop the rest of the cleanup.
			try {
				unregisterReceiver(batteryReceiver);
			} catch (Exception e) {
			}
			batteryReceiver = null;
		}

		sensorHelper.stop();

		recycleBitmap(watermarkBitmap);
		recycleBitmap(photoBitmap);
		recycleBitmap(previewBitmap);
	}

	private void recycleBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/**
	 * The recorder is reset on error; any failure of the reset is only printed.
	 */
	@Override
	public void onError(MediaRecorder mediaRecorder, int i, int i1) {
		try {
			if (mediaRecorder != null) {
				mediaRecorder.reset();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//////////////////////// bottom buttons ////////////////////////////
	public void onFinish(View view) {
		onBack(null);
	}

	/**
	 * Posts a PhotoGetEvent with an empty PhotoFile so listeners are told of the exit even when no
	 * photo was saved; clearing active stops a pending watermark step.
	 */
	public void onBack(View view) {
		PhotoFile photoFile = new PhotoFile();
		EventBus.getDefault().post(new PhotoGetEvent(photoFile));
		active = false;
		finish();
	}

	/**
	 * onBack already finishes the activity; super then runs its own back handling as well.
	 */
	@Override
	public void onBackPressed() {
		onBack(null);
		super.onBackPressed();
	}

	/**
	 * The visible label decides the quality. Example: label text equal to the hd string gives 60;
	 * text matching none of the three keeps 100.
	 */
	private byte[] compressBitmap(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int currentLevel = 100;
		String sizeNow = sizeText.getVisibility() == View.VISIBLE ?
				sizeText.getText().toString() : intelliSizeText.getText().toString();
		if (sizeNow.equals(getString(photoQualityLabels[0]))) { // sd
			currentLevel = 40;
		} else if (sizeNow.equals(getString(photoQualityLabels[1]))) { // hd
			currentLevel = 60;
        } else if (sizeNow.equals(getString(photoQualityLabels[2]))) { // fhd
            currentLevel = 90;
        }

		bitmap.compress(Bitmap.CompressFormat.JPEG, currentLevel, baos);
		return baos.toByteArray();
	}

	/**
	 * 水印相机拍照，调用presenter检查水印图片
	 */
	private void updateWatermark() {

		// Removes the temporary file of the previous capture before a new preview gets a new
		// photoPath.
		deleteTempPhoto(photoPath);

		// Each presenter setter below receives one watermark line; the setter names do not match
		// the content they carry.
		String strOpinions = buildWatermarkText();
		String caseNoText = "";
		// The case number line is filled only outside cameraType 100, for the Survey product, and
		// only when the case number is not empty.
		if (cameraType != 100) {
			if (NxtApp.instance.productName.equals("Survey")) {
				if (!TextUtils.isEmpty(CommonEntity.srvyEntity.getCaseNo())) {
					caseNoText = "报案号： " + CommonEntity.srvyEntity.getCaseNo();
				}
			}
		}

		cameraPresenter.setCity(strOpinions);

		// Uses the server time fetched for this shot when available, otherwise the local clock at
		// this moment.
		if (serverTimeAvailable) {
			cameraPresenter.setDistrict("服务器时间： " + serverTimeText);
		} else {
			cameraPresenter.setDistrict("本地时间： " + dateFormat.format(new Date()));
		}

		//设置备注
		cameraPresenter.setProvince(remarks.length() > 0 ? "备注：".concat(remarks) : null);
		cameraPresenter.setCountry(caseNoText);

		// buildLocationText must run here, before locationSource is tested below and before
		// savePhoto reads photoLocation.
		cameraPresenter.setStreet(buildLocationText());
		// Recomputed at each shot, so the address follows the latest location entity.
		addressText = getAddress();
		cameraPresenter.setAddressDetail(addressText);


		// The logo is set before processing; processPicture takes the watermarked frame as bytes,
		// and the result comes back through showPreview.
		cameraPresenter.setBitmap(watermarkBitmap);
		cameraPresenter.processPicture(ImageUtils.toBytes(photoBitmap));
		// For network positions, a warning dialog offers a look at the map; unless the user has
		// opted out, the progress overlay is hidden at the end.
		if (locationSource == 1) {  //表示是网络定位
			if (showLocationWarning == false) {
				return;
			}

            DialogUtil.showAttentionDialog(
					this,
					"注意",
					"照片位置为<font color=\"#cc6210\">网络定位，可能存在误差</font> ，是否放弃此照片？",
					getResources().getString(R.string.checkLocation),
					new DialogUtil.AttentionCallback() {
						@Override
						public void onClose(boolean isChecked) {
							// Ticking the dialog's check box turns the warning off for the rest of
							// this activity's life.
							showLocationWarning = !isChecked;
						}

						@Override
						public void onConfirm(boolean isChecked) {
							showLocationWarning = !isChecked;
                            Intent intent = new Intent(PhotoCameraActivity.this, ShowPhotoLocationActivity.class);
                            intent.putExtra("mPhotoLocationX", photoLongitude);
                            intent.putExtra("mPhotoLocationY", photoLatitude);
                            startActivity(intent);

                        }
                    }
            );
        }
        progressLayout.setVisibility(View.GONE);
    }

	/**
	 * Kept per activity instance; it starts true each time the screen opens.
	 */
	private boolean showLocationWarning = true;

	/**
	 * Long texts are shortened for the watermark. A userName over 18 characters keeps its
	 * first 3 and last 4, so a 20-character name becomes "abc...wxyz". A real name over 4
	 * characters keeps 4 and gets "...".
	 */
	private String buildWatermarkText() {
		String nickName = NxtApp.instance.userName.trim();
		String labelText;
		// Example of a long name: 20 characters "abcdefghijklmnopqrst" becomes "abc...qrst".
		if (nickName.length() > 18) {
			labelText = nickName.substring(0, 3) + "..." + nickName.substring(nickName.length() - 4);
		} else {
			labelText = nickName;
		}
		String realName = NxtApp.instance.currentUser.getRealName().trim();
		// Example: a 6-character real name keeps its first 4 characters followed by "...".
		if (realName.length() > 4) {
			labelText = labelText + "/" + realName.substring(0, 4) + "...";
		} else {
			labelText = labelText + "/" + realName;
		}
		return "拍摄人：" + labelText;
	}

	/**
	 * photoLocation holds the transformed coordinates for display and savePhoto's zero test, while
	 * photoLongitude and photoLatitude keep the raw values for the map screen.
	 */
	private String buildLocationText() {
		try {
			if (currentLocation != null) {
				photoLocation = CoordinateTransform.inverseTransform(currentLocation.getLongitude(), currentLocation.getLatitude());
				photoLongitude = currentLocation.getLongitude();
				photoLatitude = currentLocation.getLatitude();
			} else {
				photoLocation = new double[]{0, 0};
			}
		} catch (Exception ex) {
			photoLocation = new double[]{0, 0};
		}

		String longitudeText = "E：" + NxtApp.instance.toDms(photoLocation[0]);
		String latitudeText = "N：" + NxtApp.instance.toDms(photoLocation[1]);

		// A null location reports the failure text and locationSource 3, and the coordinates are
		// left out of the line.
		String source;
		if (currentLocation != null) {
			source = currentLocation.getSource();
		} else {
			source = "获取坐标失败";
		}

		// Defaults to 3; "网络" changes it to 1 and "GPS" to 2, so any other source string counts as
		// no source.
		locationSource = 3; //默认位置
		String locationText;
		if ("网络".equals(source)) {
			locationSource = 1;
			locationText = "网络定位";
		} else {
			locationText = "获取坐标失败";
		}

		if ("GPS".equals(source)) {
			locationSource = 2;
			locationText = "卫星定位";
		}

		// Coordinates are appended only for a known source. Example: a GPS fix gives the satellite
		// label, then the longitude and latitude in degree-minute-second form.
		if (!"获取坐标失败".equals(locationText)) {
			locationText = locationText + ":  " + longitudeText + "   " + latitudeText;
		}

		return locationText;
	}

	/**
	 * Decodes the saved file at 1/scale of each side. Example: a 4000x3000 photo with scale 2
	 * gives about 2000x1500, and with 4 about 1000x750. Returns null when the file does not exist.
	 */
	public Bitmap decodeSampled(File file, int scale) {//按比例缩放压缩图片
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		if (file.exists()  ) {
			options.inSampleSize = scale;
			options.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
			return bitmap;
		}
		return null;
	}

	///////////////////////////////////////////////////////////////////////////////////
	@Override
	public void onFocusChanged(boolean focused) {
		// While the camera reports focus the marker is hidden, and otherwise it is reset.
		if (focused) {
			cameraAutoView.hideFocus();
		} else {
			cameraAutoView.resetFocus();
		}
	}

	/**
	 * Adds 0.5 to round to the nearest pixel. Example: 30 dp at density 2.75 gives 82.5 + 0.5,
	 * cast to 83.
	 */
	public static int dpToPx(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Returns the photo code of the record whose name equals the current photoItemName, or "" when
	 * there is none.
	 */
	public String getPhotoCode() {
		String photoCode = "";
		PhotoDao photoDao = new PhotoDao(this);
		List<Photo> photoList = null;
		if (NxtApp.instance.productName.equals("Insure")) {
			photoList = photoDao.findByBizId(CommonEntity.plyEntity.getId());
		} else {
			photoList = photoDao.findByBizId(CommonEntity.srvyEntity.getId());
		}
		// The first record with a matching name wins; a null list keeps "".
		if (photoList != null) {
			for (Photo photo : photoList) {
				if (photo.getPhotoName().equals(NxtApp.instance.photoItemName)) {
					photoCode = photo.getPhotoCode();
					break;
				}
			}
		}
		return photoCode;
	}

	/**
	 * Receives the message posted by onPictureTaken; nothing here touches views directly, and the
	 * UI step is reached by posting 1048832 back.
	 */
	@Override
	public void onWorkerMessage(Message msg) {
		super.onWorkerMessage(msg);
		if (msg.what == 1048832) {
			try {
				sendEmptyMessage(1048833);

				Hashtable<String, Object> ht = new Hashtable<String, Object>();
				// Cleared before each fetch so a stale server time is never reused.
				serverTimeAvailable = false;
				// The request goes out with an empty parameter table; a null or not-ok response
				// leaves serverTimeAvailable false.
				getServerCurrTimeTask.CommonResponse responseData = new getServerCurrTimeTask().execute(ht, this);
				if (responseData != null && responseData.isOk()) {
					if (!TextUtils.isEmpty(responseData.serverTime)) {
						serverTimeAvailable = true;

						//格式化时间
						final String strCurrentTime = dateFormat.format(new Date(Long.valueOf(responseData.serverTime)));
						if (!TextUtils.isEmpty(strCurrentTime)) {
							serverTimeText = strCurrentTime;
						}
					} else {
						serverTimeAvailable = false;
					}
				} else {
					serverTimeAvailable = false;
				}

				//水印图片不可用时重新加载
				if (watermarkBitmap == null || watermarkBitmap.isRecycled()) {
					new WatermarkLogoLoader(this).loadLogo(cameraHandler);
				} else {
					sendEmptyMessage(1048834);
					sendEmptyMessage(1048832);

				}

			} catch (RxAppException e) {
				e.printStackTrace();
				// without the server's time the watermark takes the local time
				sendEmptyMessage(1048832);
			}
		}
	}

	/**
	 * Only message 1048832 is handled, and only while active.
	 */
	@Override
	public void onMessageReceived(Message msg) {
		super.onMessageReceived(msg);
		if (msg.what == 1048832) {
			if (active) {
				progressLayout.setVisibility(View.GONE);

				updateWatermark();
			}
		}
	}

	//////////////////////////////////

	/**
	 * 显示备注编辑对话框
	 */
	private void showRemarksDialog() {
		// One dialog instance is reused; its text and callback are refreshed before each show.
		if (remarksDialog == null) {
			remarksDialog = RemarksDialog.newInstance();
		}

		remarksDialog.setRemarks(remarks);

		remarksDialog.setListener(new RemarksDialog.RemarksCallback() {
			@Override
			public void onRemarksChanged(String newRemarks) {
				Log.d("WaterPhotoGraphy", "Remarks callback = " + newRemarks);
				remarks = newRemarks;
			}
		});

		// The visibility check keeps repeated taps from showing the same fragment twice.
		if (!remarksDialog.isVisible()) {
			remarksDialog.show(getFragmentManager(), "RemarksDialog");
		}
	}


	////////////// the following is for the settings ///////////////
	private int locationSource;// 定位源，1：网络，2：GPS，3：无定位来源

	private void showSizePopup(final View anchor) {
		if (sizePopup == null) {
			sizePopup = new SizePopupWindow(this);
		}

		// Both size labels stay disabled while the popup is open and until 300 ms after it closes.
		sizeText.setEnabled(false);
		intelliSizeText.setEnabled(false);

		// Offsets are 56 dp right and 95 dp up, scaled by getScreenScale. Example: on a 2160 px
		// tall screen the scale is 2, so the popup sits twice as far up in px.
		sizePopup.showAtLocation(anchor, Gravity.LEFT, SizeUtils.dp2px(56), (int) (SizeUtils.dp2px(-95) * getScreenScale()));
		// The popup shows the index of the mode whose label opened it.
		if (anchor == intelliSizeText) {
			sizePopup.setSelectedItem(intelliSizeIndex);
		} else {
			sizePopup.setSelectedItem(ordinarySizeIndex);
		}
		sizePopup.setOnSizeSelectedListener(new SizePopupWindow.SizeSelectListener() {
			@Override
			public void onSizeSelected(int position) {
				setSizeLevel((TextView) anchor, position);
			}
		});
		sizePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// The delayed re-enable keeps a tap that closes the popup from reopening it at
				// once.
				cameraHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						sizeText.setEnabled(true);
						intelliSizeText.setEnabled(true);
					}
				}, 300);
			}
		});
	}

	/**
	 * A chosen size also gets the attention color, unlike the plain relabel done by updateModeUi.
	 */
	private void setSizeLevel(TextView sizeView, int level) {
		updateSizeLabel(sizeView, level);
		sizeView.setTextColor(getResources().getColor(R.color.attention_color));
	}

	/**
	 * The label view decides which mode's index is stored; level must be 0, 1 or 2 to index
	 * photoQualityLabels.
	 */
	private void updateSizeLabel(TextView sizeView, int level) {
		if (sizeView == sizeText) {
			ordinarySizeIndex = level;
		} else {
			intelliSizeIndex = level;
		}

		sizeView.setText(photoQualityLabels[level]);
	}

	/**
	 * Values 1, 2 and 3 each have an icon; the camera is reapplied so the new mode takes effect in
	 * the preview.
	 */
	private void setFlashMode(int mode) {
		flashMode = mode;
		switch (flashMode) {
			case 1:
				flashButton.setImageResource(R.drawable.photo_flash_lamp_close);
				break;
			case 2:
				flashButton.setImageResource(R.drawable.photo_btn_flash_lamp_automatic);
				break;
			case 3:
				flashButton.setImageResource(R.drawable.photo_btn_flash_lamp_open);
				break;
		}
		applyCameraMode();
	}

	private void showFlashPopup(final View anchorView) {
		if (flashPopup == null) {
			flashPopup = new FlashPopupWindow(this);
		}
		flashButton.setEnabled(false);
		// Opens 90 dp below the anchor, scaled like the size popup, with the current flashMode
		// preselected.
		flashPopup.showAtLocation(anchorView, Gravity.LEFT, SizeUtils.dp2px(56), (int) (SizeUtils.dp2px(90) * getScreenScale()));
		flashPopup.setSelectedFlash(flashMode);
		flashPopup.setOnFlashSelectedListener(new FlashPopupWindow.FlashSelectListener() {
			@Override
			public void onFlashSelected(int flashMode) {
				setFlashMode(flashMode);
			}
		});
		flashPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				cameraHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						flashButton.setEnabled(true);
					}
				}, 300);
			}
		});
	}

	/**
	 * Ratio of the screen height to 1080. Example: 1920 px gives about 1.78.
	 */
	private double getScreenScale() {
		double screenWidth = com.blankj.utilcode.util.ScreenUtils.getScreenHeight();
		return screenWidth / 1080;
	}

	/**
	 * Holds the index into photoNames captured when the category buttons are built.
	 */
	class PhotoIndexClickListener implements View.OnClickListener {
		private int index;

        PhotoIndexClickListener(int index) {
            super();
            this.index = index;
        }

        @Override
        public void onClick(View v) {

            // The tapped category becomes the photoItemName, and the photo folder is switched to
            // match it.
            if (photoNames != null && photoNames.size() > 0) {
                NxtApp.instance.photoItemName = photoNames.get(index);
                // Re-running initPhotoDir also starts temp-file cleanup in the newly selected
                // folder.
                initPhotoDir();
            }
        }
    }

    /**
     * Edits the remarks text: Save pushes the text to the activity through RemarksCallback, Cancel
     * restores the last known text, and the clear icon empties the field.
     */
    public static class RemarksDialog extends DialogFragment {

		private TextView tvSave;
		private TextView tvCancel;
		private EditText edt;
		/**
		 * Last text known to the dialog; onCreateView fills the field from it, so text given
		 * before the view exists is not lost.
		 */
		private String remarks;
		private RemarksCallback listener;
		private ImageView ivClear;// 清空按钮

		public void setRemarks(String remarks) {
			this.remarks = remarks;
			// The field is null until the first onCreateView; before that only the stored text is
			// updated.
			if (edt != null) {
				edt.getEditableText().clear();
				edt.setText(remarks);
				edt.setSelection(remarks.length());
			}
		}

		public void setListener(RemarksCallback listener) {
			this.listener = listener;
		}

		/**
		 * new instance of this dialog.
		 *
		 * @return instance.
		 */
		public static RemarksDialog newInstance() {
			Bundle args = new Bundle();
			RemarksDialog fragment = new RemarksDialog();
			fragment.setArguments(args);
            return fragment;
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

            // Window features must be requested before content is added, so the no-title request
            // comes before the view is inflated.
            if (getDialog().getWindow() != null) {
                getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
                // The keyboard starts hidden and the dialog window is not resized when it opens.
                getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
            getDialog().setCanceledOnTouchOutside(false);

            View view = inflater.inflate(R.layout.layout_remarks_dialog, container);


            tvSave = (TextView) view.findViewById(R.id.tv_save);
            tvSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Text is submitted before dismiss, which hides the keyboard and closes the
                    // dialog.
                    submitRemarks();
                    dismiss();
                }
            });

            tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
				public void onClick(View v) {
					// Cancel puts the last saved text back so the next show does not carry unsaved
					// edits.
					edt.setText(remarks);
					dismiss();
				}
			});
			edt = (EditText) view.findViewById(R.id.edt_remarks);

			edt.setText(remarks);

            ivClear = (ImageView) view.findViewById(R.id.iv_clear);
            ivClear.setOnClickListener(new View.OnClickListener() {//清空输入的备注信息
                @Override
				public void onClick(View v) {
					if (edt != null) {
						edt.getEditableText().clear();
					}
				}
			});

			//软键盘变化监听
			final KeyboardUtils.OnSoftInputChangedListener keyboardOnGlobalChangeListener = new KeyboardUtils.OnSoftInputChangedListener() {
				@Override
				public void onSoftInputChanged(int visibleHeight) {
					final Window window = getDialog().getWindow();
					if (window != null) {
						window.getDecorView();
					}
				}
			};

			KeyboardUtils.registerSoftInputChangedListener(getActivity(), keyboardOnGlobalChangeListener);

			return view;
		}

		/**
		 * The keyboard is hidden first, while the field is still attached.
		 */
		@Override
		public void dismiss() {
			if (null != edt) {
				KeyboardUtils.hideSoftInput(edt);
			}
			super.dismiss();
		}

		private void submitRemarks() {
			// Without a listener or a field nothing is stored, and the activity keeps its old
			// remarks.
			if (edt != null && listener != null) {
				remarks = edt.getText().toString();
				listener.onRemarksChanged(remarks);
			}
		}

		interface RemarksCallback {
			void onRemarksChanged(String remarks);
		}
	}

	/**
	 * 新版预览窗口处理模块
	 */
	private PreviewFragment previewFragment;
	/**
	 * Set per capture in showPreview: the temporary file is photoPath + ".temporary", the saved
	 * file is photoPath itself, and savePhoto adds ".preview" and ".thumbnail" copies next to it.
	 */
	private String photoPath;//照片文件名
	private PhotoView previewView;
	private Bitmap previewBitmap;//预览用的图片

	/**
	 * Called with the watermarked result; the preview fragment gets the temporary file path, the
	 * presenter's stroke width and large text size, the mode and the rotation.
	 */
	@Override
	public void showPreview(WatermarkResult watermarkResult) {
		// The name is the current time to the second in yyyyMMdd_HHmmss form; only cameraType 100
		// adds ".jpg".
		photoPath = photoDir.concat(File.separator).concat(DateFormatUtils.formatCurrentDate("yyyyMMdd_HHmmss")).concat(cameraType == 100 ? ".jpg" : "");
		Log.e("PhotoPath", photoPath);
		// The temporary copy is written before the fragment is created, since the fragment is
		// handed its path.
		saveTempPhoto(watermarkResult.getBitmap(), photoPath);
		previewFragment = PreviewFragment.newInstance(
				watermarkResult,
				intelligenceMode,
				photoPath + ".temporary",
				cameraPresenter.getPreviewController().getStrokeWidth(),
				cameraPresenter.getPreviewController().getLargeTextSize(),
				previewRotation);
		previewFragment.setTypeface(WatermarkLayout.typeface);
		previewFragment.setListener(new PreviewFragment.PreviewListener() {
			@Override
			public void onConfirm(Bitmap bitmap, String pigLength) {
				// The preview is removed only when saving succeeds, so after a failure it stays up
				// with the alert.
				if (savePhoto(bitmap, pigLength)) {
					showPreview(false);
				}
				// capturing is cleared on every confirm, even after a failed save, so the next
				// shot can start.
				capturing = false;
			}

			@Override
			public void onCancel() {
				// Cancel removes the preview and its temporary file, so nothing of this shot
				// remains.
				showPreview(false);
				deleteTempPhoto(photoPath);
                capturing = false;
			}
		});
		showPreview(true);
	}

	/**
	 * Failures are only printed; the preview then opens with the temporary file missing.
	 */
	private void saveTempPhoto(Bitmap bitmap, String photoPath) {
		try {
			Log.e("PhotoPath", "save temp = " + photoPath);
			File file = new File(photoPath + ".temporary");
			FileOutputStream fos = new FileOutputStream(file);
			byte[] bytes = ImageUtils.toBytes(bitmap);
			fos.write(bytes);
			fos.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The path argument is the base name; ".temporary" is appended here.
	 */
	private void deleteTempPhoto(String photoPath) {
		File tmp = new File(photoPath + ".temporary");
		Log.e("PhotoPath", "delete temp = " + photoPath);
		if (tmp.exists()) {
			NxtApp.instance.deleteRecursively(tmp);
		}
	}

	/**
	 * Order: delete the temp copy, write the full image, build a half-size ".preview" and a
	 * quarter-size ".thumbnail" from the saved file, check the file is not empty, then post
	 * WaterPhotoGetEvent (cameraType 100) or write the PhotoFile record.
	 */
	private synchronized boolean savePhoto(Bitmap bitmap, String pigLength) {
		try {
			// The confirmed bitmap replaces the temporary copy.
			deleteTempPhoto(this.photoPath);

			File file = new File(this.photoPath);
			FileOutputStream fos;
			byte[] bytes;
			Bitmap bitmap_preview;
			// With a null bitmap no file is written, both decodes return null and the zero-length
			// check below reports failure.
			if (bitmap != null) {
				fos = new FileOutputStream(file);
				if (bitmap.isRecycled()) {
					throw new IllegalStateException("Bitmap has been recycled.");
				}

				bytes = ImageUtils.toBytes(bitmap);
				fos.write(bytes);
				fos.close();
			}

			//生成压缩文件
			bitmap_preview = decodeSampled(file, 2);
			// Each copy is decoded from the saved file, so it matches what is on disk.
			if (bitmap_preview != null) {
				fos = new FileOutputStream(new File(file.getAbsolutePath() + ".preview"));
				bytes = ImageUtils.toBytes(bitmap_preview);
				bitmap_preview.recycle();
				fos.write(bytes);
				fos.close();
			}
			bitmap_preview = decodeSampled(file, 4);
			if (bitmap_preview != null) {
				fos = new FileOutputStream(new File(file.getAbsolutePath() + ".thumbnail"));
				bytes = ImageUtils.toBytes(bitmap_preview);
				fos.write(bytes);
				fos.close();
				bitmap_preview.recycle();
			}
			//如果图片没有保存成功，则提示错误信息
			if (file.length() == 0) {
				// A missing file also has length 0, so this covers both an unwritten and an empty
				// file.
				ToastUtils.showCustomToast(this, "照片保存失败", previewRotation);
				return false;
			}

			// Watermark-camera shots only announce the file; no database row is written.
			if (cameraType == 100) {
				EventBus.getDefault().post(new WaterPhotoGetEvent(file));
				return true;
			} else {
				//插入照片记录
				PhotoFile photoFile = new PhotoFile();
				UUID uuid = UUID.randomUUID();
				photoFile.setId(uuid.toString());
				// Business type 1 is Insure and 2 is any other product, matching the entity used
				// for the business id.
				photoFile.setBizType(NxtApp.instance.productName.equals("Insure") ? 1 : 2);
				photoFile.setPhotoCode("");
				photoFile.setPhotoItemCode("");
				photoFile.setPigLength(pigLength);
				if (NxtApp.instance.productName.equals("Insure")) {
					photoFile.setBizId(CommonEntity.plyEntity.getId());
				} else {
					photoFile.setBizId(CommonEntity.srvyEntity.getId());
				}

				photoFile.setCreateDate(System.currentTimeMillis());
				// photoPath must contain "CJB_DATA"; the stored path starts at that segment, so a
				// path ending in ".../CJB_DATA/Survey/7/item/name" is stored as
				// "CJB_DATA/Survey/7/item/name".
				String file_path = this.photoPath.substring(this.photoPath.indexOf("CJB_DATA"));
				photoFile.setFile_path(file_path);//图片路径
				photoFile.setStatus("1");

				// The item code is the photo code of the record whose name equals the current
				// photoItemName, or "" when none matches.
				photoFile.setPhotoItemCode(getPhotoCode());

				photoFile.setPhotoItemName(NxtApp.instance.photoItemName);//设置照片编码名称
				// The zero test uses the transformed photoLocation, but the stored coordinates are
				// the raw ones from currentLocation.
				if (photoLocation[0] != 0 && photoLocation[1] != 0) {
					photoFile.setPostionX(currentLocation.getLongitude());
					photoFile.setPostionY(currentLocation.getLatitude());
				} else {
					photoFile.setPostionX(0.0);
					photoFile.setPostionY(0.0);
				}

				PhotoFileDao photoDao = new PhotoFileDao(this);
				// The event is posted only when the row is saved, but the method returns true
				// either way.
				if (photoDao.save(photoFile)) {
					EventBus.getDefault().post(new PhotoGetEvent(photoFile));
				}

				return true;
			}
		} catch (FileNotFoundException e) {
			// File and I/O failures restart the camera preview and autofocus before returning
			// false; the recycled-bitmap case below does not.
			alertDialog.setTitle("警告");
			alertDialog.setContent("信息代码(33005)：中止拍照，拍照异常(FileNotFoundException)");
			if (!alertDialog.isShowing()) {
				alertDialog.show();
			}

			cameraPreview.camera.startPreview();
			cameraPreview.autoFocusEnabled = true;
			return false;
		} catch (IOException e) {
			alertDialog.setTitle("警告");
			alertDialog.setContent("信息代码(33006)：中止拍照，拍照异常(IOException)");
			if (!alertDialog.isShowing()) {
				alertDialog.show();
			}

			cameraPreview.camera.startPreview();
			cameraPreview.autoFocusEnabled = true;
			return false;
		} catch (IllegalStateException e) {
			// Raised above when the confirmed bitmap was already recycled.
			alertDialog.setTitle("警告");
			alertDialog.setContent("信息代码(33006)：中止拍照，存储异常(IllegalStateException)");
			if (!alertDialog.isShowing()) {
				alertDialog.show();
			}
			return false;
		}
	}

	/**
	 * true adds the current previewFragment under tag "PREVIEW"; false looks the fragment up by
	 * that tag, removes it and leaves the field holding the result or null.
	 */
	private void showPreview(boolean isShow) {
		// 显示或移除预览界面
		FragmentManager fragmentManager = getFragmentManager();
		// Runs earlier commits first so isAdded and the tag lookup see the current state.
		fragmentManager.executePendingTransactions();
		if (isShow && !previewFragment.isAdded()) {
			fragmentManager.beginTransaction()
					.setCustomAnimations(
							R.animator.fragment_in,
							R.animator.fragment_out,
							R.animator.fragment_in,
							R.animator.fragment_out
					)
					.replace(R.id.preview, previewFragment, "PREVIEW")
					.commitAllowingStateLoss();
		} else {
			// The tag lookup finds the shown fragment even if the field no longer points to it.
			previewFragment = (PreviewFragment) fragmentManager.findFragmentByTag("PREVIEW");
			if (previewFragment != null) {
				fragmentManager.beginTransaction().remove(previewFragment).commitAllowingStateLoss();
			}
		}
	}

	/**
	 * Restores the outline and the clickable buttons, empties the guide container and stores
	 * SHOW_GUIDE false so showGuide skips it next time.
	 */
	private void dismissGuide() {
		if (outlineImage != null) {
			outlineImage.setVisibility(View.VISIBLE);
		}

		guideShowing = false;
		ordinaryImage.setClickable(true);
		intelliImage.setClickable(true);
		captureButton.setClickable(true);

		findViewById(R.id.guide_container).setVisibility(View.GONE);
		((ViewGroup) findViewById(R.id.guide_container)).removeAllViews();

		ObjectPrefs.putPreference(PhotoCameraActivity.this, "SHOW_GUIDE", false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1001 is the help screen; returning from it closes the guide whatever the result
		// code.
		switch (requestCode) {
			case 1001:
				dismissGuide();
				break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private void cleanTempFiles(final String path) {
		// Each call gets its own single-thread executor, so the deletion never blocks the caller.
		ExecutorService executorService = Executors.newSingleThreadExecutor();
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				FileFilter fileFilter = new FileFilter() {
					@Override
					public boolean accept(File pathname) {
						return pathname.getName().endsWith(".temporary");
					}
				};

				// true makes the search recursive, so ".temporary" files in subfolders are deleted
				// too.
				List<File> temporaryFiles = FileUtils.listFilesInDirWithFilter(path, fileFilter, true);
				for (File f : temporaryFiles) {
					FileUtils.delete(f);
				}
			}
		});
	}
}
