/*
 * Runs a full-screen camera screen: a CameraView preview plus buttons for shutter, flash, a size
 * label, address entry, lens switching and close. A shutter tap calls takePicture, and
 * cameraCallback hands the captured bytes to the presenter, which later calls showPreview with a
 * watermarked result. showPreview adds a PreviewFragment whose confirm saves the bitmap and
 * finishes with its path. The presenter gets this activity as its view in onResume, and the camera
 * runs only from onResume (once CAMERA permission is granted) until onPause. An
 * OrientationViewHelper rotates the tool panel's children while resumed, and the flash and size
 * choices live in index fields shared with their popups.
 */
package com.garnofen.bxltcamera.camera;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garnofen.bxltcamera.R;
import com.garnofen.bxltcamera.util.ImageUtils;
import com.garnofen.bxltcamera.view.DotProgressView;
import com.garnofen.bxltcamera.view.FlashPopupWindow;
import com.garnofen.bxltcamera.view.GuideViewGroup;
import com.garnofen.bxltcamera.view.OrientationViewHelper;
import com.garnofen.bxltcamera.view.SizePopupWindow;
import com.garnofen.bxltcamera.watermark.WatermarkResult;
import com.google.android.cameraview.CameraView;

import java.io.File;

/**
 * 使用{@link CameraView}的实现。
 */
public class CameraActivity extends AppCompatActivity implements
        ActivityCompat.OnRequestPermissionsResultCallback,
        CameraContract.PreviewView {

    /**
     * Found in onCreate; click handlers null-check it, while onResume and onPause call it
     * directly.
     */
    private CameraView cameraView;
    /**
     * Latest preview added; showPreview overwrites it on every call.
     */
    private PreviewFragment previewFragment;
    /**
     * Created on first use and reused by every later showAddressDialog call.
     */
    private AddressDialog addressDialog;
    private FlashPopupWindow flashPopup;
    private SizePopupWindow sizePopup;
    private ViewGroup toolPanel;
    private ImageView addressButton;
    private Handler backgroundHandler;
    /**
     * Created in onCreate; it receives this activity as its view in every onResume and is told
     * onComplete in onDestroy.
     */
    private CameraContract.CameraPresenter cameraPresenter;

    private ImageView flashButton, switchButton, closeButton;
    /**
     * Index-aligned with FLASH_ICONS: one flashIndex picks both the camera mode and its button
     * icon, so both arrays must keep the same order and length.
     */
    private static final int[] FLASH_MODES = {
            CameraView.FLASH_AUTO,
            CameraView.FLASH_ON,
            CameraView.FLASH_OFF
    };
    private static final int[] FLASH_ICONS = {
            R.drawable.camera_photo_btn_flash_lamp_automatic,
            R.drawable.camera_photo_btn_flash_lamp_open,
            R.drawable.camera_photo_flash_lamp_close
    };
    private static final int[] FLASH_INDICES = {0, 1, 2};

    private TextView sizeLabel;
    /**
     * Position last chosen in the flash popup; it starts at 0 and is passed to the popup's
     * updateColors each time the popup opens.
     */
    private int flashIndex;
    /**
     * Position last chosen in the size popup; it only selects the SIZE_LABELS text and never
     * changes the camera.
     */
    private int sizeIndex;
    /**
     * Indexed by sizeIndex, so popup positions must stay within 0 to 2.
     */
    private static final int[] SIZE_LABELS = {
            R.string.camera_sd,
            R.string.camera_hd,
            R.string.camera_fhd
    };

    /**
     * Null-checked before creation in both onCreate and onResume, so an instance already set is
     * kept rather than replaced.
     */
    protected OrientationViewHelper toolPanelHelper;

    /**
     * Acts only for the take_picture view; the captured data arrives later through
     * cameraCallback.onPictureTaken.
     */
    private View.OnClickListener takePictureListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.take_picture){
                if (cameraView != null){
                    cameraView.takePicture();
                }
            }
        }
    };

    private CameraView.Callback cameraCallback = new CameraView.Callback(){

        @Override
        public void onCameraOpened(CameraView cameraView) {
            Log.d("CameraActivity", "onCameraOpened");
        }

        @Override
        public void onCameraClosed(CameraView cameraView) {
            Log.d("CameraActivity", "onCameraClosed");
        }

        @Override
        public void onPictureTaken(CameraView cameraView, byte[] data) {
            Log.d("CameraActivity", "onPictureTaken " + data.length);
            Toast.makeText(cameraView.getContext(), R.string.camera_picture_taken, Toast.LENGTH_SHORT)
                    .show();
            cameraPresenter.processPicture(data);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.camera_simple_main);

        // The presenter exists before any callback is wired, but it has no view until onResume
        // calls onResult.
        cameraPresenter = new CameraPresenterImpl();

        cameraView = (CameraView) findViewById(R.id.camera);
        if (cameraView != null) {
            cameraView.addCallback(cameraCallback);
        }

        ImageView takePicture = (ImageView) findViewById(R.id.take_picture);
        if (takePicture != null) {
            takePicture.setOnClickListener(takePictureListener);
        }

        toolPanel = (ViewGroup) findViewById(R.id.tool_panel);

        sizeLabel = (TextView) findViewById(R.id.tv_size);
        sizeLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSizePopup(v);
            }
        });

        addressButton = (ImageView) findViewById(R.id.iv_address);
        addressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddressDialog();
            }
        });

        flashButton = (ImageView) findViewById(R.id.iv_flash);
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFlashPopup(flashButton);
            }
        });

        switchButton = (ImageView) findViewById(R.id.iv_camera_switch);
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchCamera();
            }
        });

        closeButton = (ImageView) findViewById(R.id.iv_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 0 is RESULT_CANCELED, so the caller sees a cancel with no data.
                setResult(0);
                finish();
            }
        });

        if(toolPanelHelper == null){
            toolPanelHelper = new OrientationViewHelper(this);
        }
        // Registers the panel's children for rotation; rotation happens only between
        // startOrientationListening and stopOrientationListening.
        toolPanelHelper.addRotatableChildren(toolPanel);

        // Loading dots added to the guide layer; the two posts below hide them two seconds after
        // onCreate and show them again at eight seconds.
        final DotProgressView progressView = new DotProgressView(getActivityContext());
        GuideViewGroup guideViewGroup = (GuideViewGroup) findViewById(R.id.guide);
        guideViewGroup.addView(progressView);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                progressView.setVisibility(View.GONE);
            }
        }, 2000);

        // Posted at the same moment as the hide, so it runs six seconds after it; no later post
        // hides the dots again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                progressView.setVisibility(View.VISIBLE);
            }
        }, 8000);

    }

    /**
     * Public wrapper that showPreview uses to place saved pictures in the app's external files
     * directory for the given type.
     */
    public File getExternalFilesDirectory(String type) {
        return getExternalFilesDir(type);
    }

    /**
     * Called by the presenter after a picture is watermarked; each call builds a new fragment and
     * replaces the field, and a listener only ever removes the fragment it was created with.
     */
    @Override
    public void showPreview(WatermarkResult result) {
        final PreviewFragment shown = previewFragment = PreviewFragment.newInstance(result);
        previewFragment.setListener(new PreviewFragment.PreviewListener() {
            @Override
            public void onConfirm(Bitmap bitmap) {
                // Removes exactly the fragment this listener was built with, even if a newer
                // preview has since replaced previewFragment.
                getSupportFragmentManager().beginTransaction().remove(shown).commit();

                // Each confirmed picture gets its own file, whose path goes back to the caller.
                String path = getExternalFilesDirectory(Environment.DIRECTORY_PICTURES) + File.separator + System.currentTimeMillis() + ".jpg";
                // saveImage queues the write on its own executor and returns at once, so the
                // result intent and finish() do not wait for the file.
                cameraPresenter.saveImage(path, ImageUtils.toBytes(bitmap));
                // The caller reads the saved file's location from the "path" extra.
                setResult(RESULT_OK, new Intent().putExtra("path", path));
                finish();
            }

            @Override
            public void onCancel() {
                getSupportFragmentManager().beginTransaction().remove(shown).commit();
            }
        });
        // Added into the R.id.preview container; the fragment plays its show animation on this add
        // and its hide animation on removal.
        getSupportFragmentManager().beginTransaction().add(R.id.preview, previewFragment).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Attaches this activity to the presenter before the camera can start, so a picture taken
        // after start has a view to report to.
        cameraPresenter.onResult(this);
        // Three paths: if granted, the preview starts; if a rationale should be shown, the dialog
        // explains first; otherwise the system prompt is requested with code 1, answered in
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            cameraView.start();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.CAMERA)) {
            PermissionRationaleDialog.newInstance(R.string.camera_camera_permission_confirmation,
                    new String[]{Manifest.permission.CAMERA},
                    1,
                    R.string.camera_camera_permission_not_granted)
                    .show(getSupportFragmentManager(), "dialog");
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    1);
        }

        if(toolPanelHelper == null){
            toolPanelHelper = new OrientationViewHelper(this);
        }
        // Paired with stopOrientationListening in onPause.
        toolPanelHelper.startOrientationListening();
    }

    @Override
    protected void onPause() {
        // Stops the camera before super.onPause; cameraView.start() is called only from onResume.
        cameraView.stop();
        if(toolPanelHelper != null){
            toolPanelHelper.stopOrientationListening();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // quitSafely exists only from API 18 (JELLY_BEAN_MR2); it still runs messages already due,
        // whereas quit drops every pending message.
        if (backgroundHandler != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                backgroundHandler.getLooper().quitSafely();
            } else {
                backgroundHandler.getLooper().quit();
            }
            backgroundHandler = null;
        }
        // Runs after super.onDestroy; CameraPresenterImpl.onComplete has an empty body.
        cameraPresenter.onComplete();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Code 1 is the one used by onResume and stored in the rationale dialog's arguments.
        if (requestCode == 1) {
            // Exactly one permission is requested, so any other array length ends in an exception.
            if (permissions.length != 1 || grantResults.length != 1) {
                throw new RuntimeException("Error on requesting camera permission.");
            }
            // A denial only shows a toast; a grant does nothing here, as cameraView.start() runs
            // only from onResume.
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, R.string.camera_camera_permission_not_granted,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Explains why the camera permission is needed; its message ids, permission list and request
     * code travel in the argument Bundle, so they survive the fragment being recreated.
     */
    public static class PermissionRationaleDialog extends DialogFragment {
        public static PermissionRationaleDialog newInstance(@StringRes int message,
                                                            String[] permissions, int requestCode, @StringRes int notGrantedMessage) {
            PermissionRationaleDialog dialog = new PermissionRationaleDialog();
            Bundle args = new Bundle();
            args.putInt("message", message);
            args.putStringArray("permissions", permissions);
            args.putInt("request_code", requestCode);
            args.putInt("not_granted_message", notGrantedMessage);
            dialog.setArguments(args);
            return dialog;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Bundle arguments = getArguments();
            return new AlertDialog.Builder(getActivity())
                    .setMessage(arguments.getInt("message"))
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // A null array throws instead of requesting nothing.
                                    String[] permissions = arguments.getStringArray("permissions");
                                    if (permissions == null) {
                                        throw new IllegalArgumentException();
                                    }
                                    // Requests through the host activity, so the answer reaches
                                    // its onRequestPermissionsResult with the stored code.
                                    ActivityCompat.requestPermissions(getActivity(),
                                            permissions, arguments.getInt("request_code"));
                                }
                            })
                    .setNegativeButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancel only shows the not-granted message; no request is
                                    // made, so the camera stays stopped.
                                    Toast.makeText(getActivity(),
                                            arguments.getInt("not_granted_message"),
                                            Toast.LENGTH_SHORT).show();
                                }
                            })
                    .create();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding items, so the options menu has no entries.
        return true;
    }

    /**
     * Reuses one dialog: each call resets its address to an empty string and installs a listener
     * that only logs the submitted text; show is skipped while the dialog is already visible.
     */
    private void showAddressDialog(){
        if(addressDialog == null){
            addressDialog = AddressDialog.newInstance();
        }
        addressDialog.setAddress("");
        addressDialog.setListener(new AddressDialog.OnAddressSelectedListener(){

            @Override
            public void onAddressSelected(String address) {
                Log.d("CameraActivity", "Address callback = " + address);
            }
        });
        if(!addressDialog.isVisible()){
            addressDialog.show(getSupportFragmentManager(), "AddressDialog");
        }
    }

    /**
     * Address entry dialog: Save passes the EditText text to the listener and dismisses, Cancel
     * only dismisses, and the clear icon empties the field; the whole content view rotates with
     * device orientation while resumed.
     */
    public static class AddressDialog extends DialogFragment{

        private OnAddressSelectedListener listener;
        private String address;
        interface OnAddressSelectedListener{
            void onAddressSelected(String address);
        }

        private TextView saveButton;
        private TextView cancelButton;
        private EditText addressInput;
        private ImageView clearButton;

        private OrientationViewHelper toolPanelHelper;

        public static AddressDialog newInstance(){
            AddressDialog addressDialog = new AddressDialog();
            addressDialog.setArguments(new Bundle());
            return addressDialog;
        }

        /**
         * Before onCreateView has run, addressInput is null and only the field changes; afterwards
         * the visible text is replaced too.
         */
        public void setAddress(String address){
            this.address = address;
            if(addressInput != null){
                addressInput.getEditableText().clear();
                addressInput.setText(address);
            }
        }

        public void setListener(OnAddressSelectedListener listener){
            this.listener = listener;
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.camera_dialog_bg);
            // Taps outside the dialog no longer dismiss it.
            getDialog().setCanceledOnTouchOutside(false);
            View view = inflater.inflate(R.layout.camera_layout_address_dialog, container);
            saveButton = (TextView) view.findViewById(R.id.tv_save);
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitAddress();
                    // dismiss runs even when submitAddress did nothing, so Save always closes the
                    // dialog.
                    dismiss();
                }
            });
            cancelButton = (TextView) view.findViewById(R.id.tv_cancel);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            addressInput = (EditText) view.findViewById(R.id.edt_address);
            clearButton = (ImageView) view.findViewById(R.id.iv_clear);
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(addressInput != null){
                        addressInput.getEditableText().clear();
                    }
                }
            });

            // A new helper each time the view is built; it rotates the entire dialog content, not
            // a panel's children.
            toolPanelHelper = new OrientationViewHelper(getContext());
            toolPanelHelper.addRotatableView(view);
            return view;
        }

        @Override
        public void onResume() {
            super.onResume();
            // Relies on onCreateView having created the helper, which the fragment lifecycle runs
            // before onResume.
            toolPanelHelper.startOrientationListening();
        }

        @Override
        public void onPause() {
            super.onPause();
            toolPanelHelper.stopOrientationListening();
        }

        private void submitAddress(){
            // Without a listener or an inflated input nothing happens, so the text is neither
            // stored nor reported.
            if(addressInput != null && listener != null){
                address = addressInput.getText().toString();
                listener.onAddressSelected(address);
            }
        }
    }

    /**
     * Tapping the size label toggles the popup: a tap while it is showing only dismisses it.
     */
    private void showSizePopup(View v){
        if(sizePopup == null){
            sizePopup = new SizePopupWindow(this);
        }
        if(sizePopup.isShowing()){
            sizePopup.dismiss();
            return;
        }

        // Placed with gravity LEFT at offsets 150 and -280 in v's window; updateColors then gets
        // sizeIndex, and a fresh listener is installed on every opening.
        sizePopup.showAtLocation(v, Gravity.LEFT, 150, -280);
        sizePopup.updateColors(sizeIndex);
        sizePopup.setListener(new SizePopupWindow.SizeItemListener() {
            @Override
            public void onItemSelected(int position) {
                updateSizeLabel(position);
            }
        });

    }

    /**
     * Stores the choice and updates the label, e.g. position 2 shows R.string.camera_fhd; the text
     * changes only while cameraView is non-null.
     */
    private void updateSizeLabel(int labelIndex){
        sizeIndex = labelIndex;
        if(cameraView != null){
            sizeLabel.setText(SIZE_LABELS[sizeIndex]);
        }
    }

    /**
     * Applies one popup position to both icon and camera, e.g. position 1 sets the open-lamp icon
     * and CameraView.FLASH_ON; an index outside 0 to 2 throws ArrayIndexOutOfBoundsException.
     */
    private void updateFlashMode(int index){
        flashIndex = index;
        if(cameraView != null){
            flashButton.setImageResource(FLASH_ICONS[flashIndex]);
            cameraView.setFlash(FLASH_MODES[flashIndex]);
        }
    }

    /**
     * Same toggle as the size popup, anchored at offsets 150 and 250.
     */
    private void showFlashPopup(View v){
        if(flashPopup == null){
            flashPopup = new FlashPopupWindow(this);
        }
        if(flashPopup.isShowing()){
            flashPopup.dismiss();
            return;
        }

        flashPopup.showAtLocation(v, Gravity.LEFT, 150, 250);
        flashPopup.updateColors(flashIndex);
        flashPopup.setListener(new FlashPopupWindow.FlashItemListener() {
            @Override
            public void onItemSelected(int position) {
                updateFlashMode(position);
            }
        });

    }

    /**
     * Flips the lens: front becomes back, and any other facing becomes front.
     */
    private void switchCamera(){
        if(cameraView!= null){
            int facing = cameraView.getFacing();
            cameraView.setFacing(facing == CameraView.FACING_FRONT ?CameraView .FACING_BACK
                    : CameraView .FACING_FRONT);
        }
    }

    public Context getActivityContext() {
        return this;
    }
}
