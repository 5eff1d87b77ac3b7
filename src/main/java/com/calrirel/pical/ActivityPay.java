/*
 * Shows the buy button until StoreUtil.isPaid is true. A click starts a store purchase, whose
 * callback saves a matching purchase and then redraws the paid state.
 */
package com.calrirel.pical;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.calrirel.pical.pay.bazaar.Purchase;
import com.calrirel.pical.pay.bazaar.StoreBilling;
import com.calrirel.pical.utils.StoreUtil;

/**
 * Sells the full version through the store's in-app billing. A purchase is saved with
 * StoreUtil.savePurchase, which opens every StoreUtil.isPaid gate.
 */
public class ActivityPay extends AppCompatActivity {

    /** The product StoreUtil.isPaid compares the saved purchase with. */
    public static String productSku = "full_version";

    private View btnBuy;
    private TextView txtPayStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        btnBuy = findViewById(R.id.btnBuy);
        txtPayStatus = (TextView) findViewById(R.id.txtPayStatus);
        btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoreBilling.purchase(productSku, new StoreBilling.OnPurchaseFinishedListener() {
                    @Override
                    public void onPurchaseFinished(Purchase purchase) {
                        // A null purchase, or a purchase for another product, is not saved. The
                        // screen is redrawn either way, and showState then reports whether the
                        // purchase took.
                        if (purchase != null && productSku.equals(purchase.getSku()))
                            StoreUtil.savePurchase(ActivityPay.this, purchase);
                        showState(true);
                    }
                });
            }
        });
        // On opening, an unpaid state only shows the button and leaves the status text as the
        // layout set it.
        showState(false);
    }

    /** After an unpaid answer or a cancel the gates stay closed, and the screen says so. */
    private void showState(boolean afterPurchase) {
        boolean paid = StoreUtil.isPaid(this);
        btnBuy.setVisibility(paid ? View.GONE : View.VISIBLE);
        if (paid) txtPayStatus.setText(R.string.pay_done);
        else if (afterPurchase) txtPayStatus.setText(R.string.pay_failed);
    }
}
