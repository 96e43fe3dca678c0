/*
 * Holds the bank name and card number with getters and setters; the image path has only a setter,
 * so nothing in this class reads it back.
 */
package com.garnofen.ecj.db.entity;

/**
 * What the bank card recognition read, and the card image.
 */
public class Bank {
    private String bankName;
    private String cardNo;
    private String bankImagePath;

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public void setBankImagePath(String bankImagePath) {
        this.bankImagePath = bankImagePath;
    }
}
