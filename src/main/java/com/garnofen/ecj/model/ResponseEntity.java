/*
 * Holds a reply's head and its body. The body stays JSON text that callers parse again, as
 * getServerCurrTimeTask does with JSONObject.
 */
package com.garnofen.ecj.model;

/**
 * A server reply: {"head":{..},"body":"<json text>"}.
 */
public class ResponseEntity {
    private HeadEntity head;
    private String body;

    public HeadEntity getHead() {
        return head;
    }

    public void setHead(HeadEntity head) {
        this.head = head;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
