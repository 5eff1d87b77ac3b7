package com.calrirel.pical.pay.bazaar;

import android.os.Build;

/**
 * Stands in for the store's in-app billing (the service StoreUtil.getBindAction names in the store
 * app StoreUtil.getStorePackage). No store can be reached here, so every purchase is answered
 * unpaid. Only a test's own call to answerNextPurchaseForTest makes the next purchase answer with a
 * purchase of the product asked for; no part of the app calls it.
 */
public final class StoreBilling {

    public interface OnPurchaseFinishedListener {
        /** purchase is null when the store sold nothing (unpaid or cancelled). */
        void onPurchaseFinished(Purchase purchase);
    }

    private static String nextToken;

    private StoreBilling() {
    }

    /** Tests only (refused outside Robolectric): the next purchase is answered with this token. */
    public static void answerNextPurchaseForTest(String token) {
        if (!"robolectric".equals(Build.FINGERPRINT)) throw new IllegalStateException("tests only");
        nextToken = token;
    }

    public static void purchase(String sku, OnPurchaseFinishedListener listener) {
        String token = nextToken;
        nextToken = null;
        listener.onPurchaseFinished(token == null ? null : new Purchase(sku, token));
    }
}
