/*
 * Handles incoming messages while the "pref_push" preference, which defaults to true, is on. On
 * Android O and later it first registers the "yes319" channel that both notification builders
 * name. A notification payload's body is passed on as an in-app broadcast, and a data payload is
 * converted to JSON and turned into a system notification under the fixed ID 1. A data message
 * whose type is "0" is shown to everyone; any other type is shown only when the logged-in user's
 * ID equals the message's key field. The class extends the token service, so it also inherits the
 * token registration.
 */
package com.jalririo.dongshanriver.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.jalririo.dongshanriver.R;
import com.jalririo.dongshanriver.activity.NotificationActivity;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DongshanRiverFirebaseMessagingService extends DongshanRiverFirebaseInstanceIDService {

    /**
     * Shared static counter that each displayed notification resets to 0 and then increments, so
     * the number shown is 1 every time.
     */
    public static int numMessages = 0;
    /**
     * Every data notification uses this same ID, so each new one replaces the one currently on
     * screen.
     */
    public static final int NOTIFICATION_ID = 1;


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e("FCM", "onMessageReceived:" + remoteMessage.toString());

        boolean on_off_status = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("pref_push",true);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if(on_off_status) {
            // The channel is rebuilt on every message. Its ID must match the "yes319" passed to
            // the builders in handleDataMessage, or notifications on Android O and later have no
            // channel to post to.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = null;
                String channelId = "yes319";
                String channelDescription = "yes319推播訊息";
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                channel = new NotificationChannel(
                        channelId,
                        "yes319 Notifications",
                        importance
                );
                channel.setDescription(channelDescription);
                channel.enableLights(true);
                channel.setLightColor(Color.GREEN);
                channel.setVibrationPattern(new long[]{500});
                channel.enableVibration(true);
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(channel);
                }
            }
            if (remoteMessage == null) {
                return;
            }

            // Check if message contains a notification payload.
            if (remoteMessage.getNotification() != null) {
                // The notification payload only produces a broadcast; this path builds no system
                // notification.
                handleNotification(remoteMessage.getNotification().getBody());
            }

            // push data
            if (remoteMessage.getData().size() > 0) {
                try {
                    // Copies the data map into JSON. If any of type, title, message or key is
                    // missing, getString in handleDataMessage throws and no notification is shown.
                    JSONObject json = new JSONObject(remoteMessage.getData());
                    handleDataMessage(notificationManager, json);
                } catch (Exception e) {
                    Log.e("sds", remoteMessage.getData().get("type"));
                    Log.e("qq", "Exception: " + e.getMessage());
                }
            }
        } else {
            Log.i("Receiver","push off");
        }
    }

    /**
     * Sends an in-process broadcast with action "pushNotification" and the body as the "message"
     * extra; only receivers registered with LocalBroadcastManager in this app receive it.
     */
    private void handleNotification(String message) {
        Intent pushNotification = new Intent("pushNotification");
        pushNotification.putExtra("message", message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
    }


    private void handleDataMessage(Map<String,String> json)
    {


    }

    /**
     * Reads the four required fields, and attaches the type as an extra on an Intent that opens
     * NotificationActivity when the notification is tapped.
     */
    private void handleDataMessage(NotificationManager notificationManager, JSONObject json) {

        try {
            String type = json.getString("type");
            String title = json.getString("title");
            String messageText = json.getString("message");
            String key = json.getString("key");

            Bundle bundle = new Bundle();
            bundle.putString("type",type);
            Intent intent = new Intent(DongshanRiverFirebaseMessagingService.this, NotificationActivity.class);
            intent.putExtras(bundle);
            final long vibrate[] = {500};
            // Type "0" goes to every user. Any other type is a targeted message, shown only to the
            // matching logged-in user and otherwise dropped silently.
            if(!type.equals("0")) {

                SharedPreferences loginMy319 = getSharedPreferences("login_my319", MODE_PRIVATE);
                if(loginMy319.getBoolean("login",false)) {
                    // The default of "" means a logged-in user with no stored ID matches only an
                    // empty key.
                    String userId = loginMy319.getString("userID", "");
                    if(userId.equals(key))
                    {
                        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share
                        // one PendingIntent, whose extras are overwritten with the latest type.
                        PendingIntent pendingIntent = PendingIntent.getActivity(DongshanRiverFirebaseMessagingService.this, 0, intent,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                        // Reset then pre-incremented in setNumber, so the count passed is always
                        // 1.
                        numMessages = 0;
                        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(DongshanRiverFirebaseMessagingService.this, "yes319")
                                .setSmallIcon(R.drawable.push_logo)
                                .setContentTitle(title)
                                .setColor(ContextCompat.getColor(DongshanRiverFirebaseMessagingService.this, R.color.color_primary))   // Set color icon
                                .setStyle(new NotificationCompat.BigTextStyle().bigText(messageText))        // If message's length > 40
                                .setContentText(messageText)
                                .setTicker(title)
                                .setLights(Color.GREEN, 1000, 1000)
                                .setVibrate(vibrate)
                                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                                .setNumber(++numMessages);

                        notificationBuilder.setContentIntent(pendingIntent);
                        notificationBuilder.setAutoCancel(true);

                        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
                    }
                }

            } else {

                // Builds the same notification as the targeted branch, without the user check.
                PendingIntent pendingIntent = PendingIntent.getActivity(DongshanRiverFirebaseMessagingService.this, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                numMessages = 0;
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(DongshanRiverFirebaseMessagingService.this, "yes319")
                        .setSmallIcon(R.drawable.push_logo)
                        .setContentTitle(title)
                        .setColor(ContextCompat.getColor(DongshanRiverFirebaseMessagingService.this, R.color.color_primary))   // Set color icon
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(messageText))        // If message's length > 40
                        .setContentText(messageText)
                        .setTicker(title)
                        .setLights(Color.GREEN, 1000, 1000)
                        .setVibrate(vibrate)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setNumber(++numMessages);

                notificationBuilder.setContentIntent(pendingIntent);
                notificationBuilder.setAutoCancel(true);

                notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
            }


        } catch (JSONException e) {
            // A missing field lands here; the message is logged and nothing is displayed.
            Log.e("ww", "Json Exception: " + e.getMessage());
        } catch (Exception e) {
            Log.e("ww","Exception: " + e.getMessage());
        }
    }
}
