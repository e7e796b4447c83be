/*
 * Lists the items a POST request returns for one kind, HD, HF, HI or HH, and lets the user open
 * one row or select several to remove. onCreateView sets the endpoint with urlRefresh, then
 * taskExecute starts TraceListNetworkStreamTask. That task's onPostExecute parses the JSON into
 * parallel lists (objects, name, url, price, county, ground, mark, select), all indexed by row,
 * and hands them to a new HouseViewRecyclerAdapter. A long press or editModeStart opens an
 * ActionMode; taps then toggle rows in actionList, and the delete item sends one
 * TraceNetworkStreamTask per chosen row before reloading. The other public methods map county and
 * township indexes, codes and names through string-array resources.
 */
package com.jalririo.dongshanriver.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalririo.dongshanriver.R;
import com.jalririo.dongshanriver.activity.DetailActivity;
import com.jalririo.dongshanriver.application.DongshanRiver;
import com.jalririo.dongshanriver.tools.DeviceStatus;
import com.jalririo.dongshanriver.tools.NetworkStatusCheck;
import com.jalririo.dongshanriver.tools.SearchRequirement;
import com.jalririo.dongshanriver.veiws.HouseViewRecyclerAdapter;
import com.jalririo.dongshanriver.veiws.VerticalSpaceItemDecoration;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every network callback runs on the main thread and reads or writes the fields below directly.
 * The only background access is to URL and resources.
 */
public class FavoriteListFragment extends Fragment {

    /**
     * Endpoint of the list request, set by urlRefresh. TraceListNetworkStreamTask reads it on its
     * background thread, so it must be set before taskExecute runs.
     */
    String URL;
    ImageView warning;
    /**
     * Replaced by each completed list load and null until the first one, which is why every
     * notifyDataSetChanged call is guarded.
     */
    HouseViewRecyclerAdapter adapter;
    /**
     * Fixed in onCreate from the arguments. type picks the list endpoint, the JSON field prefix,
     * the detail URL path and the detail screen's TYPE value.
     */
    String userID, type, bigType;
    RecyclerView houseList;
    /**
     * Display columns handed to the adapter; entry i of each one describes objects.get(i).
     */
    List<String> name, url, price, county, ground;
    /**
     * Per row, 1 when field 02 equals the fixed code compared in onPostExecute, else 0; HH rows
     * always get 0.
     */
    List<Integer> mark;
    /**
     * Per-row checked flags shown by the adapter. They are toggled in multi-select and all set
     * back to false when the action mode ends.
     */
    List<Boolean> select;
    /**
     * multiSelect is true from entering the action mode until onDestroyActionMode, and decides
     * whether a tap opens the detail screen or toggles the row.
     */
    boolean actionBarStatus, flagLoading, listEnd, endDisplay, multiSelect;

    HouseViewRecyclerAdapter.OnItemClickListener listener;
    HouseViewRecyclerAdapter.OnItemLongClickListener longClickListener;
    /**
     * Kept so that pageChangeCall can end the mode from outside the callbacks.
     */
    private ActionMode acMode;

    TextView debugText;
    /**
     * Raw JSON of each row; it supplies the IDs for the detail URL and for removal requests.
     */
    List<JSONObject> objects;

    /**
     * Last list task started. listLoad and onStop only drop this reference and never cancel the
     * task.
     */
    TraceListNetworkStreamTask task;
    /**
     * JSON of the rows chosen for removal. A new list is made each time multi-select starts, so it
     * is null before the first time.
     */
    List<JSONObject> actionList;

    int listPoint, listScrollStatus;

    /**
     * Offline-warning callback into the host, set only in onAttach and only when the host
     * implements the interface.
     */
    fragmentInternetWarning mCallback;
    FavoriteActionModeListener actionModeListener;

    public interface FavoriteActionModeListener{
        void onActionModeStart();
    }

    /**
     * The host implements this to show a warning when taskExecute finds no network.
     */
    public interface fragmentInternetWarning {
        void warningDialogCall();
    }

    /**
     * Empty constructor that the framework uses to re-create the fragment; newInstance supplies
     * the values through arguments.
     */
    public FavoriteListFragment() {
    }

    /**
     * Stores the host as mCallback only when it implements fragmentInternetWarning; otherwise
     * mCallback stays null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof fragmentInternetWarning) {
            mCallback = (fragmentInternetWarning) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing keys fall back to userID "0" and an empty bigType and type. With an empty type,
        // urlRefresh picks the HH list endpoint and rows fill no display columns.
        userID = getArguments().getString("userID", "0");
        bigType = getArguments().getString("bigType", "");
        type = getArguments().getString("type", "");

        actionBarStatus = true;
        flagLoading = false;
        listEnd = false;
        endDisplay = false;
        multiSelect = false;
        listPoint = 0;
        listScrollStatus = 0;


        // Starting lists; clearList replaces every one of them again on each reload.
        name = new ArrayList<>();
        url = new ArrayList<>();
        price = new ArrayList<>();
        county = new ArrayList<>();
        ground = new ArrayList<>();
        mark = new ArrayList<>();
        select = new ArrayList<>();

        objects = new ArrayList<>();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.object_recycler, container, false);
        warning = v.findViewById(R.id.warning);
        warning.setImageResource(R.drawable.no_items);
        houseList = v.findViewById(R.id.recyclerView);
        // Fixed size lets RecyclerView skip re-measuring itself when the adapter contents change.
        houseList.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        houseList.setLayoutManager(linearLayoutManager); //設置layout
        houseList.addItemDecoration(new VerticalSpaceItemDecoration(6)); //將item之間間距填補上去

        // Must come before taskExecute, because the list task builds its request from URL.
        urlRefresh();//重新設定url

        // Tap handler: in multi-select it toggles the tapped row, otherwise it opens the detail
        // screen for it.
        listener = new HouseViewRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                if(multiSelect){
                    // contains matches the very JSONObject instance taken from objects, since
                    // JSONObject does not override equals. actionList and the select flag change
                    // together so the two stay in step.
                    if(actionList.contains(objects.get(position))){
                        actionList.remove(objects.get(position));
                        select.set(position, false);
                    }
                    else{
                        actionList.add(objects.get(position));
                        select.set(position, true);
                    }

                    // The whole list is redrawn so the checked marks follow the change.
                    if(adapter != null)
                        adapter.notifyDataSetChanged();
                }
                else{
                    //進入物件詳細資料
                    Bundle bundle = new Bundle();
                    Intent intent = new Intent();
                    // The detail URL starts from the server base. A type other than the four
                    // handled below leaves it with no path or query and puts no TYPE in the
                    // bundle.
                    String detailUrl = getResources().getString(R.string.Server_URL);
                    try {
                        // HD builds its query from fields HD00 to HD04 and, unlike the other three
                        // types, sends no userID. For example, HD00=a and HD01=b give
                        // ...?A0=a&A1=b&companyCode=...
                        if (type.equals("HD")) {
                            detailUrl = detailUrl + getResources().getString(R.string.house_json);
                            detailUrl = detailUrl + "?A0=" + objects.get(position).getString("HD00");
                            detailUrl = detailUrl + "&A1=" + objects.get(position).getString("HD01");
                            detailUrl = detailUrl + "&companyCode=" + objects.get(position).getString("HD02");
                            detailUrl = detailUrl + "&sellerCode=" + objects.get(position).getString("HD03");
                            detailUrl = detailUrl + "&ID=" + objects.get(position).getString("HD04");
                            detailUrl = detailUrl + "&deviceID=" + DeviceStatus.getUniqueID(getActivity());
                            // bid is optional in the row JSON and is passed on only when present.
                            if (objects.get(position).has("bid"))
                                detailUrl = detailUrl + "&bid=" + objects.get(position).getString("bid");

                            bundle.putString("00", objects.get(position).getString("HD00"));
                            bundle.putString("01", objects.get(position).getString("HD01"));
                            bundle.putString("02", objects.get(position).getString("HD02"));
                            bundle.putString("03", objects.get(position).getString("HD03"));
                            bundle.putString("04", objects.get(position).getString("HD04"));
                            // map is true only when HD92 and HD93 are both non-empty and neither
                            // is "0". For example, HD92="0" gives false whatever HD93 holds.
                            if(!objects.get(position).getString("HD92").equals("") && !objects.get(position).getString("HD93").equals("") &&
                                    !objects.get(position).getString("HD92").equals("0") && !objects.get(position).getString("HD93").equals("0")) {
                                bundle.putBoolean("map", true);
                            }
                            else {
                                bundle.putBoolean("map", false);
                            }
                            // TYPE is 0, 1, 2 or 3 for HD, HF, HI and HH rows respectively.
                            bundle.putInt("TYPE", 0);
                        } else if (type.equals("HF")) {
                            detailUrl = detailUrl + getResources().getString(R.string.land_json);
                            detailUrl = detailUrl + "?A0=" + objects.get(position).getString("HF00");
                            detailUrl = detailUrl + "&A1=" + objects.get(position).getString("HF01");
                            detailUrl = detailUrl + "&companyCode=" + objects.get(position).getString("HF02");
                            detailUrl = detailUrl + "&sellerCode=" + objects.get(position).getString("HF03");
                            detailUrl = detailUrl + "&ID=" + objects.get(position).getString("HF04");
                            detailUrl = detailUrl + "&userID=" + userID;
                            detailUrl = detailUrl + "&deviceID=" + DeviceStatus.getUniqueID(getActivity());
                            if (objects.get(position).has("bid"))
                                detailUrl = detailUrl + "&bid=" + objects.get(position).getString("bid");

                            bundle.putString("00", objects.get(position).getString("HF00"));
                            bundle.putString("01", objects.get(position).getString("HF01"));
                            bundle.putString("02", objects.get(position).getString("HF02"));
                            bundle.putString("03", objects.get(position).getString("HF03"));
                            bundle.putString("04", objects.get(position).getString("HF04"));
                            if(!objects.get(position).getString("HF92").equals("") && !objects.get(position).getString("HF93").equals("") &&
                                    !objects.get(position).getString("HF92").equals("0") && !objects.get(position).getString("HF93").equals("0")) {
                                bundle.putBoolean("map", true);
                            }
                            else {
                                bundle.putBoolean("map", false);
                            }
                            bundle.putInt("TYPE", 1);
                        } else if (type.equals("HI")) {
                            detailUrl = detailUrl + getResources().getString(R.string.rent_json);
                            detailUrl = detailUrl + "?A0=" + objects.get(position).getString("HI00");
                            detailUrl = detailUrl + "&A1=" + objects.get(position).getString("HI01");
                            detailUrl = detailUrl + "&companyCode=" + objects.get(position).getString("HI02");
                            detailUrl = detailUrl + "&sellerCode=" + objects.get(position).getString("HI03");
                            detailUrl = detailUrl + "&ID=" + objects.get(position).getString("HI04");
                            detailUrl = detailUrl + "&userID=" + userID;
                            detailUrl = detailUrl + "&deviceID=" + DeviceStatus.getUniqueID(getActivity());
                            if (objects.get(position).has("bid"))
                                detailUrl = detailUrl + "&bid=" + objects.get(position).getString("bid");

                            bundle.putString("00", objects.get(position).getString("HI00"));
                            bundle.putString("01", objects.get(position).getString("HI01"));
                            bundle.putString("02", objects.get(position).getString("HI02"));
                            bundle.putString("03", objects.get(position).getString("HI03"));
                            bundle.putString("04", objects.get(position).getString("HI04"));
                            if(!objects.get(position).getString("HI92").equals("") && !objects.get(position).getString("HI93").equals("") &&
                                    !objects.get(position).getString("HI92").equals("0") && !objects.get(position).getString("HI93").equals("0")) {
                                bundle.putBoolean("map", true);
                            }
                            else {
                                bundle.putBoolean("map", false);
                            }
                            bundle.putInt("TYPE", 2);
                        } else if (type.equals("HH")) {
                            detailUrl = detailUrl + getResources().getString(R.string.build_json);
                            detailUrl = detailUrl + "?A0=" + objects.get(position).getString("HH00");
                            detailUrl = detailUrl + "&A1=" + objects.get(position).getString("HH01");
                            detailUrl = detailUrl + "&companyCode=" + objects.get(position).getString("HH02");
                            detailUrl = detailUrl + "&sellerCode=" + objects.get(position).getString("HH03");
                            detailUrl = detailUrl + "&ID=" + objects.get(position).getString("HH04");
                            detailUrl = detailUrl + "&userID=" + userID;
                            detailUrl = detailUrl + "&deviceID=" + DeviceStatus.getUniqueID(getActivity());
                            if (objects.get(position).has("bid"))
                                detailUrl = detailUrl + "&bid=" + objects.get(position).getString("bid");

                            bundle.putString("00", objects.get(position).getString("HH00"));
                            bundle.putString("01", objects.get(position).getString("HH01"));
                            bundle.putString("02", objects.get(position).getString("HH02"));
                            bundle.putString("03", objects.get(position).getString("HH03"));
                            bundle.putString("04", objects.get(position).getString("HH04"));
                            if(!objects.get(position).getString("HH92").equals("") && !objects.get(position).getString("HH93").equals("") &&
                                    !objects.get(position).getString("HH92").equals("0") && !objects.get(position).getString("HH93").equals("0")) {
                                bundle.putBoolean("map", true);
                            }
                            else {
                                bundle.putBoolean("map", false);
                            }
                            bundle.putInt("TYPE", 3);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    bundle.putString("URL", detailUrl);
                    intent.putExtras(bundle);
                    intent.putExtra("requestCode", 2);
                    intent.setClass(getActivity(), DetailActivity.class);
                    // Started through the activity, so the result for request code 2 reaches the
                    // activity's onActivityResult, not this fragment's.
                    getActivity().startActivityForResult(intent, 2);
                }
            }
        };

        // A long press enters multi-select only once. It opens the action mode and checks the
        // pressed row; while already selecting, it does nothing.
        longClickListener = new HouseViewRecyclerAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View v, int position) {
                if(!multiSelect){
                    //開啟ActionMode
                    acMode = getActivity().startActionMode(modeCallBack);
                    multiSelect = true;
                    // actionList must exist before the tap handler or onDestroyActionMode uses it.
                    actionList = new ArrayList<>();

                    //點選所選取的項目
                    select.set(position, true);
                    actionList.add(objects.get(position));

                    if(adapter != null)
                        adapter.notifyDataSetChanged();
                }
            }
        };

        taskExecute(); //接下來 loading 查詢內容


        return v;
    }

    /**
     * Creating the mode hides the app bar and shows the menu. The delete item runs delete() and
     * finishes the mode, and any way of ending the mode clears the selection.
     */
    private ActionMode.Callback modeCallBack = new ActionMode.Callback() {
        @Override
        public void onDestroyActionMode(ActionMode actionMode) { //當退出ActionMode時會呼叫此方法
            for(int i = 0;i < select.size(); i++)
                select.set(i, false); //將所有項目取消勾選
            if(adapter != null)
                adapter.notifyDataSetChanged();
            multiSelect = false; //關閉多選
            // Emptied here rather than replaced; the next entry into multi-select makes a new
            // list.
            actionList.clear(); //將要刪除的項目list清空
            ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        }

        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) { //當ActionMode創建時會被呼叫
            actionMode.setTitle("選取物件");
            MenuInflater menuInflater = actionMode.getMenuInflater();
            menuInflater.inflate(R.menu.trace_action,menu);
            ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) { //當ActionMode中的項目被點選時會被呼叫
            if(menuItem.getItemId() == R.id.action_delete){
                //刪除的動作
                delete();
                actionMode.finish();
            }
            return false;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            // Returning false tells the framework the menu needs no update after creation.
            return false;
        }
    };

    /**
     * type is expected to be HD, HF, HI or HH. The list, detail and delete requests all branch on
     * it.
     */
    public static FavoriteListFragment newInstance(String userID, String bigType, String type) {
        FavoriteListFragment fragment = new FavoriteListFragment();
        Bundle args = new Bundle();
        args.putString("userID", userID);
        args.putString("bigType", bigType);
        args.putString("type", type);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Posts the member ID and stored hash from shared preferences, plus love=1, to URL. With no
     * network it only asks the host to warn. The fragment must be attached, since preferences are
     * read through getActivity().
     */
    public void taskExecute() {
        if(NetworkStatusCheck.isNetworkConnected(getActivity())){
            SharedPreferences member = getActivity().getSharedPreferences("login_my319", Context.MODE_PRIVATE);
            HashMap<String, String> dataPair = new HashMap<String, String>();
            dataPair.put("cusid", member.getString("userID", ""));
            dataPair.put("password", member.getString("md5", ""));
            dataPair.put("love","1");

            task = new TraceListNetworkStreamTask(dataPair);
            task.execute();
        }
        else {
            mCallback.warningDialogCall();
        }
    }

    /**
     * Enters multi-select with no row checked, for use from the host; calling it again while
     * selecting does nothing.
     */
    public void editModeStart(){
        if(!multiSelect) {
            multiSelect = true;
            acMode = getActivity().startActionMode(modeCallBack);
            actionList = new ArrayList<>();
        }
    }

    /**
     * Full reload: empties the rows, sets the endpoint again and fetches. The earlier task is not
     * cancelled; only its reference is dropped.
     */
    public void listLoad() {
        if (task != null)
            task = null;

        clearList();

        urlRefresh();//重新設定url
        taskExecute();
    }

    /**
     * Reloads exactly as listLoad() does.
     */
    public void listLoad(SearchRequirement searchRequirement) {
        if (task != null)
            task = null;

        clearList();

        urlRefresh();
        taskExecute();
    }

    /**
     * Chooses the list endpoint by type. HD, HF and HI each have their own path, and every other
     * value falls through to the HH path. The path is appended to the Server_URL base.
     */
    private void urlRefresh() {
        clearList();

        String siteNO = "";
        if(type.equals("HD")) {
            siteNO = getResources().getString(R.string.my319_trace_list_house);
        }
        else if(type.equals("HF")) {
            siteNO = getResources().getString(R.string.my319_trace_list_land);
        }
        else if(type.equals("HI")) {
            siteNO = getResources().getString(R.string.my319_trace_list_rant);
        }
        else{
            siteNO = getResources().getString(R.string.my319_trace_list_build);
        }
        URL = getResources().getString(R.string.Server_URL) + siteNO;

    }

    /**
     * Resets paging flags and empties every parallel list, then replaces each with a new instance.
     * The shown adapter holds the old lists, so it is told they are empty; later appends go only
     * to the new lists, which the next completed load hands to a new adapter.
     */
    private void clearList() {
        endDisplay = false;
        listEnd = false;
        listPoint = 0;
        name.clear();
        url.clear();
        price.clear();
        county.clear();
        ground.clear();
        mark.clear();
        select.clear();
        objects.clear();
        if(adapter != null)
            adapter.notifyDataSetChanged();

        //重新創建一遍
        name = new ArrayList<>();
        ground = new ArrayList<>();
        county = new ArrayList<>(); //重置所有陣列
        url = new ArrayList<>();
        price = new ArrayList<>();
        mark = new ArrayList<>();
        select = new ArrayList<>();
        objects = new ArrayList<>();
    }

    /**
     * Fetches the list on a background thread. On the main thread it then parses the result into
     * the fragment's parallel lists and installs a new adapter, with a wait dialog covering the
     * whole request.
     */
    class TraceListNetworkStreamTask extends AsyncTask<Void, Void, String> {
        /**
         * Form fields to post, fixed when the task is built.
         */
        private HashMap<String, String> mData = null;

        Dialog dialog;

        TraceListNetworkStreamTask(HashMap<String, String> data) {
            mData = data;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Needs an attached activity when the task starts. Because the dialog is not
            // cancelable, only onPostExecute closes it.
            dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.wait_dialog);
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            // Stays "" for a status other than 200 or for any exception; onPostExecute then fails
            // to parse it and only closes the dialog.
            String result = "";
            try {
                URL url = new URL(URL);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                // Connect and read each time out after 15000 ms, so a stalled server ends in the
                // catch with whatever result holds.
                urlConnection.setReadTimeout(15000);
                urlConnection.setConnectTimeout(15000);
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                // The body must be written before getResponseCode, which sends the request and
                // waits for the reply.
                writer.write(getPostDataString(mData));

                writer.flush();
                writer.close();
                os.close();

                int responseCode = urlConnection.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String line;
                    BufferedReader br = new BufferedReader(new InputStreamReader(
                            urlConnection.getInputStream()));
                    // Lines are joined with no separator between them.
                    while ((line = br.readLine()) != null) {
                        result += line;
                    }
                } else {
                    result = "";
                }

            } catch (Exception e) {
                // Logs the exception together with whatever part of the body had been read, which
                // may be empty.
                Log.e("MYAPA", result, e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The screen was left meanwhile: without its activity the answer is dropped.
            if (getActivity() == null)
                return;
            try {
                // An empty or non-JSON body throws here and jumps to the catch, leaving the row
                // lists empty.
                JSONObject getJson = new JSONObject(s);
                // With no content array, nothing on screen changes, not even the empty-list
                // warning.
                if (getJson.has("content")) {
                    JSONArray jArray = getJson.getJSONArray("content");
                    JSONObject[] jsonObjects = new JSONObject[jArray.length()];

                    // Rows are appended to the lists clearList last created. For the four handled
                    // types, each row adds one entry to every display list, so index i stays
                    // aligned. A JSONException in any row ends the loop before an adapter is
                    // built.
                    for (int i = 0; i < jArray.length(); i++) {
                        jsonObjects[i] = jArray.getJSONObject(i);

                        objects.add(jsonObjects[i]);

                        if (type.equals("HD")) {
                            name.add(jsonObjects[i].getString("HD05"));
                            // County and township codes become one "<county> <township>" label
                            // through DongshanRiver. HD, HF and HH read the township from field
                            // 63, HI from field 65.
                            county.add(DongshanRiver.countyCodeToName(jsonObjects[i].getString("HD01")) + " " +
                                    DongshanRiver.townshipCodeToName(jsonObjects[i].getString("HD63")));
                            // When HD16 is "Y", a fixed label replaces the area text; otherwise
                            // HD08 gets the 坪 unit, so "30" gives "30坪".
                            if (jsonObjects[i].getString("HD16").equals("Y"))
                                ground.add("未保存登記");
                            else
                                ground.add(jsonObjects[i].getString("HD08") + "坪");
                            price.add(jsonObjects[i].getString("HD12u"));

                            // An empty photo field falls back to the server's no-photo image.
                            // Otherwise the path is upload/IHOUSE/ followed by fields 01, 02, 03
                            // and 31; for example, A, B, C and p.jpg give Server +
                            // upload/IHOUSE/A/B/C/p.jpg.
                            if (jsonObjects[i].getString("HD31").equals(""))
                                url.add(getResources().getString(R.string.Server) + "images/left/no_photo_1.png");
                            else
                                url.add(getResources().getString(R.string.Server) +
                                        "upload/IHOUSE/" + jsonObjects[i].getString("HD01") + "/"
                                        + jsonObjects[i].getString("HD02") + "/"
                                        + jsonObjects[i].getString("HD03") + "/"
                                        + jsonObjects[i].getString("HD31"));
                            // mark is 1 only when field 02 equals the fixed code compared here.
                            if (jsonObjects[i].getString("HD02").equals("MY319"))
                                mark.add(1);
                            else
                                mark.add(0);
                        } else if (type.equals("HF")) {
                            name.add(jsonObjects[i].getString("HF05"));
                            county.add(DongshanRiver.countyCodeToName(jsonObjects[i].getString("HF01")) + " " +
                                    DongshanRiver.townshipCodeToName(jsonObjects[i].getString("HF63")));
                            // HF takes its area from HF16 and shows its price text HF15u
                            // unchanged.
                            ground.add(jsonObjects[i].getString("HF16") + "坪");
                            price.add(jsonObjects[i].getString("HF15u"));

                            if (jsonObjects[i].getString("HF31").equals(""))
                                url.add(getResources().getString(R.string.Server) + "images/left/no_photo_1.png");
                            else
                                url.add(getResources().getString(R.string.Server) +
                                        "upload/IHOUSE/" + jsonObjects[i].getString("HF01") + "/"
                                        + jsonObjects[i].getString("HF02") + "/"
                                        + jsonObjects[i].getString("HF03") + "/"
                                        + jsonObjects[i].getString("HF31"));
                            if (jsonObjects[i].getString("HF02").equals("MY319"))
                                mark.add(1);
                            else
                                mark.add(0);
                        } else if (type.equals("HI")) {
                            name.add(jsonObjects[i].getString("HI05"));
                            county.add(DongshanRiver.countyCodeToName(jsonObjects[i].getString("HI01")) + " " +
                                    DongshanRiver.townshipCodeToName(jsonObjects[i].getString("HI65")));
                            ground.add(jsonObjects[i].getString("HI08") + "坪");
                            // HI shows HI63 with the 元 unit appended as its price.
                            price.add(jsonObjects[i].getString("HI63") + "元");

                            if (jsonObjects[i].getString("HI31").equals(""))
                                url.add(getResources().getString(R.string.Server) + "images/left/no_photo_1.png");
                            else
                                url.add(getResources().getString(R.string.Server) +
                                        "upload/IHOUSE/" + jsonObjects[i].getString("HI01") + "/"
                                        + jsonObjects[i].getString("HI02") + "/"
                                        + jsonObjects[i].getString("HI03") + "/"
                                        + jsonObjects[i].getString("HI31"));
                            if (jsonObjects[i].getString("HI02").equals("MY319"))
                                mark.add(1);
                            else
                                mark.add(0);
                        } else if (type.equals("HH")) {
                            name.add(jsonObjects[i].getString("HH05"));
                            county.add(DongshanRiver.countyCodeToName(jsonObjects[i].getString("HH01")) + " " +
                                    DongshanRiver.townshipCodeToName(jsonObjects[i].getString("HH63")));
                            // HH shows area and price as lower bounds with the 起 suffix. When
                            // HH148 equals "9", a fixed label replaces the price.
                            ground.add(jsonObjects[i].getString("HH11") + "坪起");
                            if(!jsonObjects[i].getString("HH148").equals("9"))
                                price.add(jsonObjects[i].getString("HH09") + "萬起");
                            else
                                price.add("價格未定");

                            if (jsonObjects[i].getString("HH31").equals(""))
                                url.add(getResources().getString(R.string.Server) + "images/left/no_photo_1.png");
                            else
                                url.add(getResources().getString(R.string.Server) +
                                        "upload/IHOUSE/k3/" + jsonObjects[i].getString("HH02") + "/" + jsonObjects[i].getString("HH03") + "/"
                                        + jsonObjects[i].getString("HH31"));
                            mark.add(0);
                        }
                        // select gets one false per row for every type, so it always stays as long
                        // as objects.
                        select.add(false);
                    }

                    // Each load binds a new adapter to the lists just filled, and the previous
                    // adapter is dropped.
                    adapter = new HouseViewRecyclerAdapter(getActivity(), url, name, county, ground, price, mark, select);

                    // The layout animation is set before setAdapter so the new rows animate in.
                    LayoutAnimationController layoutAnimationController = AnimationUtils.loadLayoutAnimation(houseList.getContext(),R.anim.list_load_in);
                    houseList.setLayoutAnimation(layoutAnimationController);

                    // Both handlers are attached again to every new adapter.
                    if (listener != null)
                        adapter.setOnItemClickListener(listener);
                    if(longClickListener != null)
                        adapter.setOnItemLongClickListener(longClickListener);
                    houseList.setAdapter(adapter);

                    // Zero rows, for example from an empty content array, show the warning image
                    // in place of the list.
                    if(objects.size() <= 0)
                        warning.setVisibility(View.VISIBLE);
                    else
                        warning.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Dismissal sits outside the try so the non-cancelable wait dialog closes even when
            // parsing fails.
            dialog.dismiss();
        }

        /**
         * Builds a form-encoded body: pairs joined by &, with key and value each URL-encoded as
         * UTF-8. {a=1, b=x y} gives a=1&b=x+y or b=x+y&a=1, since HashMap order is unspecified.
         */
        private String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
            StringBuilder result = new StringBuilder();
            boolean first = true;
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (first) first = false;
                else result.append("&");
                result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            return result.toString();
        }
    }

    /**
     * countyID is a township array resource ID, as returned by getCountyID. townshipIndex is
     * 1-based. Any ID not listed returns an empty string.
     */
    public String getTownshipCode(int countyID, int townshipIndex) {
        String townshipCode = "";
        // Each case pairs a township-name array with the code array of the same suffix, then takes
        // the entry at townshipIndex.
        switch (countyID) {
            case R.array.township021:
                townshipCode = townshipToTownshipID(R.array.townshipCode021, townshipIndex);
                break;
            case R.array.township022:
                townshipCode = townshipToTownshipID(R.array.townshipCode022, townshipIndex);
                break;
            case R.array.township024:
                townshipCode = townshipToTownshipID(R.array.townshipCode024, townshipIndex);
                break;
            case R.array.township034:
                townshipCode = townshipToTownshipID(R.array.townshipCode034, townshipIndex);
                break;
            case R.array.township035:
                townshipCode = townshipToTownshipID(R.array.townshipCode035, townshipIndex);
                break;
            case R.array.township036:
                townshipCode = townshipToTownshipID(R.array.townshipCode036, townshipIndex);
                break;
            case R.array.township037:
                townshipCode = townshipToTownshipID(R.array.townshipCode037, townshipIndex);
                break;
            case R.array.township038:
                townshipCode = townshipToTownshipID(R.array.townshipCode038, townshipIndex);
                break;
            case R.array.township039:
                townshipCode = townshipToTownshipID(R.array.townshipCode039, townshipIndex);
                break;
            case R.array.township042:
                townshipCode = townshipToTownshipID(R.array.townshipCode042, townshipIndex);
                break;
            case R.array.township047:
                townshipCode = townshipToTownshipID(R.array.townshipCode047, townshipIndex);
                break;
            case R.array.township049:
                townshipCode = townshipToTownshipID(R.array.townshipCode049, townshipIndex);
                break;
            case R.array.township052:
                townshipCode = townshipToTownshipID(R.array.townshipCode052, townshipIndex);
                break;
            case R.array.township053:
                townshipCode = townshipToTownshipID(R.array.townshipCode053, townshipIndex);
                break;
            case R.array.township055:
                townshipCode = townshipToTownshipID(R.array.townshipCode055, townshipIndex);
                break;
            case R.array.township062:
                townshipCode = townshipToTownshipID(R.array.townshipCode062, townshipIndex);
                break;
            case R.array.township069:
                townshipCode = townshipToTownshipID(R.array.townshipCode069, townshipIndex);
                break;
            case R.array.township072:
                townshipCode = townshipToTownshipID(R.array.townshipCode072, townshipIndex);
                break;
            case R.array.township082:
                townshipCode = townshipToTownshipID(R.array.townshipCode082, townshipIndex);
                break;
            case R.array.township087:
                townshipCode = townshipToTownshipID(R.array.townshipCode087, townshipIndex);
                break;
            case R.array.township089:
                townshipCode = townshipToTownshipID(R.array.townshipCode089, townshipIndex);
                break;
        }
        return townshipCode;
    }

    public String countyCodeToName(String countyCode) {
        // Linear search over two arrays read as parallel: a match at index i returns
        // countyNames[i]. An unmatched code returns the fixed text 錯誤.
        String[] countyCodes = getResources().getStringArray(R.array.countyCode);
        String[] countyNames = getResources().getStringArray(R.array.county);
        String name = "錯誤";
        for (int i = 0; i < countyCodes.length; i++) {
            if (countyCodes[i].equals(countyCode)) {
                name = countyNames[i];
                break;
            }
        }
        return name;
    }

    public String townshipCodeToName(String townshipCode) {
        String[] townshipCode_all = getResources().getStringArray(R.array.townshipCode_all);
        String[] townshipName_all = getResources().getStringArray(R.array.townshipName_all);
        String name = "";

        // An empty code returns the label 全部. A non-empty code with no match returns "", and a
        // null code throws.
        if (!townshipCode.equals("")) {
            for (int i = 0; i < townshipCode_all.length; i++) {
                if (townshipCode_all[i].equals(townshipCode)) {
                    name = townshipName_all[i];
                    break;
                }
            }
        } else
            name = "全部";

        return name;
    }

    //轉換類型
    public int getCountyID(int countyIndex) {
        int id;
        switch (countyIndex) {
            case 1:
                id = R.array.township038;
                break;
            case 2:
                id = R.array.township089;
                break;
            case 3:
                id = R.array.township021;
                break;
            case 4:
                id = R.array.township022;
                break;
            case 5:
                id = R.array.township024;
                break;
            case 6:
                id = R.array.township034;
                break;
            case 7:
                id = R.array.township035;
                break;
            case 8:
                id = R.array.township036;
                break;
            case 9:
                id = R.array.township037;
                break;
            case 10:
                id = R.array.township042;
                break;
            case 11:
                id = R.array.township047;
                break;
            case 12:
                id = R.array.township049;
                break;
            case 13:
                id = R.array.township055;
                break;
            case 14:
                id = R.array.township052;
                break;
            case 15:
                id = R.array.township053;
                break;
            case 16:
                id = R.array.township062;
                break;
            case 17:
                id = R.array.township072;
                break;
            case 18:
                id = R.array.township087;
                break;
            case 19:
                id = R.array.township069;
                break;
            case 20:
                id = R.array.township082;
                break;
            case 21:
                id = R.array.township039;
                break;
            default:
                id = R.array.township039;
                break;
        }
        return id;
    }

    /**
     * Here townshipIndex is 1-based. For example, 1 returns townshipCodes[0]. An index of 0 or past
     * the array length throws ArrayIndexOutOfBoundsException.
     */
    private String townshipToTownshipID(int townshipID, int townshipIndex) { //判斷是選擇鄉鎮市中的哪一個
        String[] townshipCodes = getResources().getStringArray(townshipID);
        return townshipCodes[townshipIndex - 1];
    }

    /**
     * Ends the action mode if one was ever started, and finishing runs onDestroyActionMode to
     * reset the selection. acMode keeps its value afterwards.
     */
    public void pageChangeCall() {
        if(acMode != null)
            acMode.finish();
    }

    /**
     * Sends one removal request per row in actionList, then reloads the list. It must run while
     * actionList still holds the selection, which is before the action mode finishes.
     */
    public void delete() {
        //刪除我的追蹤
        try {
            TraceNetworkStreamTask[] traceNetworkStreamTask = new TraceNetworkStreamTask[actionList.size()];

            for(int i = 0;i < actionList.size(); i++){
                SharedPreferences member = getActivity().getSharedPreferences("login_my319", Context.MODE_PRIVATE);
                HashMap<String, String> dataPair = new HashMap<String, String>();
                dataPair.put("cusid", member.getString("userID", ""));
                dataPair.put("password", member.getString("md5", ""));
                // The ID comes from field type + "00", for example HF00 for type HF, the same
                // value sent as A0 in the detail URL.
                dataPair.put("ID", actionList.get(i).getString(type + "00"));
                dataPair.put("tableType", type);

                traceNetworkStreamTask[i] = new TraceNetworkStreamTask(dataPair);
                // Each task shows its own wait dialog and toast, so three chosen rows give three
                // of each.
                traceNetworkStreamTask[i].execute();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // All AsyncTasks started with execute() share one serial executor, so the reload's
        // background work runs after the removal requests' background work. urlRefresh also
        // empties the shown rows at once.
        urlRefresh();
        taskExecute();
    }

    /**
     * Only the reference is dropped; a list task already running is not cancelled here.
     */
    @Override
    public void onStop(){
        super.onStop();
        if (task != null)
            task = null;
    }

    /**
     * Empties the lists so that the adapter, if any, shows no rows once the fragment is destroyed.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();
        clearList();
    }

    /**
     * Posts one removal request to a fixed endpoint from the string resources, then reports the
     * server's code in a toast.
     */
    class TraceNetworkStreamTask extends AsyncTask<Void, Void, String> {
        private HashMap<String, String> mData = null;

        Dialog dialog;

        TraceNetworkStreamTask(HashMap<String, String> data) {
            mData = data;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.wait_dialog);
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            String result = "";
            try {
                // The endpoint is read from resources on the background thread, so the fragment
                // must still be attached when the task runs.
                URL url = new URL(getResources().getString(R.string.Server_URL) +
                        getResources().getString(R.string.my319_trace));
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setReadTimeout(15000);
                urlConnection.setConnectTimeout(15000);
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(getPostDataString(mData));

                writer.flush();
                writer.close();
                os.close();

                int responseCode = urlConnection.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String line;
                    BufferedReader br = new BufferedReader(new InputStreamReader(
                            urlConnection.getInputStream()));
                    while ((line = br.readLine()) != null) {
                        result += line;
                    }
                } else {
                    result = "";
                }

            } catch (Exception e) {
                Log.e("MYAPA", result, e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The screen was left meanwhile: without its activity the answer is dropped.
            if (getActivity() == null)
                return;
            // code defaults to "-1", so a missing code or an unparsable body ends in the generic
            // error toast that shows -1.
            String code = "-1", result = "";
            try {
                JSONObject getJson = new JSONObject(s);
                if (getJson.has("code"))
                    code = getJson.getString("code");
                if (getJson.has("content"))
                    result = getJson.getString("content");

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Code 0 with content Y reports an addition and N a removal; any other content shows
            // no toast. Codes 1, 2 and 3 have fixed messages, and every other code is shown as a
            // number.
            if (code.equals("0")) {
                if (result.equals("Y"))
                    Toast.makeText(getActivity(), "加入我的最愛清單成功", Toast.LENGTH_LONG).show();
                else if (result.equals("N"))
                    Toast.makeText(getActivity(), "我的最愛清單移除物件成功", Toast.LENGTH_LONG).show();
            } else if (code.equals("1"))
                Toast.makeText(getActivity(), "登入失敗", Toast.LENGTH_LONG).show();
            else if (code.equals("2"))
                Toast.makeText(getActivity(), "帳號被封鎖", Toast.LENGTH_LONG).show();
            else if (code.equals("3"))
                Toast.makeText(getActivity(), "找無物件", Toast.LENGTH_LONG).show();
            else {
                Toast.makeText(getActivity(), "錯誤代碼：" + code + "，請聯繫客服人員", Toast.LENGTH_LONG).show();
            }

            // Closes this task's own wait dialog; it sits outside the try, so it runs even after a
            // parse failure.
            dialog.dismiss();
        }

        /**
         * Same form encoding as the list task's helper: &-joined pairs, each key and value UTF-8
         * URL-encoded.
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
}
