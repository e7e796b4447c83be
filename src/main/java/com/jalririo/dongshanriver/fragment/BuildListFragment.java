/*
 * Shows a paged, scrollable list of listings fetched as JSON from the server, filtered by the
 * search given in its arguments or later through listLoad. urlRefresh builds the request URL from
 * the current filters and paging offset, and taskExecute starts a BuildNetworkStreamTask that
 * downloads it. onPostExecute then appends each returned row to seven parallel lists that back the
 * adapter. Reaching the bottom while scrolling down loads the next page, and scrolling shows a
 * position counter that a timer and handler hide again once scrolling stops. The host must be a
 * BuildActivity that implements fragmentWarning, since the code casts to the one and calls the
 * other without checks.
 */
package com.jalririo.dongshanriver.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalririo.dongshanriver.R;
import com.jalririo.dongshanriver.activity.BuildActivity;
import com.jalririo.dongshanriver.activity.DetailActivity;
import com.jalririo.dongshanriver.activity.SearchActivity;
import com.jalririo.dongshanriver.application.DongshanRiver;
import com.jalririo.dongshanriver.tools.DeviceStatus;
import com.jalririo.dongshanriver.tools.HouseTypeListObject;
import com.jalririo.dongshanriver.tools.NetworkStatusCheck;
import com.jalririo.dongshanriver.tools.SearchRequirement;
import com.jalririo.dongshanriver.veiws.HouseViewRecyclerAdapter;
import com.jalririo.dongshanriver.veiws.SearchInfoButtonRecordObject;
import com.jalririo.dongshanriver.veiws.SwipeControllerActions;
import com.jalririo.dongshanriver.veiws.SwipeEggController;
import com.jalririo.dongshanriver.veiws.VerticalSpaceItemDecoration;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuildListFragment extends Fragment {
    /**
     * Argument bundle keys shared by newInstance and onCreate; the filter keys reuse the request
     * parameter names that urlRefresh writes.
     */
    private final static String keyQs = "qs";
    private final static String keyCountyCode = "countyCode";
    private final static String keyTownshipCode = "townshipCode";
    private final static String keyPriceUp = "C01";
    private final static String keyPriceDown = "C02";
    private final static String keyRoomUp = "D01";
    private final static String keyRoomDown = "D02";
    private final static String keyGroundUp = "E01";
    private final static String keyGroundDown = "E02";
    private final static String keySmart = "K03";
    private final static String keyType = "B0";
    private final static String keyUserId = "userID";
    private final static String keySequence = "sequence";
    private final static String keyUpDown = "upDown";

    /**
     * Set in onAttach only when the host implements fragmentWarning; the button handlers and
     * taskExecute call it without a null check.
     */
    fragmentWarning mCallback;
    /**
     * Full list request URL, rebuilt by urlRefresh before every task and read by the task's
     * background thread.
     */
    String URL ;
    BuildNetworkStreamTask task;

    TextView scrollInfo;
    ImageView warning;

    Button clearRequirement;
    Button changeRequirement;

    RecyclerView recyclerView;
    HouseViewRecyclerAdapter adapter;
    HouseViewRecyclerAdapter.OnItemClickListener listener;

    Activity mActivity;

    /**
     * Parallel row lists: entry i of each describes adapter row i, bid rows included, so every
     * append and clear must touch all seven together. hohhs keeps the raw JSON that onItemClick
     * reads back by position.
     */
    List<String> hohhName;
    List<String> hohhUrl;
    List<String> hohhPrice;
    List<String> hohhCounty;
    List<String> hohhGround;
    /**
     * Per-row marker: 0 for plain rows, and 2 (or 3 when the entry already held 1) for rows that
     * carry a bid field.
     */
    List<Integer> hohhMark;
    List<JSONObject> hohhs;

    /**
     * Sort menu id and direction; sequenceConvert and upDownConvert turn them into the S01 and S02
     * parameters.
     */
    int sequence;
    boolean upDown;

    /**
     * listPoint is the beginRow of the next request and counts only rows without a bid; adCount
     * counts bid rows loaded so far; scrollCNT is the total taken from the first page's CNT field.
     */
    int listPoint;
    int adCount;
    int scrollCNT;

    /**
     * Running sum of vertical scroll deltas, and whether the last scroll went down (positive dy);
     * a change of direction closes the counter.
     */
    int listScrollStatus;
    boolean scrollIntent;
    private Handler handler;

    String keyWord;
    String countyCode;
    String townshipCode;
    String priceUp;
    String priceDown;
    String roomUp;
    String roomDown;
    String groundUp;
    String groundDown;

    /**
     * flagLoading blocks a second page request while one is pending; listEnd is set when a page
     * brings fewer than 20 rows; endDisplay limits the end toast to one showing per list.
     */
    boolean flagLoading;
    boolean listEnd;
    boolean endDisplay;

    String type;
    String smart;
    String userID;

    /**
     * Tick count of the hide timer; the timer field is non-null only while a countdown runs, which
     * the scroll listener uses to start at most one.
     */
    int sec = 0;
    private TimerTask timer;

    private ItemTouchHelper helper;
    private RecyclerView.ItemDecoration itemDecoration;
    private SwipeEggController swipeController;

    int countyID;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Both references come from the same context; a host that is not a fragmentWarning leaves
        // mCallback null.
        if (context instanceof Activity){
            mActivity =(Activity) context;
        }

        if (context instanceof fragmentWarning){
            mCallback =(fragmentWarning) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() must be non-null, so the fragment has to be created through newInstance
        // or given an equivalent bundle. Missing keys fall back to the defaults below: no keyword,
        // a fixed county code, open ranges, smart search on, all types.
        keyWord         = getArguments().getString(keyQs, "");

        countyCode      = getArguments().getString(keyCountyCode, "039");
        townshipCode    = getArguments().getString(keyTownshipCode, "");
        priceUp         = getArguments().getString(keyPriceUp, "");
        priceDown       = getArguments().getString(keyPriceDown, "");
        roomUp          = getArguments().getString(keyRoomUp, "");
        roomDown        = getArguments().getString(keyRoomDown, "");
        groundUp        = getArguments().getString(keyGroundUp, "");
        groundDown      = getArguments().getString(keyGroundDown, "");

        smart           = getArguments().getString(keySmart, "Y");
        type            = getArguments().getString(keyType, "all");
        userID          = getArguments().getString(keyUserId,"");

        // The sort key is a menu item id; sequenceConvert maps it to a column name.
        sequence        = getArguments().getInt(keySequence, R.id.action_sequence_lucky);

        upDown          = getArguments().getBoolean(keyUpDown, false);

        // Fresh paging state; clearList performs the same resets when a new search starts.
        scrollIntent    = true;
        flagLoading     = false;
        listEnd         = false;
        endDisplay      = false;

        adCount         = 0;
        listPoint       = 0;
        listScrollStatus= 0;
        countyID        = 0;

        hohhName = new ArrayList<>();
        hohhUrl = new ArrayList<>();
        hohhPrice = new ArrayList<>();
        hohhCounty = new ArrayList<>();
        hohhGround = new ArrayList<>();
        hohhMark = new ArrayList<>();
        hohhs = new ArrayList<>();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View returnedView = inflater.inflate(R.layout.object_recycler, container, false);

        scrollInfo = returnedView.findViewById(R.id.scrollInfo);
        warning = returnedView.findViewById(R.id.warning);
        clearRequirement = returnedView.findViewById(R.id.clearRequirement);
        changeRequirement = returnedView.findViewById(R.id.changeRequirement);

        recyclerView = returnedView.findViewById(R.id.recyclerView);

        // The URL must exist before the task starts, and this call also pushes the current filter
        // chips to the activity.
        urlRefresh();

        // The handler keeps only a weak reference to the activity and finds this fragment through
        // it, so the hide message sent from the timer thread is handled on the UI thread.
        handler = new BuildScrollInfoHandler((BuildActivity) mActivity);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(6));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When scrolling settles with the counter shown, a countdown starts to hide it;
                // the null check keeps one timer at a time.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if(timer==null && scrollInfo.getVisibility()==View.VISIBLE) {
                        createTimer();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Any movement restarts the countdown from scratch.
                if(timer!=null){
                    timer.cancel();
                    timer=null;
                    sec = 0;
                }

                // A scroll step of more than 80 pixels reveals the counter if it is hidden.
                if(Math.abs(dy)>80 && scrollInfo.getVisibility() == View.GONE) {
                    openInfoArea();
                }

                // The test reduces to dy > 0, a downward scroll. When the direction flips, the
                // counter is closed and its timer stopped, and scrollIntent records the new
                // direction.
                if(listScrollStatus+dy>listScrollStatus){
                    if(!scrollIntent){
                        closeInfoArea();
                        if(timer!=null){
                            timer.cancel();
                            timer=null;
                            sec = 0;
                        }
                    }
                    scrollIntent = true;
                }
                else{
                    if(scrollIntent){
                        closeInfoArea();
                        if(timer!=null){
                            timer.cancel();
                            timer=null;
                            sec = 0;
                        }
                    }
                    scrollIntent = false;
                }

                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();

                if(scrollInfo.getVisibility() == View.VISIBLE) {
                    // Shows the position with all loaded "bid" rows subtracted. Example: last
                    // visible position 25 with 3 ads loaded and CNT 140 shows "23/140".
                    scrollInfo.setText(String.valueOf(lastVisibleItemPosition + 1 - adCount) + "/" + String.valueOf(scrollCNT));
                }
                // Another page is wanted only while scrolling down with the last row reached.
                // Example: first visible 12 plus 8 visible equals 20 items, so with dy > 0
                // loadMore is true.
                boolean loadMore = (dy > 0) && ((firstVisibleItemPosition + visibleItemCount) == totalItemCount) && (totalItemCount !=0);

                if(loadMore){
                    // flagLoading stays true until onPostExecute clears it, so repeated scroll
                    // callbacks at the bottom start only one request.
                    if(!flagLoading && !listEnd) {
                        flagLoading = true;
                        listLoadMore();
                    }
                    // After the final short page, reaching the bottom again shows the end toast
                    // once per list.
                    if(listEnd && !endDisplay) {
                        endDisplay = true;
                        Toast.makeText(mActivity, "已無更多結果。", Toast.LENGTH_LONG).show();
                    }
                }

                listScrollStatus+=dy;
            }
        });

        // Builds the detail request from the tapped row's raw JSON: HH00 to HH04 become A0, A1,
        // companyCode, sellerCode and ID, followed by the user and device ids and, for bid rows,
        // the bid value. position indexes hohhs directly, so it relies on the parallel lists
        // matching the adapter rows.
        listener = new HouseViewRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {

                Bundle bundle = new Bundle();
                Intent intent = new Intent();
                String getURL = getResources().getString(R.string.Server_URL) + getResources().getString(R.string.build_json);


                try {
                    getURL += "?A0=" + hohhs.get(position).getString("HH00");
                    getURL += "&A1=" + hohhs.get(position).getString("HH01");
                    getURL += "&companyCode=" + hohhs.get(position).getString("HH02");
                    getURL += "&sellerCode=" + hohhs.get(position).getString("HH03");
                    getURL += "&ID=" + hohhs.get(position).getString("HH04");
                    getURL += "&userID=" + userID ;
                    getURL += "&deviceID=" + DeviceStatus.getUniqueID(mActivity) ;

                    if(hohhs.get(position).has("bid")) {
                        getURL += "&bid=" + hohhs.get(position).getString("bid") ;
                    }

                    bundle.putString("00", hohhs.get(position).getString("HH00") );
                    bundle.putString("01", hohhs.get(position).getString("HH01") );
                    bundle.putString("02", hohhs.get(position).getString("HH02") );
                    bundle.putString("03", hohhs.get(position).getString("HH03") );
                    bundle.putString("04", hohhs.get(position).getString("HH04") );
                    // The detail screen gets map true only when both HH92 and HH93 are non-empty
                    // and not "0".
                    if( hohhs.get(position).getString("HH92").equals("") || hohhs.get(position).getString("HH93").equals("") || hohhs.get(position).getString("HH92").equals("0") || hohhs.get(position).getString("HH93").equals("0")    )
                        bundle.putBoolean("map", false );
                    else
                        bundle.putBoolean("map", true );

                }catch(JSONException e){
                    // On a JSON error the URL keeps the parameters appended so far, and the detail
                    // screen still opens with it.
                    e.printStackTrace();
                }

                bundle.putString("URL", getURL);
                bundle.putInt("TYPE", 3 );
                intent.putExtras(bundle);
                intent.setClass(mActivity, DetailActivity.class);
                startActivityForResult(intent, 0);
            }
        };

        // Both buttons are shown only on an empty result and hand their action to the host through
        // fragmentWarning.
        clearRequirement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.clearAndRefreshList();
            }
        });

        changeRequirement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.toSearchActivity();
            }
        });

        // The first page is requested as soon as the view exists; onPostExecute needs recyclerView
        // and the warning views found above.
        taskExecute();

        return returnedView;
    }

    /**
     * Copies every field of the requirement into the argument bundle under the keys onCreate
     * reads, so the search is restored when the framework re-creates the fragment.
     */
    public static BuildListFragment newInstance(SearchRequirement requirement, String userID){
        BuildListFragment fragment = new BuildListFragment();

        Bundle args = new Bundle();

        args.putString(keyQs, requirement.getKeyWord());
        args.putString(keyCountyCode, requirement.getCounty());
        args.putString(keyTownshipCode, requirement.getTownship());
        args.putString(keyPriceUp, requirement.getPriceUp());
        args.putString(keyPriceDown, requirement.getPriceDown());
        args.putString(keyRoomUp, requirement.getRoomUp());
        args.putString(keyRoomDown, requirement.getRoomDown());
        args.putString(keyGroundUp, requirement.getGroundUp());
        args.putString(keyGroundDown, requirement.getGroundDown());
        args.putString(keySmart, requirement.getSmart());
        args.putString(keyType, requirement.getType());
        args.putInt(keySequence, requirement.getSequence());
        args.putBoolean(keyUpDown, requirement.getUpDown());
        args.putString(keyUserId, userID);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Host callbacks: a no-network warning from taskExecute, and the actions of the two
     * empty-result buttons.
     */
    public interface fragmentWarning {
        void warningDialogCall() ;
        void toSearchActivity() ;
        void clearAndRefreshList() ;
    }

    /**
     * A new task is made each time because an AsyncTask runs only once. When the network check
     * fails, the host shows its warning and neither a request nor a wait dialog is made.
     */
    public void taskExecute(){
        if (NetworkStatusCheck.isNetworkConnected(mActivity)) {
            task = new BuildListFragment.BuildNetworkStreamTask();
            task.execute();
        }
        else
            mCallback.warningDialogCall() ;
    }

    /**
     * Replaces the filters and sort with a new search and restarts from row 0, keeping userID.
     * Dropping adapter makes the next result build a new adapter, layout animation and swipe
     * controller. clearList must run before urlRefresh so that beginRow is 0.
     */
    public void listLoad(SearchRequirement requirement){

        // Only the reference is released; the task itself is not cancelled.
        if(task != null)
            task = null;

        keyWord = requirement.getKeyWord();
        countyCode = requirement.getCounty();
        townshipCode = requirement.getTownship();
        priceUp = requirement.getPriceUp();
        priceDown = requirement.getPriceDown();
        roomUp = requirement.getRoomUp();
        roomDown = requirement.getRoomDown();
        groundUp = requirement.getGroundUp();
        groundDown = requirement.getGroundDown();
        type = requirement.getType();
        smart = requirement.getSmart();
        sequence = requirement.getSequence();
        upDown = requirement.getUpDown();

        if(adapter != null)
            adapter = null;

        clearList();
        urlRefresh();
        taskExecute();

    }


    /**
     * Requests the next page: listPoint already holds the offset left by the last onPostExecute,
     * so urlRefresh only rebuilds the URL with it.
     */
    private void listLoadMore(){
        if(task != null)
            task = null;

        urlRefresh();
        taskExecute();
    }

    /**
     * Builds URL with beginRow from listPoint and every filter. It also collects one chip per
     * filter that differs from its default, each with a fixed slot number, and hands them to
     * BuildActivity.setSearchInfo, or null when no filter is set.
     */
    private void urlRefresh(){


        HouseTypeListObject houseTypeObject = new HouseTypeListObject(mActivity,3);

        String[] typeCodes;
        List<SearchInfoButtonRecordObject> searchInfoButtonRecordObjectList = new ArrayList<>();

        String defaultCountyCode = PreferenceManager.getDefaultSharedPreferences(DongshanRiver.getContext()).getString("pref_default_county", "");

        URL = getResources().getString(R.string.Server_URL) + getResources().getString(R.string.build_json) ;
        URL += "?beginRow=" + Integer.toString(listPoint);

        URL += "&A1=" + countyCode;
        // The county chip appears only when the county differs from the pref_default_county
        // preference.
        if(!countyCode.equals(defaultCountyCode))
            searchInfoButtonRecordObjectList.add(new SearchInfoButtonRecordObject(SearchActivity.countyCodeToName(countyCode), 0));

        URL += "&A2=" + townshipCode;
        if (!townshipCode.equals("")) {
            searchInfoButtonRecordObjectList.add(new SearchInfoButtonRecordObject(SearchActivity.townshipCodeToName(townshipCode), 1));
        }

        URL += "&C01=" + priceUp;
        URL += "&C02=" + priceDown;
        // A range chip is added when either bound is set; unlimitConversion gets both bounds and
        // the unit suffix.
        if (!priceUp.equals("") || !priceDown.equals(""))
            searchInfoButtonRecordObjectList.add(new SearchInfoButtonRecordObject(SearchActivity.unlimitConversion(priceUp, priceDown, "萬"),2));

        URL += "&D01=" + roomUp;
        URL += "&D02=" + roomDown;
        if (!roomUp.equals("") || !roomDown.equals(""))
            searchInfoButtonRecordObjectList.add(new SearchInfoButtonRecordObject(SearchActivity.unlimitConversion(roomUp, roomDown, "房"),3));

        URL += "&E01=" + groundUp;
        URL += "&E02=" + groundDown;
        if (!groundUp.equals("") || !groundDown.equals(""))
            searchInfoButtonRecordObjectList.add(new SearchInfoButtonRecordObject(SearchActivity.unlimitConversion(groundUp, groundDown, "坪"),4));

        // type is a comma-separated list of codes, so "1,3" gives two codes for houseTypeToUrlForm
        // but a single chip; "all" adds no chip.
        typeCodes = type.split(",");
        URL += "&B0=" + houseTypeObject.houseTypeToUrlForm(typeCodes);
        if (!type.equals("all"))
            searchInfoButtonRecordObjectList.add(new SearchInfoButtonRecordObject(SearchActivity.typeCodeConversion(type), 6));

        URL += "&K03=" + smart;
        if(!smart.equals("Y"))
            searchInfoButtonRecordObjectList.add(new SearchInfoButtonRecordObject("智慧搜尋：關閉",8));

        try {
            // Only the keyword is URL-encoded; every other value is appended as it is.
            URL += "&qs=" + URLEncoder.encode(keyWord, "UTF-8");
            if(!keyWord.equals(""))
                searchInfoButtonRecordObjectList.add(new SearchInfoButtonRecordObject("關鍵字：" + keyWord, 9));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        URL += "&S01=" + sequenceConvert(sequence);
        URL += "&S02=" + upDownConvert(upDown);

        // Skipped when no Activity was attached; the cast requires the host to be a BuildActivity.
        BuildActivity buildActivity = (BuildActivity) mActivity;
        if(buildActivity!=null) {
            if(searchInfoButtonRecordObjectList.isEmpty())
                buildActivity.setSearchInfo(null);
            else{
                // The chips are copied into an array because setSearchInfo takes one.
                SearchInfoButtonRecordObject[] searchInfo = new SearchInfoButtonRecordObject[searchInfoButtonRecordObjectList.size()];
                for(int i=0;i<searchInfoButtonRecordObjectList.size();i++)
                    searchInfo[i] = searchInfoButtonRecordObjectList.get(i);
                buildActivity.setSearchInfo(searchInfo);
            }
        }

    }

    /**
     * One-shot download of URL: onPreExecute shows a modal wait dialog, doInBackground fetches the
     * text, and onPostExecute parses it on the UI thread, appends the rows and dismisses the
     * dialog.
     */
    class BuildNetworkStreamTask extends AsyncTask<Void, Void, String> {
        Dialog dialog;
        String result_final[][];

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog = new Dialog(mActivity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.wait_dialog);
            // Not cancelable, so the user waits until onPostExecute dismisses it.
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            // Any status other than 200, or any exception, leaves the result empty; onPostExecute
            // then fails to parse it and logs.
            String result = new String("");
            HttpURLConnection connection = null;

            try {//連線
                URL realURL = new URL(URL);
                connection = (HttpURLConnection) realURL.openConnection();
                connection.setRequestMethod("GET");
                connection.connect();

                int response = connection.getResponseCode();

                if(response == HttpURLConnection.HTTP_OK){
                    InputStream inputStream = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(inputStream));

                    // Lines are joined without their line breaks, which the JSON parser does not
                    // need.
                    String line = reader.readLine();
                    while (line != null) {
                        result += line;
                        line = reader.readLine();
                    }
                    reader.close();
                }

            }catch (Exception e){
            }finally{
                connection.disconnect();
            }

            return result;
        }

        @Override

        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The screen was left meanwhile: without its activity the answer is dropped.
            if(getActivity() == null)
                return;

            try {
                JSONObject myObject = new JSONObject(s);

                // A response without a content array adds nothing, but the adapter and empty-state
                // views below are still updated.
                if(myObject.has("content")) {
                    JSONArray jsonObjects = myObject.getJSONArray("content");
                    JSONObject[] item = new JSONObject[ jsonObjects.length() ];
                    int adAdd = 0;

                    // A page of fewer than 20 rows is taken as the last, so no further page is
                    // requested.
                    if( jsonObjects.length() < 20 )
                        listEnd = true;

                    // Each row appends one entry to every list, keeping them aligned.
                    for(int i = 0; i < jsonObjects.length(); i++){
                        item[i] = jsonObjects.getJSONObject(i);

                        hohhs.add(item[i]);
                        hohhName.add(item[i].getString("HH05"));
                        hohhCounty.add(DongshanRiver.countyCodeToName(item[i].getString("HH01")) + " " + DongshanRiver.townshipCodeToName(item[i].getString("HH63")));
                        hohhGround.add( item[i].getString("HH11") + "坪起" );
                        // When HH148 is "9" a fixed text replaces the price; otherwise HH09 gets a
                        // unit suffix.
                        if(!item[i].getString("HH148").equals("9"))
                            hohhPrice.add( item[i].getString("HH09") + "萬起");
                        else
                            hohhPrice.add( "價格未定");

                        // An empty HH31 falls back to a placeholder image; otherwise the image
                        // path is built from HH02, HH03 and HH31 under the Server resource.
                        if (item[i].getString("HH31").equals(""))
                            hohhUrl.add( getResources().getString(R.string.Server) + "images/left/no_photo_1.png" );
                        else
                            hohhUrl.add( getResources().getString(R.string.Server) + "upload/IHOUSE/k3/" + item[i].getString("HH02") + "/" + item[i].getString("HH03") + "/" + item[i].getString("HH31"));

                        hohhMark.add( 0 );

                        // listPoint is 0 only for the first row of the first page, so the total
                        // and its toast are taken once per search.
                        if(listPoint==0) {
                            scrollCNT = Integer.parseInt(item[i].getString("CNT"));
                            Toast.makeText(mActivity, "共" + item[i].getString("CNT") + "筆結果", Toast.LENGTH_SHORT).show();
                        }
                        // During the loop adCount + listPoint is this row's index in the lists,
                        // since listPoint grew once for each earlier row of the page. The mark
                        // just added as 0 becomes 2, or 3 if it held 1.
                        if(item[i].has("bid")){
                            adAdd++;
                            if(hohhMark.get(adCount+listPoint)==1){
                                hohhMark.set(adCount+listPoint, 3);
                            }
                            else{
                                hohhMark.set(adCount+listPoint, 2);
                            }
                        }
                        listPoint++;
                    }
                    // Bid rows move from listPoint to adCount, so the next beginRow counts only
                    // regular rows. Example: a first page of 20 rows with 2 bids ends with
                    // listPoint 18 and adCount 2, so the next request asks for beginRow 18 while
                    // the lists hold 20 rows.
                    if(adAdd>0) {
                        listPoint -= adAdd;
                        adCount += adAdd;
                    }

                }

            } catch (JSONException e) {
                // A failed parse, including the empty string from a failed download, is logged
                // with the raw text, and the lists stay as they were.
                Log.e("ds", s);
                e.printStackTrace();
            }

            // The first page of a search creates the adapter over the parallel lists; later pages
            // only notify it.
            if(adapter==null) {
                adapter = new HouseViewRecyclerAdapter(mActivity, hohhUrl, hohhName, hohhCounty, hohhGround,hohhPrice, hohhMark);
                LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(recyclerView.getContext(), R.anim.list_load_in);
                recyclerView.setLayoutAnimation(animation);
                if(listener!=null)
                    adapter.setOnItemClickListener(listener);
                recyclerView.setAdapter(adapter);


                // Any helper and decoration left from an earlier search are detached first, so
                // only one swipe controller draws and handles touches.
                if(helper != null){
                    helper.attachToRecyclerView(null);
                    helper = null;
                }
                if(itemDecoration!= null){
                    recyclerView.removeItemDecoration(itemDecoration);
                    itemDecoration = null;
                }
                if(swipeController != null)
                    swipeController = null;

                // The swipe action only shows a toast; the last argument is 319 plus the bid rows
                // loaded so far.
                swipeController = new SwipeEggController(mActivity, new SwipeControllerActions() {
                    @Override
                    public void onRightClicked(int position) {
                        super.onRightClicked(position);

                        Toast.makeText(mActivity, "您找到我了！", Toast.LENGTH_SHORT).show();

                    }
                },319+adCount);

                // The decoration lets the swipe controller paint on the canvas at every redraw.
                itemDecoration = new RecyclerView.ItemDecoration() {
                    @Override
                    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                        swipeController.onDraw(c);
                    }
                };
                helper = new ItemTouchHelper(swipeController);
                helper.attachToRecyclerView(recyclerView);
                recyclerView.addItemDecoration(itemDecoration);

            }
            else{
                adapter.notifyDataSetChanged();
            }

            // An empty list shows the warning image and both requirement buttons; otherwise they
            // are hidden.
            if(hohhs.size()<=0) {
                warning.setVisibility(View.VISIBLE);
                clearRequirement.setVisibility(View.VISIBLE);
                changeRequirement.setVisibility(View.VISIBLE);
            }
            else {
                warning.setVisibility(View.INVISIBLE);
                clearRequirement.setVisibility(View.GONE);
                changeRequirement.setVisibility(View.GONE);
            }

            // Reached after a parse error too, so the wait dialog is always closed once the task
            // finishes.
            dialog.dismiss();

            // Clearing the flag lets the scroll listener start the next page.
            if(flagLoading)
                flagLoading=false;


        }
    }

    /**
     * Resets paging and scroll state and empties all seven lists together; listLoad calls it
     * before a new search and onDestroy on teardown.
     */
    private void clearList(){
        scrollIntent=true;
        listScrollStatus = 0;
        endDisplay = false;
        listEnd = false;
        listPoint = 0;
        adCount = 0;
        hohhName.clear();
        hohhUrl.clear();
        hohhPrice.clear();
        hohhCounty.clear();
        hohhGround.clear();
        hohhMark.clear();
        hohhs.clear();
    }

    /**
     * Ticks every 1000 ms starting immediately. sec reaches 2 on the second tick, about one second
     * after the start. That tick posts a hide and stops the timer. Only the UI thread sets or
     * clears the timer field; cancelling the task also ends its Timer's thread.
     */
    public void createTimer(){
        sec = 0;
        final Timer scheduler = new Timer();
        scheduler.schedule(timer = new TimerTask() {
            @Override
            public boolean cancel() {
                scheduler.cancel();
                return super.cancel();
            }

            public void run() {
                sec++;
                if(sec==2){
                    sec=0;
                    // run executes on the Timer thread, so the hide is handed to handler to run on
                    // the UI thread.
                    Message msg = new Message();
                    msg.what = 2;
                    handler.sendMessage(msg);
                    cancel();
                    scheduler.cancel();
                    scheduler.purge();
                }
            }
        }, 0, 1000);
    }

    /**
     * Plays the slide-in animation and sets VISIBLE at once, so the scroll listener's visibility
     * checks see the counter shown immediately.
     */
    public void openInfoArea(){

        Animation cutin = AnimationUtils.loadAnimation(mActivity, R.anim.object_list_info_cutin);

        cutin.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        scrollInfo.startAnimation(cutin);
        scrollInfo.setVisibility(View.VISIBLE);
    }

    /**
     * A shown counter becomes GONE only when the slide-out animation ends, so it stays VISIBLE
     * meanwhile. Both paths reset its gravity to top right.
     */
    public void closeInfoArea(){
        if(scrollInfo.getVisibility() == View.VISIBLE){

            Animation cutout = AnimationUtils.loadAnimation(mActivity, R.anim.object_list_item_cutout);

            cutout.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    scrollInfo.setVisibility(View.GONE);

                    FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) scrollInfo.getLayoutParams();
                    param.gravity = Gravity.RIGHT | Gravity.TOP;
                    scrollInfo.setLayoutParams(param);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            scrollInfo.startAnimation(cutout);
        }
        else{
            FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) scrollInfo.getLayoutParams();
            param.gravity = Gravity.RIGHT | Gravity.TOP;
            scrollInfo.setLayoutParams(param);
        }
    }

    /**
     * Static, with a weak reference, so a pending message does not keep the activity reachable; it
     * reaches the fragment through BuildActivity.getFragment().
     */
    private static class BuildScrollInfoHandler extends android.os.Handler
    {
        private final WeakReference<BuildActivity> mActivity;

        public BuildScrollInfoHandler(BuildActivity activity)
        {
            mActivity = new WeakReference<BuildActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BuildActivity activity = mActivity.get();

            if(activity != null){
                // Only what 2, the timer's hide message, is acted on.
                if(msg.what == 2){
                    BuildListFragment listFragment = activity.getFragment();

                    if(listFragment!=null)
                        listFragment.closeInfoArea();
                }
            }
        }
    };

    @Override
    public void onStop() {
        super.onStop();

        // Only the reference is released; a running task still finishes, and its onPostExecute
        // returns early once the activity is gone.
        if(task != null)
            task = null;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The row lists are emptied when the fragment is destroyed.
        clearList();

    }

    /**
     * Maps a sort menu id to the column sent as S01. Each _s/_b pair shares one column, and the
     * direction comes from S02. Example: action_sequence_ground_b gives HH11; any unlisted id
     * gives HH09.
     */
    private String sequenceConvert(int sequence){
        String convertResult;
        switch (sequence){
            case R.id.action_sequence_lucky:
                convertResult="HH135";
                break;
            case R.id.action_sequence_time:
                convertResult="CRTDT";
                break;
            case R.id.action_sequence_time_c:
                convertResult="CRTDT_C";
                break;
            case R.id.action_sequence_ground_s:
            case R.id.action_sequence_ground_b:
                convertResult="HH11";
                break;
            case R.id.action_sequence_ground_price_s:
            case R.id.action_sequence_ground_price_b:
                convertResult="HH07";
                break;
            default:
                convertResult="HH09";
                break;
        }
        return convertResult;
    }

    /**
     * True sends "1"; false sends an empty S02 value.
     */
    private String upDownConvert(boolean upDown){
        String convertResult;
        if (upDown)
            convertResult="1";
        else
            convertResult="";
        return convertResult;
    }


}
