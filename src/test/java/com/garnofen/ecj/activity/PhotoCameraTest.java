/*
 * Robolectric tests of the photo flow, run against the test server with a shadowed camera. Each
 * test except the card camera one calls openCamera, which logs in, sets a GPS fix, opens policy
 * ply-1001's photo tab on its first photo item and launches the camera screen. The tests then
 * drive captures through shoot. They check that a confirmed photo is stored with its item name,
 * position, preview and thumbnail, and that low battery, low storage and the guide block capture.
 * They also check that the length estimate goes through the server and late answers are dropped,
 * and that the camera controls take effect.
 */
package com.garnofen.ecj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioGroup;

import com.garnofen.ecj.AppHarness;
import com.garnofen.ecj.PictureCamera;
import com.garnofen.ecj.R;
import com.garnofen.ecj.ServerTest;
import com.garnofen.ecj.application.NxtApp;
import com.garnofen.ecj.db.dao.PhotoFileDao;
import com.garnofen.ecj.db.dao.SynPlyDao;
import com.garnofen.ecj.db.entity.PhotoFile;
import com.garnofen.ecj.model.CommonEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PictureCamera.class)
public class PhotoCameraTest extends ServerTest {

    /** Takes a photo with the camera and confirms its preview. */
    private void shoot(PhotoCameraActivity camera) throws Exception {
        // lastClickTime is reset to 0 by reflection before every capture, so a capture soon after
        // an earlier one in the same test is not treated as a repeated click.
        java.lang.reflect.Field lastClick = PhotoCameraActivity.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.set(camera, 0L);
        // onCapture is called directly with a null view; the wait that follows ends once the
        // preview's confirm button exists.
        camera.onCapture(null);
        AppHarness.waitFor(() -> camera.findViewById(R.id.iv_confirm) != null);
    }

    /** Logs in at a place of the region with GPS on, opens a policy's photo tab on its first photo item and the camera. */
    private PhotoCameraActivity openCamera(CollectDetailActivity[] detailOut) throws Exception {
        PictureCamera.install();
        // Registers 100000 blocks with 50000 free and 50000 available for external storage, enough
        // to pass the storage check; captureIsRefused later registers only 10 free blocks to fail
        // it.
        ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        LocationManager locations = app.getSystemService(LocationManager.class);
        // GPS must be on or the camera button shows the location-settings notice instead (see
        // gpsOffLeadsToTheLocationSettings); the last known fix supplies the longitude 106.1203
        // asserted later on the stored photo and on the location screen.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLongitude(106.1203);
        here.setLatitude(38.2201);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        loginAs("zhangsan");
        Robolectric.buildActivity(CollectMainActivity.class).setup();
        // The product and editability are set by hand because the detail screen is built directly;
        // in ListsTest a tap on a list row sets these same values.
        NxtApp.instance.productName = "Insure";
        NxtApp.instance.recordEditable = true;
        // The current policy is placed in the static CommonEntity.plyEntity before the detail
        // screen is built, so the screen opens on ply-1001.
        CommonEntity.plyEntity = new SynPlyDao(app).findById("ply-1001");
        CollectDetailActivity detail = Robolectric.buildActivity(CollectDetailActivity.class).setup().get();
        // The detail screen is handed back through a one-element array so tests can reach its
        // photo page after the camera screen is returned.
        detailOut[0] = detail;
        detail.findViewById(R.id.rb_photo_detail).performClick();
        // An always-true wait only lets queued work run before the next step.
        AppHarness.waitFor(() -> true);
        RadioGroup tabs = detail.findViewById(R.id.rg_status_insure);
        // The third radio button of the status tabs selects the photo item whose name is checked
        // next.
        tabs.getChildAt(2).performClick();
        AppHarness.waitFor(() -> true);
        assertEquals("承保公示", NxtApp.instance.photoItemName);
        Fragment page = photoPage(detail);
        page.getView().findViewById(R.id.fab_camera).performClick();
        // AppHarness.started gives back the intent the camera button launched, so the camera
        // screen is built with the extras the app passed.
        Intent camera = AppHarness.started(PhotoCameraActivity.class);
        return Robolectric.buildActivity(PhotoCameraActivity.class, camera).setup().get();
    }

    /** The photo tab's page of its second tab, the record's first photo item. */
    private static Fragment photoPage(CollectDetailActivity detail) {
        // Index 1 at both levels: the photo tab is the activity's second fragment, and the page is
        // that tab's second child fragment.
        return detail.getSupportFragmentManager().getFragments().get(1).getChildFragmentManager().getFragments().get(1);
    }

    @Test
    public void aPhotoIsWatermarkedPreviewedAndStoredForThePhotoItem() throws Exception {
        CollectDetailActivity[] detail = new CollectDetailActivity[1];
        PhotoCameraActivity camera = openCamera(detail);
        AppHarness.waitFor(() -> true);
        shoot(camera);
        camera.findViewById(R.id.iv_confirm).performClick();
        // The photo row is polled for because the save is not complete when the click returns.
        AppHarness.waitFor(() -> new PhotoFileDao(app).findByBizId("ply-1001").size() == 1);
        PhotoFile photo = new PhotoFileDao(app).findByBizId("ply-1001").get(0);
        assertEquals("承保公示", photo.getPhotoItemName());
        assertEquals("1", photo.getStatus());
        // The stored path is relative and starts with CJB_DATA; it is resolved against the storage
        // root, and the .preview and .thumbnail files sit beside the image.
        assertTrue(photo.getFile_path().startsWith("CJB_DATA"));
        File file = new File(NxtApp.instance.getAppConfig().getStorageRoot(), photo.getFile_path());
        assertTrue(file.length() > 0);
        assertTrue(new File(file.getPath() + ".preview").exists());
        assertTrue(new File(file.getPath() + ".thumbnail").exists());
        // The stored x position equals the longitude of the fix set in openCamera, within 1e-6.
        assertEquals(106.1203, photo.getPostionX(), 1e-6);
        // The policy's picture count matches the one photo now stored for it.
        assertEquals(1, new SynPlyDao(app).findById("ply-1001").getPicturesNum());

        // the record's photos: the grid opens the viewer at the tapped one, a long press deletes
        Fragment page = photoPage(detail[0]);
        android.widget.GridView grid = page.getView().findViewById(R.id.photo_collectdetail);
        AppHarness.waitFor(() -> grid.getAdapter().getCount() == 1);
        // Clicking grid position 0 starts the photo viewer; the viewer is then built from that
        // intent to check that it opens.
        grid.performItemClick(null, 0, 0);
        Intent view = AppHarness.started(com.garnofen.ecj.tool.PhotoViewActivity.class);
        assertEquals(com.garnofen.ecj.tool.PhotoViewActivity.class.getName(), view.getComponent().getClassName());
        Robolectric.buildActivity(com.garnofen.ecj.tool.PhotoViewActivity.class, view).setup();
        // The long-click listener is called directly, then the positive button of the
        // MaterialDialog it shows confirms the deletion.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        ((com.afollestad.materialdialogs.MaterialDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
        AppHarness.waitFor(() -> new PhotoFileDao(app).findByBizId("ply-1001").isEmpty());
        // Deletion removes the image and its thumbnail from disk as well as the row.
        assertTrue(!file.exists() && !new File(file.getPath() + ".thumbnail").exists());
    }

    @Test
    public void aLogoFetchedAtTheCameraIsDrawnOnThePhoto() throws Exception {
        PhotoCameraActivity first = openCamera(new CollectDetailActivity[1]);
        com.garnofen.ecj.util.logo.WatermarkLogoLoader logos = new com.garnofen.ecj.util.logo.WatermarkLogoLoader(app);
        // A separate loader is polled until the logo fetched by the first camera screen is in its
        // cache.
        AppHarness.waitFor(() -> logos.getCachedLogo() != null);
        // The file copy of the logo is deleted before a second camera screen is built from the
        // first one's intent, so the logo on that screen's photo cannot be read from the file.
        new File(NxtApp.instance.getAppConfig().getDataDir() + File.separator + NxtApp.instance.subDirName, "waterlogo").delete();
        PhotoCameraActivity camera = Robolectric.buildActivity(PhotoCameraActivity.class, first.getIntent()).setup().get();
        shoot(camera);
        // 180 is the width the watermark bitmap has with the fetched logo drawn on it.
        assertEquals(180, camera.watermarkBitmap.getWidth());
        camera.findViewById(R.id.iv_confirm).performClick();
        AppHarness.waitFor(() -> new PhotoFileDao(app).findByBizId("ply-1001").size() == 1);
    }

    @Test
    public void captureIsRefusedOnLowBatteryLowSpaceAndDuringTheGuide() throws Exception {
        PhotoCameraActivity camera = openCamera(new CollectDetailActivity[1]);
        // A battery level of 3 is below the 5 percent limit named in the message, so capture shows
        // that dialog and does not shoot.
        NxtApp.instance.batteryLevel = 3;
        camera.onCapture(null);
        assertEquals("手机电量低于5%，拍照功能自动关闭，请充电后再使用。", latestDialogContent());
        NxtApp.instance.batteryLevel = 100;
        // Only 10 free blocks are registered, below the limit the message names; the full stats
        // are restored right after so later captures pass this check.
        ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 1000, 10, 10);
        camera.onCapture(null);
        assertEquals("手机可用存储容量小于30MB，拍照功能自动关闭，请清理缓存后再使用。", latestDialogContent());
        ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        // onIntelligenceClick switches to the estimate mode and shows its guide; a capture while
        // the guide is open leaves the progress overlay hidden, and iv_known closes the guide.
        camera.onIntelligenceClick(null);
        camera.onCapture(null);
        assertEquals(View.GONE, camera.findViewById(R.id.rl_progress_water).getVisibility());
        camera.findViewById(R.id.iv_known).performClick();
        shoot(camera);
        camera.findViewById(R.id.iv_confirm).performClick();
        // A capture straight after a confirmed shot, with lastClickTime not reset, also leaves the
        // progress overlay hidden.
        camera.onCapture(null);
        assertEquals(View.GONE, camera.findViewById(R.id.rl_progress_water).getVisibility());
    }

    /**
     * Reads the private resultText of the PREVIEW fragment by reflection; the tests treat an empty
     * text as no estimate shown.
     */
    private static String resultText(PhotoCameraActivity camera) throws Exception {
        java.lang.reflect.Field field = com.garnofen.ecj.tool.view.PreviewFragment.class.getDeclaredField("resultText");
        field.setAccessible(true);
        // The preview is found by its tag in the platform FragmentManager, not in the support one.
        return (String) field.get(camera.getFragmentManager().findFragmentByTag("PREVIEW"));
    }

    /**
     * Returns the content text of the latest dialog; the cast fails if that dialog is not a
     * MaterialDialog.
     */
    private static String latestDialogContent() {
        return ((com.afollestad.materialdialogs.MaterialDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getContentView().getText().toString();
    }

    @Test
    public void pigLengthIsEstimatedByTheServerAndStored() throws Exception {
        PhotoCameraActivity camera = openCamera(new CollectDetailActivity[1]);
        camera.onIntelligenceClick(null);
        // The help button starts the help screen for a result, and its class is checked from the
        // next started intent.
        camera.findViewById(R.id.iv_help).performClick();
        assertEquals(PigCameraHelpActivity.class.getName(), shadowOf(camera).getNextStartedActivityForResult().intent.getComponent().getClassName());
        camera.findViewById(R.id.iv_known).performClick();
        shoot(camera);
        // iv_recognition asks the server for an estimate of the shot; a non-empty result text
        // marks that the answer arrived.
        camera.findViewById(R.id.iv_recognition).performClick();
        AppHarness.waitFor(() -> !resultText(camera).isEmpty());
        camera.findViewById(R.id.iv_confirm).performClick();
        AppHarness.waitFor(() -> new PhotoFileDao(app).findByBizId("ply-1001").size() == 1);
        String length = new PhotoFileDao(app).findByBizId("ply-1001").get(0).getPigLength();
        // The stored length must parse as a number greater than zero, and it is printed if it does
        // not.
        assertTrue(length, Double.parseDouble(length) > 0);

        // an answer later than the minute the screen waits is dropped with its request
        java.util.concurrent.CountDownLatch late = new java.util.concurrent.CountDownLatch(1);
        java.util.concurrent.atomic.AtomicBoolean answered = new java.util.concurrent.atomic.AtomicBoolean();
        server.EcjServer.Endpoint[] estimate = new server.EcjServer.Endpoint[1];
        // The new handler waits on the latch for up to 30 seconds and then answers through the
        // endpoint that add returned; that endpoint is held in a one-element array so the lambda
        // can reach it once it is assigned.
        estimate[0] = server.add("pigEstimate", request -> {
            try {
                late.await(30, java.util.concurrent.TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            server.EcjServer.Reply reply = estimate[0].handle(request);
            answered.set(true);
            return reply;
        });
        // calls is cleared so the wait below only sees this request.
        server.calls.clear();
        shoot(camera);
        camera.findViewById(R.id.iv_recognition).performClick();
        AppHarness.waitFor(() -> server.calls.contains("pigEstimate"));
        // Moves the main looper's clock forward 61 seconds, past the one-minute wait, while the
        // server still holds the request.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
        // The server is released only now, so its answer arrives after the timeout has passed.
        late.countDown();
        AppHarness.waitFor(answered::get);
        // The sleep and the extra wait give the late answer time to reach the screen; the result
        // text must still be empty afterwards.
        Thread.sleep(500);
        AppHarness.waitFor(() -> true);
        assertEquals("", resultText(camera));
        // Cancel closes the preview, and the wait ends when the confirm button is gone.
        camera.findViewById(R.id.iv_cancel).performClick();
        AppHarness.waitFor(() -> camera.findViewById(R.id.iv_confirm) == null);

        // With the server stopped, the request fails, the screen shows the network error text and
        // no result text is set.
        server.stop();
        shoot(camera);
        camera.findViewById(R.id.iv_recognition).performClick();
        AppHarness.waitFor(() -> AppHarness.screen(camera).contains("网络不给力"));
        assertEquals("", resultText(camera));
    }

    @Test
    public void networkPositionWarnsAndShowsWhereThePhotoWasTaken() throws Exception {
        PhotoCameraActivity camera = openCamera(new CollectDetailActivity[1]);
        // Marking the fix's source as network makes capture show a warning alert; its positive
        // button opens the screen that shows where the photo was taken.
        CommonEntity.mLocationEntity.setSource("网络");
        camera.onCapture(null);
        AppHarness.waitFor(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null);
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        AppHarness.waitFor(() -> true);
        Intent where = AppHarness.started(com.garnofen.ecj.tool.ShowPhotoLocationActivity.class);
        // The fix's longitude reaches that screen as the mPhotoLocationX extra.
        assertEquals(106.1203, where.getDoubleExtra("mPhotoLocationX", 0), 1e-6);
        com.garnofen.ecj.tool.ShowPhotoLocationActivity shown = Robolectric.buildActivity(com.garnofen.ecj.tool.ShowPhotoLocationActivity.class, where).setup().get();
        assertTrue(AppHarness.screen(shown).contains("永宁县杨和镇王太村"));
    }

    @Test
    public void gpsOffLeadsToTheLocationSettings() throws Exception {
        CollectDetailActivity[] detail = new CollectDetailActivity[1];
        openCamera(detail);
        // GPS is turned off after the camera was opened once, so the next tap on the camera button
        // shows the gps_notice dialog and the camera does not open.
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Fragment page = photoPage(detail[0]);
        page.getView().findViewById(R.id.fab_camera).performClick();
        assertEquals(app.getString(R.string.gps_notice), latestDialogContent());
        // Dismissing the notice makes the detail screen start the system location settings for a
        // result.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        AppHarness.waitFor(() -> true);
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(detail[0]).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void cardCameraGivesBackTheSavedFilesPath() throws Exception {
        // The card camera activity is built on its own, so login is all the setup it needs.
        loginAs("zhangsan");
        org.robolectric.android.controller.ActivityController<com.garnofen.bxltcamera.camera.CameraActivity> card =
                Robolectric.buildActivity(com.garnofen.bxltcamera.camera.CameraActivity.class).setup();
        card.get().findViewById(R.id.take_picture).performClick();
        AppHarness.waitFor(() -> card.get().findViewById(R.id.iv_confirm) != null);
        // the screen's state, saved when the app goes to the background, holds no picture
        android.os.Bundle saved = new android.os.Bundle();
        // Runs the screen through pause, state save and resume; the saved bundle is then
        // parcelled, and its size must stay under 100000 bytes, with the size printed if it does
        // not.
        card.pause().stop().saveInstanceState(saved).restart().start().resume();
        android.os.Parcel parcel = android.os.Parcel.obtain();
        saved.writeToParcel(parcel, 0);
        assertTrue(String.valueOf(parcel.dataSize()), parcel.dataSize() < 100000);
        // a second picture before the first preview is answered: each preview's cancel closes itself
        card.get().findViewById(R.id.take_picture).performClick();
        // Two PreviewFragments are live at once; cancelling the newer one and then the older one
        // must remove both.
        AppHarness.waitFor(() -> previews(card.get()).size() == 2);
        List<Fragment> shown = previews(card.get());
        shown.get(1).getView().findViewById(R.id.iv_cancel).performClick();
        shown.get(0).getView().findViewById(R.id.iv_cancel).performClick();
        AppHarness.waitFor(() -> previews(card.get()).isEmpty());
        card.get().findViewById(R.id.take_picture).performClick();
        AppHarness.waitFor(() -> card.get().findViewById(R.id.iv_confirm) != null);
        // Confirm finishes the activity with a result intent whose path extra names the saved
        // file; the file is polled until it is not empty.
        card.get().findViewById(R.id.iv_confirm).performClick();
        AppHarness.waitFor(card.get()::isFinishing);
        String path = shadowOf(card.get()).getResultIntent().getStringExtra("path");
        AppHarness.waitFor(() -> new File(path).length() > 0);
    }

    /**
     * Gathers the support fragments that are card camera PreviewFragments, in the order the
     * manager returns them; the test above relies on index 1 being the later preview.
     */
    private static List<Fragment> previews(android.support.v4.app.FragmentActivity camera) {
        List<Fragment> previews = new java.util.ArrayList<>();
        for (Fragment fragment : camera.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof com.garnofen.bxltcamera.camera.PreviewFragment) {
                previews.add(fragment);
            }
        }
        return previews;
    }

    @Test
    public void cameraControlsChangeFlashSizeFacingFocusAndRemark() throws Exception {
        PhotoCameraActivity camera = openCamera(new CollectDetailActivity[1]);
        // The flash button opens a popup; its item_hd entry turns the flash on, which shows both
        // in the button's drawable and in the camera's parameters.
        camera.onCameraFlash(camera.findViewById(R.id.img_left_flash));
        android.widget.PopupWindow flash = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        flash.getContentView().findViewById(R.id.item_hd).performClick();
        assertEquals(R.drawable.photo_btn_flash_lamp_open, shadowOf(((android.widget.ImageView) camera.findViewById(R.id.img_left_flash)).getDrawable()).getCreatedFromResId());
        assertEquals(android.hardware.Camera.Parameters.FLASH_MODE_ON, cameraOf(camera).getParameters().getFlashMode());

        // The size popup's item_fhd entry changes the size label.
        camera.findViewById(R.id.tv_size).performClick();
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.item_fhd).performClick();
        assertEquals("超清", ((android.widget.TextView) camera.findViewById(R.id.tv_size)).getText().toString());

        // Each onCameraType call switches the facing: camera id 1 is opened after the first call
        // and 0 after the second.
        camera.onCameraType(null);
        assertEquals(1, org.robolectric.shadows.ShadowCamera.getLastOpenedCameraId());
        camera.onCameraType(null);
        assertEquals(0, org.robolectric.shadows.ShadowCamera.getLastOpenedCameraId());

        View touch = camera.findViewById(R.id.CameraAotoView);
        android.view.SurfaceView surface = (android.view.SurfaceView) ((android.view.ViewGroup) camera.findViewById(R.id.rel_over_camera)).getChildAt(0);
        // The preview's surface callbacks are called by hand so the preview starts as it would
        // once the surface exists.
        for (android.view.SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        AppHarness.waitFor(() -> true);
        long now = android.os.SystemClock.uptimeMillis();
        // The overlay and the preview are both laid out at 640 by 480 so the tap at (200, 200)
        // falls inside them; a down and an up 50 ms apart make a tap, which must request
        // autofocus.
        camera.findViewById(R.id.rel_over_camera).layout(0, 0, 640, 480);
        ((android.view.ViewGroup) camera.findViewById(R.id.rel_over_camera)).getChildAt(0).layout(0, 0, 640, 480);
        touch.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 200, 200, 0));
        touch.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 200, 200, 0));
        assertTrue(shadowOf(cameraOf(camera)).hasRequestedAutoFocus());

        // The address button opens the RemarksDialog; the text saved from it becomes the screen's
        // remarks.
        camera.findViewById(R.id.iv_address).performClick();
        AppHarness.waitFor(() -> true);
        android.app.DialogFragment remarks = (android.app.DialogFragment) camera.getFragmentManager().findFragmentByTag("RemarksDialog");
        ((android.widget.EditText) remarks.getDialog().findViewById(R.id.edt_remarks)).setText("东地块");
        remarks.getDialog().findViewById(R.id.tv_save).performClick();
        assertEquals("东地块", camera.remarks);
    }

    private static android.hardware.Camera cameraOf(PhotoCameraActivity camera) {
        // The first child of rel_over_camera is the CameraSurfacePreview, and its camera field is
        // the open camera that the assertions read.
        return ((com.frame.camera.CameraSurfacePreview) ((android.view.ViewGroup) camera.findViewById(R.id.rel_over_camera)).getChildAt(0)).camera;
    }
}
