/*
 * Posts login credentials in the background, stores the returned user profile in shared
 * preferences, and reports success or failure to a listener. setFragmentManager must be called
 * before execute for a progress dialog to show, and setLoginCompleteListener must be called before
 * completion for the result to arrive. The strings passed to execute are ignored. The
 * constructor's map is the request body, and onPostExecute also reads its password entry.
 * Preferences are written on success and cleared on any failure, so a failed attempt also drops a
 * previously stored login.
 */
package com.jalririo.dongshanriver.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import androidx.fragment.app.FragmentManager;

import com.jalririo.dongshanriver.R;
import com.jalririo.dongshanriver.fragment.GeneralTextDialogFragment;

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

public class PostForLoginTask extends AsyncTask<String, String, String> {
    private HashMap<String, String> mData = null;
    /**
     * Created only in onPreExecute, when a fragment manager is set, and dismissed at the end of
     * onPostExecute.
     */
    private GeneralTextDialogFragment dialog;
    private Context context;
    private FragmentManager fragmentManager;
    private OnLoginCompleteListener mListener;

    public PostForLoginTask(Context contextz, HashMap<String, String> mDataz) {
        context = contextz;
        mData = mDataz;
    }

    public void setLoginCompleteListener(OnLoginCompleteListener listenerz) {
        mListener = listenerz;
    }

    public void setFragmentManager(FragmentManager fragmentManagerz) {
        fragmentManager = fragmentManagerz;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (fragmentManager != null) {
            // Shown with no buttons and not cancelable, so it stays up until the task finishes.
            dialog = GeneralTextDialogFragment.newInstance("登入", "請稍後，登入中....", GeneralTextDialogFragment.NO_BUTTON);
            if (dialog != null) {
                dialog.setCancelable(false);
                dialog.show(fragmentManager, "dialog");
            }
        }

    }

    @Override
    protected String doInBackground(String... params) {
        URL url;
        // Stays empty on any non-200 reply or exception, which makes the JSON parse fail and the
        // login count as failed.
        String response = "";
        try {
            // context must be non-null here and in onPostExecute, which read resources and
            // preferences from it.
            url = new URL(context.getResources().getString(R.string.Server_URL) + context.getResources().getString(R.string.my319_json));

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(getPostDataString(mData));

            writer.flush();
            writer.close();
            os.close();
            int responseCode = conn.getResponseCode();


            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line = "";


                while ((line = in.readLine()) != null) {


                    response += line;


                }
                in.close();
            }
            conn.disconnect();
        } catch (Exception e) {
            Log.e("MYAPA", response, e);
        }

        return response;


    }

    @Override
    protected void onPostExecute(String result) {
        SharedPreferences prefs = context.getSharedPreferences("login_my319", Context.MODE_PRIVATE);


        boolean isSuccessful = false;

        // Stays -1 when the reply has no code key or is not JSON, and that value goes to the
        // failure callback.
        String code = "-1";
        JSONObject usrPrvtData = null;


        try {
            JSONObject resultJSONObj = new JSONObject(result);
            if (resultJSONObj.has("code")) {
                code = resultJSONObj.getString("code");
                if (code.equals("0")) {
                    if (resultJSONObj.has("content")) {

                        usrPrvtData = resultJSONObj.getJSONObject("content");
                        // content must hold XC01, XA03, XA06 and XA02. If any is missing,
                        // getString throws before commit, nothing is saved, and the attempt is
                        // treated as failed.
                        prefs.edit().putBoolean("login", true).putString("userID", usrPrvtData.getString("XC01")).putString("name", usrPrvtData.getString("XA03")).putString("md5", mData.get("password")).putString("type", usrPrvtData.getString("XA06")).putString("email", usrPrvtData.getString("XA02")).commit();
                        isSuccessful = true;

                    }

                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }


        if (isSuccessful) {
            if (mListener != null) {
                mListener.onLoginSucceedComplete(code, usrPrvtData);
            }
        } else {
            // Clears every key in this preferences file, not only the ones written above.
            prefs.edit().clear().commit();
            if (mListener != null) {
                mListener.onLoginFailureComplete(code, null);
            }
        }
        // The dialog is dismissed only after the listener returns, so listener work runs while it
        // is still showing.
        if (fragmentManager != null && dialog != null) {
            dialog.dismiss();

        }


    }


    /**
     * URL-encodes each key and value in UTF-8 and joins them as key=value pairs separated by &, in
     * HashMap order.
     */
    private String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (first) {
                first = false;
            } else {
                result.append("&");
            }
            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));

        }
        return result.toString();

    }

    /**
     * Both callbacks run on the main thread, and the failure callback always receives a null
     * userData.
     */
    public interface OnLoginCompleteListener {

        void onLoginSucceedComplete(String code, JSONObject userData);

        void onLoginFailureComplete(String code, JSONObject userData);
    }
}
