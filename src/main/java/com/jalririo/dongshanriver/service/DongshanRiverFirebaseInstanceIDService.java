/*
 * Registers each new messaging token with the app's server. On a token refresh, registerToken
 * builds a form containing newToken, platform and package name, plus oldToken when one was saved
 * before and userID when the login_my319 preferences mark the user as logged in. The inner
 * PostForSendFCMToken then POSTs that form on a background thread to an address made of two string
 * resources. Only after an HTTP 200 reply does it save the new token under pref_FCM_TOKEN in the
 * default preferences, and that saved value is what the next refresh reads as the old token.
 */
package com.jalririo.dongshanriver.service;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.jalririo.dongshanriver.R;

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

public class DongshanRiverFirebaseInstanceIDService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Every token refresh triggers an upload, with no check for whether the token actually
        // changed.
        registerToken(token);
    }

    private void registerToken(String token)
    {
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences loginMy319 = getSharedPreferences("login_my319", MODE_PRIVATE);
        // An empty default means no token was ever saved, which selects the branch that sends no
        // oldToken.
        String oldToken = pre.getString("pref_FCM_TOKEN","");
        String packageName = getApplicationContext().getPackageName();
        HashMap<String,String> submitData = new HashMap<>();

        if (!oldToken.equals("")) {
            if(loginMy319.getBoolean("login",false)) {
                // The "0" default applies only when the login flag is true but no userID was
                // saved.
                submitData.put("userID", loginMy319.getString("userID", "0"));
            }
            submitData.put("oldToken",oldToken);
            submitData.put("newToken",token);
            submitData.put("platform","Android");
            submitData.put("package",packageName);
        } else {
            if(loginMy319.getBoolean("login",false)) {
                submitData.put("userID", loginMy319.getString("userID", "0"));
            }
            submitData.put("newToken",token);
            submitData.put("platform","Android");
            submitData.put("package",packageName);
        }
        // The new token is stored only once the server has answered HTTP 200, so a failed upload
        // leaves the token the server knows as the next change's oldToken.
        new PostForSendFCMToken(submitData).execute();

    }

    /**
     * A non-static inner class, so doInBackground can reach the enclosing service's getResources
     * and getApplicationContext.
     */
    public class PostForSendFCMToken extends AsyncTask<Void,Void,Void>
    {
        private HashMap<String,String> mData = null;
        public PostForSendFCMToken(HashMap<String,String> pData)
        {
            mData = pData;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            try{
                // The endpoint is the Server_URL string followed directly by the FCM_register
                // string, with no separator added between them.
                URL url = new URL(getResources().getString(R.string.Server_URL) +
                        getResources().getString(R.string.FCM_register));
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Both the connect and the read wait are capped at 15 seconds; a timeout throws
                // and ends up in the catch below.
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                // The body is form-encoded by getPostDataString, and the writer sends it as UTF-8
                // bytes.
                writer.write(getPostDataString(mData));
                writer.flush();
                writer.close();
                os.close();

                // Only an HTTP 200 body is read and only then is the new token stored; any other
                // status leaves result empty.
                int responseCode=conn.getResponseCode();

                String result = "";
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String line;
                    BufferedReader br=new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    while ((line=br.readLine()) != null) {
                        result += line;
                    }
                    br.close();
                    // commit() writes synchronously, which is acceptable here because this runs on
                    // the background thread.
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("pref_FCM_TOKEN",mData.get("newToken")).commit();
                }
                conn.disconnect();


                // A reply body of exactly "0" is not logged; any other body, including an empty
                // one from a non-200 status, is logged.
                if(!result.equals("0")) Log.i("SendRegID",result);
            }catch(Exception e){
                // Any failure, whether from network, timeout or encoding, is only logged, so the
                // token is not saved and onPostExecute still runs.
                Log.e("MYAPA","exception",e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Log.i("SendRegID","onPostExecute");
        }

        /**
         * Joins the entries as key=value pairs separated by '&', URL-encoding each key and value
         * in UTF-8, so a value "a b" becomes "a+b". The pairs follow HashMap iteration order, not
         * the order of the put calls.
         */
        private String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
            StringBuilder result = new StringBuilder();
            boolean first = true;
            for(Map.Entry<String, String> entry : params.entrySet()){
                // The flag puts '&' only between pairs, never before the first one.
                if (first) first = false;
                else result.append("&");
                result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            return result.toString();
        }
    }
}
