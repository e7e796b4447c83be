/*
 * Calls DongshanRiverFirebaseMessagingService directly, as Firebase would. onNewToken registers
 * the token with the stub server and must keep it in pref_FCM_TOKEN only after the server accepts
 * it. onMessageReceived posts a notification depending on the message type, its key, who is logged
 * in and the push preference. A tapped notification goes through NotificationActivity to
 * MainActivity, which then opens a publisher's message list. waitFor polls until the background
 * tasks have finished.
 */
package com.jalririo.dongshanriver.service;

import static com.jalririo.dongshanriver.activity.DetailActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.google.firebase.messaging.RemoteMessage;
import com.jalririo.dongshanriver.StubServerRule;
import com.jalririo.dongshanriver.activity.MainActivity;
import com.jalririo.dongshanriver.activity.NotificationActivity;
import com.jalririo.dongshanriver.activity.RentObjectMsgListActivity;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** The one messaging service, as Firebase hands it a token and data messages. */
@RunWith(RobolectricTestRunner.class)
public class DongshanRiverFirebaseMessagingServiceTest {
    @Rule public final StubServerRule server = new StubServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance per test, so each test gets its own service.
     */
    private final DongshanRiverFirebaseMessagingService service = Robolectric.setupService(DongshanRiverFirebaseMessagingService.class);

    private void loginPublisher() {
        // Stores a publisher login (type "2") whose userID is the key that member messages must
        // match.
        app.getSharedPreferences("login_my319", 0).edit().putBoolean("login", true).putString("userID", "0922000002")
                .putString("md5", "16d7a4fca7442dda3ad93c9a726597e4").putString("type", "2").commit(); // MD5 of test1234
    }

    /**
     * cancelAll first, so the list returned holds only the notifications from this one message.
     */
    private List<Notification> receive(String type, String key) {
        Bundle data = new Bundle();
        data.putString("type", type);
        data.putString("title", "新留言");
        data.putString("message", "有客戶詢問您的物件");
        data.putString("key", key);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        manager.cancelAll();
        service.onMessageReceived(new RemoteMessage(data));
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void newTokenIsRegisteredInPlaceOfTheOldOne() throws Exception {
        service.onNewToken("token-1");
        JSONArray tokens = server.server().array("tokens");
        // The server's token list and the stored preference are both checked, because registering
        // happens in the background.
        waitFor(() -> tokens.length() == 1 && storedToken().equals("token-1"));
        service.onNewToken("token-2");
        // The second token must replace the first on the server, so the list stays at one entry.
        waitFor(() -> tokens.length() == 1 && tokens.optJSONObject(0).optString("token").equals("token-2"));
        waitFor(() -> storedToken().equals("token-2"));
    }

    @Test
    public void tokenTheServerNeverGotIsNotKept() throws Exception {
        // With the server stopped, registration fails.
        server.server().stop(); // the next test's rule starts it again
        service.onNewToken("token-1");
        // The test waits for the task's onPostExecute log, so the empty value is read only after
        // the task has ended.
        waitFor(() -> ShadowLog.getLogsForTag("SendRegID").stream().anyMatch(l -> l.msg.equals("onPostExecute")));
        assertEquals("", storedToken());
    }

    private String storedToken() {
        return PreferenceManager.getDefaultSharedPreferences(app).getString("pref_FCM_TOKEN", "");
    }

    @Test
    public void messagesNotifyEveryoneOrTheirMemberWhilePushIsOn() throws Exception {
        // Type 0 with an empty key reaches everyone, even with nobody logged in. Its tap intent
        // carries the type on to NotificationActivity.
        List<Notification> shown = receive("0", "");
        assertEquals(1, shown.size());
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(NotificationActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("0", tap.getStringExtra("type"));

        // Type 2 needs a logged-in member whose userID equals the key. Here no one is logged in,
        // then the login belongs to another member, and only the last call matches.
        assertEquals(0, receive("2", "0922000002").size());
        loginPublisher();
        assertEquals(0, receive("2", "0911000001").size());
        assertEquals(1, receive("2", "0922000002").size());

        // With push switched off, even a message for everyone shows nothing.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_push", false).commit();
        assertEquals(0, receive("0", "").size());
    }

    @Test
    public void tappedMessageStartsTheAppWhichOpensAPublishersMessages() throws Exception {
        loginPublisher();
        // The tap is replayed by hand: NotificationActivity must start MainActivity and finish.
        Intent tap = new Intent(app, NotificationActivity.class).putExtra("type", "2");
        NotificationActivity n = Robolectric.buildActivity(NotificationActivity.class, tap).setup().get();
        Intent main = shadowOf(n).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(n.isFinishing());

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_default_county", "039").commit();
        // MainActivity is built from the forwarded intent, with the permission, device id and
        // default county put in place first.
        MainActivity a = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        waitFor(() -> {
            // peek instead of get, so that polling does not use up the intent it is waiting for.
            Intent next = shadowOf(a).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(RentObjectMsgListActivity.class.getName());
        });
    }
}
