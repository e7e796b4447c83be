/*
 * Lets the user pick one search criterion or a default county, stores the choice in
 * SharedPreferences and closes. The int extra "defaultCountyChoose" and the bundle's "chooseType"
 * select a mode in onCreate. Each mode builds a single-choice list, a multi-choice list with a
 * Send button, or two NumberPickers for a pair of bounds. Click handlers copy the choice into
 * fields such as up, down, countyCode, townshipCode, yesOrNo, identity and typeKey, and
 * searchPreFileDataSave writes them into the temp_searchPreFile_* file selected by searchType.
 * County and township rows show listing counts fetched by getLocalCountTask, which also restores
 * the saved township selection; picking a county opens this activity again for townships, and that
 * step's RESULT_OK closes both.
 */
package com.jalririo.dongshanriver.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.jalririo.dongshanriver.R;
import com.jalririo.dongshanriver.fragment.InternetWarningDialogFragment;
import com.jalririo.dongshanriver.tools.HouseTypeListObject;
import com.jalririo.dongshanriver.tools.NetworkStatusCheck;
import com.jalririo.dongshanriver.veiws.CountyListAdapter;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Implements the warning dialog's callbacks, so a start without network can be retried or
 * abandoned through positiveClick and negativeClick.
 */
public class ChooseActivity extends AppCompatActivity implements
		InternetWarningDialogFragment.internetWarningDialogCompliant {

	/**
	 * Row list of the current layout; list modes that swap layouts look it up again, so the click
	 * listener added at the end of onCreate binds to the list on screen.
	 */
	ListView list;
	ArrayAdapter<String> adapter;
	/**
	 * Per-row count strings filled by getLocalCountTask; in township mode index 0 holds the
	 * formatted county total.
	 */
	ArrayList<String> count;

	/**
	 * up and down hold the keys taken from the two pickers; countyCode and townshipCode hold the
	 * area choice; defaultCounty is pref_default_county from the default preferences, empty until
	 * one is set, and serves as the fallback county.
	 */
	String countyCode, townshipCode, down, up, defaultCounty;
	/**
	 * chooseType picks the mode (-1 for the default-county list, 0 to 14 for criteria); searchType
	 * picks the preference file (0 house, 1 land, 2 rent, 3 build) and stays 0 in default-county
	 * mode because it is read only otherwise; townshipID and townshipCodeID are ids of the
	 * parallel township name and code arrays.
	 */
	int chooseType, searchType, townshipID, townshipCodeID;
	/**
	 * Township codes of the current county; row i of the township list stands for townshipCodes[i
	 * - 1] because row 0 is the county-wide row.
	 */
	String[] townshipCodes;
	NumberPicker picker_1, picker_2;
	Intent intent_come;
	Bundle bundle_come;
	/**
	 * yesOrNo is the value stored for the on/off criteria and becomes true only when row 0 is
	 * tapped; multiSelect is true in the two multi-choice modes, 1 and 5.
	 */
	boolean yesOrNo, multiSelect;
	/**
	 * Row index tapped in mode 6, stored as is.
	 */
	int identity;
	/**
	 * Comma-joined type keys built by multiSelectSend for mode 5.
	 */
	String typeKey;
	/**
	 * Selected township codes in mode 1; a single empty string means the whole county, and the
	 * click handler never keeps it together with township codes.
	 */
	ArrayList<String> actionList;
	
	/**
	 * Mode 5 selection, one list per group key from getIndexKey. A group list holds either the
	 * group key itself, meaning the whole group, or some of its item keys; the list under "all"
	 * holds "all" when every type is wanted.
	 */
	Map<String,ArrayList<String>> actionLists;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.object_list);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setVisibility(View.VISIBLE);
		setSupportActionBar(toolbar);

		multiSelect = false;
		yesOrNo = false;

		list = (ListView) findViewById(R.id.houseList1);
		list.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
				new int[] { 0x00000000, 0x8A000000, 0x00000000 }));
		list.setDividerHeight(1);

		// Search type chosen elsewhere; it is read only outside default-county mode.
		SharedPreferences sharedPreferences = getSharedPreferences(
				"searchTypeSetting", MODE_PRIVATE);
		defaultCounty = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("pref_default_county", "");
		
		intent_come = getIntent();
		
		// A missing extra reads as 0, so any caller that does not set defaultCountyChoose gets a
		// criterion mode and must pass chooseType in the extras.
		if(intent_come.getIntExtra("defaultCountyChoose", 0)==0){
			bundle_come = intent_come.getExtras();
			searchType = sharedPreferences.getInt("searchType", 0);
			chooseType = bundle_come.getInt("chooseType", 0);
		}
		else {
			// Default-county mode; bundle_come stays null here, and only mode 1 reads it.
			chooseType = -1;
		}

		if(chooseType==-1){
			// R.array.county must list counties in the same order as R.array.countyCode, which the
			// click handler indexes by row.
			adapter = new ArrayAdapter<String>(this, R.layout.local_row_1, R.id.county, getResources().getStringArray(R.array.county));
            list.setAdapter(adapter);
		}
		
		if (chooseType == 0) {
			String type = "";
			// Maps searchType to the type parameter of the count request; a value outside 0 to 3
			// sends an empty type.
			switch (searchType) {
			case 0:
				type = "HD";
				break;
			case 1:
				type = "HF";
				break;
			case 2:
				type = "HI";
				break;
			case 3:
				type = "HH";
				break;
			}
			count = new ArrayList<String>();
			String URL = getResources().getString(R.string.Server_URL) + getResources().getString(R.string.local_count)
				+ "?type=" + type;
			// isTownship false makes the task match county codes and add no total row.
			getLocalCountTask localCountTask = new getLocalCountTask(
				ChooseActivity.this, 
				URL, 
				getResources().getStringArray(R.array.county),
				getResources().getStringArray(R.array.countyCode), false);
		
			taskExecute(localCountTask);
		}

		if (chooseType == 1) {
			// The send layout replaces the whole view tree, so the toolbar and list must be looked
			// up again in it.
			setContentView(R.layout.object_list_send);

			Toolbar toolbar2 = (Toolbar) findViewById(R.id.toolbar);
			setSupportActionBar(toolbar2);

			list = (ListView) findViewById(R.id.houseList1);
			list.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
					new int[] { 0x00000000, 0x8A000000, 0x00000000 }));
			list.setDividerHeight(1);

			Button send = (Button) findViewById(R.id.send);

			// With getFromSave the county comes from the temp preferences of the current search
			// type, falling back to the default county; otherwise the caller's countyCode is used.
			if (bundle_come.getBoolean("getFromSave", false)) {
				countyCode = getSharedPreferences().getString("county", defaultCounty);
			} else {
				countyCode = bundle_come.getString("countyCode", defaultCounty);
			}
			// An unknown county code resolves to position 0 in both lookups, so names and codes
			// still come from the same county.
			int countyID = countyCodeToPosition(countyCode);
			townshipID = getTownshipID(countyID);
			townshipCodeID = getTownshipCodeID(countyID);
			townshipCodes = getResources().getStringArray(townshipCodeID);
			
			String type = "";
			switch (searchType) {
			case 0:
				type = "HD";
				break;
			case 1:
				type = "HF";
				break;
			case 2:
				type = "HI";
				break;
			case 3:
				type = "HH";
				break;
			}
			count = new ArrayList<String>();
			// Adding countyCode narrows the counts to that county's townships, which the task
			// matches by code and then prepends the county total.
			String URL = getResources().getString(R.string.Server_URL) + getResources().getString(R.string.local_count)
				+ "?type=" + type + "&countyCode=" + countyCode;
			getLocalCountTask localCountTask = new getLocalCountTask(
				ChooseActivity.this, 
				URL, 
				getResources().getStringArray(townshipID),
				getResources().getStringArray(townshipCodeID), true);
		
			taskExecute(localCountTask);
			
			
			// The click handler sets each check itself from actionList membership, overriding the
			// toggle the ListView makes on its own.
			list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			multiSelect = true;
			actionList = new ArrayList<String>();
			
			send.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// multiSelectSend saves only when actionList is non-empty; the count task
					// seeds it with the saved or county-wide choice.
					multiSelectSend();
					setResult(RESULT_OK);
					finish();
					
				}
			});
			
		}

		if (chooseType == 2) {
			setContentView(R.layout.object_number);
			Toolbar toolbar3 = (Toolbar) findViewById(R.id.toolbar);
			setSupportActionBar(toolbar3);

			SharedPreferences preferences = getSharedPreferences();
			String[] price = null;
			// Rent (searchType 2) has its own price labels and keys; each label array and its key
			// array must have the same length and order, because one picker index reads both.
			if (searchType == 2) {
				price = getResources().getStringArray(R.array.priceRent);
			} else {
				price = getResources().getStringArray(R.array.price);
			}

			picker_1 = (NumberPicker) findViewById(R.id.numberPicker1);
			picker_2 = (NumberPicker) findViewById(R.id.numberPicker2);
			Button button = (Button) findViewById(R.id.button1);
			// The minimum stays 0, so a picker value is an index into the label and key arrays.
			picker_1.setMaxValue(price.length - 1);
			picker_2.setMaxValue(price.length - 1);

			// Blocking descendant focus keeps the pickers' text fields from keyboard editing, so
			// values come only from the displayed list.
			picker_1
					.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			picker_2
					.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

			picker_1.setDisplayedValues(price);
			picker_2.setDisplayedValues(price);
			
			// Stored keys are turned back into positions; a missing or unknown key starts at
			// position 0.
			if (searchType == 2) {
				picker_1.setValue(getKeyPosition(R.array.priceRentKey, 
						preferences.getString("priceUp", "")));
				picker_2.setValue(getKeyPosition(R.array.priceRentKey,
						preferences.getString("priceDown", "")));
			} else {
				picker_1.setValue(getKeyPosition(R.array.priceKey,
						preferences.getString("priceUp", "")));
				picker_2.setValue(getKeyPosition(R.array.priceKey,
						preferences.getString("priceDown", "")));
			}
			
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String[] price = null;
					if (searchType == 2) {
						price = getResources().getStringArray(R.array.priceRentKey);
					} else {
						price = getResources().getStringArray(R.array.priceKey);
					}
					// picker_1 gives up and picker_2 gives down; the pair is stored as picked,
					// with no check on which one is larger.
					up = price[picker_1.getValue()];
					down = price[picker_2.getValue()];
					
					searchPreFileDataSave(searchType, 1);
					setResult(RESULT_OK);
					finish();
				}
			});
		}

		if (chooseType == 3) {
			setContentView(R.layout.object_number);
			Toolbar toolbar4 = (Toolbar) findViewById(R.id.toolbar);
			setSupportActionBar(toolbar4);

			SharedPreferences preferences = getSharedPreferences();
			String[] room = getResources().getStringArray(R.array.room);
			picker_1 = (NumberPicker) findViewById(R.id.numberPicker1);
			picker_2 = (NumberPicker) findViewById(R.id.numberPicker2);
			Button button = (Button) findViewById(R.id.button1);
			picker_1.setMaxValue(room.length - 1);
			picker_2.setMaxValue(room.length - 1);

			picker_1
					.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			picker_2
					.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

			picker_1.setDisplayedValues(room);
			picker_2.setDisplayedValues(room);

			// Room keys map back to picker positions the same way, defaulting to 0.
			picker_1.setValue(getKeyPosition(R.array.roomKey, 
					preferences.getString("roomUp", "")));
			picker_2.setValue(getKeyPosition(R.array.roomKey,
					preferences.getString("roomDown", "")));

			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String[] room = getResources().getStringArray(R.array.roomKey);
					up = room[picker_1.getValue()];
					down = room[picker_2.getValue()];
					
					searchPreFileDataSave(searchType, 2);
					setResult(RESULT_OK);
					finish();
				}
			});
		}

		if (chooseType == 4) {
			setContentView(R.layout.object_number);
			
			Toolbar toolbar5 = (Toolbar) findViewById(R.id.toolbar);
			setSupportActionBar(toolbar5);

			SharedPreferences preferences = getSharedPreferences();
			String[] grand = null;
			// Land (searchType 1) uses its own area labels and keys; every other type uses the
			// house ones.
			if(searchType==1){
				grand = getResources().getStringArray(R.array.landGrand);
			}
			else{
				grand = getResources().getStringArray(R.array.houseGrand);
			}
			picker_1 = (NumberPicker) findViewById(R.id.numberPicker1);
			picker_2 = (NumberPicker) findViewById(R.id.numberPicker2);
			Button button = (Button) findViewById(R.id.button1);
			picker_1.setMaxValue(grand.length - 1);
			picker_2.setMaxValue(grand.length - 1);

			picker_1
					.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			picker_2
					.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

			picker_1.setDisplayedValues(grand);
			picker_2.setDisplayedValues(grand);

			
			if (searchType == 1) {
				final TextView range_1 = (TextView) findViewById(R.id.range_1);
				final TextView range_2 = (TextView) findViewById(R.id.range_2);
				
				// Extra text per land row, shown under a picker when its value changes; the two
				// TextViews are not filled when the screen opens.
				final String[] sub = getResources().getStringArray(R.array.landGrandKeySub);
				
				picker_1.setValue(getKeyPosition(R.array.landGrandKey,
						preferences.getString("grandUp", "")));
				picker_2.setValue(getKeyPosition(R.array.landGrandKey,
						preferences.getString("grandDown", "")));

				picker_1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
					@Override
					public void onValueChange(NumberPicker picker, int oldVal,
							int newVal) {
						// newVal is a position, so landGrandKeySub needs at least as many entries
						// as landGrand.
						range_1.setText(sub[newVal]);
					}
				});
				picker_2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
					@Override
					public void onValueChange(NumberPicker picker, int oldVal,
							int newVal) {
						range_2.setText(sub[newVal]);
					}
				});
			} else {
				picker_1.setValue(getKeyPosition(R.array.houseGrandKey,
						preferences.getString("grandUp", "")));
				picker_2.setValue(getKeyPosition(R.array.houseGrandKey,
						preferences.getString("grandDown", "")));
			}

			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String[] grand = null;
					if(searchType==1){
						grand = getResources().getStringArray(R.array.landGrandKey);
					}
					else{
						grand = getResources().getStringArray(R.array.houseGrandKey);
					}
					up = grand[picker_1.getValue()];
					down = grand[picker_2.getValue()];
					
					searchPreFileDataSave(searchType, 3);
					setResult(RESULT_OK);
					finish();
				}
			});
		}

		if (chooseType == 5) {

			setContentView(R.layout.object_list_send);

			Toolbar toolbar6 = (Toolbar) findViewById(R.id.toolbar);
			setSupportActionBar(toolbar6);

			SharedPreferences preferences = getSharedPreferences();
			// Saved type string, "all" when none is stored.
			String typeString = preferences.getString("type", "all");

			list = (ListView) findViewById(R.id.houseList1);
			list.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
					new int[] { 0x00000000, 0x8A000000, 0x00000000 }));
			list.setDividerHeight(1);

			Button send = (Button) findViewById(R.id.send);
			
			
			// getIndexFull gives the row labels, getIndexKeyFull the key of each row in the same
			// order, and getIndexKey the group keys used for actionLists.
			HouseTypeListObject mHouseTypeListObject = new HouseTypeListObject(this,searchType);
			
			adapter = new ArrayAdapter<String>(this, R.layout.local_row_1,
					R.id.county,mHouseTypeListObject.getIndexFull());
			list.setAdapter(adapter);
			
			//多選
         	list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			multiSelect = true;
			actionList = new ArrayList<String>();
			
			String[] indexKey = mHouseTypeListObject.getIndexKey();
        	
        	actionLists = new HashMap<String,ArrayList<String>>();
			for(int i=0;i<indexKey.length;i++){
				ArrayList<String> mlist = new ArrayList<String>();
				actionLists.put(indexKey[i], mlist);
			}
			
			// A stored value containing * is treated as all types.
			if(typeString.contains("*")){
				typeString = "all";
			}
			
			// Replays the saved keys into actionLists and row checks; checkIndexLevel returns a
			// level (0 for all, 1 for a group key, 2 for an item key) and the owning group in
			// motherTag.
			String[] actionCache = typeString.split(",");
			String[] indexKeyFull = mHouseTypeListObject.getIndexKeyFull();
			for(int i=0;i<actionCache.length;i++){
				HouseTypeListObject.IndexLevel mIndexLevel = mHouseTypeListObject.checkIndexLevel(actionCache[i]);
				ArrayList<String> mactionList = actionLists.get(mIndexLevel.motherTag);
				
				switch(mIndexLevel.level){
					case 0:
						actionLists.get("all").add("all");
						list.setItemChecked(0, true);
						break;
					case 1:
						// A group key replaces whatever that group's list already held.
						mactionList.clear();
						mactionList.add(mIndexLevel.index);
						for(int k=0;k<indexKeyFull.length;k++){
							if(mIndexLevel.motherTag.equals(indexKeyFull[k])){
								list.setItemChecked(k, true);
								break;
							}
                       	}
						break;
					case 2:
						// Item keys accumulate, and the row whose key equals the item is checked.
						mactionList.add(mIndexLevel.index);
						for(int k=0;k<indexKeyFull.length;k++){
							if(mIndexLevel.index.equals(indexKeyFull[k])){
								list.setItemChecked(k, true);
								break;
							}
                       	}
						break;
					default:
						Log.e("asssee","ChooseActivityTypeRestoreError");
						break;
				}
			}
			
              
			send.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// An empty selection is saved as all types rather than as an empty string.
					int selectedCount = 0;
					for (String key : actionLists.keySet()) {
						selectedCount += actionLists.get(key).size();
					}
					if(selectedCount==0){
						actionLists.get("all").add("all");
					}
					multiSelectSend();
					setResult(RESULT_OK);
					finish();
					
				}
			});
		}

		if (chooseType == 6) {

			adapter = new ArrayAdapter<String>(this, R.layout.local_row_1,
					R.id.county, getResources().getStringArray(R.array.identity));
			list.setAdapter(adapter);
			
		}
		if (chooseType == 7) {
			
			adapter = new ArrayAdapter<String>(this, R.layout.local_row_1,
					R.id.county, getResources().getStringArray(R.array.open));
			list.setAdapter(adapter);
			
		}
		if (chooseType == 8) {
			
			adapter = new ArrayAdapter<String>(this, R.layout.local_row_1,
					R.id.county, getResources().getStringArray(R.array.open));
			list.setAdapter(adapter);
			
		}
		if (chooseType == 9) {
			
			adapter = new ArrayAdapter<String>(this, R.layout.local_row_1,
					R.id.county, getResources().getStringArray(R.array.pet));
			list.setAdapter(adapter);
			
		}
		if (chooseType == 10) {
			
			adapter = new ArrayAdapter<String>(this, R.layout.local_row_1,
					R.id.county, getResources().getStringArray(R.array.cook));
			list.setAdapter(adapter);
			
		}
		if (chooseType == 11) {
			
			adapter = new ArrayAdapter<String>(this, R.layout.local_row_1,
					R.id.county, getResources().getStringArray(R.array.cook));
			list.setAdapter(adapter);
			
		}
		if (chooseType == 12) {
			
			adapter = new ArrayAdapter<String>(this, R.layout.local_row_1,
					R.id.county, getResources().getStringArray(R.array.shortRent));
			list.setAdapter(adapter);

		}
		if (chooseType == 13) {
			setContentView(R.layout.object_number);
			
			Toolbar toolbar5 = (Toolbar) findViewById(R.id.toolbar);
			setSupportActionBar(toolbar5);

			SharedPreferences preferences = getSharedPreferences();
			String[] age = getResources().getStringArray(R.array.houseAge);
			picker_1 = (NumberPicker) findViewById(R.id.numberPicker1);
			picker_2 = (NumberPicker) findViewById(R.id.numberPicker2);
			Button button = (Button) findViewById(R.id.button1);
			picker_1.setMaxValue(age.length - 1);
			picker_2.setMaxValue(age.length - 1);

			picker_1.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			picker_2.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

			picker_1.setDisplayedValues(age);
			picker_2.setDisplayedValues(age);

			picker_1.setValue(getKeyPosition(R.array.houseAgeKey, 
					preferences.getString("ageUp", "")));
			picker_2.setValue(getKeyPosition(R.array.houseAgeKey,
					preferences.getString("ageDown", "")));

			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String[] age = getResources().getStringArray(R.array.houseAgeKey);
					up = age[picker_1.getValue()];
					down = age[picker_2.getValue()];
					
					searchPreFileDataSave(searchType, 13);
					setResult(RESULT_OK);
					finish();
				}
			});
		}
		if (chooseType == 14) {
			setContentView(R.layout.object_number);
			
			Toolbar toolbar5 = (Toolbar) findViewById(R.id.toolbar);
			setSupportActionBar(toolbar5);

			SharedPreferences preferences = getSharedPreferences();
			String[] floor = getResources().getStringArray(R.array.floor);
			picker_1 = (NumberPicker) findViewById(R.id.numberPicker1);
			picker_2 = (NumberPicker) findViewById(R.id.numberPicker2);
			Button button = (Button) findViewById(R.id.button1);
			picker_1.setMaxValue(floor.length - 1);
			picker_2.setMaxValue(floor.length - 1);

			picker_1.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			picker_2.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

			picker_1.setDisplayedValues(floor);
			picker_2.setDisplayedValues(floor);

			String upFloorValue = preferences.getString("floorUp", "");
			String dwFloorValue = preferences.getString("floorDown", "");
			
			picker_1.setValue(getKeyPosition(R.array.floorKey,upFloorValue));
			picker_2.setValue(getKeyPosition(R.array.floorKey,dwFloorValue));

			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String[] floor = getResources().getStringArray(R.array.floorKey);
					up = floor[picker_1.getValue()];
					down = floor[picker_2.getValue()];
					
					searchPreFileDataSave(searchType, 14);
					setResult(RESULT_OK);
					finish();
				}
			});
		}

		// Handles row taps for every list mode; picker modes finish through their own button
		// instead.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int i,
					long id) {

				Intent intent = new Intent();
				// Only mode 0 starts this intent, reopening the activity for the township step.
				intent.setClass(ChooseActivity.this, ChooseActivity.class);

				Bundle bundle = new Bundle();

				if (chooseType == -1) {
					final	String[]	countyCodes	= getResources().getStringArray(R.array.countyCode);
							SharedPreferences nowDefaultCounty = PreferenceManager
								.getDefaultSharedPreferences(getApplicationContext());

						// On the first default-county choice the county is also written, with the
						// township cleared, to the temp and saved search preferences of all four
						// search types; later choices only update pref_default_county.
						if(nowDefaultCounty.getString("pref_default_county","").equals("")){
							SharedPreferences stpf_house = getSharedPreferences("temp_searchPreFile_house", MODE_PRIVATE);
							SharedPreferences stpf_land = getSharedPreferences("temp_searchPreFile_land", MODE_PRIVATE);
							SharedPreferences stpf_rent = getSharedPreferences("temp_searchPreFile_rent", MODE_PRIVATE);
							SharedPreferences stpf_build = getSharedPreferences("temp_searchPreFile_build", MODE_PRIVATE);
							SharedPreferences spf_house = getSharedPreferences("searchPreFile_house", MODE_PRIVATE);
							SharedPreferences spf_land = getSharedPreferences("searchPreFile_land", MODE_PRIVATE);
							SharedPreferences spf_rent = getSharedPreferences("searchPreFile_rent", MODE_PRIVATE);
							SharedPreferences spf_build = getSharedPreferences("searchPreFile_build", MODE_PRIVATE);
							stpf_house.edit()
								.putString("county",countyCodes[i])
								.putString("township", "")
								.commit();
							stpf_land.edit()
								.putString("county",countyCodes[i])
								.putString("township", "")
							    .commit();
							stpf_rent.edit()
								.putString("county",countyCodes[i])
								.putString("township", "")
							    .commit();
							stpf_build.edit()
								.putString("county",countyCodes[i])
								.putString("township", "")
							    .commit();

							spf_house.edit()
								.putString("county",countyCodes[i])
								.putString("township", "")
							    .commit();
							spf_land.edit()
								.putString("county",countyCodes[i])
								.putString("township", "")
							    .commit();
							spf_rent.edit()
								.putString("county",countyCodes[i])
								.putString("township", "")
							    .commit();
							spf_build.edit()
								.putString("county",countyCodes[i])
								.putString("township", "")
							    .commit();
						}
						
						nowDefaultCounty.edit().putString("pref_default_county",countyCodes[i]).commit();
						// No result is set, so the caller receives the default canceled result.
						finish();
					
				}

				if (chooseType == 0) {
					bundle.putInt("chooseType", 1);
					bundle.putString("countyCode",
							getResources().getStringArray(R.array.countyCode)[i]);
					intent.putExtras(bundle);
					// Request code 1 is matched in onActivityResult to close this county list once
					// the township step succeeds.
					startActivityForResult(intent, 1);
				}
				if(chooseType == 1){
					if(multiSelect){
						// Rows above 0 are townships; a tap toggles that code, and the county-wide
						// entry is dropped first because the two forms are never mixed.
						if(i > 0){
					               if(actionList.contains("")){
					        		   actionList.clear();
					        		   list.setItemChecked(0, false);
					        	   }
					        	   String mTownshipCode = townshipCodes[i-1];
					        	   if(actionList.contains(mTownshipCode)){
					        		   actionList.remove(mTownshipCode);
					        		   list.setItemChecked(i, false);
					        	   }
					        	   else{
					        		   actionList.add(mTownshipCode);
					        		   list.setItemChecked(i, true);
					        	   }
					        	   
					        	   // Picking every township collapses to the county-wide form:
					        	   // with 12 codes, the 12th pick unchecks all rows, stores only
					        	   // the empty string and checks row 0.
					        	   if(actionList.size()==townshipCodes.length){
					        		   for(int k=0;k<list.getCount();k++){
					        			   list.setItemChecked(k, false);
					        		   }
					        		   actionList.clear();
					        		   actionList.add("");
					        		   list.setItemChecked(0, true);
					        		   list.smoothScrollToPosition(0);
					        	   }
			           	   }
			           	   else{
			           		   // Row 0 toggles the county-wide choice; turning it on unchecks
			           		   // every township and resets actionList to that one entry.
			           		   if(actionList.contains("")){
			           			   actionList.remove("");
			           			   list.setItemChecked(i, false);
			           		   }
			           		   else{
			           			   for(int k=0;k<list.getCount();k++){
			           				   list.setItemChecked(k, false);
			           			   }
			           			   actionList.clear();
			           			   actionList.add("");
			           			   list.setItemChecked(i, true);
			           		   }
			           	   }
					}
					else{
						townshipCode = "";
						if(i > 0){
							townshipCode = getTownshipCode(townshipID, i);
						}
						searchPreFileDataSave(searchType, 0);
						setResult(RESULT_OK);
						finish();
					}
				}
				if (chooseType == 5) {
					if(multiSelect){

						// Each tap rebuilds the type object to map row i to its key and group;
						// isItemChecked already returns the new state because a multiple-choice
						// ListView toggles it before calling this listener.
						HouseTypeListObject mHouseTypeListObject =
							new HouseTypeListObject(ChooseActivity.this,searchType);
						String[] indexKeyFull = mHouseTypeListObject.getIndexKeyFull();
						HouseTypeListObject.IndexLevel mIndexLevel = 
							mHouseTypeListObject
							.checkIndexLevel(indexKeyFull[i]);
						ArrayList<String> mactionList = 
							actionLists.get(mIndexLevel.motherTag);
						boolean itemCheck = list.isItemChecked(i);
				
						// Row 0 is the all row: checking it empties every other group list and
						// unchecks every other row.
						if(i==0){
							if(itemCheck){
								mactionList.add("all");
								
								for (String key : actionLists.keySet()) {
									if(!key.toString().equals(mIndexLevel.motherTag)){
										actionLists.get(key).clear();
									}
								}
								for(int t=1;t<indexKeyFull.length;t++){
									list.setItemChecked(t, false);
								}
						    }
						    else{
						    	mactionList.clear();
						    }
						}
						else{
							// A group row: checking it drops all, replaces the group's items with
							// the group key and unchecks its item rows, which are taken to follow
							// the group row directly.
							if(indexKeyFull[i].equals(mIndexLevel.motherTag)){
								if(itemCheck){
									actionLists.get("all").clear();
									list.setItemChecked(0, false);
									mactionList.clear();
									mactionList.add(mIndexLevel.index);
                                   
									
									    String[] mmSubKeyArray = 
									    	mHouseTypeListObject
									    	.getSubKeyArray(mIndexLevel.motherTag);
										// groupRowCount counts the group row plus its items, so
										// the loop unchecks rows i + 1 through i + item count.
										int groupRowCount = 0;
										if(mmSubKeyArray!=null){
											groupRowCount = mmSubKeyArray.length + 1;
										}
									for(int t=1;t<groupRowCount;t++){
										list.setItemChecked(t+i, false);
									}
								}
								else{
									mactionList.clear();
								}
							}
							else{
								// An item row: checking it leaves whole-group form if needed,
								// removing the group key and unchecking the group row, and then
								// adds the item.
								if(itemCheck){
									actionLists.get("all").clear();
									if(mactionList.contains(mIndexLevel.motherTag)){
										mactionList.remove(mIndexLevel.motherTag);
										list.setItemChecked(0, false);
										int motherIndex = 0;
										for(int k=0;k<indexKeyFull.length;k++){
			                       			if(indexKeyFull[k].equals(mIndexLevel.motherTag)){
			                       				motherIndex = k;
			                       				break;
			                       			}
			                       		}
										list.setItemChecked(motherIndex, false);
									}
									mactionList.add(mIndexLevel.index);
									list.setItemChecked(0, false);
									String[] mmSubKeyArray = 
										mHouseTypeListObject
										.getSubKeyArray(mIndexLevel.motherTag);
									int subKeyCount = 0;
									if(mmSubKeyArray!=null){
										subKeyCount = mmSubKeyArray.length;
									}
									// When the group list reaches the item count, for example 3 of
									// 3 items, the group collapses to its key with the group row
									// checked and its item rows unchecked.
									boolean	selectAll	= mactionList.size() >= subKeyCount;

									if(selectAll){
										mactionList.clear();
										mactionList.add(mIndexLevel.motherTag);
										int motherIndex = 0;
											for(int k=0;k<indexKeyFull.length;k++){
												if(indexKeyFull[k].equals(mIndexLevel.motherTag)){
													motherIndex = k;
													break;
												}	
											}
										list.setItemChecked(motherIndex, true);
										for(int n=0;n<mmSubKeyArray.length;n++){
											list.setItemChecked(
												motherIndex+
												n+1,
												false);
										}
									}
								}
								else{
									mactionList.remove(mIndexLevel.index);
								}
							}
							
							// If every group list holds its own key, every group is whole, so the
							// selection collapses to all and only the all row stays checked.
							boolean allSelect = true;
							
							for (String key : actionLists.keySet()) {
								if(!key.toString().equals("all")){
									if(!actionLists.get(key).contains(key.toString())){
										allSelect = false;
									}
								}
							}
							if(allSelect){
								actionLists.get("all").add("all");
								for (String key : actionLists.keySet()) {
									if(!key.toString().equals("all")){
										actionLists.get(key).clear();
									}
								}
								for(int t=0;t<indexKeyFull.length;t++){
                           			if(indexKeyFull[t].equals("all")){
                           				list.setItemChecked(t, true);
                           			}
                           			else{
                           				list.setItemChecked(t, false);
                           			}
                           		}
							}
						}	
	                 }
				}
				if (chooseType == 6) {
					// The row index itself is stored, so the order of R.array.identity is part of
					// what the stored number means.
					identity = i;
					searchPreFileDataSave(searchType, 8);
					setResult(RESULT_OK);
					finish();
				}
				if (chooseType == 7) {
					// Row 0 (開啟) stores true, as in types 9–12 and as SearchActivity shows it.
					// yesOrNo starts false on each creation.
					if (i == 0) {
						yesOrNo = true;
					}
					searchPreFileDataSave(searchType, 5);
					setResult(RESULT_OK);
					finish();
				}
				// Same rule as mode 7, for the smart flag; each mode below maps to its own slot in
				// searchPreFileDataSave.
				if (chooseType == 8) {
					if (i == 0) {
						yesOrNo = true;
					}
					searchPreFileDataSave(searchType, 6);
					setResult(RESULT_OK);
					finish();
				}
				if (chooseType == 9) {
					if (i == 0) {
						yesOrNo = true;
					}
					searchPreFileDataSave(searchType, 9);
					setResult(RESULT_OK);
					finish();
				}
				if (chooseType == 10) {
					if (i == 0) {
						yesOrNo = true;
					}
					searchPreFileDataSave(searchType, 10);
					setResult(RESULT_OK);
					finish();
				}
				if (chooseType == 11) {
					if (i == 0) {
						yesOrNo = true;
					}
					searchPreFileDataSave(searchType, 11);
					setResult(RESULT_OK);
					finish();
				}
				
				if (chooseType == 12) {
					if (i == 0) {
						yesOrNo = true;
					}
					searchPreFileDataSave(searchType, 12);
					setResult(RESULT_OK);
					finish();
				}
			}
		});
	}
	/**
	 * Linear search for key in the string array with this resource id, returning its index or 0
	 * when absent; with keys {"0", "10", "20"}, "20" gives 2 and "15" gives 0. Turns stored keys
	 * into picker positions.
	 */
	public int getKeyPosition(int id, String key){
		int position = 0;
		String[] keyArray = getResources().getStringArray(id);
		for(int i=0;i<keyArray.length;i++){
			if(keyArray[i].equals(key)){
				position = i;
				break;
			}
		}
		return position;
	}
	

	/**
	 * Temp preference file for the current searchType field, with values outside 0 to 3 falling
	 * back to the house file; the picker modes read their start values here, and
	 * searchPreFileDataSave writes to the same file.
	 */
	private SharedPreferences getSharedPreferences() {

		SharedPreferences sharedPreferences = null;
		switch (searchType) {
		case 0:
			sharedPreferences = getSharedPreferences("temp_searchPreFile_house",
					MODE_PRIVATE);
			break;
		case 1:
			sharedPreferences = getSharedPreferences("temp_searchPreFile_land",
					MODE_PRIVATE);
			break;
		case 2:
			sharedPreferences = getSharedPreferences("temp_searchPreFile_rent",
					MODE_PRIVATE);
			break;
		case 3:
			sharedPreferences = getSharedPreferences("temp_searchPreFile_build",
					MODE_PRIVATE);
			break;
		default:
			sharedPreferences = getSharedPreferences("temp_searchPreFile_house",
					MODE_PRIVATE);
			break;
		}
		return sharedPreferences;
	}

	/**
	 * Maps a township names array id and a row number to that row's code; rows start at 1 because
	 * row 0 is county-wide, so row 3 gives the third code. An id not listed returns an empty
	 * string.
	 */
	public String getTownshipCode(int townshipID, int mTownship) {
		String mTownshipCode = "";
		switch (townshipID) {
		case R.array.township021:
			mTownshipCode = townshipToTownshipID(R.array.townshipCode021,
					mTownship);
			break;
		case R.array.township022:
			mTownshipCode = townshipToTownshipID(R.array.townshipCode022,
					mTownship);
			break;
		case R.array.township024:
			mTownshipCode = townshipToTownshipID(R.array.townshipCode024,
					mTownship);
			break;
		case R.array.township034:
			mTownshipCode = townshipToTownshipID(R.array.townshipCode034,
					mTownship);
			break;
		case R.array.township035:
			mTownshipCode = townshipToTownshipID(R.array.townshipCode035,
					mTownship);
			break;
		case R.array.township036:
			mTownshipCode = townshipToTownshipID(R.array.townshipCode036,
					mTownship);
			break;
		case R.array.township037:
			mTownshipCode = townshipToTownshipID(R.array.townshipCode037,
					mTownship);
			break;
		case R.array.township038:
			mTownshipCode = townshipToTownshipID(R.array.townshipCode038,
					mTownship);
			break;
		case R.array.township039:
			mTownshipCode = townshipToTownshipID(R.array.townshipCode039,
					mTownship);
			break;
		case R.array.township042:
			mTownshipCode = townshipToTownshipID(R.array.townshipCode042,
					mTownship);
			break;
		case R.array.township047:
			mTownshipCode = townshipToTownshipID(R.array.townshipCode047,
					mTownship);
			break;
		case R.array.township049:
			mTownshipCode = townshipToTownshipID(R.array.townshipCode049,
					mTownship);
			break;
		case R.array.township052:
			mTownshipCode = townshipToTownshipID(R.array.townshipCode052,
					mTownship);
			break;
		case R.array.township053:
			mTownshipCode = townshipToTownshipID(R.array.townshipCode053,
					mTownship);
			break;
		case R.array.township055:
			mTownshipCode = townshipToTownshipID(R.array.townshipCode055,
					mTownship);
			break;
		case R.array.township062:
			mTownshipCode = townshipToTownshipID(R.array.townshipCode062,
					mTownship);
			break;
		case R.array.township069:
			mTownshipCode = townshipToTownshipID(R.array.townshipCode069,
					mTownship);
			break;
		case R.array.township072:
			mTownshipCode = townshipToTownshipID(R.array.townshipCode072,
					mTownship);
			break;
		case R.array.township082:
			mTownshipCode = townshipToTownshipID(R.array.townshipCode082,
					mTownship);
			break;
		case R.array.township087:
			mTownshipCode = townshipToTownshipID(R.array.townshipCode087,
					mTownship);
			break;
		case R.array.township089:
			mTownshipCode = townshipToTownshipID(R.array.townshipCode089,
					mTownship);
			break;
		}
		return mTownshipCode;
	}

	/**
	 * mTownship - 1 skips the county-wide row 0; callers pass only rows above 0.
	 */
	private String townshipToTownshipID(int townshipCodeID, int mTownship) {
		String[] townshipArray = getResources().getStringArray(townshipCodeID);
		return townshipArray[mTownship - 1];
	}

	/**
	 * Position of the code in R.array.countyCode, or 0 when absent, which getTownshipID and
	 * getTownshipCodeID then treat as the first county.
	 */
	private int countyCodeToPosition(String countyCode) {
		String[] countyCodeArray = getResources().getStringArray(
				R.array.countyCode);
		for (int j = 0; j < countyCodeArray.length; j++) {
			if (countyCodeArray[j].equals(countyCode)) {
				return j;
			}
		}
		return 0;
	}


	/**
	 * Turns the multi-choice state of mode 1 or 5 into its stored string and saves it; any other
	 * mode does nothing.
	 */
	private void multiSelectSend() {
		switch (chooseType) {
    	 case 1:
		    	   townshipCode = "";
		           // Codes are joined with "-" in tap order, so ["A", "B"] becomes "A-B", the same
		           // separator onPostExecute splits on when restoring; a lone empty string stores
		           // the county-wide choice.
		           if (actionList.size() > 0) {
		        	   for(int c=0;c<actionList.size();c++){
		        		   if(c==0){
		        			   townshipCode = actionList.get(c);
		        		   }
		        		   else{
		        			   townshipCode = townshipCode + "-" + actionList.get(c);
		        		   }
		        	   }
		        	   searchPreFileDataSave(searchType, 0);
		        	   townshipCodes = null;
		           }
		   break;
    	 case 5:
    		 // Entries of every group list are joined with commas, so {x: [x], y: [y1, y2]} gives
    		 // "x,y1,y2"; HashMap iteration decides the order of groups.
    		 typeKey = "";
    		 int check = 0;
    		 for (String key : actionLists.keySet()) {
    			 ArrayList<String> mactionList = actionLists.get(key);
    			 for(int k=0;k<mactionList.size();k++){
    				 // check records that an entry has been written, so commas go only between
    				 // entries.
    				 if(check!=0){
    					 typeKey = typeKey + ",";
    				 }
    				 typeKey = typeKey + mactionList.get(k);
    				 check = 1;
    			 }
    		 }
    		 searchPreFileDataSave(searchType, 7);
    		 break;
    	}
	}

	/**
	 * searchType shadows the field of the same name. commit() is synchronous, so values are stored
	 * before finish() and RESULT_OK.
	 */
	public void searchPreFileDataSave(int searchType, int slot) {

		// Same file choice as getSharedPreferences(), but driven by the parameter rather than the
		// field.
		SharedPreferences sharedPreferences = null;
		switch (searchType) {
		case 0:
			sharedPreferences = getSharedPreferences("temp_searchPreFile_house",
					MODE_PRIVATE);
			break;
		case 1:
			sharedPreferences = getSharedPreferences("temp_searchPreFile_land",
					MODE_PRIVATE);
			break;
		case 2:
			sharedPreferences = getSharedPreferences("temp_searchPreFile_rent",
					MODE_PRIVATE);
			break;
		case 3:
			sharedPreferences = getSharedPreferences("temp_searchPreFile_build",
					MODE_PRIVATE);
			break;
		default:
			sharedPreferences = getSharedPreferences("temp_searchPreFile_house",
					MODE_PRIVATE);
			break;
		}

		// slot picks which fields are written; slot 4 and values above 14 write nothing. Slots
		// differ from chooseType for several modes: mode 2 uses slot 1, 3 uses 2, 4 uses 3, 5 uses
		// 7, 6 uses 8, 7 uses 5 and 8 uses 6.
		switch (slot) {
		case 0:
			sharedPreferences.edit()
					.putString("county", countyCode)
					.putString("township", townshipCode).commit();
			break;
		case 1:
			sharedPreferences.edit()
					.putString("priceUp", up)
					.putString("priceDown", down).commit();
			break;
		case 2:
			sharedPreferences.edit().putString("roomUp", up)
					.putString("roomDown", down).commit();
			break;
		case 3:
			sharedPreferences.edit().putString("grandUp", up)
					.putString("grandDown", down).commit();
			break;
		case 5:
			// Slots 5, 6 and 9 to 12 all store yesOrNo, each under its own flag name.
			sharedPreferences.edit().putBoolean("law", yesOrNo).commit();
			break;
		case 6:
			sharedPreferences.edit().putBoolean("smart", yesOrNo).commit();
			break;
		case 7:
			sharedPreferences.edit().putString("type", typeKey).commit();
			break;
		case 8:
			sharedPreferences.edit().putInt("identity", identity).commit();
			break;
		case 9:
			sharedPreferences.edit().putBoolean("pet", yesOrNo).commit();
			break;
		case 10:
			sharedPreferences.edit().putBoolean("cook", yesOrNo).commit();
			break;
		case 11:
			sharedPreferences.edit().putBoolean("census", yesOrNo).commit();
			break;
		case 12:
			sharedPreferences.edit().putBoolean("term", yesOrNo).commit();
			break;
			
		case 13:
			sharedPreferences.edit().putString("ageUp", up)
					.putString("ageDown", down).commit();
			break;
		
		case 14:
			sharedPreferences.edit().putString("floorUp", this.up)
					.putString("floorDown", this.down).commit();
			break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only the township step's success closes this list; cancelling there returns the user to
		// the county list.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				setResult(RESULT_OK);
				finish();
				break;
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	
		// No menu is inflated; this only sets up the action bar. In default-county mode with no
		// default yet, the up button is not enabled, so a county is chosen from the list.
		if(intent_come.getIntExtra("defaultCountyChoose", 0)==0){
			restoreActionBar();
		}
		else{
			if(!defaultCounty.equals("")){
			restoreActionBar_defaultCounty(false);
			}
			else{
				restoreActionBar_defaultCounty(true);
			}
		}
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow closes the screen without setting a result.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	  public void restoreActionBar() {
          ActionBar actionBar = getSupportActionBar();
          actionBar.setDisplayHomeAsUpEnabled(true);
          actionBar.setHomeButtonEnabled(true);
          actionBar.setDisplayShowTitleEnabled(true);
          actionBar.setTitle("條件選擇");
  	}
	  /**
	   * Parses a count string; strings longer than 3 characters lose every non-digit first, so
	   * "1,234" becomes 1234, while shorter ones such as "56" go straight to Integer.valueOf,
	   * which throws NumberFormatException on anything non-numeric.
	   */
	  public int formatStringToInt(String intString){
			int intNumber = 0;

	   		if(intString.length()>3){
	   			intString = intString.replaceAll("[^0-9]", "");
	   			intNumber = Integer.valueOf(intString);
	   		}
	   		else{
	   			intNumber = Integer.valueOf(intString);
	   		}
			return intNumber;
	   	}
	  /**
	   * getClick true, used when no default county exists yet, only sets the title; false also
	   * enables up and home.
	   */
	  public void restoreActionBar_defaultCounty(boolean getClick) {
		  
		  if(getClick==true){
			  ActionBar actionBar = getSupportActionBar();
	          actionBar.setDisplayShowTitleEnabled(true);
	          actionBar.setTitle("請選擇預設縣市");
		  }
		  else{	
		      ActionBar actionBar = getSupportActionBar();
	          actionBar.setDisplayHomeAsUpEnabled(true);
	          actionBar.setHomeButtonEnabled(true);
	          actionBar.setDisplayShowTitleEnabled(true);
	          actionBar.setTitle("請選擇預設縣市");
		  	}
	}
	  
	  /**
	   * Runs the count task only when a network is connected; otherwise a non-cancelable warning
	   * dialog appears, and its buttons lead to positiveClick or negativeClick.
	   */
	  public void taskExecute(getLocalCountTask localCountTask) {
			if (NetworkStatusCheck.isNetworkConnected(this)) {
				localCountTask.execute();
			} else {
				InternetWarningDialogFragment dialogFragment = InternetWarningDialogFragment.newInstance();
				dialogFragment.setCancelable(false);
				dialogFragment.show(getSupportFragmentManager(), "Dialog");
			}
	  }
      /**
       * Inner class, so it writes the activity's count, list and actionList and reads countyCode
       * and townshipCodes directly. It fetches listing counts in the background, fills the list
       * through CountyListAdapter and, in township mode, restores the saved selection.
       */
      class getLocalCountTask extends AsyncTask<Void, Void, String>{

    	 String URL;
    	 String[] localCode;
    	 boolean isTownship;
		 Activity mActivity;
    	 ArrayList<String> localName;
		 Dialog dialog;
    	 
    	 getLocalCountTask(Activity activity,String URL,String[] localName,
    			 String[] localCode,boolean isTownship){
    		 this.URL = URL;
    		 mActivity = activity;
    		 // The names are copied into a new ArrayList for the adapter.
    		 this.localName = new ArrayList<String>(Arrays.asList(localName));
    		 this.localCode = localCode;
    		 this.isTownship = isTownship;
    	 }
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A non-cancelable, untitled dialog on a transparent background blocks input until
			// onPostExecute dismisses it.
			dialog = new Dialog(mActivity);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.wait_dialog);
			dialog.setCancelable(false);
			dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
			dialog.show();
	    }
		@Override
		protected String doInBackground(Void... voids) {
			// An empty result, left by a non-200 response or a caught exception, fails JSON
			// parsing in onPostExecute, which then shows -- in every row.
			String result = new String("");
			HttpURLConnection connection = null;
			try {
				URL url = new URL(URL);
				connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod("GET");
				connection.connect();
				int responseCode = connection.getResponseCode();

				if (responseCode == HttpURLConnection.HTTP_OK) {
					BufferedReader br = new BufferedReader(new InputStreamReader(
							connection.getInputStream()));

					// Lines are joined without separators, since the body is read as one JSON
					// array.
					String line = br.readLine();
					while (line != null) {
						result += line;
						line = br.readLine();
					}
					br.close();
				}
			} catch (Exception e) {
				return result;
			} finally {
				connection.disconnect();
			}
			return result;
			}
		 
		@Override
		protected void onPostExecute(String houseStringArray) {
			super.onPostExecute(houseStringArray);
			
			try {
				JSONArray json = new JSONArray(houseStringArray);
				// Township mode matches CB03 against each code and sums the CB04 values; county
				// mode matches CB02. A code with no matching object gets "0", so count has one
				// entry per code before any total is added.
				if(isTownship){
					int countyTotal = 0;
					for (int i=0;i<localCode.length;i++){
						boolean exist=false;
						for(int j=0;j<json.length();j++){
							if(json.getJSONObject(j).has("CB03")){
								if(json.getJSONObject(j).getString("CB03").equals(localCode[i])){
									String townshipCount = json.getJSONObject(j).getString("CB04");
									count.add(townshipCount);
									countyTotal += formatStringToInt(townshipCount);
									exist = true;
									break;
								}
							}
						}
						if(!exist){
							count.add("0");
						}
					}
					// The total is formatted with grouping, so 12345 becomes "12,345", and
					// inserted at index 0 for the county-wide row; counts line up with names only
					// if the township names array starts with that row.
					DecimalFormat myFormatter = new DecimalFormat("#,###,###");
					String output = myFormatter.format(countyTotal);
					count.add(0, output);
					CountyListAdapter countAdapter = new CountyListAdapter(mActivity, localName, count,false);
					list.setAdapter(countAdapter);
					
					
					SharedPreferences sharedPreferences = getSharedPreferences();
					
					if(isTownship){
					  // The saved townships are restored only when the saved county is the one
					  // shown; otherwise the county-wide row is checked.
					  if(sharedPreferences.getString("county", defaultCounty)
						.equals(countyCode)){
					

					// Saved townships are split on "-", the separator multiSelectSend writes; each
					// matching code checks row l + 1 and is added to actionList.
					String[] townshipInDB = sharedPreferences.getString("township", "").split("-");
					boolean canSet = false;
					for(int l=0;l<townshipCodes.length;l++){
						for(int m=0;m<townshipInDB.length;m++){
							if (townshipCodes[l].equals(townshipInDB[m])) {
								list.setItemChecked(l + 1, true);
								actionList.add(townshipCodes[l]);
								canSet = true;
								break;
							}
						}
					}
					// If no saved code matches, the county-wide row stands for the selection.
					if (canSet==false) {
						list.setItemChecked(0, true);
						actionList.add("");
					}
					}
					else{
						list.setItemChecked(0, true);
						actionList.add("");
					}
				 	}
				}
				else{
					for (int i=0;i<localCode.length;i++){
						boolean exist=false;
						for(int j=0;j<json.length();j++){
							if(json.getJSONObject(j).has("CB02")){
								if(json.getJSONObject(j).getString("CB02").equals(localCode[i])){
									count.add(json.getJSONObject(j).getString("CB04"));
									exist = true;
									break;
								}
							}
						}
						if(!exist){
							count.add("0");
						}
					}
					CountyListAdapter countAdapter = new CountyListAdapter(mActivity, localName, count);
					list.setAdapter(countAdapter);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				
				// On bad or empty JSON every row shows --, and the saved township selection is
				// still restored as in the success path.
				for (int i=0;i<localName.size();i++){
					count.add("--");
				}
				if(isTownship){
					CountyListAdapter countAdapter = new CountyListAdapter(mActivity, localName, count,false);
					list.setAdapter(countAdapter);
				}
				else{
					CountyListAdapter countAdapter = new CountyListAdapter(mActivity, localName, count);
					list.setAdapter(countAdapter);
				}
				
				
				SharedPreferences sharedPreferences = getSharedPreferences();
				
				if(isTownship){
					if(sharedPreferences.getString("county", defaultCounty).equals(countyCode)){
						String[] townshipInDB = sharedPreferences.getString("township", "").split("-");
						boolean canSet = false;
						
						for(int l=0;l<townshipCodes.length;l++){
							for(int m=0;m<townshipInDB.length;m++){
								if (townshipCodes[l].equals(townshipInDB[m])) {
									list.setItemChecked(l + 1, true);
									actionList.add(townshipCodes[l]);
									canSet = true;
									break;
								}
							}
						}
							if (canSet==false) {
								list.setItemChecked(0, true);
								actionList.add("");
							}
					   }
					else{
						list.setItemChecked(0, true);
						actionList.add("");
					}
				    }
			}
			// Skips dismiss once the activity is destroyed, when its dialog window no longer
			// exists.
			if (!mActivity.isDestroyed()) dialog.dismiss();
			
		}
    	 
     }
	@Override
	public void positiveClick() {
		// Retry: restarts this screen with the same intent, so the network check runs again, and
		// closes the current one.
		startActivity(intent_come);
		finish();
	}
	@Override
	public void negativeClick() {
		// Gives up without setting a result.
		finish();
	}
	
	/**
	 * Maps a position in R.array.countyCode to the township code array id. Case order follows
	 * R.array.countyCode and must match getTownshipID case for case, because names and codes of
	 * one county are used side by side; unlisted positions give the same array as position 0.
	 */
	public int getTownshipCodeID(int countyPosition){
    	int townshipCodeID = R.array.townshipCode039;
    	switch(countyPosition){
    	case 0:townshipCodeID = R.array.townshipCode039;break;
    	case 1:townshipCodeID = R.array.townshipCode038;break;
    	case 2:townshipCodeID = R.array.townshipCode089;break;
    	
    	case 3:townshipCodeID = R.array.townshipCode021;break;
    	case 4:townshipCodeID = R.array.townshipCode022;break;
    	case 5:townshipCodeID = R.array.townshipCode024;break;
    	case 6:townshipCodeID = R.array.townshipCode034;break;
    	case 7:townshipCodeID = R.array.townshipCode035;break;
    	case 8:townshipCodeID = R.array.townshipCode036;break;
    	case 9:townshipCodeID = R.array.townshipCode037;break;
    	case 10:townshipCodeID = R.array.townshipCode042;break;
    	case 11:townshipCodeID = R.array.townshipCode047;break;
    	case 12:townshipCodeID = R.array.townshipCode049;break;
    	case 13:townshipCodeID = R.array.townshipCode055;break;
    	case 14:townshipCodeID = R.array.townshipCode052;break;
    	case 15:townshipCodeID = R.array.townshipCode053;break;
    	case 16:townshipCodeID = R.array.townshipCode062;break;
    	case 17:townshipCodeID = R.array.townshipCode072;break;
    	case 18:townshipCodeID = R.array.townshipCode087;break;
    	case 19:townshipCodeID = R.array.townshipCode069;break;
    	case 20:townshipCodeID = R.array.townshipCode082;break;
    	}
    	return townshipCodeID;
    }
    /**
     * Township names array id for a county position, paired case for case with getTownshipCodeID.
     */
    public int getTownshipID(int countyPosition){
    	int townshipID = R.array.township039;
    	switch(countyPosition){
    	case 0:townshipID = R.array.township039;break;
    	case 1:townshipID = R.array.township038;break;
    	case 2:townshipID = R.array.township089;break;
    	
    	case 3:townshipID = R.array.township021;break;
    	case 4:townshipID = R.array.township022;break;
    	case 5:townshipID = R.array.township024;break;
    	case 6:townshipID = R.array.township034;break;
    	case 7:townshipID = R.array.township035;break;
    	case 8:townshipID = R.array.township036;break;
    	case 9:townshipID = R.array.township037;break;
    	case 10:townshipID = R.array.township042;break;
    	case 11:townshipID = R.array.township047;break;
    	case 12:townshipID = R.array.township049;break;
    	case 13:townshipID = R.array.township055;break;
    	case 14:townshipID = R.array.township052;break;
    	case 15:townshipID = R.array.township053;break;
    	case 16:townshipID = R.array.township062;break;
    	case 17:townshipID = R.array.township072;break;
    	case 18:townshipID = R.array.township087;break;
    	case 19:townshipID = R.array.township069;break;
    	case 20:townshipID = R.array.township082;break;
    	}
    	return townshipID;
    }
    
}
