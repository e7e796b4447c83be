/*
 * Fetches a service-status JSON with a GET to the address supplied by IyuApiController and
 * delivers the parsed result on the UI thread. The wrapper owns one AsyncTask at a time and makes
 * a new one whenever the previous one has started or been cleared. onPostExecute caches a
 * successfully parsed object in status and passes the object, or null on failure, to the listener,
 * so setListener must be called before taskExecute to receive that run's result. getStatus keeps
 * returning the last good object even after later fetches fail.
 */
package com.jalririo.dongshanriver.tools;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonStatusCheckTask {
    public interface OnCommonStatusCheckCompleteListener {
        public void serviceStatusReturn(JSONObject data);
    }

    /**
     * Created once in the constructor and shared by every task instance this wrapper makes.
     */
    IyuApiController controller;
    CommonStatusCheckNetwork task;
    private OnCommonStatusCheckCompleteListener listener;
    public CommonStatusCheckTask(Context context)
    {
        controller = IyuApiController.newInstance(context);
        task = new CommonStatusCheckNetwork(controller);
    }

    public void setListener(OnCommonStatusCheckCompleteListener listener)
    {
        this.listener = listener;
    }

    /**
     * An AsyncTask can run only once. A task that has already started (running, finished or
     * cancelled) is replaced by a fresh instance here.
     */
    public void taskExecute()
    {
        // onPostExecute sets task to null after each completed run, so the null case also falls to
        // the branch that builds a new instance.
        if(task != null && task.getStatus() == AsyncTask.Status.PENDING)
        {
            task.execute();
        } else {
            task = new CommonStatusCheckNetwork(controller);
            task.execute();
        }
    }

    /**
     * Non-static so onPostExecute can write the enclosing status field and read its listener.
     */
    private class CommonStatusCheckNetwork extends AsyncTask<Void,Void,String>
    {
        private String urlString;
        private IyuApiController controller;

        public CommonStatusCheckNetwork(IyuApiController controller)
        {
            this.controller = controller;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if(controller == null)
            {
                // Cancelling inside onPreExecute means AsyncTask calls onCancelled instead of
                // onPostExecute, so the listener is never called and task is not cleared.
                this.cancel(true);
            } else {
                urlString = controller.getCommonStatusURL();
            }


        }

        @Override
        protected String doInBackground(Void... voids) {
            HttpURLConnection conn = null;
            String result = "";
            try {
                URL url = new URL(urlString);
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(10000);
                conn.setRequestMethod("GET");
                conn.connect();

                // Any status other than 200 leaves result as "", which onPostExecute treats as a
                // failure.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader br= new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String line;
                    line=br.readLine();
                    while (line!= null) {
                        result += line;
                        line=br.readLine();
                    }
                    br.close();
                }
            } catch (Exception e)
            {
                // A read that fails partway can return partial text, which then fails JSON parsing
                // and is reported as null.
                Log.e("sas",e.toString());
            } finally {
                // no connection exists when the URL could not be opened
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            JSONObject jsonObject = null;
            // An empty reply skips parsing and leaves the cached status unchanged.
            if(!s.equals("")) {
                try {
                    jsonObject = new JSONObject(s);
                    CommonStatusCheckTask.this.status = jsonObject;
                } catch (JSONException e)
                {
                    Log.e("ase",s);
                    e.printStackTrace();
                    jsonObject = null;
                }
            }
            // The listener runs on the UI thread with either the parsed object or null.
            if(listener != null) listener.serviceStatusReturn(jsonObject);

            // Drops the finished task so the next taskExecute builds a new one.
            task = null;
        }
    }

    JSONObject status;
    /**
     * Returns null until a fetch has been parsed successfully.
     */
    public JSONObject getStatus()
    {
        return status;
    }
}
