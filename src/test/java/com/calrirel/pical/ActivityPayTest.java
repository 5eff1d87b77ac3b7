/*
 * Tests the purchase screen's two outcomes: buy() opens ActivityPay and presses buy, and the
 * store's answer then decides whether StoreUtil reports the app as paid and which status text is
 * shown.
 */
package com.calrirel.pical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.calrirel.pical.pay.bazaar.StoreBilling;
import com.calrirel.pical.utils.StoreUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityPayTest {

    private Activity buy() {
        Activity activity = Robolectric.buildActivity(ActivityPay.class).setup().get();
        activity.findViewById(R.id.btnBuy).performClick();
        return activity;
    }

    private String status(Activity activity) {
        return ((TextView) activity.findViewById(R.id.txtPayStatus)).getText().toString();
    }

    @Test
    public void anUnpaidAnswerKeepsTheGateClosedAndSaysSo() {
        // No answer is queued here, so the purchase comes back unpaid and the status shows
        // pay_failed.
        Activity activity = buy();
        assertFalse(StoreUtil.isPaid(activity));
        assertEquals(activity.getString(R.string.pay_failed), status(activity));
    }

    @Test
    public void aPurchaseOpensTheGate() {
        // Queues a token for the next purchase so the press inside buy() is answered as paid; it
        // must be called before buy().
        StoreBilling.answerNextPurchaseForTest("token-1");
        Activity activity = buy();
        assertTrue(StoreUtil.isPaid(activity));
        assertEquals(activity.getString(R.string.pay_done), status(activity));
    }
}
