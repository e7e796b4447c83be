/*
 * Shows a paged list of rental listings fetched as JSON from the server, together with a floating
 * "position/total" counter and swipe handling on the rows. Search criteria come in as fragment
 * arguments (packed by newInstance) or later through listLoad. urlRefresh turns them into the
 * request URL and also sends summary chips to RentActivity. taskExecute then runs
 * RentNetworkStreamTask, which appends each page to parallel lists that back the adapter.
 * Scrolling to the bottom requests the next page, and a Timer plus RentScrollInfoHandler hides the
 * counter shortly after scrolling stops. The host must be a RentActivity that implements
 * fragmentWarning, because both casts and callbacks assume it.
 */
package com.jalririo.dongshanriver.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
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
import com.jalririo.dongshanriver.activity.DetailActivity;
import com.jalririo.dongshanriver.activity.RentActivity;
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

public class RentListFragment extends Fragment {
    RecyclerView recyclerView;
    HouseViewRecyclerAdapter adapter;

    /**
     * Set only when the host implements fragmentWarning; the two empty-state buttons and the
     * offline branch of taskExecute call it without a null check, so the host must implement the
     * interface.
     */
    fragmentWarning mCallback;

    /**
     * Running sum of every dy since the last clearList; the direction test in onScrolled compares
     * against it.
     */
    int listScrollStatus;

    Button clearRequirement, changeRequirement;
    ImageView warning;
    TextView scrollInfo;

    /**
     * The pending hide countdown, or null when none is running; scroll callbacks cancel it and
     * onScrollStateChanged starts one only while it is null.
     */
    private TimerTask timer;
    /**
     * Direction of the previous scroll callback: true after a downward move (dy > 0), false
     * otherwise. A change of direction closes the counter.
     */
    boolean scrollIntent;

    private Handler handler;
    /**
     * sec counts timer ticks; adCount counts all rows carrying a "bid" field loaded so far, which
     * the counter text and the row index arithmetic subtract or add.
     */
    int sec, adCount;
    /**
     * flagLoading blocks a second page request until onPostExecute clears it; listEnd is set when
     * a page returns fewer than 20 rows; endDisplay makes the end-of-list toast appear once per
     * search.
     */
    boolean flagLoading, listEnd, endDisplay;

    /**
     * listPoint is the beginRow offset for the next request and counts only rows without "bid";
     * scrollCNT is the total taken from the CNT field of the first row received.
     */
    int listPoint, countyID, scrollCNT;
    /**
     * Search criteria, each sent by urlRefresh under the parameter name that newInstance also uses
     * as its argument key.
     */
    String keyWord, countyCode, townshipCode, priceUp, priceDown, roomUp, roomDown;
    String groundUp, groundDown, floorUp, floorDown, smart;
    String type, pet, cook, census, term;
    int identity, sequence;
    boolean upDown;
    /**
     * Request address rebuilt by urlRefresh before every request and read by doInBackground.
     */
    String URL, userID;

    RentNetworkStreamTask task;

    /**
     * Parallel lists where index i of each describes the same row, including ad rows. They are
     * only cleared and appended, never reassigned, so the instances given to the adapter stay
     * current. hohis keeps each row's raw JSON for the click handler.
     */
    List<String> hohiName, hohiUrl, hohiPrice, hohiCounty, hohiGround;
    /**
     * Row badge value: 0 by default, 1 when HI02 equals one fixed code, 2 for a bid row, and 3 for
     * a bid row that would otherwise have been 1.
     */
    List<Integer> hohiMark;
    List<JSONObject> hohis;

    /**
     * The swipe controller, the touch helper that drives it and the decoration that draws it are
     * replaced together each time a new adapter is set.
     */
    private RecyclerView.ItemDecoration itemDecoration;
    private ItemTouchHelper helper;
    private SwipeEggController swipeController;

    Activity mActivity;
    /**
     * Callbacks the host activity provides: a warning when offline, a reset of the criteria, and
     * navigation to the search screen.
     */
    public interface fragmentWarning {
        void warningDialogCall();
        void clearAndRefreshList();
        void toSearchActivity();
    }

    /**
     * Keeps the host both as an Activity, used for contexts, toasts and dialogs, and as the
     * callback target.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity){
            mActivity = (Activity) context;
        }

        if (context instanceof fragmentWarning) {
            mCallback = (fragmentWarning) context;
        }
    }

    /**
     * Requires arguments, so the fragment must be created through newInstance. Missing keys fall
     * back to defaults: a fixed county code, smart search "Y", type "all", identity 0, the four
     * yes/no flags "N", the lucky sort order and descending direction.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        keyWord = getArguments().getString("qs", "");
        countyCode = getArguments().getString("countyCode", "039");
        townshipCode = getArguments().getString("townshipCode", "");
        priceUp = getArguments().getString("C01", "");
        priceDown = getArguments().getString("C02", "");
        roomUp = getArguments().getString("D01", "");
        roomDown = getArguments().getString("D02", "");
        groundUp = getArguments().getString("E01", "");
        groundDown = getArguments().getString("E02", "");
        floorUp = getArguments().getString("F01", "");
        floorDown = getArguments().getString("F02", "");
        smart = getArguments().getString("K03", "Y");
        type = getArguments().getString("B0", "all");
        identity = getArguments().getInt("I01", 0);
        pet = getArguments().getString("P01", "N");
        cook = getArguments().getString("K01", "N");
        census = getArguments().getString("U01", "N");
        term = getArguments().getString("T01", "N");
        userID = getArguments().getString("userID", "");

        sequence = getArguments().getInt("sequence", R.id.action_sequence_lucky);
        upDown = getArguments().getBoolean("upDown", false);

        // Paging starts at row 0 with no ads counted. The lists are created once here and then
        // reused for the fragment's whole life.
        scrollIntent = true;
        flagLoading = false;
        listEnd = false;
        endDisplay = false;
        adCount = 0;
        listPoint = 0;
        listScrollStatus = 0;
        countyID = 0;
        hohiName = new ArrayList<>();
        hohiUrl = new ArrayList<>();
        hohiPrice = new ArrayList<>();
        hohiCounty = new ArrayList<>();
        hohiGround = new ArrayList<>();
        hohiMark = new ArrayList<>();
        hohis = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view=inflater.inflate(R.layout.object_recycler, container, false);

        scrollInfo = (TextView) view.findViewById(R.id.scrollInfo);
        warning = (ImageView) view.findViewById(R.id.warning);
        clearRequirement = (Button) view.findViewById(R.id.clearRequirement);
        changeRequirement = (Button) view.findViewById(R.id.changeRequirement);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        // Runs before the first request so that URL holds the initial query and the activity
        // already shows the criteria chips.
        urlRefresh();

        // The handler keeps only a weak reference to the activity; the cast requires the host to
        // be a RentActivity.
        handler = new RentScrollInfoHandler((RentActivity)mActivity);

        recyclerView.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(6));

        // Scroll events drive three things: the counter overlay, its hide countdown, and loading
        // the next page.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // A countdown starts only once scrolling has stopped, the counter is showing and
                // none is pending. With the one-second ticks in createTimer, the hide message goes
                // out about one second after the list settles.
                if((newState == RecyclerView.SCROLL_STATE_IDLE) && (timer == null) && (scrollInfo.getVisibility() == View.VISIBLE)){

                    createTimer();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Any movement cancels a pending countdown, so the counter is never hidden in the
                // middle of a scroll.
                if(timer != null) {
                    timer.cancel();
                    timer = null;
                    sec = 0;
                }

                // A single callback that moves more than 80 pixels in either direction brings the
                // counter back.
                if(Math.abs(dy) > 80){
                    if(scrollInfo.getVisibility() == View.GONE){

                        openInfoArea();
                    }
                }

                // This comparison is equivalent to dy > 0. When the direction reverses, the
                // counter closes and its countdown is dropped; repeated moves in the same
                // direction change nothing here. A dy of 0 counts as upward.
                if((listScrollStatus + dy) > listScrollStatus){
                    if(scrollIntent == true){

                    }else{
                        closeInfoArea();

                        if(timer != null) {
                            timer.cancel();
                            timer = null;
                            sec = 0;
                        }
                    }

                    scrollIntent = true;
                }else{
                    if(scrollIntent == true){
                        closeInfoArea();

                        if(timer != null) {
                            timer.cancel();
                            timer = null;
                            sec = 0;
                        }
                    }

                    scrollIntent = false;
                }

                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();

                // Ad rows are subtracted so the counter counts only ordinary results. For example,
                // last visible position 24, 2 ads loaded and 130 total gives "23/130". adCount
                // includes ads anywhere in the loaded list, not only those above.
                if(scrollInfo.getVisibility() == View.VISIBLE){
                    scrollInfo.setText(String.valueOf(lastVisibleItemPosition + 1 - adCount)
                            + "/" + String.valueOf(scrollCNT));
                }

                // The next page loads on a downward scroll once the last item is on screen. For
                // example, first visible 15, 5 children and 20 items gives 15 + 5 == 20. The
                // non-zero check skips an empty list.
                if (dy > 0) {
                    if (
                            ( (firstVisibleItemPosition + visibleItemCount) == totalItemCount )
                                    && (totalItemCount != 0)
                            ) {

                        if (!flagLoading) {
                            if (!listEnd) {
                                flagLoading = true;
                                listLoadMore();
                            }
                        }

                        // After the last page, each later arrival at the bottom would retry this
                        // block, but endDisplay limits the "no more results" toast to once per
                        // search.
                        if (listEnd && !endDisplay) {
                            endDisplay = true;
                            Toast.makeText(mActivity, "已無更多結果。", Toast.LENGTH_LONG).show();
                        }
                    }
                }

                listScrollStatus = listScrollStatus + dy;
            }
        });

        // The position indexes hohis directly, which lines up with the adapter because ad rows are
        // stored in the same lists. The detail URL carries the row's HI00–HI04 fields, the user
        // and device IDs, and the bid value when the row is an ad.
        listener = new HouseViewRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Bundle bundle = new Bundle();
                Intent intent = new Intent();
                String url = getResources().getString(R.string.Server_URL)
                        + getResources().getString(R.string.rent_json);

                try {
                    url += "?A0=" + hohis.get(position).getString("HI00");
                    url += "&A1=" + hohis.get(position).getString("HI01");
                    url += "&companyCode=" + hohis.get(position).getString("HI02");
                    url += "&sellerCode=" + hohis.get(position).getString("HI03");
                    url += "&ID=" + hohis.get(position).getString("HI04");
                    url += "&userID=" + userID;
                    url += "&deviceID=" + DeviceStatus.getUniqueID(mActivity);
                    if(hohis.get(position).has("bid")){
                        url += "&bid=" + hohis.get(position).getString("bid");
                    }

                    bundle.putString("00", hohis.get(position).getString("HI00"));
                    bundle.putString("01", hohis.get(position).getString("HI01"));
                    bundle.putString("02", hohis.get(position).getString("HI02"));
                    bundle.putString("03", hohis.get(position).getString("HI03"));
                    bundle.putString("04", hohis.get(position).getString("HI04"));

                    // The map flag is false when either HI92 or HI93 is empty or "0". If any field
                    // is missing, the JSONException skips the remaining entries, but the detail
                    // screen still opens with the URL built so far.
                    if(
                            (hohis.get(position).getString("HI92").equals(""))
                                    || (hohis.get(position).getString("HI93").equals(""))
                                    || (hohis.get(position).getString("HI92").equals("0"))
                                    || (hohis.get(position).getString("HI93").equals("0"))
                            ){
                        bundle.putBoolean("map", false);
                    }else{
                        bundle.putBoolean("map", true);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                bundle.putString("URL", url);
                bundle.putInt("TYPE", 2);
                intent.putExtras(bundle);
                intent.setClass(mActivity, DetailActivity.class);
                startActivityForResult(intent, 0);
            }
        };

        // Both empty-state buttons only delegate to the host, which decides how to reset or
        // re-enter the search.
        clearRequirement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCallback.clearAndRefreshList();
            }
        });

        changeRequirement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCallback.toSearchActivity();
            }
        });

        // Issues the first page request as soon as the view exists; the wait dialog it shows needs
        // mActivity from onAttach.
        taskExecute();

        return view;
    }

    /**
     * Packs a SearchRequirement into the same keys that onCreate reads back, so a recreated
     * fragment rebuilds the identical query from its arguments.
     */
    public static RentListFragment newInstance(SearchRequirement searchRequirement, String userID){
        RentListFragment fragment = new RentListFragment();

        Bundle bundle = new Bundle();
        bundle.putString("qs", searchRequirement.getKeyWord());
        bundle.putString("countyCode", searchRequirement.getCounty());
        bundle.putString("townshipCode", searchRequirement.getTownship());
        bundle.putString("C01", searchRequirement.getPriceUp());
        bundle.putString("C02", searchRequirement.getPriceDown());
        bundle.putString("D01", searchRequirement.getRoomUp());
        bundle.putString("D02", searchRequirement.getRoomDown());
        bundle.putString("E01", searchRequirement.getGroundUp());
        bundle.putString("E02", searchRequirement.getGroundDown());
        bundle.putString("F01", searchRequirement.getFloorUp());
        bundle.putString("F02", searchRequirement.getFloorDown());
        bundle.putString("K03", searchRequirement.getSmart());
        bundle.putString("B0", searchRequirement.getType());
        bundle.putInt("I01", searchRequirement.getIdentity());
        bundle.putString("P01", searchRequirement.getPet());
        bundle.putString("K01", searchRequirement.getCook());
        bundle.putString("U01", searchRequirement.getCensus());
        bundle.putString("T01", searchRequirement.getTerm());
        bundle.putInt("sequence", searchRequirement.getSequence());
        bundle.putBoolean("upDown", searchRequirement.getUpDown());
        bundle.putString("userID", userID);

        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * When offline, no request is made and the host shows its warning instead.
     */
    public void taskExecute(){
        if (NetworkStatusCheck.isNetworkConnected(mActivity)) {

            task = new RentNetworkStreamTask();
            task.execute();

        } else {
            mCallback.warningDialogCall();
        }
    }

    /**
     * Starts a fresh search. Clearing adapter makes the next result build a new adapter, replay
     * the layout animation and rebuild the swipe helper, and clearList resets paging to row 0.
     * Setting task to null only drops the reference; a request already running still finishes and
     * appends to the lists.
     */
    public void listLoad(SearchRequirement searchRequirement){
        if(task != null){
            task = null;
        }

        keyWord = searchRequirement.getKeyWord();
        countyCode = searchRequirement.getCounty();
        townshipCode = searchRequirement.getTownship();
        priceUp = searchRequirement.getPriceUp();
        priceDown = searchRequirement.getPriceDown();
        roomUp = searchRequirement.getRoomUp();
        roomDown = searchRequirement.getRoomDown();
        groundUp = searchRequirement.getGroundUp();
        groundDown = searchRequirement.getGroundDown();
        floorUp = searchRequirement.getFloorUp();
        floorDown = searchRequirement.getFloorDown();
        type = searchRequirement.getType();
        identity = searchRequirement.getIdentity();
        pet = searchRequirement.getPet();
        cook = searchRequirement.getCook();
        census = searchRequirement.getCensus();
        term = searchRequirement.getTerm();
        smart = searchRequirement.getSmart();

        sequence = searchRequirement.getSequence();
        upDown = searchRequirement.getUpDown();

        if(adapter != null){
            adapter = null;
        }

        clearList();

        urlRefresh();

        taskExecute();
    }

    /**
     * listPoint was already advanced by the previous onPostExecute, so the rebuilt URL's beginRow
     * points at the next page. The chips are sent again with unchanged criteria.
     */
    private void listLoadMore(){
        if(task != null){
            task = null;
        }

        urlRefresh();

        taskExecute();
    }

    /**
     * Builds the GET query in a fixed parameter order and collects one chip for each criterion
     * that differs from its neutral value, each with a numeric code the activity receives. Only qs
     * is URL-encoded; the other values are appended as they are. The county chip appears only when
     * the county differs from the user's default-county preference.
     */
    private void urlRefresh() {
        HouseTypeListObject houseTypeListObject = new HouseTypeListObject(mActivity, 2);
        List<SearchInfoButtonRecordObject> searchInfoButtons = new ArrayList<>();

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(DongshanRiver.getContext());
        String defaultCountyCode = settings.getString("pref_default_county", "");

        URL = getResources().getString(R.string.Server_URL)
                + getResources().getString(R.string.rent_json);

        URL += "?beginRow=" + Integer.toString(listPoint);

        URL += "&A1=" + countyCode;
        if(!countyCode.equals(defaultCountyCode)){
            searchInfoButtons.add(new SearchInfoButtonRecordObject(SearchActivity.countyCodeToName(countyCode), 0));
        }
        URL += "&A2=" + townshipCode;
        if(!townshipCode.equals("")) {
            searchInfoButtons.add(new SearchInfoButtonRecordObject(SearchActivity.townshipCodeToName(townshipCode), 1));
        }
        URL += "&C01=" + priceUp;
        URL += "&C02=" + priceDown;
        if((!priceUp.equals("")) || (!priceDown.equals(""))) {
            searchInfoButtons.add(new SearchInfoButtonRecordObject(SearchActivity.unlimitConversion(priceUp, priceDown, "元"), 2));
        }
        URL += "&D01=" + roomUp;
        URL += "&D02=" + roomDown;
        if((!roomUp.equals("")) || (!roomDown.equals(""))) {
            searchInfoButtons.add(new SearchInfoButtonRecordObject(SearchActivity.unlimitConversion(roomUp, roomDown, "房"), 3));
        }
        URL += "&E01=" + groundUp;
        URL += "&E02=" + groundDown;
        if((!groundUp.equals("")) || (!groundDown.equals(""))) {
            searchInfoButtons.add(new SearchInfoButtonRecordObject(SearchActivity.unlimitConversion(groundUp, groundDown, "坪"), 4));
        }
        URL += "&F01=" + floorUp;
        URL += "&F02=" + floorDown;
        if((!floorUp.equals("")) || (!floorDown.equals(""))) {
            searchInfoButtons.add(new SearchInfoButtonRecordObject(SearchActivity.floorCodeConversion(floorUp, floorDown), 15));
        }
        // type holds comma-separated codes that HouseTypeListObject converts for the URL; the
        // value "all" adds no chip.
        String[] typeCodes = type.split(",");
        URL += "&B0=" + houseTypeListObject.houseTypeToUrlForm(typeCodes);
        if(!type.equals("all")) {
            searchInfoButtons.add(new SearchInfoButtonRecordObject(SearchActivity.typeCodeConversion(type), 6));
        }
        URL += "&I01=" + Integer.toString(identity);
        if(identity != 0){
            searchInfoButtons.add(new SearchInfoButtonRecordObject("身份：" + SearchActivity.identityTypeToString(identity), 10));
        }
        URL += "&P01=" + pet;
        if(pet.equals("Y")) {
            searchInfoButtons.add(new SearchInfoButtonRecordObject("養寵物：有", 11));
        }
        URL += "&K01=" + cook;
        if(cook.equals("Y")) {
            searchInfoButtons.add(new SearchInfoButtonRecordObject("開伙：需要", 12));
        }
        URL += "&U01=" + census;
        if(census.equals("Y")) {
            searchInfoButtons.add(new SearchInfoButtonRecordObject("遷戶籍：需要", 13));
        }
        URL += "&T01=" + term;
        if(term.equals("Y")) {
            searchInfoButtons.add(new SearchInfoButtonRecordObject("短期租屋：是", 14));
        }
        URL += "&K03=" + smart;
        if(!smart.equals("Y")){
            searchInfoButtons.add(new SearchInfoButtonRecordObject("智慧搜尋：關閉", 8));
        }
        // Every Java platform must support UTF-8, so the catch branch is not reached in practice.
        try {
            URL += "&qs=" + URLEncoder.encode(keyWord, "UTF-8");

            if(!keyWord.equals("")) {
                searchInfoButtons.add(new SearchInfoButtonRecordObject("關鍵字：" + keyWord, 9));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        URL += "&S01=" + sequenceConvert(sequence);
        URL += "&S02=" + upDownConvert(upDown);

        // Casting null gives null, which the check below handles; a host that is not a
        // RentActivity would throw here.
        RentActivity rentActivity = (RentActivity)mActivity;

        if(rentActivity != null) {
            if(searchInfoButtons.isEmpty()) {
                rentActivity.setSearchInfo(null);
            }else{
                // Copies the chips into an array in the order they were added. An empty list sends
                // null instead of an empty array.
                SearchInfoButtonRecordObject[] array = new SearchInfoButtonRecordObject[searchInfoButtons.size()];

                for(int i = 0; i < searchInfoButtons.size(); i ++){
                    array[i] = searchInfoButtons.get(i);
                }

                rentActivity.setSearchInfo(array);
            }
        }
    }

    /**
     * Maps the selected sort menu item to a server column. Each pair of price or ground items maps
     * to one column, because direction travels separately as S02. Any other ID, including the
     * default lucky order, uses "HI135".
     */
    private String sequenceConvert(int sequence){
        String bySequence = "HI135";

        switch(sequence){
            case R.id.action_sequence_time:
                bySequence = "CRTDT";
                break;
            case R.id.action_sequence_time_c:
                bySequence = "CRTDT_C";
                break;
            case R.id.action_sequence_price_b:
            case R.id.action_sequence_price_s:
                bySequence = "HI63";
                break;
            case R.id.action_sequence_ground_b:
            case R.id.action_sequence_ground_s:
                bySequence = "HI08";
                break;
        }

        return bySequence;
    }

    /**
     * Sends "1" for one direction and an empty string for the other, so the URL then ends in
     * "S02=" with no value.
     */
    private String upDownConvert(boolean upDown){
        String asc = "";

        if(upDown){
            asc = "1";
        }

        return asc;
    }

    HouseViewRecyclerAdapter.OnItemClickListener listener;

    /**
     * Resets paging and scroll state. It clears the lists in place, so an adapter that still holds
     * them shows nothing after its next refresh.
     */
    private void clearList(){
        scrollIntent = true;
        listScrollStatus = 0;
        endDisplay = false;
        listEnd = false;
        listPoint = 0;
        adCount = 0;
        hohiName.clear();
        hohiUrl.clear();
        hohiPrice.clear();
        hohiCounty.clear();
        hohiGround.clear();
        hohiMark.clear();
        hohis.clear();
    }

    /**
     * One request per instance: onPreExecute shows a transparent, non-cancelable wait dialog that
     * only onPostExecute dismisses.
     */
    class RentNetworkStreamTask extends AsyncTask<Void, Void, String> {
        String[][] result_final;
        Dialog dialog;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            dialog = new Dialog(mActivity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.wait_dialog);
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.show();
        }
        @Override
        protected String doInBackground(Void... voids) {
            // The body is joined line by line without newlines, which JSON parsing tolerates. A
            // non-200 response leaves the result empty, and parsing it fails in onPostExecute.
            String result = new String("");
            HttpURLConnection con = null;

            try{
                URL url = new URL(URL);
                con = (HttpURLConnection)url.openConnection();
                con.setRequestMethod("GET");
                con.connect();

                if(con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(con.getInputStream()));
                    String line = reader.readLine();

                    while (line != null) {
                        result += line;
                        line = reader.readLine();
                    }

                    reader.close();
                }
            }catch(Exception e){
                // on failure, whatever was read so far is returned
            }finally{
                con.disconnect();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The screen was left meanwhile: without its activity the answer is dropped.
            if(getActivity() == null)
                return;

            // A parse failure is logged with the raw text, and the code after the try still runs,
            // so the adapter refresh, empty-state views and dialog dismissal happen anyway.
            try {
                JSONObject json = new JSONObject(result);
                JSONObject[] content;
                int ad = 0;

                if(json.has("content")) {
                    JSONArray jArray = json.getJSONArray("content");

                    content = new JSONObject[jArray.length()];

                    // The server is treated as returning pages of 20 rows; a shorter page marks
                    // the end of the results.
                    if(jArray.length() < 20){
                        listEnd = true;
                    }

                    for (int i = 0; i < jArray.length(); i++) {
                        content[i] = jArray.getJSONObject(i);

                        hohis.add(content[i]);

                        hohiName.add(content[i].getString("HI05"));
                        hohiCounty.add(DongshanRiver.countyCodeToName(content[i].getString("HI01"))
                                + " " + DongshanRiver.townshipCodeToName(content[i].getString("HI65")));
                        hohiGround.add(content[i].getString("HI08") + "坪");
                        hohiPrice.add(content[i].getString("HI63") + "元");

                        if (content[i].getString("HI31").equals("")) {
                            hohiUrl.add(getResources().getString(R.string.Server)
                                    + "images/left/no_photo_1.png");
                        } else {
                            hohiUrl.add(getResources().getString(R.string.Server)
                                    + "upload/IHOUSE/"
                                    + content[i].getString("HI01")
                                    + "/" + content[i].getString("HI02")
                                    + "/" + content[i].getString("HI03")
                                    + "/" + content[i].getString("HI31"));
                        }

                        if (content[i].getString("HI02").equals("MY319")) {
                            hohiMark.add(1);
                        } else {
                            hohiMark.add(0);
                        }

                        // listPoint is 0 only for the first row of a fresh search, so the total is
                        // stored and the "N results" toast shown once.
                        if (listPoint == 0) {
                            scrollCNT = Integer.parseInt(content[i].getString("CNT"));

                            Toast.makeText(mActivity, "共" + content[i].getString("CNT") + "筆結果", Toast.LENGTH_SHORT).show();
                        }

                        // During the loop, listPoint + adCount is the index of the current row.
                        // For example, after pages totalling listPoint 20 and adCount 2, the lists
                        // hold 22 rows and this row sits at index 22. The next row moves listPoint
                        // to 21, giving index 23.
                        if(content[i].has("bid")){
                            ad ++;

                            if(hohiMark.get(listPoint + adCount) == 1){
                                hohiMark.set(listPoint + adCount, 3);
                            }else{
                                hohiMark.set(listPoint + adCount, 2);
                            }
                        }

                        listPoint++;
                    }

                    // Taking ads back out keeps beginRow counting only ordinary rows. For example,
                    // 20 rows with 1 ad move listPoint from 20 to 40 and then to 39, and adCount
                    // from 2 to 3, so 39 + 3 = 42 rows are held.
                    if(ad > 0){
                        listPoint = listPoint - ad;
                        adCount = adCount + ad;
                    }
                }
            } catch (JSONException e) {
                Log.e("ds", result);
                e.printStackTrace();
            }

            // The first page of each search takes this branch: it sets the layout animation, click
            // listener and adapter, then detaches any previous helper and decoration so only one
            // swipe controller stays attached.
            if(adapter == null) {
                adapter = new HouseViewRecyclerAdapter(mActivity, hohiUrl,
                        hohiName, hohiCounty, hohiGround, hohiPrice, hohiMark);

                LayoutAnimationController animationController =
                        AnimationUtils.loadLayoutAnimation(recyclerView.getContext(), R.anim.list_load_in);
                recyclerView.setLayoutAnimation(animationController);

                if (listener != null) {
                    adapter.setOnItemClickListener(listener);
                }

                recyclerView.setAdapter(adapter);

                if (helper != null) {
                    helper.attachToRecyclerView(null);
                    helper = null;
                }

                if (itemDecoration != null) {
                    recyclerView.removeItemDecoration(itemDecoration);
                    itemDecoration = null;
                }

                if (swipeController != null) {
                    swipeController = null;
                }

                swipeController = new SwipeEggController(mActivity, new SwipeControllerActions() {
                    @Override
                    public void onRightClicked(int position) {
                        super.onRightClicked(position);
                        Toast.makeText(mActivity, "您找到我了！", Toast.LENGTH_SHORT).show();
                    }
                }, 319 + adCount);

                // This decoration hands the canvas to the swipe controller on every redraw so it
                // can paint what it draws during swipes; it must be added after the helper is
                // attached.
                itemDecoration = new RecyclerView.ItemDecoration() {
                    @Override
                    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                        swipeController.onDraw(c);
                    }
                };

                helper = new ItemTouchHelper(swipeController);
                helper.attachToRecyclerView(recyclerView);

                recyclerView.addItemDecoration(itemDecoration);
            }else{
                // Later pages appended rows to the shared lists, so a full refresh shows them
                // without replaying the animation.
                adapter.notifyDataSetChanged();
            }

            // With no rows, the warning image and both buttons appear, offering to clear or change
            // the criteria.
            if (hohis.size() > 0) {
                warning.setVisibility(View.INVISIBLE);
                clearRequirement.setVisibility(View.GONE);
                changeRequirement.setVisibility(View.GONE);
            } else {
                warning.setVisibility(View.VISIBLE);
                clearRequirement.setVisibility(View.VISIBLE);
                changeRequirement.setVisibility(View.VISIBLE);
            }

            dialog.dismiss();

            // Clearing the flag here allows the next bottom-of-list scroll to request another
            // page.
            if(flagLoading == true){
                flagLoading = false;
            }
        }
    }

    /**
     * Each call starts its own Timer thread, which cancels itself after the hide message is sent
     * and ends when scrolling cancels the task. Only the main thread sets or clears the timer
     * field.
     */
    public void createTimer() {
        // The task runs on the Timer thread at once and then every 1000 ms; handler.sendMessage
        // moves the hide back to the main thread.
        sec = 0;
        final Timer timer01 = new Timer();
        timer = new TimerTask() {
            @Override
            public boolean cancel() {
                timer01.cancel();
                return super.cancel();
            }

            @Override
            public void run() {
                sec++;

                // The first run makes sec 1 at 0 ms and the second makes it 2 at about 1000 ms, so
                // the message is sent one second after scheduling.
                if (sec == 2) {
                    sec = 0;
                    Message message = new Message();
                    message.what = 2;
                    handler.sendMessage(message);

                    cancel();

                    timer01.cancel(); // 中止timer01
                    timer01.purge();  // 清除timer01的timer排程
                }
            }
        };

        timer01.schedule(timer, 0, 1000);
    }

    /**
     * The view becomes visible at once while the cut-in animation plays; the listener does
     * nothing.
     */
    public void openInfoArea(){
        Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.object_list_info_cutin);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationStart(Animation animation) {}
        });

        scrollInfo.startAnimation(animation);
        scrollInfo.setVisibility(View.VISIBLE);
    }

    /**
     * When the counter is showing, it stays visible until the cut-out animation ends, then becomes
     * GONE and its gravity is reset to top-right. When it is hidden, only the gravity is reset.
     */
    public void closeInfoArea(){
        if(scrollInfo.getVisibility() == View.VISIBLE) {

            Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.object_list_item_cutout);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    scrollInfo.setVisibility(View.GONE);

                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) scrollInfo.getLayoutParams();
                    params.gravity = (Gravity.TOP | Gravity.RIGHT);
                    scrollInfo.setLayoutParams(params);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}

                @Override
                public void onAnimationStart(Animation animation) {}
            });

            scrollInfo.startAnimation(animation);
        }else{

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) scrollInfo.getLayoutParams();
            params.gravity = (Gravity.TOP | Gravity.RIGHT);
            scrollInfo.setLayoutParams(params);
        }
    }

    /**
     * A static handler with a weak reference keeps queued messages from holding the activity. It
     * reaches the fragment through the activity, so it acts on whichever fragment the activity
     * currently reports.
     */
    private static class RentScrollInfoHandler extends Handler {
        private final WeakReference<RentActivity> mActivity;

        public RentScrollInfoHandler(RentActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            RentActivity activity = mActivity.get();

            if (activity != null) {
                // Message 2 is the hide request sent by createTimer.
                if(msg.what == 2){

                    RentListFragment fragment = activity.getFragment();

                    if(fragment != null) {
                        fragment.closeInfoArea();
                    }
                }
            }
        }
    }

    /**
     * Only drops the reference; a request already started still completes, and onPostExecute
     * checks getActivity before touching the views.
     */
    @Override
    public void onStop() {
        super.onStop();
        if(task != null){
            task = null;
        }
    }

    /**
     * Empties the shared lists and resets paging state when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        clearList();
    }
}
