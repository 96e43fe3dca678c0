/*
 * Carries one File that is fixed at construction; there is no setter.
 */
package com.garnofen.ecj.event;

import java.io.File;

public class UpdatePermissionEvent {
    private File file;

    public UpdatePermissionEvent(File file) {
        this.file = file;
    }


    public File getFile() {
        return file;
    }
}
