/*
 * Robolectric tests drive Member319Activity against a per-test stub server: log-in through a
 * mailed password, the member centre and log-out, the upgrade with its SMS code, each log-in
 * answer, code-entry errors, the retry after a network warning, and the MD5 of a password. State
 * is shared in two places: the "login_my319" preferences, which loginAs seeds and the activity
 * fills after a log-in, and the server's log, from which fromLog reads mailed passwords and SMS
 * codes. A test only sees the member centre if loginAs runs before start(); without it the log-in
 * title shows, as the first test checks. Register319ActivityTest reuses these static helpers and
 * grant().
 */
package com.jalririo.dongshanriver.activity;

import static com.jalririo.dongshanriver.activity.RentFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalririo.dongshanriver.R;
import com.jalririo.dongshanriver.StubServerRule;
import com.jalririo.dongshanriver.fragment.ForgetPasswordDialogFragment;
import com.jalririo.dongshanriver.fragment.GeneralTextDialogFragment;
import com.jalririo.dongshanriver.fragment.InternetWarningDialogFragment;
import com.jalririo.dongshanriver.fragment.RealtyWarningDialogFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import stubserver.ListingServer;

/** Member319Activity as MainActivity starts it (request 9, no extras): log in, member centre, upgrade. */
@RunWith(RobolectricTestRunner.class)
public class Member319ActivityTest {
    /**
     * loginAs stores this as the "md5" value, and the last test checks it equals
     * Member319Activity.MD5 of "test1234", the password the tests type for the stub's accounts.
     */
    static final String MD5_TEST1234 = "16d7a4fca7442dda3ad93c9a726597e4";
    /**
     * Each test gets its own stub server; server.server() gives the ListingServer whose members,
     * arrays and log lines the tests read and change.
     */
    @Rule public final StubServerRule server = new StubServerRule();

    /**
     * Runs before every test. Register319ActivityTest calls it on a throwaway instance, so it must
     * stay public and use no instance state.
     */
    @Before
    public void grant() {
        // Grants READ_PHONE_STATE and sets ANDROID_ID so the activity has a device identity to
        // read during setup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718"); // a device has one
    }

    /**
     * The same file Rent319ActivityTest edits; mode 0 is Context.MODE_PRIVATE.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("login_my319", 0);
    }

    /**
     * commit() writes synchronously, so the values are in place before start() builds the
     * activity. The type picks the centre's button: "1" gives the upgrade button and "2" the
     * listing-management one, as the tests show.
     */
    static void loginAs(String id, String type) {
        prefs().edit().putBoolean("login", true).putString("userID", id).putString("md5", MD5_TEST1234).putString("type", type).commit();
    }

    /**
     * setup() takes the activity through create, start, resume and visible, so its views and first
     * requests exist on return.
     */
    static Member319Activity start() {
        return Robolectric.buildActivity(Member319Activity.class).setup().get();
    }

    /**
     * The cast needs a TextView or subclass at that id; an EditText works, other views throw
     * ClassCastException.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The last value the server printed after {@code marker} (its SMS or mail), up to the next space or comma. */
    static String fromLog(ListingServer s, String marker) {
        // Scans from the newest line, so after several mails or SMS the latest value wins.
        List<String> lines = s.logLines();
        for (int i = lines.size() - 1; i >= 0; i--) {
            int at = lines.get(i).indexOf(marker);
            // For a line "… verification code 654321, …" with marker "verification code " the rest
            // is split on spaces and commas and "654321" is returned; if the marker ends the line
            // the result is "".
            if (at >= 0) return lines.get(i).substring(at + marker.length()).split("[ ,]")[0];
        }
        // Throws an AssertionError rather than returning null, so a missing mail fails the test at
        // the point of reading.
        throw new AssertionError("not in the log: " + marker);
    }

    static void login(Member319Activity m, String id, String password) {
        // Clears earlier toasts so a wait on the latest toast only matches a reply to this log-in.
        ShadowToast.reset();
        type(m, R.id.idEdit, id);
        type(m, R.id.passwordEdit, password);
        m.findViewById(R.id.login).performClick();
    }

    @Test
    public void forgottenPasswordIsMailedAndLogsIn() {
        // Nobody is logged in, so the activity opens on its log-in screen.
        Member319Activity m = start();
        assertEquals("my319會員登入", m.getSupportActionBar().getTitle());
        shadowOf(m).clickMenuItem(R.id.action_forget);
        ForgetPasswordDialogFragment forget = (ForgetPasswordDialogFragment) dialog(m, "Dialog");
        ((EditText) forget.getView().findViewById(R.id.idEdit)).setText("normal@example.com");
        press(forget, R.id.send);
        waitFor(() -> "新密碼已寄至您的信箱".equals(ShadowToast.getTextOfLatestToast()));

        // The reset was asked for by e-mail, but the log line names the account id 0911000001, and
        // that id with the mailed password is used to log in.
        login(m, "0911000001", fromLog(server.server(), "your new password for 0911000001 is "));
        waitFor(m::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(m).getResultCode());
        SharedPreferences p = prefs();
        assertTrue(p.getBoolean("login", false));
        assertEquals("0911000001", p.getString("userID", ""));
        assertEquals("王小明", p.getString("name", ""));
        assertEquals("1", p.getString("type", ""));
        assertEquals("normal@example.com", p.getString("email", ""));
        // The stored hash is only checked for length, 32 hex characters of an MD5, since the
        // mailed password differs on each run.
        assertEquals(32, p.getString("md5", "").length());
    }

    @Test
    public void memberCentreShowsTheProfileAndLogsOut() throws Exception {
        // A type "2" member, whose centre shows the listing-management button.
        loginAs("0922000002", "2");
        // The stored push token and the server entry for it are set up so log-out can be seen to
        // change that entry.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("pref_FCM_TOKEN", "tok-1").commit();
        server.server().array("tokens").put(new JSONObject().put("token", "tok-1").put("userID", "0922000002"));
        Member319Activity m = start();
        waitFor(() -> text(m, R.id.id).equals("0922000002"));
        assertEquals("my319會員中心", m.getSupportActionBar().getTitle());
        assertEquals("publisher@example.com", text(m, R.id.email));
        assertEquals("my319會員 + 刊登功能", text(m, R.id.identity));
        assertEquals("女性", text(m, R.id.sex));
        assertEquals("0922000002", text(m, R.id.cellphone));
        assertEquals("上次登入：2025年03月15日 18時45分12秒", text(m, R.id.lastTime));
        assertEquals("物件管理", text(m, R.id.button));

        // Log-out must finish with RESULT_OK, remove the "login" key and clear the token's userID
        // on the server.
        shadowOf(m).clickMenuItem(R.id.action_logout);
        waitFor(m::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(m).getResultCode());
        assertFalse(prefs().contains("login"));
        assertEquals("", server.server().array("tokens").getJSONObject(0).getString("userID")); // unbound, still registered
    }

    @Test
    public void upgradeAsksForACodeAndTheCodeEntryIsReachedAgainFromTheMemberCentre() throws Exception {
        loginAs("0911000001", "1");
        Member319Activity m = start();
        // A type "1" member is offered the upgrade.
        waitFor(() -> text(m, R.id.button).equals("升級刊登功能"));
        m.findViewById(R.id.button).performClick();
        // The upgrade button starts Verification319Activity, taken up here with 7.
        ActivityController<Verification319Activity> ask = open(m, Verification319Activity.class, 7);
        type(ask.get(), R.id.phoneEdit, "0911000001");
        ask.get().findViewById(R.id.send).performClick();
        // editText1 only appears once the code has been sent, so this waits for the code-entry
        // step.
        waitFor(() -> ask.get().findViewById(R.id.editText1) != null);
        // The SMS code is read now, before leaving, so it can be typed on the second visit.
        String sms = fromLog(server.server(), "verification code ");
        ask.get().finish(); // left before entering the code
        // Finishing without entering the code must give RESULT_CANCELED back to the centre.
        assertEquals(Activity.RESULT_CANCELED, back(m, ask));

        // A new centre with unchanged preferences: the server now holds an unverified upgrade, so
        // the button and identity text change.
        Member319Activity again = start();
        waitFor(() -> text(again, R.id.button).equals("輸入驗證碼"));
        assertEquals("my319會員 + 刊登功能 (未驗證)", text(again, R.id.identity));
        again.findViewById(R.id.button).performClick();
        ActivityController<Rent319Activity> rent = open(again, Rent319Activity.class, 7);
        // The code-entry button goes through Rent319Activity on page 3.
        assertEquals(3, rent.get().getIntent().getIntExtra("page", 0));
        // Rent319Activity then starts the verification itself under its VERIFICATION_PAGE code.
        ActivityController<Verification319Activity> entry = open(rent.get(), Verification319Activity.class, Rent319Activity.VERIFICATION_PAGE);
        waitFor(() -> entry.get().findViewById(R.id.editText1) != null);
        type(entry.get(), R.id.editText1, sms);
        entry.get().findViewById(R.id.button1).performClick();
        // A correct code returns RESULT_OK to the list; leaving the list with home returns
        // RESULT_OK to the centre, which finishes.
        assertEquals(Activity.RESULT_OK, back(rent.get(), entry));
        assertEquals("驗證完成", ShadowToast.getTextOfLatestToast());
        shadowOf(rent.get()).clickMenuItem(android.R.id.home);
        assertEquals(Activity.RESULT_OK, back(again, rent));
        assertTrue(again.isFinishing());
        // The upgrade leaves XA27 at "1" and XA06 at "2"; removing the verification in
        // Register319ActivityTest sets them to "" and "1".
        JSONObject member = server.server().member("0911000001");
        assertEquals("1", member.getString("XA27"));
        assertEquals("2", member.getString("XA06"));
    }

    @Test
    public void loginAnswersEachCode() throws Exception {
        Member319Activity m = start();
        // Both fields are empty, so a text dialog answers without any server reply.
        m.findViewById(R.id.login).performClick();
        GeneralTextDialogFragment empty = (GeneralTextDialogFragment) dialog(m, "Dialog");
        assertEquals("帳號及密碼登入時不可留空。", ((TextView) empty.getView().findViewById(R.id.text)).getText().toString());
        empty.dismiss();

        login(m, "0911000001", "wrong");
        waitFor(() -> "登入失敗".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong password clears the password field and stores no log-in.
        assertEquals("", text(m, R.id.passwordEdit));
        assertFalse(prefs().contains("login"));

        login(m, "0933000003", "test1234");
        waitFor(() -> "帳號被封鎖".equals(ShadowToast.getTextOfLatestToast()));

        // This account gets a warning dialog instead of a log-in; with no package installed its
        // button leads to the store page.
        login(m, "0944000004", "test1234");
        waitFor(() -> dialog(m, "Dialog") instanceof RealtyWarningDialogFragment);
        RealtyWarningDialogFragment store = (RealtyWarningDialogFragment) dialog(m, "Dialog");
        assertEquals("前往下載", ((Button) store.getView().findViewById(R.id.positive)).getText().toString());
        press(store, R.id.positive);
        assertEquals("https://play.google.com/store/apps/details?id=com.jalririo.taipingshan", shadowOf(m).getNextStartedActivity().getDataString());

        // Installs the package with a MAIN/LAUNCHER activity so a launch intent for it resolves;
        // the same log-in then offers to open that app.
        PackageInfo sister = new PackageInfo();
        sister.packageName = "com.jalririo.taipingshan";
        shadowOf(m.getPackageManager()).installPackage(sister);
        ComponentName main = new ComponentName(sister.packageName, sister.packageName + ".MainActivity");
        shadowOf(m.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(m.getPackageManager()).addIntentFilterForActivity(main, launcher);
        login(m, "0944000004", "test1234");
        // The second dialog must be a new instance, not the one already pressed.
        waitFor(() -> dialog(m, "Dialog") instanceof RealtyWarningDialogFragment && dialog(m, "Dialog") != store);
        RealtyWarningDialogFragment open = (RealtyWarningDialogFragment) dialog(m, "Dialog");
        assertEquals("開啟業者App", ((Button) open.getView().findViewById(R.id.positive)).getText().toString());
        press(open, R.id.positive);
        assertEquals("com.jalririo.taipingshan", shadowOf(m).getNextStartedActivity().getComponent().getPackageName());
        // Neither choice ends the activity.
        assertFalse(m.isFinishing());
    }

    @Test
    public void codeEntryAnswersWrongExpiredAndTakenPhoneAndAnExpiredCodeMeansUpgradeAgain() throws Exception {
        loginAs("0911000001", "1");
        Verification319Activity ask = Robolectric.buildActivity(Verification319Activity.class).setup().get();
        // "12345" is rejected with the phone-format toast.
        type(ask, R.id.phoneEdit, "12345");
        ask.findViewById(R.id.send).performClick();
        waitFor(() -> "手機號碼格式錯誤".equals(ShadowToast.getTextOfLatestToast()));

        // The member gets a pending code 123456 tied to another phone, with an expiry five minutes
        // ahead split into a yyyyMMdd date (XA28) and an HHmmss time (XA29).
        LocalDateTime until = LocalDateTime.now().plusMinutes(5);
        JSONObject member = server.server().member("0911000001").put("XA06", "2").put("XA27", "0").put("smsCode", "123456").put("smsPhone", "0922000002")
                .put("XA28", until.format(DateTimeFormatter.BASIC_ISO_DATE)).put("XA29", until.format(DateTimeFormatter.ofPattern("HHmmss")));
        // Page 3 opens the code-entry step directly.
        Verification319Activity entry = Robolectric.buildActivity(Verification319Activity.class, new Intent().putExtra("page", 3)).setup().get();
        waitFor(() -> entry.findViewById(R.id.editText1) != null);
        // First a wrong code, then the right code whose phone is taken, each with its own toast.
        String[][] answers = {{"000000", "驗證碼錯誤"}, {"123456", "手機已被其他帳號用於驗證"}};
        for (String[] a : answers) {
            type(entry, R.id.editText1, a[0]);
            entry.findViewById(R.id.button1).performClick();
            waitFor(() -> a[1].equals(ShadowToast.getTextOfLatestToast()));
        }

        // The expiry moves one minute into the past and the phone now matches, so only the expiry
        // is left to fail; 123456 is still in the field.
        LocalDateTime past = LocalDateTime.now().minusMinutes(1);
        member.put("smsPhone", "0911000001").put("XA28", past.format(DateTimeFormatter.BASIC_ISO_DATE)).put("XA29", past.format(DateTimeFormatter.ofPattern("HHmmss")));
        entry.findViewById(R.id.button1).performClick();
        waitFor(() -> "驗證碼過期，請重新進行驗證".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(entry.isFinishing());
        // After an expired code the centre offers the upgrade again.
        Member319Activity m = start();
        waitFor(() -> text(m, R.id.button).equals("升級刊登功能"));
    }

    @Test
    public void memberPageRetriesTheProfileAfterTheNetworkWarning() {
        loginAs("0911000001", "1");
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // The network is kept to restore it later; with none active the centre shows the warning
        // dialog at start.
        shadowOf(cm).setActiveNetworkInfo(null);
        Member319Activity m = start();
        InternetWarningDialogFragment warning = (InternetWarningDialogFragment) dialog(m, "Dialog");
        // The network is back before the button is pressed, so the retry loads the profile.
        shadowOf(cm).setActiveNetworkInfo(online);
        press(warning, R.id.positive);
        waitFor(() -> text(m, R.id.name).equals("王小明"));
    }

    @Test
    public void passwordIsSentAsTheMd5TheServerChecks() throws Exception {
        assertEquals(MD5_TEST1234, Member319Activity.MD5("test1234"));
    }
}
