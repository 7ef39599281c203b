/*
 * Opens ZoneDatabase on the application context and checks its answers for the first province row,
 * for the cities of province 1, and for names looked up by code. Each cursor is closed once it has
 * been read, and the database at the end.
 */
package com.obvinor.puss.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The bundled zone database answers the queries of ProvincesDialog and PussProfileActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class ZoneDatabaseTest {

    @Test
    public void provincesCitiesAndCityNames() {
        ZoneDatabase database = new ZoneDatabase(RuntimeEnvironment.getApplication());
        Cursor provinces = database.getProvinceCursor();
        assertTrue(provinces.moveToFirst());
        // the dialog opens on the cities of province key 1
        assertEquals(1, provinces.getInt(provinces.getColumnIndex(ZoneDatabase.ProSort)));
        provinces.close();

        Cursor cities = database.getCityCursor();
        boolean provinceOneHasCity = false;
        while (cities.moveToNext()) {
            // With |= the flag stays true once any row matches, while the loop still reads every
            // row.
            provinceOneHasCity |= cities.getInt(cities.getColumnIndex(ZoneDatabase.ProID)) == 1;
        }
        cities.close();
        assertTrue(provinceOneHasCity);

        assertEquals("深圳市", database.currentCity(440300));
        // Code 1 gives the nationwide name rather than a city.
        assertEquals("全国", database.currentCity(1));
        database.close();
    }
}
