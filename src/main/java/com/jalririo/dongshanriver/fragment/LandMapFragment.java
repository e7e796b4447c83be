/*
 * Map screen that fetches a JSON list of properties from a server and draws one marker per item.
 * Arguments come from one of two factories. One is search mode, with price, room and ground
 * bounds. The other is single-item mode, keyed by company, seller and ID and flagged by onlyOne.
 * onCreate copies the arguments into fields and builds URL. onActivityCreated attaches a child
 * SupportMapFragment, and onResume requests the map so that onMapReady stores it. Both listLoad
 * methods wait for the map, clear the old markers and lists, rebuild URL and start
 * HouseMapNetworkStreamTask. That task downloads the response off the UI thread, then adds markers
 * and moves the camera, or calls showWarningDialog when parsing fails.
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

public class LandMapFragment extends Fragment implements OnMapReadyCallback {
    /**
     * Found or created in onActivityCreated; onResume and both listLoad methods call it, so they
     * depend on that having run.
     */
    private SupportMapFragment fragment;

    static final LatLng yes319 = new LatLng(24.668455, 121.777532);
    /**
     * Assigned in onMapReady; the listLoad callbacks and onPostExecute draw through this field
     * rather than through their own googleMap parameter.
     */
    private GoogleMap map;

    RelativeLayout sheet;
    TextView sheetMsg;

    /**
     * Rebuilt by urlRefresh from the fields below and read by doInBackground.
     */
    String URL;
    String countyCode;
    String townshipCode;
    String priceUp;
    String priceDown;
    String roomUp;
    String roomDown;
    String groundUp;
    String groundDown;
    String userID;
    String companyCode;
    String sellerCode;
    String ID;
    /**
     * onlyOne picks which query parameters urlRefresh appends; loaded keeps the no-argument
     * listLoad from starting another request once its first one has run.
     */
    boolean onlyOne;
    boolean loaded;

    List<Marker> markers;
    /**
     * Filled item by item in onPostExecute alongside the markers, and emptied by clearList before
     * each load.
     */
    List<JSONObject> hohfs;
    List<String> hohfName;
    List<String> hohfUrl;
    List<String> hohfPrice;

    /**
     * Replaced with a new task on each load.
     */
    HouseMapNetworkStreamTask task;

    MapFragmentListener mCallback;

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        // Location is shown only when both fine and coarse permissions are already granted; this
        // fragment does not request them and only shows a short toast when either is missing.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            map.setMyLocationEnabled(true);
        } else {
            Toast.makeText(getActivity(), "無適當權限讀取位置。", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MapFragmentListener) {
            mCallback = (MapFragmentListener)context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.object_map, container, false);

        sheet = (RelativeLayout)v.findViewById(R.id.sheet);
        sheetMsg = (TextView)v.findViewById(R.id.sheetMsg);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Gets a reference to the map fragment
        FragmentManager fragmentManager = getChildFragmentManager();
        // Reuses a map fragment the child manager already holds under R.id.map, for example after
        // recreation, and creates and commits a new one only when none is found.
        fragment = (SupportMapFragment) fragmentManager.findFragmentById(R.id.map);
        if (fragment == null) {
            fragment = SupportMapFragment.newInstance();
            fragmentManager.beginTransaction().replace(R.id.map, fragment).commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume requests the map again, so onMapReady runs again and re-checks the
        // permissions.
        fragment.getMapAsync(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults when a key is absent: onlyOne false, county "039", all other values "". These
        // fields must be set before urlRefresh, which reads them.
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

        // Builds URL at creation so that it exists before any listLoad call.
        urlRefresh();

        hohfName = new ArrayList<>();
        hohfUrl = new ArrayList<>();
        hohfPrice = new ArrayList<>();
        hohfs = new ArrayList<>();
        markers = new ArrayList<>();
    }

    /**
     * Search-mode factory; the keys C01 to E02 are the same names urlRefresh uses as query
     * parameters.
     */
    public static LandMapFragment newInstance(SearchRequirement searchRequirement, String userID) {
        LandMapFragment landMapFragment = new LandMapFragment();
        Bundle bundle = new Bundle();

        bundle.putString("countyCode", searchRequirement.getCounty());
        bundle.putString("townshipCode", searchRequirement.getTownship());
        bundle.putString("C01", searchRequirement.getPriceUp());
        bundle.putString("C02", searchRequirement.getPriceDown());
        bundle.putString("D01", searchRequirement.getRoomUp());
        bundle.putString("D02", searchRequirement.getRoomDown());
        bundle.putString("E01", searchRequirement.getGroundUp());
        bundle.putString("E02", searchRequirement.getGroundDown());
        bundle.putString("userID", userID);
        bundle.putBoolean("onlyOne", false);

        landMapFragment.setArguments(bundle);
        return landMapFragment;
    }

    /**
     * Single-item factory; the price, room, ground and userID keys are left out and fall back to
     * "" in onCreate.
     */
    public static LandMapFragment newInstance(String countyCode, String townshipCode, String companyCode, String sellerCode, String ID) {
        LandMapFragment landMapFragment = new LandMapFragment();
        Bundle bundle = new Bundle();

        bundle.putString("countyCode", countyCode);
        bundle.putString("townshipCode", townshipCode);

        bundle.putString("companyCode", companyCode);
        bundle.putString("sellerCode", sellerCode);
        bundle.putString("ID", ID);

        bundle.putBoolean("onlyOne", true);

        landMapFragment.setArguments(bundle);
        return landMapFragment;
    }

    private void urlRefresh() {
        // Values are appended without encoding. Example: in search mode with county "039" and
        // every other value empty, this yields the base plus
        // "?A1=039&A2=&C01=&C02=&D01=&D02=&E01=&E02=".
        URL = getResources().getString(R.string.Server_URL) + getResources().getString(R.string.land_map);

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
     * Each list is emptied and then replaced with a new one, so any other holder of an old list
     * sees it empty.
     */
    private void clearList() {
        hohfName.clear();
        hohfUrl.clear();
        hohfPrice.clear();
        hohfs.clear();

        hohfName = new ArrayList<>();
        hohfUrl = new ArrayList<>();
        hohfPrice = new ArrayList<>();
        hohfs = new ArrayList<>();
    }

    public void listLoad() {
        // The request is deferred until the map is ready; loaded is set only inside that callback.
        if (!loaded) {
            fragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    // Removes markers from earlier loads before the new results arrive.
                    map.clear();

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
     * Overwrites every search field and forces search mode, so a fragment made by the single-item
     * factory switches to search queries from here on; this overload neither checks nor sets
     * loaded.
     */
    public void listLoad(final SearchRequirement searchRequirement) {
        fragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map.clear();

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

    public void warningTextShow() {
        sheetMsg.setVisibility(View.VISIBLE);
    }

    /**
     * Works directly on the outer fragment's URL, lists, map, sheet and mCallback.
     */
    class HouseMapNetworkStreamTask extends AsyncTask<Void, Void, String> {
        Dialog dialog;

        /**
         * Becomes true once the response holds at least one item; it gates the sheet removal and
         * the camera move.
         */
        boolean flag = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Non-cancellable wait dialog with a transparent background, shown for the whole
            // request.
            dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.wait_dialog);
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Stays empty when the status is not 200 or when any exception is thrown; an empty
            // string then fails to parse as a JSONArray in onPostExecute, which leads to
            // showWarningDialog.
            String result = new String("");

            //建立網路連線
            HttpURLConnection connection = null;

            try
            {
                URL url = new URL(URL);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.connect();
                //判斷網路回應狀態
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
                {
                    //利用串流方式，將網路資料存到記憶體上
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(connection.getInputStream()));
                    // Lines are joined without separators, so line breaks in the body are dropped.
                    String line = reader.readLine();
                    while (line != null)
                    {
                        result = result + line;
                        line = reader.readLine();
                    }
                    reader.close();
                }
            }
            catch (Exception e) {}
            finally
            {
                connection.disconnect(); //關閉網路連線
            }

            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            try {
                // Any JSON error, including a missing key in a single item, or a position that is
                // not a number ends the loop. Markers added before that item remain on the map,
                // and the warning is shown.
                JSONArray jarray = new JSONArray(s);
                JSONObject[] item = new JSONObject[jarray.length()];

                if (jarray.length() > 0) {
                    flag = true;
                }

                for (int i = 0; i < jarray.length(); i++) {
                    item[i] = jarray.getJSONObject(i);

                    hohfs.add(item[i]);
                    hohfName.add(item[i].getString("HF05"));
                    hohfPrice.add(item[i].getString("HF15") + "萬");

                    // An empty HF31 selects a fixed placeholder image; otherwise the address joins
                    // HF01, HF02, HF03 and HF31 with slashes under a fixed upload path.
                    if (item[i].getString("HF31").equals("")) {
                        hohfUrl.add("http://realty.example/images/left/no_photo_1.png");
                    } else {
                        hohfUrl.add("http://www.realty.example/upload/IHOUSE/" + item[i].getString("HF01") + "/" + item[i].getString("HF02") + "/" + item[i].getString("HF03") + "/" + item[i].getString("HF31"));
                    }

                    // LatLng takes HF93 as latitude and HF92 as longitude.
                    LatLng latLng = new LatLng(Double.valueOf(item[i].getString("HF93")), Double.valueOf(item[i].getString("HF92")));

                    Log.i("Map:", item[i].getString("HF93") + "  " + item[i].getString("HF92"));

                    MarkerOptions markerOptions = new MarkerOptions()
                            .position(latLng)
                            .title(item[i].getString("HF05"))
                            .snippet(item[i].getString("HF15") + "萬");
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker));
                    map.addMarker(markerOptions);
                }

                if (flag) {
                    // The sheet is removed on the first load with results
                    if (sheet.getParent() != null) {
                        ((FrameLayout) sheet.getParent()).removeView(sheet);
                    }

                    // Centers the camera on the first item at zoom level 18.
                    LatLng latLng = new LatLng(Double.valueOf(item[0].getString("HF93")), Double.valueOf(item[0].getString("HF92")));
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18));
                }
            } catch (JSONException | NumberFormatException e) {
                mCallback.showWarningDialog();
            }

            // Reached on success and on an error alike, so the wait dialog closes in both
            // cases.
            dialog.dismiss();
        }
    }

    /**
     * Implemented by the host context and called when the response cannot be parsed.
     */
    public interface MapFragmentListener{
        void showWarningDialog();
    }
}
