/*
 * Drives DetailActivity under Robolectric against the server run by StubServerRule. Each test
 * opens the screen with the same intent extras the listing screens use, then checks the texts,
 * dialogs, started intents and server-side records that each action leaves. open() builds the
 * request URL and extras, starts the activity and blocks in waitFor() until a fragment fills the
 * container or the screen finishes, and every later check relies on that wait having let the
 * network result reach the main thread. The static helpers login, waitFor and waitForToast are
 * shared with FavoriteActivityTest. Tests that change a listing through listing() do so before
 * open(), so the screen loads the changed record.
 */
package com.jalririo.dongshanriver.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.model.Marker;
import com.jalririo.dongshanriver.R;
import com.jalririo.dongshanriver.StubServerRule;
import com.jalririo.dongshanriver.fragment.*;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The detail screen as the lists open it (URL, TYPE, "00".."04", map), against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {
    /**
     * JUnit builds a new test instance, and so a new rule, for each test method, so arrays such as
     * messages, reports and traces are not carried between tests through this field.
     */
    @Rule public final StubServerRule server = new StubServerRule();

    /**
     * Polls for up to 10 seconds, running queued main-looper work every 20 ms so callbacks posted
     * by background network tasks get delivered. The condition is checked before any sleep, so one
     * that is already true returns at once. The final assert turns a timeout into a test failure
     * instead of a silent pass.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(20))
            shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    static void waitForToast(String text) throws InterruptedException {
        // Only the latest toast is compared, so an earlier toast with the same text that is still
        // the latest satisfies the wait immediately.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Logs in member 0911000001 as the login screen leaves it (the MD5 of the password typed). */
    static void login(String password) throws Exception {
        // BigInteger with signum 1 reads the digest as unsigned, and %032x left-pads the hex to 32
        // digits. Without the padding, a digest starting with zero bytes would come out shorter.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(password.getBytes("UTF-8"))));
        // Writes the preference file and keys the login screen uses, with commit() so the values
        // are stored synchronously before the next tap reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("login_my319", Context.MODE_PRIVATE).edit()
                .putBoolean("login", true).putString("userID", "0911000001").putString("md5", md5).commit();
    }

    /** Opens a listing the way HouseListFragment and the other lists do; v = XX00..XX04. */
    static ActivityController<DetailActivity> open(String endpoint, int type, String... v) throws InterruptedException {
        // v[0]..v[4] become A0, A1, companyCode, sellerCode and ID in that order. For example,
        // house() asks house_json for A0=1, A1=039, companyCode=C01, sellerCode=S01, ID=HD0001.
        // Passing fewer than five values throws ArrayIndexOutOfBoundsException.
        String url = RuntimeEnvironment.getApplication().getString(R.string.Server_URL) + endpoint + "?A0=" + v[0] + "&A1=" + v[1]
                + "&companyCode=" + v[2] + "&sellerCode=" + v[3] + "&ID=" + v[4] + "&deviceID=x";
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("URL", url).putExtra("TYPE", type).putExtra("map", true);
        // The same five values are mirrored as extras "00" to "04", as the lists pass them.
        for (int k = 0; k < 5; k++) i.putExtra("0" + k, v[k]);
        ActivityController<DetailActivity> c = Robolectric.buildActivity(DetailActivity.class, i).setup().visible();
        // Either a fragment in the container or a finishing activity ends the wait, so a listing
        // the server lacks still returns a controller instead of timing out.
        waitFor(() -> c.get().getSupportFragmentManager().findFragmentById(R.id.container) != null || c.get().isFinishing());
        return c;
    }

    static DetailActivity house() throws InterruptedException {
        // TYPE 0 with house_json; the other tests pair 1 with land_json, 2 with rent_json and 3
        // with build_json.
        return open("house_json", 0, "1", "039", "C01", "S01", "HD0001").get();
    }

    static String text(View root, int id) {
        // Throws ClassCastException if the view is not a TextView, and NullPointerException if the
        // id is absent under root.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(DetailActivity a, int id) {
        // Searches the activity's whole window, so ids inside the detail fragment are found. Views
        // inside dialogs live in the dialog's own window and go through text(View, int) instead.
        return text(a.getWindow().getDecorView(), id);
    }

    static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the buttons' float animation
    }

    static DialogFragment dialog(DetailActivity a, String tag) {
        // Returns null while no fragment has that tag, so callers idle the main looper after a
        // click to let the dialog transaction commit first.
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Only fills the field; nothing is sent until the dialog's send button is clicked.
     */
    static void type(DialogFragment d, int id, String s) {
        ((EditText) d.getView().findViewById(id)).setText(s);
    }

    private JSONObject listing(String type, String id) {
        // Tests put() new values into this record before opening the screen, so the changed values
        // are the ones the screen loads.
        return server.server().listing(type, id);
    }

    private static String daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -days);
        // Formats in the default time zone in the yyyy/MM/dd form the UPTDT field uses.
        // Calendar.add crosses month and year ends, so daysAgo(1) on the first of a month gives
        // the last day of the previous month.
        return new SimpleDateFormat("yyyy/MM/dd").format(c.getTime());
    }

    /**
     * For TYPE 0 the container holds a DetailFragment with type HD. The view count reads 121 both
     * on screen and in the server's HD62 field, so the number shown is the stored one.
     */
    @Test
    public void houseOpensWithItsDetailAndCountsTheView() throws Exception {
        DetailActivity a = house();
        Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(f instanceof DetailFragment);
        assertEquals("HD", f.getArguments().getString("type"));
        assertEquals("宜蘭市三房電梯大樓", text(a, R.id.title));
        assertEquals("1,280", text(a, R.id.price));
        assertEquals("萬 (價格可議)", text(a, R.id.yen_1));
        assertEquals("a1", text(a, R.id.object_number));
        assertEquals("3房2廳2衛1陽台", text(a, R.id.room));
        assertEquals("121", text(a, R.id.clickNumber));
        assertEquals("121", listing("HD", "HD0001").getString("HD62"));
        assertNull(a.findViewById(R.id.self_number_area)); // HD84 is empty
        // Two pager pages and two radio buttons: one indicator per photo.
        assertEquals(2, ((ViewPager) a.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals(2, ((RadioGroup) a.findViewById(R.id.imgRadio)).getChildCount());
    }

    /**
     * Each of land, rent and build gets its own fragment class, and its own field layout for
     * price, room and floor.
     */
    @Test
    public void landRentAndBuildShowTheirOwnDetail() throws Exception {
        DetailActivity land = open("land_json", 1, "1", "039", "C01", "S01", "HF0001").get();
        assertTrue(land.getSupportFragmentManager().findFragmentById(R.id.container) instanceof LandDetailFragment);
        assertEquals("b1", text(land, R.id.object_number));
        assertEquals("900萬", text(land, R.id.price) + text(land, R.id.yen_1));

        DetailActivity rent = open("rent_json", 2, "1", "039", "C01", "S01", "HI0001").get();
        assertTrue(rent.getSupportFragmentManager().findFragmentById(R.id.container) instanceof RentDetailFragment);
        assertEquals("c1", text(rent, R.id.object_number));
        // Converts the current year to the Minguo year the text uses (Gregorian minus 1911), then
        // subtracts the built year 105. A Gregorian year of 1911+115 gives Minguo 115 and an age
        // of 10.
        int age = Calendar.getInstance().get(Calendar.YEAR) - 1911 - 105;
        assertEquals("民國105/03/12建 屋齡約" + age + "年", text(rent, R.id.houseAge));

        DetailActivity build = open("build_json", 3, "1", "039", "C01", "S01", "HH0001").get();
        assertTrue(build.getSupportFragmentManager().findFragmentById(R.id.container) instanceof BuildDetailFragment);
        assertEquals("d1", text(build, R.id.object_number));
        assertEquals("980 ~ 1580", text(build, R.id.price));
        assertEquals("2 ~ 3房　2廳　1 ~ 2衛", text(build, R.id.room));
        assertEquals("15層起", text(build, R.id.floorGround) + text(build, R.id.yen_4));
    }

    /**
     * Each listing's UPTDT is set 0, 1 and 2 days back before its screen opens, producing the
     * three relative day labels. The A0=2 rent and build records also cover the negotiable-rent
     * and unpriced texts.
     */
    @Test
    public void priceAndDateTexts() throws Exception {
        listing("HD", "HD0001").put("UPTDT", daysAgo(0));
        listing("HI", "HI0002").put("UPTDT", daysAgo(1));
        listing("HH", "HH0002").put("UPTDT", daysAgo(2));
        assertEquals("今天", text(house(), R.id.update));

        DetailActivity rent = open("rent_json", 2, "2", "021", "C02", "S02", "HI0002").get();
        assertEquals("昨天", text(rent, R.id.update));
        assertEquals("元 (租金可議)", text(rent, R.id.yen_1));
        assertEquals("面議", text(rent, R.id.price_ground));
        assertEquals("DA-30", text(rent, R.id.self_number));

        DetailActivity build = open("build_json", 3, "2", "021", "C02", "S02", "HH0002").get();
        assertEquals("前天", text(build, R.id.update));
        assertEquals("價格未定", text(build, R.id.price));
        // The unpriced build listing leaves the yen_1_1 unit empty.
        assertEquals("", text(build, R.id.yen_1_1));
    }

    @Test
    public void emptyPublicRateLeavesItsUnitOut() throws Exception {
        // An empty HD195 or HI195 hides the yen_5 unit rather than showing it beside nothing, and
        // the seller name still fills in.
        listing("HD", "HD0001").put("HD195", "");
        listing("HI", "HI0001").put("HI195", ""); // as a member may leave it when listing a rental
        DetailActivity house = house();
        assertEquals(View.GONE, house.findViewById(R.id.yen_5).getVisibility());
        assertEquals("林大華", text(house, R.id.seller));
        DetailActivity rent = open("rent_json", 2, "1", "039", "C01", "S01", "HI0001").get();
        assertEquals(View.GONE, rent.findViewById(R.id.yen_5).getVisibility());
        assertEquals("林大華", text(rent, R.id.seller));
    }

    @Test
    public void missingListingClosesTheScreen() throws Exception {
        // A0=9 with ID HD9999 matches no listing. open() returns because the activity is
        // finishing, and the toast says why.
        DetailActivity a = open("house_json", 0, "9", "039", "C01", "S01", "HD9999").get();
        assertTrue(a.isFinishing());
        assertEquals("找無物件資料，物件可能已下架。", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Tapping call opens the agent dialog, whose switchboard button dials the office number with
     * the extension after a comma. A long press dials the mobile, and the send button opens the
     * agent's LINE page.
     */
    @Test
    public void callOffersTheAgentsNumbersAndLineComesBackWithFeedback() throws Exception {
        ActivityController<DetailActivity> c = open("house_json", 0, "1", "039", "C01", "S01", "HD0001");
        DetailActivity a = c.get();
        click(a.findViewById(R.id.call));
        View d = dialog(a, "Dialog").getView();
        assertEquals("經紀人：林大華", text(d, R.id.name));
        assertEquals("手機：0912345678", text(d, R.id.cellphone));
        click(d.findViewById(R.id.switchboard));
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:03-9321234,101", dial.getDataString());

        a.findViewById(R.id.call).performLongClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("tel:0912345678", shadowOf(a).getNextStartedActivity().getDataString());

        click(a.findViewById(R.id.send));
        assertEquals("https://line.me/ti/p/~dongshan_lin", shadowOf(a).getNextStartedActivity().getDataString());
        // Pausing and resuming after the LINE page started plays the return from LINE, after which
        // the screen shows a GeneralTextDialogFragment.
        c.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog(a, "Dialog") instanceof GeneralTextDialogFragment);

        // The build listing's dialog labels the switchboard line differently and joins number and
        // extension with 轉.
        DetailActivity build = open("build_json", 3, "1", "039", "C01", "S01", "HH0001").get();
        click(build.findViewById(R.id.call));
        assertEquals("接待中心：03-9321234 轉 101", text(dialog(build, "Dialog").getView(), R.id.switchboard));
    }

    /** A long press calls the agent directly once CALL_PHONE is granted; until then it opens the dialer. */
    @Test
    public void longPressDialsUntilCallsAreAllowed() throws Exception {
        String[] endpoint = {"house_json", "land_json", "rent_json", "build_json"};
        for (int type = 0; type < 4; type++) {
            // "DFIH".charAt(type) picks the ID prefix for each type in endpoint order: 0 gives
            // HD0001, 1 HF0001, 2 HI0001, 3 HH0001.
            DetailActivity a = open(endpoint[type], type, "1", "039", "C01", "S01", "H" + "DFIH".charAt(type) + "0001").get();
            a.findViewById(R.id.call).performLongClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Intent dial = shadowOf(a).getNextStartedActivity();
            // Without CALL_PHONE, every type falls back to ACTION_DIAL with the mobile number.
            assertEquals(Intent.ACTION_DIAL + " tel:0912345678", dial.getAction() + " " + dial.getDataString());
        }
        // Granting CALL_PHONE to the application switches the long press from the dialer to a
        // direct ACTION_CALL.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        DetailActivity rent = open("rent_json", 2, "1", "039", "C01", "S01", "HI0001").get();
        rent.findViewById(R.id.call).performLongClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(Intent.ACTION_CALL, shadowOf(rent).getNextStartedActivity().getAction());
    }

    @Test
    public void messageGoesToTheAgentOrToTheMemberWhoPublishesTheRental() throws Exception {
        // New messages are located from this count, so any messages the server already holds do
        // not shift the indexes read below.
        int before = server.server().messages().length();
        // companyCode MY319 with a phone number as sellerCode marks a rental listed by a member.
        // Its message is addressed to that member.
        DetailActivity rent = open("rent_json", 2, "3", "039", "MY319", "0922000002", "HI0003").get();
        rent.findViewById(R.id.msgButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment d = dialog(rent, "Dialog");
        assertEquals("物件編號：c3", text(d.getView(), R.id.number));
        type(d, R.id.nameEdit, "李小姐");
        // The send checks run in order: name and message first, then at least one contact among
        // phone and email.
        d.getView().findViewById(R.id.send).performClick();
        assertEquals("姓名及留言內容不可為空白。", ShadowToast.getTextOfLatestToast());
        type(d, R.id.editText, "請問何時可看房？");
        d.getView().findViewById(R.id.send).performClick();
        assertEquals("聯絡選項請至少擇一提供", ShadowToast.getTextOfLatestToast());
        type(d, R.id.phoneEdit, "0933111222");
        d.getView().findViewById(R.id.send).performClick();
        waitForToast("留言成功，業務人員將盡快與您聯絡");

        DetailActivity house = open("house_json", 0, "2", "021", "C02", "S02", "HD0002").get();
        house.findViewById(R.id.msgButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        d = dialog(house, "Dialog");
        assertEquals("自編號碼：TP-88", text(d.getView(), R.id.number));
        type(d, R.id.nameEdit, "王先生");
        type(d, R.id.emailEdit, "wang@example.com");
        type(d, R.id.editText, "想了解法拍流程");
        d.getView().findViewById(R.id.send).performClick();
        // Waits on the server's count, since the house message is sent without a toast being
        // awaited.
        waitFor(() -> server.server().messages().length() == before + 2);

        // The rental message is stored first. Its "to" is the member's number, bigType is the ID's
        // two-letter prefix, read starts as N, and date has minute precision.
        JSONObject m = server.server().messages().getJSONObject(before);
        assertEquals("0922000002", m.getString("to"));
        assertEquals("HI0003", m.getString("A4"));
        assertEquals("HI", m.getString("bigType"));
        assertEquals("羅東鎮雅房自租", m.getString("title"));
        assertEquals("N", m.getString("read"));
        assertTrue(m.getString("date").matches("\\d{4}/\\d{2}/\\d{2} \\d{2}:\\d{2}"));
        // A listing from an agent company leaves "to" empty.
        assertEquals("", server.server().messages().getJSONObject(before + 1).getString("to"));
    }

    /**
     * The first send with no contact is refused, while an email alone is enough. A second report
     * of the same listing on the same day is refused even with a different contact, leaving one
     * stored report.
     */
    @Test
    public void reportNeedsAContactAndIsTakenOncePerListingAndDay() throws Exception {
        DetailActivity a = house();
        a.findViewById(R.id.stopButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment d = dialog(a, "Dialog");
        d.getView().findViewById(R.id.send).performClick();
        assertEquals("聯絡選項請至少擇一提供", ShadowToast.getTextOfLatestToast());
        type(d, R.id.emailEdit, "me@example.com");
        d.getView().findViewById(R.id.send).performClick();
        waitForToast("檢舉成功");
        assertEquals("HD0001", server.server().array("reports").getJSONObject(0).getString("ID"));

        a.findViewById(R.id.stopButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        d = dialog(a, "Dialog");
        type(d, R.id.phoneEdit, "0911222333");
        d.getView().findViewById(R.id.send).performClick();
        waitForToast("您同一天只能檢舉同一物件一次");
        assertEquals(1, server.server().array("reports").length());
    }

    @Test
    public void mapShowsTheListingAloneAndBackReturnsToTheDetail() throws Exception {
        DetailActivity a = house();
        assertTrue(shadowOf(a).clickMenuItem(R.id.action_map));
        Fragment map = a.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(map instanceof HouseMapFragment);
        // The markers are read through the fragment's private map field and then that object's
        // markers list.
        Field f = HouseMapFragment.class.getDeclaredField("map");
        f.setAccessible(true);
        // Markers are read only once no sheet view is found in the activity.
        waitFor(() -> a.findViewById(R.id.sheet) == null);
        Field k = f.get(map).getClass().getDeclaredField("markers");
        k.setAccessible(true);
        List<?> markers = (List<?>) k.get(f.get(map));
        // Opened from a detail screen, the map holds the single listing. Its snippet is the price
        // without a thousands separator, followed by the unit.
        assertEquals(1, markers.size());
        assertEquals("宜蘭市三房電梯大樓", ((Marker) markers.get(0)).getTitle());
        assertEquals("1280萬", ((Marker) markers.get(0)).getSnippet());

        // Back pops the map and puts the DetailFragment back in the container.
        a.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.container) instanceof DetailFragment);
    }

    /** A position that is not a number brings each type's map warning, as a bad answer does. */
    @Test
    public void mapOfAListingWithoutANumericPositionWarns() throws Exception {
        String[][] listings = {{"house_json", "HD0001"}, {"land_json", "HF0001"}, {"rent_json", "HI0001"}, {"build_json", "HH0001"}};
        for (int t = 0; t < listings.length; t++) {
            String id = listings[t][1];
            // id.substring(0, 2) + "93" names the position field per type, e.g. HD93 for HD0001,
            // which is emptied before the screen opens.
            listing(id.substring(0, 2), id).put(id.substring(0, 2) + "93", "");
            DetailActivity a = open(listings[t][0], t, "1", "039", "C01", "S01", id).get();
            assertTrue(shadowOf(a).clickMenuItem(R.id.action_map));
            // Each type ends at a GeneralTextDialogFragment instead of a map.
            waitFor(() -> dialog(a, "Dialog") instanceof GeneralTextDialogFragment);
        }
    }

    /**
     * Without login, a toast appears at once, and a wrong password's hash is rejected by the
     * server. The right one adds the favourite, stored as member, type and A0 (ID 1 here, not
     * HD0001), and a second tap removes it.
     */
    @Test
    public void favouriteTogglesBothWaysForMembersOnly() throws Exception {
        DetailActivity a = house();
        shadowOf(a).clickMenuItem(R.id.action_trace);
        assertEquals("請先登入my319會員", ShadowToast.getTextOfLatestToast());

        login("wrong");
        shadowOf(a).clickMenuItem(R.id.action_trace);
        waitForToast("登入失敗");

        login("test1234");
        shadowOf(a).clickMenuItem(R.id.action_trace);
        waitForToast("加入我的最愛清單成功");
        JSONObject trace = server.server().array("traces").getJSONObject(0);
        assertEquals("0911000001/HD/1", trace.getString("XC01") + "/" + trace.getString("type") + "/" + trace.getString("ID"));
        shadowOf(a).clickMenuItem(R.id.action_trace);
        waitForToast("我的最愛清單移除物件成功");
        assertEquals(0, server.server().array("traces").length());
    }

    /**
     * Two comma-separated addresses give a count of 2 in the toast, and the mail line for the
     * second address shows the list was split.
     */
    @Test
    public void friendGetsTheListingByMail() throws Exception {
        DetailActivity a = house();
        shadowOf(a).clickMenuItem(R.id.action_friend);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment d = dialog(a, "Dialog");
        assertTrue(d instanceof FriendDialogFragment);
        type(d, R.id.editSelfName, "小明");
        type(d, R.id.editEmail, "a@example.com,b@example.com");
        d.getView().findViewById(R.id.send).performClick();
        waitForToast("已傳送給2位朋友");
        assertTrue(server.server().logLines().stream().anyMatch(l -> l.startsWith("mail to b@example.com: 小明")));
    }

    @Test
    public void friendMailOutlivesATurnAndAFailedOneKeepsTheDialog() throws Exception {
        ActivityController<DetailActivity> c = open("house_json", 0, "1", "039", "C01", "S01", "HD0001");
        shadowOf(c.get()).clickMenuItem(R.id.action_friend);
        shadowOf(Looper.getMainLooper()).idle();
        type(dialog(c.get(), "Dialog"), R.id.editSelfName, "小明");
        type(dialog(c.get(), "Dialog"), R.id.editEmail, "a@example.com");
        List<Runnable> held = new ArrayList<>();
        // Capturing the AsyncTask work in held keeps the mail request from running. Resetting to
        // null right after restores normal execution for later tasks.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        dialog(c.get(), "Dialog").getView().findViewById(R.id.send).performClick();
        ShadowPausedAsyncTask.overrideExecutor(null);
        c.recreate(); // the screen turns while the mail is on its way
        // The captured request runs only after recreation, and the mail still reaches the server.
        held.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.server().logLines().stream().anyMatch(l -> l.startsWith("mail to a@example.com: 小明")));

        // This lookup finds the dialog restored with the recreated activity, not the one clicked
        // earlier.
        DialogFragment d = dialog(c.get(), "Dialog");
        assertTrue(d instanceof FriendDialogFragment);
        server.server().stop(); // the server can no longer be reached
        d.getView().findViewById(R.id.send).performClick();
        waitForToast("網路連線異常");
        // A failed send leaves the dialog showing.
        assertTrue(d.getDialog().isShowing());
    }

    @Test
    public void infoDialogsShowAreasRegistrationLineIdAndPhotos() throws Exception {
        DetailActivity a = house();
        a.findViewById(R.id.groundDetail).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The area dialog hides a unit whose field is empty, as yen_9 shows.
        View d = dialog(a, "Dialog").getView();
        assertEquals("30.1", text(d, R.id.mainBuildGround));
        assertEquals(View.GONE, d.findViewById(R.id.yen_9).getVisibility()); // HD70 is empty
        dialog(a, "Dialog").dismiss();

        a.findViewById(R.id.businessNumberMarkArea).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2014年03月01日", text(dialog(a, "Dialog").getView(), R.id.businessNumberDate));

        // Tapping the LINE id copies it to the clipboard as the primary clip's first item.
        a.findViewById(R.id.lineID).performClick();
        ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("dongshan_lin", clip.getPrimaryClip().getItemAt(0).getText().toString());

        waitFor(() -> ((ImageView) a.findViewById(R.id.personalImage)).getDrawable() != null); // the agent's photo arrived
        // The photo viewer uses the tag Diag, not Dialog, and the agent's photo alone gives a
        // count of 1/1.
        a.findViewById(R.id.personalImage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1/1", text(dialog(a, "Diag").getView(), R.id.count));
        dialog(a, "Diag").dismiss();
        ViewPager pager = a.findViewById(R.id.pager);
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // The second pager page is a child fragment of the detail fragment, and tapping it opens
        // the viewer at 2 of 2.
        Fragment page = a.getSupportFragmentManager().findFragmentById(R.id.container).getChildFragmentManager().getFragments().get(1);
        page.getView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2/2", text(dialog(a, "Diag").getView(), R.id.count));

        DetailActivity rent = open("rent_json", 2, "1", "039", "C01", "S01", "HI0001").get();
        rent.findViewById(R.id.groundDetail).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("8", text(dialog(rent, "Dialog").getView(), R.id.indoorGround));

        DetailActivity land = open("land_json", 1, "1", "039", "C01", "S01", "HF0001").get();
        // Opening a second land screen before the first screen's area dialog checks that the first
        // still shows its own listing's text.
        open("land_json", 1, "2", "021", "C02", "S02", "HF0002"); // a second land screen
        land.findViewById(R.id.groundDetail).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("含道路用地10坪", text(dialog(land, "Dialog").getView(), R.id.text));
    }
}
