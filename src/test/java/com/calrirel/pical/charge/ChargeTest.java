/*
 * Exercises the phone top-up screens against a local HTTP server started once for the class.
 * Buying by phone must dial a USSD code built from the chosen product, and buying online must open
 * a relay page carrying the purchase as JSON. Invalid numbers must be refused with a message, and
 * the internet packages of the number's carrier must be listed, picked and bought. Work done off
 * the main thread is awaited by polling the main looper with short sleeps, through nextStarted and
 * a similar loop. The server field and its start and stop methods are static so DateCheckTest can
 * reuse them.
 */
package com.calrirel.pical.charge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;

import localserver.TestServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.calrirel.pical.R;

@RunWith(RobolectricTestRunner.class)
public class ChargeTest {

    /**
     * Shared by every test in the class and, through the static start and stop methods, by other
     * test classes. It is null after stopServer.
     */
    static HttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Other builds on this machine may hold the port for a while.
        server = TestServer.start();
    }

    @AfterClass
    public static void stopServer() {
        // stop(0) closes the server without waiting for open exchanges. Clearing the field lets a
        // later startServer set it again.
        server.stop(0);
        server = null;
    }

    /**
     * Runs the main looper until the application has started an activity other than the permission request (the
     * library's requests run on threads).
     */
    static Intent nextStarted(int tries) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = null;
        // Makes up to tries attempts, 25 ms apart, so 200 tries wait about 5 s. With 1 try it
        // checks once after a single idle, which is how the tests assert that nothing started.
        for (int i = 0; i < tries && intent == null; i++, Thread.sleep(25)) {
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(app).getNextStartedActivity();
            // Only one permission request per try is skipped. The intent after it is taken as the
            // result even if it is null, and in that case the loop tries again.
            if (intent != null && intent.getAction().endsWith("REQUEST_PERMISSIONS"))
                intent = shadowOf(app).getNextStartedActivity();
        }
        return intent;
    }

    static ActivityCharge chargeScreen(String phone) {
        // CALL_PHONE is granted up front so the purchase path already holds it when it dials.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        ActivityCharge activity = Robolectric.buildActivity(ActivityCharge.class).setup().get();
        ((TextView) activity.findViewById(R.id.txtPhone)).setText(phone);
        return activity;
    }

    @Test
    public void byPhoneDialsTheUssdOfTheTableForAnMciTopUp() throws Exception {
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM operator is set on the shadow TelephonyManager before the screen is built, and
        // the expected USSD code below depends on it.
        shadowOf(telephony).setSimOperator("43211");
        ActivityCharge activity = chargeScreen("09121234567");
        // Clicking the price spinner opens its dropdown as a popup. After idling, that dropdown's
        // ListView is the latest popup window's content, and position 1 is chosen from it.
        activity.findViewById(R.id.spPrice).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        rows.performItemClick(null, 1, 1);
        activity.findViewById(R.id.btnPurchase).performClick();

        Intent call = nextStarted(200);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // product 8 (MCI card, 20,000) is on the *788*97 row: channel 2, operator 100, user, market 7, product, zeros, phone
        assertEquals("*788*97*1244942100000000000070008000009121234567*20000#", call.getData().getSchemeSpecificPart());
    }

    @Test
    public void onlinePostsThePurchaseAndOpensTheRelayPageWithTheServersGateway() throws Exception {
        // The dashes in the number are expected to be stripped, so the posted JSON carries
        // 09121234567.
        ActivityCharge activity = chargeScreen("0912-123-4567");
        activity.findViewById(R.id.btnPurchaseOnline).performClick();

        // The relay page is the started intent's data. Its path without the query is the relay
        // script, url names the server's gateway, and data holds the JSON.
        Uri relay = nextStarted(200).getData();
        assertEquals("http://127.0.0.1:8765/v2/postdata.php", relay.buildUpon().clearQuery().build().toString());
        assertEquals("http://127.0.0.1:8765/v2/bank", relay.getQueryParameter("url"));
        String data = relay.getQueryParameter("data");
        // Fields are matched as substrings, so key order and any extra fields do not matter, and
        // the message argument prints the whole JSON on failure. No price was picked here, and
        // 10000 with product 13 is expected.
        assertTrue(data, data.contains("\"phone\":\"09121234567\"") && data.contains("\"market\":\"7\"")
                && data.contains("\"amount\":\"10000\"") && data.contains("\"product\":\"13\""));
    }

    @Test
    public void theDirectChoiceOrdersTheCarriersDirectTopUpWithAmaze() throws Exception {
        // Spaces in the number are expected to be dropped the same way dashes are.
        ActivityCharge activity = chargeScreen("0935 123 4567");
        activity.findViewById(R.id.chkAmaze).performClick();
        activity.findViewById(R.id.spPrice).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 2, 2);
        activity.findViewById(R.id.rdbDirect).performClick();
        // Choosing direct must uncheck the card radio, so the two act as one choice.
        assertFalse(((RadioButton) activity.findViewById(R.id.rdbCard)).isChecked());
        activity.findViewById(R.id.btnPurchaseOnline).performClick();

        // product 41: Irancell's direct top-up with amaze
        String data = nextStarted(200).getData().getQueryParameter("data");
        // Position 2 in the price list gives an amount of 50000.
        assertTrue(data, data.contains("\"amount\":\"50000\"") && data.contains("\"product\":\"41\""));
    }

    @Test
    public void anInvalidNumberIsRefusedWithItsMessage() throws Exception {
        ActivityCharge activity = chargeScreen("0812345678");
        // Ten digits that do not form a valid number are refused before any intent starts.
        activity.findViewById(R.id.btnPurchase).performClick();

        // String.valueOf turns a null error into "null", so a missing error fails the comparison
        // instead of throwing.
        assertEquals("شماره تلفن صحیح نیست!", String.valueOf(((TextView) activity.findViewById(R.id.txtPhone)).getError()));
        assertNull(nextStarted(1));

        // ten characters, eight of them digits
        ((TextView) activity.findViewById(R.id.txtPhone)).setText("0912-345-6");
        activity.findViewById(R.id.btnPurchase).performClick();
        assertEquals("شماره تلفن صحیح نیست!", String.valueOf(((TextView) activity.findViewById(R.id.txtPhone)).getError()));
        assertNull(nextStarted(1));
    }

    @Test
    public void internetPackagesOfTheNumbersCarrierArePickedShownAndBought() throws Exception {
        ActivityChargeInternet screen = Robolectric.buildActivity(ActivityChargeInternet.class).setup().get();
        // Polls up to 200 times, 25 ms apart, until the screen has set packageGroups. That gives
        // about 5 s for the package list to load.
        for (int i = 0; i < 200 && screen.packageGroups == null; i++, Thread.sleep(25))
            shadowOf(Looper.getMainLooper()).idle();
        ((TextView) screen.findViewById(R.id.txtPhone)).setText("09121234567");
        screen.findViewById(R.id.btnSelectPackage).performClick();

        // The picker is started for a result. Its intent is taken from the screen to build the
        // picker, and the result is handed back later with receiveResult.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        ActivitySelectPackage picker = Robolectric.buildActivity(ActivitySelectPackage.class, pick).setup().get();
        RecyclerView list = picker.findViewById(R.id.listview);
        // Only groups of the number's carrier are listed, one header each.
        assertEquals("[همراه اول، هفتگی, همراه اول، ماهانه]", texts(list, R.id.lblListHeader).toString());
        // Clicking the first header expands it. After idling, its packages sit at children 1 and
        // 2, so child 2 is the second package.
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[یک هفته ۱ گیگابایت, یک هفته ۳ گیگابایت]", texts(list, R.id.txtName).toString());
        list.getChildAt(2).performClick();

        // The picker's result intent is passed to the screen as RESULT_OK, as the system would
        // deliver it on return.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("یک هفته ۳ گیگابایت", ((TextView) screen.findViewById(R.id.txtName)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.cardInternetRow).getVisibility());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        screen.findViewById(R.id.btnPurchase).performClick();
        // The purchase is saved to history under the phone number before the call starts.
        assertEquals("09121234567", ChargeHistory.loadHistory(screen).get(0).displayName);
        // Internet packages dial a code that contains *5202*.
        assertTrue(nextStarted(200).getData().getSchemeSpecificPart().contains("*5202*"));
    }

    /**
     * Collects the text of the given view id from the list's attached children only, skipping rows
     * that lack that view. It therefore sees just the rows the RecyclerView has laid out.
     */
    static ArrayList<String> texts(RecyclerView list, int id) {
        ArrayList<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(id);
            if (text != null)
                texts.add(text.getText().toString());
        }
        return texts;
    }
}
