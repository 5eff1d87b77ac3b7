package com.calrirel.pical.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrirel.pical.R;
import com.calrirel.pical.utils.FontConfig;
import com.calrirel.util.FontManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuItemViewTest {

    @Test
    public void showsItsXmlAttributesInTheAppFont() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        MenuItemView item = new MenuItemView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.icon, "@drawable/selectable_item_bk_no_mask_semi")
                .addAttribute(R.attr.text, "Qibla")
                .addAttribute(R.attr.textColor, "#ff112233")
                .addAttribute(R.attr.textSize, "20px").build());

        TextView title = item.findViewById(R.id.txtTitle);
        assertEquals("Qibla", title.getText().toString());
        assertEquals(0xff112233, title.getCurrentTextColor());
        assertEquals(20f, title.getTextSize(), 0f);
        assertSame(FontManager.getTypeface(activity, FontConfig.fontFile), title.getTypeface());
        assertNotNull(((ImageView) item.findViewById(R.id.imgIcon)).getDrawable());
    }
}
