/*
 * Drives the tasbih counter and its zekr picker through their screens. The counter is started,
 * drawn once and counted with full horizontal drags. Its FAB opens the picker for result; the
 * picker's choice is fed back through receiveResult, and the repository is checked for what was
 * stored. The tests cover the built-in zekr's phrase changes and wrap, adding and picking a zekr
 * with target 5, refusing an empty name, and protecting the built-in zekr.
 */
package com.calrirel.pical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrirel.pical.zekr.ZekrRecord;
import com.calrirel.pical.zekr.ZekrRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TasbihTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the counter as the main menu does and draws its window once, as the screen would. */
    private static ActivityTasbih startTasbih() {
        ActivityTasbih tasbih = Robolectric.buildActivity(ActivityTasbih.class).setup().get();
        idle();
        View root = tasbih.getWindow().getDecorView();
        // The size comes from the layout done in setup; a zero width or height would make
        // createBitmap throw.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        return tasbih;
    }

    /** Full drags of the beads, each one count. */
    private static void drag(Activity activity, int times) {
        View beads = activity.findViewById(R.id.tasbih);
        for (int i = 0; i < times; i++) {
            // Each count is a down at x=10 and an up at x=1000 on the same y=100, with no move
            // events between them.
            beads.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
            beads.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1000, 100, 0));
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the picker with the intent the counter's FAB starts it with. */
    private static ActivitySelectZekr openPicker(ActivityTasbih tasbih) {
        tasbih.findViewById(R.id.fab).performClick();
        ShadowActivity.IntentForResult started = shadowOf(tasbih).getNextStartedActivityForResult();
        // The FAB must start the picker for result with request code 120; the picker is built from
        // the intent it was started with.
        assertEquals(120, started.requestCode);
        ActivitySelectZekr picker = Robolectric.buildActivity(ActivitySelectZekr.class, started.intent).setup().get();
        idle();
        return picker;
    }

    private static View row(ActivitySelectZekr picker, int position) {
        RecyclerView list = picker.findViewById(R.id.listview);
        // The row must be bound, so the list must already be laid out; an unbound position gives
        // null and this line throws.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void builtInZekrMovesToItsSecondPhraseAfter34AndWrapsAt100() {
        ActivityTasbih tasbih = startTasbih();
        drag(tasbih, 34);
        assertEquals(tasbih.getString(R.string.zekr1), text(tasbih, R.id.zekr));
        // The count shows Persian digits, while the target label below uses Latin digits.
        assertEquals("۳۴", text(tasbih, R.id.count));
        drag(tasbih, 1);
        // The 35th drag moves to the second phrase with count 1 and a target of 33.
        assertEquals(tasbih.getString(R.string.zekr2), text(tasbih, R.id.zekr));
        assertEquals("۱", text(tasbih, R.id.count));
        assertEquals("33 مرتبه", text(tasbih, R.id.times));
        drag(tasbih, 65);
        // 34 + 1 + 65 = 100 drags bring it back to the first phrase at count 0, with its target of
        // 34.
        assertEquals(tasbih.getString(R.string.zekr1), text(tasbih, R.id.zekr));
        assertEquals("۰", text(tasbih, R.id.count));
        assertEquals("34 مرتبه", text(tasbih, R.id.times));
    }

    @Test
    public void zekrAddedWithTarget5IsListedPickedAndWrapsAfter5Counts() {
        ActivityTasbih tasbih = startTasbih();
        ActivitySelectZekr picker = openPicker(tasbih);
        // Opens the add form and fills name, content and a target of 5 before confirming.
        picker.findViewById(R.id.btnAdd).performClick();
        idle();
        ((TextView) picker.findViewById(R.id.txtName)).setText("صلوات");
        ((TextView) picker.findViewById(R.id.txtContent)).setText("اللهم صل علی محمد");
        ((TextView) picker.findViewById(R.id.txtCount)).setText("5");
        picker.findViewById(R.id.btnOk).performClick();
        idle();

        // Turning the device recreates the picker with its one list.
        picker = Robolectric.buildActivity(ActivitySelectZekr.class, picker.getIntent()).setup().recreate().get();
        idle();
        assertEquals(1, ((ViewGroup) picker.findViewById(R.id.list_container)).getChildCount());
        // Position 0 is the built-in zekr, so the one just added is at position 1.
        View added = row(picker, 1);
        assertEquals("اللهم صل علی محمد", ((TextView) added.findViewById(R.id.txtContent)).getText().toString());
        added.performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        // The picker's result intent goes back to the counter, which then shows the chosen
        // content.
        shadowOf(tasbih).receiveResult(picker.getIntent(), Activity.RESULT_OK,
                shadowOf(picker).getResultIntent());
        assertEquals("اللهم صل علی محمد", text(tasbih, R.id.zekr));
        drag(tasbih, 4);
        assertEquals("۴", text(tasbih, R.id.count));
        // Four drags show 4, and the fifth reaches the target of 5 and wraps to 0.
        drag(tasbih, 1);
        assertEquals("۰", text(tasbih, R.id.count));
    }

    @Test
    public void emptyNameIsRefused() {
        ActivitySelectZekr picker = openPicker(startTasbih());
        picker.findViewById(R.id.btnAdd).performClick();
        idle();
        ((TextView) picker.findViewById(R.id.txtContent)).setText("سبحان الله");
        picker.findViewById(R.id.btnOk).performClick();
        idle();
        // An empty name shows the toast and keeps the form open, and getAllZekrs with true returns
        // nothing, so nothing was stored.
        assertEquals("هنوز نامی برای ذکر ننوشتی!", ShadowToast.getTextOfLatestToast());
        assertTrue(picker.findViewById(R.id.txtName).isShown());
        assertTrue(ZekrRepository.getAllZekrs(RuntimeEnvironment.getApplication(), true).isEmpty());
    }

    @Test
    public void builtInZekrCannotBeEditedOrDeleted() {
        ActivitySelectZekr picker = openPicker(startTasbih());
        row(picker, 0).performLongClick();
        idle();
        // A long click on the built-in row opens no edit form, so its name field is absent.
        assertNull(picker.findViewById(R.id.txtName));
        // Even a direct delete through the repository leaves the built-in zekr first and not
        // editable.
        ZekrRepository.deleteZekr(picker, ZekrRepository.getZekrById(picker, ZekrRepository.DEFAULT_ID));
        ZekrRecord first = ZekrRepository.getAllZekrs(picker, false).get(0);
        assertEquals(ZekrRepository.DEFAULT_ID, first.id);
        assertFalse(first.editable);
    }
}
