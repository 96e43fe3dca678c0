/*
 * Carries a type, an operation string and an untyped payload in public mutable fields; the
 * no-argument constructor leaves all three null.
 */
package com.garnofen.ecj.event;

/**
 * Description: 用于 : adapter : service 传递数据
 */
public class AdapterToServiceEvent {
    public String type;
    public String operate;
    public Object data;

    public AdapterToServiceEvent(String type, String operate, Object data) {
        this.type = type;
        this.operate = operate;
        this.data = data;
    }

    public AdapterToServiceEvent() {
    }

}
