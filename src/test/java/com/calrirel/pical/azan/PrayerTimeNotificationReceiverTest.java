/*
 * Drives the prayer-time broadcast receiver directly and checks what it starts. The azan alarm for
 * a prayer slot opens the azan screen, whose label and recited text follow the prayer and the
 * sound's position, and a slot with no azan starts nothing. Other cases make the chosen sound
 * files fail to load and check that the azan screen and the pre-azan warning screen still come up.
 * A last case checks that an azan screen for a prayer without azan leaves the media volume alone.
 * The shared helper fire returns the next started activity and removes it from the application's
 * queue.
 */
package com.calrirel.pical.azan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.calrirel.pical.ActivityAzanTime;
import com.calrirel.pical.ActivityPreAzanTime;
import com.calrirel.pical.AppPrefs;
import com.calrirel.pical.R;

import java.io.FileNotFoundException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PrayerTimeNotificationReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Calls onReceive synchronously with the azan action and the slot in the prayer_type extra,
     * then takes the next activity the application started. Null means the receiver started none.
     * Each call pops one intent, so a later call never sees an earlier one.
     */
    private Intent fire(int slot) {
        new PrayerTimeNotificationReceiver().onReceive(app,
                new Intent(PrayerTimeNotificationReceiver.azanAction).putExtra("prayer_type", slot));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void theAzanAlarmOpensTheAzanScreenForItsPrayerAndASlotSetToOffOpensNothing() throws Exception {
        // Every media source reports an 18000 ms duration and no preparation delay, so the shadow
        // player can prepare the built-in sound and its position moves with the looper clock.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(18000, 0));
        Intent started = fire(2);
        assertEquals(ActivityAzanTime.class.getName(), started.getComponent().getClassName());
        ActivityAzanTime screen = Robolectric.buildActivity(ActivityAzanTime.class, started).setup().get();
        String label = ((TextView) screen.findViewById(R.id.txtPrayLabel)).getText().toString();
        // Only the text before the first " به افق " is compared with the prayer's title, so
        // whatever follows that marker in the label does not matter here.
        assertEquals(AzanUtils.getAdhanTitle(2), label.substring(0, label.indexOf(" به افق ")));
        TextView recited = screen.findViewById(R.id.azanText);
        assertEquals("اللهُ أَکْبَر", recited.getText().toString());
        // the built-in sound's second line starts at 0:02
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        // Idling 2.5 s of looper time moves the player past the second line's start. The loop then
        // idles again for up to 5 s of wall time, 50 ms apart, until the text stops starting with
        // the first line's opening word. This covers an update that is posted after the first
        // idle.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end
                && recited.getText().toString().startsWith("اللهُ"); Thread.sleep(50))
            shadowOf(Looper.getMainLooper()).idle();
        assertEquals("أَشْهَدُ أَنْ لا إِلهَ إِلَّا الله", recited.getText().toString());

        // Slot 1 plays no azan by default, so the same alarm for it starts no activity and fire
        // returns null.
        assertNull(fire(1));
    }

    @Test
    public void aMissingSoundFileLeavesTheAzanAndWarningScreensUpWithoutSound() {
        // as Android does, the player refuses a start before it is prepared
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        AppPrefs.setIntPref(app, "notification_id_2", 4); // a downloaded azan whose file is gone
        // Any player given this path fails with FileNotFoundException when its data source is set,
        // so it is never prepared. With the ASSERT behaviour set above, a later start on it would
        // fail the test.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, Uri.parse(AzanUtils.getAzanDirectory(app) + "azan2.mp3")), new FileNotFoundException());
        ActivityAzanTime azan = Robolectric.buildActivity(ActivityAzanTime.class, fire(2)).setup().get();
        // The first recited line is still shown even though no sound plays.
        assertEquals("اللهُ أَکْبَر", ((TextView) azan.findViewById(R.id.azanText)).getText().toString());

        // The failing path set on the next line is the file this test expects for pre-azan choice
        // 2.
        AppPrefs.setIntPref(app, "pre_notification_id_2", 2);
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, Uri.parse(AzanUtils.getPreAzanDirectory(app) + "salavat.mp3")), new FileNotFoundException());
        // The pre-azan alarm carries the slot and pre_adhan_time, here 10. The warning screen is
        // built from the intent that onReceive started.
        new PrayerTimeNotificationReceiver().onReceive(app, new Intent(PrayerTimeNotificationReceiver.preAzanAction)
                .putExtra("prayer_type", 2).putExtra("pre_adhan_time", 10));
        ActivityPreAzanTime warning = Robolectric.buildActivity(ActivityPreAzanTime.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The warning label is the fixed prefix followed by the prayer's title, with nothing after
        // it.
        assertEquals("هشدار قبل از " + AzanUtils.getAdhanTitle(2), ((TextView) warning.findViewById(R.id.txtPrayLabel)).getText().toString());
    }

    @Test
    public void theAzanScreenOfAPrayerWithoutAzanLeavesTheMediaVolumeAsItWas() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Volume 7 is set first, so any change the screen makes on create and fails to undo by
        // destroy would show in the assertion.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        // slot 1 plays no azan unless one is chosen
        Robolectric.buildActivity(ActivityAzanTime.class, new Intent(app, ActivityAzanTime.class).putExtra("prayId", 1)).setup().destroy();
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
