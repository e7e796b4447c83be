/*
 * Shows a paged list of land listings downloaded as JSON and opens a detail screen for a tapped
 * row. Criteria come from the arguments set by newInstance or from listLoad. urlRefresh turns them
 * into the request URL and into search chips on the host LandActivity, then taskExecute runs
 * LandNetworkStreamTask, whose onPostExecute appends rows to parallel lists shown by
 * HouseViewRecyclerAdapter. The scroll listener requests the next page at the bottom and drives a
 * position counter that a Timer and handler hide after idling. urlRefresh must run before each
 * task, because the task reads the URL field.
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
import com.jalririo.dongshanriver.activity.LandActivity;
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

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link LandListFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class LandListFragment extends Fragment {
    RecyclerView recyclerView;
    android.app.Activity mActivity;
    HouseViewRecyclerAdapter adapter;
    HouseViewRecyclerAdapter.OnItemClickListener listener;
    /**
     * Latest download task, created afresh by each taskExecute call because an AsyncTask instance
     * can execute only once.
     */
    LandNetworkStreamTask task;
    LandListFragment.fragmentWarning mCallback;
    /**
     * Request URL rebuilt by urlRefresh and read by the task's doInBackground. Its beginRow comes
     * from listPoint, so it must be rebuilt after each page to ask for the next one.
     */
    String URL;
    int sequence;                                   //排序
    boolean upDown;                                 //排序正逆
    String keyWord;                                 //關鍵字
    String townshipCode;                            //鄉鎮市區
    String priceUp;                                 //價錢上限
    String priceDown;                               //價錢下限
    String groundUp;                                //坪數上限
    String groundDown;                              //坪數下限
    String type;                                    //種類
    String law;                                     //法拍
    String smart;                                   //智慧搜尋
    int countyID;                                   //縣市代碼
    /**
     * Count of non-ad rows loaded so far, sent as beginRow. After a 20-row page holding 2 ads it
     * is 18, so the next request starts at row 18.
     */
    int listPoint;
    /**
     * Sum of every dy seen since the last clearList, that is the vertical scroll offset in pixels.
     */
    int listScrollStatus;                           //掃描list狀態
    /**
     * Ad rows (rows carrying a bid field) loaded so far. After each page, adCount plus listPoint
     * equals the size of the row lists.
     */
    int adCount;
    /**
     * True while a page request started by scrolling is in flight, so the bottom check does not
     * start a second one. It is cleared at the end of onPostExecute.
     */
    boolean flagLoading;                            //旗標記錄
    /**
     * Set once a page returns fewer than 20 rows. No further pages are requested until clearList
     * resets it.
     */
    boolean listEnd;                                //是否到底
    boolean endDisplay;                             //true已經做過到底顯示
    /**
     * Parallel display lists handed to the adapter. Entry i of each of them, of hohfMark and of
     * hohfs describes the same adapter position, ad rows included, so they must only grow
     * together.
     */
    List<String> hohfUrl, hohfName, hohfCounty, hohfPrice, hohfGround;
    /**
     * Badge code per row: 0 plain, 1 when HF02 equals the literal checked in onPostExecute, 2 for
     * an ad row, 3 for both.
     */
    List<Integer> hohfMark;
    /**
     * Raw JSON of each row, read by the click listener to build the detail URL and the map flag.
     */
    List<JSONObject> hohfs;
    String userID;
    Button clearRequirement;                    //清空及更改條件
    Button changeRequirement;                   //更改條件
    TextView scrollInfo;
    String countyCode;
    /**
     * Last scroll direction: true after a positive dy, false after a zero or negative one. A flip
     * closes the counter.
     */
    boolean scrollIntent;
    /**
     * Pending auto-hide task for the counter. onScrollStateChanged only schedules a new one while
     * this is null.
     */
    private TimerTask timer;
    private Handler handler;
    /**
     * Ticks counted by the timer task; reaching 2 triggers the hide.
     */
    int sec;
    /**
     * Total match count taken from the CNT field of the first row of a fresh list, shown as the
     * denominator of the counter.
     */
    int scrollCNT;
    ImageView warning;
    private ItemTouchHelper helper;     //滑動辦識
    private SwipeEggController swipeController;                     //滑動執行
    private RecyclerView.ItemDecoration itemDecoration;               //繪製右下角動畫

    /**
     * Implemented by the host activity and picked up in onAttach. warningDialogCall is called when
     * taskExecute finds no network; the other two are called from the empty-result buttons.
     */
    public interface fragmentWarning {
        void warningDialogCall();

        void clearAndRefreshList();

        void toSearchActivity();

    }

    public LandListFragment() {
        // Required empty public constructor
    }

    //start to use this fragment contain 2 ways change requirement
    public static LandListFragment newInstance(SearchRequirement searchRequirement, String userID) {
        LandListFragment fragment = new LandListFragment();
        // The argument keys match the query parameter names urlRefresh writes (qs, C01, C02, E01,
        // E02, L01, K03, B0), and onCreate reads them back under the same keys.
        Bundle args = new Bundle();
        args.putString("qs", searchRequirement.getKeyWord());
        args.putString("countyCode", searchRequirement.getCounty());
        args.putString("townshipCode", searchRequirement.getTownship());
        args.putString("C01", searchRequirement.getPriceUp());
        args.putString("C02", searchRequirement.getPriceDown());
        args.putString("E01", searchRequirement.getGroundUp());
        args.putString("E02", searchRequirement.getGroundDown());
        args.putString("L01", searchRequirement.getLaw());
        args.putString("K03", searchRequirement.getSmart());
        args.putString("B0", searchRequirement.getType());
        args.putInt("sequence", searchRequirement.getSequence());
        args.putBoolean("upDown", searchRequirement.getUpDown());
        args.putString("userID", userID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Each field is set only when the context has the matching type. onCreateView, the task
        // and the buttons read both fields afterwards.
        if (context instanceof android.app.Activity) {
            mActivity = (android.app.Activity) context;
        }
        if (context instanceof LandListFragment.fragmentWarning) {
            mCallback = (LandListFragment.fragmentWarning) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Missing keys fall back to defaults: county "039", law "N", smart search "Y", all types
        // and the lucky sequence, with the remaining filters empty.
        keyWord = getArguments().getString("qs", "");
        countyCode = getArguments().getString("countyCode", "039");
        townshipCode = getArguments().getString("townshipCode", "");
        priceUp = getArguments().getString("C01", "");
        priceDown = getArguments().getString("C02", "");
        groundUp = getArguments().getString("E01", "");
        groundDown = getArguments().getString("E02", "");
        law = getArguments().getString("L01", "N");
        smart = getArguments().getString("K03", "Y");
        type = getArguments().getString("B0", "all");
        userID = getArguments().getString("userID", "");
        sequence = getArguments().getInt("sequence", R.id.action_sequence_lucky);
        upDown = getArguments().getBoolean("upDown", false);

        // Fresh paging state: nothing loaded, not at the end, and scrolling treated as downward.
        scrollIntent = true;
        flagLoading = false;
        listEnd = false;
        endDisplay = false;
        adCount = 0;
        listPoint = 0;
        listScrollStatus = 0;
        countyID = 0;
        hohfName = new ArrayList<>();
        hohfUrl = new ArrayList<>();
        hohfPrice = new ArrayList<>();
        hohfCounty = new ArrayList<>();
        hohfGround = new ArrayList<>();
        hohfMark = new ArrayList<>();

        hohfs = new ArrayList<>();

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.object_recycler, container, false);
        scrollInfo = (TextView) view.findViewById(R.id.scrollInfo);

        warning = (ImageView) view.findViewById(R.id.warning);
        clearRequirement = (Button) view.findViewById(R.id.clearRequirement);
        changeRequirement = (Button) view.findViewById(R.id.changeRequirement);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // Builds the first URL ahead of the taskExecute call at the end of this method. It also
        // needs mActivity to publish the chips.
        urlRefresh();

        // Created on the UI thread, so hide messages posted from the Timer thread are handled
        // there. It holds the activity weakly and reaches this fragment through it.
        handler = new LandScrollInfoHandler((LandActivity) mActivity);

        recyclerView.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(6));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When scrolling stops with the counter shown, start the auto-hide countdown
                // unless one is still referenced.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (timer == null && scrollInfo.getVisibility() == View.VISIBLE) {
                        createTimer();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Any movement cancels a pending hide, so the counter stays while the user
                // scrolls.
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                    sec = 0;
                }

                // A fast move of more than 80 pixels in one callback brings a hidden counter back.
                if (Math.abs(dy) > 80) {
                    if (scrollInfo.getVisibility() == View.GONE) {
                        openInfoArea();
                    }
                }

                // This test reduces to dy > 0. When the direction flips from the last callback,
                // the counter is closed and its countdown dropped; scrolling on in the same
                // direction leaves it alone.
                if ((listScrollStatus + dy) > listScrollStatus) {
                    if (!scrollIntent) {
                        closeInfoArea();
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                            sec = 0;
                        }
                    }
                    scrollIntent = true;
                } else {
                    if (scrollIntent) {
                        closeInfoArea();
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                            sec = 0;
                        }
                    }
                    scrollIntent = false;
                }

                int firstCompletelyVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                int lastCompletelyVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();

                if (scrollInfo.getVisibility() == View.VISIBLE) {
                    // The counter subtracts the ads loaded so far, because positions include ad
                    // rows while scrollCNT counts listings. With 3 ads loaded and the last visible
                    // position 23, it shows 21.
                    scrollInfo.setText(String.valueOf(lastCompletelyVisibleItemPosition + 1 - adCount) + "/" + String.valueOf(scrollCNT));
                }


                // Load the next page only on downward movement with the last row on screen. With
                // 20 rows, the first visible at 15 and 5 children attached, 15 + 5 == 20 triggers
                // it; an empty list never does.
                if (dy > 0) {
                    //check for scroll down
                    boolean loadFlag = false;

                    if ((firstCompletelyVisiblePosition + visibleItemCount == totalItemCount) && totalItemCount != 0) {
                        loadFlag = true;
                    }
                    if (loadFlag) {
                        // flagLoading blocks a second request while one runs, and listEnd stops
                        // requests once a short page has arrived.
                        if (!flagLoading && !listEnd) {
                            flagLoading = true;
                            listLoadMore();
                        }

                        // The end-of-results toast shows once per list, because only clearList
                        // resets endDisplay.
                        if (listEnd && !endDisplay) {
                            endDisplay = true;
                            Toast.makeText(mActivity, "已無更多結果。", Toast.LENGTH_LONG).show();
                        }
                    }
                }
                // Accumulated only after the direction test above, which compares against the
                // previous total.
                listScrollStatus = listScrollStatus + dy;
            }
        });

        // Opens the detail screen for the tapped row. position indexes hohfs, which also holds ad
        // rows, matching the adapter positions.
        listener = new HouseViewRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Bundle dataBundle = new Bundle();
                Intent mIntent = new Intent();
                // Detail URL: the land endpoint with the row's HF00 to HF04 values, the user and
                // device ids, and the bid value only for ad rows.
                String source = getResources().getString(R.string.Server_URL) + getResources().getString(R.string.land_json);
                try {
                    source += "?A0=" + hohfs.get(position).getString("HF00");
                    source += "&A1=" + hohfs.get(position).getString("HF01");
                    source += "&companyCode=" + hohfs.get(position).getString("HF02");
                    source += "&sellerCode=" + hohfs.get(position).getString("HF03");
                    source += "&ID=" + hohfs.get(position).getString("HF04");
                    source += ("&userID=" + userID);
                    source += ("&deviceID=" + DeviceStatus.getUniqueID(mActivity));
                    if(hohfs.get(position).has("bid")){
                        source += ("&bid=" + hohfs.get(position).getString("bid"));
                    }

                    dataBundle.putString("00", hohfs.get(position).getString("HF00"));
                    dataBundle.putString("01", hohfs.get(position).getString("HF01"));
                    dataBundle.putString("02", hohfs.get(position).getString("HF02"));
                    dataBundle.putString("03", hohfs.get(position).getString("HF03"));
                    dataBundle.putString("04", hohfs.get(position).getString("HF04"));
                    // The map flag is false when HF92 or HF93 is empty or "0", and true otherwise.
                    if (hohfs.get(position).getString("HF92").equals("") || hohfs.get(position).getString("HF93").equals("")
                            || hohfs.get(position).getString("HF92").equals("0") || hohfs.get(position).getString("HF93").equals("0")) {
                        dataBundle.putBoolean("map", false);
                    } else {
                        dataBundle.putBoolean("map", true);
                    }

                } catch (JSONException e) {
                    // A missing field ends the rest of the try block, yet the detail screen is
                    // still started with the URL and bundle built so far.
                    e.printStackTrace();
                }

                dataBundle.putString("URL", source);
                dataBundle.putInt("TYPE", 1);
                mIntent.putExtras(dataBundle);
                mIntent.setClass(mActivity, DetailActivity.class);

                // Launched from the fragment with request code 0, with the URL and TYPE 1 in the
                // extras.
                startActivityForResult(mIntent, 0);
            }

        };

        //更換條件
        clearRequirement.setOnClickListener((v) -> mCallback.clearAndRefreshList());
        // Together with the clear button above, this button is shown only when a query returns
        // nothing, and it leaves the next step to the host.
        changeRequirement.setOnClickListener((v) -> mCallback.toSearchActivity());

        // Starts the first page download once the view, the click listener and the URL are ready.
        taskExecute();
        return view;
    }

    public void taskExecute() {
        // Without a connection no task runs and the host shows its warning instead.
        if (NetworkStatusCheck.isNetworkConnected(mActivity)) {
            task = new LandNetworkStreamTask();
            task.execute();
        } else {
            mCallback.warningDialogCall();
        }
    }

    public void listLoad(SearchRequirement searchRequirement) {
        if (task != null) {
            task = null;
        }
        // Replaces every criterion with the new search; userID is kept.
        keyWord = searchRequirement.getKeyWord();
        countyCode = searchRequirement.getCounty();
        townshipCode = searchRequirement.getTownship();
        priceUp = searchRequirement.getPriceUp();
        priceDown = searchRequirement.getPriceDown();
        groundUp = searchRequirement.getGroundUp();
        groundDown = searchRequirement.getGroundDown();
        type = searchRequirement.getType();
        law = searchRequirement.getLaw();
        smart = searchRequirement.getSmart();
        sequence = searchRequirement.getSequence();
        upDown = searchRequirement.getUpDown();
        // Dropping the adapter makes the next onPostExecute build a new one and reattach the swipe
        // helper, instead of notifying the old adapter.
        if (adapter != null) {
            adapter = null;
        }
        // clearList resets paging before urlRefresh, so the new URL asks for beginRow 0.
        clearList();
        urlRefresh();
        taskExecute();

    }

    private void listLoadMore() {
        if (task != null) {
            task = null;
        }
        // listPoint has already advanced past the rows shown, so the rebuilt URL requests the
        // following page.
        urlRefresh();
        taskExecute();

    }

    private void urlRefresh() {

        HouseTypeListObject houseTypeListObject = new HouseTypeListObject(mActivity,1);
        List<SearchInfoButtonRecordObject> searchInfoButtonRecordObjectList = new ArrayList<>();
        // Filters left at their neutral value add no chip. The county chip is skipped when it
        // matches the saved default county, and empty ranges, type "all", law or smart set to "Y",
        // and an empty keyword add none. The integer given with each chip is a distinct tag per
        // filter.
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(DongshanRiver.getContext());
        String defCityCode = sharedPrefs.getString("pref_default_county", "");

        URL = getResources().getString(R.string.Server_URL) + getResources().getString(R.string.land_json);
        // beginRow is the paging offset, counted in non-ad rows.
        URL += ("?beginRow=" + Integer.toString(listPoint));
        URL += "&A1=" + countyCode + "";
        if (!countyCode.equals(defCityCode)) {
            searchInfoButtonRecordObjectList.add(new SearchInfoButtonRecordObject(SearchActivity.countyCodeToName(countyCode),0));
        }
        URL += "&A2=" + townshipCode + "";
        if (!townshipCode.equals("")) {
            searchInfoButtonRecordObjectList.add(new SearchInfoButtonRecordObject(SearchActivity.townshipCodeToName(townshipCode),1));
        }
        URL += "&C01=" + priceUp;
        URL += "&C02=" + priceDown;
        // A range chip appears when either bound is set; unlimitConversion formats both bounds
        // with the unit.
        if (!priceUp.equals("") || !priceDown.equals("")) {
            searchInfoButtonRecordObjectList.add(new SearchInfoButtonRecordObject(SearchActivity.unlimitConversion(priceUp,priceDown,"萬"),2));
        }
        URL += "&E01=" + groundUp;
        URL += "&E02=" + groundDown;
        if (!groundUp.equals("") || !groundDown.equals("")) {
            searchInfoButtonRecordObjectList.add(new SearchInfoButtonRecordObject(SearchActivity.unlimitConversion(groundUp,groundDown,"坪"),4));
        }
        // type holds comma-separated codes, or "all" when unrestricted, and houseTypeToUrlForm
        // converts the codes.
        String[] typeCodes = type.split(",");
        URL += "&B0=" + houseTypeListObject.houseTypeToUrlForm(typeCodes);
        if (!type.equals("all")){
            searchInfoButtonRecordObjectList.add(new SearchInfoButtonRecordObject(SearchActivity.typeCodeConversion(type),6));
        }
        URL += "&L01=" + law;
        if (!law.equals("Y")) {
            searchInfoButtonRecordObjectList.add(new SearchInfoButtonRecordObject("法拍：關閉",7));
        }
        URL += "&K03=" + smart;
        if (!smart.equals("Y")) {
            searchInfoButtonRecordObjectList.add(new SearchInfoButtonRecordObject("智慧搜尋：關閉",8));
        }
        try {
            // Only the free-text keyword is URL-encoded as UTF-8; the other values are appended as
            // they are.
            URL += "&qs=" + URLEncoder.encode(keyWord, "UTF-8");
            if (!keyWord.equals("")) {
                searchInfoButtonRecordObjectList.add(new SearchInfoButtonRecordObject("關鍵字：" + keyWord,9));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Sort column and sort direction are appended last.
        URL += ("&S01=" + sequenceConvert(sequence));
        URL += ("&S02=" + upDownConvert(upDown));

        // The chips go to the host. An empty list is passed as null rather than as an empty array.
        LandActivity landActivity = (LandActivity) mActivity;
        if(landActivity != null){
            if(searchInfoButtonRecordObjectList.isEmpty()){
                landActivity.setSearchInfo(null);
            }else{
                SearchInfoButtonRecordObject[] searchInfoButtonRecordObject = new SearchInfoButtonRecordObject[searchInfoButtonRecordObjectList.size()];
                for(int i =0 ; i < searchInfoButtonRecordObjectList.size() ; i++) {
                    searchInfoButtonRecordObject[i] = searchInfoButtonRecordObjectList.get(i);
                }
                landActivity.setSearchInfo(searchInfoButtonRecordObject);
            }
        }
    }

    private void clearList() {
        // Resets paging and empties the row lists in place. The lists are cleared rather than
        // reassigned, so they stay the same objects that were passed to the adapter constructor.
        scrollIntent = true;
        listScrollStatus = 0;
        endDisplay = false;
        listEnd = false;
        listPoint = 0;
        adCount = 0;
        hohfName.clear();
        hohfUrl.clear();
        hohfPrice.clear();
        hohfCounty.clear();
        hohfGround.clear();
        hohfMark.clear();

        hohfs.clear();
    }


    // Hides the scroll info after two idle seconds. Only the UI thread sets or clears the timer
    // field; cancelling the task also ends its Timer's thread.
    public void createTimer() {
        // The Timer ticks at once and then every 1000 ms. The first tick makes sec 1, and the tick
        // one second later makes it 2 and posts the hide, so the counter disappears about one
        // second after scrolling stops.
        sec = 0;
        final Timer timer1 = new Timer();
        timer = new TimerTask() {
            @Override
            public boolean cancel() {
                timer1.cancel();
                return super.cancel();
            }

            @Override
            public void run() {
                sec++;
                if (sec == 2) {
                    sec = 0;
                    Message message = new Message();
                    message.what = 2;
                    // The Timer thread cannot touch views, so the hide goes through the handler.
                    // The task then cancels itself and its Timer. The timer field keeps pointing
                    // at this task until the next onScrolled sets it to null, which is what lets a
                    // later idle state schedule again.
                    handler.sendMessage(message);
                    cancel();
                    timer1.cancel();
                    timer1.purge();
                }
            }
        };
        timer1.schedule(timer, 0, 1000);
    }

    /**
     * Receives the hide message. Only what == 2 is handled, and nothing happens once the activity
     * is gone or returns no fragment.
     */
    private static class LandScrollInfoHandler extends Handler {
        private final WeakReference<LandActivity> mActivity;


        public LandScrollInfoHandler(LandActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            LandActivity activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    case 2: {
                        LandListFragment fragment = activity.getFragment();
                        if (fragment != null) {
                            fragment.closeInfoArea();
                        }
                    }
                    break;
                }
            }
        }
    }

    public void openInfoArea() {
        Animation cutInAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.object_list_info_cutin);
        cutInAnimation.setAnimationListener(new Animation.AnimationListener() {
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
        // Animates the counter in and shows it; onScrolled calls this only when the counter is
        // gone.
        scrollInfo.startAnimation(cutInAnimation);
        scrollInfo.setVisibility(View.VISIBLE);
    }

    public void closeInfoArea() {
        // When visible, the counter fades out and becomes GONE when the animation ends. Either way
        // its gravity is set back to top-right.
        if (scrollInfo.getVisibility() == View.VISIBLE) {
            Animation fadeOutAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.object_list_item_cutout);
            fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    scrollInfo.setVisibility(View.GONE);
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) scrollInfo.getLayoutParams();
                    params.gravity = Gravity.RIGHT | Gravity.TOP;
                    scrollInfo.setLayoutParams(params);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            scrollInfo.startAnimation(fadeOutAnimation);
        } else {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) scrollInfo.getLayoutParams();
            params.gravity = Gravity.RIGHT | Gravity.TOP;
            scrollInfo.setLayoutParams(params);
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // Only the reference is dropped here.
        if (task != null) {
            task = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Empties the row lists and paging state as the fragment is destroyed.
        clearList();
    }

    private String sequenceConvert(int sequence) {
        String column = "HF135";

        // Both directions of a sort share a column, with the direction coming from upDown. An id
        // not listed keeps the default HF135, the same column as the lucky order.
        switch (sequence) {
            case R.id.action_sequence_lucky:
                column = "HF135";
                break;
            case R.id.action_sequence_price_b:
            case R.id.action_sequence_price_s:
                column = "HF15";
                break;
            case R.id.action_sequence_ground_b:
            case R.id.action_sequence_ground_s:
                column = "HF16";
                break;
            case R.id.action_sequence_time:
                column = "CRTDT";
                break;
            case R.id.action_sequence_time_c:
                column = "CRTDT_C";
                break;
            case R.id.action_sequence_ground_price_b:
            case R.id.action_sequence_ground_price_s:
                column = "HF94";
                break;
        }
        return column;
    }

    /**
     * true becomes "1"; false leaves S02 empty.
     */
    private String upDownConvert(boolean upDown) {
        String ud = "";
        if (upDown) {
            ud = "1";
        } else {
            ud = "";
        }

        return ud;
    }


    /**
     * Downloads one page from URL, appends its rows to the fragment's lists and refreshes the
     * list.
     */
    class LandNetworkStreamTask extends AsyncTask<Void, Void, String> {
        Dialog dialog;
        String result_final[][];


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A non-cancelable wait dialog with a transparent background stays up until
            // onPostExecute dismisses it.
            dialog = new Dialog(mActivity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.wait_dialog);
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawable(new
                    ColorDrawable(android.graphics.Color.TRANSPARENT));

            dialog.show();

        }

        @Override
        protected String doInBackground(Void... params) {

            // Non-200 responses and any exception give the empty string, which onPostExecute then
            // fails to parse as JSON.
            String result = new String("");
            HttpURLConnection httpUrlConnection = null;
            try {
                URL url = new URL(URL);
                httpUrlConnection = (HttpURLConnection) url.openConnection();     // 和server間的連結
                httpUrlConnection.setRequestMethod("GET");
                httpUrlConnection.connect();

                if (httpUrlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
                            httpUrlConnection.getInputStream()));
                    // Lines are joined without separators, which JSON parsing tolerates.
                    String temp = bufferedReader.readLine();

                    while (temp != null) {
                        result += temp;
                        temp = bufferedReader.readLine();
                    }
                    bufferedReader.close();
                }

            } catch (Exception e1) {
                return result;
            } finally {
                httpUrlConnection.disconnect();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The screen was left meanwhile: without its activity the answer is dropped.
            if (getActivity() == null) {
                return;
            }

            try {

                // An empty or malformed body throws here. The catch logs it, and the code below
                // still refreshes the list with the rows already held.
                JSONObject jsonObj = new JSONObject(result);

                if (jsonObj.has("content")) {


                    JSONArray jsons = jsonObj.getJSONArray("content");

                    JSONObject[] rows = new JSONObject[jsons.length()];

                    // A page shorter than 20 rows is treated as the last one.
                    if (jsons.length() < 20) {
                        listEnd = true;
                    }
                    // ads found in this page
                    int bidCount = 0;
                    for (int i = 0; i < jsons.length(); ++i) {
                        rows[i] = jsons.getJSONObject(i);

                        hohfs.add(rows[i]);
                        hohfName.add(rows[i].getString("HF05"));
                        hohfCounty.add(DongshanRiver.countyCodeToName(rows[i].getString("HF01")) + " " + DongshanRiver.townshipCodeToName(rows[i].getString("HF63")));
                        hohfGround.add(rows[i].getString("HF16") + "坪");
                        hohfPrice.add(rows[i].getString("HF15u"));
                        if (rows[i].getString("HF31").equals("")) {
                            hohfUrl.add(getResources().getString(R.string.Server) + "images/left/no_photo_1.png");
                        } else {
                            hohfUrl.add(getResources().getString(R.string.Server) + "upload/IHOUSE/" + rows[i].getString("HF01")
                                    + "/" + rows[i].getString("HF02") + "/" + rows[i].getString("HF03") + "/" + rows[i].getString("HF31"));
                        }
                        if (rows[i].getString("HF02").equals("MY319")) {
                            hohfMark.add(1);
                        } else {
                            hohfMark.add(0);
                        }
                        // listPoint grows inside this loop, so this runs only for the first row of
                        // a fresh list: it sets the counter total and shows it in a toast once.
                        if (listPoint == 0) {
                            scrollCNT = Integer.parseInt(rows[i].getString("CNT"));
                            Toast.makeText(mActivity, "共" + rows[i].getString("CNT") + "筆結果", Toast.LENGTH_SHORT).show();
                        }
                        if (rows[i].has("bid")) {
                            bidCount++;
                            // adCount + listPoint is the index of the row just added: before the
                            // loop the lists hold listPoint + adCount rows, and listPoint has
                            // since risen by i. Example: after a first page of 20 rows with 2 ads,
                            // listPoint is 18 and adCount 2, so the next page's first row sits at
                            // 2 + 18 = 20. The mark becomes 3 if it was 1, and 2 otherwise.
                            if (hohfMark.get(adCount + listPoint) == 1) {
                                hohfMark.set(adCount + listPoint, 3);
                            } else {
                                hohfMark.set(adCount + listPoint, 2);
                            }
                        }

                        ++listPoint;

                    }
                    // ads are counted apart from the listing rows
                    if (bidCount > 0) {
                        // listPoint then counts listings only, so the next beginRow continues
                        // right after the last listing received.
                        listPoint -= bidCount;
                        adCount += bidCount;
                    }


                }

            } catch (JSONException e) {

                Log.e("ds", result);
                e.printStackTrace();
            }

            // On the first page of a list, this builds the adapter with the current lists, a
            // load-in layout animation and the click listener. Later pages only notify the
            // existing adapter.
            if (adapter == null) {
                adapter = new HouseViewRecyclerAdapter(mActivity, hohfUrl, hohfName, hohfCounty, hohfGround, hohfPrice, hohfMark);
                LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(recyclerView.getContext(), R.anim.list_load_in);
                recyclerView.setLayoutAnimation(controller);
                if (listener != null) {
                    adapter.setOnItemClickListener(listener);
                }
                recyclerView.setAdapter(adapter);
                // Any helper and decoration left from an earlier adapter are removed first, so
                // repeated listLoad calls do not stack swipe handlers or drawings.
                if(helper != null) {
                    helper.attachToRecyclerView(null);
                    helper = null;
                }
                if(itemDecoration != null) {
                    recyclerView.removeItemDecoration(itemDecoration);
                    itemDecoration = null;
                }
                if(swipeController != null){
                    swipeController = null;
                }
                // The controller's last argument is adCount plus a fixed number, and its right
                // action only shows a toast.
                swipeController = new SwipeEggController(mActivity, new SwipeControllerActions() {
                    @Override
                    public void onRightClicked(int position) {
                        super.onRightClicked(position);
                        Toast.makeText(mActivity, "您找到我了！", Toast.LENGTH_SHORT).show();

                    }
                } ,adCount + 319);
                // Lets the swipe controller draw onto the list canvas each time the RecyclerView
                // draws its decorations.
                itemDecoration = new RecyclerView.ItemDecoration() {
                    @Override
                    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                        swipeController.onDraw(c);
                    }
                };
                helper = new ItemTouchHelper(swipeController);
                helper.attachToRecyclerView(recyclerView);
                recyclerView.addItemDecoration(itemDecoration);
            } else {
                adapter.notifyDataSetChanged();
            }
            // An empty result shows the warning image and both criteria buttons; otherwise they
            // are hidden.
            if (hohfs.size() <= 0) {
                warning.setVisibility(View.VISIBLE);
                clearRequirement.setVisibility(View.VISIBLE);
                changeRequirement.setVisibility(View.VISIBLE);
            } else {
                warning.setVisibility(View.INVISIBLE);
                clearRequirement.setVisibility(View.GONE);
                changeRequirement.setVisibility(View.GONE);
            }
            dialog.dismiss();

            // Clearing the flag here lets the scroll listener request the next page.
            if (flagLoading) {
                flagLoading = false;
            }
        }
    }
}
