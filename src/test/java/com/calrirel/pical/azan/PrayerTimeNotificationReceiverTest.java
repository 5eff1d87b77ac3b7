package com.calrirel.pical.azan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.calrirel.pical.ActivityAzanTime;
import com.calrirel.pical.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class PrayerTimeNotificationReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent fire(int slot) {
        new PrayerTimeNotificationReceiver().onReceive(app,
                new Intent(PrayerTimeNotificationReceiver.azanAction).putExtra("prayer_type", slot));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void theAzanAlarmOpensTheAzanScreenForItsPrayerAndASlotSetToOffOpensNothing() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(18000, 0));
        Intent started = fire(2);
        assertEquals(ActivityAzanTime.class.getName(), started.getComponent().getClassName());
        ActivityAzanTime screen = Robolectric.buildActivity(ActivityAzanTime.class, started).setup().get();
        String label = ((TextView) screen.findViewById(R.id.txtPrayLabel)).getText().toString();
        assertEquals(AzanUtils.getAdhanTitle(2), label.substring(0, label.indexOf(" به افق ")));
        TextView recited = (TextView) screen.findViewById(R.id.azanText);
        assertEquals("اللهُ أَکْبَر", recited.getText().toString());
        // the built-in sound's second line starts at 0:02
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end
                && recited.getText().toString().startsWith("اللهُ"); Thread.sleep(50))
            shadowOf(Looper.getMainLooper()).idle();
        assertEquals("أَشْهَدُ أَنْ لا إِلهَ إِلَّا الله", recited.getText().toString());

        assertNull(fire(1));
    }
}
