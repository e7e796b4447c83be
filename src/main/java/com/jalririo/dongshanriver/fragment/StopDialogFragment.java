/*
 * Shows a report dialog for one listing. The user picks a reason from a five-entry picker, gives
 * an email or a phone number plus an optional comment, and the report is sent to the server by
 * POST. The four listing codes and the object type arrive as fragment arguments from newInstance
 * and are checked on send. Login details from the login_my319 preferences go in the POST body; the
 * listing codes, reason index and form fields go in the query string. The server's code picks the
 * toast shown, and afterwards both the wait dialog and this fragment close.
 */
package com.jalririo.dongshanriver.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.jalririo.dongshanriver.R;
import com.jalririo.dongshanriver.application.DongshanRiver;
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

public class StopDialogFragment extends DialogFragment{

	Button send, clear;
	EditText email, phone, text;
	ImageButton close;
	NumberPicker picker;
	
	/**
	 * Filled from arguments in onCreateView. select holds the picker index as text and starts at
	 * "0" because the listener fires only on a change, so an untouched picker reports the first
	 * reason.
	 */
	String A1,A2,A3,A4,type;
	String select="0";
	
	/**
	 * Set only when attached to an Activity; the analytics logging is skipped while it is null.
	 */
	Activity mActivity;
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof Activity) {
			mActivity = (Activity) context;
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		if(mActivity!=null){
			DongshanRiver app = (DongshanRiver) mActivity.getApplication();
			FirebaseAnalytics mFirebaseAnalytics = app.getFirebaseAnalyticsInstance();
			Bundle bundle = new Bundle();
			bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Report");
			bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Open Report dialog.");
			mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
		}
		// requestFeature has to come before the dialog's content is set, which the framework does
		// after onCreateView returns.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().setCanceledOnTouchOutside(true);
		
		View view = inflater.inflate(R.layout.stop_dialog, container);
		getDialog().setTitle("我要評論");
		picker = (NumberPicker) view.findViewById(R.id.numberPicker);
		email = (EditText) view.findViewById(R.id.emailEdit);
		phone = (EditText) view.findViewById(R.id.phoneEdit);
		text = (EditText) view.findViewById(R.id.editText);
		send = (Button) view.findViewById(R.id.send);
		clear = (Button) view.findViewById(R.id.clear);
		close = (ImageButton) view.findViewById(R.id.close);
		
		String reasons[]={"已成交未告知／釣魚物件","重複物件","內容不實","不當內容","其他"};
		// The minimum stays at the default 0, so values 0 to 4 index the five labels.
		// setDisplayedValues needs at least max minus min plus one entries.
		picker.setMaxValue(4);
		// Keeps focus off the picker's inner edit field, so the user scrolls between labels
		// instead of typing.
		picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		picker.setDisplayedValues(reasons);
		picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				select = Integer.toString(newVal);
			}
		});
		
		// Arguments come from newInstance; a missing key reads as an empty string, which the send
		// check below rejects.
		Bundle bundle = getArguments();
		A1=bundle.getString("A1","");
		A2=bundle.getString("A2","");
		A3=bundle.getString("A3","");
		A4=bundle.getString("A4","");
		type=bundle.getString("objtype","");
		
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// An empty listing argument closes the dialog, since the report can't be
				// addressed. Missing contact details only show a toast and keep the dialog open
				// for editing.
				if(A1.equals("") || A2.equals("") || A3.equals("") || A4.equals("") || type.equals("")){
					Toast.makeText(StopDialogFragment.this.getActivity(), "參數錯誤", Toast.LENGTH_SHORT).show();
					StopDialogFragment.this.dismiss();
				}
				else if(email.getText().toString().equals("") && phone.getText().toString().equals("")){
					Toast.makeText(StopDialogFragment.this.getActivity(), "聯絡選項請至少擇一提供", Toast.LENGTH_SHORT).show();
				}
				else{
					Activity activity = StopDialogFragment.this.getActivity();
					if(activity == null){
						Toast.makeText(StopDialogFragment.this.getActivity(), "參數錯誤", Toast.LENGTH_SHORT).show();
						StopDialogFragment.this.dismiss();
					}
					else if(NetworkStatusCheck.isNetworkConnected(activity)){
						HashMap<String, String> data = new HashMap<String, String>();
						SharedPreferences sp = activity.getSharedPreferences("login_my319", Context.MODE_PRIVATE);
						// Logged-in users send their stored userID and md5 values; guests send
						// cusid 0 with no password entry.
						if(sp.getBoolean("login", false)){
							data.put("cusid", sp.getString("userID", ""));
							data.put("password", sp.getString("md5", ""));
						}
						else{
							data.put("cusid", "0");
						}
						// Only these login fields travel in the POST body; setURL adds the form
						// fields to the query string.
						new StopNetworkTask(data).execute();
					}
					else{
						Toast.makeText(StopDialogFragment.this.getActivity(), "網路連線異常", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				StopDialogFragment.this.dismiss();
			}
		});
		
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				StopDialogFragment.this.dismiss();
			}
		});
		
		return view;
	}
	/**
	 * Stretches the window to full size here, after the dialog exists, which overrides the
	 * dialog's default size.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Window window = getDialog().getWindow();
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		window.setGravity(Gravity.CENTER);
	}
    /**
     * Stores the five arguments that the send check depends on and turns off the title style.
     */
    public static StopDialogFragment newInstance(String a1, String a2, String a3, String a4, String objtype) {
        StopDialogFragment sdf = new StopDialogFragment();
        sdf.setStyle(STYLE_NO_TITLE, 0);
        Bundle bundle = new Bundle();
        bundle.putString("A1", a1);
        bundle.putString("A2", a2);
        bundle.putString("A3", a3);
        bundle.putString("A4", a4);
        bundle.putString("objtype", objtype);
        sdf.setArguments(bundle);
        return sdf;
    }
    
    /**
     * Runs one report request: a non-cancelable wait dialog first, then a POST on a worker thread,
     * then on the UI thread a toast chosen by the reply code. Both dialogs close at the end.
     */
    public class StopNetworkTask extends AsyncTask<String, String, String> {
    	private Dialog dialog;
    	private HashMap<String, String> mData = null;
    	
	    public StopNetworkTask(HashMap<String, String> mData){
	    	this.mData = mData;
	    }
	    @Override
		protected void onPreExecute() {
	    	super.onPreExecute();
	    	dialog = new Dialog(StopDialogFragment.this.getActivity());
	    	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    	dialog.setContentView(R.layout.wait_dialog);
	    	dialog.setCancelable(false);
	    	dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
	    	dialog.show();
	    }
		@Override
		protected String doInBackground(String... args) {
			String result = ""; 
			try {
				URL url = new URL(setURL());
				HttpURLConnection httpURLConnection = (HttpURLConnection)url.openConnection();
				// Sets 15-second limits for connecting and reading; a timeout throws, is logged
				// and leaves result empty.
				httpURLConnection.setReadTimeout(15000);
				httpURLConnection.setConnectTimeout(15000);
				httpURLConnection.setRequestMethod("POST");
				httpURLConnection.setDoInput(true);
				httpURLConnection.setDoOutput(true);
				httpURLConnection.setUseCaches(false);
				
				OutputStream outputStream = httpURLConnection.getOutputStream();
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
				writer.write(getPostDataString(mData));
				writer.flush();
				writer.close();
				outputStream.close();
		        // Only a 200 reply is read. Any other status returns an empty string, which
		        // onPostExecute turns into code -1.
		        if(httpURLConnection.getResponseCode()==HttpURLConnection.HTTP_OK){
					BufferedReader reader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
					String line = reader.readLine();
					while (line != null){
						result += line;
						line = reader.readLine();
					}
					reader.close();
				}
				httpURLConnection.disconnect();
		    }
			catch (Exception ex){
				Log.e("MYAPA", result, ex);
			}
			return result;
		}
		@Override
		protected void onPostExecute(final String result) {
			// Stays -1 when the body isn't JSON or lacks a code key, so those cases reach the
			// final toast showing -1.
			String code="-1";
	    	try{
	    		JSONObject json = new JSONObject(result); 
	    	    if(json.has("code")){
	    	    	code = json.getString("code");
	    	    }
	    	}catch (JSONException e){
	    		e.printStackTrace();
	    	}
	    	// Code 0 means success and also logs an analytics event. Codes 3, 4 and 5 have their
	    	// own messages. Any other value is shown inside the generic error text.
	    	if(code.equals("0")){
	    		if(mActivity!=null){
	    			DongshanRiver app = (DongshanRiver) mActivity.getApplication();
					FirebaseAnalytics mFirebaseAnalytics = app.getFirebaseAnalyticsInstance();
					Bundle bundle = new Bundle();
					bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Report");
					bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Send a report.");
					mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
				}
	    		Toast.makeText(StopDialogFragment.this.getActivity(), "檢舉成功", Toast.LENGTH_LONG).show();
	    	}
	    	else if(code.equals("3")){
	    		Toast.makeText(StopDialogFragment.this.getActivity(), "輸入資料缺失", Toast.LENGTH_LONG).show();
	    	}
	    	else if(code.equals("4")){
	    		Toast.makeText(StopDialogFragment.this.getActivity(), "您同一天只能檢舉同一物件一次", Toast.LENGTH_LONG).show();
	    	}
	    	else if(code.equals("5")){
	    		Toast.makeText(StopDialogFragment.this.getActivity(), "檢舉失敗", Toast.LENGTH_LONG).show();
	    	}
	    	else{
	    		Toast.makeText(StopDialogFragment.this.getActivity(), "錯誤代碼："+code+"，請聯絡客服人員", Toast.LENGTH_LONG).show();
	    	}
			// Both closes run whatever the code, so after a send the user always returns to the
			// screen below.
			dialog.dismiss();
	    	StopDialogFragment.this.dismiss();
		}
		/**
		 * Joins the map as key=value pairs separated by &, with each side URL-encoded in UTF-8.
		 * HashMap order is unspecified, so pair order can vary; for a guest the body is cusid=0.
		 */
		private String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException{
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
	    /**
	     * Appends the listing codes, type, package name and picker index without encoding, then
	     * the email, phone and comment URL-encoded in UTF-8. For example, select 2 adds &stop=2.
	     */
	    private String setURL(){
	    	String serverURL = getResources().getString(R.string.Server_URL);
	    	serverURL += getResources().getString(R.string.my319_stop_add);
	    	serverURL += "?A1="+StopDialogFragment.this.A1;
	    	serverURL += "&companyCode="+StopDialogFragment.this.A2;
	    	serverURL += "&sellerCode="+StopDialogFragment.this.A3;
	    	serverURL += "&ID="+StopDialogFragment.this.A4;
			serverURL += "&type="+StopDialogFragment.this.type;
			serverURL += "&package="+getActivity().getApplicationContext().getPackageName();
			serverURL += "&stop="+StopDialogFragment.this.select;
			try {
				serverURL += "&email="+URLEncoder.encode(StopDialogFragment.this.email.getText().toString(), "UTF-8");
				serverURL += "&phone="+URLEncoder.encode(StopDialogFragment.this.phone.getText().toString(), "UTF-8");
				serverURL += "&comment="+URLEncoder.encode(StopDialogFragment.this.text.getText().toString(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				Log.e("sdc","stopUTF8ERROR");
			}
			return serverURL;
	    }
	}
}
