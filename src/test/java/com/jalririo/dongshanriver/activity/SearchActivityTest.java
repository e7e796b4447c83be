/*
 * Tests the search-filter screen as the list screens open it, with the search type and the
 * auto-commit switch read from preferences. Types 0, 1 and 2 keep their filters in
 * searchPreFile_house, _land and _rent, and each file has a temp_ twin for edits still pending.
 * start prepares the preferences before building the screen, and sub reads a row's second line.
 * choose taps a row, checks the chooser intent it starts, runs that chooser through
 * ChooseActivityTest helpers and feeds the result code back. The tests cover send, auto mode,
 * clear, Up and a township pick.
 */
package com.jalririo.dongshanriver.activity;

import static com.jalririo.dongshanriver.activity.ChooseActivityTest.app;
import static com.jalririo.dongshanriver.activity.ChooseActivityTest.click;
import static com.jalririo.dongshanriver.activity.ChooseActivityTest.file;
import static com.jalririo.dongshanriver.activity.ChooseActivityTest.list;
import static com.jalririo.dongshanriver.activity.ChooseActivityTest.setSearchType;
import static com.jalririo.dongshanriver.activity.ChooseActivityTest.townshipRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalririo.dongshanriver.R;
import com.jalririo.dongshanriver.StubServerRule;
import com.jalririo.dongshanriver.fragment.GeneralTextDialogFragment;
import com.jalririo.dongshanriver.fragment.KeyWordDialogFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** SearchActivity started as the list screens will start it: no extras, the type in searchTypeSetting. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    @Rule public final StubServerRule server = new StubServerRule();

    /**
     * Both preferences are written before setup because the screen reads them while it is created.
     * Idling the main looper then runs work posted during creation, such as the default-county
     * notice, before callers assert.
     */
    static SearchActivity start(int searchType, boolean auto) {
        setSearchType(searchType);
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("pref_requirement_auto", auto).commit();
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /**
     * Asking the adapter for the view with a null convertView builds the row fresh, so rows below
     * the visible area can be read too.
     */
    static String sub(Activity a, int pos) {
        ListView l = list(a);
        return ((TextView) l.getAdapter().getView(pos, null, l).findViewById(R.id.txt_2)).getText().toString();
    }

    /** Taps a row, runs the chooser it opens with {@code choose}, and hands its result back. */
    static ChooseActivity choose(SearchActivity a, int row, int chooseType, java.util.function.Consumer<ChooseActivity> choose)
            throws InterruptedException {
        // Every chooser is started for result with request code 0. Type 1, the township chooser,
        // is started with counts through startCounted.
        click(list(a), row);
        ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(0, next.requestCode);
        assertEquals(chooseType, next.intent.getIntExtra("chooseType", -1));
        ChooseActivity c = chooseType == 1 ? ChooseActivityTest.startCounted(next.intent) : ChooseActivityTest.start(next.intent);
        choose.accept(c);
        // The result goes back with null data, so the search screen must read the choice from the
        // stored filters, not from intent extras.
        shadowOf(a).receiveResult(next.intent, shadowOf(c).getResultCode(), null);
        return c;
    }

    @Test
    public void editRentFiltersWithChooserAndKeywordThenSend() throws Exception {
        // Type 2 is the rental search, stored in searchPreFile_rent, here without auto-commit.
        SearchActivity a = start(2, false);
        // No default county yet: the notice appears once and 宜蘭 is stored.
        assertTrue(a.getSupportFragmentManager().getFragments().get(0) instanceof GeneralTextDialogFragment);
        // With no default county stored, the screen stores "039" (宜蘭縣, as row 0 shows) and shows
        // the notice once.
        assertEquals("039", PreferenceManager.getDefaultSharedPreferences(app()).getString("pref_default_county", ""));
        assertEquals("搜尋條件", a.getSupportActionBar().getTitle());
        // The rental search has 13 rows, and row 8 is the pet filter, unset as 不限.
        assertEquals(13, list(a).getCount());
        assertEquals("宜蘭縣", sub(a, 0));
        assertEquals("不限", sub(a, 8));
        Button keyWord = a.findViewById(R.id.keyWordButton);
        assertEquals("請輸入關鍵字", keyWord.getText().toString());

        keyWord.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The keyword dialog sits at index 1 because the county notice still holds index 0.
        Fragment dialog = a.getSupportFragmentManager().getFragments().get(1);
        assertTrue(dialog instanceof KeyWordDialogFragment);
        ((EditText) dialog.getView().findViewById(R.id.keyWord)).setText("冬山河");
        dialog.getView().findViewById(R.id.OK).performClick();
        assertEquals("關鍵字：冬山河", keyWord.getText().toString());

        // Row 8 opens chooser type 9, and its row 0 is 可養寵物.
        choose(a, 8, 9, c -> click(list(c), 0));    // 養寵物: 可養寵物
        assertEquals("可養寵物", sub(a, 8));
        SharedPreferences main = file("searchPreFile_rent");
        // Without auto mode the pick stays pending and does not reach the main file yet.
        assertFalse(main.contains("pet"));

        // Send commits the pending filters to the main file, then finishes with RESULT_OK.
        a.findViewById(R.id.send).performClick();
        assertTrue(main.getBoolean("pet", false));
        assertEquals("冬山河", main.getString("keyWord", ""));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }

    @Test
    public void autoModeCommitsAtOnceClearEmptiesBothAndUpDiscards() throws Exception {
        // A preset default county keeps the notice dialog away, so fragment checks are not
        // disturbed.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("pref_default_county", "039").commit();
        SearchActivity a = start(1, true);
        // In auto mode the layout has no send block.
        assertNull(a.findViewById(R.id.sendBlock));
        assertEquals(7, list(a).getCount());
        // Land search: row 5 opens chooser type 7, and its row 1 (關閉) turns off the auction
        // filter.
        choose(a, 5, 7, c -> click(list(c), 1));    // 法拍: 關閉
        // The default true makes this assertion pass only if false was really stored.
        assertFalse(file("searchPreFile_land").getBoolean("law", true));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());

        // A fresh screen shows the committed value, which proves it was saved.
        a = start(1, true);
        assertEquals("關閉", sub(a, 5));
        shadowOf(a).clickMenuItem(R.id.action_requirement_clear);
        // Clear empties both the main and the temp file, then reports RESULT_OK.
        assertEquals(0, file("searchPreFile_land").getAll().size() + file("temp_searchPreFile_land").getAll().size());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

        // A keyword is planted in the temp file as a pending edit; the next screen still uses type
        // 1 from the earlier start.
        file("temp_searchPreFile_land").edit().putString("keyWord", "農地").commit();
        // The controller is kept so that the pause can be driven after Up.
        org.robolectric.android.controller.ActivityController<SearchActivity> up =
                Robolectric.buildActivity(SearchActivity.class).setup();
        assertEquals("關鍵字：農地", ((Button) up.get().findViewById(R.id.keyWordButton)).getText().toString());
        shadowOf(up.get()).clickMenuItem(android.R.id.home);
        // The pause runs before the checks, so they hold whether the discard happens on Up or as
        // the screen leaves.
        up.pause();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(up.get()).getResultCode());
        assertFalse(file("temp_searchPreFile_land").contains("keyWord"));
    }

    @Test
    public void townshipPickFromTheStoredCountyReturnsToTheSearchScreen() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("pref_default_county", "039").commit();
        // The temp file's county 021 wins over the stored default 039 in the first row.
        file("temp_searchPreFile_house").edit().putString("county", "021").commit();
        SearchActivity a = start(0, false);
        assertEquals("臺北市", sub(a, 0));
        assertEquals("全部", sub(a, 1));
        // townshipRow gives the chooser row of township 106 within county 021.
        int daan = townshipRow("021", "106");
        choose(a, 1, 1, c -> {
            // The counted chooser adds the number of listings after the name.
            assertEquals("大安區 1", ChooseActivityTest.row(list(c), daan));
            click(list(c), daan);
            c.findViewById(R.id.send).performClick();
        });
        assertEquals("大安區", sub(a, 1));
        // Without auto mode the screen stays open after a chooser returns.
        assertFalse(a.isFinishing());
    }
}
