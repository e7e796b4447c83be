package com.jalririo.dongshanriver.activity;

import static com.jalririo.dongshanriver.activity.ChooseActivityTest.file;
import static com.jalririo.dongshanriver.activity.DetailActivityTest.waitFor;
import static com.jalririo.dongshanriver.activity.HouseActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.Marker;
import com.jalririo.dongshanriver.R;
import com.jalririo.dongshanriver.StubServerRule;
import com.jalririo.dongshanriver.fragment.BuildMapFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The new-build list as the home screen and the drawer open it (no extras); no default county yet means all of them. */
@RunWith(RobolectricTestRunner.class)
public class BuildActivityTest {
    /**
     * The server data are reset before the test, so the two listings and their columns are fixed.
     */
    @Rule public final StubServerRule server = new StubServerRule();

    @Test
    public void listsNewBuildsOpensOneAndShowsTheSearchOnAMap() throws Exception {
        BuildActivity a = open(BuildActivity.class);
        assertEquals("新建案", a.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("980萬起", "價格未定"), column(a, R.id.price));
        assertEquals(Arrays.asList("25坪起", "40坪起"), column(a, R.id.ground));

        row(a, 1).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(3, detail.getIntExtra("TYPE", -1));
        assertEquals("2", detail.getStringExtra("00"));

        shadowOf(a).clickMenuItem(R.id.action_map);
        Fragment map = a.getSupportFragmentManager().findFragmentByTag("map");
        assertTrue(map instanceof BuildMapFragment);
        // Waits until the sheet view is gone from the map fragment before its markers are read.
        waitFor(() -> map.getView().findViewById(R.id.sheet) == null);
        List<Marker> markers = field(field(map, "map"), "markers");
        assertEquals(2, markers.size());

        // A new search while the map shows reloads both (a build with 2 or 3 rooms meets "3 rooms or more").
        file("searchPreFile_build").edit().putString("roomUp", "3").commit();
        // After the search returns, the stored search type must read 3 and the list must shrink to
        // one row before the map is checked again.
        searched(a);
        assertEquals(3, file("searchTypeSetting").getInt("searchType", -1));
        waitFor(() -> rows(a) == 1);
        // The fragment is looked up again by its "map" tag, since the reload may have put a new
        // one there.
        Fragment again = a.getSupportFragmentManager().findFragmentByTag("map");
        waitFor(() -> again.getView().findViewById(R.id.sheet) == null);
        assertEquals(1, HouseActivityTest.<List<?>>field(field(again, "map"), "markers").size());
    }
}
