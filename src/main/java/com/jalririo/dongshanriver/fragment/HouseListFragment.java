/*
 * Fetches a paged list of house listings as JSON from the server and shows them in a RecyclerView,
 * loading the next page when the user scrolls to the bottom. Search criteria arrive through
 * fragment arguments built by newInstance, or later through listLoad. urlRefresh turns them and
 * the paging offset listPoint into the request URL and passes filter chips to HouseActivity.
 * taskExecute then starts HouseNetworkStreamTask, whose onPostExecute appends rows to parallel
 * lists that the adapter shares. A floating counter shows the scroll position over the server
 * total and is hidden by a Timer through the handler after scrolling stops. The host must be a
 * HouseActivity implementing fragmentWarning, because onCreateView casts it and the buttons and
 * offline path call it.
 */
package com.jalririo.dongshanriver.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalririo.dongshanriver.R;
import com.jalririo.dongshanriver.activity.DetailActivity;
import com.jalririo.dongshanriver.activity.HouseActivity;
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

public class HouseListFragment extends Fragment {
    /**
     * Created in onCreateView; receives message what == 2 from the Timer thread and closes the
     * info area on the main thread.
     */
    private Handler handler;

    /**
     * The hide countdown currently scheduled, or null when none runs; scroll callbacks cancel it
     * and null it so at most one is checked for before a new one starts.
     */
    private TimerTask timer;
    /**
     * Seconds counted by the timer task; reset to 0 whenever a countdown is cancelled or fires.
     */
    int sec;

    ImageView warning;
    Button clearRequirement;
    Button changeRequirement;
    /**
     * True when the last scroll had a positive dy, false otherwise; a change of direction closes
     * the counter.
     */
    boolean scrollIntent;
    TextView scrollInfo;
    RecyclerView recyclerView;
    /**
     * These three are built together when the adapter is first created and replaced together when
     * a new adapter is built.
     */
    private RecyclerView.ItemDecoration itemDecoration;
    private SwipeEggController swipeController;
    private ItemTouchHelper helper;

    /**
     * Built once from the first page's result; later pages only call notifyDataSetChanged because
     * it holds the same list objects.
     */
    HouseViewRecyclerAdapter adapter;
    HouseViewRecyclerAdapter.OnItemClickListener listener;

    Activity mActivity;

    /**
     * Null if the host does not implement fragmentWarning; every shown use calls it without a null
     * check.
     */
    fragmentWarning mCallback;

    HouseNetworkStreamTask task;

    /**
     * Rebuilt by urlRefresh before every fetch; read by doInBackground on the worker thread and
     * logged on JSON errors.
     */
    String URL;
    //total result count reported by the server
    int scrollCNT;
    /**
     * Set when the bottom is reached and a load-more starts; cleared at the end of onPostExecute,
     * so only one load-more runs at a time.
     */
    boolean flagLoading;
    /**
     * Set when a page returns fewer than 20 rows; stops further load-more requests until
     * clearList.
     */
    boolean listEnd;
    /**
     * Keeps the end-of-list toast to one showing per list.
     */
    boolean endDisplay;
    /**
     * Bid rows loaded so far; they take adapter positions but do not advance listPoint, so adCount
     * + listPoint always equals the number of rows held.
     */
    int adCount;
    /**
     * listPoint is the count of non-bid rows loaded and is sent as beginRow; listScrollStatus is
     * the summed dy since the last clear.
     */
    int listPoint, listScrollStatus;
    int countyID;

    //Search requirements--------------------------------------------------
    int sequence;
    /**
     * Sort direction, sent as S02 through upDownConvert.
     */
    boolean upDown;
    //Keyword and area
    String keyWord, countyCode, townshipCode;
    //Price
    String priceUp, priceDown;
    //Rooms
    String roomUp, roomDown;
    //Ground
    String groundUp, groundDown;
    //Building age
    String ageUp, ageDown;
    //Floor
    String floorUp, floorDown;
    //Court auction and smart search
    String law, smart;
    //Type
    String type;

    //List data-------------------------------------------------------------
    List<String> hohdName, hohdUrl, hohdPrice, hohdCounty, hohdGround;
    /**
     * Per-row marks for the adapter: 0 plain, 1 for one HD02 value, 2 bid, 3 bid with that HD02
     * value.
     */
    List<Integer> hohdMark;
    /**
     * Raw JSON per row; index i in every list here is adapter position i, and the click handler
     * reads the row by position.
     */
    List<JSONObject> hohds;


    @Override
    public void onAttach(Context context) {
        // mActivity and mCallback are taken from the context here, before onCreate and
        // onCreateView use them.
        super.onAttach(context);

        if(context instanceof Activity){
            mActivity = (Activity) context;
        }

        if(context instanceof fragmentWarning){
            mCallback = (fragmentWarning) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // getArguments must be non-null, so the fragment has to be made through newInstance or
        // given arguments; missing keys fall back to the defaults shown, such as "Y" for law and
        // smart and "all" for type.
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

        ageUp = getArguments().getString("O01", "");
        ageDown = getArguments().getString("O02", "");

        floorUp = getArguments().getString("F01", "");
        floorDown = getArguments().getString("F02", "");

        law = getArguments().getString("L01", "Y");
        smart = getArguments().getString("K03", "Y");

        type = getArguments().getString("B0", "all");

        // action_sequence_lucky has no case in sequenceConvert, so the default sort column is
        // used.
        sequence = getArguments().getInt("sequence", R.id.action_sequence_lucky);
        upDown = getArguments().getBoolean("upDown", false);

        // Same starting state that clearList restores for a new search.
        scrollIntent = true;
        flagLoading = false;
        listEnd = false;
        endDisplay = false;
        adCount = 0;
        listPoint = 0;
        listScrollStatus = 0;
        countyID = 0;

        hohdName = new ArrayList<>();
        hohdUrl = new ArrayList<>();
        hohdPrice = new ArrayList<>();
        hohdCounty = new ArrayList<>();
        hohdGround = new ArrayList<>();
        hohdMark = new ArrayList<>();
        hohds = new ArrayList<>();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.object_recycler, container, false);

        scrollInfo = layout.findViewById(R.id.scrollInfo);
        warning = layout.findViewById(R.id.warning);
        clearRequirement = layout.findViewById(R.id.clearRequirement);
        changeRequirement = layout.findViewById(R.id.changeRequirement);
        recyclerView = layout.findViewById(R.id.recyclerView);

        // Must run before taskExecute below, since the task reads URL when it starts.
        urlRefresh();
        // Throws ClassCastException if the host is not a HouseActivity.
        handler = new HouseScrollInfoHandler((HouseActivity) mActivity);

        recyclerView.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(6));

        // Handles the floating counter and triggers paging as the list moves.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);

                        // When scrolling stops with the counter shown and no countdown running,
                        // start the countdown that hides it.
                        if(RecyclerView.SCROLL_STATE_IDLE == newState){
                            if(null == timer && scrollInfo.getVisibility() == ImageView.VISIBLE){
                                createTimer();
                            }
                        }
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);

                        // Any movement cancels a pending hide, so the counter only hides after the
                        // list has been still.
                        if(null != timer){
                            timer.cancel();
                            timer = null;
                            sec = 0;
                        }

                        // A jump of more than 80 px in one callback brings the hidden counter
                        // back.
                        if(Math.abs(dy) > 80 && scrollInfo.getVisibility() == ImageView.GONE){
                            openInfoArea();
                        }

                        // Equivalent to dy > 0. Example: previous dy -30 set scrollIntent false;
                        // now dy +10 closes the counter and sets it true.
                        if(listScrollStatus + dy > listScrollStatus){
                            if(!scrollIntent){
                                closeInfoArea();

                                if(null != timer){
                                    timer.cancel();
                                    timer = null;
                                    sec = 0;
                                }
                            }
                            scrollIntent = true;
                        }
                        else{
                            // Covers dy <= 0, including a zero-dy callback.
                            if(scrollIntent){
                                closeInfoArea();

                                if(null != timer){
                                    timer.cancel();
                                    timer = null;
                                    sec = 0;
                                }
                            }
                            scrollIntent = false;
                        }

                        int firstVisiblePos = layoutManager.findFirstVisibleItemPosition();
                        int vCNT = layoutManager.getChildCount();
                        int totalCNT = layoutManager.getItemCount();
                        int lastVisiblePos = layoutManager.findLastVisibleItemPosition();

                        // Shows the count up to the last visible row minus the bid rows loaded so
                        // far, over the server total. For example, position 24 with adCount 2
                        // reads "23/" followed by scrollCNT.
                        if(scrollInfo.getVisibility() == RecyclerView.VISIBLE){
                            scrollInfo.setText(lastVisiblePos + 1 - adCount + "/" + String.valueOf(scrollCNT));
                        }

                        // Paging is only checked while moving down, so an up scroll at the end
                        // never loads more.
                        if(dy > 0)//判断RecyclerView的状态 是向下滚动，且已经达到底部 
                        {
                            boolean bottom = false;

                            // Bottom when first visible plus visible children reaches the item
                            // count, e.g. first 15 plus 5 visible of 20 items; totalCNT != 0 keeps
                            // an empty list from counting as bottom.
                            if((firstVisiblePos + vCNT) == totalCNT && totalCNT != 0){
                                bottom = true;
                            }

                            if(bottom)
                            {
                                if(!flagLoading && !listEnd){//在启动本次执行前已完成前次加载，且非最后一页时（未结束载入）
                                    // Set before listLoadMore so further scroll callbacks during
                                    // the fetch skip this branch.
                                    flagLoading = true;
                                    listLoadMore();
                                }

                                // Reached after listEnd, when the last short page has been added
                                // and the user hits the bottom again.
                                if(listEnd && !endDisplay){
                                    endDisplay = true;
                                    Toast.makeText(mActivity,"已無更多結果。",Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                        // Summed only after the direction check above, which compares against the
                        // value before this dy.
                        listScrollStatus += dy;
                    }
                });

        // Built here but attached only when onPostExecute creates the adapter.
        listener = new HouseViewRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                //取得Data
                Bundle bundle = new Bundle();
                Intent intent = new Intent();
                // Detail request URL built from the clicked row's HD00 to HD04, the device ID and,
                // for bid rows, the bid value.
                String url = getResources().getString(R.string.Server_URL) + getResources().getString(R.string.house_json);

                try {
                    // getString throws JSONException for a missing key; the URL built so far is
                    // still sent and no map flag goes into the bundle.
                    url += "?A0=" + hohds.get(position).getString("HD00");
                    url += "&A1=" + hohds.get(position).getString("HD01");
                    url += "&companyCode=" + hohds.get(position).getString("HD02");
                    url += "&sellerCode=" + hohds.get(position).getString("HD03");

                    url += "&ID=" + hohds.get(position).getString("HD04");
                    url += "&deviceID=" + DeviceStatus.getUniqueID(mActivity);//DEVICE_ID

                    if(hohds.get(position).has("bid")){
                        url += "&bid=" + hohds.get(position).getString("bid");
                    }

                    // The same identifiers go to DetailActivity in the bundle under keys 00 to 04.
                    bundle.putString("00",hohds.get(position).getString("HD00"));
                    bundle.putString("01",hohds.get(position).getString("HD01"));
                    bundle.putString("02",hohds.get(position).getString("HD02"));
                    bundle.putString("03",hohds.get(position).getString("HD03"));

                    bundle.putString("04",hohds.get(position).getString("HD04"));

                    //map only when HD92 and HD93 are set and non-zero
                    if(!hohds.get(position).getString("HD92").equals("")
                            && !hohds.get(position).getString("HD93").equals("")
                            && !hohds.get(position).getString("HD92").equals("0")
                            && !hohds.get(position).getString("HD93").equals("0")){
                        bundle.putBoolean("map", true);
                    }
                    else{
                        bundle.putBoolean("map", false);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Put even when parsing above failed, so DetailActivity always gets a URL and TYPE
                // 0.
                bundle.putString("URL",url);
                bundle.putInt("TYPE",0);
                intent.putExtras(bundle);

                intent.setClass(mActivity, DetailActivity.class);
                // Called on the fragment, so the result comes back to this fragment rather than
                // directly to the activity.
                startActivityForResult(intent, 0);
            }
        };

        clearRequirement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host decides how to clear the filters and reload.
                mCallback.clearAndRefreshList();
            }
        });

        changeRequirement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.toSearchActivity();
            }
        });


        taskExecute();

        return layout;
    }

    /**
     * Callbacks the host activity must provide: clear filters and reload, open the search screen,
     * and show the offline warning.
     */
    public interface fragmentWarning{

        void clearAndRefreshList();

        void toSearchActivity();

        void warningDialogCall();
    }

    /**
     * Packs each SearchRequirement field under the same keys onCreate reads, so the two must be
     * changed together.
     */
    public static HouseListFragment newInstance(SearchRequirement searchRequirement, String countyCode){
        HouseListFragment fragment = new HouseListFragment();

        Bundle args = new Bundle();

        //Key Word
        args.putString("qs", searchRequirement.getKeyWord());
        //County
        args.putString("countyCode", searchRequirement.getCounty());
        //Township
        args.putString("townshipCode", searchRequirement.getTownship());
        //Price
        args.putString("C01", searchRequirement.getPriceUp());
        args.putString("C02", searchRequirement.getPriceDown());
        //Room
        args.putString("D01", searchRequirement.getRoomUp());
        args.putString("D02", searchRequirement.getRoomDown());
        //Ground
        args.putString("E01", searchRequirement.getGroundUp());
        args.putString("E02", searchRequirement.getGroundDown());
        //Building Age
        args.putString("O01", searchRequirement.getAgeUp());
        args.putString("O02", searchRequirement.getAgeDown());
        //Floor of Apartment
        args.putString("F01", searchRequirement.getFloorUp());
        args.putString("F02", searchRequirement.getFloorDown());
        //Law
        args.putString("L01", searchRequirement.getLaw());
        //Smart Search
        args.putString("K03", searchRequirement.getSmart());
        //Type
        args.putString("B0", searchRequirement.getType());

        //Type
        args.putString("B0", searchRequirement.getType());

        //Sequence
        args.putInt("sequence", searchRequirement.getSequence());
        //UpDown
        args.putBoolean("upDown", searchRequirement.getUpDown());

        // Arguments must be set before the fragment is attached, as onCreate reads them.
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Offline, no task starts and the host shows its warning dialog instead.
     */
    public void taskExecute(){

        if(NetworkStatusCheck.isNetworkConnected(mActivity)){
            task = new HouseNetworkStreamTask();
            task.execute();
        }
        else{
            mCallback.warningDialogCall();
        }
    }

    /**
     * Replaces every criterion, resets paging and lists, rebuilds the URL and fetches the first
     * page; a null adapter makes the next onPostExecute build a new adapter and swipe helpers.
     */
    public void listLoad(SearchRequirement searchRequirement){

        if(null != task){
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

        ageUp = searchRequirement.getAgeUp();
        ageDown = searchRequirement.getAgeDown();

        floorUp = searchRequirement.getFloorUp();
        floorDown = searchRequirement.getFloorDown();

        type = searchRequirement.getType();

        law = searchRequirement.getLaw();
        smart = searchRequirement.getSmart();

        sequence = searchRequirement.getSequence();
        upDown = searchRequirement.getUpDown();

        if(null != adapter){
            adapter = null;
        }

        // Must precede urlRefresh so beginRow is sent as 0.
        clearList();

        urlRefresh();

        taskExecute();
    }

    /**
     * Keeps current criteria and asks for the rows after the current listPoint.
     */
    private void listLoadMore(){
        if(null != task){
            task = null;
        }

        urlRefresh();

        taskExecute();
    }

    /**
     * Appends every parameter, even empty ones, and records a chip only for values that differ
     * from the unfiltered case; each chip carries an index 0 to 9, or 15 for floor.
     */
    private void urlRefresh(){
        HouseTypeListObject houseTypeListObject = new HouseTypeListObject(mActivity,0);
        //fragment search info arraylist
        List<SearchInfoButtonRecordObject> searchInfoObjectList = new ArrayList<>();

        // The county chip is shown only when the searched county differs from this preference.
        String defaultCounty = PreferenceManager.getDefaultSharedPreferences(DongshanRiver.getContext())
                .getString("pref_default_county", "");

        URL = getResources().getString(R.string.Server_URL) + getResources().getString(R.string.house_json);

        // Example: a first page of 20 rows with 2 bids leaves listPoint 18 and adCount 2, so the
        // next request sends beginRow=18.
        URL += "?beginRow=" + Integer.toString(listPoint);//Begin Row
        URL += "&A1=" + countyCode;

        if(!countyCode.equals(defaultCounty)){
            searchInfoObjectList.add(new SearchInfoButtonRecordObject(SearchActivity.countyCodeToName(countyCode)
                    ,0));
        }

        URL += "&A2=" + townshipCode;

        if(!townshipCode.equals("")){
            searchInfoObjectList.add(new SearchInfoButtonRecordObject(SearchActivity.townshipCodeToName(townshipCode)
                    ,1));
        }

        //Price
        URL += "&C01=" + priceUp;
        URL += "&C02=" + priceDown;
        if(!priceUp.equals("") || !priceDown.equals("")){
            searchInfoObjectList.add(new SearchInfoButtonRecordObject(SearchActivity.unlimitConversion(
                    priceUp
                    ,priceDown
                    ,"萬")
                    ,2));
        }

        //Rooms
        URL += "&D01=" + roomUp;
        URL += "&D02=" + roomDown;
        if(!roomUp.equals("") || !roomDown.equals("")){
            searchInfoObjectList.add(new SearchInfoButtonRecordObject(SearchActivity.unlimitConversion(
                    roomUp
                    ,roomDown
                    ,"房")
                    ,3));
        }

        //Ground
        URL += "&E01=" + groundUp;
        URL += "&E02=" + groundDown;
        if(!groundUp.equals("") || !groundDown.equals("")){
            searchInfoObjectList.add(new SearchInfoButtonRecordObject(SearchActivity.unlimitConversion(
                    groundUp
                    ,groundDown
                    ,"坪")
                    ,4));
        }

        //Building age
        URL += "&O01=" + ageUp;
        URL += "&O02=" + ageDown;
        if(!ageUp.equals("") || !ageDown.equals("")){
            searchInfoObjectList.add(new SearchInfoButtonRecordObject(SearchActivity.unlimitConversion(
                    ageUp
                    ,ageDown
                    ,"年")
                    ,5));
        }

        //Floor
        URL += "&F01=" + floorUp;
        URL += "&F02=" + floorDown;
        if(!floorUp.equals("") || !floorDown.equals("")){
            searchInfoObjectList.add(new SearchInfoButtonRecordObject(SearchActivity.floorCodeConversion(
                    floorUp
                    ,floorDown)
                    ,15));
        }

        //Type
        String[] typeCodes = type.split(",");
        // type is a comma-separated list of codes converted by HouseTypeListObject.
        URL += "&B0=" + houseTypeListObject.houseTypeToUrlForm(typeCodes);
        // "all" means no type filter, so no chip.
        if(!type.equals("all")){
            searchInfoObjectList.add(new SearchInfoButtonRecordObject(SearchActivity.typeCodeConversion(type)
                    ,6));
        }

        //L01法拍
        URL += "&L01=" + law;
        // Only a value other than "Y" gets a chip.
        if(!law.equals("Y")){
            searchInfoObjectList.add(new SearchInfoButtonRecordObject("法拍："+"關閉"
                    ,7));
        }

        //K03智慧搜尋
        URL += "&K03=" + smart;
        if(!smart.equals("Y")){
            searchInfoObjectList.add(new SearchInfoButtonRecordObject("智慧搜尋："+"關閉"
                    ,8));
        }

        // Only the keyword is URL-encoded as UTF-8; the other values are appended as they are.
        try {
            //Keyword
            URL += "&qs=" + URLEncoder.encode(keyWord,"UTF-8");
            if(!keyWord.equals("")){
                searchInfoObjectList.add(new SearchInfoButtonRecordObject("關鍵字："+keyWord
                        ,9));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        //Sort order
        URL += "&S01=" + sequenceConvert(sequence);
        URL += "&S02=" + upDownConvert(upDown);

        //Pass the search info to the activity
        HouseActivity houseActivity = (HouseActivity) mActivity;
        if(null != houseActivity){
            // The list is copied into an array; an empty list sends null so the activity can clear
            // its chips.
            if(!searchInfoObjectList.isEmpty()){
                SearchInfoButtonRecordObject[] searchInfoButtonRecordObjects
                        = new SearchInfoButtonRecordObject[searchInfoObjectList.size()];

                for(int i = 0 ; i < searchInfoObjectList.size() ; i++){
                    searchInfoButtonRecordObjects[i] = searchInfoObjectList.get(i);
                }

                houseActivity.setSearchInfo(searchInfoButtonRecordObjects);
            }
            else{
                houseActivity.setSearchInfo(null);
            }
        }
    }

    /**
     * Lists are cleared in place because the adapter holds these same list objects.
     */
    private void clearList(){
        scrollIntent = true;
        listScrollStatus = 0;
        endDisplay = false;
        listEnd = false;
        listPoint = 0;
        adCount = 0;

        hohdName.clear();
        hohdUrl.clear();
        hohdPrice.clear();
        hohdCounty.clear();
        hohdGround.clear();
        hohdMark.clear();
        hohds.clear();
    }

    /**
     * Maps the sort menu item to a sort column; the b and s variants share a column and differ
     * only through upDown. Any other id uses the default column.
     */
    private String sequenceConvert(int checkedId){
        String convertResult = "HD135";
        switch (checkedId){
            case R.id.action_sequence_time:
                convertResult = "CRTDT";
                break;

            case R.id.action_sequence_time_c:
                convertResult = "CRTDT" + "_C";
                break;

            case R.id.action_sequence_price_b:
            case R.id.action_sequence_price_s:
                convertResult = "HD12";
                break;

            case R.id.action_sequence_ground_b:
            case R.id.action_sequence_ground_s:
                convertResult = "HD08";
                break;

            case R.id.action_sequence_ground_price_b:
            case R.id.action_sequence_ground_price_s:
                //地面单价
                convertResult = "HD94";
                break;

            default:
                convertResult = "HD135";
        }

        return convertResult;
    }

    /**
     * True sends "1", false sends an empty value.
     */
    private String upDownConvert(boolean upDown){
        String convertResult = "";
        if(upDown){
            convertResult = "1";
        }
        else{
            convertResult = "";
        }

        return convertResult;
    }

    /**
     * Shows a non-cancelable wait dialog, downloads URL on a worker thread, then parses and
     * appends rows on the main thread.
     */
    class HouseNetworkStreamTask extends AsyncTask<Void, Void, String> {
        String [][] result_final;
        Dialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Built on mActivity, so the task needs the fragment attached when it starts.
            dialog = new Dialog(mActivity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.wait_dialog);
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            URL url;
            HttpURLConnection connection = null;
            BufferedReader uriPage;
            String rawJSON, line;
            rawJSON = new String("");//初始化

            try{
                url = new URL(URL);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.connect();

                // A non-200 status returns the empty rawJSON, which onPostExecute fails to parse
                // and only logs.
                if(connection.getResponseCode()==HttpURLConnection.HTTP_OK){
                    //取得JSON字串
                    uriPage = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                    // readLine removes line terminators; JSON does not depend on them.
                    for(line = uriPage.readLine(); line != null; line = uriPage.readLine()) {
                        rawJSON += line;
                    }//end of for

                    uriPage.close();
                }
            }
            catch (Exception ex) {
                return rawJSON;
            }
            finally {
                connection.disconnect();
            }

            return rawJSON;
        }//doInBackground

        @Override
        protected void onPostExecute(String rawJSON) {
            super.onPostExecute(rawJSON);
            // The screen was left meanwhile: without its activity the answer is dropped.
            if(null == getActivity())
                return;
            try{
                // An empty string throws JSONException here; the adapter and warning steps below
                // still run.
                JSONObject jobj = new JSONObject(rawJSON);
                // A response without content adds no rows and leaves paging unchanged.
                if(jobj.has("content")){
                    JSONArray jArray = jobj.getJSONArray("content");

                    JSONObject[] jobjs = new JSONObject[jArray.length()];
                    int advCNT = 0;

                    // Pages are taken to hold 20 rows, so a shorter page marks the end.
                    if(jArray.length() < 20){
                        //列表尾
                        listEnd = true;
                    }

                    for(int j = 0 ; j < jArray.length() ; j++){
                        //取得索引j的JSONObject
                        jobjs[j] = jArray.getJSONObject(j);
                        hohds.add(jobjs[j]);

                        hohdName.add(jobjs[j].getString("HD05"));
                        hohdCounty.add(DongshanRiver.countyCodeToName(jobjs[j].getString("HD01"))
                                        + " "
                                        + DongshanRiver.townshipCodeToName(jobjs[j].getString("HD63"))
                        );
                        // HD16 equal to "Y" shows a fixed label in place of the HD08 size.
                        if(jobjs[j].getString("HD16").equals("Y")){
                            hohdGround.add("未保存登記");
                        }else {
                            hohdGround.add(jobjs[j].getString("HD08") + "坪");
                        }
                        hohdPrice.add(jobjs[j].getString("HD12u"));
                        // An empty HD31 uses the placeholder image; otherwise the path is built
                        // from HD01, HD02, HD03 and HD31.
                        if(jobjs[j].getString("HD31").equals("")){
                            hohdUrl.add(getResources().getString(R.string.Server)+ "images/left/no_photo_1.png");
                        }else {
                            hohdUrl.add(getResources().getString(R.string.Server) + "upload/IHOUSE/" + jobjs[j].getString("HD01") + "/" + jobjs[j].getString("HD02") + "/" + jobjs[j].getString("HD03") + "/" + jobjs[j].getString("HD31"));
                        }

                        // Mark 1 depends only on HD02 equalling that literal.
                        if(jobjs[j].getString("HD02").equals("MY319")){
                            hohdMark.add(1);
                        }
                        else{
                            hohdMark.add(0);
                        }

                        //first page: total count
                        if(listPoint == 0){
                            // listPoint grows for each row, so this runs only for the first row of
                            // the first page and the count toast appears once.
                            scrollCNT = Integer.parseInt(jobjs[j].getString("CNT"));
                            Toast.makeText(mActivity,"共"+ jobjs[j].getString("CNT") + "筆結果",Toast.LENGTH_SHORT).show();
                        }

                        //bid items: mark 1 becomes 3, otherwise 2
                        if(jobjs[j].has("bid")){
                            advCNT++;
                            // adCount + listPoint is the row just added. Example: adCount 2,
                            // listPoint 18 before the page; at j = 3 listPoint is 21, so index 23
                            // is the fourth new row.
                            if(hohdMark.get(adCount + listPoint) == 1){
                                hohdMark.set(adCount + listPoint, 3);
                            }
                            else{
                                hohdMark.set(adCount + listPoint, 2);
                            }
                        }

                        listPoint++;
                    }

                    //bid items do not count toward the next begin row
                    if(advCNT > 0){
                        // Example: 20 rows with 3 bids take listPoint from 0 to 17 and adCount
                        // from 0 to 3.
                        listPoint -=advCNT;
                        adCount +=advCNT;
                    }
                }
            }//end of try
            catch (JSONException ex){
                // Logs the request URL that produced bad JSON.
                Log.e("ds",URL);
                ex.printStackTrace();
            }

            // Only the first result after construction or listLoad builds the adapter.
            if(null == adapter){
                adapter = new HouseViewRecyclerAdapter(
                        mActivity,
                        hohdUrl,
                        hohdName,
                        hohdCounty,
                        hohdGround,
                        hohdPrice,
                        hohdMark
                );

                LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(
                        recyclerView.getContext(),
                        R.anim.list_load_in
                );
                // The load-in animation is set only when the adapter is new.
                recyclerView.setLayoutAnimation(controller);

                if(null != listener){
                    adapter.setOnItemClickListener(listener);
                }

                recyclerView.setAdapter(adapter);

                // Old swipe helper and decoration are removed first so a new search does not stack
                // them on the view.
                if(null != helper){
                    helper.attachToRecyclerView(null);
                    helper = null;
                }

                if(null != itemDecoration){
                    recyclerView.removeItemDecoration(itemDecoration);
                    itemDecoration = null;
                }

                if(null != swipeController){
                    swipeController = null;
                }

                // The controller is given adCount + 319, using adCount as it stands after this
                // page.
                swipeController = new SwipeEggController(mActivity, new SwipeControllerActions() {
                    @Override
                    public void onRightClicked(int position) {
                        super.onRightClicked(position);
                        Toast.makeText(mActivity,"您找到我了！",Toast.LENGTH_SHORT).show();

                    }
                }, adCount + 319);
                // The decoration's onDraw hands the canvas to the swipe controller so it draws
                // while the list draws.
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
                // The lists were appended in place, so a full refresh shows the new rows.
                adapter.notifyDataSetChanged();
            }

            // With no rows, the warning image and both requirement buttons appear so the user can
            // change or clear the search.
            if(hohds.size() > 0){
                warning.setVisibility(ImageView.INVISIBLE);
                clearRequirement.setVisibility(Button.GONE);
                changeRequirement.setVisibility(Button.GONE);
            }
            else{
                warning.setVisibility(ImageView.VISIBLE);
                clearRequirement.setVisibility(Button.VISIBLE);
                changeRequirement.setVisibility(Button.VISIBLE);
            }

            // Reached on both success and parse failure.
            dialog.dismiss();

            // Clearing here lets the next bottom reach start another page.
            if(flagLoading)
                flagLoading = false;
            return;
        }
    }

    /**
     * Counts seconds on the Timer thread, with the first tick at 0 ms. sec reaches 2 at the tick
     * 1000 ms later, so the info area closes about one second after scrolling stops. The view
     * change goes through the handler because TimerTask runs off the main thread. Only the main
     * thread sets or clears the timer field; cancelling the task also ends its Timer's thread.
     */
    public void createTimer(){
        // Each new countdown starts from zero.
        sec = 0;
        Timer timerPlus = new Timer();

        // The new TimerTask is stored in the timer field as it is scheduled, so scroll callbacks
        // can cancel it.
        timerPlus.schedule(
               timer = new TimerTask() {
                          @Override
                          public boolean cancel() {
                              timerPlus.cancel();
                              return super.cancel();
                          }

                          @Override
                          public void run() {

                              sec++;

                              if(sec == 2){
                                  sec = 0;

                                  Message message = new Message();
                                  // The handler reacts only to what == 2.
                                  message.what = 2;

                                  handler.sendMessage(message);

                                  cancel();

                                  timerPlus.cancel();
                                  timerPlus.purge();
                              }
                          }
                      }
                , 0, 1000);
    }

    /**
     * Plays the cut-in animation and makes the counter visible; the listener does nothing.
     */
    public void openInfoArea(){
        Animation myAnimation = AnimationUtils.loadAnimation(mActivity,R.anim.object_list_info_cutin);

        myAnimation.setAnimationListener(new Animation.AnimationListener() {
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

        scrollInfo.startAnimation(myAnimation);
        scrollInfo.setVisibility(TextView.VISIBLE);
    }

    /**
     * When visible, animate out and then hide; in both cases the counter's gravity is reset to
     * right and top.
     */
    public void closeInfoArea(){
        if(scrollInfo.getVisibility() == TextView.VISIBLE){
            Animation myAnimation = AnimationUtils.loadAnimation(mActivity,R.anim.object_list_item_cutout);

            myAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Runs after the cut-out animation, so the counter stays visible while it
                    // plays.
                    scrollInfo.setVisibility(TextView.GONE);

                    FrameLayout.LayoutParams layoutParams =
                            (FrameLayout.LayoutParams) scrollInfo.getLayoutParams();
                    layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
                    scrollInfo.setLayoutParams(layoutParams);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            scrollInfo.startAnimation(myAnimation);
        }
        else{
            FrameLayout.LayoutParams layoutParams =
                    (FrameLayout.LayoutParams) scrollInfo.getLayoutParams();
            layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
            scrollInfo.setLayoutParams(layoutParams);
        }
    }

    /**
     * Holds the activity weakly; once it is gone, messages do nothing.
     */
    private static class HouseScrollInfoHandler extends Handler {
        private final WeakReference<HouseActivity> mActivity;

        public HouseScrollInfoHandler(HouseActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            HouseActivity activity = mActivity.get();
            if (activity != null) {
                if (msg.what == 2) {
                    // Closes the info area on whichever fragment the activity returns.
                    HouseListFragment fragment = activity.getFragment();
                    if(null != fragment){
                        fragment.closeInfoArea();
                    }
                }
            }
        }
    }

    @Override
    public void onStop() {
        // Only the reference is dropped; a fetch already running still reaches onPostExecute,
        // which returns early when the fragment has no activity.
        super.onStop();
        if(null != task)
            task = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Empties the shared row lists and resets paging along with the fragment.
        clearList();
    }

}
