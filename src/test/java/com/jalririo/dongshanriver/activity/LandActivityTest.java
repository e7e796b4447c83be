/*
 * Checks LandActivity with the helpers from HouseActivityTest: paging by twenty, the counter of
 * rows seen, and the menu's links to the land search and the map browse. Loads are awaited with
 * waitFor, and the request log of the stub server rule shows which page was asked for.
 */
package com.jalririo.dongshanriver.activity;

import static com.jalririo.dongshanriver.activity.ChooseActivityTest.file;
import static com.jalririo.dongshanriver.activity.DetailActivityTest.waitFor;
import static com.jalririo.dongshanriver.activity.HouseActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalririo.dongshanriver.R;
import com.jalririo.dongshanriver.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The land list as the home screen and the drawer open it (no extras): 21 listings in 宜蘭 page by 20. */
@RunWith(RobolectricTestRunner.class)
public class LandActivityTest {
    @Rule public final StubServerRule server = new StubServerRule();

    @Test
    public void pagesByTwentyUpToTheEndAndCountsTheRowsSeen() throws Exception {
        defaultCounty("039");
        LandActivity a = open(LandActivity.class);
        assertEquals("土地", a.getSupportActionBar().getTitle());
        assertEquals("共21筆結果", ShadowToast.getTextOfLatestToast());
        // The first page stops at 20 of the 21 results.
        assertEquals(20, rows(a));
        RecyclerView list = a.findViewById(R.id.recyclerView);
        TextView counter = a.findViewById(R.id.scrollInfo);
        // Idles the main looper so work left over from the first load runs before the scroll.
        shadowOf(Looper.getMainLooper()).idle();

        // A scroll far past the end asks for the next page, beginRow 20, which brings row 21.
        list.scrollBy(0, 100000);
        waitFor(() -> rows(a) == 21);
        assertTrue(server.server().logLines().stream().anyMatch(l -> l.startsWith("GET /app/land_json {beginRow=20,")));
        shadowOf(Looper.getMainLooper()).idle();
        // Scrolling again at 21 of 21 only toasts the end, and the counter shows rows seen over
        // the total.
        list.scrollBy(0, 100000);
        assertEquals("已無更多結果。", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, counter.getVisibility());
        assertEquals("21/21", counter.getText().toString());
        assertEquals("羅東鎮農地", ((TextView) row(a, 0).findViewById(R.id.title)).getText());
    }

    @Test
    public void menuOpensTheSearchForLandAndTheLandMap() throws Exception {
        defaultCounty("039");
        LandActivity a = open(LandActivity.class);
        shadowOf(a).clickMenuItem(R.id.action_requirement);
        assertEquals(SearchActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Land writes searchType 1, where the house list wrote 0.
        assertEquals(1, file("searchTypeSetting").getInt("searchType", -1));

        shadowOf(a).clickMenuItem(R.id.action_map_list);
        ShadowActivity.IntentForResult map = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MapListActivity.class.getName(), map.intent.getComponent().getClassName());
        // The map browse is started for a result and told type HF.
        assertEquals("HF", map.intent.getStringExtra("type"));
        // The map browse's pickers write the same saved search; coming back by its home button reloads.
        file("searchPreFile_land").edit().putString("priceUp", "1000").commit();
        // RESULT_OK reloads the list with the priceUp written above, which leaves 11 rows.
        shadowOf(a).receiveResult(map.intent, android.app.Activity.RESULT_OK, null);
        waitFor(() -> rows(a) == 11);
    }
}
