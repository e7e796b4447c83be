/*
 * Tests the settings screen, whose framework PreferenceFragment sits in R.id.container, and the
 * about screen. click finds a preference by key and calls its click listener directly.
 * updateAnswer polls until the update check's dialog appears. The cases cover the default-county
 * title and chooser, the ten-tap toast and the reset toast. They also cover hints shown once and
 * again after a reset, the update check answered three ways, and the version on the about screen.
 */
package com.jalririo.dongshanriver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.jalririo.dongshanriver.R;
import com.jalririo.dongshanriver.StubServerRule;
import com.jalririo.dongshanriver.fragment.GeneralTextDialogFragment;
import com.jalririo.dongshanriver.fragment.InternetWarningDialogFragment;
import com.jalririo.dongshanriver.fragment.UpdateWarningDialogFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/** The settings and about screens as the drawer opens them. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    @Rule public final StubServerRule server = new StubServerRule();

    /**
     * The listener is called directly instead of tapping the list view, so a preference without a
     * listener would throw here.
     */
    private static Preference click(SettingActivity a, String key) {
        PreferenceFragment f = (PreferenceFragment) a.getFragmentManager().findFragmentById(R.id.container);
        Preference p = f.findPreference(key);
        p.getOnPreferenceClickListener().onPreferenceClick(p);
        return p;
    }

    /** Waits for the update check's reply, which is handled two seconds after it arrives. */
    private static Fragment updateAnswer(SettingActivity a) throws InterruptedException {
        // Real sleeps let the background request finish, and idleFor moves the paused clock past
        // the two-second delay. The loop gives up after 100 rounds (5 s of real time), and get(0)
        // then throws if no dialog appeared.
        for (int i = 0; i < 100 && a.getSupportFragmentManager().getFragments().isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        return a.getSupportFragmentManager().getFragments().get(0);
    }

    @Test
    public void settingsShowCountyVersionEggAndReset() {
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Preference county = click(a, "pref_default_county");
        assertEquals("預設縣市 - 未設定", county.getTitle().toString());
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(ChooseActivity.class.getName(), chooser.getComponent().getClassName());
        // The chooser is started in its default-county mode, flagged by the value 10.
        assertEquals(10, chooser.getIntExtra("defaultCountyChoose", 0));
        PreferenceManager.getDefaultSharedPreferences(a).edit().putString("pref_default_county", "021").commit();
        // onResume is called by hand so that the title is built again from the newly written
        // preference.
        a.onResume();
        assertEquals("預設縣市 - 臺北市", county.getTitle().toString());
        // Nine taps must give no toast; only the tenth shows one.
        for (int i = 0; i < 9; i++) click(a, "pref_version");
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        click(a, "pref_version");
        assertEquals("您找到我了！", ShadowToast.getTextOfLatestToast());
        click(a, "pref_how_reset");
        assertEquals("重設完畢", ShadowToast.getTextOfLatestToast());
    }

    /** The hints on searching (the listing lists) and on adding a rental show once, and once more after 重設提示. */
    @Test
    public void resetShowsTheHintsOnceMore() {
        // The login is required before the rental list opens. Each screen is built twice: the
        // first build shows the hint, and the second must not.
        RentFlow.login();
        for (Class<? extends FragmentActivity> screen : Arrays.asList(LandActivity.class, Rent319Activity.class)) {
            assertTrue(RentFlow.dialog(Robolectric.buildActivity(screen).setup().get(), "hint") instanceof GeneralTextDialogFragment);
            assertNull(RentFlow.dialog(Robolectric.buildActivity(screen).setup().get(), "hint"));
        }
        // Reset clears the hint record, so both hints show again.
        click(Robolectric.buildActivity(SettingActivity.class).setup().get(), "pref_how_reset");
        assertNotNull(RentFlow.dialog(Robolectric.buildActivity(LandActivity.class).setup().get(), "hint"));
        assertNotNull(RentFlow.dialog(Robolectric.buildActivity(Rent319Activity.class).setup().get(), "hint"));
    }

    @Test
    public void updateCheckAnswersFromTheServerOrWarnsOffline() throws Exception {
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(a, "pref_version_check");
        // The stub server's default data makes the check answer with a plain text dialog.
        assertTrue(updateAnswer(a) instanceof GeneralTextDialogFragment);

        // A later build and version on the server make the app show the update warning, with the
        // new version in its text.
        server.server().data().getJSONObject("service").put("latestBuild", "83").put("latestVersion", "1.84");
        SettingActivity b = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(b, "pref_version_check");
        assertTrue(updateAnswer(b) instanceof UpdateWarningDialogFragment);
        TextView text = updateAnswer(b).getView().findViewById(R.id.text);
        assertTrue(text.getText().toString().contains("1.84"));

        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // With no active network, the warning comes at once without a request, so one idle is
        // enough.
        shadowOf(cm).setActiveNetworkInfo(null);
        SettingActivity c = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(c, "pref_version_check");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(c.getSupportFragmentManager().getFragments().get(0) instanceof InternetWarningDialogFragment);
    }

    @Test
    public void aboutShowsNameAndVersion() {
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The about screen shows the version with its letter suffix.
        assertEquals("版本 1.83a", ((TextView) a.findViewById(R.id.version)).getText().toString());
        assertEquals(a.getString(R.string.app_name), ((TextView) a.findViewById(R.id.appName)).getText().toString());
    }
}
