/*
 * Opens FavoriteActivity for a logged-in member whose three favourites are seeded on the server,
 * then drives its pages of RecyclerViews. The tests cover opening a row, reloading after a removal
 * on the detail screen, reloading offline, and multi-select deletion. The @Before method writes
 * the traces and login and waits until page 0 shows its two house rows, so each test starts from
 * that state. list, rows and row reach the RecyclerView inside a.fragments[page].
 */
package com.jalririo.dongshanriver.activity;

import static com.jalririo.dongshanriver.activity.DetailActivityTest.login;
import static com.jalririo.dongshanriver.activity.DetailActivityTest.waitFor;
import static com.jalririo.dongshanriver.activity.DetailActivityTest.waitForToast;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jalririo.dongshanriver.R;
import com.jalririo.dongshanriver.StubServerRule;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The favourites screen as the drawer and home open it (type "favorite", member logged in).
 */
@RunWith(RobolectricTestRunner.class)
public class FavoriteActivityTest {
    @Rule public final StubServerRule server = new StubServerRule();
    FavoriteActivity a;

    @Before
    public void openWithThreeFavourites() throws Exception {
        JSONArray traces = server.server().array("traces");
        // Each entry splits as type/ID, so HD/1 gives type HD and ID 1. This seeds two houses and
        // one land for the member login() writes.
        for (String t : new String[]{"HD/1", "HD/2", "HF/2"})
            traces.put(new JSONObject().put("XC01", "0911000001").put("type", t.substring(0, 2)).put("ID", t.substring(3)));
        login("test1234");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FavoriteActivity.class).putExtra("type", "favorite");
        a = Robolectric.buildActivity(FavoriteActivity.class, i).setup().visible().get();
        waitFor(() -> rows(0) == 2);
    }

    RecyclerView list(int page) {
        return a.fragments[page].getView().findViewById(R.id.recyclerView);
    }

    int rows(int page) {
        RecyclerView.Adapter<?> adapter = list(page).getAdapter();
        // Returns -1 before an adapter exists, so a wait can tell a list that has not loaded from
        // an empty one.
        return adapter == null ? -1 : adapter.getItemCount();
    }

    View row(int page, int position) {
        RecyclerView r = list(page);
        // Measuring and laying out at 1080×1920 makes the RecyclerView bind its rows; without a
        // layout pass, findViewHolderForAdapterPosition finds no holder.
        r.measure(0, 0);
        r.layout(0, 0, 1080, 1920);
        return r.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void listsEachTypeAndOpensTheDetailAsTheListDoes() throws Exception {
        // Page 1 holds the single land favourite, and page 0 is selected again before its rows are
        // clicked.
        a.pager.setCurrentItem(1);
        waitFor(() -> rows(1) == 1);
        a.pager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();

        row(0, 1).performClick();
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        // Request code 2 and the same TYPE and "04" extras the lists send; row 1 is the HD/2
        // favourite.
        assertEquals(2, started.requestCode);
        assertEquals(DetailActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(0, started.intent.getIntExtra("TYPE", -1));
        assertEquals("HD0002", started.intent.getStringExtra("04"));

        // Removing it on the detail screen sends RESULT_OK back, and the list reloads without it.
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, started.intent).setup().get();
        waitFor(() -> detail.getSupportFragmentManager().findFragmentById(R.id.container) != null);
        shadowOf(detail).clickMenuItem(R.id.action_trace);
        waitForToast("我的最愛清單移除物件成功");
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // receiveResult delivers RESULT_OK to the list by hand, and the list reloads to one row.
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, null);
        waitFor(() -> rows(0) == 1);
    }

    /** A reload that cannot run (offline) empties the shown rows with their lists. */
    @Test
    public void aReloadOfflineLeavesNoRowsBehind() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list(0).getChildCount());
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the reload shows the Dialog fragment and leaves the list with no
        // child views.
        shadowOf(cm).setActiveNetworkInfo(null);
        a.fragments[0].listLoad();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("Dialog"));
        assertEquals(0, list(0).getChildCount());
    }

    @Test
    public void longPressSelectsAndDeleteRemovesTheSelection() throws Exception {
        // The long press starts selection, so the following tap adds row 1 instead of opening it.
        row(0, 0).performLongClick();
        row(0, 1).performClick();
        assertNull(shadowOf(a).getNextStartedActivity()); // taps select while selecting
        View delete = a.findViewById(R.id.action_delete);
        delete.performClick();
        waitFor(() -> a.fragments[0].getView().findViewById(R.id.warning).getVisibility() == View.VISIBLE);
        assertEquals(0, rows(0));
        // Both house favourites are removed on the server, and the HF one remains.
        assertEquals(1, server.server().array("traces").length()); // the land favourite stays
    }
}
