package com.garnofen.ecj.event;

/**
 * Tells the main screen that a record of a list went to the upload queue.
 */
public class UploadMsg {
    /**
     * Names the list, as in CollectMark. Both fields stay null until set.
     */
    private String mark;
    private String operation;

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }
}
