/*
 * Checks the city lookups against the bundled data. It reads an Iranian region or a foreign city
 * by id, with display name and coordinates, and checks the fixed list of starting regions and
 * searches by name. The names helper prints each result as its local name, or its city name when
 * it has none, followed by its id. One string therefore checks order, names and ids together.
 */
package com.calrirel.pical.data;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.calrirel.pical.LocationSettings;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CityRepositoryTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static String names(ArrayList<LocationSettings> list) {
        StringBuilder b = new StringBuilder();
        // A null localName falls back to cityName. Entries are joined by spaces and the trailing
        // space is trimmed.
        for (LocationSettings l : list) b.append(l.localName != null ? l.localName : l.cityName).append(l.id).append(' ');
        return b.toString().trim();
    }

    @Test
    public void regionByIdAndTheIntroRegions() {
        LocationSettings tehran = CityRepository.getRegionById(context, 299);
        assertEquals("تهران ، تهران", tehran.getDisplayName());
        // Coordinates are compared within 1e-9, so they must match the stored degrees exactly.
        assertEquals(35.6892, tehran.getLatitude(), 1e-9);
        assertEquals(51.389, tehran.getLongitude(), 1e-9);
        // The expected order follows the names, not the ids, as 130, 230, 13 shows.
        assertEquals("اصفهان130 اهواز230 تبریز13 تهران299 شیراز445 مشهد651", names(CityRepository.getAllRegions(context)));

        LocationSettings mecca = CityRepository.getForeignCityById(context, 1);
        // A foreign city's display name is its country first, then the city.
        assertEquals("عربستان سعودی ، مکه", mecca.getDisplayName());
        assertEquals(39.8262, mecca.getLongitude(), 1e-9);
    }

    @Test
    public void searchFindsPersianSpellingsFromArabicLettersAndRanksCities() {
        // Arabic kaf and yeh, stored with the Persian letters
        ArrayList<LocationSettings> kish = CityRepository.searchRegionsSorted(context, "كيش");
        assertEquals("کیش341", names(kish));
        // the id a search gives is the one getRegionById reads back
        assertEquals("کیش", CityRepository.getRegionById(context, kish.get(0).id).localName);
        // a region of a city whose name starts with the text first, then the city's own region
        assertEquals("بهارستان131 اصفهان130", names(CityRepository.searchRegionsSorted(context, "اصفهان")));
        // Foreign cities are searched by their Latin name, and a lower-case prefix is enough.
        assertEquals("لندن11", names(CityRepository.searchForeignCities(context, "lond")));
    }
}
