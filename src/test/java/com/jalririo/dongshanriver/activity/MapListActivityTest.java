package com.jalririo.dongshanriver.activity;

import static com.jalririo.dongshanriver.activity.ChooseActivityTest.file;
import static com.jalririo.dongshanriver.activity.DetailActivityTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.jalririo.dongshanriver.R;
import com.jalririo.dongshanriver.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The clustered map as the type lists open it (extra "type"), on a device in 羅東 (Robolectric's location shadow),
 * its townships found by the geocoder stand-in (stubs/geocoder).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MapListActivityTest {
    @Rule public final StubServerRule server = new StubServerRule();

    MapListActivity a;
    GoogleMap map;
    ClusterManager<?> clusters;

    MapListActivity open(String type) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(24.6788);
        here.setLongitude(121.7690);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        a = Robolectric.buildActivity(MapListActivity.class, new Intent(app, MapListActivity.class).putExtra("type", type)).setup().visible().get();
        waitFor(() -> field(a, "mClusterManager") != null);
        map = field(a, "mMap");
        clusters = field(a, "mClusterManager");
        return a;
    }

    static <T> T field(Object o, String name) {
        try {
            return HouseActivityTest.field(o, name);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    List<Marker> markers() {
        return field(map, "markers");
    }

    int items() {
        return clusters.getAlgorithm().getItems().size();
    }

    /** Taps the shown marker of a cluster (cluster true) or of a single listing. */
    void tap(boolean cluster) {
        DefaultClusterRenderer<?> r = (DefaultClusterRenderer<?>) clusters.getRenderer();
        for (Marker m : new ArrayList<>(markers()))
            if (cluster ? r.getCluster(m) != null : r.getClusterItem(m) != null) {
                clusters.onMarkerClick(m);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the card's animation
                return;
            }
        fail("no such marker");
    }

    static String text(MapListActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Seven of the nine land listings of 羅東鎮 are in view: six close together make one cluster, one stands alone. */
    @Test
    public void showsTheListingsInViewAsClustersAndOpensThem() throws Exception {
        open("HF");
        assertEquals("Example地圖找地", a.getSupportActionBar().getTitle());
        waitFor(() -> items() == 7 && markers().size() == 2);
        assertEquals("宜蘭縣", text(a, R.id.countyTextView));
        assertEquals("羅東鎮", text(a, R.id.townshipTextView));
        assertTrue(server.server().logLines().stream().anyMatch(l -> l.startsWith("GET /app/map_json {type=HF, townshipCode=265, far=24.6")));

        tap(false);
        assertEquals(View.VISIBLE, a.findViewById(R.id.objectCard).getVisibility());
        assertEquals("羅東鎮農地", text(a, R.id.title));
        assertEquals("宜蘭縣 羅東鎮", text(a, R.id.county));
        assertEquals("300坪", text(a, R.id.ground));
        assertEquals("900萬", text(a, R.id.price));
        a.findViewById(R.id.objectCard).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(1, detail.getIntExtra("TYPE", -1));
        assertEquals("1", detail.getStringExtra("00"));
        assertTrue(detail.getStringExtra("URL").contains("land_json?A1=039&companyCode=C01&sellerCode=S01&ID=HF0001"));
        tap(false);
        assertEquals(View.GONE, a.findViewById(R.id.objectCard).getVisibility());

        tap(true);
        ListView list = a.findViewById(R.id.objectListView);
        assertEquals(View.VISIBLE, a.findViewById(R.id.objectListCard).getVisibility());
        assertEquals(6, list.getAdapter().getCount());
        list.performItemClick(null, 2, 2);
        detail = shadowOf(a).getNextStartedActivity();
        assertEquals("HF000" + detail.getStringExtra("00"), detail.getStringExtra("04"));
        a.findViewById(R.id.objectClose).performClick();
        list.performItemClick(null, 2, 2); // while the list leaves the screen its rows open nothing
        assertNull(shadowOf(a).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, a.findViewById(R.id.objectInformationArea).getVisibility());
    }

    /** The price picker stores its keys in the saved land search and narrows the map; the clear menu empties both files. */
    @Test
    public void pricePickerNarrowsTheMapAndClearWidensItAgain() throws Exception {
        open("HF");
        waitFor(() -> items() == 7);
        a.findViewById(R.id.priceButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        NumberPicker up = a.findViewById(R.id.numberPicker_0), down = a.findViewById(R.id.numberPicker_1);
        List<String> keys = Arrays.asList(a.getResources().getStringArray(R.array.priceKey));
        up.setValue(keys.indexOf("800"));
        down.setValue(keys.indexOf("1000"));
        a.findViewById(R.id.OK).performClick();
        assertEquals("800", file("searchPreFile_land").getString("priceUp", null));
        assertEquals("1000", file("searchPreFile_land").getString("priceDown", null));
        assertEquals("總價：800萬 - 1,000萬", text(a, R.id.priceTextView));
        waitFor(() -> items() == 3 && markers().size() == 3); // 820, 900 and 950萬, too few to cluster

        shadowOf(a).clickMenuItem(R.id.action_requirement_clear);
        assertTrue(file("searchPreFile_land").getAll().isEmpty());
        waitFor(() -> items() == 7);
    }

    /** A township picked from the lists is looked up by name; the map moves there and shows its listings. */
    @Test
    public void townshipPickedFromTheListsMovesTheMap() throws Exception {
        open("HF");
        waitFor(() -> items() == 7);
        a.findViewById(R.id.countyButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ((ListView) a.findViewById(R.id.listView_0)).performItemClick(null, 0, 0); // 宜蘭縣
        ListView townships = a.findViewById(R.id.listView_1);
        int dongshan = Arrays.asList(a.getResources().getStringArray(R.array.townshipCode039)).indexOf("269");
        assertEquals("冬山鄉", townships.getAdapter().getItem(dongshan));
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        townships.performItemClick(null, dongshan, dongshan);
        // both lookups wait for the background; the map and its texts change only with their answers
        assertEquals(24.6788, map.getCameraPosition().target.latitude, 1e-6);
        background.runAll();
        waitFor(background::hasQueuedTasks); // the map stopped at 冬山鄉 and asks which township that is
        assertEquals("羅東鎮", text(a, R.id.townshipTextView));
        ShadowPausedAsyncTask.overrideExecutor(null);
        background.runAll();
        waitFor(() -> "冬山鄉".equals(text(a, R.id.townshipTextView)) && items() == 5);
        assertEquals(24.636, map.getCameraPosition().target.latitude, 1e-6);
    }

    /** Cleared before the map is ready (no location permission yet): with no region to ask for, the load fails quietly. */
    @Test
    public void clearingBeforeTheMapIsReadyLoadsNothing() {
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        Application app = RuntimeEnvironment.getApplication();
        a = Robolectric.buildActivity(MapListActivity.class, new Intent(app, MapListActivity.class).putExtra("type", "HF")).setup().get();
        shadowOf(a).clickMenuItem(R.id.action_requirement_clear);
        background.runAll(); // throws what the load throws
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, a.findViewById(R.id.mapLoadingCard).getVisibility());
    }

    /** A second map screen's list leaves the first screen's rows to the first screen. */
    @Test
    public void eachScreensListRowsComeFromThatScreen() throws Exception {
        MapListActivity first = open("HF");
        waitFor(() -> items() == 7 && markers().size() == 2);
        tap(true);
        ListView list = first.findViewById(R.id.objectListView);
        open("HF");
        waitFor(() -> items() == 7 && markers().size() == 2);
        tap(true);
        assertSame(first, list.getAdapter().getView(0, null, list).getContext());
    }
}
