/*
 * Tests for the basic-items tab of the rental editor. The tab is reached from the list through the
 * crucial tab with request code 97. It loads the appeal text, build date and house age, edits
 * them, and saves on leaving with result 96, which opens the other-items tab. The build-date
 * pickers run on the ROC year and offer fixed ranges. When a load fails, each of the three tabs
 * closes with a toast and sends no save. Recreating a tab while its load runs must dismiss the old
 * wait dialog.
 */
package com.jalririo.dongshanriver.activity;

import static com.jalririo.dongshanriver.activity.RentFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalririo.dongshanriver.R;
import com.jalririo.dongshanriver.StubServerRule;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class RentObjectEditBaseActivityTest {
    /**
     * The rule supplies a server with fresh data for every test, so saves in one test do not reach
     * another.
     */
    @Rule public final StubServerRule server = new StubServerRule();
    /**
     * ROC (Minguo) year: the Gregorian year minus 1911; for example 2024 gives 113.
     */
    private final int roc = Calendar.getInstance().get(Calendar.YEAR) - 1911;

    private static Intent keys(String id) {
        // The same extras the list passes to an editing screen, with the rental id in "04".
        return new Intent().putExtra("00", "").putExtra("01", "039").putExtra("02", "MY319").putExtra("03", MEMBER).putExtra("04", id);
    }

    /** Opens the build-date picker behind {@code field}; picks {@code value} unless it is null. */
    private NumberPicker picker(RentObjectEditBaseActivity base, int field, String value) {
        // Clicking a date field shows a dialog fragment tagged "Dialog" that holds the picker.
        base.findViewById(field).performClick();
        DialogFragment dialog = dialog(base, "Dialog");
        NumberPicker picker = dialog.getView().findViewById(R.id.numberPicker);
        if (value != null) {
            // The picker's value is an index into the "values" list, so the wanted text is turned
            // into its position first.
            picker.setValue(dialog.getArguments().getStringArrayList("values").indexOf(value));
            // Only the positive button writes the choice into the field.
            press(dialog, R.id.positive);
        }
        return picker;
    }

    @Test
    public void editsTheAdvancedItemsAndSavesOnLeaving() throws Exception {
        login();
        Rent319Activity rent = Robolectric.buildActivity(Rent319Activity.class).setup().get();
        RecyclerView list = rent.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        row(list, 0).performClick();
        ActivityController<RentObjectEditCrucialActivity> crucial = open(rent, RentObjectEditCrucialActivity.class, 99);
        waitFor(() -> crucial.get().object != null);
        // Clicking baseText finishes the crucial tab, and its result makes the list open the basic
        // tab next.
        crucial.get().findViewById(R.id.baseText).performClick();
        back(rent, crucial);

        ActivityController<RentObjectEditBaseActivity> c = open(rent, RentObjectEditBaseActivity.class, 97);
        RentObjectEditBaseActivity base = c.get();
        EditText appeal = base.findViewById(R.id.appealEdit);
        // The appeal text arrives only after the load, so it is used as the sign that loading is
        // done.
        waitFor(() -> appeal.getText().toString().equals("近火車站"));
        assertEquals("105/03/12", ((TextView) base.findViewById(R.id.buildYearEdit)).getText() + "/" + ((TextView) base.findViewById(R.id.buildMonthEdit)).getText() + "/" + ((TextView) base.findViewById(R.id.buildDayEdit)).getText());
        // Age is the current ROC year minus the build year; in 2024 that is 113 − 105 = 8, shown
        // as "屋齡約(8)年".
        assertEquals("屋齡約(" + (roc - 105) + ")年", ((TextView) base.findViewById(R.id.buildYearsTextView)).getText().toString());
        appeal.setText("近火車站、可養貓");
        base.findViewById(R.id.elevatorNo).performClick();
        base.findViewById(R.id.gasFee).performClick();
        // Opened without choosing, the year picker starts on the stored year 105.
        NumberPicker year = picker(base, R.id.buildYearEdit, null);
        assertEquals("民國105年", year.getDisplayedValues()[year.getValue()]);
        // Cancelling leaves the field as it was, which the next pick then changes.
        press(dialog(base, "Dialog"), R.id.negative);
        picker(base, R.id.buildYearEdit, "110");
        assertEquals("110", ((TextView) base.findViewById(R.id.buildYearEdit)).getText().toString());

        base.findViewById(R.id.nextButton).performClick();
        assertEquals(96, back(rent, c));
        JSONObject saved = rental(server.server(), "MY0001");
        // HI16 joins year, month and day: the new year "110" with the loaded "03" and "12" gives
        // "1100312".
        waitFor(() -> saved.optString("HI16").equals("1100312"));
        // The elevator "no" button stores "N" in HI150 and the gas-fee toggle stores "Y" in HI74.
        assertEquals("近火車站、可養貓|N|Y", saved.getString("HI90") + "|" + saved.getString("HI150") + "|" + saved.getString("HI74"));
        // Result 96 sends the list on to the other-items tab.
        open(rent, RentObjectEditOtherActivity.class, 96);
    }

    @Test
    public void buildDatePickersOfferTheirValuesAndStartOnAnUnsetDate() {
        login();
        // MY0002 has no build date, so the fields start empty.
        RentObjectEditBaseActivity base = Robolectric.buildActivity(RentObjectEditBaseActivity.class, keys("MY0002")).setup().get();
        waitFor(() -> base.object != null);
        assertEquals("", ((TextView) base.findViewById(R.id.buildYearEdit)).getText().toString());

        base.findViewById(R.id.buildYearEdit).performClick();
        ArrayList<String> years = dialog(base, "Dialog").getArguments().getStringArrayList("values");
        // Years run from roc − 85 to roc + 5, which is 85 + 5 + 1 = 91 entries.
        assertEquals(91, years.size());
        assertEquals(String.valueOf(roc - 85), years.get(0));
        assertEquals(String.valueOf(roc + 5), years.get(90));
        NumberPicker year = picker(base, R.id.buildYearEdit, null);
        // With no stored year, the picker starts on the current ROC year.
        assertEquals("民國" + roc + "年", year.getDisplayedValues()[year.getValue()]);
        press(dialog(base, "Dialog"), R.id.positive);

        NumberPicker month = picker(base, R.id.buildMonthEdit, null);
        assertEquals(12, month.getDisplayedValues().length);
        // The month picker offers twelve entries and starts on the first.
        assertEquals("1月", month.getDisplayedValues()[month.getValue()]);
        press(dialog(base, "Dialog"), R.id.negative);
        picker(base, R.id.buildMonthEdit, "03");
        base.findViewById(R.id.buildDayEdit).performClick();
        // With March chosen, the day list reaches 31 at index 30.
        assertEquals("31", dialog(base, "Dialog").getArguments().getStringArrayList("values").get(30));
        picker(base, R.id.buildDayEdit, "31");
        // houseAgeRaw joins the chosen parts; a build year equal to this year gives age 0.
        assertEquals(roc + "0331", base.houseAgeRaw);
        assertEquals("屋齡約(0)年", ((TextView) base.findViewById(R.id.buildYearsTextView)).getText().toString());
    }

    @Test
    public void tabsThatNeverLoadedSaveNothing() throws Exception {
        login("0000"); // a wrong password: every load answers code 1
        // With the wrong password, every tab reports the server's validation failure.
        eachTabGivesUpAndSavesNothing("資料驗證失敗");
        // The stored appeal text is unchanged, which shows that nothing was written.
        assertEquals("近火車站", rental(server.server(), "MY0001").getString("HI90"));
    }

    @Test
    public void tabsWhoseLoadFailsHalfWaySaveNothing() throws Exception {
        login();
        JSONObject stored = rental(server.server(), "MY0001");
        // The keys are removed from the stored rental itself, so each load gets partway and then
        // fails with code −1.
        for (String key : new String[] {"HI63", "HI195", "HI07"}) stored.remove(key); // one each tab reads
        eachTabGivesUpAndSavesNothing("錯誤代碼：-1，請聯絡客服人員");
    }

    /** Each tab opened on MY0001 leaves with {@code toast}, and leaving sends no save. */
    private void eachTabGivesUpAndSavesNothing(String toast) throws Exception {
        // A marker in the server log, so the final check looks only at requests made after it.
        server.server().log("-- tabs that gave up --");
        Class<?>[] tabs = {RentObjectEditCrucialActivity.class, RentObjectEditBaseActivity.class, RentObjectEditOtherActivity.class};
        for (Class<?> tab : tabs) {
            @SuppressWarnings("unchecked")
            ActivityController<Activity> c = Robolectric.buildActivity((Class<Activity>) tab, keys("MY0001")).setup();
            // Each tab gives up by finishing itself after showing its toast.
            waitFor(c.get()::isFinishing);
            assertEquals(toast, ShadowToast.getTextOfLatestToast());
            c.pause().stop().destroy();
        }
        // The sleep and the idle give any late save time to reach the server before the log is
        // read.
        Thread.sleep(500);
        waitFor(() -> true);
        String log = String.join("\n", server.server().logLines());
        // No edit request appears after the marker, so no tab saved when it left.
        assertFalse(log.substring(log.lastIndexOf("-- tabs that gave up --")).contains("my319_rent_object_edit"));
    }

    @Test
    public void turningATabWhileItLoadsLeavesNoWaitDialog() {
        login();
        Class<?>[] tabs = {RentObjectEditCrucialActivity.class, RentObjectEditBaseActivity.class, RentObjectEditOtherActivity.class};
        for (Class<?> tab : tabs) {
            @SuppressWarnings("unchecked")
            ActivityController<Activity> c = Robolectric.buildActivity((Class<Activity>) tab, keys("MY0001"));
            synchronized (server.server()) { // the stand-in answers under this lock, so the load is still running
                // `setup` starts the load, and the server cannot answer while this lock is held,
                // so the wait dialog is still showing.
                Dialog wait = shown(c.setup().get());
                assertTrue(wait.isShowing());
                // Recreation destroys the old instance, whose wait dialog must then close.
                c.recreate();
                assertFalse(tab.getSimpleName(), wait.isShowing());
            }
            // Once the lock is released, the load of the new instance finishes and its own dialog
            // closes.
            waitFor(() -> !shown(c.get()).isShowing());
            c.pause().stop().destroy();
        }
    }

    /** The dialog {@code a} showed last. */
    private static Dialog shown(Activity a) {
        Dialog last = null;
        // A dialog's context wraps its activity, so the base context is compared; the last match
        // in the list is kept, and null is returned when nothing matches.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (((ContextWrapper) d.getContext()).getBaseContext() == a) last = d;
        return last;
    }
}
