package com.garnofen.ecj.event;

/**
 * Tells a list ("Insure" or "Survey") that its records changed; operation says how.
 */
public class CollectMark {
    /**
     * Names the list, "Insure" or "Survey".
     */
    private String mark;
    private String operation;

    public CollectMark() {
    }

    /**
     * operation stays null until setOperation is called.
     */
    public CollectMark(String mark) {
        this.mark = mark;
    }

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
