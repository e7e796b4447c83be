/*
 * Shows rental listings from a server query as markers on a Google map. One of two newInstance
 * factories puts the search terms into the arguments, and onCreate copies them into fields.
 * urlRefresh turns those fields into a GET query, either for one listing by company, seller and ID
 * (onlyOne) or for price, room and ground ranges. onActivityCreated sets up a child
 * SupportMapFragment and onResume asks it for the map. listLoad waits for the map, clears markers
 * and lists, and starts HouseMapNetworkStreamTask, which downloads a JSON array, adds one marker
 * per item and centres on the first; a parse failure asks the host, through MapFragmentListener,
 * to show a warning.
 */
package com.jalririo.dongshanriver.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jalririo.dongshanriver.R;
import com.jalririo.dongshanriver.tools.SearchRequirement;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RentMapFragment extends Fragment implements OnMapReadyCallback {

	//Globle Variables
	MapFragmentListener mCallback;
	
	static final LatLng yes319 = new LatLng(24.668455, 121.777532);

	/**
	 * Set by onMapReady(this); the listLoad callbacks and the task's onPostExecute clear and draw
	 * on this field, not on the map passed to their own callbacks.
	 */
	private GoogleMap map;
	/**
	 * Child map fragment, found or created in onActivityCreated; onResume and both listLoad
	 * methods call it directly, so they rely on onActivityCreated having run first.
	 */
	private SupportMapFragment fragment;

	// Sheet
	RelativeLayout sheet;
	/**
	 * Hidden message that warningTextShow reveals; the sheet holding it is removed from its
	 * FrameLayout once a fetch returns at least one listing.
	 */
	TextView sheetMsg;

	// Markers
	List<Marker> markers;

	// Loading
	boolean loaded;

	// Database Variables(Requirement)
	boolean onlyOne;
	/**
	 * Search fields copied from the arguments; C01/C02, D01/D02 and E01/E02 pair up as upper and
	 * lower bounds and keep those names as URL parameters.
	 */
	String countyCode;
	String townshipCode;
	String priceUp;
	String priceDown;
	String roomUp;
	String roomDown;
	String groundUp;
	String groundDown;
	String companyCode;
	String sellerCode;
	String ID;

	// Database Variables(return)
	List<String> hohiName;
	/**
	 * Photo address per listing, at the same index as hohiName, hohiPrice and hohis.
	 */
	List<String> hohiUrl;
	List<String> hohiPrice;
	String userID;
	/**
	 * Raw JSON object of each listing, in the order the server returned them.
	 */
	List<JSONObject> hohis;

	// List Table URL(JSONARRAY)
	String URL;
	/**
	 * Holds only the most recently started download; each load assigns a new task here.
	 */
	HouseMapNetworkStreamTask task;

	@Override
	public void onMapReady(final GoogleMap map) {
		this.map = map;

		// The my-location layer needs both fine and coarse location; if either is missing, only a
		// toast is shown and the map still works.
		if (ActivityCompat.checkSelfPermission(this.getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this.getActivity(),
				Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			this.map.setMyLocationEnabled(true);

		} else {
			Toast.makeText(this.getActivity(), "無適當權限讀取位置。", Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// If the host does not implement MapFragmentListener, mCallback stays unset.
		if (context instanceof MapFragmentListener) {
			mCallback = (MapFragmentListener) context;
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.object_map, container, false);

		// Sheet
		sheet = (RelativeLayout) v.findViewById(R.id.sheet);
		// Kept in fields so onPostExecute can remove the sheet and warningTextShow can show the
		// message later.
		sheetMsg = (TextView) v.findViewById(R.id.sheetMsg);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Configuring Map
		FragmentManager fm = getChildFragmentManager();
		// After recreation, the child manager already holds the map fragment, so one is created
		// and placed in R.id.map only when none is found.
		fragment = (SupportMapFragment) fm.findFragmentById(R.id.map);
		if (fragment == null) {
			fragment = SupportMapFragment.newInstance();
			fm.beginTransaction().replace(R.id.map, fragment).commit();

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registers again on every resume, so the location check in onMapReady is repeated each
		// time the fragment returns.
		fragment.getMapAsync(this);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Arguments
		onlyOne = this.getArguments().getBoolean("onlyOne", false);
		// A missing key, or one stored with a null value, gives the default: "039" for the county
		// and an empty string for the others, so the URL never carries the text "null".
		countyCode = this.getArguments().getString("countyCode", "039");
		townshipCode = this.getArguments().getString("townshipCode", "");
		priceUp = this.getArguments().getString("C01", "");
		priceDown = this.getArguments().getString("C02", "");
		roomUp = this.getArguments().getString("D01", "");
		roomDown = this.getArguments().getString("D02", "");
		groundUp = this.getArguments().getString("E01", "");
		groundDown = this.getArguments().getString("E02", "");
		// Read from the arguments but not part of the query URL.
		userID = this.getArguments().getString("userID", "");
		companyCode = this.getArguments().getString("companyCode", "");
		sellerCode = this.getArguments().getString("sellerCode", "");
		ID = this.getArguments().getString("ID", "");

		// Starts false so the first call to listLoad() fetches.
		loaded = false;

		// Builds the URL from the arguments here; both listLoad methods rebuild it before every
		// fetch.
		urlRefresh();

		// Create Lists
		hohiName = new ArrayList<String>();
		hohiUrl = new ArrayList<String>();
		hohiPrice = new ArrayList<String>();

		hohis = new ArrayList<JSONObject>();

		markers = new ArrayList<Marker>();
	}

	/**
	 * Range-search factory: companyCode, sellerCode and ID are not put in, so onCreate reads them
	 * as empty strings.
	 */
	public static RentMapFragment newInstance(SearchRequirement searchRequirement, String userID) {
		RentMapFragment f = new RentMapFragment();

		Bundle args = new Bundle();
		args.putString("countyCode", searchRequirement.getCounty());
		args.putString("townshipCode", searchRequirement.getTownship());
		args.putString("C01", searchRequirement.getPriceUp());
		args.putString("C02", searchRequirement.getPriceDown());
		args.putString("D01", searchRequirement.getRoomUp());
		args.putString("D02", searchRequirement.getRoomDown());
		args.putString("E01", searchRequirement.getGroundUp());
		args.putString("E02", searchRequirement.getGroundDown());
		args.putString("userID", userID);
		args.putBoolean("onlyOne", false);

		f.setArguments(args);

		return f;
	}

	/**
	 * Single-listing factory: the price, room and ground keys are not put in and read back as
	 * empty strings; urlRefresh does not use them while onlyOne is true.
	 */
	public static RentMapFragment newInstance(String countyCode, String townshipCode, String companyCode, String sellerCode, String ID) {
		RentMapFragment f = new RentMapFragment();

		Bundle args = new Bundle();
		args.putString("countyCode", countyCode);
		args.putString("townshipCode", townshipCode);
		args.putString("companyCode", companyCode);
		args.putString("sellerCode", sellerCode);
		args.putString("ID", ID);
		args.putBoolean("onlyOne", true);

		f.setArguments(args);

		return f;
	}

	/**
	 * Starts again from the base address, so repeated calls never stack parameters. Example:
	 * onlyOne true, county "A", township "B", company "X", seller "Y", ID "7" gives base +
	 * "?A1=A&A2=B&companyCode=X&sellerCode=Y&ID=7". Values are appended as they are, without
	 * encoding.
	 */
	private void urlRefresh() {
		URL = getResources().getString(R.string.Server_URL) + getResources().getString(R.string.rent_map);
		URL += "?A1=" + countyCode;
		URL += "&A2=" + townshipCode;
		if (onlyOne) {
			URL += "&companyCode=" + companyCode;
			URL += "&sellerCode=" + sellerCode;
			URL += "&ID=" + ID;
		} else {
			URL += "&C01=" + priceUp;
			URL += "&C02=" + priceDown;
			URL += "&D01=" + roomUp;
			URL += "&D02=" + roomDown;
			URL += "&E01=" + groundUp;
			URL += "&E02=" + groundDown;
		}

	}

	/**
	 * Empties the old lists and then puts new ones in the fields, so any caller that kept a
	 * reference to an old list sees it empty.
	 */
	private void clearList() {
		hohiName.clear();
		hohiUrl.clear();
		hohiPrice.clear();

		hohis.clear();

		hohiName = new ArrayList<String>();
		hohiUrl = new ArrayList<String>();
		hohiPrice = new ArrayList<String>();

		hohis = new ArrayList<JSONObject>();

	}

	/**
	 * Fetches only once: loaded is checked when this is called but set only inside the map
	 * callback, and nothing shown resets it.
	 */
	public void listLoad() {
		if (!loaded) {
			fragment.getMapAsync(new OnMapReadyCallback() {

				@Override
				public void onMapReady(final GoogleMap map) {
					// Remove all markers
					RentMapFragment.this.map.clear();
					if (task != null) {
						task = null;
					}
					// Markers are already gone through map.clear; the lists are emptied too, so
					// onPostExecute appends to fresh lists.
					clearList();

					urlRefresh();

					task = new HouseMapNetworkStreamTask();
					task.execute();

					loaded = true;
				}
			});
		}
	}

	/**
	 * Unlike listLoad(), this always refetches. It overwrites the search fields from the requirement and
	 * switches back to range search. It never changes loaded.
	 */
	public void listLoad(final SearchRequirement searchRequirement) {

		fragment.getMapAsync(new OnMapReadyCallback() {

			@Override
			public void onMapReady(final GoogleMap map) {
				// Remove all markers
				RentMapFragment.this.map.clear();
				if (task != null) {
					task = null;
				}

				// Only the range fields are replaced; companyCode, sellerCode and ID keep their
				// values but are ignored once onlyOne is false.
				countyCode = searchRequirement.getCounty();
				townshipCode = searchRequirement.getTownship();
				priceUp = searchRequirement.getPriceUp();
				priceDown = searchRequirement.getPriceDown();
				roomUp = searchRequirement.getRoomUp();
				roomDown = searchRequirement.getRoomDown();
				groundUp = searchRequirement.getGroundUp();
				groundDown = searchRequirement.getGroundDown();

				onlyOne = false;

				clearList();
				urlRefresh();
				Log.i("Map:", URL);
				task = new HouseMapNetworkStreamTask();
				task.execute();
			}
		});
	}

	/**
	 * Only reveals the message and never hides it again; the caller decides when it applies.
	 */
	public void warningTextShow() {
		sheetMsg.setVisibility(View.VISIBLE);
	}

	/**
	 * Runs one query: onPreExecute blocks the screen with a wait dialog, doInBackground fetches
	 * the text and onPostExecute draws markers and dismisses the dialog.
	 */
	class HouseMapNetworkStreamTask extends AsyncTask<Void, Void, String> {
		Dialog dialog;
		boolean flag = false; // 是否有資料

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			dialog = new Dialog(getActivity());
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			dialog.setContentView(R.layout.wait_dialog);

			// Not cancelable, so the dialog stays until onPostExecute dismisses it.
			dialog.setCancelable(false);

			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			dialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			// Stays empty when the response is not 200 or an exception occurs; "" then fails in
			// new JSONArray, which leads to showWarningDialog.
			String data = new String("");
			HttpURLConnection conn = null;
			try {
				URL url = new URL(URL);
				conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("GET");
				conn.connect();
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
					String inputLine = reader.readLine();
					while (inputLine != null) {
						// Lines are joined without separators, which does not change the meaning
						// of JSON.
						data += inputLine;
						inputLine = reader.readLine();
					}
					reader.close();
				}
				return data;

			} catch (Exception e) {

			} finally {
				conn.disconnect();
			}
			return data;
		}

		@Override
		protected void onPostExecute(final String data) {
			super.onPostExecute(data);
			try {
				JSONArray dataObj = new JSONArray(data);
				JSONObject[] items = new JSONObject[dataObj.length()];
				// flag is true only for a non-empty array. It guards the use of items[0] below.
				if (dataObj.length() > 0) {
					flag = true;
				}
				// A bad field in any item stops the loop; markers added before it stay on the map,
				// and the camera does not move.
				for (int i = 0; i < dataObj.length(); i++) {
					items[i] = dataObj.getJSONObject(i);

					hohis.add(items[i]);

					hohiName.add(items[i].getString("HI05"));
					// The same price text with 元 appended goes into the list and into the marker
					// snippet.
					hohiPrice.add(items[i].getString("HI63") + "元");

					// An empty HI31 gets a fixed placeholder image; any other value is appended to
					// a path built from HI01, HI02 and HI03.
					if (items[i].getString("HI31").equals("")) {
						hohiUrl.add("http://housing.example/images/left/no_photo_1.png");
					} else {
						hohiUrl.add("http://www.housing.example/upload/IHOUSE/" + items[i].getString("HI01") + "/" + items[i].getString("HI02") + "/" + items[i].getString("HI03") + "/" + items[i].getString("HI31"));
					}

					// HI93 is read as latitude and HI92 as longitude. Both arrive as strings and
					// are parsed with Double.valueOf; one that is not a number ends in the handler
					// below, like a JSON error.
					LatLng location = new LatLng(Double.valueOf(items[i].getString("HI93")), Double.valueOf(items[i].getString("HI92")));
					Log.i("Map:", items[i].getString("HI93") + "  " + items[i].getString("HI92"));
					MarkerOptions markerOptions = new MarkerOptions().position(location).title(items[i].getString("HI05")).snippet(items[i].getString("HI63") + "元");
					markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker));
					map.addMarker(markerOptions);

				}

				if (flag) {
					// Remove Warning Text Sheet
					if (sheet.getParent() != null) ((FrameLayout) sheet.getParent()).removeView(sheet);
					LatLng location = new LatLng(Double.valueOf(items[0].getString("HI93")), Double.valueOf(items[0].getString("HI92")));
					map.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 18));
				}

			} catch (JSONException | NumberFormatException e) {
				// Warning Database has errors

				mCallback.showWarningDialog();

			}
			// Runs after the loop has finished or an error has been caught, so the wait dialog
			// closes in both cases.
			dialog.dismiss();
		}

	}

	// Activity 默认实现的接口
	public interface MapFragmentListener {
		/**
		 * Called when the downloaded text cannot be parsed into listings.
		 */
		public void showWarningDialog();
	}
}
