/*
 * Checks HouseTypeListObject, built from the application context and a search type, which turns
 * picked type keys into the filter's URL form. Each key is wrapped in "*" and the keys are joined
 * with "-". A group key expands into its member keys, and "all" or an empty pick gives "all". The
 * full lists must hold groups followed by their members.
 */
package com.jalririo.dongshanriver.tools;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The type filter's URL form, which the list screens send as B0.
 */
@RunWith(RobolectricTestRunner.class)
public class HouseTypeListObjectTest {

    /**
     * The Robolectric application is needed because the type lists come from resources.
     */
    private HouseTypeListObject types(int searchType) {
        return new HouseTypeListObject(RuntimeEnvironment.getApplication(), searchType);
    }

    @Test
    public void allOrNothingGivesAll() {
        assertEquals("all", types(0).houseTypeToUrlForm(new String[]{"all"}));
        assertEquals("all", types(1).houseTypeToUrlForm(new String[0]));
    }

    @Test
    public void groupExpandsToItsMembersAndSingleTypesStayAlone() {
        HouseTypeListObject house = types(0);
        String[] members = house.getSubKeyArray("house");
        // The expected text is built from the group's members, so that the test does not fix their
        // keys; members a and b would give "*a*-*b*".
        StringBuilder expected = new StringBuilder();
        for (String key : members) {
            expected.append(expected.length() == 0 ? "" : "-").append('*').append(key).append('*');
        }
        assertEquals(expected.toString(), house.houseTypeToUrlForm(new String[]{"house"}));
        String second = members[1];
        // A member and a single type stay as picked, in the given order.
        assertEquals("*" + second + "*-*D*", house.houseTypeToUrlForm(new String[]{second, "D"}));
        // A member is at level 2, with its group as motherTag.
        assertEquals(2, house.checkIndexLevel(second).level);
        assertEquals("house", house.checkIndexLevel(second).motherTag);
    }

    @Test
    public void fullListsHoldGroupsFollowedByTheirMembers() {
        HouseTypeListObject rent = types(2);
        // The name and key lists run side by side: "all", then a group, then the group's members.
        assertEquals(rent.getIndexFull().length, rent.getIndexKeyFull().length);
        assertEquals("all", rent.getIndexKeyFull()[0]);
        assertEquals("house", rent.getIndexKeyFull()[1]);
        assertEquals(rent.getSubKeyArray("house")[0], rent.getIndexKeyFull()[2]);
    }
}
