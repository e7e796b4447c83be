/*
 * Tests RentActivity, the rental list as the home screen and drawer open it: saved conditions in
 * the "searchPreFile_rent" file become chips, and the server must return only rentals that meet
 * them. Helpers come from ChooseActivityTest (file), DetailActivityTest (waitFor) and
 * HouseActivityTest (defaultCounty, open, chips, column, row, rows, searched).
 */
package com.jalririo.dongshanriver.activity;

import static com.jalririo.dongshanriver.activity.ChooseActivityTest.file;
import static com.jalririo.dongshanriver.activity.DetailActivityTest.waitFor;
import static com.jalririo.dongshanriver.activity.HouseActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.jalririo.dongshanriver.R;
import com.jalririo.dongshanriver.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The rental list as the home screen and the drawer open it (no extras), with the rentals' own conditions. */
@RunWith(RobolectricTestRunner.class)
public class RentActivityTest {
    @Rule public final StubServerRule server = new StubServerRule();

    @Test
    public void listsTheSavedSearchAndOpensARental() throws Exception {
        // The default county is set, but a county saved in the search file is used instead.
        defaultCounty("039");
        file("searchPreFile_rent").edit().putInt("identity", 2).commit(); // 女性: the two rooms for men only drop out
        RentActivity a = open(RentActivity.class);
        assertEquals("租屋", a.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("身份：女性"), chips(a));
        assertEquals(Arrays.asList("羅東鎮雅房自租"), column(a, R.id.title));
        assertEquals(Arrays.asList("4500元"), column(a, R.id.price));
        assertEquals(View.VISIBLE, row(a, 0).findViewById(R.id.rentMark).getVisibility()); // the member's own rental

        row(a, 0).performClick();
        // A row click starts the detail with TYPE 2 and the rental's key in "04".
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(2, detail.getIntExtra("TYPE", -1));
        assertEquals("HI0003", detail.getStringExtra("04"));
    }

    /** Each saved condition gives its chip, and the server keeps to them. */
    @Test
    public void aChipPerSavedConditionAndTheServerKeepsToThem() throws Exception {
        defaultCounty("039");
        // One chip per saved condition, in a fixed order: a price floor of 20000 with no ceiling
        // reads "20,000元 - 不限", and roomUp 2 with roomDown 4 reads "2房 - 4房".
        file("searchPreFile_rent").edit().putString("county", "021").putString("priceUp", "20000").putString("roomUp", "2")
                .putString("roomDown", "4").putString("grandUp", "20").putString("floorUp", "5").putString("floorDown", "10")
                .putInt("identity", 1).putBoolean("pet", true).putBoolean("cook", true).putBoolean("smart", false).commit();
        RentActivity a = open(RentActivity.class);
        assertEquals(Arrays.asList("臺北市", "20,000元 - 不限", "2房 - 4房", "20坪 - 不限", "5樓 - 10樓", "身份：男性",
                "養寵物：有", "開伙：需要", "智慧搜尋：關閉"), chips(a));
        assertEquals(Arrays.asList("大安區整層住家"), column(a, R.id.title));

        // Two more conditions and a new search leave no rental, so the warning shows and the list
        // is empty.
        file("searchPreFile_rent").edit().putBoolean("census", true).putBoolean("term", true).commit();
        searched(a);
        waitFor(() -> a.findViewById(R.id.warning).getVisibility() == View.VISIBLE);
        assertEquals(0, rows(a));
        assertTrue(chips(a).containsAll(Arrays.asList("遷戶籍：需要", "短期租屋：是")));
        // The search also writes 2 as searchType in the "searchTypeSetting" file.
        assertEquals(2, file("searchTypeSetting").getInt("searchType", -1));
    }
}
