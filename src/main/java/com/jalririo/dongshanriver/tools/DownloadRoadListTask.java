/*
 * Requests a road list for a county and township code and hands the parsed JSON reply to a
 * listener, showing a blocking wait dialog meanwhile. The constructor builds the form fields and
 * the endpoint URL, and onPreExecute shows the dialog. doInBackground posts the fields and reads
 * the body, and onPostExecute dismisses the dialog and calls the listener. The listener must be
 * set before the task finishes, or the result is dropped.
 */
package com.jalririo.dongshanriver.tools;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Window;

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

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadRoadListTask extends AsyncTask<Void, Void, String> {
    private Context context;
    private Dialog dialog;
    private OnDownloadRoadListTaskCompleteListener mListener;
    /**
     * uri stays empty when the context is null, so new URL then throws and the listener receives a
     * null JSON object.
     */
    private String uri = "", countyCode = "", townshipCode = "";
    private HashMap<String, String> data = null;

    public DownloadRoadListTask(Context contextz, String countyCodez, String townshipCodez) {
        context = contextz;
        countyCode = countyCodez;
        townshipCode = townshipCodez;
        data = new HashMap<>();
        // Both codes go into the body only when there is a context, and without one the request
        // body is empty.
        if (context != null) {
            data.put("countyCode", countyCode);
            data.put("townshipCode", townshipCode);
            uri = context.getResources().getString(R.string.Server_URL) + context.getResources().getString(R.string.road_list_get);
        }
    }

    public void setOnDownloadRoadListTaskCompleteListener(OnDownloadRoadListTaskCompleteListener listenerz) {
        mListener = listenerz;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (context != null) {

            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.wait_dialog);
            // Not cancelable, so the user cannot close it, and only onPostExecute dismisses it.
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();

        }
    }

    @Override
    protected String doInBackground(Void... params) {
        URL url = null;
        // Remains empty on a non-200 reply or on any exception.
        String response = "";
        try {
            url = new URL(uri);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(getPostDataString(data));

            writer.flush();
            writer.close();
            os.close();
            int responseCode = conn.getResponseCode();


            if (responseCode == HttpURLConnection.HTTP_OK) {

                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line = "";


                while ((line = in.readLine()) != null) {
                    // Lines are concatenated without newlines.
                    response += line;


                }
            }
        } catch (Exception e) {
            Log.e("MYAPA2", response, e);
        }


        return response;
    }

    @Override
    protected void onPostExecute(String result) {
        // dialog is null when no context was given, because onPreExecute then created none.
        if (context != null && dialog != null) {
            dialog.dismiss();
        }
        // Stays null when the reply is empty or is not a JSON object, and the listener receives
        // that null, so listeners must check for it.
        JSONObject jo = null;
        try {
            jo = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (mListener != null) {
            mListener.onTaskComplete(jo);
        }
    }

    /**
     * URL-encodes each key and value in UTF-8 and joins them as key=value pairs with &, so the
     * codes A1 and B2 give countyCode=A1&townshipCode=B2, in HashMap order.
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
     * Called on the main thread from onPostExecute with the parsed reply, or with null when
     * parsing failed.
     */
    public interface OnDownloadRoadListTaskCompleteListener {
        public void onTaskComplete(JSONObject jo);
    }
}
