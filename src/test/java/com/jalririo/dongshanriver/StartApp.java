package com.jalririo.dongshanriver;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.jalririo.dongshanriver.activity.MainActivity;
import com.jalririo.dongshanriver.service.DongshanRiverFirebaseMessagingService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): runs the app the way Android starts it, MainActivity from the
 * launcher with DongshanRiver as the Application, under Robolectric against the stand-in server.
 * The user grants the permissions; it waits for the home screen, prints the screen's visible text
 * and writes target/start-screen.png; push() plays Firebase's part for the messaging service.
 * Not a test: surefire runs it only when named with -Dtest.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Rule public final StubServerRule server = new StubServerRule();

    @Test
    public void start() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c2e7d41b086");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView sum = null;
        for (int i = 0; i < 200 && (sum == null || sum.getText().toString().equals("--")); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            sum = main.findViewById(R.id.sumCount);
        }
        View root = main.getWindow().getDecorView();
        StringBuilder text = new StringBuilder();
        collect(root, text);
        System.out.println("---- screen text ----\n" + text + "---------------------");
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    /**
     * Plays Firebase's part: hands the messaging service a new token and a data message for
     * everyone, then prints what the server registered and the notification the user sees.
     */
    @Test
    public void push() throws Exception {
        DongshanRiverFirebaseMessagingService service = Robolectric.setupService(DongshanRiverFirebaseMessagingService.class);
        service.onNewToken("example-token");
        for (int i = 0; i < 200 && server.server().array("tokens").length() == 0; i++) Thread.sleep(50);
        System.out.println("registered tokens: " + server.server().array("tokens"));
        Bundle data = new Bundle();
        data.putString("type", "0");
        data.putString("title", "東山河房屋");
        data.putString("message", "本週新上架物件，歡迎查看！");
        data.putString("key", "");
        service.onMessageReceived(new RemoteMessage(data));
        for (Notification n : shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications()) {
            System.out.println("notification: " + n.extras.getString(Notification.EXTRA_TITLE) + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }

    private static void collect(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
