package com.garnofen.ecj.event;

/**
 * An operation on a record of a list ("Insure" or "Survey"): its id, its data and where it came from.
 */
public class UpdateEvent {
    /**
     * Names the list the record belongs to.
     */
    private String type;
    private String operation;
    /**
     * Untyped: receivers must cast data according to type.
     */
    private Object data;
    private String id;
    /**
     * from is 0 unless set, so receivers cannot tell an unset source from an explicit 0.
     */
    private int from;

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

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }
}
