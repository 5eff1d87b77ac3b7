package com.calrirel.pical.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Filter;

import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchableBaseQuickAdapterTest {

    private static class Adapter extends SearchableBaseQuickAdapter<String, BaseViewHolder> {
        Adapter(List<String> data) {
            super(0, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
        }
    }

    private static List<String> shown(Adapter adapter) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) rows.add(adapter.getItem(i));
        return rows;
    }

    private static void filter(Adapter adapter, String query) throws InterruptedException {
        final boolean[] done = {false};
        adapter.getFilter().filter(query, new Filter.FilterListener() {
            @Override
            public void onFilterComplete(int count) {
                done[0] = true;
            }
        });
        for (int i = 0; i < 500 && !done[0]; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void queryNarrowsTheRowsAndReplacedDataIsWhatAnEmptyQueryBringsBack() throws Exception {
        Adapter adapter = new Adapter(new ArrayList<>(Arrays.asList("Nowruz", "عید فطر", "Sizdah bedar nowruz")));
        filter(adapter, "NOWRUZ");
        assertEquals(Arrays.asList("Nowruz", "Sizdah bedar nowruz"), shown(adapter));
        filter(adapter, "فطر");
        assertEquals(Arrays.asList("عید فطر"), shown(adapter));

        adapter.replaceData(Arrays.asList("Yalda", "Mehregan"));
        filter(adapter, "");
        assertEquals(Arrays.asList("Yalda", "Mehregan"), shown(adapter));
    }
}
