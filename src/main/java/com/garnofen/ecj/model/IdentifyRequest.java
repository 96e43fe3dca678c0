package com.garnofen.ecj.model;

/**
 * Request of the card uploads: the card image id and the step (1 recognise, 2 attach).
 */
public class IdentifyRequest {
    private String id;
    /**
     * The step: 1 recognise, 2 attach.
     */
    private int status;

    public void setId(String id) {
        this.id = id;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
