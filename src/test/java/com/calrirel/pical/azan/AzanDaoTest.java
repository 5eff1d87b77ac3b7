package com.calrirel.pical.azan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.calrirel.pical.publicevents.AzanLoader;
import com.calrirel.pical.publicevents.WarningLoader;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AzanDaoTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static String list(ArrayList<AzanSound> sounds) {
        StringBuilder b = new StringBuilder();
        for (AzanSound s : sounds) b.append(s.id).append(s.downloaded ? "+" : "").append(' ');
        return b.toString().trim();
    }

    @Test
    public void azanListWithOneSoundMarkedInstalled() {
        assertEquals("0+ 1+ 2+ 3+ 4 5", list(AzanDao.loadAll(context)));
        AzanSound sound = AzanDao.findById(context, 5);
        assertTrue(sound.url, sound.url.endsWith("azan3.mp3"));
        assertEquals(9, sound.getLocalizedTime().split(",").length);
        assertEquals("", AzanDao.findById(context, 0).getLocalizedTime());
        assertNull(AzanDao.findById(context, 9));

        sound.downloaded = true;
        AzanDao.updateInstalled(context, sound);
        assertEquals("0+ 1+ 2+ 3+ 4 5+", list(AzanDao.loadAll(context)));
        // the catalogue in publicEvents.db is apart
        assertEquals("0+ 1+ 2+ 3+ 4 5", list(AzanLoader.getAzans(context)));
    }

    @Test
    public void warningSoundsWithOneMarkedInstalled() {
        AzanItem salavat = AzanDao2.getById(context, 2);
        assertEquals("صلوات", salavat.title);
        assertTrue(salavat.url, salavat.url.endsWith("salavat.mp3"));
        salavat.downloaded = true;
        AzanDao2.setInstalled(context, salavat);
        StringBuilder b = new StringBuilder();
        for (AzanItem i : AzanDao2.getAll(context)) b.append(i.id).append(i.downloaded ? "+ " : " ");
        assertEquals("1+ 2+ 3 ", b.toString());
        assertEquals(3, WarningLoader.getWarnings(context).size());
    }
}
