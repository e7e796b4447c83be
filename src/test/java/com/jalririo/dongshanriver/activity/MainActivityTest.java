/*
 * Starts MainActivity through Robolectric against a stub server rule and checks its start-up,
 * dialogs, drawer, home buttons and opinion form. Before each test the device gets the phone-state
 * permission, a fixed Android id and a default county. Tests then change the server's service
 * object or member data, or the saved login, before they start the screen. The helpers wait for
 * the home fragment or for the fragment tagged Dialog, read the drawer's ListView, and report the
 * next started activity after 300 ms of main-looper time.
 */
package com.jalririo.dongshanriver.activity;

import static com.jalririo.dongshanriver.activity.DetailActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.jalririo.dongshanriver.R;
import com.jalririo.dongshanriver.StubServerRule;
import com.jalririo.dongshanriver.fragment.HomeFragment;
import com.jalririo.dongshanriver.fragment.MaintainDialogFragment;
import com.jalririo.dongshanriver.fragment.OpinionsDialogFragment;
import com.jalririo.dongshanriver.fragment.UpdateWarningDialogFragment;
import com.jalririo.dongshanriver.fragment.VerificationWarningDialogFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** MainActivity started from the launcher, as Android starts it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule public final StubServerRule server = new StubServerRule();

    /**
     * The Robolectric application, used by the setup and by the permission test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void device() {
        // Granted here for every test; deniedPhonePermissionEndsTheApp takes it back before
        // starting.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_default_county", "039").commit();
    }

    private static MainActivity start() {
        // Every call builds a new activity, so a test can start several screens against changed
        // server data.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static HomeFragment home(MainActivity a) throws InterruptedException {
        // Only for tests where home is expected; the maintenance and forced-update cases check the
        // container directly instead.
        waitFor(() -> a.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
        return (HomeFragment) a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static DialogFragment dialog(MainActivity a) throws InterruptedException {
        // Waits for any fragment tagged Dialog and leaves the class check to the caller.
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("Dialog") != null);
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("Dialog");
    }

    private static String started(MainActivity a) {
        // Lets 300 ms of main-looper time pass, so a delayed start also happens, then gives the
        // short class name (a leading dot for app classes) or null when nothing started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent().getShortClassName();
    }

    private static ListView drawer(MainActivity a) {
        // The drawer fragment's root view is cast to a ListView.
        return (ListView) a.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
    }

    private JSONObject service() throws Exception {
        return server.server().data().getJSONObject("service");
    }

    @Test
    public void startShowsHomeWithCountsAndNoDrawerRowSelected() throws Exception {
        // An empty default county: home sums the four types' listing counts once the "--" text
        // changes, and ChooseActivity starts with defaultCountyChoose 10.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_default_county", "").commit();
        MainActivity a = start();
        home(a);
        TextView sum = a.findViewById(R.id.sumCount);
        waitFor(() -> !sum.getText().toString().equals("--"));
        int total = 0;
        for (String type : new String[]{"HD", "HF", "HI", "HH"}) total += server.server().listings(type).length();
        assertEquals(String.valueOf(total), sum.getText().toString());
        assertEquals(String.valueOf(server.server().listings("HF").length()), ((TextView) a.findViewById(R.id.landCount)).getText().toString());
        // A drawer without a login has 10 rows.
        assertEquals(10, drawer(a).getCount());
        Intent county = shadowOf(a).getNextStartedActivity();
        assertEquals(ChooseActivity.class.getName(), county.getComponent().getClassName());
        assertEquals(10, county.getIntExtra("defaultCountyChoose", 0));
        // Nothing else was started after the county chooser.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void statusDecidesBetweenHomeMaintenanceAndUpdates() throws Exception {
        // status "false" with a log brings the maintenance dialog, and home never replaces the
        // container.
        service().put("status", "false").put("log", "系統維護至下午三點");
        MainActivity a = start();
        assertTrue(dialog(a) instanceof MaintainDialogFragment);
        assertFalse(a.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);

        // forceBelowBuild and latestBuild of 83 give an update dialog that cannot be cancelled,
        // and no home.
        service().put("status", "true").put("forceBelowBuild", "83").put("latestBuild", "83");
        MainActivity forced = start();
        assertTrue(dialog(forced) instanceof UpdateWarningDialogFragment);
        assertFalse(dialog(forced).isCancelable());
        assertFalse(forced.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);

        // With forceBelowBuild 0, home loads and the update dialog can be dismissed.
        service().put("forceBelowBuild", "0");
        MainActivity optional = start();
        home(optional);
        assertTrue(dialog(optional) instanceof UpdateWarningDialogFragment);
        assertTrue(dialog(optional).isCancelable());
    }

    @Test
    public void savedPublisherIsWelcomedGetsTheHostMenuAndIsWarnedWhileUnverified() throws Exception {
        // A saved publisher login, whose member record sets XA27 to "0" and XA26 empty, brings the
        // verification warning and a welcome snackbar with the name.
        RentFlow.login();
        server.server().member("0922000002").put("XA27", "0").put("XA26", "").put("XA28", "29991231").put("XA29", "235959");
        MainActivity a = start();
        home(a);
        assertTrue(dialog(a) instanceof VerificationWarningDialogFragment);
        TextView welcome = a.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("歡迎回來「陳房東」", welcome.getText().toString());
        // The publisher's drawer has 12 rows, where the normal drawer has 10.
        assertEquals(12, drawer(a).getCount());
        // The unread count of the publisher's messages, on the home screen and on the drawer's 客戶留言管理 row.
        TextView homeBadge = a.findViewById(R.id.container).findViewById(R.id.drawer_itemSub);
        // Row 2 is built fresh from the adapter, so the badge is what the adapter binds; both
        // badges must read 01.
        TextView rowBadge = drawer(a).getAdapter().getView(2, null, drawer(a)).findViewById(R.id.drawer_itemSub);
        waitFor(() -> "01".equals(homeBadge.getText().toString()) && "01".equals(rowBadge.getText().toString()));

        // Publisher positions: 1 opens Rent319Activity, 2 opens RentObjectMsgListActivity and 4
        // opens HouseActivity, unlike the normal drawer, where 2 opens HouseActivity.
        a.onNavigationDrawerItemSelected(1);
        assertEquals(".activity.Rent319Activity", started(a));
        a.onNavigationDrawerItemSelected(2);
        assertEquals(".activity.RentObjectMsgListActivity", started(a));
        a.onNavigationDrawerItemSelected(4);
        assertEquals(".activity.HouseActivity", started(a));
    }

    @Test
    public void normalMenuRowsAndHomeButtonsFollowMembership() throws Exception {
        MainActivity a = start();
        HomeFragment home = home(a);
        // Normal drawer: 2 opens the house list, 6 opens Member319Activity and 8 opens settings.
        a.onNavigationDrawerItemSelected(2);
        assertEquals(".activity.HouseActivity", started(a));
        a.onNavigationDrawerItemSelected(6);
        assertEquals(".activity.Member319Activity", started(a));
        a.onNavigationDrawerItemSelected(8);
        assertEquals(".activity.SettingActivity", started(a));
        home.getView().findViewById(R.id.imageButtonRent).performClick();
        assertEquals(".activity.RentActivity", started(a));
        // Logged out, the follow button opens Member319Activity.
        home.getView().findViewById(R.id.imageButtonFollow).performClick();
        assertEquals(".activity.Member319Activity", started(a));

        // After login, the favorite button opens FavoriteActivity with type "favorite".
        DetailActivityTest.login("test1234");
        home.getView().findViewById(R.id.imageButtonFavorite).performClick();
        Intent favorite = shadowOf(a).getNextStartedActivity();
        assertEquals(FavoriteActivity.class.getName(), favorite.getComponent().getClassName());
        assertEquals("favorite", favorite.getStringExtra("type"));
    }

    @Test
    public void opinionFromTheMenuReachesTheServer() throws Exception {
        MainActivity a = start();
        home(a);
        shadowOf(a).clickMenuItem(R.id.action_opinions);
        OpinionsDialogFragment d = (OpinionsDialogFragment) dialog(a);
        // Sending with empty text is refused by a toast and nothing reaches the server.
        d.getView().findViewById(R.id.send).performClick();
        assertEquals("意見內容不可留空", ShadowToast.getTextOfLatestToast());
        ((EditText) d.getView().findViewById(R.id.emailEdit)).setText("reader@example.com");
        ((EditText) d.getView().findViewById(R.id.editText)).setText("希望增加更多宜蘭的物件");
        d.getView().findViewById(R.id.send).performClick();
        // Once filled in, exactly one opinion arrives, with the typed content, and then the thanks
        // toast shows.
        waitFor(() -> server.server().array("opinions").length() == 1);
        assertEquals("希望增加更多宜蘭的物件", server.server().array("opinions").getJSONObject(0).getString("content"));
        waitFor(() -> "感謝您的寶貴意見".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void deniedPhonePermissionEndsTheApp() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        MainActivity a = start();
        // Request code 1 is answered with a denial (-1) directly, so the app toasts and finishes.
        a.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{-1});
        assertEquals("無法取得正確權限", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }
}
