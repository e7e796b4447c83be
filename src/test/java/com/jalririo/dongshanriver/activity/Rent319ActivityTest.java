/*
 * Tests Rent319Activity, the member's own rental list: its rows, the edit screens each row leads
 * to, and the points screen. Each edit screen finishes with a code naming the next tab (98
 * picture, 97 base, 96 other, 90 the tab before base), and the list starts that screen with the
 * current rental's key "04". A final 0 starts nothing and reloads the list. The points test holds
 * background work to recreate the screen mid-load and then checks the balance written to the
 * "login_my319" preferences.
 */
package com.jalririo.dongshanriver.activity;

import static com.jalririo.dongshanriver.activity.RentFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalririo.dongshanriver.R;
import com.jalririo.dongshanriver.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class Rent319ActivityTest {
    @Rule public final StubServerRule server = new StubServerRule();

    @Test
    public void listsTheMembersRentalsAndTheTabsOpenEachOther() {
        login();
        Rent319Activity rent = Robolectric.buildActivity(Rent319Activity.class).setup().get();
        RecyclerView list = rent.findViewById(R.id.recyclerView);
        // The stub member has two rentals; row texts join area and listing status.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("宜蘭市溫馨套房", text(row(list, 0), R.id.title));
        assertEquals("宜蘭縣 宜蘭市", text(row(list, 0), R.id.county));
        assertEquals("10坪　上架中", text(row(list, 0), R.id.ground));
        assertEquals("40坪　未上架", text(row(list, 1), R.id.ground));

        row(list, 0).performClick();
        // A row click opens the crucial-fields screen under 99 with the rental's key.
        ActivityController<RentObjectEditCrucialActivity> crucial = open(rent, RentObjectEditCrucialActivity.class, 99);
        assertEquals("MY0001", crucial.get().getIntent().getStringExtra("04"));
        waitFor(() -> ((EditText) crucial.get().findViewById(R.id.nameEdit)).getText().toString().equals("宜蘭市溫馨套房"));
        crucial.get().findViewById(R.id.imageText).performClick();
        // The image tab finishes with 98, and the list opens the picture screen under 98.
        assertEquals(98, back(rent, crucial));

        ActivityController<RentObjectEditPictureActivity> picture = open(rent, RentObjectEditPictureActivity.class, 98);
        waitFor(() -> ((GridView) picture.get().findViewById(R.id.pictureGrid)).getCount() == 2);
        picture.get().findViewById(R.id.baseText).performClick();
        assertEquals(97, back(rent, picture));

        ActivityController<RentObjectEditBaseActivity> base = open(rent, RentObjectEditBaseActivity.class, 97);
        waitFor(() -> ((EditText) base.get().findViewById(R.id.appealEdit)).getText().toString().equals("近火車站"));
        shadowOf(base.get()).clickMenuItem(R.id.action_previous);
        // The base screen's previous item finishes with 90.
        assertEquals(90, back(rent, base));

        // 90 carries no keys: the list goes back to the tab before base with the keys it holds
        ActivityController<RentObjectEditPictureActivity> again = open(rent, RentObjectEditPictureActivity.class, 98);
        assertEquals("MY0001", again.get().getIntent().getStringExtra("04"));
        again.get().findViewById(R.id.otherText).performClick();
        assertEquals(96, back(rent, again));

        ActivityController<RentObjectEditOtherActivity> other = open(rent, RentObjectEditOtherActivity.class, 96);
        waitFor(() -> ((EditText) other.get().findViewById(R.id.feature)).getText().toString().equals("採光佳"));
        // The other screen's next button finishes with 0: nothing is started and the list reloads
        // its two rows.
        other.get().findViewById(R.id.nextButton).performClick();
        assertEquals(0, back(rent, other));
        assertNull(shadowOf(rent).getNextStartedActivityForResult());
        waitFor(() -> list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void pointsScreenShowsThePointsAndKeepsTheBalance() {
        login();
        Rent319Activity rent = Robolectric.buildActivity(Rent319Activity.class).setup().get();
        waitFor(() -> ((RecyclerView) rent.findViewById(R.id.recyclerView)).getAdapter().getItemCount() == 2);
        // The balance is removed so the later check shows the points screen wrote it.
        RuntimeEnvironment.getApplication().getSharedPreferences("login_my319", 0).edit().remove("rentBalance").commit();

        shadowOf(rent).clickMenuItem(R.id.action_point);
        // AsyncTask work is held, so the recreate happens while the points are still loading.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        ActivityController<AdvanceMember319Activity> turned = open(rent, AdvanceMember319Activity.class, Rent319Activity.ADVANCE_MEMBER);
        turned.recreate(); // turned while the points load: the new screen loads them again
        // Runs the held work so the recreated screen can show its figures.
        background.runAll();
        AdvanceMember319Activity points = turned.get();
        waitFor(() -> ((TextView) points.findViewById(R.id.rentTotalText)).getText().toString().equals("1"));
        assertEquals("1", ((TextView) points.findViewById(R.id.rentGiveText)).getText().toString());
        assertEquals("0", ((TextView) points.findViewById(R.id.rentPayText)).getText().toString());
        assertEquals("1", RuntimeEnvironment.getApplication().getSharedPreferences("login_my319", 0).getString("rentBalance", ""));
        TextView badge = points.findViewById(R.id.drawer_itemSub);
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        // The drawer badge shows the balance of 1 as two digits.
        assertEquals("01", badge.getText().toString());
    }
}
