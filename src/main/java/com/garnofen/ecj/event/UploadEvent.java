/*
 * Bundles a record type, an operation name and an untyped data payload for the upload service; the
 * receiver must cast data back to the class it expects.
 */
package com.garnofen.ecj.event;

/**
 * Asks the upload service to upload a record ("Add", "Upload", "ReAdd").
 */
public class UploadEvent {
    private String type;
    private String operation;
    private Object data;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
