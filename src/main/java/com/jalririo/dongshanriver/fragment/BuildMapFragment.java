/*
 * Displays a Google map with markers for property listings fetched as JSON from the server. The
 * arguments from one of two factory methods choose the mode: search mode sends county, township
 * and range filters, and single-listing mode sends company, seller and ID codes. urlRefresh turns
 * the current fields into the request URL. onActivityCreated finds or creates the child map
 * fragment, onResume requests the map, and listLoad clears the map and starts
 * HouseMapNetworkStreamTask. That task fills the shared listing lists and adds markers on the UI
 * thread, and reports a failed parse to the host through MapFragmentListener.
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

public class BuildMapFragment extends Fragment
        implements OnMapReadyCallback {

    /**
     * Child map fragment set in onActivityCreated, so onResume and listLoad rely on that having
     * run first.
     */
    private SupportMapFragment fragment;
    private GoogleMap map;
    /**
     * Filter and identity values read from the arguments in onCreate and overwritten by
     * listLoad(SearchRequirement); urlRefresh reads them.
     */
    String groundUp, groundDown, priceUp, priceDown, roomUp, roomDown, userID, companyCode, sellerCode, ID;
    /**
     * Keeps the no-argument listLoad from starting more than one request per instance.
     */
    boolean loaded;
    static final LatLng yes319 = new LatLng(24.668455, 121.777532);
    RelativeLayout sheet;
    TextView sheetMsg;
    HouseMapNetworkStreamTask task;
    String URL, countyCode, townshipCode;
    /**
     * True for single-listing mode, which sends company, seller and ID codes instead of the range
     * filters.
     */
    boolean onlyOne;
    /**
     * Parallel lists with one entry per listing in the server's order: name, image address and
     * price text.
     */
    List<String> hohhUrl, hohhName, hohhPrice;
    List<JSONObject> hohhs;
    List<Marker> markers;

    @Override
    public void onMapReady(GoogleMap map) {
        this.map = map;
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            this.map.setMyLocationEnabled(true);
        } else {
            Toast.makeText(getActivity(), "無適當權限讀取位置。", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The host implements this to show a warning when the listing response cannot be parsed.
     */
    public interface MapFragmentListener {
        public void showWarningDialog();
    }

    /**
     * Stays null when the host does not implement the listener.
     */
    MapFragmentListener mCallback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is used as callback only if it implements the listener interface
        if (context instanceof MapFragmentListener) {
            mCallback = (MapFragmentListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.object_map, container, false);
        sheet = view.findViewById(R.id.sheet);
        sheetMsg = view.findViewById(R.id.sheetMsg);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentManager fm = getChildFragmentManager();
        // After recreation the child manager restores the map fragment, so reusing it avoids
        // adding a second map to the same container.
        fragment = (SupportMapFragment) fm.findFragmentById(R.id.map);
        if (fragment == null) {
            fragment = SupportMapFragment.newInstance();
            fm.beginTransaction().replace(R.id.map, fragment).commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, so onMapReady repeats and refreshes the map reference and the
        // location layer.
        fragment.getMapAsync(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing keys fall back to defaults: search mode, a default county code, and empty
        // strings for every other value, which the URL then carries as empty parameters.
        onlyOne = getArguments().getBoolean("onlyOne", false);
        countyCode = getArguments().getString("countyCode", "039");
        townshipCode = getArguments().getString("townshipCode", "");
        priceUp = getArguments().getString("C01", "");
        priceDown = getArguments().getString("C02", "");
        roomUp = getArguments().getString("D01", "");
        roomDown = getArguments().getString("D02", "");
        groundUp = getArguments().getString("E01", "");
        groundDown = getArguments().getString("E02", "");
        userID = getArguments().getString("userID", "");
        companyCode = getArguments().getString("companyCode", "");
        sellerCode = getArguments().getString("sellerCode", "");
        ID = getArguments().getString("ID", "");
        loaded = false;
        // The fields above must be set first, because urlRefresh reads them to build the URL.
        urlRefresh();
        hohhName = new ArrayList<>();
        hohhUrl = new ArrayList<>();
        hohhPrice = new ArrayList<>();
        hohhs = new ArrayList<>();
        markers = new ArrayList<>();
    }

    /**
     * Search-mode factory. The company, seller and ID keys are left out, so onCreate sets them to
     * empty strings.
     */
    public static BuildMapFragment newInstance(SearchRequirement searchRequirement, String userID) {
        BuildMapFragment fragment = new BuildMapFragment();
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
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Single-listing factory. The price, room and ground keys stay empty, and urlRefresh does not
     * send them in this mode.
     */
    public static BuildMapFragment newInstance(String countyCode, String townshipCode, String companyCode, String sellerCode, String ID) {
        BuildMapFragment fragment = new BuildMapFragment();
        Bundle args = new Bundle();
        args.putString("countyCode", countyCode);
        args.putString("townshipCode", townshipCode);
        args.putString("companyCode", companyCode);
        args.putString("sellerCode", sellerCode);
        args.putString("ID", ID);
        args.putBoolean("onlyOne", true);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Rebuilds the URL from the server base and endpoint resources, then appends query parameters
     * exactly as given. For example, county "X" and township "" in search mode give
     * "...?A1=X&A2=&C01=..." up to E02, each range value following its key.
     */
    private void urlRefresh() {
        URL = getResources().getString(R.string.Server_URL) + getResources().getString(R.string.build_map);
        URL = URL + "?A1=" + countyCode;
        URL = URL + "&A2=" + townshipCode;
        if (onlyOne) {
            URL = URL + "&companyCode=" + companyCode;
            URL = URL + "&sellerCode=" + sellerCode;
            URL = URL + "&ID=" + ID;
        } else {
            URL = URL + "&C01=" + priceUp;
            URL = URL + "&C02=" + priceDown;
            URL = URL + "&D01=" + roomUp;
            URL = URL + "&D02=" + roomDown;
            URL = URL + "&E01=" + groundUp;
            URL = URL + "&E02=" + groundDown;
        }

    }

    /**
     * Empties the current lists, which also empties them for any other holder of those references.
     * It then replaces them with new lists, so later additions go into new objects.
     */
    private void clearList() {
        hohhName.clear();
        hohhUrl.clear();
        hohhPrice.clear();
        hohhs.clear();
        hohhName = new ArrayList<>();
        hohhUrl = new ArrayList<>();
        hohhPrice = new ArrayList<>();
        hohhs = new ArrayList<>();
    }

    /**
     * Waits for the map through getMapAsync, so clear and addMarker run on a ready map. Once
     * loaded is set inside the callback after the task starts, later calls do nothing.
     */
    public void listLoad() {
        if (!loaded) {
            fragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap map) {
                    BuildMapFragment.this.map.clear();
                    // Dropping the reference does not cancel a task that is still running; that
                    // task's onPostExecute still runs.
                    if (task != null) {
                        task = null;
                    }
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
     * Replaces every filter with the new requirement, forces search mode and reloads whether or
     * not loaded is set. Company, seller and ID are left as they were, but search mode does not
     * send them.
     */
    public void listLoad(final SearchRequirement searchRequirement) {
        fragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                BuildMapFragment.this.map.clear();
                if (task != null) {
                    task = null;
                }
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
     * Reveals the warning message inside the sheet. After a load with results has removed the
     * sheet from the layout, the message is no longer on screen.
     */
    public void warningTextShow() {
        sheetMsg.setVisibility(View.VISIBLE);
    }

    /**
     * Fetches the URL on a background thread and turns the JSON array into markers on the UI
     * thread, keeping a non-cancelable wait dialog open in between.
     */
    class HouseMapNetworkStreamTask extends AsyncTask<Void, Void, String> {
        Dialog dialog;
        /**
         * Set when the response holds at least one listing; it triggers the sheet removal and the
         * camera move.
         */
        boolean fFlag = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread and needs an attached activity, since the dialog is built from
            // getActivity.
            dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.wait_dialog);
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            String result = new String("");
            HttpURLConnection conn = null;
            try {
                // Reads the URL field when the task runs, so the request uses whatever urlRefresh
                // last built.
                URL url = new URL(URL);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.connect();
                // Any status other than 200 leaves the result empty, and the empty string then
                // fails JSON parsing in onPostExecute, which shows the warning.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String line;
                    line = reader.readLine();
                    while (line != null) {
                        // Lines are joined without separators, which JSON parsing tolerates.
                        result = result + line;
                        line = reader.readLine();
                    }
                    reader.close();
                }


            } catch (Exception e) {
                // a failed request yields whatever was read so far
            } finally {
                conn.disconnect();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // An empty array adds no markers and leaves the sheet in place. A non-JSON body,
                // a missing key or a position that is not a number ends in the catch.
                JSONArray jsonArray = new JSONArray(result);
                JSONObject jsonObjects[] = new JSONObject[jsonArray.length()];
                if (jsonArray.length() > 0) {
                    fFlag = true;
                }
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObjects[i] = jsonArray.getJSONObject(i);
                    hohhs.add(jsonObjects[i]);
                    // HH05 serves as both the list name and the marker title; HH09 gets a fixed
                    // suffix appended to form the price text.
                    hohhName.add(jsonObjects[i].getString("HH05"));
                    hohhPrice.add(jsonObjects[i].getString("HH09") + "萬起");
                    // An empty HH31 means no image and uses a fixed placeholder address. Otherwise
                    // the address joins HH01, HH02, HH03 and HH31 as path segments under a fixed
                    // upload path.
                    if (jsonObjects[i].getString("HH31").equals("")) {
                        hohhUrl.add("http://realty.example/images/left/no_photo_1.png");
                    } else {
                        hohhUrl.add("http://www.realty.example/upload/IHOUSE/k3/" + jsonObjects[i].getString("HH01") + "/" + jsonObjects[i].getString("HH02") + "/" + jsonObjects[i].getString("HH03") + "/" + jsonObjects[i].getString("HH31"));
                    }
                    // HH93 is taken as latitude and HH92 as longitude; both arrive as strings and
                    // go through Double.valueOf.
                    LatLng position = new LatLng(Double.valueOf(jsonObjects[i].getString("HH93")), Double.valueOf(jsonObjects[i].getString("HH92")));
                    Log.i("Map:", jsonObjects[i].getString("HH93") + "  " + jsonObjects[i].getString("HH92"));
                    MarkerOptions markerOptions = new MarkerOptions().position(position).title(jsonObjects[i].getString("HH05")).snippet("");
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker));
                    // Markers accumulate on the map until the next listLoad clears it.
                    map.addMarker(markerOptions);
                }
                if (fFlag) {
                    // The parent check means the sheet is removed from its FrameLayout only once,
                    // even across repeated loads.
                    if (sheet.getParent() != null) ((FrameLayout) sheet.getParent()).removeView(sheet);
                    LatLng firstPosition = new LatLng(Double.valueOf(jsonObjects[0].getString("HH93")), Double.valueOf(jsonObjects[0].getString("HH92")));
                    // Zooms to the first listing at level 18, close to street level, so only the
                    // first of several results is centred.
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(firstPosition, 18));

                }

            } catch (JSONException | NumberFormatException e) {
                mCallback.showWarningDialog();
            }
            // Reached after both a successful parse and a failure, so the wait dialog closes in
            // either case.
            dialog.dismiss();
        }
    }
}
