/*
 * Chooses which app store the app targets and stores its purchase state in preferences. The static
 * store field is set to Bazaar once, when the class loads, and the is-store checks, store name,
 * package and billing bind action are all worked out from it. getMarketIntent builds a view intent
 * for an app page on an explicitly chosen store or on the current one. savePurchase writes three
 * preferences that isPaid later checks together.
 */
package com.calrirel.pical.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.firebase.messaging.FirebaseMessaging;
import com.calrirel.pical.ActivityPay;
import com.calrirel.pical.Analytics;
import com.calrirel.pical.AppPrefs;
import com.calrirel.pical.pay.bazaar.Purchase;

public class StoreUtil {

    /**
     * Starts empty but is set by the static block when the class loads, before any method can read
     * it.
     */
    public static String store= "";
    public static String BAZAAR= "bazar";
    public static String bazaarPackage= "com.farsitel.bazaar";
    public static String MYKET= "myket";
    public static String myketPackage= "ir.mservices.market";

    public static int bazaarVersion=3;
    public static int myketVersion=3;


    static {
            store=BAZAAR;

    }

    /**
     * store_type 2, 3 and 4 choose Bazaar, Myket or the Play store directly. Any other value falls
     * back to the current store field, and a store that is neither Bazaar nor Myket gets the Play
     * store link. The intent is only built here; the caller must start it.
     */
    public static Intent getMarketIntent(Context activity,String appName,int store_type){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            if(store_type==2) { // bazar
                intent.setData(Uri.parse("bazaar://details?id=" + appName));
                intent.setPackage(bazaarPackage);
            }else if(store_type==3) { //myket
                intent.setData(Uri.parse("http://myket.ir/app/" + appName + "?refId=site"));
                intent.setPackage(myketPackage);
            }else if(store_type==4) { //google market
                intent.setData(Uri.parse("market://details?id=" + appName));
                intent.setPackage("com.android.vending");
            }else {
                if (store.equalsIgnoreCase(BAZAAR)) {
                    intent.setData(Uri.parse("bazaar://details?id=" + appName));
                    intent.setPackage(bazaarPackage);
                } else if (store.equalsIgnoreCase(MYKET)) {
                    intent.setData(Uri.parse("http://myket.ir/app/" + appName + "?refId=site"));
                    intent.setPackage(myketPackage);
                } else{
                    intent.setData(Uri.parse("market://details?id="+appName));
                    intent.setPackage("com.android.vending");
                }
            }
        }catch (ActivityNotFoundException anfe) {
                intent.setData(Uri.parse("market://details?id="+appName));
                intent.setPackage("com.android.vending");
        }catch (Exception e){
            e.printStackTrace();
        }
        return intent;
    }
    public static boolean isBazaar(){
        return store.equalsIgnoreCase(BAZAAR);
    }

    /**
     * Returns true only when all three stored preferences agree: t1 is not "0" and is longer than
     * one character, the second key holds the marker that savePurchase writes, and the stored sku
     * equals ActivityPay.productSku. A missing preference reads as "0", which fails the check.
     */
    public static boolean isPaid(Context context){
        String t=AppPrefs.getStringPref(context,"t1","0");
        String p=AppPrefs.getStringPref(context,"mnbvcxz","0");
        String sku=AppPrefs.getStringPref(context,"sku","0");
        if(!t.equalsIgnoreCase("0") && t.length() > 1 && p.equalsIgnoreCase("lkjhgfdsa") && sku.equalsIgnoreCase(ActivityPay.productSku)) {
            return true;
        }

        return  false;
    }

    /**
     * Writes and reports only when the token differs from the stored t1, so saving the same
     * purchase again returns false and does not log or subscribe a second time. It writes the
     * token, the marker and the sku that isPaid checks, logs the purchase and subscribes this
     * device to the "payed" messaging topic.
     */
    public static boolean savePurchase(Context context,Purchase purchase){
        String t=AppPrefs.getStringPref(context,"t1","0");
        if(!t.equalsIgnoreCase(purchase.getToken())) {
            AppPrefs.setStringPref(context, "t1", purchase.getToken());
            AppPrefs.setStringPref(context, "mnbvcxz", "lkjhgfdsa");
            AppPrefs.setStringPref(context, "sku", purchase.getSku());
            Analytics.logPurchase2(context,purchase);
            FirebaseMessaging.getInstance().subscribeToTopic("payed");
            return true;
        }
        return false;
    }

    public static boolean isMyket() {
        return store.equalsIgnoreCase(MYKET);
    }

    public static String getStoreName() {
        if (isBazaar()) return "کافه بازار";
        if (isMyket()) return "مایکت";
        // Used as a generic store name when the store is neither Bazaar nor Myket.
        return "مارکتی";
    }

    public static String getStorePackage() {
        if (isBazaar()) return bazaarPackage;
        if (isMyket()) return myketPackage;
        // Returns an empty string for any other store, and the bind-action method below does the
        // same, so callers should check for that value.
        return "";
    }

    public static String getBindAction() {
        // These are the intent actions used to bind to each store's in-app billing service.
        if (isBazaar()) return "ir.cafebazaar.pardakht.InAppBillingService.BIND";
        if (isMyket()) return "ir.mservices.market.InAppBillingService.BIND";
        return "";
    }

}
