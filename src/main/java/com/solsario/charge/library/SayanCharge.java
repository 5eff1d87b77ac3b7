/*
 * Entry point of the charging library. initialize stores the application context and market id,
 * checks the network permissions and caches gateway settings fetched from the server. A purchase
 * turns category, type and amount into a product code and looks that code up in the gateway table
 * for the SIM operator. It then either posts the order and opens the returned payment page in a
 * browser, or fills a USSD template and starts a phone call with it. parseResult reads the outcome
 * from the intent that comes back to the app, and because all state is static, initialize must run
 * first.
 */
package com.solsario.charge.library;

import android.Manifest;
import android.accounts.AuthenticatorException;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.util.SparseArray;

import com.calrirel.pical.utils.ApiUrls;
import com.solsario.charge.library.callback.RequestCallback;
import com.solsario.charge.library.models.Error;
import com.solsario.charge.library.models.InternetPackage;
import com.solsario.charge.library.models.PurchaseResult;
import com.solsario.charge.library.utils.CommonUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"unused", "WeakerAccess", "UnusedReturnValue"})
public class SayanCharge {

    // Set by initialize; Storage and every purchase path read it and throw while it is still null.
    static Context appContext;
    // Stays 0 until initialize runs, and the purchase methods refuse any value below 1.
    static int marketId = 0;

    /**
     * دریافت ورژن فعلی کتابخانه
     *
     * @return ورژن کتابخانه
     */
    public static String getVersion() {
        return "2.6";
    }

    /**
     * Returns the product code for the given category, type and amount.
     * @param prdType type within the category
     * @param amount amount, added to {@code prdType} to form the lookup key
     * @param prdID category: 1 and 2 are looked up, 5 gives 43, 7 gives 44
     * @param isCrChecked selects between the two codes of some types
     * @return the product code, or -1 for an unknown category, type or amount
     */
    private static int getProductCode(int prdType, int amount, int prdID, boolean isCrChecked) {
        // Keys are amount plus type, with amounts in steps of 10000. For example, amount 20000
        // with prdType 1 gives key 20001 and product code 1, while amount 30000 has no entry and
        // gives -1.
        SparseArray<Integer> CodeList = new SparseArray<>();
        int responce = 0;

        if (prdID == 1) {
            CodeList.put(10000 * 1 + 1, 0);
            CodeList.put(10000 * 2 + 1, 1);
            CodeList.put(10000 * 5 + 1, 2);
            CodeList.put(10000 * 10 + 1, 3);
            CodeList.put(10000 * 20 + 1, 12);


            CodeList.put(10000 * 1 + 2, 13);
            CodeList.put(10000 * 2 + 2, 8);
            CodeList.put(10000 * 5 + 2, 9);
            CodeList.put(10000 * 10 + 2, 10);
            CodeList.put(10000 * 20 + 2, 11);

            CodeList.put(10000 * 2 + 3, 15);
            CodeList.put(10000 * 5 + 3, 16);
            CodeList.put(10000 * 10 + 3, 17);
            CodeList.put(10000 * 20 + 3, 18);
            CodeList.put(10000 * 50 + 3, 20);

            CodeList.put(10000 * 2 + 4, 4);
            CodeList.put(10000 * 5 + 4, 5);
            CodeList.put(10000 * 10 + 4, 6);
            CodeList.put(10000 * 20 + 4, 7);

            // SparseArray.get with a default returns -1 for any key not put above, so an unknown
            // amount or type ends as -1.
            responce = CodeList.get(amount + prdType, -1);

        } else if (prdID == 2) {

            switch (prdType) {

                case 1:
                    // Types 1 and 3 ignore the amount, and only isCrChecked chooses between the
                    // two codes.
                    responce = isCrChecked ? 41 : 40;
                    break;

                case 2:
                    CodeList.put(10000 * 1 + prdType, 51);
                    CodeList.put(10000 * 2 + prdType, 52);
                    CodeList.put(10000 * 5 + prdType, 53);
                    CodeList.put(10000 * 10 + prdType, 54);
                    CodeList.put(10000 * 20 + prdType, 55);
                    // For example, amount 50000 with type 2 gives key 50002 and code 53.
                    responce = CodeList.get(amount + prdType, -1);
                    break;

                case 3:
                    responce = isCrChecked ? 61 : 60;
                    break;

                default:
                    responce = -1;

            }
        } else if (prdID == 5) {
            responce = 43;
        } else if (prdID == 7) {
            responce = 44;

        } else {
            responce = -1;
        }
        return responce;
    }

    public static void initialize(Context context, int market) {
        // Only the application context is kept, since it sits in a static field and is used long
        // after this call returns.
        appContext = context.getApplicationContext();
        marketId = market;

        // The context must already be set here because hasPermission reads it; a missing
        // permission throws IllegalStateException.
        requirePermission(Manifest.permission.INTERNET);
        requirePermission(Manifest.permission.ACCESS_NETWORK_STATE);

        RequestCallback callback = new RequestCallback() {
            @Override
            public void onResponse(int code, JSONObject response) {
                try {
                    // Only a response with error false is cached, so failures and network errors
                    // leave the earlier stored values, or the built-in defaults, in place.
                    if (!response.getBoolean("error")) {
                        JSONObject data = response.getJSONObject("data");

                        Storage.putString("sayan_gateways", data.getJSONObject("gateways").toString());
                        Storage.putString("sayan_call_center", data.getString("call_center"));
                        Storage.putString("sayan_support_email", data.getString("support_email"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Error error) {}
        };
        // Runs asynchronously, so a purchase made before it answers uses the earlier cache or the
        // built-in table in resolveGateway.
        ApiClient.request("GET", "/gateways/" + marketId + "/23", null, callback);
    }

    public static void purchase(Context activity, int amount, int prdID, int prdType, boolean isCrChecked, int userID, String mobileNumber, String invoiceID) {

        // The same two guards appear in every purchase entry point, so calling before initialize
        // fails fast with a RuntimeException.
        if (appContext == null)
            throw new RuntimeException("applicationContext is null. You must call SayanCharge.initialize(Context, int) before using this library.");

        if (marketId < 1)
            throw new RuntimeException("MarketID is not set. You must call SayanCharge.initialize(Context, int) before using this library.");

        int prdCode = getProductCode(prdType, amount, prdID, isCrChecked);
        // A negative code skips the lookup and ends as the logged failure below; fillTemplate also
        // yields null when a template needs channel or operator codes it cannot find.
        String gateway = prdCode < 0 ? null : resolveGateway(amount, prdCode, 1, userID, mobileNumber, marketId);

        if (gateway == null) {
            Log.e("Sayan", "failed to prepare purchase structure");
        } else {
            Log.i("Sayan", "Purchase Structure: " + gateway);
            // The word online means the payment goes through the server and a browser; any other
            // value is a dialable USSD string.
            if (gateway.toLowerCase(java.util.Locale.US).equals("online")) {
                // purchaseChecked computes the product code again from the same arguments.
                purchaseChecked(activity, amount, prdID, prdType, isCrChecked, userID, mobileNumber, invoiceID);
            } else {
                // Uri.encode keeps characters such as # from being read as a URI fragment, and
                // ACTION_CALL starts the call at once instead of only opening the dialer.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Uri.encode(gateway)));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(intent);
            }
        }
    }

    public static void purchaseChecked(Context activity, int amount, int prdID, int prdType, boolean isCrChecked, int userID, String MSISDN, String invoiceID) {

        if (appContext == null)
            throw new RuntimeException("applicationContext is null. You must call SayanCharge.initialize(Context, int) before using this library.");

        if (marketId < 1)
            throw new RuntimeException("MarketID is not set. You must call SayanCharge.initialize(Context, int) before using this library.");

        // The code is sent as it is, -1 included, with no gateway lookup.
        int prdCode = getProductCode(prdType, amount, prdID, isCrChecked);

        postPurchase(activity, amount, userID, MSISDN, invoiceID, prdCode);
    }

    private static void postPurchase(Context activity, int amount, int userID, String MSISDN, String invoiceID, int prdCode) {
        try {
            JSONObject purchaseJO = new JSONObject();
            // invoiceID travels in the eml field, and the phone is normalised before sending.
            purchaseJO.put("mkt", marketId);
            purchaseJO.put("prc", amount);
            purchaseJO.put("usrid", userID);
            purchaseJO.put("prd", prdCode);
            purchaseJO.put("cnt", 1);
            purchaseJO.put("phn", CommonUtils.normalizePhone(MSISDN));
            purchaseJO.put("eml", invoiceID);

            // The dialog is shown just before the request and dismissed in both callbacks, so the
            // context passed in must be able to host a dialog.
            final ProgressDialog pd = new ProgressDialog(activity);
            pd.setMessage("لطفاً منتظر بمانید...");

            RequestCallback callback = new RequestCallback() {
                @Override
                public void onResponse(int code, JSONObject response) {
                    pd.dismiss();
                    try {
                        // Only a non-error response opens the page. A JSONException or encoding
                        // failure is only logged, after the dialog is already gone.
                        if (!response.getBoolean("error")) {
                            JSONObject data = response.getJSONObject("data");
                            String url = data.getString("url");
                            JSONObject values = data.getJSONObject("values");

                            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                            // The page address comes from ApiUrls.decode, and the server's target
                            // url and the values object are each URL-encoded as query parameters
                            // for it.
                            browserIntent.setData(Uri.parse(ApiUrls.decode("http://www.charge-gateway.example/postdata.php") + "?url=" + URLEncoder.encode(url, "UTF-8") + "&data=" + URLEncoder.encode(values.toString(), "UTF-8")));
                            browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            appContext.startActivity(browserIntent);
                        }
                    } catch (JSONException | UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Error error) {
                    pd.dismiss();
                }
            };

            pd.show();
            ApiClient.request("POST", "/purchase", purchaseJO, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static PurchaseResult parseResult(Intent intent) {

        // Returns null when there is no data URI or it has no query. Data that is not valid JSON
        // also ends in null, because the JSONException is swallowed.
        if (intent == null || intent.getData() == null || intent.getData().getQuery() == null)
            return null;

        PurchaseResult result = null;

        try {
            JSONObject jo = new JSONObject(intent.getData().getQueryParameter("data"));
            // Fields missing from the JSON keep these defaults: not successful, the failure
            // message, type -1, credit 0 and null strings.
            boolean status = false;
            String message = "عملیات ناموفق بوده است";
            String transactionId = null;
            String price = null;
            String phoneNumber = null;
            int type = -1;
            String productName = null;
            String pin = null;
            String serial = null;
            int credit = 0;

            if (jo.has("status")) {
                status = jo.getBoolean("status");
            }

            if (jo.has("message")) {
                message = jo.getString("message");
            }

            if (jo.has("transactionId")) {
                transactionId = jo.getString("transactionId");
            }

            if (jo.has("price")) {
                price = jo.getString("price");
            }

            if (jo.has("phoneNumber")) {
                phoneNumber = jo.getString("phoneNumber");
            }

            if (jo.has("type")) {
                type = jo.getInt("type");
            }

            if (jo.has("productName")) {
                productName = jo.getString("productName");
            }

            if (jo.has("pin")) {
                pin = jo.getString("pin");
            }

            if (jo.has("serial")) {
                serial = jo.getString("serial");
            }

            if (jo.has("credit")) {
                credit = jo.getInt("credit");
                // Side effect: the received credit replaces the cached balance that
                // Account.getCredit reads.
                Storage.putLong("credit" , credit);
            }

            result = new PurchaseResult(status, message, transactionId, price, phoneNumber, type, productName, pin, serial, credit);
        } catch (JSONException ignored) {}
        return result;
    }

    public static String getCallCenterNumber() {
        // The built-in number is used until initialize caches the server's call_center value.
        return Storage.getString("sayan_call_center", "02100000000");
    }

    private static String getChannelType(int prdCode) {
        // Code 700 gives 3, codes 1 to 39 give 2, the listed codes give 1, and anything else gives
        // null, so code 0 gets null.
        if (prdCode == 700) {
            return "3";
        } else if (prdCode > 0 && prdCode < 40) {
            return "2";
        } else {
            int[] Code = {40, 41, 43, 44, 51, 52, 53, 54, 55, 60, 61};
            if (CommonUtils.containsValue(Code, prdCode)) {
                return "1";
            }
        }
        return null;
    }

    private static String getOperatorCode(int productCode) {
        HashMap<Integer, String> Code = new HashMap<>();
        Code.put(0, "200");
        Code.put(1, "200");
        Code.put(2, "200");
        Code.put(3, "200");
        Code.put(12, "200");
        Code.put(13, "100");
        Code.put(8, "100");
        Code.put(9, "100");
        Code.put(10, "100");
        Code.put(11, "100");
        Code.put(15, "300");
        Code.put(16, "300");
        Code.put(17, "300");
        Code.put(18, "300");
        Code.put(20, "300");
        Code.put(4, "400");
        Code.put(5, "400");
        Code.put(6, "400");
        Code.put(7, "400");
        Code.put(40, "200");
        Code.put(41, "210");
        Code.put(43, "230");
        Code.put(44, "220");
        Code.put(51, "100");
        Code.put(52, "100");
        Code.put(53, "100");
        Code.put(54, "100");
        Code.put(55, "100");
        Code.put(60, "300");
        Code.put(61, "310");
        Code.put(700, "000");

        // Any code not listed, -1 included, gives null, which makes fillTemplate return null.
        return Code.containsKey(productCode) ? Code.get(productCode) : null;

    }

    /**
     * Picks the gateway for the product code from the stored gateways of the SIM operator
     * and returns either "online" or the filled USSD string.
     */
    private static String resolveGateway(int amount, int prdCode, int prdType, int userID, String mobileNumber, int marketID) {
        try {
            // Built-in table keyed by SIM operator type as a string. Each inner key is either a
            // USSD template or online, mapped to the product codes it serves, and a table cached
            // by initialize replaces it.
            String PurchaseDataJson = "{\"1\":{\"*724*10176061*@@PRICE@@*@@USERID@@*@@PID@@*@@COUNT@@*@@PHONE@@*@@MARKET@@#\":[0,1,2,3,4,5,6,7,12,15,16,17,18,20,40,41,43,44,45,60,300],\"*788*97*124494@@CR_TYPE@@@@CR_PID@@@@USERID@@@@MARKET@@@@PID@@@@TZ@@@@PHONE@@*@@PRICE@@#\":[8,9,10,11,13,51,52,53,54,55],\"online\":[999]},\"2\":{\"*724*10176061*@@PRICE@@*@@USERID@@*@@PID@@*@@COUNT@@*@@PHONE@@*@@MARKET@@#\":[0,1,2,3,4,5,6,7,12,15,16,17,18,20,40,41,43,44,45,60,300],\"*788*97*124494@@CR_TYPE@@@@CR_PID@@@@USERID@@@@MARKET@@@@PID@@@@TZ@@@@PHONE@@*@@PRICE@@#\":[8,9,10,11,13,51,52,53,54,55],\"online\":[999]},\"3\":{\"*724*10176061*@@PRICE@@*@@USERID@@*@@PID@@*@@COUNT@@*@@PHONE@@*@@MARKET@@#\":[0,1,2,3,4,5,6,7,12,15,16,17,18,20,40,41,43,44,45,60,300],\"*788*97*124494@@CR_TYPE@@@@CR_PID@@@@USERID@@@@MARKET@@@@PID@@@@TZ@@@@PHONE@@*@@PRICE@@#\":[8,9,10,11,13,51,52,53,54,55],\"online\":[999]},\"4\":{\"online\":[0,1,2,3,4,5,6,7,12,15,16,17,18,20,40,41,43,44,45,60,300,999,8,9,10,11,13,51,52,53,54,55]}}";
            PurchaseDataJson = Storage.getString("sayan_gateways", PurchaseDataJson);

            Log.i("Sayan:GATEWAYS", PurchaseDataJson);

            // The result picks the table entry, and an operator type missing from the table throws
            // JSONException and ends in the fallback template below.
            int operatorType = CommonUtils.getSimOperatorType(appContext);

            JSONObject purchaseDataJO = new JSONObject(PurchaseDataJson)
                    .getJSONObject("" + operatorType);

            // Keys are visited in the JSON object's iteration order and the first array holding
            // the code wins, so a code listed under two keys depends on that order.
            Iterator<String> iterator = purchaseDataJO.keys();

            while (iterator.hasNext()) {
                String key = iterator.next();
                JSONArray jsonArray = purchaseDataJO.getJSONArray(key);
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Any code above 5000 matches the first array that has any entry above 5000.
                    // An online key is returned unchanged, and any other key is filled in.
                    if (jsonArray.getInt(i) == prdCode || (prdCode > 5000 && jsonArray.getInt(i) > 5000)) {
                        return key.toLowerCase(java.util.Locale.US).equals("online")
                                ? key
                                : fillTemplate(key, amount, prdCode, prdType, userID, mobileNumber, marketID);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached when no array lists the code or the table cannot be read. This template takes
        // the plain branch of fillTemplate, which does not return null.
        return fillTemplate("*724*10176061*@@PRICE@@*@@USERID@@*@@PID@@*@@COUNT@@*@@PHONE@@*@@MARKET@@#", amount, prdCode, prdType, userID, mobileNumber, marketID);
    }


    private static String fillTemplate(String ussd, int amount, int prdCode, int prdType, int userID, String mobileNumber, int marketID) {
        // Templates starting with these two prefixes get fixed-width fields plus channel and
        // operator codes; all others get plain substitution.
        if (ussd.startsWith("*720*97") || ussd.startsWith("*788*97")) {
            String crType = getChannelType(prdCode);
            String crPid = getOperatorCode(prdCode);
            if (crType == null || crPid == null) {
                return null;
            }

            String userId = CommonUtils.padLeft("" + userID, 7);
            String market = CommonUtils.padLeft("" + marketID, 4);
            String productId = CommonUtils.padLeft("" + prdCode, 4);

            // zeros that bring user, market and product fields to 19 digits
            int tzLen = 19 - (userId.length() + market.length() + productId.length());

            // If padLeft returns 7, 4 and 4 characters, the fields take 15 digits and tz is 4
            // zeros. Fields longer than 19 in total make the array size negative, which throws.
            String tz = new String(new char[tzLen]).replace("\0", "0");
            // A number shorter than 10 characters is replaced by padRight's filler built from "0"
            // and 11, so the phone field keeps its place.
            String phone = mobileNumber.length() >= 10 ? CommonUtils.normalizePhone(mobileNumber) : CommonUtils.padRight("0", 11);

            // The final replaceAll drops every character other than digits, * and #, so letters or
            // separators from the substitutions never reach the dial string.
            return ussd.replace("@@CR_TYPE@@", crType)
                    .replace("@@CR_PID@@", crPid)
                    .replace("@@USERID@@", userId)
                    .replace("@@MARKET@@", market)
                    .replace("@@PID@@", productId)
                    .replace("@@TZ@@", tz)
                    .replace("@@PHONE@@", phone)
                    .replace("@@PRICE@@", amount + "")
                    .replaceAll("[^\\d*#]", "");
        } else {
            // In this branch a short number becomes a single 0.
            String phone = mobileNumber.length() >= 10 ? CommonUtils.normalizePhone(mobileNumber) : "0";

            return ussd.replace("@@PRICE@@", amount + "")
                    .replace("@@PID@@", prdCode + "")
                    .replace("@@COUNT@@", prdType + "")
                    .replace("@@USERID@@", userID + "")
                    .replace("@@PHONE@@", phone)
                    .replace("@@MARKET@@", marketID + "")
                    .replaceAll("[^\\d*#]", "");
        }
    }


    // Throws instead of returning false, so a missing permission stops initialize before the
    // gateway request is sent.
    static void requirePermission(String permission) {
        if (!hasPermission(permission)) {
            throw new IllegalStateException("To use this functionality, add this to your AndroidManifest.xml:\n"
                    + "<uses-permission android:name=\"" + permission + "\" />");
        }
    }

    static boolean hasPermission(String permission) {
        // Reads appContext, which must already be set.
        return appContext.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void increaseCredit(Context activity, int price) throws AuthenticatorException {
        // Only the stored token is checked; the server is not contacted.
        if (!Account.isLoggedIn()) {
            throw new AuthenticatorException("User is not logged in");
        }

        try {
            JSONObject creditIncreaseJO = new JSONObject();
            creditIncreaseJO.put("mkt", marketId);
            creditIncreaseJO.put("prc", price);

            final ProgressDialog pd = new ProgressDialog(activity);
            pd.setMessage("لطفاً منتظر بمانید...");

            // Same flow as postPurchase: the dialog is dismissed either way, and a non-error
            // response opens the returned payment page in a browser.
            RequestCallback callback = new RequestCallback() {
                @Override
                public void onResponse(int code, JSONObject response) {
                    pd.dismiss();
                    try {
                        if (!response.getBoolean("error")) {
                            JSONObject data = response.getJSONObject("data");
                            String url = data.getString("url");
                            JSONObject values = data.getJSONObject("values");

                            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                            browserIntent.setData(Uri.parse(ApiUrls.decode("http://www.charge-gateway.example/postdata.php") + "?url=" + URLEncoder.encode(url, "UTF-8") + "&data=" + URLEncoder.encode(values.toString(), "UTF-8")));
                            browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            appContext.startActivity(browserIntent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Error error) {
                    pd.dismiss();
                }
            };
            pd.show();
            ApiClient.request("POST", "/credit/increase", creditIncreaseJO, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public static void purchasePackage(Context activity, InternetPackage internetPackage, int userID, String mobileNumber, String invoiceID) {
        // A null package does nothing and reports nothing.
        if (internetPackage != null) {

            if (appContext == null)
                throw new RuntimeException("applicationContext is null. You must call SayanCharge.initialize(Context, int) before using this library.");

            if (marketId < 1)
                throw new RuntimeException("MarketID is not set. You must call SayanCharge.initialize(Context, int) before using this library.");

            int price = internetPackage.getPrice();
            // The package id is used directly as the product code, and 1 fills the count field of
            // plain templates.
            String gateway = resolveGateway(price, internetPackage.getId(), 1, userID, mobileNumber, marketId);

            Log.i("STRCR", String.valueOf(gateway));
            if (gateway == null) {
                Log.e("Sayan", "failed to prepare purchase structure");
            } else if (gateway.toLowerCase(java.util.Locale.US).equals("online")) {
                // Unlike purchase, this posts right away with the package id instead of going
                // through purchaseChecked.
                postPurchase(activity, price, userID, mobileNumber, invoiceID, internetPackage.getId());
            } else {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Uri.encode(gateway)));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(intent);
            }
        }
    }

    public static String getSupportEmail() {
        // The built-in address is used until initialize caches the server's support_email value.
        return Storage.getString("sayan_support_email", "support@charge-service.example");
    }

}
