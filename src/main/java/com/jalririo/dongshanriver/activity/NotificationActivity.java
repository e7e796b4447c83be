/*
 * Handles a tapped notification. When it is the task's root, it starts MainActivity in a new task
 * with the same extras. Otherwise, for notification type "2" with a logged-in user whose stored
 * type is also "2", it opens RentObjectMsgListActivity. Either way it finishes at once.
 */
package com.jalririo.dongshanriver.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

public class NotificationActivity extends Activity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Bundle extras = null;
        if (intent != null) {
            extras = intent.getExtras();
        }
        // isTaskRoot is true when no activity of the app lies below this one.
        if (this.isTaskRoot()) {
            Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (extras != null) {
                mainIntent.putExtras(extras);
            }
            startActivity(mainIntent);
        }
        else if(extras != null) {
            String type = extras.getString("type", "");
            SharedPreferences settings = getSharedPreferences("login_my319", MODE_PRIVATE);
            Log.e("sdv", type);
            if (type.equals("2") && settings.getBoolean("login", false) && settings.getString("type", "1").equals("2")) {
                Intent msgListIntent = new Intent();
                msgListIntent.setClass(getApplicationContext(), RentObjectMsgListActivity.class);
                startActivityForResult(msgListIntent, 0);
            }
        }
        finish();
    }

}
