package com.calrirel.pical.pay.bazaar;

/**
 * Stands in for the purchase record of the store's in-app billing helper: the product bought and
 * the token the store gave for it. StoreBilling hands it out.
 */
public class Purchase {
    private final String sku;
    private final String token;

    public Purchase(String sku, String token) {
        this.sku = sku;
        this.token = token;
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }
}
