package com.calrirel.util;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.calrirel.pical.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DrawableCacheTest {

    @Test
    public void aTintReachesNoOtherUseOfTheDrawable() {
        Context context = RuntimeEnvironment.getApplication();
        int icon = R.drawable.abc_ic_menu_copy_mtrl_am_alpha;
        Drawable primary = DrawableCache.getTintedDrawable(context, icon, R.color.colorPrimary);
        Drawable accent = DrawableCache.getTintedDrawable(context, icon, R.color.colorAccent);

        assertNotEquals(primary.getColorFilter(), accent.getColorFilter());
        assertNull(ContextCompat.getDrawable(context, icon).getColorFilter());
    }
}
