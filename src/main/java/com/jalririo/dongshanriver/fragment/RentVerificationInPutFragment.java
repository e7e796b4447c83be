/*
 * Takes a verification code from the user and posts it to the server, together with the account id
 * and hash stored in the host's login preferences. onCreateView wires the views and reads the
 * preferences from the host, which must be a Verification319Activity. Each click with a non-empty
 * code builds the URL and starts my319RentVerificationTask. The task posts a form-encoded body,
 * reads the reply and turns its "code" into a toast; "0" also tells the host through
 * OnSendButtonClickListener.onVerificationDone.
 */
package com.jalririo.dongshanriver.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.jalririo.dongshanriver.R;
import com.jalririo.dongshanriver.activity.Verification319Activity;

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

public class RentVerificationInPutFragment extends Fragment {
	// URL
	String URL;
	/**
	 * Supplies the userID and md5 values; missing keys are sent as empty strings.
	 */
	SharedPreferences loginData;

	// UI
	EditText verificationEdit;
	Button send;

	// Activity Callback
	OnSendButtonClickListener mCallback;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.object_verification, container, false);
		verificationEdit = (EditText) v.findViewById(R.id.editText1);
		send = (Button) v.findViewById(R.id.button1);
		loginData = ((Verification319Activity) getActivity()).getLoginPreferences();
		// Base address only; each click replaces it with the full query.
		URL = getResources().getString(R.string.Server_URL) + getResources().getString(R.string.my319_verification);
		send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only an empty field is rejected; a code made of spaces is still sent.
				if (!verificationEdit.getText().toString().equals("")) {
					HashMap<String, String> mData = new HashMap<String, String>();

					// set key value pairs that you want to send to server.
					mData.put("cusid", loginData.getString("userID", ""));
					mData.put("password", loginData.getString("md5", ""));

					// Rebuild from the base address so repeated clicks do not stack parameters
					URL = getResources().getString(R.string.Server_URL) + getResources().getString(R.string.my319_verification)
							+ "?service=2&code=" + Uri.encode(verificationEdit.getText().toString());

					// Each click starts a new task with its own parameter map; the button is not
					// disabled meanwhile.
					new my319RentVerificationTask(mData).execute();
				} else {
					Toast.makeText(getActivity(), "欄位不可留空", Toast.LENGTH_LONG).show();
				}
			}

		});

		return v;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// A host without this interface leaves mCallback unset.
		if (context instanceof OnSendButtonClickListener) {
			mCallback = (OnSendButtonClickListener) context;
		}
	}

	public static RentVerificationInPutFragment newInstance() {
		return new RentVerificationInPutFragment();

	}

	class my319RentVerificationTask extends AsyncTask<Void, Void, String> {
		private HashMap<String, String> mData = null;
		/**
		 * Each task is a new instance, so the reply text starts empty for every request.
		 */
		private String data = new String("");

		public my319RentVerificationTask(HashMap<String, String> data) {
			mData = data;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(Void... params) {

			HttpURLConnection conn = null;

			try {
				URL myurl = new URL(URL);
				conn = (HttpURLConnection) myurl.openConnection();

				// Connecting and reading may each wait up to 15 seconds before an exception.
				conn.setReadTimeout(15000);
				conn.setConnectTimeout(15000);
				conn.setRequestMethod("POST");
				conn.setDoInput(true);
				conn.setDoOutput(true);

				OutputStream os = conn.getOutputStream();

				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

				// The credentials travel in the POST body, while the service and the encoded code
				// travel in the query string.
				writer.write(getPostDataString(mData));
				writer.flush();
				writer.close();
				os.close();

				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

					BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
					String inputLine = reader.readLine();
					while (inputLine != null) {
						data += inputLine;
						inputLine = reader.readLine();
					}
					reader.close();
				}

			} catch (Exception e) {
				// Logs whatever was read and the exception; the method still returns that partial
				// text, possibly "".
				Log.e("MYAPA", data, e);
			} finally {
				if (conn != null)
					conn.disconnect();
			}

			return data;

		}

		@Override
		protected void onPostExecute(final String data) {
			super.onPostExecute(data);
			try {
				// An empty or non-JSON reply throws here and only prints a stack trace; a JSON
				// object without "code" shows nothing.
				JSONObject jObjData = new JSONObject(data);

				if (jObjData.has("code")) {
					String code = jObjData.getString("code");

					if (code.equals("0")) {
						Toast.makeText(RentVerificationInPutFragment.this.getActivity(), "驗證完成", Toast.LENGTH_LONG).show();

						// 完成驗證後，呼叫Activity
						mCallback.onVerificationDone();

					} else if (code.equals("1") || code.equals("2") || code.equals("3")) {
						Toast.makeText(RentVerificationInPutFragment.this.getActivity(), "帳號資料有誤，請重新登入後再試", Toast.LENGTH_LONG).show();

					} else if (code.equals("4")) {
						Toast.makeText(RentVerificationInPutFragment.this.getActivity(), "已通過驗證，請重新登入後再試", Toast.LENGTH_LONG).show();

					} else if (code.equals("5") || code.equals("8")) {
						Toast.makeText(RentVerificationInPutFragment.this.getActivity(), "驗證碼錯誤", Toast.LENGTH_LONG).show();

					} else if (code.equals("6")) {
						Toast.makeText(RentVerificationInPutFragment.this.getActivity(), "手機已被其他帳號用於驗證", Toast.LENGTH_LONG).show();

					} else if (code.equals("7")) {
						Toast.makeText(RentVerificationInPutFragment.this.getActivity(), "驗證碼過期，請重新進行驗證", Toast.LENGTH_LONG).show();

					} else {
						// Any code not handled above is shown to the user as it is.
						Toast.makeText(RentVerificationInPutFragment.this.getActivity(), "驗證錯誤，請聯繫客服人員 代碼：" + code, Toast.LENGTH_LONG).show();
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Joins each pair as encoded key=value with "&". Example: {"cusid":"a b"} gives
		 * "cusid=a+b", because URLEncoder writes a space as +. HashMap iteration order decides the
		 * order of the pairs.
		 */
		private String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
			StringBuilder result = new StringBuilder();
			boolean first = true;
			for (Map.Entry<String, String> entry : params.entrySet()) {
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

	// Activity 默认实现的接口
	public interface OnSendButtonClickListener {
		/**
		 * Called only when the server returns code "0".
		 */
		public void onVerificationDone();
	}
}
