/*
 * Builds the settings screen from an XML preference resource and wires clicks on three of the four
 * preferences it looks up by key. Clicking the version entry ten times fires the host's eggStart
 * callback. The update-check entry tests connectivity, then runs a background GET whose JSON reply
 * opens one of two dialogs after a two-second delay. The reset entry sets two flags back to true.
 * The host activity supplies the callback through onAttach when it implements the interface, and
 * it must call onResumeCallFragment to refresh the county title.
 */
package com.jalririo.dongshanriver.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.jalririo.dongshanriver.BuildConfig;
import com.jalririo.dongshanriver.R;
import com.jalririo.dongshanriver.activity.SettingActivity;
import com.jalririo.dongshanriver.tools.NetworkStatusCheck;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsFragment extends PreferenceFragment {
	
	/**
	 * Counts clicks on the version preference; reaching 10 fires eggStart and resets the count to
	 * 0, so every tenth click triggers it.
	 */
	int egg = 0;
	
	/**
	 * Set in onAttach only when the host implements settingsCallback; otherwise it stays null.
	 */
	settingsCallback settingsEggCallback;
	
	@Override
	public void onAttach(Context context) 
    {
        super.onAttach(context);
        if (context instanceof settingsCallback) {
        	settingsEggCallback = (settingsCallback) context;
        }
    }
	@Override
	public void onDetach() {
		super.onDetach();
	}
	//define callback
	public interface settingsCallback{
		void eggStart();
        void warningDialogCall();
	}
	
	/**
	 * Looked up by key in onCreate, so all four are null before it runs.
	 */
	Preference pref_version, pref_version_check, pref_default_county, pref_how_reset;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.setting_preferences);

        pref_version = findPreference("pref_version");
        pref_version_check = findPreference("pref_version_check");
        pref_default_county = findPreference("pref_default_county");
        pref_how_reset = findPreference("pref_how_reset");
        
        pref_version.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
			@Override
			public boolean onPreferenceClick(Preference arg0) {
				egg++;
				if(egg==10){
					egg=0;
					settingsEggCallback.eggStart();
				}
				// Returning false does not consume the click, so the preference's default click
				// handling still runs.
				return false;
			}
        });
        
        pref_version_check.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference arg0) {
				taskExecute();
				return false;
			}
		});
        
        pref_how_reset.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference pref) {
				Activity mActivity = getActivity();
				// Sets one flag in the default preferences and a second flag in the separate
				// login_my319 file; both are written with commit, which blocks until stored.
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mActivity.getApplicationContext());
            	preferences.edit().putBoolean("pref_search_how_flag", true).commit();
				SharedPreferences sp = mActivity.getSharedPreferences("login_my319",Context.MODE_PRIVATE);
				SharedPreferences.Editor spe = sp.edit();
				spe.putBoolean("newObjectHintDisplay", true).commit();
				Toast.makeText(mActivity, "重設完畢", Toast.LENGTH_SHORT).show();
				return false;
			}
		});
    }
    /**
     * Rewrites the default-county title from the stored code. It needs onCreate to have run and an
     * attached activity. An empty or unknown stored code yields the fallback label from
     * countyCodeToName.
     */
    public void onResumeCallFragment(){
    	Activity mActivity = getActivity();
    	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mActivity.getApplicationContext());
    	String pCounty = preferences.getString("pref_default_county", "");
    	pref_default_county.setTitle("預設縣市 - "+countyCodeToName(pCounty));
    }
    /**
     * Does a linear search over two parallel resource arrays, where the code at index i names the
     * county at the same index. For example, a match at index 3 returns the fourth county name. No
     * match, including an empty code, returns the fixed fallback text.
     */
    public String countyCodeToName(String code){
		String countyCodes[]=getResources().getStringArray(R.array.countyCode);
		String countyNames[]=getResources().getStringArray(R.array.county);
		for(int i=0;i<countyCodes.length;i++){
			if(countyCodes[i].equals(code)){
				return countyNames[i];
			}
		}
		return "未設定";
    }
    /**
     * Checks connectivity first, so an offline device gets the host's warning dialog instead of a
     * request.
     */
    public void taskExecute(){
		if(NetworkStatusCheck.isNetworkConnected(getActivity())){
			new ManualCheckUpdateNetworkStreamTask().execute();
		} else{
            settingsEggCallback.warningDialogCall();
		}
    }
    /**
     * Shows a blocking wait dialog, fetches the update JSON on a background thread and interprets
     * it on the UI thread. The wait dialog is closed only inside the delayed runnable.
     */
    class ManualCheckUpdateNetworkStreamTask extends AsyncTask<Void, Void, String>{
    	
    	Dialog dialog;
    	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Not cancelable, so the user can't dismiss it before the reply is handled.
			dialog = new Dialog(getActivity());
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.wait_dialog);
			dialog.setCancelable(false);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			dialog.show();
		}
		@Override
		protected String doInBackground(Void... params) {
			String result = new String(""); 
			HttpURLConnection connection = null; 
			
			// Any failure, or a non-200 reply, leaves result as "". onPostExecute then gets a
			// JSONException, logs it, has the host show its network warning and still closes the
			// wait dialog.
			try {
				Activity mActivity = getActivity();
				String packageName=mActivity.getApplicationContext().getPackageName();
				// The server judges the reply from the package, build and version sent here. The
				// version "1.83a" is a literal, so it changes only by editing this line.
				URL url = new URL(
						getResources().getString(R.string.Server_URL)+
						getResources().getString(R.string.check_update)+
						"?platform=Android&package="+packageName+
						"&build="+BuildConfig.VERSION_CODE+
						"&version=1.83a");

				connection = (HttpURLConnection)url.openConnection();
				connection.setRequestMethod("GET");
				connection.connect();
				// Only a 200 reply fills result; its lines are joined without separators.
				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
					String line = reader.readLine();
					while (line != null){
						result += line;
						line = reader.readLine();
					}
					reader.close();
				}
			}
			catch (Exception ex){
				Log.e("ds", "update check", ex);
			}
			finally{
				if (connection != null) {
					connection.disconnect();
				}
			}
			return result;
		}
		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
			// The Handler is created on the UI thread here, so the runnable runs there after 2000
			// ms, which keeps the wait dialog up at least that long.
			Handler handler=new Handler();
			handler.postDelayed(new Runnable(){
				@Override
				public void run() {
					try{
						JSONObject json = new JSONObject(result); 
				    	// A reply without a result key shows nothing and just closes the wait
				    	// dialog.
				    	if(json.has("result")){
				    		int resultCode = Integer.valueOf(json.getString("result"));
				    		SettingActivity settingActivity = (SettingActivity)getActivity();
				    		// A positive code opens the update warning through its one-argument
				    		// factory, so it is never the forced-update variant. Zero or negative
				    		// shows the message in a plain one-button dialog. Both branches need
				    		// the host to be a SettingActivity for its support fragment manager.
				    		if(resultCode > 0){
				    			DialogFragment dialog = UpdateWarningDialogFragment.newInstance(json.getString("message"));
					    		dialog.show(settingActivity.getSupportFragmentManager(), "Dialog");
				    		}
				    		else if(resultCode<=0){
				    			DialogFragment dialog = GeneralTextDialogFragment.newInstance("更新訊息", json.getString("message"),GeneralTextDialogFragment.ONE_BUTTON, "確定", false);
						    	dialog.show(settingActivity.getSupportFragmentManager(), "Dialog");
				    		}
				    	}
			    	}catch (JSONException e){
			    		Log.e("ds", result);
			    		e.printStackTrace();
			    		// Only an empty body triggers the host warning; non-empty text that isn't
			    		// JSON is just logged.
			    		if (result.equals(""))
			    			settingsEggCallback.warningDialogCall();
			    	}
					dialog.dismiss();
				}
			}, 2000);
		}
    }
}
