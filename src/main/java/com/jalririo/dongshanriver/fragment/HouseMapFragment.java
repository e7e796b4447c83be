/*
 * Shows houses on a Google Map, either those matching a search or a single listing. The two
 * newInstance variants store either the search ranges or the listing identifiers in the arguments,
 * together with an onlyOne flag; onCreate reads them, builds the request URL and creates the
 * result lists. onActivityCreated finds or adds the child SupportMapFragment, and onResume
 * requests the map with this fragment as the callback, which only turns on the my-location layer.
 * listLoad requests the map with a second callback that clears the map and lists, rebuilds the URL
 * and runs HouseMapNetworkStreamTask. That task shows a wait dialog, downloads a JSON array, adds
 * one marker per entry, records name, price and photo URL, and moves the camera to the first
 * entry. The map, URL and list fields are shared between the callbacks and the task, and listLoad
 * needs onActivityCreated to have set the map fragment.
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

public class HouseMapFragment extends Fragment implements OnMapReadyCallback {

    /**
     * Object Information Getter
     */

    class HouseMapNetworkStreamTask extends AsyncTask<Void, Void, String> {
        /**
         * dialog is created in onPreExecute and dismissed at the end of onPostExecute; flag
         * becomes true only when the response array has at least one entry.
         */
        Dialog dialog;
        boolean flag = false;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Non-cancelable with a transparent window background, so only the wait_dialog content
            // is visible and the user cannot dismiss it while loading.
            dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.wait_dialog);
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        }

        @Override
        protected String doInBackground(Void... arg0) {
            String result = new String("");
            HttpURLConnection conn = null;
            try {
                // URL is the field built by urlRefresh; listLoad rebuilds it just before execute,
                // so the current search fields decide the query.
                URL url = new URL(URL);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.connect();

                int responseCode = conn.getResponseCode();
                // A non-200 status leaves result empty and exceptions are discarded, so either
                // case reaches onPostExecute as "", which fails to parse and triggers
                // showWarningDialog.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(
                            new InputStreamReader(conn.getInputStream()));
                    String line = br.readLine();
                    while (line != null) {
                        result += line;
                        line = br.readLine();
                    }
                    br.close();
                }
            } catch (Exception e) {

            } finally {
                conn.disconnect();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {

                // The body must be a top-level JSON array; an object or an empty body throws here,
                // before any marker is added.
                JSONArray jArray = new JSONArray(result);
                // items[0] is read further down only when flag guarantees length > 0.
                JSONObject[] items = new JSONObject[jArray.length()];

                if(jArray.length() > 0){
                    flag = true;
                }

                // For each entry, the object, its "HD05" name, its "HD12" price with "萬" appended
                // and a photo URL are appended in the same order to the four lists, so index i
                // refers to the same entry in each; e.g. "HD12" of "1200" is stored as "1200萬".
                for (int i = 0; i < jArray.length(); i++) {
                    items[i] = jArray.getJSONObject(i);
                    hohds.add(items[i]);
                    hohdName.add(items[i].getString("HD05"));
                    hohdPrice.add(items[i].getString("HD12")+"萬");
                    // An empty "HD31" gives the fixed placeholder image; otherwise the path is
                    // "HD01", "HD02", "HD03" and "HD31" joined by "/" under the upload base.
                    if(items[i].getString("HD31").equals("")){
                        hohdUrl.add("http://realty.example/images/left/no_photo_1.png");
                    }else{
                        hohdUrl.add("http://www.realty.example/upload/IHOUSE/" + items[i].getString("HD01") + "/" + items[i].getString("HD02")
                                + "/" + items[i].getString("HD03") + "/" + items[i].getString("HD31"));
                    }
                    // LatLng takes latitude first, so "HD93" is used as latitude and "HD92" as
                    // longitude; a non-numeric value throws NumberFormatException, which the catch
                    // below handles.
                    LatLng position = new LatLng(Double.valueOf(items[i].getString("HD93")), Double.valueOf(items[i].getString("HD92")));
                    Log.i("Map:", items[i].getString("HD93") + "  " + items[i].getString("HD92"));
                    // The marker title and snippet repeat the stored name and price label, with
                    // the app's map_marker drawable as the icon.
                    MarkerOptions markerOpt = new MarkerOptions().position(position).title(items[i].getString("HD05")).snippet(items[i].getString("HD12") + "萬");
                    markerOpt.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker));
                    map.addMarker(markerOpt);


                }

                // On the first non-empty result, the sheet overlay is removed from its parent and
                // nulled, so later loads skip this; the camera then jumps without animation to the
                // first entry at zoom 18.
                if(flag) {
                    if (sheet != null) {
                        ((FrameLayout)sheet.getParent()).removeView(sheet);
                        sheet = null;
                    }
                    LatLng position = new LatLng(Double.valueOf(items[0].getString("HD93")), Double.valueOf(items[0].getString("HD92")));
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 18));
                }
            } catch (JSONException | NumberFormatException e) {
                // Any JSON failure, including an empty body, or a position that is not a number
                // lands here; markers added before the failure stay on the map.
                mCallback.showWarningDialog();
            }
            // Reached after both success and a failure, so the wait dialog closes in either
            // case.
            dialog.dismiss();
        }
    }

    /**
     * Rebuilt by urlRefresh from the current filter fields; HouseMapNetworkStreamTask reads it
     * when it runs.
     */
    String URL;

    /**
     * Overlay shown until the first non-empty result removes it; null afterwards.
     */
    RelativeLayout sheet;

    TextView sheetMsg;

    /**
     * Parallel lists filled by the task and emptied by clearList on every reload.
     */
    List<String> hohdName;
    List<String> hohdUrl;
    List<String> hohdPrice;
    List<JSONObject> hohds;

    String companyCode;
    String sellerCode;
    String ID;
    boolean onlyOne;
    String countyCode;
    String townshipCode;
    String priceUp;
    String priceDown;
    String roomUp;
    String roomDown;
    String groundUp;
    String groundDown;
    String userID;

    /**
     * Search variant: the range values are stored under the same keys ("C01" to "E02") that
     * urlRefresh later uses as query parameter names, with onlyOne false.
     */
    public static HouseMapFragment newInstance(SearchRequirement searchRequirement, String userID) {
        HouseMapFragment fragment = new HouseMapFragment();
        Bundle b = new Bundle();
        b.putString("countyCode", searchRequirement.getCounty());
        b.putString("townshipCode", searchRequirement.getTownship());
        b.putString("C01", searchRequirement.getPriceUp());
        b.putString("C02", searchRequirement.getPriceDown());
        b.putString("D01", searchRequirement.getRoomUp());
        b.putString("D02", searchRequirement.getRoomDown());
        b.putString("E01", searchRequirement.getGroundUp());
        b.putString("E02", searchRequirement.getGroundDown());
        b.putString("userID", userID);
        b.putBoolean("onlyOne", false);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Single-listing variant: carries the company, seller and ID codes instead of ranges, with
     * onlyOne true.
     */
    public static HouseMapFragment newInstance(String countyCode, String townshipCode, String companyCode, String sellerCode, String ID) {
        HouseMapFragment fragment = new HouseMapFragment();
        Bundle b = new Bundle();
        b.putString("countyCode", countyCode);
        b.putString("townshipCode", townshipCode);
        b.putString("companyCode", companyCode);
        b.putString("sellerCode", sellerCode);
        b.putString("ID", ID);
        b.putBoolean("onlyOne", true);
        fragment.setArguments(b);
        return fragment;
    }


    /**
     * The query always starts with A1 and A2, then adds either the three listing identifiers or
     * the six range bounds; values are appended as they are, so with the default county "039" and
     * an empty township the query begins "?A1=039&A2=".
     */
    private void urlRefresh(){
        URL = getResources().getString(R.string.Server_URL) + getResources().getString(R.string.house_map);
        URL += "?A1="+countyCode;
        URL += "&A2="+townshipCode;
        if(onlyOne){
            URL += "&companyCode="+companyCode;
            URL += "&sellerCode="+sellerCode;
            URL += "&ID="+ID;
        }else{
            URL += "&C01="+priceUp;
            URL += "&C02="+priceDown;
            URL += "&D01="+roomUp;
            URL += "&D02="+roomDown;
            URL += "&E01="+groundUp;
            URL += "&E02="+groundDown;
        }
    }

    // Container Activity must implement this interface
    public interface MapFragmentListener {
        public void showWarningDialog();
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Without the interface mCallback stays null; the error path in
        // HouseMapNetworkStreamTask.onPostExecute calls it.
        if (context instanceof MapFragmentListener) {
            mCallback = (MapFragmentListener) context;
        }

    }
    MapFragmentListener mCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.object_map, container, false);
        // sheet and sheetMsg come from the object_map layout; sheetMsg is made visible by
        // warningTextShow.
        sheet = (RelativeLayout) v.findViewById(R.id.sheet);
        sheetMsg = (TextView) v.findViewById(R.id.sheetMsg);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The map fragment lives inside this fragment's layout, so the child manager is used;
        // reusing one already found by id keeps a second map from being added when the view is
        // recreated.
        FragmentManager fm = getChildFragmentManager();
        fragment = (SupportMapFragment) fm.findFragmentById(R.id.map);

        if (fragment == null) {
            fragment = SupportMapFragment.newInstance();
            fm.beginTransaction().replace(R.id.map, fragment).commit();
        }
    }

    /**
     * Manipulates the map once available.
     */

    List<Marker> markers;
    private SupportMapFragment fragment;
    private GoogleMap map;
    @Override
    public void onMapReady(GoogleMap map) {
        // Sets the shared map field; my-location is enabled only when both fine and coarse
        // permissions are granted. This callback loads no markers.
        this.map = map;
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            this.map.setMyLocationEnabled(true);
        }else{
            Toast.makeText(getActivity(),"無適當權限讀取位置。", Toast.LENGTH_SHORT).show();
        }
    }




    static final LatLng yes319 = new LatLng(24.668455, 121.777532);

    @Override
    public void onResume() {
        super.onResume();
        // fragment was set in onActivityCreated, which runs before onResume; the request is
        // repeated on every resume.
        fragment.getMapAsync(this);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are expected to exist; missing keys fall back to county "039", onlyOne false
        // and empty strings for the rest.
        Bundle b = getArguments();
        onlyOne = b.getBoolean("onlyOne", false);
        countyCode = b.getString("countyCode", "039");
        townshipCode = b.getString("townshipCode", "");
        priceUp = b.getString("C01", "");
        priceDown = b.getString("C02", "");
        roomUp = b.getString("D01", "");
        roomDown = b.getString("D02", "");
        groundUp = b.getString("E01", "");
        groundDown = b.getString("E02", "");
        userID = b.getString("userID", "");
        companyCode = b.getString("companyCode", "");
        sellerCode = b.getString("sellerCode", "");
        ID = b.getString("ID", "");
        // The URL is built once the fields are read, since urlRefresh concatenates them.
        urlRefresh();

        hohdName = new ArrayList<String>();
        hohdUrl = new ArrayList<String>();
        hohdPrice = new ArrayList<String>();
        hohds = new ArrayList<JSONObject>();

        markers = new ArrayList<>();
    }

    /**
     * Makes the warning text visible; nothing in this class hides it again.
     */
    public void warningTextShow(){
        sheetMsg.setVisibility(View.VISIBLE);
    }


    /**
     * Clears the old lists, then replaces them with new empty instances.
     */
    private void clearList(){

        hohdName.clear();
        hohdUrl.clear();
        hohdPrice.clear();
        hohds.clear();

        hohdName = new ArrayList<String>();
        hohdUrl = new ArrayList<String>();
        hohdPrice = new ArrayList<String>();
        hohds = new ArrayList<JSONObject>();
    }

    OnMapReadyCallback mapReadyCallback;
    HouseMapNetworkStreamTask task;
    /**
     * The callback is created on the first call and reused. Each call asks the map fragment for
     * the map; when it arrives, markers and lists are cleared, the URL is rebuilt from the current
     * fields and a new HouseMapNetworkStreamTask starts.
     */
    public void listLoad(){

        if(mapReadyCallback == null){
            mapReadyCallback = new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    map = googleMap;

                    map.clear();

                    // Dropping the reference does not cancel an earlier task; one still running
                    // will add its markers when it finishes.
                    if(task != null)
                        task = null;

                    clearList();

                    urlRefresh();
                    task = new HouseMapNetworkStreamTask();
                    task.execute();

                }
            };
        }

        fragment.getMapAsync(mapReadyCallback);

    }
}
