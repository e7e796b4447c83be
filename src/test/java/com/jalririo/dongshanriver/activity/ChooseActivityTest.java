package com.jalririo.dongshanriver.activity;

import static com.jalririo.dongshanriver.activity.DetailActivityTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.jalririo.dongshanriver.R;
import com.jalririo.dongshanriver.StubServerRule;
import com.jalririo.dongshanriver.fragment.InternetWarningDialogFragment;
import com.jalririo.dongshanriver.veiws.CountyListAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.HashSet;

/** ChooseActivity as SearchActivity and MainActivity start it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ChooseActivityTest {
    @Rule public final StubServerRule server = new StubServerRule();

    static Context app() { return RuntimeEnvironment.getApplication(); }

    /**
     * Opens a named private preferences file; the tests read the activity's stored picks through
     * it.
     */
    static SharedPreferences file(String name) { return app().getSharedPreferences(name, Context.MODE_PRIVATE); }

    static void setSearchType(int type) { file("searchTypeSetting").edit().putInt("searchType", type).commit(); }

    /** The extras SearchActivity sends (getFromSave only for the township row). */
    static Intent chooser(int chooseType, int searchType) {
        return new Intent(app(), ChooseActivity.class).putExtra("chooseType", chooseType).putExtra("searchType", searchType);
    }

    /**
     * idle() runs the tasks posted to the main looper during setup, so any views they build exist
     * before the test reads them.
     */
    static ChooseActivity start(Intent intent) {
        ChooseActivity a = Robolectric.buildActivity(ChooseActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    static ListView list(Activity a) { return a.findViewById(R.id.houseList1); }

    /** Row text of a count list: "name count". */
    static String row(ListView list, int pos) {
        android.view.View v = list.getAdapter().getView(pos, null, list);
        return ((TextView) v.findViewById(R.id.county)).getText() + " " + ((TextView) v.findViewById(R.id.count)).getText();
    }

    /**
     * Polls until the list's adapter is a CountyListAdapter, the adapter the count rows are read
     * through.
     */
    static ChooseActivity startCounted(Intent intent) throws InterruptedException {
        ChooseActivity a = start(intent);
        waitFor(() -> list(a).getAdapter() instanceof CountyListAdapter);
        return a;
    }

    /**
     * Gives the code's index in the county's township code array plus one, because row 0 is the
     * county total; a code not in the array gives row 0.
     */
    static int townshipRow(String county, String code) {
        return Arrays.asList(app().getResources().getStringArray(
                com.jalririo.dongshanriver.application.DongshanRiver.countyCodeToTownshipCodeResourcesID(county))).indexOf(code) + 1;
    }

    static void click(ListView list, int pos) { list.performItemClick(null, pos, pos); }

    @Test
    public void countyCountsThenTownshipMultiSelectStoresAndClosesBoth() throws Exception {
        setSearchType(0);
        ChooseActivity county = startCounted(chooser(0, 0));
        assertEquals("條件選擇", county.getSupportActionBar().getTitle());
        assertEquals("宜蘭縣 4", row(list(county), 0));
        assertEquals("花蓮縣 0", row(list(county), 1));
        assertEquals("臺北市 1", row(list(county), 3));

        click(list(county), 0);
        // Tapping a county opens the township step for a result, with request code 1 and the
        // county code 039.
        ShadowActivity.IntentForResult next = shadowOf(county).getNextStartedActivityForResult();
        assertEquals(1, next.requestCode);
        assertEquals("039", next.intent.getStringExtra("countyCode"));
        // The captured intent is replayed into a second ChooseActivity, since Robolectric does not
        // launch it itself.
        ChooseActivity township = startCounted(next.intent);
        ListView l = list(township);
        assertEquals("全部 4", row(l, 0));
        assertEquals("宜蘭市 2", row(l, townshipRow("039", "260")));
        assertEquals("冬山鄉 1", row(l, townshipRow("039", "269")));
        // Row 0, the total, starts ticked while nothing is picked; ticking a township then clears
        // it.
        assertTrue(l.isItemChecked(0));

        click(l, townshipRow("039", "260"));
        click(l, townshipRow("039", "269"));
        assertFalse(l.isItemChecked(0));
        township.findViewById(R.id.send).performClick();
        assertEquals("039", file("temp_searchPreFile_house").getString("county", null));
        // Several townships are stored as their codes joined by hyphens, here 260 and 269.
        assertEquals("260-269", file("temp_searchPreFile_house").getString("township", null));
        assertEquals(Activity.RESULT_OK, shadowOf(township).getResultCode());

        // Feeding the township result back to the county step makes that step finish with
        // RESULT_OK too, which closes both screens.
        shadowOf(county).receiveResult(next.intent, Activity.RESULT_OK, null);
        assertTrue(county.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(county).getResultCode());
    }

    @Test
    public void rangePickersStoreTheKeysOfTheTypesArrays() {
        Resources res = app().getResources();
        // chooseType, searchType, key array, stored key prefix, temp file
        Object[][] cases = {
                {2, 2, R.array.priceRentKey, "price", "rent"}, {2, 0, R.array.priceKey, "price", "house"},
                {3, 3, R.array.roomKey, "room", "build"}, {4, 1, R.array.landGrandKey, "grand", "land"},
                {13, 0, R.array.houseAgeKey, "age", "house"}, {14, 2, R.array.floorKey, "floor", "rent"}};
        // Each case sets key 1 as the lower bound and the last key as the upper. These must be
        // stored under the prefix plus Up and the prefix plus Down in that search type's temp
        // file.
        for (Object[] c : cases) {
            setSearchType((Integer) c[1]);
            String[] keys = res.getStringArray((Integer) c[2]);
            ChooseActivity a = start(chooser((Integer) c[0], (Integer) c[1]));
            NumberPicker p1 = a.findViewById(R.id.numberPicker1), p2 = a.findViewById(R.id.numberPicker2);
            // The second picker spans every index of the key array, from 0 to its length minus
            // one.
            assertEquals(keys.length - 1, p2.getMaxValue());
            p1.setValue(1);
            p2.setValue(keys.length - 1);
            a.findViewById(R.id.button1).performClick();
            SharedPreferences f = file("temp_searchPreFile_" + c[4]);
            assertEquals(keys[1], f.getString(c[3] + "Up", null));
            assertEquals(keys[keys.length - 1], f.getString(c[3] + "Down", null));
            assertTrue(a.isFinishing());
            // Reopened, the pickers stand on the stored keys.
            NumberPicker again = start(chooser((Integer) c[0], (Integer) c[1])).findViewById(R.id.numberPicker2);
            // Reopening reads the stored keys back, so the second picker stands on the last index
            // again.
            assertEquals(keys.length - 1, again.getValue());
        }
    }

    @Test
    public void typeMultiSelectStoresPickedKeysAndAllWhenEmpty() {
        setSearchType(0);
        ChooseActivity a = start(chooser(5, 0));
        ListView l = list(a);
        assertEquals("不限", l.getAdapter().getItem(0));
        assertTrue(l.isItemChecked(0));
        click(l, 3);    // 電梯大樓 "6", inside the 住宅 group
        click(l, 16);   // 車位 "D", a group of its own
        assertFalse(l.isItemChecked(0));
        a.findViewById(R.id.send).performClick();
        // The picked keys are stored separated by commas; they are compared as a set, so their
        // order does not matter.
        assertEquals(new HashSet<>(Arrays.asList("6", "D")),
                new HashSet<>(Arrays.asList(file("temp_searchPreFile_house").getString("type", "").split(","))));

        // Reopened, the earlier picks are ticked again. Unticking both leaves nothing picked,
        // which is stored as "all".
        a = start(chooser(5, 0));
        l = list(a);
        assertTrue(l.isItemChecked(3) && l.isItemChecked(16) && !l.isItemChecked(0));
        click(l, 3);
        click(l, 16);
        a.findViewById(R.id.send).performClick();
        assertEquals("all", file("temp_searchPreFile_house").getString("type", ""));
    }

    /** Each yes/no list stores the value that SearchActivity shows as the row that was tapped. */
    @Test
    public void yesNoAndIdentityListsStoreWhatTheSearchScreenShows() {
        setSearchType(2);
        // Each case pairs a chooseType with the boolean key it writes to the rent file. Rows 0 and
        // 1 are each tapped on a fresh activity.
        Object[][] cases = {{7, "law"}, {8, "smart"}, {9, "pet"}, {10, "cook"}, {11, "census"}, {12, "term"}};
        for (Object[] c : cases) {
            for (int row = 0; row < 2; row++) {
                ChooseActivity a = start(chooser((Integer) c[0], 2));
                ListView l = list(a);
                String label = (String) l.getAdapter().getItem(row);
                click(l, row);
                assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
                // For chooseType 9 and up, row 0 must store true and row 1 false. The default is
                // the opposite for each row, so a missing write cannot pass.
                boolean stored = file("temp_searchPreFile_rent").getBoolean((String) c[1], row != 0);
                // Types 7 and 8 are checked through SearchActivity.booleanToString; the rest are
                // checked against the list's own labels.
                assertEquals(c[1] + " row " + row, label, (Integer) c[0] <= 8 ? SearchActivity.booleanToString(stored)
                        : l.getAdapter().getItem(stored ? 0 : 1));
            }
        }
        // The identity list (chooseType 6) stores the tapped row's index as an int, here 3.
        ChooseActivity a = start(chooser(6, 2));
        click(list(a), 3);
        assertEquals(3, file("temp_searchPreFile_rent").getInt("identity", -1));
        assertEquals(list(a).getAdapter().getItem(3), SearchActivity.identityTypeToString(3));
    }

    @Test
    public void defaultCountyIsStoredAndSeedsTheEightFilesOnlyTheFirstTime() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app());
        // Started from MainActivity with defaultCountyChoose, the chooser lists counties to set a
        // default.
        Intent fromMain = new Intent(app(), ChooseActivity.class).putExtra("defaultCountyChoose", 10);
        ChooseActivity a = start(fromMain);
        assertEquals("請選擇預設縣市", a.getSupportActionBar().getTitle());
        // With no default stored yet, the action bar shows no up arrow.
        assertEquals(0, a.getSupportActionBar().getDisplayOptions() & androidx.appcompat.app.ActionBar.DISPLAY_HOME_AS_UP);
        // Row 3 gives code 021. It is written as the default and as the county of all eight search
        // files, each with an empty township.
        click(list(a), 3);
        assertEquals("021", settings.getString("pref_default_county", ""));
        for (String t : new String[]{"house", "land", "rent", "build"})
            for (String f : new String[]{"temp_searchPreFile_", "searchPreFile_"}) {
                assertEquals("021", file(f + t).getString("county", null));
                assertEquals("", file(f + t).getString("township", null));
            }
        assertTrue(a.isFinishing());

        // Once a default exists, the up arrow shows. A new choice then changes only the default
        // and leaves the files on 021.
        a = start(fromMain);
        assertTrue((a.getSupportActionBar().getDisplayOptions() & androidx.appcompat.app.ActionBar.DISPLAY_HOME_AS_UP) != 0);
        click(list(a), 0);
        assertEquals("039", settings.getString("pref_default_county", ""));
        assertEquals("021", file("searchPreFile_land").getString("county", null));
    }

    /** Row 0 is the county total and stands for every township: ticking it drops the picks, and so does ticking them all. */
    @Test
    public void townshipRowZeroIsTheTotalAndMeansAll() throws Exception {
        setSearchType(2);
        // The stored pick of township 269 in county 039 is loaded because getFromSave is set.
        file("temp_searchPreFile_rent").edit().putString("county", "039").putString("township", "269").commit();
        ChooseActivity a = startCounted(chooser(1, 2).putExtra("getFromSave", true));
        ListView l = list(a);
        assertEquals("全部 3", row(l, 0));
        int dongshan = townshipRow("039", "269");
        assertTrue(l.isItemChecked(dongshan) && !l.isItemChecked(0));
        // Ticking the total clears the township ticks, and send then stores an empty township.
        click(l, 0);
        assertTrue(l.isItemChecked(0) && !l.isItemChecked(dongshan));
        a.findViewById(R.id.send).performClick();
        assertEquals("", file("temp_searchPreFile_rent").getString("township", null));

        a = startCounted(chooser(1, 2).putExtra("getFromSave", true));
        l = list(a);
        // Ticking every township collapses to the total alone, which again stores an empty
        // township.
        for (int i = 1; i < l.getCount(); i++) click(l, i);
        assertTrue(l.isItemChecked(0));
        assertEquals(1, l.getCheckedItemCount());
        a.findViewById(R.id.send).performClick();
        assertEquals("", file("temp_searchPreFile_rent").getString("township", null));
    }

    @Test
    public void offlineCountsShowTheRetryDialog() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the activity shows an InternetWarningDialogFragment under the
        // tag "Dialog" instead of loading the counts.
        shadowOf(cm).setActiveNetworkInfo(null);
        setSearchType(1);
        Intent intent = chooser(0, 1);
        // Both buttons finish the activity. Only the positive one starts it again with chooseType
        // 0; the negative one starts nothing that carries that extra.
        for (int button : new int[]{R.id.positive, R.id.negative}) {
            ChooseActivity a = start(intent);
            DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("Dialog");
            assertTrue(d instanceof InternetWarningDialogFragment);
            // The dialog cannot be dismissed with back or an outside tap, so one of its buttons
            // must be used.
            assertFalse(d.isCancelable());
            d.getView().findViewById(button).performClick();
            assertTrue(a.isFinishing());
            Intent again = shadowOf(a).getNextStartedActivity();
            assertEquals(button == R.id.positive, again != null && again.getIntExtra("chooseType", -1) == 0);
        }
    }
}
