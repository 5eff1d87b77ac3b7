package com.calrirel.pical.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.calrirel.pical.ReadingItem;
import com.calrirel.pical.Zekr;
import com.calrirel.pical.ZekrItem;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DuaRepositoryTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aChaptersLinesComeInOrderWithTheirTimes() {
        ArrayList<ZekrItem> categories = DuaRepository.getCategories(context);
        assertEquals("دعاها", categories.get(0).getLabel());
        assertEquals(3, categories.size());
        assertEquals(2, DuaRepository.countChapters(context, 1));
        assertEquals(1, DuaRepository.countChapters(context, 2));

        ReadingItem faraj = DuaRepository.getChapters(context, 1).get(0);
        assertEquals("دعای فرج", faraj.getLabel());
        assertTrue(faraj.description, faraj.description.endsWith("faraj.mp3"));
        assertEquals(faraj.description, DuaRepository.getChapterById(context, faraj.id).description);

        ArrayList<Zekr> lines = DuaRepository.getItems(context, faraj.id);
        assertEquals(8, lines.size());
        assertEquals("إلهي عظم البلاء وبرح الخفاء وانكشف الغطاء", lines.get(0).getText());
        assertEquals("خدایا، بلا بزرگ شد و پنهان آشکار گشت و پرده کنار رفت", lines.get(0).translation);
        int[] starts = new int[lines.size()];
        for (int i = 0; i < starts.length; i++) starts[i] = lines.get(i).order;
        assertEquals("[0, 8000, 15000, 24000, 33000, 45000, 56000, 66000]", java.util.Arrays.toString(starts));
    }
}
