/*
 * Drives HouseActivity through Robolectric against a stub server rule, and holds static helpers
 * that LandActivityTest imports for the other type lists. Each test writes a default county into
 * the default shared preferences, and often a saved search into the searchPreFile_house file,
 * before it opens the screen. The helpers read the list by binding fresh view holders, read the
 * chips by walking the searchInfo group, and read private fields by reflection. searched fakes a
 * round trip through the search screen so the list reloads. The tests cover sorting, the detail
 * intent, filter chips, the empty and offline states, dropped late answers and the map fragment.
 */
package com.jalririo.dongshanriver.activity;

import static com.jalririo.dongshanriver.activity.ChooseActivityTest.file;
import static com.jalririo.dongshanriver.activity.DetailActivityTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.Marker;
import com.jalririo.dongshanriver.R;
import com.jalririo.dongshanriver.StubServerRule;
import com.jalririo.dongshanriver.fragment.GeneralTextDialogFragment;
import com.jalririo.dongshanriver.fragment.HouseMapFragment;
import com.jalririo.dongshanriver.fragment.InternetWarningDialogFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The house list as the home screen and the drawer open it (no extras), against the stand-in server; the helpers
 * serve the other type lists' tests too.
 */
@RunWith(RobolectricTestRunner.class)
public class HouseActivityTest {
    /**
     * A new rule for each test; its server() is used for the request log, for listing data and as
     * a lock object.
     */
    @Rule public final StubServerRule server = new StubServerRule();

    /**
     * commit writes synchronously, so the county is stored before the next line builds an activity
     * that reads it.
     */
    static void defaultCounty(String code) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("pref_default_county", code).commit();
    }

    /** Starts a type's list with no extras and waits for its first answer. */
    static <T extends Activity> T open(Class<T> type) throws InterruptedException {
        // setup runs create, start and resume; visible attaches the window so the views get a real
        // layout.
        T a = Robolectric.buildActivity(type).setup().visible().get();
        // rows is -1 until an adapter is set, so this waits for the first answer of any size, an
        // empty list (0) included.
        waitFor(() -> rows(a) >= 0);
        return a;
    }

    /**
     * The -1 for "no adapter yet" is what open waits past; after that it is the adapter's item
     * count.
     */
    static int rows(Activity a) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) a.findViewById(R.id.recyclerView)).getAdapter();
        return adapter == null ? -1 : adapter.getItemCount();
    }

    /** Row position bound by the list's adapter. */
    static View row(Activity a, int position) {
        // Makes a new holder on every call instead of reading laid-out children, so any position
        // can be read whether or not it is on screen.
        RecyclerView r = a.findViewById(R.id.recyclerView);
        RecyclerView.Adapter adapter = r.getAdapter();
        // Asking for the item view type first gives the matching holder when a list has more than
        // one row layout.
        RecyclerView.ViewHolder h = adapter.createViewHolder(r, adapter.getItemViewType(position));
        adapter.bindViewHolder(h, position);
        return h.itemView;
    }

    /** The text of view id in every row. */
    static List<String> column(Activity a, int id) {
        // Calls rows on every turn, so a list of n rows binds n holders; the cast expects the id
        // to be a TextView in every row.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows(a); i++)
            out.add(((TextView) row(a, i).findViewById(id)).getText().toString());
        return out;
    }

    /** The chips' texts, or null when their row is hidden. */
    static List<String> chips(Activity a) {
        // The outer area's visibility decides between null and a list, so a shown but childless
        // group gives an empty list.
        if (a.findViewById(R.id.searchInfoArea).getVisibility() != View.VISIBLE) return null;
        ViewGroup g = a.findViewById(R.id.searchInfo);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < g.getChildCount(); i++) out.add(((TextView) g.getChildAt(i)).getText().toString());
        return out;
    }

    /** The search screen, opened from the menu, answers RESULT_OK. */
    static void searched(Activity a) {
        // Clicks the filters item, takes the intent started for result and feeds RESULT_OK back
        // with no data; tests change the saved search file before calling this, so the reload sees
        // it.
        shadowOf(a).clickMenuItem(R.id.action_requirement);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object o, String name) throws Exception {
        // getDeclaredField only sees fields declared on the object's own class, not inherited
        // ones, and a wrong name throws NoSuchFieldException.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        // The unchecked cast means a wrong T only fails where the caller uses the value.
        return (T) f.get(o);
    }

    @Test
    public void listsTheSavedSearchSortsAndOpensARow() throws Exception {
        // County 039 with an empty saved search: four listings in server order, a count toast, and
        // no chips.
        defaultCounty("039");
        HouseActivity a = open(HouseActivity.class);
        assertEquals("買屋", a.getSupportActionBar().getTitle());
        assertNull(chips(a)); // the default county and no filter
        assertEquals("共4筆結果", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("1,280萬", "1,680萬", "2,380萬", "420萬"), column(a, R.id.price));
        assertEquals("宜蘭縣 宜蘭市", column(a, R.id.county).get(0));

        // The expected orders show what the sort items do: price from 2,380萬 down to 420萬, then
        // ground from 12.8坪 up to 68坪.
        shadowOf(a).clickMenuItem(R.id.action_sequence_price_b);
        waitFor(() -> rows(a) == 4);
        assertEquals(Arrays.asList("2,380萬", "1,680萬", "1,280萬", "420萬"), column(a, R.id.price));
        shadowOf(a).clickMenuItem(R.id.action_sequence_ground_s);
        waitFor(() -> rows(a) == 4);
        assertEquals(Arrays.asList("12.8坪", "35.5坪", "52.3坪", "68坪"), column(a, R.id.ground));

        // Row 1 after the ground sort; its intent carries TYPE 0, extra "00" of "1", the map flag
        // and a URL naming listing HD0001.
        row(a, 1).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(0, detail.getIntExtra("TYPE", -1));
        assertEquals("1", detail.getStringExtra("00"));
        assertTrue(detail.getBooleanExtra("map", false));
        assertTrue(detail.getStringExtra("URL").contains("house_json?A0=1&A1=039&companyCode=C01&sellerCode=S01&ID=HD0001"));
    }

    /** Each saved filter gives its chip, and the server keeps to them (Up is the lower bound). */
    @Test
    public void aChipPerSavedFilterAndTheServerKeepsToThem() throws Exception {
        // The default county 021 differs from the saved county 039, and the first chip follows the
        // saved one.
        defaultCounty("021");
        file("searchPreFile_house").edit().putString("county", "039").putString("township", "260-265")
                .putString("priceUp", "1000").putString("priceDown", "2000").putString("roomUp", "3").putString("roomDown", "")
                .putString("grandUp", "30").putString("grandDown", "60").putString("ageUp", "5").putString("ageDown", "")
                .putString("type", "6").putBoolean("law", false).putBoolean("smart", false).putString("keyWord", "宜蘭").commit();
        HouseActivity a = open(HouseActivity.class);
        // One chip per saved field, in a fixed order: an empty Down shows 不限, the township range
        // gives 2鄉鎮, the type gives 1種類別, and false booleans show 關閉.
        assertEquals(Arrays.asList("宜蘭縣", "2鄉鎮", "1,000萬 - 2,000萬", "3房 - 不限", "30坪 - 60坪", "5年 - 不限", "1種類別",
                "法拍：關閉", "智慧搜尋：關閉", "關鍵字：宜蘭"), chips(a));
        // Only one listing meets every saved filter.
        assertEquals(Arrays.asList("宜蘭市三房電梯大樓"), column(a, R.id.title));

        // Smart search also looks in the address; the floor filter drops houses without a floor.
        file("searchPreFile_house").edit().putBoolean("smart", true).commit();
        // With smart on, two listings match instead of one.
        searched(a);
        waitFor(() -> rows(a) == 2);
        // A floorUp of 2 leaves no listing, so the warning shows, and a floor chip joins the row.
        file("searchPreFile_house").edit().putString("floorUp", "2").commit();
        searched(a);
        waitFor(() -> a.findViewById(R.id.warning).getVisibility() == View.VISIBLE);
        assertTrue(chips(a).contains("2樓 - 不限"));
    }

    @Test
    public void changingTheFiltersOpensTheSearchForTheTypeAndReloadsOnOk() throws Exception {
        defaultCounty("039");
        HouseActivity a = open(HouseActivity.class);
        shadowOf(a).clickMenuItem(R.id.action_requirement);
        ShadowActivity.IntentForResult search = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(SearchActivity.class.getName(), search.intent.getComponent().getClassName());
        // searchType 0 is written for the house list before SearchActivity opens.
        assertEquals(0, file("searchTypeSetting").getInt("searchType", -1));

        file("searchPreFile_house").edit().putString("priceDown", "1500").commit();
        // The saved file has already changed, yet a cancelled result must leave the four rows as
        // they were.
        shadowOf(a).receiveResult(search.intent, Activity.RESULT_CANCELED, null);
        // Idling lets any reload that was posted run before the count, so 4 here shows that the
        // cancel did not reload.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, rows(a));
        // RESULT_OK reloads with priceDown 1500 as the upper bound, leaving two rows and the chip
        // 不限 - 1,500萬.
        shadowOf(a).receiveResult(search.intent, Activity.RESULT_OK, null);
        waitFor(() -> rows(a) == 2);
        assertEquals(Arrays.asList("不限 - 1,500萬"), chips(a));
    }

    @Test
    public void emptyResultOffersToClearOrChangeTheSearch() throws Exception {
        defaultCounty("039");
        // A keyword that no listing matches gives zero rows and the warning.
        file("searchPreFile_house").edit().putString("keyWord", "海景").commit();
        HouseActivity a = open(HouseActivity.class);
        assertEquals(0, rows(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.warning).getVisibility());
        a.findViewById(R.id.changeRequirement).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // Clear empties the whole saved file, hides its own button, drops the chips and brings
        // back all four rows.
        a.findViewById(R.id.clearRequirement).performClick();
        waitFor(() -> rows(a) == 4);
        assertTrue(file("searchPreFile_house").getAll().isEmpty());
        assertEquals(View.GONE, a.findViewById(R.id.clearRequirement).getVisibility());
        assertNull(chips(a));
    }

    @Test
    public void offlineAsksToRetryOrLeave() throws Exception {
        defaultCounty("039");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // The real network info is kept so it can be restored; with null, the screen shows a
        // non-cancelable dialog tagged Dialog instead of loading.
        shadowOf(cm).setActiveNetworkInfo(null);
        HouseActivity a = Robolectric.buildActivity(HouseActivity.class).setup().get();
        DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("Dialog");
        assertTrue(d instanceof InternetWarningDialogFragment);
        assertFalse(d.isCancelable());
        // Restored before the positive click, so the retry loads the four rows.
        shadowOf(cm).setActiveNetworkInfo(network);
        d.getView().findViewById(R.id.positive).performClick();
        waitFor(() -> rows(a) == 4);

        shadowOf(cm).setActiveNetworkInfo(null);
        // A second screen, still offline: its negative button finishes it.
        HouseActivity b = Robolectric.buildActivity(HouseActivity.class).setup().get();
        ((DialogFragment) b.getSupportFragmentManager().findFragmentByTag("Dialog")).getView().findViewById(R.id.negative).performClick();
        assertTrue(b.isFinishing());
    }

    /** A page that answers after its list screen was left is dropped, for each type. */
    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void anAnswerAfterTheScreenWasLeftIsDropped() throws Exception {
        defaultCounty("039");
        // Runs once per list type; each type's fragment keeps its page request in a field named
        // task.
        for (Class<? extends ObjectListActivity> type : Arrays.asList(HouseActivity.class, LandActivity.class, RentActivity.class, BuildActivity.class)) {
            AsyncTask<?, ?, ?> task;
            synchronized (server.server()) { // the stand-in answers once the screen is gone
                ActivityController<? extends ObjectListActivity> c = Robolectric.buildActivity(type).setup();
                // The task is read inside the block, before destroy, while the fragment is still
                // reachable from the controller.
                task = field(c.get().getFragment(), "task");
                c.pause().stop().destroy();
            }
            // The loop moves on to the next type only after this type's task has finished.
            waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        }
    }

    /** The same search on a map: a marker per listing with a position; a bad answer brings the warning. */
    @Test
    public void theSearchOnAMapAndItsWarning() throws Exception {
        defaultCounty("039");
        // priceDown 2000 alone leaves three listings, which both the map and the list show.
        file("searchPreFile_house").edit().putString("priceDown", "2000").commit();
        HouseActivity a = open(HouseActivity.class);
        shadowOf(a).clickMenuItem(R.id.action_map);
        Fragment map = a.getSupportFragmentManager().findFragmentByTag("map");
        assertTrue(map instanceof HouseMapFragment);
        // The map fragment is added under the tag "map"; the sheet view being gone is taken as the
        // load being done.
        waitFor(() -> map.getView().findViewById(R.id.sheet) == null);
        // Reads the markers through two private fields: the fragment's map, then that map's
        // markers list.
        List<Marker> markers = field(field(map, "map"), "markers");
        assertEquals(3, markers.size());
        assertEquals("宜蘭市三房電梯大樓", markers.get(0).getTitle());
        // The map request carries the saved price as C02=2000.
        assertTrue(server.server().logLines().stream().anyMatch(l -> l.startsWith("GET /app/house_map") && l.contains("C02=2000")));

        // A second click removes the fragment, and the three-row list is still there.
        shadowOf(a).clickMenuItem(R.id.action_map);
        assertNull(a.getSupportFragmentManager().findFragmentByTag("map"));
        assertEquals(3, rows(a));

        server.server().listing("HD", "HD0003").remove("HD05"); // an answer the map cannot read
        shadowOf(a).clickMenuItem(R.id.action_map);
        Fragment broken = a.getSupportFragmentManager().findFragmentByTag("map");
        // The unreadable answer brings a GeneralTextDialogFragment and shows the sheet's message.
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("Dialog") instanceof GeneralTextDialogFragment);
        assertEquals(View.VISIBLE, broken.getView().findViewById(R.id.sheetMsg).getVisibility());
    }
}
