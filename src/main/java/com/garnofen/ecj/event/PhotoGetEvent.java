/*
 * Carries a PhotoFile and an index. PhotoListFragment reloads when it receives one, and a photo
 * with an empty path clears the grid first.
 */
package com.garnofen.ecj.event;

import com.garnofen.ecj.db.entity.PhotoFile;

public class PhotoGetEvent {
    private PhotoFile photoFile;

    /**
     * The one-argument constructor leaves this at -1. PhotoListFragment sets hasPrevious false
     * only when the index is 0.
     */
    private int index = -1;

    public PhotoFile getPhotoFile() {
        return photoFile;
    }

    public void setPhotoFile(PhotoFile photoFile) {
        this.photoFile = photoFile;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public PhotoGetEvent(PhotoFile photoFile) {
        this.photoFile = photoFile;
    }

    public PhotoGetEvent(PhotoFile photoFile,int index) {
        this.photoFile = photoFile;
        this.index = index;
    }
}
