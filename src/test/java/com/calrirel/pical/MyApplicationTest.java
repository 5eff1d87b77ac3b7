/*
 * Checks that starting the application hands a charge library the market id read from the bundled
 * settings asset. Success is a debug log line naming a request URL that contains that id.
 */
package com.calrirel.pical;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void startInitialisesTheChargeLibraryWithTheMarketIdOfTheSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);
        InputStream in = app.getAssets().open("settings/local.json");
        // The \A delimiter makes Scanner return the whole asset as one token, which is parsed as a
        // JSON object and read under the key as given.
        String marketId = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next())
                .getString("1wZxT1JVoFDKwLOtW+KPVg==");
        // The library's first request, made on its own thread, names the market id.
        String expected = "http://127.0.0.1:8765/v2/gateways/" + marketId + "/23";
        boolean requested = false;
        // Polls the log up to 100 times, sleeping 50 ms after each pass, about 5 s in all, and
        // stops early once a matching line is seen.
        for (int i = 0; i < 100 && !requested; i++, Thread.sleep(50))
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ApiClientDebug"))
                requested |= item.msg.equals(expected);
        assertTrue(requested);
    }
}
