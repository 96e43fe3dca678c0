/*
 * Wraps one File, which is set at construction and can be replaced later through the setter.
 */
package com.garnofen.ecj.event;

import java.io.File;

public class WaterPhotoGetEvent {
    private File photoFile;

    public File getPhotoFile() {
        return photoFile;
    }

    public void setPhotoFile(File photoFile) {
        this.photoFile = photoFile;
    }

    public WaterPhotoGetEvent(File photoFile) {
        this.photoFile = photoFile;
    }
}
