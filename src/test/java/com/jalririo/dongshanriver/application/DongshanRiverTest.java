/*
 * Checks the static lookups on the application class, which read the app's resource arrays, so the
 * Robolectric runner must create the real application first. Unknown county codes give "錯誤", a
 * null location or resource id 0. Unknown township codes give "" for the name but "錯誤" for the
 * county. The array test walks every county and checks that its township names and codes line up.
 */
package com.jalririo.dongshanriver.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.android.gms.maps.model.LatLng;
import com.jalririo.dongshanriver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The county and township lookups, read through the app's own resources.
 */
@RunWith(RobolectricTestRunner.class)
public class DongshanRiverTest {

    @Test
    public void countyLookupsGiveNameLocationAndErrorForUnknown() {
        // The lookups read through the running application, so it must be the app's own class.
        assertEquals(DongshanRiver.class, RuntimeEnvironment.getApplication().getClass());
        assertEquals("宜蘭縣", DongshanRiver.countyCodeToName("039"));
        assertEquals("金門縣", DongshanRiver.countyCodeToName("082"));
        assertEquals("錯誤", DongshanRiver.countyCodeToName("999"));
        // A null code is handled like an unknown one instead of throwing.
        assertEquals("錯誤", DongshanRiver.countyCodeToName(null));
        LatLng yilan = DongshanRiver.countyCodeToLocation("039");
        // The 0.3-degree tolerance checks only that the point lies near the county.
        assertEquals(24.7, yilan.latitude, 0.3);
        assertEquals(121.7, yilan.longitude, 0.3);
        assertNull(DongshanRiver.countyCodeToLocation("999"));
    }

    @Test
    public void townshipLookupsFollowEmptyKnownAndUnknownCodes() {
        // An empty township code means the whole county, shown as "全部".
        assertEquals("全部", DongshanRiver.townshipCodeToName(""));
        assertEquals("宜蘭市", DongshanRiver.townshipCodeToName("260"));
        assertEquals("大安區", DongshanRiver.townshipCodeToName("106"));
        assertEquals("", DongshanRiver.townshipCodeToName("999"));
        assertEquals("021", DongshanRiver.townshipCodeToCountyCode("106"));
        assertEquals("臺北市", DongshanRiver.townshipCodeToCountyName("106"));
        assertEquals("錯誤", DongshanRiver.townshipCodeToCountyCode("999"));
        assertEquals("錯誤", DongshanRiver.townshipCodeToCountyName("999"));
    }

    @Test
    public void countyTownshipArraysLineUpWithTheirCounty() {
        android.content.res.Resources res = RuntimeEnvironment.getApplication().getResources();
        // Resource id 0 marks a county with no township array.
        assertEquals(0, DongshanRiver.countyCodeToTownshipResourcesID("999"));
        assertEquals(0, DongshanRiver.countyCodeToTownshipCodeResourcesID("999"));
        String[] counties = res.getStringArray(R.array.countyCode);
        for (String county : counties) {
            String[] names = res.getStringArray(DongshanRiver.countyCodeToTownshipResourcesID(county));
            String[] codes = res.getStringArray(DongshanRiver.countyCodeToTownshipCodeResourcesID(county));
            assertEquals("全部", names[0]);
            // The names array has an extra "全部" in front, so names[i + 1] pairs with codes[i]. The
            // county code is the message, to name the county that fails.
            assertEquals(county, codes.length + 1, names.length);
            for (int i = 0; i < codes.length; i++) {
                assertEquals(county, DongshanRiver.townshipCodeToCountyCode(codes[i]));
                assertEquals(names[i + 1], DongshanRiver.townshipCodeToName(codes[i]));
            }
        }
    }

    @Test
    public void rentTypeAndSmallHelpers() {
        assertEquals("套房", DongshanRiver.rentObjectTypeCodeToName("0"));
        assertEquals("錯誤", DongshanRiver.rentObjectTypeCodeToName("?"));
        // Only whole numbers parse: "1.5" is rejected, "-3" accepted.
        assertEquals(false, DongshanRiver.isStringToIntegerParsable("1.5"));
        assertEquals(true, DongshanRiver.isStringToIntegerParsable("-3"));
        // cutHead drops the first element: 2 elements in, 1 out.
        assertEquals(1, DongshanRiver.cutHead(new String[]{"全部", "宜蘭市"}).length);
    }
}
