package com.garnofen.ecj.framework.base;

/**
 * Checked exception of the protocol layer; getType() names what went wrong.
 */
public class RxAppException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * The class has only the implicit no-arg constructor, so the message, and with it the type, is
     * null unless getMessage is overridden.
     */
    public String getType() {
        return getMessage();
    }
}
