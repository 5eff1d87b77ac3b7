/*
 * Runs the splash screen under Robolectric and checks that, once its reveal has played out, the
 * splash finishes and starts the intro screen in a new task.
 */
package com.calrirel.pical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivitySplashTest {

    @Test
    public void theRevealEndsInTheIntro() {
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        // Advances the main looper's clock in 100 ms steps, up to 100 steps (10 seconds of
        // simulated time), and stops as soon as the splash is finishing.
        for (int i = 0; i < 100 && !splash.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(splash.isFinishing());
        Intent intro = shadowOf(splash).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());
        assertTrue((intro.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
