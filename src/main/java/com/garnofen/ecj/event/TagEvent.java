package com.garnofen.ecj.event;

/**
 * An ear tag read by hand, by QR code or by the Bluetooth scanner.
 */
public class TagEvent {
    /**
     * Final: the tag number cannot change after the event is posted, whichever of the three inputs
     * produced it.
     */
    private final String tagNo;

    public TagEvent(String tagNo) {
        this.tagNo = tagNo;
    }

    public String getTagNo() {
        return tagNo;
    }
}
