package com.garnofen.ecj.db.entity;

import com.garnofen.ecj.model.HeadEntity;

/**
 * A decoded server reply; body holds the body JSON text.
 */
public class BaseResponse {
    private HeadEntity head;
    /**
     * Typed Object, so one class carries every reply; readers cast it to the text it holds.
     */
    private Object body;

    public BaseResponse(HeadEntity head, Object body) {
        this.head = head;
        this.body = body;
    }

    public HeadEntity getHead() {
        return head;
    }

    public Object getBody() {
        return body;
    }
}
