/*
 * Turns captured picture bytes into a watermarked preview for the view set through onResult, and
 * writes confirmed images to disk. The logo bitmap and six address fields come from the setters
 * and apply to every later picture. Each picture first sets the shared WatermarkLayout's preview
 * size to the decoded bitmap's dimensions. processPicture needs onResult to have supplied a view,
 * since it ends in view.showPreview.
 */
package com.garnofen.bxltcamera.camera;

import android.graphics.Bitmap;

import com.garnofen.bxltcamera.util.ImageUtils;
import com.garnofen.bxltcamera.layout.WatermarkLayout;
import com.garnofen.bxltcamera.watermark.WatermarkBuilder;
import com.garnofen.bxltcamera.watermark.WatermarkResult;
import com.google.android.cameraview.Size;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class CameraPresenterImpl implements CameraContract.CameraPresenter {

    /**
     * Logo drawn onto each watermark; separate from the per-picture bitmap decoded in
     * processPicture.
     */
    private Bitmap bitmap;
    private String country;
    private String province;
    private String city;
    private String district;
    private String street;
    private String addressDetail;

    private CameraContract.PreviewView view;

    /**
     * One layout reused for all pictures; each processPicture call overwrites its preview size.
     */
    private WatermarkLayout previewController = new WatermarkLayout();

    @Override
    public void onResult(CameraContract.PreviewView view) {
        this.view = view;
    }

    @Override
    public void processPicture(byte[] data) {
        Bitmap bitmap = ImageUtils.decodeBitmap(data);
        // For example, a 4000x3000 decode sets the layout's preview size to 4000x3000 before
        // watermarking.
        Size previewSize = new Size(bitmap.getWidth(), bitmap.getHeight());
        setPreviewSize(previewSize.getWidth(), previewSize.getHeight());
        notifyPreview(bitmap);
    }

    public void notifyPreview(Bitmap bitmap) {
        // addLine1 to addLine6 receive country, province, city, district, street and detail in
        // that order; fields never set reach the builder as null.
        WatermarkResult result = new WatermarkBuilder()
                .withLayout(previewController)
                .withBitmap(bitmap)
                .addLogo(this.bitmap)
                .addLine1(country)
                .addLine2(province)
                .addLine3(city)
                .addLine4(district)
                .addLine5(street)
                .addLine6(addressDetail)
                .build();
        view.showPreview(result);
    }

    @Override
    public void saveImage(final String fileName, final byte[] bytes) {
        // A new single-thread executor per call; the method returns once the write is queued, and
        // the caller gets no success or failure signal.
        Executor executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(fileName);
                FileOutputStream fos = null;
                try {
                    // FileOutputStream replaces any existing file with that name.
                    fos = new FileOutputStream(file);
                    fos.write(bytes);
                    fos.close();
                } catch (IOException e) {
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        });
    }

    @Override
    public void setPreviewSize(int width, int height) {
        previewController.setPreviewSize(width, height);
    }

    @Override
    public WatermarkLayout getPreviewController() {
        return previewController;
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public void setCountry(String country) {
        this.country = country;
    }

    @Override
    public void setCity(String city) {
        this.city = city;
    }

    @Override
    public void setDistrict(String district) {
        this.district = district;
    }

    @Override
    public void setStreet(String street) {
        this.street = street;
    }

    @Override
    public void setAddressDetail(String detail) {
        this.addressDetail = detail;
    }

    @Override
    public void setProvince(String province) {
        this.province = province;
    }

    @Override
    public void onComplete() {

    }
}
