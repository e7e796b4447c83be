/*
 * Loads one listing record from the server, shows it as a form and saves it back when the screen
 * stops. The form holds dozens of yes/no flags, a few text inputs, a facing direction picked from
 * a list and a free-text feature. onCreate reads five identifiers from the launch extras and, when
 * A1 to A4 are all non-empty, starts RentObjectGetNetwork. That task posts the stored login pair,
 * copies the first record of the reply into String fields with setObjectValue, then calls
 * displayObjectValue, whose listeners keep those fields in step with the widgets. Every onStop
 * after a successful load starts RentObjectEditNetwork, which sends the fields back, most of them
 * in the query string built by setURL. The screen closes with a result code: 97 to 99 from the
 * section buttons, 0 from next, done or home, and the five identifiers ride in the extras on the
 * section paths.
 */
package com.jalririo.dongshanriver.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RentObjectEditOtherActivity extends AppCompatActivity {
	
	/**
	 * The section buttons crucialText, baseText and imageText are looked up only in the load
	 * task's onPostExecute, while prevButton and nextButton are bound in onCreate; the menu's
	 * previous and next items click those last two.
	 */
	Button crucialText, baseText, imageText, prevButton, nextButton;
	/**
	 * Text inputs whose afterTextChanged watchers copy every edit into the matching String field;
	 * parkingEdit is also enabled or disabled by parkingCheck.
	 */
	EditText floorGroundEdit, faceRoadEdit, wideEdit, depthEdit, featureEdit, parkingEdit;
	/**
	 * One box per yes/no field; displayObjectValue checks a box only when its field is exactly
	 * "Y", and the box's listener then writes "Y" or "" back into that field.
	 */
	CheckBox bankCheck, busCheck, cableCheck, coolerCheck, elevatorCheck, emergencyLightingCheck, 
	drinkingFountainsCheck, femaleCheck, freezerCheck, guardsCheck, hospitalCheck, internetCheck, landlordCheck, 
	maleCheck, metroCheck, monitoringCheck, naturalGasCheck, parkCheck, petCheck, phoneCheck, washerCheck, 
	cookCheck, departmentStoreCheck, marketCheck, nightMarketCheck, privateBalconyCheck, publicBalconyCheck, schoolCheck, 
	shortCheck, sofaCheck, superMarketCheck, sunHotCheck, trainCheck, tvCheck, wardrobeCheck, registrationCheck, 
	censusCheck, notarizationCheck, specialIndustryCheck, noShrineCheck, familyCheck, studentCheck, companyCheck, 
	noKidCheck, factoryCheck, parkingCheck, gasHotCheck, powerHotCheck, dryerCheck, dehydrationCheck, furnitureCheck;
	CheckBox bedsCheck, bedCheck, deskCheck, teaDeskCheck;
	CheckBox gasCookerCheck, microwaveCookerCheck, dresserCheck, dinetteCheck, flowManagementUnitsCheck;
	CheckBox centerCoolerCheck, policeCheck, liftsCheck, powerCookerCheck, craneCheck;
	/**
	 * Facing picker; the row at position p of the nine-entry list is stored in buildFace as the
	 * string of p+1.
	 */
	Spinner buildFaceSpinner;
	/**
	 * Launch intent and its extras, read once in onCreate for the keys "00" to "04".
	 */
	Intent intent_come;
	Bundle bundle_come;
	/**
	 * This instance's manager, set in onCreate.
	 */
	public FragmentManager fragmentManager;
	/**
	 * Set to the first element of the reply's content array by a successful load and reset to null
	 * when copying that record fails, and onStop saves only while it is non-null. Because the copy
	 * assigns feature last and any missing key nulls this field, a non-null object means
	 * setObjectValue finished and every form field below holds a loaded string.
	 */
	JSONObject object;
	//讀取中的等待視窗
	Dialog waitDialog;
	/**
	 * A0 to A4 come from the launch extras and are returned unchanged in result bundles; A1 to A4
	 * also go into the load and save query strings. Flag fields hold "Y" or "" once their box is
	 * toggled, text fields hold the typed text, and buildFace holds a 1-based row number as a
	 * string.
	 */
	String A0, A1, A2, A3, A4, 
	floorGround, faceRoad, wide, depth, buildFace,
	parking, parkingWay, bus, bank,
	cable, cooler, cook, 
	crane, dehydration, departmentStore,
	elevator, emergencyLighting, notarization, specialIndustry,
	factory, freezer, market, metro,
	monitoring, naturalGas, nightMarket, park,
	pet, phone, dinette, gasCooker,
	microwaveCooker, dresser, dryer, flowManagementUnits,
	internet, police, landlord, school, lifts,
	tv, bed, male, female,
	privateBalcony, publicBalcony, company, family, student,
	gasHot, powerHot, sunHot, census,
	shortText, teaDesk, wardrobe, guards, feature, 
	furniture, beds, desk, sofa, washer, noKid, 
	centerCooler, powerCooker, train, superMarket, 
	registration, hospital, noShrine, drinkingFountains;

	/**
	 * Runs on every stop once the object has loaded, so leaving this screen by any route saves
	 * the current state. The body carries the login pair and the feature text, and the rest of the
	 * form goes in the URL built by setURL.
	 */
	@Override
	protected void onStop() {
		// The save below is built from whatever the watchers last copied into the fields.
		super.onStop();
		// Without a completed load the fields may be null or partly filled, so nothing is sent;
		// this also covers the early return in onCreate when an identifier is missing.
		if (object == null) return;

		// The same preferences file and keys as the load request, so the save authenticates with
		// the pair stored at login; a missing entry is sent as an empty string.
		SharedPreferences mShareds = getSharedPreferences("login_my319",
				Activity.MODE_PRIVATE);
		HashMap<String, String> data = new HashMap<>();
		data.put("cusid", mShareds.getString("userID", ""));
		data.put("password", mShareds.getString("md5", ""));
		// HI07 is the same key setObjectValue reads feature from, so the free text is saved and
		// loaded under one name. The form encoder encodes it with the body.
		data.put("HI07", feature);

		// The task builds its URL from the form fields inside doInBackground, so the values sent
		// are those present when the background work starts. Its result handling can finish this
		// activity even though the activity is already stopped.
		new RentObjectEditNetwork(data).execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A load still running when the screen goes (a rotation) takes its wait dialog with it.
		if (waitDialog != null) waitDialog.dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.object_edit_rent_other);

		// The toolbar becomes the support action bar before restoreActionBar fetches it, since
		// getSupportActionBar returns the bar set here.
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		restoreActionBar();

		fragmentManager = getSupportFragmentManager();

		intent_come = getIntent();
		bundle_come = intent_come.getExtras();
		// Each identifier falls back to "" when its key is absent, which the check below turns
		// into an early return for A1 to A4; A0 is never checked and is only carried back in
		// bundles.
		A0 = bundle_come.getString("00", "");
		A1 = bundle_come.getString("01", "");
		A2 = bundle_come.getString("02", "");
		A3 = bundle_come.getString("03", "");
		A4 = bundle_come.getString("04", "");

		// All views are looked up before the identifier check, so the layout's widgets are present
		// even when no load follows.
		floorGroundEdit = (EditText)findViewById(R.id.floorGroundEdit);
		faceRoadEdit = (EditText)findViewById(R.id.faceRoadEdit);
		wideEdit = (EditText)findViewById(R.id.wideEdit);
		depthEdit = (EditText)findViewById(R.id.depthEdit);
		parkingEdit = (EditText)findViewById(R.id.parkingEdit);
		parkingCheck = (CheckBox)findViewById(R.id.parkingCheck);
		metroCheck = (CheckBox)findViewById(R.id.metroCheck);
		busCheck = (CheckBox)findViewById(R.id.busCheck);
		trainCheck = (CheckBox)findViewById(R.id.trainCheck);
		superMarketCheck = (CheckBox)findViewById(R.id.superMarketCheck);
		hospitalCheck = (CheckBox)findViewById(R.id.hospitalCheck);
		parkCheck = (CheckBox)findViewById(R.id.parkCheck);
		nightMarketCheck = (CheckBox)findViewById(R.id.nightMarketCheck);
		schoolCheck = (CheckBox)findViewById(R.id.schoolCheck);
		policeCheck = (CheckBox)findViewById(R.id.policeCheck);
		bankCheck = (CheckBox)findViewById(R.id.bankCheck);
		departmentStoreCheck = (CheckBox)findViewById(R.id.departmentStoreCheck);
		marketCheck = (CheckBox)findViewById(R.id.marketCheck);
		maleCheck = (CheckBox)findViewById(R.id.maleCheck);
		femaleCheck = (CheckBox)findViewById(R.id.femaleCheck);
		cookCheck = (CheckBox)findViewById(R.id.cookCheck);
		petCheck = (CheckBox)findViewById(R.id.petCheck);
		shortCheck = (CheckBox)findViewById(R.id.shortCheck);
		registrationCheck = (CheckBox)findViewById(R.id.registrationCheck);
		censusCheck = (CheckBox)findViewById(R.id.censusCheck);
		notarizationCheck = (CheckBox)findViewById(R.id.notarizationCheck);
		specialIndustryCheck = (CheckBox)findViewById(R.id.specialIndustryCheck);
		noShrineCheck = (CheckBox)findViewById(R.id.noShrineCheck);
		familyCheck = (CheckBox)findViewById(R.id.familyCheck);
		studentCheck = (CheckBox)findViewById(R.id.studentCheck);
		companyCheck = (CheckBox)findViewById(R.id.companyCheck);
		noKidCheck = (CheckBox)findViewById(R.id.noKidCheck);
		factoryCheck = (CheckBox)findViewById(R.id.factoryCheck);
		landlordCheck = (CheckBox)findViewById(R.id.landlordCheck);
		buildFaceSpinner = (Spinner)findViewById(R.id.buildFaceSpinner);
		tvCheck = (CheckBox)findViewById(R.id.tvCheck);
		freezerCheck = (CheckBox)findViewById(R.id.freezerCheck);
		coolerCheck = (CheckBox)findViewById(R.id.coolerCheck);
		washerCheck = (CheckBox)findViewById(R.id.washerCheck);
		gasHotCheck = (CheckBox)findViewById(R.id.gasHotCheck);
		powerHotCheck = (CheckBox)findViewById(R.id.powerHotCheck);
		sunHotCheck = (CheckBox)findViewById(R.id.sunHotCheck);
		phoneCheck = (CheckBox)findViewById(R.id.phoneCheck);
		naturalGasCheck = (CheckBox)findViewById(R.id.naturalGasCheck);
		dryerCheck = (CheckBox)findViewById(R.id.dryerCheck);
		dehydrationCheck = (CheckBox)findViewById(R.id.dehydrationCheck);
		centerCoolerCheck = (CheckBox)findViewById(R.id.centerCoolerCheck);
		powerCookerCheck = (CheckBox)findViewById(R.id.powerCookerCheck);
		furnitureCheck = (CheckBox)findViewById(R.id.furnitureCheck);
		bedsCheck = (CheckBox)findViewById(R.id.bedsCheck);
		bedCheck = (CheckBox)findViewById(R.id.bedCheck);
		deskCheck = (CheckBox)findViewById(R.id.deskCheck);
		teaDeskCheck = (CheckBox)findViewById(R.id.teaDeskCheck);
		sofaCheck = (CheckBox)findViewById(R.id.sofaCheck);
		wardrobeCheck = (CheckBox)findViewById(R.id.wardrobeCheck);
		internetCheck = (CheckBox)findViewById(R.id.internetCheck);
		cableCheck = (CheckBox)findViewById(R.id.cableCheck);
		drinkingFountainsCheck = (CheckBox)findViewById(R.id.drinkingFountainsCheck);
		gasCookerCheck = (CheckBox)findViewById(R.id.gasCookerCheck);
		microwaveCookerCheck = (CheckBox)findViewById(R.id.microwaveCookerCheck);
		dresserCheck = (CheckBox)findViewById(R.id.dresserCheck);
		dinetteCheck = (CheckBox)findViewById(R.id.dinetteCheck);
		flowManagementUnitsCheck = (CheckBox)findViewById(R.id.flowManagementUnitsCheck);
		craneCheck = (CheckBox)findViewById(R.id.craneCheck);
		elevatorCheck = (CheckBox)findViewById(R.id.elevatorCheck);
		liftsCheck = (CheckBox)findViewById(R.id.liftsCheck);
		publicBalconyCheck = (CheckBox)findViewById(R.id.publicBalconyCheck);
		privateBalconyCheck = (CheckBox)findViewById(R.id.privateBalconyCheck);
		guardsCheck = (CheckBox)findViewById(R.id.guardsCheck);
		monitoringCheck = (CheckBox)findViewById(R.id.monitoringCheck);
		emergencyLightingCheck = (CheckBox)findViewById(R.id.emergencyLightingCheck);
		featureEdit = (EditText)findViewById(R.id.feature);
		
		// Returning here skips binding prevButton and nextButton and never starts the load, so
		// object stays null and onStop sends nothing; the form stays as the layout defines it.
		if(A1.equals("") || A2.equals("") || A3.equals("") || A4.equals("")){
			return;
		}

		prevButton = findViewById(R.id.prevButton);
		// Closes with result 97 and the five identifiers in the extras, the same code and bundle
		// that the baseText button produces in the load task.
		prevButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("00", A0);
				bundle.putString("01", A1);
				bundle.putString("02", A2);
				bundle.putString("03", A3);
				bundle.putString("04", A4);
				Intent intent = new Intent();
				intent.putExtras(bundle);
				setResult(97, intent);
				// The transition override comes before finish and uses the same pair of animations
				// as the section buttons.
				overridePendingTransition(R.anim.rent_object_edit_transition_anime_into,
						R.anim.rent_object_edit_transition_anime_out);
				finish();
			}
		});

		nextButton = findViewById(R.id.nextButton);
		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes with result 0 and no data, the same outcome as the home and done menu
				// items; onStop still runs on the way out and saves if a record was loaded.
				setResult(0);
				finish();
			}
		});

		// Only the login pair goes in the POST body; the listing identifiers ride in the query
		// string built in doInBackground.
		SharedPreferences mShareds = getSharedPreferences("login_my319",
				Activity.MODE_PRIVATE);
		HashMap<String, String> data = new HashMap<>();
		data.put("cusid", mShareds.getString("userID", ""));
		data.put("password", mShareds.getString("md5", ""));

		// The task shows a non-cancelable wait dialog until its reply is handled, and only then do
		// the section buttons and field listeners get attached.
		new RentObjectGetNetwork(data).execute();
	}

	/**
	 * Must run after setSupportActionBar in onCreate, which supplies the bar fetched here;
	 * enabling home-as-up gives the android.R.id.home selection that onOptionsItemSelected turns
	 * into result 0.
	 */
	public void restoreActionBar() {	
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle("其他選項");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Items from R.menu.done are routed through onOptionsItemSelected; returning true shows
		// the menu.
		getMenuInflater().inflate(R.menu.done, menu);
		return true;
	}
	
	/**
	 * home and done both close with result 0 and no data. Item 3248144 closes with result 90.
	 * previous and next act as the bottom buttons.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			setResult(0);
			finish();
			return true;
		case R.id.action_done:
			setResult(0);
			finish();
			return true;
		case 3248144:
			setResult(90);
			finish();
			return true;
		// performClick runs the listener bound to prevButton in onCreate, so any change to that
		// handler changes this item too; the same holds for next below.
		case R.id.action_previous:
			prevButton.performClick();
			return true;
		case R.id.action_next:
			nextButton.performClick();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Loads the listing record. onPreExecute shows the wait dialog on the UI thread,
	 * doInBackground posts the login pair and returns the raw reply body or "", and onPostExecute
	 * wires the section buttons, parses the reply and fills the form. All of its input comes from
	 * mData and the activity's A1 to A4.
	 */
	public class RentObjectGetNetwork extends AsyncTask<String, String, String>{
		private HashMap<String, String> mData = null;
		private Dialog dialog;
		
		public RentObjectGetNetwork(HashMap<String, String> data){
			mData = data;
		}
		
		@Override
	    protected void onPreExecute() {
	        super.onPreExecute();

			// Bound to the activity's context and kept both here and in waitDialog, so
			// onPostExecute and onDestroy can each dismiss it.
			dialog = new Dialog(RentObjectEditOtherActivity.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.wait_dialog);
			// Not cancelable, so the user cannot reach the half-filled form while loading. It is
			// dismissed at the end of onPostExecute on every path, or in onDestroy if the screen
			// goes first.
			dialog.setCancelable(false);
			// A transparent window background leaves only the wait_dialog layout visible.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.show();
			waitDialog = dialog;
	    }

		@Override
		protected String doInBackground(String... strings) {
			String result = "";
			HttpURLConnection urlConnection = null;
			try {
				// A1 to A4 are appended without encoding, so they have to be valid query text
				// already; the server address and path come from string resources.
				URL url = new URL(getResources().getString(R.string.Server_URL)
						+getResources().getString(R.string.my319_rent_object_raw)
						+"?A1="+A1+"&A2="+A2+"&A3="+A3+"&A4="+A4);

				urlConnection = (HttpURLConnection) url.openConnection();
				// Both connecting and reading give up after 15000 ms, raising an exception that
				// the catch below turns into an empty or partial result.
				urlConnection.setReadTimeout(15000);
				urlConnection.setConnectTimeout(15000);
				// POST with output enabled so the form body can be written; caching is off so
				// every load reaches the server.
				urlConnection.setRequestMethod("POST");
				urlConnection.setDoInput(true);
				urlConnection.setDoOutput(true);
				urlConnection.setUseCaches(false);

				// The body is written and both streams are closed before getResponseCode, which
				// completes the request and reads the status.
				OutputStream os = urlConnection.getOutputStream();
				BufferedWriter writer = new BufferedWriter(
						new OutputStreamWriter(os, "UTF-8"));
				writer.write(getPostDataString(mData));
				writer.flush();
				writer.close();
				os.close();
				
				int responseCode=urlConnection.getResponseCode();
				
				// Only a 200 reply is read; any other status leaves result as "" and onPostExecute
				// handles it as unparsable text.
				if (responseCode == HttpURLConnection.HTTP_OK) {
					String line;
					// Lines are joined without separators, which leaves JSON intact because line
					// breaks are only whitespace between its tokens.
					BufferedReader br=new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
					while ((line=br.readLine()) != null) {
						result+=line;
					}
					br.close();
				}
				urlConnection.disconnect();
			} catch (Exception e) {
				// Any failure is logged and swallowed; result may hold a partly read body at this
				// point, which then fails JSON parsing.
				Log.e("MYAPA",result,e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// These views are looked up and bound only after a reply arrives, whatever its
			// outcome, so the section buttons do nothing before then.
			crucialText = (Button)findViewById(R.id.crucialText);
			baseText = (Button)findViewById(R.id.baseText);
			imageText = (Button)findViewById(R.id.imageText);

			// One listener serves all the section buttons: the view id picks the result code, then
			// it returns the five identifiers and the transition the same way prevButton does.
			View.OnClickListener clickListener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int intentNum = 0;
					
					// Example: tapping imageText gives 98 and crucialText gives 99; an id outside
					// the switch is logged and closes with result 0 and the bundle.
					switch(v.getId()){
					case R.id.crucialText:
						intentNum = 99;
						break;
					case R.id.otherText:
						intentNum = 96;
						break;
					case R.id.baseText:
						intentNum = 97;
						break;
					case R.id.imageText:
						intentNum = 98;
						break;
					default:
						Log.e("dvt55", "RentObjectEditLabelError");
						break;
					}
					
					Bundle bundle = new Bundle();
					bundle.putString("00", A0);
					bundle.putString("01", A1);
					bundle.putString("02", A2);
					bundle.putString("03", A3);
					bundle.putString("04", A4);
					Intent intent = new Intent();
					intent.putExtras(bundle);
					setResult(intentNum, intent);
					overridePendingTransition(R.anim.rent_object_edit_transition_anime_into,
							R.anim.rent_object_edit_transition_anime_out);
					finish();
				}
			};
			
			// Bound before parsing, so these buttons respond even when the reply is an error,
			// though every error branch below also finishes the screen.
			crucialText.setOnClickListener(clickListener);
			baseText.setOnClickListener(clickListener);
			imageText.setOnClickListener(clickListener);

			try {
				// A reply that is empty or not a JSON object throws here and goes to the catch,
				// which shows code -1.
				JSONObject jsonResult = new JSONObject(result);
				// A missing code is read as "-1", which lands in the final else branch and is
				// shown in the message.
				String code = (jsonResult.has("code")) ? jsonResult.getString("code") : "-1";
				if(code.equals("0")){
					// With code 0 but no content key nothing is filled and object stays null, so
					// the form keeps its layout state and is never saved.
					if(jsonResult.has("content")){
						JSONArray jsonContent = jsonResult.getJSONArray("content");
						// Only the first record is used; an empty array makes getJSONObject throw
						// JSONException, which reaches the catch.
						object = jsonContent.getJSONObject(0);

						// setObjectValue has to finish before displayObjectValue, which reads
						// every field and would fail on one still null.
						setObjectValue(object);
						displayObjectValue();
					}
				} else if(code.equals("1") || code.equals("2") || code.equals("3")) {
					Toast.makeText(RentObjectEditOtherActivity.this, "資料驗證失敗", Toast.LENGTH_LONG).show();
					// finish does not leave this method, so execution carries on to the
					// dialog.dismiss call at the end.
					finish();
				} else {
					Toast.makeText(RentObjectEditOtherActivity.this, "錯誤代碼："+code+"，請聯絡客服人員", Toast.LENGTH_LONG).show();
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A record that failed half-way is not saved over on stop.
				object = null;
				Toast.makeText(RentObjectEditOtherActivity.this, "錯誤代碼：-1，請聯絡客服人員", Toast.LENGTH_LONG).show();
				finish();
			}

			// Reached on every branch, since each one only calls finish; keeping it outside the
			// try lets the catch path reach it too.
			dialog.dismiss();
		}
		
		/**
		 * Builds a form-encoded body: every key and value is URL-encoded as UTF-8 and the pairs
		 * are joined with &. For {cusid=a b, password=x} the result is cusid=a+b&password=x or the
		 * two pairs reversed, since HashMap iteration order is not fixed; an empty map gives "".
		 */
		private String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
			StringBuilder result = new StringBuilder();
			boolean first = true;
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if(first){
					first=false;
				} else {
					result.append("&");
				}
				result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
				result.append("=");
				result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
			return result.toString();
		}
	}
	
	/**
	 * Copies each key into its field as a string; getString throws JSONException for a missing
	 * key, which stops the copy part-way and is caught in the load task's onPostExecute. The keys
	 * match those setURL sends, so each field is saved under the key it was loaded from; feature
	 * is the one field that returns through the request body instead.
	 */
	private void setObjectValue(JSONObject object) throws JSONException{
		floorGround = object.getString("HI09");
		faceRoad = object.getString("HI27");
		wide = object.getString("HI67");
		depth = object.getString("HI68");
		// Parsed as an integer and lowered by one to pick the spinner row in displayObjectValue;
		// e.g. "3" selects row 2, the third entry.
		buildFace = object.getString("HI14");
		parking = object.getString("HI20");
		// The text shown in parkingEdit, which the user can edit only while parking is "Y".
		parkingWay = object.getString("HI99");
		metro = object.getString("HI86");

		bus = object.getString("HI158");
		train = object.getString("HI159");
		superMarket = object.getString("HI160");
		hospital = object.getString("HI161");
		park = object.getString("HI162");
		nightMarket = object.getString("HI163");
		school = object.getString("HI164");
		police = object.getString("HI165");
		bank = object.getString("HI166");
		departmentStore = object.getString("HI167");
		market = object.getString("HI168");
		// male and female are separate keys with separate boxes, so both can be "Y" at once.
		male = object.getString("HI153");
		female = object.getString("HI154");
		cook = object.getString("HI155");
		pet = object.getString("HI156");
		shortText = object.getString("HI157");
		registration = object.getString("HI171");
		census = object.getString("HI172");
		notarization = object.getString("HI173");
		specialIndustry = object.getString("HI174");
		noShrine = object.getString("HI175");
		family = object.getString("HI176");
		student = object.getString("HI177");
		company = object.getString("HI178");
		noKid = object.getString("HI179");
		factory = object.getString("HI180");

		landlord = object.getString("HI151");
		tv = object.getString("HI76");
		freezer = object.getString("HI77");
		cooler = object.getString("HI78");
		washer = object.getString("HI79");
		gasHot = object.getString("HI80");
		powerHot = object.getString("HI89");
		sunHot = object.getString("HI96");
		phone = object.getString("HI116");
		naturalGas = object.getString("HI117");
		dryer = object.getString("HI118");
		dehydration = object.getString("HI120");
		centerCooler = object.getString("HI132");
		powerCooker = object.getString("HI134");
		furniture = object.getString("HI136");
		beds = object.getString("HI137");
		bed = object.getString("HI138");
		desk = object.getString("HI139");
		teaDesk = object.getString("HI140");
		sofa = object.getString("HI141");
		wardrobe = object.getString("HI142");
		internet = object.getString("HI143");
		cable = object.getString("HI144");
		drinkingFountains = object.getString("HI152");
		gasCooker = object.getString("HI169");
		microwaveCooker = object.getString("HI170");
		dresser = object.getString("HI181");
		dinette = object.getString("HI182");
		flowManagementUnits = object.getString("HI183");

		crane = object.getString("HI133");
		elevator = object.getString("HI150");
		// lifts is read from HI21, apart from the numbering of its neighbours, and setURL writes
		// it back to that same key; elevator has its own key, HI150.
		lifts = object.getString("HI21");
		publicBalcony = object.getString("HI145");
		privateBalcony = object.getString("HI146");
		guards = object.getString("HI147");
		monitoring = object.getString("HI148");
		emergencyLighting = object.getString("HI149");
		
		feature = object.getString("HI07");
	}
	
	/**
	 * Sets every form field to a blank state: flags, text and feature to "", faceRoad, wide and
	 * depth to "0", and buildFace to "9", which displayObjectValue maps to row 8, the last entry
	 * 空白.
	 */
	private void initObjectValue(){

		floorGround = "";
		faceRoad = "0";
		wide = "0";
		depth = "0";
		buildFace = "9";
		parking = "";
		parkingWay = "";
		metro = "";

		bus = "";
		train = "";
		superMarket = "";
		hospital = "";
		park = "";
		nightMarket = "";
		school = "";
		police = "";
		bank = "";
		departmentStore = "";
		market = "";
		male = "";
		female = "";
		cook = "";
		pet = "";
		shortText = "";
		registration = "";
		census = "";
		notarization = "";
		specialIndustry = "";
		noShrine = "";
		family = "";
		student = "";
		company = "";
		noKid = "";
		factory = "";

		landlord = "";
		tv = "";
		freezer = "";
		cooler = "";
		washer = "";
		gasHot = "";
		powerHot = "";
		sunHot = "";
		phone = "";
		naturalGas = "";
		dryer = "";
		dehydration = "";
		centerCooler = "";
		powerCooker = "";
		furniture = "";
		beds = "";
		bed = "";
		desk = "";
		teaDesk = "";
		sofa = "";
		wardrobe = "";
		internet = "";
		cable = "";
		drinkingFountains = "";
		gasCooker = "";
		microwaveCooker = "";
		dresser = "";
		dinette = "";
		flowManagementUnits = "";

		crane = "";
		elevator = "";
		lifts = "";
		publicBalcony = "";
		privateBalcony = "";
		guards = "";
		monitoring = "";
		emergencyLighting = "";
		
		feature = "";
	}
	
	/**
	 * Pushes each field into its widget, then attaches a listener that copies later user changes
	 * back, so from then on the fields, not the widgets, are what setURL and onStop send. Each
	 * widget is filled before its listener is attached, so the initial fill does not run that
	 * listener.
	 */
	private void displayObjectValue(){
		floorGroundEdit.setText(floorGround);
		// The watcher re-reads the whole text after every change instead of using the Editable
		// argument; both hold the same content.
		floorGroundEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				floorGround = floorGroundEdit.getText().toString();
			}
		});

		// The text is copied back verbatim, so faceRoad, wide and depth reach setURL exactly as
		// typed and are only URL-encoded there.
		faceRoadEdit.setText(faceRoad);
		faceRoadEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				faceRoad = faceRoadEdit.getText().toString();
			}
		});

		wideEdit.setText(wide);
		wideEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				wide = wideEdit.getText().toString();
			}
		});

		depthEdit.setText(depth);
		depthEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				depth = depthEdit.getText().toString();
			}
		});

		// Nine entries in a fixed order; since the stored value is the 1-based position,
		// reordering this list changes the meaning of every saved buildFace.
		String[] buildFaceList = {"座西朝東", "座西北朝東南", "座北朝南", "座東北朝西南",
				"座東朝西", "座東南朝西北", "座南朝北", "座西南朝東北", "空白"};
		ArrayAdapter<String> buildFaceAdapter = new ArrayAdapter<String>(
				RentObjectEditOtherActivity.this,
				R.layout.spinner_row_1,
				buildFaceList);
		buildFaceSpinner.setAdapter(buildFaceAdapter);
		// buildFace is stored 1-based, spinner positions are 0-based
		buildFaceSpinner.setSelection(Integer.valueOf(buildFace)-1);
		// If this fires for the row just set, it writes the same number back, e.g. row 2 gives
		// "3".
		buildFaceSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				buildFace = String.valueOf(position+1);
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});

		// parkingEdit starts disabled unless parking is exactly "Y"; its text is filled further
		// down either way.
		if(parking.equals("Y")){
			parkingCheck.setChecked(true);
		} else {
			parkingEdit.setEnabled(false);
		}

		parkingCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Unchecking clears both parking and parkingWay but leaves parkingEdit's text on
				// screen; parkingWay picks that text up again only when it is edited.
				if(isChecked){
					parking = "Y";
					parkingEdit.setEnabled(true);
				} else {
					parking = "";
					parkingWay = "";
					parkingEdit.setEnabled(false);
				}
			}
		});

		// Filled after the check-box listener is set; a disabled field still shows its text, and
		// the watcher is attached only afterward, so the fill does not touch parkingWay.
		parkingEdit.setText(parkingWay);
		parkingEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				parkingWay = parkingEdit.getText().toString();
			}
		});
		
		// The same pattern repeats for every flag below: check only on an exact "Y", then a
		// listener that stores "Y" when checked and "" when cleared. A loaded "N" shows unchecked
		// and is sent back as "N" unless the box is toggled, after which it is sent as "".
		if(metro.equals("Y")){
			metroCheck.setChecked(true);
		}

		metroCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					metro = "Y";
				} else {
					metro = "";
				}
			}
		});

		if(bus.equals("Y")){
			busCheck.setChecked(true);
		}

		busCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					bus = "Y";
				} else {
					bus = "";
				}
			}
		});
		
		if(train.equals("Y")){
			trainCheck.setChecked(true);
		}

		trainCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					train = "Y";
				} else {
					train = "";
				}
			}
		});
		
		if(superMarket.equals("Y")){
			superMarketCheck.setChecked(true);
		}

		superMarketCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					superMarket = "Y";
				} else {
					superMarket = "";
				}
			}
		});

		if(hospital.equals("Y")){
			hospitalCheck.setChecked(true);
		}

		hospitalCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					hospital = "Y";
				} else {
					hospital = "";
				}
			}
		});

		if(park.equals("Y")){
			parkCheck.setChecked(true);
		}

		parkCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					park = "Y";
				} else {
					park = "";
				}
			}
		});

		if(nightMarket.equals("Y")){
			nightMarketCheck.setChecked(true);
		}

		nightMarketCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					nightMarket = "Y";
				} else {
					nightMarket = "";
				}
			}
		});

		if(school.equals("Y")){
			schoolCheck.setChecked(true);
		}

		schoolCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					school = "Y";
				} else {
					school = "";
				}
			}
		});
		
		if(police.equals("Y")){
			policeCheck.setChecked(true);
		}

		policeCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					police = "Y";
				} else {
					police = "";
				}
			}
		});
		
		if(bank.equals("Y")){
			bankCheck.setChecked(true);
		}

		bankCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					bank = "Y";
				} else {
					bank = "";
				}
			}
		});
		
		if(departmentStore.equals("Y")){
			departmentStoreCheck.setChecked(true);
		}

		departmentStoreCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					departmentStore = "Y";
				} else {
					departmentStore = "";
				}
			}
		});
		
		if(market.equals("Y")){
			marketCheck.setChecked(true);
		}

		marketCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					market = "Y";
				} else {
					market = "";
				}
			}
		});
		
		if(male.equals("Y")){
			maleCheck.setChecked(true);
		}

		maleCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					male = "Y";
				} else {
					male = "";
				}
			}
		});
		
		if(female.equals("Y")){
			femaleCheck.setChecked(true);
		}

		femaleCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					female = "Y";
				} else {
					female = "";
				}
			}
		});
		
		if(cook.equals("Y")){
			cookCheck.setChecked(true);
		}

		cookCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					cook = "Y";
				} else {
					cook = "";
				}
			}
		});
		
		if(pet.equals("Y")){
			petCheck.setChecked(true);
		}

		petCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					pet = "Y";
				} else {
					pet = "";
				}
			}
		});
		
		// shortText pairs with shortCheck and key HI157; the field name differs from the box name
		// but follows the same "Y" or "" rule.
		if(shortText.equals("Y")){
			shortCheck.setChecked(true);
		}

		shortCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					shortText = "Y";
				} else {
					shortText = "";
				}
			}
		});

		if(registration.equals("Y")){
			registrationCheck.setChecked(true);
		}
		registrationCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if(isChecked){
					registration = "Y";
				} else {
					registration = "";
				}
			}
		});
		if(census.equals("Y")){
			censusCheck.setChecked(true);
		}
		censusCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if(isChecked){
					census = "Y";
				} else {
					census = "";
				}
			}
		});
		if(notarization.equals("Y")){
			notarizationCheck.setChecked(true);
		}
		notarizationCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if(isChecked){
					notarization = "Y";
				} else {
					notarization = "";
				}
			}
		});
		if(specialIndustry.equals("Y")){
			specialIndustryCheck.setChecked(true);
		}
		specialIndustryCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if(isChecked){
					specialIndustry = "Y";
				} else {
					specialIndustry = "";
				}
			}
		});
		if(noShrine.equals("Y")){
			noShrineCheck.setChecked(true);
		}
		noShrineCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if(isChecked){
					noShrine = "Y";
				} else {
					noShrine = "";
				}
			}
		});
		if(family.equals("Y")){
			familyCheck.setChecked(true);
		}
		familyCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if(isChecked){
					family = "Y";
				} else {
					family = "";
				}
			}
		});
		if(student.equals("Y")){
			studentCheck.setChecked(true);
		}
		studentCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if(isChecked){
					student = "Y";
				} else {
					student = "";
				}
			}
		});
		if(company.equals("Y")){
			companyCheck.setChecked(true);
		}
		companyCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if(isChecked){
					company = "Y";
				} else {
					company = "";
				}
			}
		});
		if(noKid.equals("Y")){
			noKidCheck.setChecked(true);
		}
		noKidCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if(isChecked){
					noKid = "Y";
				} else {
					noKid = "";
				}
			}
		});
		if(factory.equals("Y")){
			factoryCheck.setChecked(true);
		}
		factoryCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if(isChecked){
					factory = "Y";
				} else {
					factory = "";
				}
			}
		});
		if(landlord.equals("Y")){
			landlordCheck.setChecked(true);
		}
		landlordCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if(isChecked){
					landlord = "Y";
				} else {
					landlord = "";
				}
			}
		});
		if(tv.equals("Y")){
			tvCheck.setChecked(true);
		}
		tvCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if(isChecked){
					tv = "Y";
				} else {
					tv = "";
				}
			}
		});
		if(freezer.equals("Y")){
			freezerCheck.setChecked(true);
		}
		freezerCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if(isChecked){
					freezer = "Y";
				} else {
					freezer = "";
				}
			}
		});
		if(cooler.equals("Y")){
			coolerCheck.setChecked(true);
		}
		coolerCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if(isChecked){
					cooler = "Y";
				} else {
					cooler = "";
				}
			}
		});

		if(washer.equals("Y")){
			washerCheck.setChecked(true);
		}
		washerCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if(isChecked){
					washer = "Y";
				} else {
					washer = "";
				}
			}
		});

		if(gasHot.equals("Y")){
			gasHotCheck.setChecked(true);
		}
		gasHotCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if(isChecked){
					gasHot = "Y";
				} else {
					gasHot = "";
				}
			}
		});

		if(powerHot.equals("Y")){
			powerHotCheck.setChecked(true);
		}
		powerHotCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if(isChecked){
					powerHot = "Y";
				} else {
					powerHot = "";
				}
			}
		});

		if(sunHot.equals("Y")){
			sunHotCheck.setChecked(true);
		}
		sunHotCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if(isChecked){
					sunHot = "Y";
				} else {
					sunHot = "";
				}
			}
		});

		if(phone.equals("Y")){
			phoneCheck.setChecked(true);
		}
		phoneCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if(isChecked){
					phone = "Y";
				} else {
					phone = "";
				}
			}
		});

		if(naturalGas.equals("Y")){
			naturalGasCheck.setChecked(true);
		}
		naturalGasCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if(isChecked){
					naturalGas = "Y";
				} else {
					naturalGas = "";
				}
			}
		});

		if(dryer.equals("Y")){
			dryerCheck.setChecked(true);
		}
		dryerCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if(isChecked){
					dryer = "Y";
				} else {
					dryer = "";
				}
			}
		});

		if(dehydration.equals("Y")){
			dehydrationCheck.setChecked(true);
		}
		dehydrationCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if(isChecked){
					dehydration = "Y";
				} else {
					dehydration = "";
				}
			}
		});

		if(centerCooler.equals("Y")){
			centerCoolerCheck.setChecked(true);
		}
		centerCoolerCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if(isChecked){
					centerCooler = "Y";
				} else {
					centerCooler = "";
				}
			}
		});

		if(powerCooker.equals("Y")){
			powerCookerCheck.setChecked(true);
		}
		powerCookerCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if(isChecked){
					powerCooker = "Y";
				} else {
					powerCooker = "";
				}
			}
		});

		if(furniture.equals("Y")){
			furnitureCheck.setChecked(true);
		}
		furnitureCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if(isChecked){
					furniture = "Y";
				} else {
					furniture = "";
				}
			}
		});

		// beds and bed are distinct fields on distinct keys, HI137 and HI138, each with its own
		// box.
		if(beds.equals("Y")){
			bedsCheck.setChecked(true);
		}
		bedsCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if(isChecked){
					beds = "Y";
				} else {
					beds = "";
				}
			}
		});

		if(bed.equals("Y")){
			bedCheck.setChecked(true);
		}
		bedCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if(isChecked){
					bed = "Y";
				} else {
					bed = "";
				}
			}
		});

		if(desk.equals("Y")){
			deskCheck.setChecked(true);
		}
		deskCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if(isChecked){
					desk = "Y";
				} else {
					desk = "";
				}
			}
		});

		if(teaDesk.equals("Y")){
			teaDeskCheck.setChecked(true);
		}
		teaDeskCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if(isChecked){
					teaDesk = "Y";
				} else {
					teaDesk = "";
				}
			}
		});

		if(sofa.equals("Y")){
			sofaCheck.setChecked(true);
		}
		sofaCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if(isChecked){
					sofa = "Y";
				} else {
					sofa = "";
				}
			}
		});

		if(wardrobe.equals("Y")){
			wardrobeCheck.setChecked(true);
		}
		wardrobeCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if(isChecked){
					wardrobe = "Y";
				} else {
					wardrobe = "";
				}
			}
		});

		if(internet.equals("Y")){
			internetCheck.setChecked(true);
		}
		internetCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if(isChecked){
					internet = "Y";
				} else {
					internet = "";
				}
			}
		});

		if(cable.equals("Y")){
			cableCheck.setChecked(true);
		}
		cableCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if(isChecked){
					cable = "Y";
				} else {
					cable = "";
				}
			}
		});

		if(drinkingFountains.equals("Y")){
			drinkingFountainsCheck.setChecked(true);
		}
		drinkingFountainsCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if(isChecked){
					drinkingFountains = "Y";
				} else {
					drinkingFountains = "";
				}
			}
		});

		if(gasCooker.equals("Y")){
			gasCookerCheck.setChecked(true);
		}
		gasCookerCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if(isChecked){
					gasCooker = "Y";
				} else {
					gasCooker = "";
				}
			}
		});

		if(microwaveCooker.equals("Y")){
			microwaveCookerCheck.setChecked(true);
		}
		microwaveCookerCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if(isChecked){
					microwaveCooker = "Y";
				} else {
					microwaveCooker = "";
				}
			}
		});

		if(dresser.equals("Y")){
			dresserCheck.setChecked(true);
		}
		dresserCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if(isChecked){
					dresser = "Y";
				} else {
					dresser = "";
				}
			}
		});

		if(dinette.equals("Y")){
			dinetteCheck.setChecked(true);
		}
		dinetteCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if(isChecked){
					dinette = "Y";
				} else {
					dinette = "";
				}
			}
		});

		if(flowManagementUnits.equals("Y")){
			flowManagementUnitsCheck.setChecked(true);
		}
		flowManagementUnitsCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if(isChecked){
					flowManagementUnits = "Y";
				} else {
					flowManagementUnits = "";
				}
			}
		});

		if(crane.equals("Y")){
			craneCheck.setChecked(true);
		}
		craneCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if(isChecked){
					crane = "Y";
				} else {
					crane = "";
				}
			}
		});

		if(elevator.equals("Y")){
			elevatorCheck.setChecked(true);
		}
		elevatorCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if(isChecked){
					elevator = "Y";
				} else {
					elevator = "";
				}
			}
		});

		// lifts pairs with liftsCheck and key HI21, separate from elevator and elevatorCheck
		// above.
		if(lifts.equals("Y")){
			liftsCheck.setChecked(true);
		}
		liftsCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if(isChecked){
					lifts = "Y";
				} else {
					lifts = "";
				}
			}
		});

		if(publicBalcony.equals("Y")){
			publicBalconyCheck.setChecked(true);
		}
		publicBalconyCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if(isChecked){
					publicBalcony = "Y";
				} else {
					publicBalcony = "";
				}
			}
		});

		if(privateBalcony.equals("Y")){
			privateBalconyCheck.setChecked(true);
		}
		privateBalconyCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if(isChecked){
					privateBalcony = "Y";
				} else {
					privateBalcony = "";
				}
			}
		});

		if(guards.equals("Y")){
			guardsCheck.setChecked(true);
		}
		guardsCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if(isChecked){
					guards = "Y";
				} else {
					guards = "";
				}
			}
		});

		if(monitoring.equals("Y")){
			monitoringCheck.setChecked(true);
		}
		monitoringCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if(isChecked){
					monitoring = "Y";
				} else {
					monitoring = "";
				}
			}
		});

		if(emergencyLighting.equals("Y")){
			emergencyLightingCheck.setChecked(true);
		}
		emergencyLightingCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if(isChecked){
					emergencyLighting = "Y";
				} else {
					emergencyLighting = "";
				}
			}
		});

		// The loaded feature text is shown, and later edits reach the field that onStop puts in
		// the request body.
		featureEdit.setText(feature);
		featureEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				feature = featureEdit.getText().toString();
			}
		});
	}

	/**
	 * Saves the form. onPreExecute does only the base-class work and shows no dialog,
	 * doInBackground posts mData to the URL from setURL and returns the body or "", and
	 * onPostExecute reports the reply code. onStop is the only place that starts it.
	 */
	public class RentObjectEditNetwork extends AsyncTask<String, String, String>{
		private HashMap<String, String> mData = null;
		
		public RentObjectEditNetwork(HashMap<String, String> data){
			mData = data;
		}
		
		@Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	    }

		@Override
		protected String doInBackground(String... strings) {
			String result = "";
			HttpURLConnection urlConnection = null;
			try {
				// The URL is built here on the background thread from the values the fields hold
				// at this moment.
				URL url = new URL(setURL());

				urlConnection = (HttpURLConnection) url.openConnection();
				// The same 15000 ms limits and POST setup as the load request; only the URL and
				// the body differ.
				urlConnection.setReadTimeout(15000);
				urlConnection.setConnectTimeout(15000);
				urlConnection.setRequestMethod("POST");
				urlConnection.setDoInput(true);
				urlConnection.setDoOutput(true);
				urlConnection.setUseCaches(false);

				OutputStream os = urlConnection.getOutputStream();
				BufferedWriter writer = new BufferedWriter(
						new OutputStreamWriter(os, "UTF-8"));
				// The body holds cusid, password and HI07, encoded by this class's own
				// getPostDataString.
				writer.write(getPostDataString(mData));
				writer.flush();
				writer.close();
				os.close();
				
				int responseCode=urlConnection.getResponseCode();
				
				// A non-200 status returns "", which onPostExecute reads as code -1.
				if (responseCode == HttpURLConnection.HTTP_OK) {
					String line;
					BufferedReader br=new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
					while ((line=br.readLine()) != null) {
						result+=line;
					}
					br.close();
				}
				urlConnection.disconnect();
			} catch (Exception e) {
				Log.e("MYAPA",result,e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Starts as -1 so an empty or non-JSON reply, whose parse error is only printed, falls
			// to the error-code branch.
			String code = "-1";
			try {
				JSONObject jsonResult = new JSONObject(result);
				if(jsonResult.has("code")){
					code=jsonResult.getString("code");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Only code 0 keeps the screen open, with a saved message. Codes 1 to 3 and 5 close it
			// with their own message, 6 shows nothing and closes nothing, and any other code is
			// shown and closes. Because the save runs after onStop, a closing branch ends the
			// activity even when it was only sent to the background; e.g. a network failure gives
			// "", then -1, the error-code toast and finish.
			if(code.equals("0")){
				Toast.makeText(RentObjectEditOtherActivity.this, "儲存完成", Toast.LENGTH_LONG).show();
			} else if(code.equals("1") || code.equals("2") || code.equals("3")) {
				Toast.makeText(RentObjectEditOtherActivity.this, "資料驗證失敗", Toast.LENGTH_LONG).show();
				finish();
			} else if(code.equals("5")) {
				Toast.makeText(RentObjectEditOtherActivity.this, "儲存失敗", Toast.LENGTH_LONG).show();
				finish();
			} else if(!code.equals("6")) {
				Toast.makeText(RentObjectEditOtherActivity.this, "錯誤代碼："+code+"，請聯絡客服人員", Toast.LENGTH_LONG).show();
				finish();
			}
		}
		
		/**
		 * Same encoding as the load task's helper: for {cusid=u1, password=p, HI07=x y} it yields
		 * the three pairs joined with & in HashMap order, with x y sent as x+y.
		 */
		private String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
			StringBuilder result = new StringBuilder();
			boolean first = true;
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if(first){
					first=false;
				} else {
					result.append("&");
				}
				result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
				result.append("=");
				result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
			return result.toString();
		}
		
		// All form fields except the feature text travel in the query string
		private String setURL(){
			
			// The base path differs from the load request's, my319_rent_object_edit instead of
			// my319_rent_object_raw. The finished URL carries 76 name=value pairs: service, A1 to
			// A4, and one for each form field other than feature.
			String editURL= getResources().getString(R.string.Server_URL)
					+getResources().getString(R.string.my319_rent_object_edit);

			editURL+= ("?service="+"5");
			// The identifiers go in raw, as in the load URL.
			editURL+= ("&A1="+A1);
			editURL+= ("&A2="+A2);
			editURL+= ("&A3="+A3);
			editURL+= ("&A4="+A4);
			try {
				editURL+= ("&HI09="+ URLEncoder.encode(floorGround,"UTF-8"));
				editURL+= ("&HI27="+ URLEncoder.encode(faceRoad,"UTF-8"));
				editURL+= ("&HI67="+ URLEncoder.encode(wide,"UTF-8"));
				editURL+= ("&HI68="+ URLEncoder.encode(depth,"UTF-8"));
				// buildFace and parking are appended without encoding; once edited they hold only
				// digits, "Y" or "", otherwise whatever the server sent.
				editURL+= ("&HI14="+buildFace);
				editURL+= ("&HI20="+parking);
				// The typed texts and parkingWay are percent-encoded as UTF-8, e.g. "a b" becomes
				// "a+b". If encoding throws, the fields from there to HI99 are left out of the URL.
				editURL+= ("&HI99="+ URLEncoder.encode(parkingWay,"UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// The flags from here on are appended raw, e.g. metro checked gives &HI86=Y and
			// cleared gives &HI86=. Keys and their grouping follow setObjectValue, so each field
			// returns to the key it was loaded from.
			editURL+= ("&HI86="+metro);

			editURL+= ("&HI158="+bus);
			editURL+= ("&HI159="+train);
			editURL+= ("&HI160="+superMarket);
			editURL+= ("&HI161="+hospital);
			editURL+= ("&HI162="+park);
			editURL+= ("&HI163="+nightMarket);
			editURL+= ("&HI164="+school);
			editURL+= ("&HI165="+police);
			editURL+= ("&HI166="+bank);
			editURL+= ("&HI167="+departmentStore);
			editURL+= ("&HI168="+market);
			editURL+= ("&HI153="+male);
			editURL+= ("&HI154="+female);
			editURL+= ("&HI155="+cook);
			editURL+= ("&HI156="+pet);
			editURL+= ("&HI157="+shortText);
			editURL+= ("&HI171="+registration);
			editURL+= ("&HI172="+census);
			editURL+= ("&HI173="+notarization);
			editURL+= ("&HI174="+specialIndustry);
			editURL+= ("&HI175="+noShrine);
			editURL+= ("&HI176="+family);
			editURL+= ("&HI177="+student);
			editURL+= ("&HI178="+company);
			editURL+= ("&HI179="+noKid);
			editURL+= ("&HI180="+factory);

			// Second group of flags; key for key it matches the middle block of setObjectValue,
			// from landlord at HI151 to flowManagementUnits at HI183.
			editURL+= ("&HI151="+landlord);
			editURL+= ("&HI76="+tv);
			editURL+= ("&HI77="+freezer);
			editURL+= ("&HI78="+cooler);
			editURL+= ("&HI79="+washer);
			editURL+= ("&HI80="+gasHot);
			editURL+= ("&HI89="+powerHot);
			editURL+= ("&HI96="+sunHot);
			editURL+= ("&HI116="+phone);
			editURL+= ("&HI117="+naturalGas);
			editURL+= ("&HI118="+dryer);
			editURL+= ("&HI120="+dehydration);
			editURL+= ("&HI132="+centerCooler);
			editURL+= ("&HI134="+powerCooker);
			editURL+= ("&HI136="+furniture);
			editURL+= ("&HI137="+beds);
			editURL+= ("&HI138="+bed);
			editURL+= ("&HI139="+desk);
			editURL+= ("&HI140="+teaDesk);
			editURL+= ("&HI141="+sofa);
			editURL+= ("&HI142="+wardrobe);
			editURL+= ("&HI143="+internet);
			editURL+= ("&HI144="+cable);
			editURL+= ("&HI152="+drinkingFountains);
			editURL+= ("&HI169="+gasCooker);
			editURL+= ("&HI170="+microwaveCooker);
			editURL+= ("&HI181="+dresser);
			editURL+= ("&HI182="+dinette);
			editURL+= ("&HI183="+flowManagementUnits);

			// Last group, crane to emergencyLighting, including lifts under HI21; a field added to
			// the form needs its key added here and in setObjectValue, or it is shown but never
			// saved.
			editURL+= ("&HI133="+crane);
			editURL+= ("&HI150="+elevator);
			editURL+= ("&HI21="+lifts);
			editURL+= ("&HI145="+publicBalcony);
			editURL+= ("&HI146="+privateBalcony);
			editURL+= ("&HI147="+guards);
			editURL+= ("&HI148="+monitoring);
			editURL+= ("&HI149="+emergencyLighting);
			
			return editURL;
		}
	}
}
