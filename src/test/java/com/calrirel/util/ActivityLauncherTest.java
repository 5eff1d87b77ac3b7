package com.calrirel.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.calrirel.pical.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ActivityLauncherTest {

    @Test
    public void theCallersIntentKeepsItsExtrasAndDataAndTheScreenSlidesIn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Uri uri = Uri.parse("content://media/external/images/1");
        Intent intent = new Intent().putExtra("type", 2).setData(uri);

        ActivityLauncher.startActivityForResultWithTransition(activity, Activity.class, intent, 110, true);

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Activity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(2, started.intent.getIntExtra("type", 0));
        assertEquals(uri, started.intent.getData());
        assertEquals(110, started.requestCode);
        assertEquals(R.anim.slide_in_child_bottom, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
    }
}
