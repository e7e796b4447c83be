/*
 * Fetches a message count from the server in the background and shows it as a badge on a TextView.
 * The constructor stores the form fields and the target view. doInBackground posts those fields,
 * URL-encoded, to a URL built from two string resources and collects the reply body. onPostExecute
 * parses the body as JSON with code and content keys and changes the view only when code is "0"
 * and content parses as an integer. The maps passed to execute are ignored, so only the map given
 * to the constructor is sent.
 */
package com.jalririo.dongshanriver.tools;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.jalririo.dongshanriver.R;
import com.jalririo.dongshanriver.application.DongshanRiver;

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

public class DownloadMsgNumberTextTask extends AsyncTask<HashMap<String, String>, Void, String> {
    /**
     * Form fields for the POST body, set once by the constructor and read later on the background
     * thread.
     */
    private HashMap<String, String> mData = null;
    private TextView textView;

    public DownloadMsgNumberTextTask(HashMap<String, String> mDataz, TextView tv) {
        textView = tv;
        mData = mDataz;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(HashMap<String, String>... maps) {
        URL url;
        // Stays empty unless the server answers 200, so any failure reaches onPostExecute as an
        // empty string, which the JSON parse then rejects.
        String response = "";
        try {
            url = new URL(getURL());

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            // The body must be written and the stream closed before getResponseCode, which sends
            // the request and waits for the reply.
            writer.write(getPostDataString(mData));

            writer.flush();
            writer.close();
            os.close();
            int responseCode = conn.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line = "";


                while ((line = in.readLine()) != null) {
                    // Lines are joined without separators, which still leaves a JSON body parsable
                    // because newlines between tokens are not needed.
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
        // These defaults make a missing or unparsable reply fail the code check below, which
        // leaves the view untouched.
        String code = "-1", content = "";
        try {
            JSONObject resultJSONObj = new JSONObject(result);
            if (resultJSONObj.has("code")) {
                code = resultJSONObj.getString("code");
            }

            if (resultJSONObj.has("content")) {
                content = resultJSONObj.getString("content");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (code.equals("0") && DongshanRiver.isStringToIntegerParsable(content)) {
            if (textView != null) {
                int num = Integer.valueOf(content);
                // Counts from 1 to 99 show zero-padded, so 7 becomes "07", and anything above 99
                // is capped at "99". Zero or a negative count makes the badge invisible while it
                // keeps its layout space.
                if (num > 0) {
                    String numText = "";
                    if (num > 99) {
                        numText = "99";
                    } else {
                        numText = String.format("%02d", num);
                    }
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(numText);
                } else {
                    textView.setVisibility(View.INVISIBLE);

                }

            }
        }


    }


    /**
     * Joins the entries as key=value pairs separated by &, with each side URL-encoded in UTF-8, so
     * a=1 and b=x y give a=1&b=x+y. HashMap iteration decides the order, and an empty map gives an
     * empty body.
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
     * Concatenates the server base string with the endpoint path string, both read through the
     * application-wide context.
     */
    private String getURL() {
        return DongshanRiver.getContext().getResources().getString(R.string.Server_URL) + DongshanRiver.getContext().getResources().getString(R.string.my319_rent_object_msg_check);

    }

}
