/*
 * Robolectric tests of ActivityCalculate's three pages in the ViewPager R.id.container: gold at 0,
 * loan at 1 and deposit at 2. Each test gets a fresh activity, selects a page with page, types
 * into its fields and reads the result TextViews, which update as the fields change. The online
 * gold test starts TestServer and polls the main looper until the fee field fills. The offline
 * test turns the default network off through the ConnectivityManager shadow.
 */
package com.calrirel.pical;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;


import localserver.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityCalculateTest {

    /**
     * JUnit makes a new instance of the class for each test, so every test gets a new activity;
     * setup takes it through create, start, resume and visible.
     */
    private final ActivityCalculate activity = Robolectric.buildActivity(ActivityCalculate.class).setup().get();

    private View page(int position) {
        ((ViewPager) activity.findViewById(R.id.container)).setCurrentItem(position);
        // Idling the main looper lets the pager create and attach that page's fragment before it
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
        // this tag finds the fragment at that position.
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.container + ":" + position).getView();
    }

    private static EditText field(View page, int id) {
        return (EditText) page.findViewById(id);
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** The amount a result line shows, from its grouped digits. */
    private static long amount(View page, int id) {
        // Removing all but digits drops the label and the grouping commas, so "...: 1,066,185"
        // gives 1066185.
        return Long.parseLong(text(page, id).replaceAll("[^0-9]", ""));
    }

    @Test
    public void goldPriceFollowsTheFieldsAndTheButtonClearsThePage() {
        View gold = page(0);
        // No button is pressed: each setText alone must update the result.
        field(gold, R.id.txtWeight).setText("2");
        field(gold, R.id.txtFee).setText("1000");
        field(gold, R.id.txtKarmozd).setText("200");
        field(gold, R.id.txtSood).setText("7");
        field(gold, R.id.txtTax).setText("9");
        // (1000 + 200) * (1 + 0.07 + 0.09) * 2
        assertEquals("قیمت نهایی : 2,784", text(gold, R.id.txtResult));

        // The fab clears the gold page. Concatenating the three fields makes one assertEquals with
        // "" prove that all of them are empty.
        activity.findViewById(R.id.fab).performClick();
        assertEquals("", text(gold, R.id.txtWeight) + text(gold, R.id.txtFee) + text(gold, R.id.txtKarmozd));
        assertEquals("قیمت نهایی : 0", text(gold, R.id.txtResult));
    }

    @Test
    public void loanGivesInstalmentInterestAndTotal() {
        View loan = page(1);
        field(loan, R.id.txtLoan).setText("12000000");
        field(loan, R.id.txtBenefitRate).setText("50");
        // The rate "50" is then overwritten in place with Editable.replace on its first two
        // characters, as typing over a selection does, so the page must react to edits and not
        // only to setText.
        field(loan, R.id.txtDuration).setText("12");
        // the user corrects the rate by typing over it
        field(loan, R.id.txtBenefitRate).getText().replace(0, 2, "12");
        // r = 0.01, n = 12: M = r * P * 1.01^12 / (1.01^12 - 1) = 1,066,185.46; interest 12 * M - P (float sums)
        assertEquals(1066185, amount(loan, R.id.txtAmountPart), 2);
        // Interest is 12 × 1,066,185.46 − 12,000,000 = 794,225.5, about 794,226. The tolerance of
        // 20 allows for float sums.
        assertEquals(794226, amount(loan, R.id.txtTotalBenefit), 20);
        assertEquals(12794226, amount(loan, R.id.txtTotal), 20);

        // At r = 0 the annuity formula becomes 0/0, so the exact texts check the zero-rate case:
        // 12,000,000 / 12 = 1,000,000 per instalment and no interest.
        field(loan, R.id.txtBenefitRate).getText().replace(0, 2, "0");
        assertEquals("مبلغ هر قسط : 1,000,000", text(loan, R.id.txtAmountPart));
        assertEquals("سود کل وام : 0", text(loan, R.id.txtTotalBenefit));
        assertEquals("اصل و سود وام : 12,000,000", text(loan, R.id.txtTotal));
    }

    @Test
    public void depositGivesProfitPerDayMonthAndYear() {
        View deposit = page(2);
        // With an 18 % rate the daily profit is 10,000,000 × 18 / 36500 = 4,931.5, shown as 4,931.
        field(deposit, R.id.txtValue).setText("10000000");
        field(deposit, R.id.txtBenefitRate).setText("18");
        // 10,000,000 * 18 / 36500 = 4,931.5 a day, kept whole; months of 30 and 31 days; a year of 365 days
        assertEquals("سود سپرده در روز: 4,931", text(deposit, R.id.txtSoodDay));
        // The month and year lines multiply the truncated daily figure: 4,931 × 30 = 147,930, × 31
        // = 152,861 and × 365 = 1,799,815.
        assertEquals("سود سپرده در ماه 30 روزه: 147,930", text(deposit, R.id.txtSoodMonth30));
        assertEquals("سود سپرده در ماه 31 روز: 152,861", text(deposit, R.id.txtSoodMonth31));
        assertEquals("سود سپرده در سال: 1,799,815", text(deposit, R.id.txtSoodYear));

        // 80,000,000,000 × 18 / 36500 = 39,452,054.79, shown as 39,452,054, and × 365 =
        // 14,399,999,710. Both the input and the year's profit are beyond the int range of
        // 2,147,483,647, so the page must work in long.
        field(deposit, R.id.txtValue).setText("80000000000");
        assertEquals("سود سپرده در روز: 39,452,054", text(deposit, R.id.txtSoodDay));
        assertEquals("سود سپرده در سال: 14,399,999,710", text(deposit, R.id.txtSoodYear));
    }

    @Test
    public void goldButtonFillsTodaysPriceFromTheServer() throws Exception {
        View gold = page(0);
        field(gold, R.id.txtWeight).setText("2");
        // The server is stopped in finally, even when the click or the polling throws.
        HttpServer server = TestServer.start();
        try {
            gold.findViewById(R.id.btnGetFee).performClick();
            // Polls at most 100 times with 50 ms sleeps, about 5 s, idling the main looper each
            // time so the posted response can fill the field; it stops once the field has text.
            for (int i = 0; i < 100 && text(gold, R.id.txtFee).isEmpty(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            // Delay 0 closes the server at once, without waiting for open exchanges.
            server.stop(0);
        }
        // files/gold-18k.txt keeps 34567890 rials; the page shows tomans
        assertEquals("3,456,789", text(gold, R.id.txtFee));
        // 34,567,890 / 10 = 3,456,789 tomans, and 3,456,789 × 2 = 6,913,578. The empty wage,
        // profit and tax fields therefore count as 0.
        assertEquals("قیمت نهایی : 6,913,578", text(gold, R.id.txtResult));
        // The fetch leaves the button visible.
        assertEquals(View.VISIBLE, gold.findViewById(R.id.btnGetFee).getVisibility());
    }

    @Test
    public void goldButtonOfflineSaysInternetIsNeeded() {
        View gold = page(0);
        // The shadow ConnectivityManager's default network is turned off before the click, so the
        // button's online check fails and a toast shows instead of a request.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        gold.findViewById(R.id.btnGetFee).performClick();
        assertEquals(activity.getString(R.string.need_internet), ShadowToast.getTextOfLatestToast());
    }
}
