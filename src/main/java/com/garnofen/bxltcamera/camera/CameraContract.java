/*
 * Declares the contract between the camera screen and its presenter. The presenter gets its view
 * through ResultCallback's onResult, collects a logo bitmap and address parts through
 * ImageInfoSetter, and turns picture bytes into a WatermarkResult that it delivers to
 * PreviewView.showPreview.
 */
package com.garnofen.bxltcamera.camera;

import android.graphics.Bitmap;

import com.garnofen.bxltcamera.ResultCallback;
import com.garnofen.bxltcamera.layout.WatermarkLayout;
import com.garnofen.bxltcamera.watermark.WatermarkResult;

public interface CameraContract {

    interface ImageInfoSetter {
        void setBitmap(Bitmap bitmap);

        void setCountry(String country);

        void setProvince(String province);

        void setCity(String city);

        void setDistrict(String district);

        void setStreet(String street);

        void setAddressDetail(String detail);
    }

    interface CameraPresenter extends ResultCallback<PreviewView>, ImageInfoSetter {

        void setPreviewSize(int width, int height);

        void saveImage(String fileName, byte[] bytes);

        void processPicture(byte[] bytes);

        WatermarkLayout getPreviewController();
    }

    interface PreviewView {

        void showPreview(WatermarkResult result);

    }
}
