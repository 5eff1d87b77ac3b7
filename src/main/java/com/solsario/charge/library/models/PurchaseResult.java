/*
 * An immutable value holder: the constructor copies its ten arguments into public final fields,
 * which callers read directly. Nothing is checked, so any field may be null or zero as given.
 */
package com.solsario.charge.library.models;

/**
 * Outcome of a purchase as the gateway's return link reports it (SayanCharge.parseResult).
 */
public class PurchaseResult {

    public final boolean status;
    public final String message;
    public final String transactionId;
    public final String price;
    public final String phoneNumber;
    public final int type;
    public final String productName;
    public final String pin;
    public final String serial;
    public final int credit;

    /**
     * Several neighbouring parameters are Strings, such as price and phoneNumber, so arguments
     * swapped by mistake still compile.
     */
    public PurchaseResult(boolean status, String message, String transactionId, String price, String phoneNumber,
                          int type, String productName, String pin, String serial, int credit) {
        this.status = status;
        this.message = message;
        this.transactionId = transactionId;
        this.price = price;
        this.phoneNumber = phoneNumber;
        this.type = type;
        this.productName = productName;
        this.pin = pin;
        this.serial = serial;
        this.credit = credit;
    }
}
