/*
 * Shows an account's rent point figures and links to two other screens. onCreate reads the saved
 * customer id and stored password value from the "login_my319" preferences into one map. That map
 * is shared by two background tasks, started only when the network is up. The inner task posts the
 * map as a form to the server, parses the JSON reply on the UI thread, fills the three text views
 * and saves the total as "rentBalance". It shows a blocking dialog from start to finish. An
 * unreadable reply closes the screen.
 */
package com.jalririo.dongshanriver.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.jalririo.dongshanriver.R;
import com.jalririo.dongshanriver.fragment.GeneralTextDialogFragment;
import com.jalririo.dongshanriver.tools.DownloadMsgNumberTextTask;
import com.jalririo.dongshanriver.tools.NetworkStatusCheck;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The three text views are filled only by My319AdvanceMemberCheck's onPostExecute. Until then they
 * keep whatever the layout sets.
 */
public class AdvanceMember319Activity extends AppCompatActivity {

    TextView rentTotalText,rentGiveText,rentPayText;
    LinearLayout rentButton,msgButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_advance_member);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        rentTotalText = findViewById(R.id.rentTotalText);
        rentGiveText = findViewById(R.id.rentGiveText);
        rentPayText = findViewById(R.id.rentPayText);

        rentButton = findViewById(R.id.rentButton);
        msgButton = findViewById(R.id.msgButton);
        // Both buttons open their screens with request code 0. Rent319Activity is opened from here
        // and RentObjectMsgListActivity from msgButton.
        rentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(AdvanceMember319Activity.this, Rent319Activity.class);
                AdvanceMember319Activity.this.startActivityForResult(intent, 0);
            }
        });

        msgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(AdvanceMember319Activity.this, RentObjectMsgListActivity.class);
                AdvanceMember319Activity.this.startActivityForResult(intent, 0);
            }
        });
        final TextView my319msg = findViewById(R.id.drawer_itemSub);
        // Missing preferences fall back to empty strings, so a user who never logged in still
        // sends a request, with empty cusid and password.
        SharedPreferences loginPreferences = getSharedPreferences("login_my319", MODE_PRIVATE);
        HashMap<String, String> keyValuePairs = new HashMap<>();
        keyValuePairs.put("cusid",loginPreferences.getString("userID",""));
        keyValuePairs.put("password",loginPreferences.getString("md5",""));

        // The same map instance goes to both tasks. Neither task changes it, so sharing it is
        // harmless as long as that stays true.
        My319AdvanceMemberCheck my319AdvanceMemberCheck = new My319AdvanceMemberCheck(keyValuePairs);

        DownloadMsgNumberTextTask downloadMsgNumberTextTask = new DownloadMsgNumberTextTask(keyValuePairs,my319msg);
        // With no connection neither task runs, so no dialog appears and the texts stay at their
        // layout values.
        if(NetworkStatusCheck.isNetworkConnected(this)){
            my319AdvanceMemberCheck.execute();
            downloadMsgNumberTextTask.execute();
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.about,menu);
        // The toolbar was made the support action bar in onCreate, which runs before this menu
        // callback. So getSupportActionBar in restoreActionBar returns it.
        restoreActionBar();
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case android.R.id.home:
                // Pressing the up arrow gives the calling screen RESULT_OK before closing.
                setResult(RESULT_OK);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle("自租自售管理");
    }
    /**
     * Needs a single execute() call. onPreExecute, onPostExecute and the field updates run on the
     * UI thread, and only the HTTP exchange runs in doInBackground.
     */
    public class My319AdvanceMemberCheck extends AsyncTask<String, String, String> {
        private HashMap<String,String> mData = null;
        private GeneralTextDialogFragment dialog;

        public My319AdvanceMemberCheck(HashMap<String,String> data) {
            mData = data;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = GeneralTextDialogFragment.newInstance("登入","請稍後，登入中....",GeneralTextDialogFragment.NO_BUTTON);
            dialog.setCancelable(false);
            // Made non-cancelable, so the user cannot dismiss it until onPostExecute removes it.
            dialog.show(getSupportFragmentManager(),"dialog");
        }

        @Override
        protected String doInBackground(String... params) {

            String result = "";
            HttpURLConnection conn = null;
            try {

                // The endpoint is the server base URL string followed by the check path string,
                // both taken from resources.
                URL url = new URL(getResources().getString(R.string.Server_URL) + getResources().getString(R.string.my319_advance_check));


                conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);


                // The whole form body is written and the stream is closed before getResponseCode.
                // Asking for the code is what sends the request and waits for the reply.
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(getPostDataString(mData));

                writer.flush();
                writer.close();
                os.close();

                int responseCode = conn.getResponseCode();

                // Any status other than 200 leaves result empty, just as an exception does.
                if (responseCode == HttpURLConnection.HTTP_OK) {


                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(
                                    conn.getInputStream()));

                    String line;
                    while((line=in.readLine()) != null) {

                        result += line;
                    }
                    in.close();


                }

            } catch (Exception e) {
                // On failure the log message is whatever part of the reply had been read, often
                // empty.
                Log.e("MYAPA", result, e);
            } finally {
                if (conn != null) conn.disconnect();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            Log.e("hff",s);
            try
            {
                // An empty or non-JSON reply throws here, and the catch below then closes the
                // activity.
                JSONObject jsonObject = new JSONObject(s);

                if(jsonObject.has("code")){

                    jsonObject.getString("code");
                    // The reply must carry "code" and also a "point" object before anything is
                    // shown. If either is missing, nothing is shown or saved and the screen stays
                    // open with its layout values.
                    if(jsonObject.has("point")){

                        JSONObject pointObject = jsonObject.getJSONObject("point");
                        // getString throws JSONException if any of the three keys is missing.
                        // Views set before that point keep their new text, but nothing is saved
                        // and the screen closes.
                        rentTotalText.setText(pointObject.getString("rent_point"));
                        rentGiveText.setText(pointObject.getString("rent_freePoint"));
                        rentPayText.setText(pointObject.getString("rent_payPoint"));
                        // apply() writes the preference asynchronously, and rentBalance holds the
                        // same value as rentTotalText.
                        getSharedPreferences("login_my319", MODE_PRIVATE).edit().putString("rentBalance", pointObject.getString("rent_point")).apply();
                    }



                }

            }
            catch (JSONException e)
            {
                e.printStackTrace();
                finish();
            }

            // A screen turned or closed meanwhile has let go of the dialog, and one only stopped may
            // have saved its state already.
            if (dialog.isAdded()) dialog.dismissAllowingStateLoss();

        }
        /**
         * Builds an application/x-www-form-urlencoded body from the map. HashMap order is not
         * fixed, so {cusid="a b", password="x"} may give "cusid=a+b&password=x" or the same two
         * pairs the other way round.
         */
        private String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
            StringBuilder result = new StringBuilder();
            boolean first = true;
            for(Map.Entry<String, String> entry : params.entrySet()){
                if (first)
                    first = false;
                else
                    result.append("&");

                result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }

            return result.toString();
        }
    }
}
