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

    /** Logs in at a place of the region with GPS on, opens a policy's photo tab on its first photo item and the camera. */
    private PhotoCameraActivity openCamera(CollectDetailActivity[] detailOut) throws Exception {
        PictureCamera.install();
        ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        LocationManager locations = app.getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLongitude(106.1203);
        here.setLatitude(38.2201);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        loginAs("zhangsan");
        Robolectric.buildActivity(CollectMainActivity.class).setup();
        NxtApp.instance.productName = "Insure";
        NxtApp.instance.networkReady = true;
        CommonEntity.plyEntity = new SynPlyDao(app).findById("ply-1001");
        CollectDetailActivity detail = Robolectric.buildActivity(CollectDetailActivity.class).setup().get();
        detailOut[0] = detail;
        detail.findViewById(R.id.rb_photo_detail).performClick();
        AppHarness.waitFor(() -> true);
        RadioGroup tabs = detail.findViewById(R.id.rg_status_insure);
        tabs.getChildAt(2).performClick();
        AppHarness.waitFor(() -> true);
        assertEquals("承保公示", NxtApp.instance.deviceToken);
        Fragment page = detail.getSupportFragmentManager().getFragments().get(3);
        page.getView().findViewById(R.id.fab_camera).performClick();
        Intent camera = shadowOf(detail).getNextStartedActivity();
        return Robolectric.buildActivity(PhotoCameraActivity.class, camera).setup().get();
    }

    @Test
    public void aPhotoIsWatermarkedPreviewedAndStoredForThePhotoItem() throws Exception {
        CollectDetailActivity[] detail = new CollectDetailActivity[1];
        PhotoCameraActivity camera = openCamera(detail);
        AppHarness.waitFor(() -> true);
        camera.onCapture(null);
        AppHarness.waitFor(() -> camera.findViewById(R.id.iv_confirm) != null);
        camera.findViewById(R.id.iv_confirm).performClick();
        AppHarness.waitFor(() -> new PhotoFileDao(app).findByBizId("ply-1001").size() == 1);
        PhotoFile photo = new PhotoFileDao(app).findByBizId("ply-1001").get(0);
        assertEquals("承保公示", photo.getPhotoItemName());
        assertEquals("1", photo.getStatus());
        assertTrue(photo.getFile_path().startsWith("CJB_DATA"));
        File file = new File(NxtApp.instance.getAppConfig().getStorageRoot(), photo.getFile_path());
        assertTrue(file.length() > 0);
        assertTrue(new File(file.getPath() + ".preview").exists());
        assertTrue(new File(file.getPath() + ".thumbnail").exists());
        assertEquals(106.1203, photo.getPostionX(), 1e-6);
    }
}
