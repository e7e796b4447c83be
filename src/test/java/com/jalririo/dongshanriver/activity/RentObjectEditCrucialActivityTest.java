/*
 * Tests for the crucial-items tab of the rental editor, opened from the list with request code 99.
 * One test edits an expired rental, moves its map point and switches it on, which spends the
 * member's free point. Another adds a rental through the region, type and road choosers and the
 * map, then moves on to the picture tab. The rest check the rules for switching on, which depend
 * on the stored balance and the rental's period, and the deposit cap. They also check that the
 * road is required or not depending on the type. A separate test checks that the road list keeps
 * its rows until the filter result is shown.
 */
package com.jalririo.dongshanriver.activity;

import static com.jalririo.dongshanriver.activity.RentFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.jalririo.dongshanriver.R;
import com.jalririo.dongshanriver.StubServerRule;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

@RunWith(RobolectricTestRunner.class)
public class RentObjectEditCrucialActivityTest {
    /**
     * The rule supplies a server with fresh data for every test, so points spent in one test are
     * back in the next.
     */
    @Rule public final StubServerRule server = new StubServerRule();

    private Rent319Activity list() {
        login();
        Rent319Activity rent = Robolectric.buildActivity(Rent319Activity.class).setup().get();
        // The list holds two rentals: row 0 has a running period and row 1 (MY0002) has an expired
        // one.
        waitFor(() -> ((RecyclerView) rent.findViewById(R.id.recyclerView)).getAdapter().getItemCount() == 2);
        return rent;
    }

    private ActivityController<RentObjectEditCrucialActivity> edit(Rent319Activity rent, int row) {
        row((RecyclerView) rent.findViewById(R.id.recyclerView), row).performClick();
        ActivityController<RentObjectEditCrucialActivity> c = open(rent, RentObjectEditCrucialActivity.class, 99);
        // Waits for the rental's data, since the tab fills its fields only after loading.
        waitFor(() -> c.get().object != null);
        return c;
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String shown(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void roadListKeepsItsRowsUntilTheTypedFilterIsShown() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ChooseFilterActivity.class)
                .putExtra("type", 5).putExtra("countyCode", "039").putExtra("townshipCode", "260");
        ChooseFilterActivity road = Robolectric.buildActivity(ChooseFilterActivity.class, i).setup().get();
        ListView roads = road.findViewById(R.id.houseList1);
        // The road list loads asynchronously; five roads are expected for this township.
        waitFor(() -> roads.getAdapter() != null && roads.getAdapter().getCount() == 5);
        // Android filters on a thread of its own (Robolectric's Filter does all at once): its part alone
        Method filtering = Filter.class.getDeclaredMethod("performFiltering", CharSequence.class);
        filtering.setAccessible(true);
        // Runs only the filtering step and not the publishing step, so the adapter must still show
        // all five rows.
        filtering.invoke(((Filterable) roads.getAdapter()).getFilter(), "中山");
        assertEquals(5, roads.getAdapter().getCount());
        // Robolectric filters at once, so typing shows the two matches straight away.
        type(road, R.id.filterEdit, "中山");
        assertEquals(2, roads.getAdapter().getCount());
    }

    @Test
    public void editsAnExpiredRentalMovesItsPointAndSwitchesItOn() throws Exception {
        Rent319Activity rent = list();
        ActivityController<RentObjectEditCrucialActivity> c = edit(rent, 1);
        RentObjectEditCrucialActivity e = c.get();
        // An expired rental shows its up-time block with the period that has passed.
        assertEquals(View.VISIBLE, e.findViewById(R.id.upTimeBlock).getVisibility());
        assertEquals("20230101 ~ 20230131", shown(e, R.id.upTimePeriod));
        // When an existing rental is edited, its region cannot be changed.
        assertFalse(e.findViewById(R.id.countyButton).isEnabled());
        type(e, R.id.nameEdit, "羅東鎮透天店面(整修後)");

        // Location permission is granted first, so the map button opens the chooser instead of
        // asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        e.findViewById(R.id.mapButton).performClick();
        ActivityController<MapChooseActivity> map = open(e, MapChooseActivity.class, 0x7001);
        // The map opens on the stored point, and the label shows its latitude.
        waitFor(() -> shown(map.get(), R.id.latTextView).equals("緯度：24.678"));
        ((SupportMapFragment) map.get().getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(m -> m.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(24.6791, 121.7682), 17)));
        // Moving the camera updates the label, which shows that the screen tracks the map centre.
        waitFor(() -> shown(map.get(), R.id.latTextView).equals("緯度：24.6791"));
        map.get().findViewById(R.id.pointButton).performClick();
        // The chosen point comes back through `onActivityResult` and fills the latitude and
        // longitude fields.
        back(e, map);
        assertEquals("121.7682", shown(e, R.id.lngEdit));

        // its period has passed: switching on warns of the point, and confirming leaves with 0
        ((RadioButton) e.findViewById(R.id.on)).setChecked(true);
        // The confirming dialog is tagged "dialog" in lower case, unlike the picker on the basic
        // tab.
        press(dialog(e, "dialog"), R.id.positive);
        assertEquals(0, back(rent, c));
        JSONObject saved = rental(server.server(), "MY0002");
        waitFor(() -> saved.optString("HI57").equals("1"));
        assertEquals("羅東鎮透天店面(整修後)|24.6791", saved.getString("HI05") + "|" + saved.getString("HI93"));
        // Switching on starts a new period that ends 30 days from today, written as yyyyMMdd; for
        // example 20240101 gives 20240131.
        assertEquals(LocalDate.now().plusDays(30).format(DateTimeFormatter.BASIC_ISO_DATE), saved.getString("HI82"));
        // Switching on spent the member's only free point.
        assertEquals("0", server.server().data().getJSONObject("rentPoints").getJSONObject(MEMBER).getString("rent_freePoint"));
        RecyclerView rows = rent.findViewById(R.id.recyclerView);
        // The list reloads after the result and shows row 1 as listed.
        waitFor(() -> text(row(rows, 1), R.id.ground).equals("40坪　上架中"));
    }

    @Test
    public void addsARentalWithRegionRoadTypeAndMapPoint() throws Exception {
        Rent319Activity rent = list();
        shadowOf(rent).clickMenuItem(R.id.action_add);
        ActivityController<RentObjectEditCrucialActivity> adding = open(rent, RentObjectEditCrucialActivity.class, 99);
        RentObjectEditCrucialActivity add = adding.get();
        assertEquals("新　增", shown(add, R.id.nextButton));
        type(add, R.id.roomEdit, "1");   // counts typed before the choosers return stay
        type(add, R.id.toiletEdit, "1");

        add.findViewById(R.id.countyButton).performClick();
        // The region chooser uses request 1 and takes two picks, county then township, before it
        // finishes.
        ActivityController<ChooseBackActivity> region = open(add, ChooseBackActivity.class, 1);
        pick(region.get().findViewById(R.id.houseList1), 0);   // 宜蘭縣
        pick(region.get().findViewById(R.id.houseList1), 0);   // 宜蘭市
        back(add, region);
        assertEquals("宜蘭縣 宜蘭市", shown(add, R.id.countyButton));

        add.findViewById(R.id.typeButton).performClick();
        // The type chooser uses request 2; its second row is 雅房.
        ActivityController<ChooseBackActivity> kind = open(add, ChooseBackActivity.class, 2);
        pick(kind.get().findViewById(R.id.houseList1), 1);   // 雅房
        back(add, kind);
        assertEquals("雅房", shown(add, R.id.typeButton));

        add.findViewById(R.id.roadButton).performClick();
        ActivityController<ChooseFilterActivity> road = open(add, ChooseFilterActivity.class, 5);
        // The road chooser is given the county chosen before it, so it lists that area's roads.
        assertEquals("039", road.get().getIntent().getStringExtra("countyCode"));
        ListView roads = road.get().findViewById(R.id.houseList1);
        waitFor(() -> roads.getAdapter() != null && roads.getAdapter().getCount() == 5);
        type(road.get(), R.id.filterEdit, "中山");
        // Filtering posts its result, so the test waits for the two matches.
        waitFor(() -> roads.getAdapter().getCount() == 2);
        pick(roads, 1);
        back(add, road);
        assertEquals("中山路二段", shown(add, R.id.roadButton));

        type(add, R.id.nameEdit, "宜蘭市雅房");
        type(add, R.id.priceEdit, "6000");
        type(add, R.id.depositEdit, "12000");
        type(add, R.id.addressEdit, "25號");
        type(add, R.id.groundEdit, "6");

        // the map point: the address is looked up (stubs/geocoder) and the map goes to 宜蘭市, the point chosen there comes back
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        add.findViewById(R.id.mapButton).performClick();
        PausedExecutorService background = new PausedExecutorService();
        // New AsyncTasks go to a paused executor, so the address lookup is held while the loading
        // card is checked.
        ShadowPausedAsyncTask.overrideExecutor(background);
        ActivityController<MapChooseActivity> map = open(add, MapChooseActivity.class, 0x7001);
        // The address sent to the map joins county, township, road and number with no spaces.
        assertEquals("宜蘭縣宜蘭市中山路二段25號", map.get().getIntent().getStringExtra("address"));
        // the address is looked up in the background while the loading card shows
        assertEquals(View.VISIBLE, map.get().findViewById(R.id.mapLoadingCard).getVisibility());
        // The default executor comes back before the held task runs, so later tasks are not held.
        ShadowPausedAsyncTask.overrideExecutor(null);
        background.runAll();
        // The township label fills in once the looked-up point has been shown.
        waitFor(() -> shown(map.get(), R.id.townshipTextView).equals("宜蘭市"));
        map.get().findViewById(R.id.pointButton).performClick();
        back(add, map);
        assertEquals("24.757", shown(add, R.id.latEdit));

        add.findViewById(R.id.nextButton).performClick();
        // Adding asks for confirmation before it sends the new rental.
        press(dialog(add, "dialog"), R.id.positive);
        waitFor(add::isFinishing);
        assertEquals("新增成功", ShadowToast.getTextOfLatestToast());
        JSONObject added = rental(server.server(), "MY0003");
        // The stored fields show the chosen type code, the township, road and number, the map
        // latitude and the deposit, with the rental switched on; the last part joins HI10, HI11
        // and HI12, including the room and toilet counts typed first.
        assertEquals("宜蘭市雅房|E|260|中山路二段|25號|24.757|12000|1|1-0-1", String.join("|", added.getString("HI05"), added.getString("HI17"),
                added.getString("HI65"), added.getString("HI194"), added.getString("HI06"), added.getString("HI93"), added.getString("HI64"), added.getString("HI57"),
                added.getString("HI10") + "-" + added.getString("HI11") + "-" + added.getString("HI12")));
        // A new rental that is switched on spends the free point in the same way.
        assertEquals("0", server.server().data().getJSONObject("rentPoints").getJSONObject(MEMBER).getString("rent_freePoint"));
        // the new rental's keys open its picture tab
        assertEquals(98, back(rent, adding));
        // The list opens the picture tab with the new id as "04".
        assertEquals("MY0003", open(rent, RentObjectEditPictureActivity.class, 98).get().getIntent().getStringExtra("04"));
    }

    @Test
    public void switchingOnNeedsAPointOrARunningPeriod() {
        Rent319Activity rent = list();
        // no points and off: "on" cannot be chosen
        RuntimeEnvironment.getApplication().getSharedPreferences("login_my319", 0).edit().putString("rentBalance", "0").commit();
        RentObjectEditCrucialActivity broke = edit(rent, 1).get();
        // With no points and the rental off, the "on" button is disabled and "off" stays chosen.
        assertFalse(broke.findViewById(R.id.on).isEnabled());
        assertTrue(((RadioButton) broke.findViewById(R.id.off)).isChecked());

        // a point, an expired period, and the warning declined: it stays off, and shows off
        RuntimeEnvironment.getApplication().getSharedPreferences("login_my319", 0).edit().putString("rentBalance", "1").commit();
        RentObjectEditCrucialActivity expired = edit(rent, 1).get();
        ((RadioButton) expired.findViewById(R.id.on)).setChecked(true);
        // Declining the warning sets the state back, so onOff stays "0" and the radio group shows
        // off.
        press(dialog(expired, "dialog"), R.id.negative);
        assertEquals("0", expired.onOff);
        assertTrue(((RadioButton) expired.findViewById(R.id.off)).isChecked());

        // a running period switches off and on again without a warning
        RentObjectEditCrucialActivity running = edit(rent, 0).get();
        ((RadioButton) running.findViewById(R.id.off)).setChecked(true);
        // Switching a running rental off changes onOff without asking.
        assertEquals("0", running.onOff);
        ((RadioButton) running.findViewById(R.id.on)).setChecked(true);
        // No dialog tagged "dialog" exists, so `dialog` returns null.
        assertNull(dialog(running, "dialog"));
        assertEquals("1", running.onOff);
    }

    @Test
    public void depositIsCappedAndTheRoadIsRequiredByType() {
        Rent319Activity rent = list();
        shadowOf(rent).clickMenuItem(R.id.action_add);
        RentObjectEditCrucialActivity add = open(rent, RentObjectEditCrucialActivity.class, 99).get();
        // The deposit cannot be typed until there is a price.
        assertFalse(add.findViewById(R.id.depositEdit).isEnabled());
        type(add, R.id.priceEdit, "5000");
        type(add, R.id.depositEdit, "12000");
        // The deposit is capped at twice the price: a price of 5000 allows at most 10000, while in
        // the add test a price of 6000 keeps 12000.
        assertEquals("10000", shown(add, R.id.depositEdit));
        assertEquals("10000", add.deposit);
        add.findViewById(R.id.depositDiscussCheck).performClick();
        // Checking "deposit by discussion" stores "-1" and locks the field.
        assertEquals("-1", add.deposit);
        assertFalse(add.findViewById(R.id.depositEdit).isEnabled());

        type(add, R.id.nameEdit, "車位出租");
        // Choosers are skipped by feeding their results straight to `onActivityResult` with their
        // request codes.
        add.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("countyCode", "039").putExtra("townshipCode", "260"));
        // a parking space (D) needs no road, but still its area
        add.onActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("typeCode", "D"));
        // For a parking space the road label changes to the second road string.
        assertEquals(add.getString(R.string.object_road_2), shown(add, R.id.roadButtonText));
        add.findViewById(R.id.roadButton).performClick();
        // The road chooser is then opened with clearCode set.
        assertTrue(shadowOf(add).getNextStartedActivityForResult().intent.getBooleanExtra("clearCode", false));
        add.findViewById(R.id.mapButton).performClick();
        // The map can still be opened with no road.
        assertEquals(MapChooseActivity.class.getName(), shadowOf(add).getNextStartedActivityForResult().intent.getComponent().getClassName());
        add.findViewById(R.id.nextButton).performClick();
        assertNull(dialog(add, "dialog"));
        // The area is still missing, so the missing-field toast shows and no confirmation opens.
        assertEquals("必填類別請確實填寫。", ShadowToast.getTextOfLatestToast());
        type(add, R.id.groundEdit, "3");
        add.findViewById(R.id.nextButton).performClick();
        // Once the area is filled in, the confirmation opens, which shows the road is not
        // required.
        DialogFragment confirm = dialog(add, "dialog");
        assertNotNull(confirm);
        press(confirm, R.id.negative);

        // a suite (0) needs its road
        add.onActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("typeCode", "0"));
        // Switching to a suite brings back the first road label.
        assertEquals(add.getString(R.string.object_road_1), shown(add, R.id.roadButtonText));
        add.findViewById(R.id.nextButton).performClick();
        // With no road chosen, saving stops before the confirmation.
        assertNull(dialog(add, "dialog"));
    }
}
