/*
 * Looks up location records in the bundled database and maps each row into a LocationSettings.
 * Domestic regions come from a join of the state, city and region tables, and foreign cities come
 * from the single tblForeign table. Every method opens its own FixedDataHelper, runs one query,
 * copies the columns by position, closes the cursor and helper, and returns, so nothing is kept
 * between calls. The single lookups return null when no row matches, and the list methods return
 * an empty list.
 */
package com.calrirel.pical.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.calrirel.pical.LocationSettings;
import com.calrirel.util.PersianCharUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CityRepository {

    /**
     * Binds the id as a string parameter. Because of the inner joins, a region whose city or state
     * row is missing is not found. Latitude and longitude reach the setters as the raw column
     * strings.
     */
    public static LocationSettings getRegionById(Context context, int regionId) {
        LocationSettings item = null;
        FixedDataHelper db = new FixedDataHelper(context);
        SQLiteDatabase database = db.getReadableDatabase();
        String query = "select s.Name,c.Name,r.Name,r.lat,r.lon,r.id from tblState s  inner join tblCity c on s.id=c.stateId inner join tblRegion r  on c.id=r.cityID where r.id=?  ";
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(regionId)});
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            item = new LocationSettings();
            item.provinceName = cursor.getString(0);
            item.cityName = cursor.getString(1);
            item.localName = cursor.getString(2);
            item.setLatitudeKey(cursor.getString(3));
            item.setLongitudeKey(cursor.getString(4));
            item.id = cursor.getInt(5);
        }
        cursor.close();
        db.close();
        database.close();
        return item;
    }

    /**
     * Returns only the six region ids listed in the query, ordered by city name, rather than every
     * row of tblRegion.
     */
    public static ArrayList<LocationSettings> getAllRegions(Context context) {
        ArrayList<LocationSettings> allItems = new ArrayList<>();
        FixedDataHelper db = new FixedDataHelper(context);
        SQLiteDatabase database = db.getReadableDatabase();
        String query = "select s.Name,c.Name,r.Name,r.lat,r.lon,r.id from tblState s  inner join tblCity c on s.id=c.stateId inner join tblRegion r  on c.id=r.cityID where r.id in (299,651,130,13,445,230) order by c.Name ASC";
        Cursor cursor = database.rawQuery(query, null);
        while (cursor.moveToNext()) {
            LocationSettings r = new LocationSettings();
            r.provinceName = cursor.getString(0);
            r.cityName = cursor.getString(1);
            r.localName = cursor.getString(2);
            r.setLatitudeKey(cursor.getString(3));
            r.setLongitudeKey(cursor.getString(4));
            r.id = cursor.getInt(5);
            allItems.add(r);
        }
        cursor.close();
        db.close();
        database.close();
        return allItems;
    }

    /**
     * Wraps the text in % so it matches anywhere in the country or city name, in either language
     * column. A % or _ inside the text also acts as a wildcard, and a null query becomes the
     * literal pattern %null% through string concatenation.
     */
    public static ArrayList<LocationSettings> searchForeignCities(Context context, String query) {
        query = "%" + query + "%";
        ArrayList<LocationSettings> allItems = new ArrayList<>();
        FixedDataHelper db = new FixedDataHelper(context);
        SQLiteDatabase database = db.getReadableDatabase();
        String querySql = "select id,country_fa,city_fa,lat,long,timeZone from tblForeign  where country_fa like ? or country_en like ? or city_fa like ? or city_en like ? order by country_fa collate nocase";
        Cursor cursor = database.rawQuery(querySql, new String[]{query, query, query, query});
        while (cursor.moveToNext()) {
            LocationSettings r = new LocationSettings();
            // Foreign rows fill countryName and timeZoneName instead of the province and local
            // names, so those region fields stay unset.
            r.countryName = cursor.getString(1);
            r.timeZoneName = cursor.getString(5);
            r.cityName = cursor.getString(2);
            r.setLatitudeKey(cursor.getString(3));
            r.setLongitudeKey(cursor.getString(4));
            r.id = cursor.getInt(0);
            allItems.add(r);
        }
        cursor.close();
        db.close();
        database.close();
        return allItems;
    }

    /**
     * Reads the same table as searchForeignCities but with a different select order (city,
     * country, lat, long, id, timeZone), so the column indexes below follow this list.
     */
    public static LocationSettings getForeignCityById(Context context, int regionId) {
        LocationSettings item = null;
        FixedDataHelper db = new FixedDataHelper(context);
        SQLiteDatabase database = db.getReadableDatabase();
        String query = "select city_fa,country_fa,lat,long,id,timeZone from tblForeign  where id=?  ";
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(regionId)});
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            item = new LocationSettings();
            item.cityName = cursor.getString(0);
            item.countryName = cursor.getString(1);
            item.setLatitudeKey(cursor.getString(2));
            item.setLongitudeKey(cursor.getString(3));
            item.id = cursor.getInt(4);
            item.timeZoneName = cursor.getString(5);
        }
        cursor.close();
        db.close();
        database.close();
        return item;
    }

    /**
     * Searches city and region names with two spellings of the query, one from persianToArabic and
     * one from arabicToPersian, so text typed with either form of the letters still matches. Ranks
     * are set row by row and the list is sorted only after the database is closed.
     */
    public static ArrayList<LocationSettings> searchRegionsSorted(Context context, String query) {
        String arabicQuery = PersianCharUtils.persianToArabic(query);
        String persianQuery = PersianCharUtils.arabicToPersian(query);
        String query1 = "%" + arabicQuery + "%";
        String query2 = "%" + persianQuery + "%";

        ArrayList<LocationSettings> allItems = new ArrayList<>();
        FixedDataHelper db = new FixedDataHelper(context);
        SQLiteDatabase database = db.getReadableDatabase();
        String querySql = "select s.Name,c.Name,r.Name,r.lat,r.lon,r.id from tblState s  inner join tblCity c on s.id=c.stateId inner join tblRegion r  on c.id=r.cityID where (c.Name like ? or r.Name like ?) or (c.Name like ? or r.Name like ?) collate nocase";
        Cursor cursor = database.rawQuery(querySql, new String[]{query1, query1, query2, query2});
        // counter gives positive ranks in cursor order, starting at 1, so rows with no special
        // match sort behind the 0 and -1 rows.
        int counter = 1;
        while (cursor.moveToNext()) {
            LocationSettings r = new LocationSettings();
            r.provinceName = cursor.getString(0);
            r.cityName = cursor.getString(1);
            r.localName = cursor.getString(2);
            r.setLatitudeKey(cursor.getString(3));
            r.setLongitudeKey(cursor.getString(4));
            r.id = cursor.getInt(5);
            // Rank: cities whose name starts with the search text first, then the city's own region, then the rest in order
            if (!TextUtils.isEmpty(query)) {
                r.rank = counter;
                counter++;
                // Example: the query X with rows (city Xa, local Y), (city A, local A) and (city
                // B, local C), in that order, gets ranks -1, 0 and 3. The equality test runs
                // first, so a region named like its city keeps 0 even when the city name starts
                // with the query.
                if (TextUtils.equals(r.cityName, r.localName)) {
                    r.rank = 0;
                } else {
                    if (r.cityName.startsWith(arabicQuery) || r.cityName.startsWith(persianQuery)) {
                        r.rank = -1;
                    }
                }
            }

            allItems.add(r);
        }
        cursor.close();
        db.close();
        database.close();
        // Collections.sort is stable, so rows with equal rank keep their cursor order. The
        // comparator compares ranks with explicit branches rather than subtracting them.
        Collections.sort(allItems, new Comparator<LocationSettings>() {
            @Override
            public int compare(LocationSettings lhs, LocationSettings rhs) {
                return (lhs.rank == rhs.rank ? 0 : (lhs.rank > rhs.rank ? 1 : -1));
            }
        });
        return allItems;
    }
}
