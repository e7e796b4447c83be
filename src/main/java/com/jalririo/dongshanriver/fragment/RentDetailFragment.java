/*
 * Shows one rental listing in detail. onCreate parses the listing's JSON string from the fragment
 * arguments, then onCreateView inflates the layout, fills the text views from that object, hides
 * rows or units whose values are empty or zero, and wires the contact, message, report and image
 * buttons to dialogs, intents and analytics events. The parsed jsonObject is state shared by every
 * builder method and listener, so onCreate must run before any of them. pictureListCreate fills
 * picURL, which feeds an inner pager adapter and sets up either a row of radio dots or a numeric
 * counter for the page indicator. Five list builders turn yes/no flags into parallel label and
 * color lists, and these lists must exist before onCreateView creates the grid adapters.
 */
package com.jalririo.dongshanriver.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.jalririo.dongshanriver.R;
import com.jalririo.dongshanriver.activity.DetailActivity;
import com.jalririo.dongshanriver.application.DongshanRiver;
import com.jalririo.dongshanriver.tools.DownloadImageTask;
import com.jalririo.dongshanriver.veiws.HouseLifeGridAdapter;
import com.jalririo.dongshanriver.veiws.WrapContentGridView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Create instances through newInstance so the arguments bundle carries the listing. The view
 * fields below are assigned in onCreateView and refer to the most recently inflated view.
 */
public class RentDetailFragment extends Fragment {

    Bundle bundle_come;
    pictureViewPageAdapter picAdapter;
    public FragmentManager fragmentManager;
    FrameLayout imgLayout;
    ViewPager pager;
    RadioGroup rg;
    TextView imgText;
    ImageView noImg;

    /**
     * Holds absolute image URLs and is rebuilt by pictureListCreate. Its size sets the pager's
     * page count, the wrap-around point for next and back, and the denominator of the text
     * counter.
     */
    List<String> picURL;
    /**
     * Index of the page being shown. The page listener and the next/back buttons keep it in step,
     * and onCreateView resets it to 0.
     */
    int imgIndex;
    Button next;
    Button back;

    /**
     * Parsed once in onCreate from the "tempResult" argument. Every binding, list builder and
     * click listener reads keys from it directly, so a missing key throws JSONException where it
     * is read.
     */
    JSONObject jsonObject;

    ScrollView scrollView;
    TableLayout featureTable;
    /**
     * True when fewer than 10 pictures exist. dynamicRadioSet then checks a radio dot; otherwise
     * it rewrites the text counter.
     */
    boolean radioOn;

    TextView title;
    TextView price;
    TextView payType;
    TextView ground;
    TextView objectNumber;
    TextView selfNumber;
    TextView groundPrice;
    ImageButton groundDetail;
    TextView featureData;
    TextView floorGround;
    TextView publicRate;
    TextView type;
    TextView rentStatus;
    TextView address;
    TextView room;
    TextView compartment;
    TextView feature;
    TextView objectFeature;
    TextView buildFace;
    CheckBox carParking;
    TextView adminFee;
    TextView clickNumber;
    TextView update;
    TextView buildHeight;
    TextView faceRoad;
    TextView depth;
    TextView houseAge;
    TextView wide;
    CheckBox foreclose;

    WrapContentGridView priceGrid;
    /**
     * The text and color lists of each grid are parallel: entry i of both describes cell i, and
     * each builder always appends to the two lists together.
     */
    List<String> priceTextList;
    List<Integer> priceColorList;
    HouseLifeGridAdapter priceGridAdapter;

    WrapContentGridView offerGrid;
    List<String> offerTextList;
    List<Integer> offerColorList;
    HouseLifeGridAdapter offerGridAdapter;

    WrapContentGridView safeGrid;
    List<String> safeTextList;
    List<Integer> safeColorList;
    HouseLifeGridAdapter safeGridAdapter;

    WrapContentGridView identityGrid;
    List<String> identityTextList;
    List<Integer> identityColorList;
    HouseLifeGridAdapter identityGridAdapter;

    WrapContentGridView lifeGrid;
    List<String> lifeTextList;
    List<Integer> lifeColorList;
    HouseLifeGridAdapter houseLifeGridAdapter;

    TableRow pointSellerArea;
    TextView pointSeller;
    TextView seller;
    TextView sellerBrand;
    //HC150
    TextView sellerCompany;
    //HC90
    TextView companyAddress;
    //HC10
    TextView phone_1;
    //HC05
    TextView cellphone_1;
    //HC08
    TextView fax;
    //HC07
    TextView lineID;
    //HC42
    TextView email;
    //HC11
    TableRow businessNumberMarkArea;
    TextView businessNumber;
    //HC121
    ImageView businessNumberMark;
    TextView webSide;
    //HC12
    ImageButton msgButton;

    TextView yen_1;

    TableRow personalImageArea;
    ImageView personalImage;
    // HC103 個人圖片
    ImageButton call;
    ImageButton send;
    TextView yen_2, yen_4, yen_5;
    TextView meter_1;
    TextView meter_2;
    TextView meter_3;
    /**
     * Main category taken from the "type" argument, defaulting to "HI". It is passed on unchanged
     * to the message dialog.
     */
    String bigType;
    ImageButton stop;
    ImageButton whiteBlock;
    /**
     * Counts taps on whiteBlock. The easter-egg animation plays when it reaches exactly 10.
     */
    int eggCount;

    /**
     * One radio dot per picture, created only in dot mode. Dot i has view id i, so the dots line
     * up with pager positions.
     */
    RadioButton rb[];

    int listScrollStatus;
    int listScrollNumber;

    boolean actionBarStatus;


    public RentDetailFragment() {
        // Required empty public constructor
    }


    /**
     * Runs before onCreateView, which relies on jsonObject and bigType being set here.
     */
    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        //JSON 載入

        fragmentManager = getActivity().getSupportFragmentManager();

        // Arguments must be present, as newInstance arranges; the next reads call getString on
        // this bundle without a null check.
        bundle_come = getArguments();
        //接收傳入物件參數

        try {
            // A missing key yields an empty string, which is not valid JSON and lands in the
            // catch. On any parse failure the error is logged and jsonObject stays null.
            jsonObject = new JSONObject(bundle_come.getString("tempResult", ""));
        } catch (JSONException exc) {
            Log.e("WER", exc.toString());
            exc.printStackTrace();
        }

        bigType = bundle_come.getString("type", "HI");
        // 接收大類別

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Each call to onCreateView inflates a new view and rebinds every field, so the counters
        // and flags below are reset here rather than in the constructor.
        View view = inflater.inflate(R.layout.object_detail_rent, container, false);

        imgIndex = 0;
        eggCount = 0;
        radioOn = false;
        listScrollStatus = 0;
        listScrollNumber = 0;
        actionBarStatus = true;

        imgLayout = view.findViewById(R.id.img);
        pager = view.findViewById(R.id.pager);
        next = view.findViewById(R.id.next);
        back = view.findViewById(R.id.back);
        noImg = view.findViewById(R.id.noImg);

        // 照片區塊
        rg = view.findViewById(R.id.imgRadio);
        //照片下方選擇

        scrollView = view.findViewById(R.id.scrollView);
        //最上層Scrollview控制

        featureTable = view.findViewById(R.id.featureTable);
        //detail data layout control


        //資料區塊M
        title = view.findViewById(R.id.title);
        //房屋標題, target ⇨ HI05
        price = view.findViewById(R.id.price);
        //價格, target ⇨ HI63

        objectNumber = view.findViewById(R.id.object_number);
        //公司物件編號, target ⇨ HI00

        selfNumber = view.findViewById(R.id.self_number);
        //自定物件編號, taregt ⇨ HI84

        groundPrice = view.findViewById(R.id.price_ground);
        //坪單價, target ⇨ HI64

        payType = view.findViewById(R.id.payType);
        //付款方式, target ⇨ HI97

        ground = view.findViewById(R.id.ground);
        //建物坪數, target ⇨ HI08

        floorGround = view.findViewById(R.id.floorGround);

        publicRate = view.findViewById(R.id.publicRate);
        groundDetail = view.findViewById(R.id.groundDetail);

        type = view.findViewById(R.id.type);
        //物件類別, target ⇨ HI17

        rentStatus = view.findViewById(R.id.rentStatus);
        //現況, target ⇨ HI61

        address = view.findViewById(R.id.address);
        //地址, target ⇨ HI06

        room = view.findViewById(R.id.room);
        //格局, target ⇨ HI10, HI11, HI12

        compartment = view.findViewById(R.id.compartment);
        //隔間, target ⇨ HI53

        featureData = view.findViewById(R.id.featureData);
        feature = view.findViewById(R.id.feature);
        //特色, target ⇨ HI90

        buildFace = view.findViewById(R.id.buildFace);
        //屋主座向, target ⇨ HI14

        carParking = view.findViewById(R.id.carParking);
        //車位, target ⇨ HI20

        adminFee = view.findViewById(R.id.adminFee);
        //管理費, target ⇨ HI19

        clickNumber = view.findViewById(R.id.clickNumber);
        //點閱次數？, target ⇨ HI62
        update = view.findViewById(R.id.update);
        //更新日期, target ⇨ UPTDT

        buildHeight = view.findViewById(R.id.buildHeight);
        //樓高, target ⇨ HI15
        faceRoad = view.findViewById(R.id.faceRoad);
        //路寬, target ⇨ HI27
        wide = view.findViewById(R.id.wide);
        //建地面寬, target ⇨ HI67
        depth = view.findViewById(R.id.depth);
        //建地深, target ⇨ HI68
        houseAge = view.findViewById(R.id.houseAge);
        //屋齡, target ⇨ HI16

        clickNumber = view.findViewById(R.id.clickNumber);
        //點選次數, target ⇨ HI62

        update = view.findViewById(R.id.update);
        //查詢更新日期, target ⇨ UPTDT

        foreclose = view.findViewById(R.id.foreclose);
        //法拍


        //主類型表格呼叫完成

        //生活機能Grid區塊
        priceGrid = view.findViewById(R.id.priceGrid);
        offerGrid = view.findViewById(R.id.offerGrid);
        safeGrid = view.findViewById(R.id.safeGrid);
        identityGrid = view.findViewById(R.id.identityGrid);
        lifeGrid = view.findViewById(R.id.lifeGrid);

        //賣家資訊表格呼叫
        pointSellerArea = view.findViewById(R.id.pointSellerArea);

        pointSeller = view.findViewById(R.id.pointSeller);
        //專屬經紀人資料, target ⇨ HI54
        seller = view.findViewById(R.id.seller);
        //經紀人資料, target ⇨ HC04
        sellerCompany = view.findViewById(R.id.sellerCompany);
        //業務所屬公司, target ⇨ HC90
        sellerBrand = view.findViewById(R.id.sellerBrand);
        //業務所屬品牌, target ⇨ HC150
        companyAddress = view.findViewById(R.id.companyAddress);
        //公司地址, target ⇨ HC10
        phone_1 = view.findViewById(R.id.phone_1);
        //所屬電話, target ⇨ HC05
        cellphone_1 = view.findViewById(R.id.cellphone_1);
        //所屬手機, target ⇨ HC08
        fax = view.findViewById(R.id.fax);
        //所屬傳真, target ⇨ HC07

        lineID = view.findViewById(R.id.lineID);
        //LineID, target ⇨ HC42

        email = view.findViewById(R.id.email);
        //所屬帳號, target ⇨ HC11
        businessNumberMarkArea = view.findViewById(R.id.businessNumberMarkArea);
        businessNumber = view.findViewById(R.id.businessNumber);
        //所屬執業証號, target ⇨ HC121
        businessNumberMark = view.findViewById(R.id.businessNumberMark);
        //所屬執業証號, target ⇨ HC148
        webSide = view.findViewById(R.id.webSide);
        //所屬網址, target ⇨ HC12
        msgButton = view.findViewById(R.id.msgButton);

        personalImageArea = view.findViewById(R.id.personalImageArea);
        personalImage = view.findViewById(R.id.personalImage);

        //主題/特徵
        objectFeature = view.findViewById(R.id.objectFeature);
        call = view.findViewById(R.id.call);
        send = view.findViewById(R.id.send);

        yen_1 = view.findViewById(R.id.yen_1);
        yen_2 = view.findViewById(R.id.yen_2);

        yen_4 = view.findViewById(R.id.yen_4);
        yen_5 = view.findViewById(R.id.yen_5);
        meter_1 = view.findViewById(R.id.meter_1);
        meter_2 = view.findViewById(R.id.meter_2);
        meter_3 = view.findViewById(R.id.meter_3);
        whiteBlock = view.findViewById(R.id.whiteBlock);

        stop = view.findViewById(R.id.stopButton);

        // This call must follow the lookups of rg, imgLayout, pager and noImg above, because
        // pictureListCreate adds radio dots or a counter text to those views and removes noImg.
        pictureListCreate();
        //圖片呼叫
        priceListCreate();
        //全新機能陣列
        offerListCreate();
        //本物件提供
        safeListCreate();
        //安心保證
        identityListCreate();
        //特殊身分
        lifeListCreate();

        // Any missing key throws JSONException and skips everything left in this block, including
        // the later listeners such as the stop button's. The views already filled keep their
        // values, and the rest keep their layout defaults.
        try {
            //Target name as variable
            String targetName = "HI90";

            // 不分版別JSON設置
            // 特色資料, target ⇨ HI90
            if (!jsonObject.getString(targetName).equals("")) {
                feature.setText(jsonObject.getString(targetName));
            } else {
                // With no feature text, the feature view is removed from its parent. The price
                // row's container then gets a BELOW rule pointing at the title, so it is
                // positioned from the title instead.
                RelativeLayout temp = (RelativeLayout) feature.getParent();
                temp.removeView(feature);

                RelativeLayout.LayoutParams tempLayoutParams = (RelativeLayout.LayoutParams) ((LinearLayout) price.getParent())
                        .getLayoutParams();

                tempLayoutParams.addRule(RelativeLayout.BELOW, R.id.title);

                ((LinearLayout) price.getParent()).setLayoutParams(tempLayoutParams);
            }

            //資料表格
            title.setText(jsonObject.getString("HI05"));

            // The price text is the raw HI63 string. When HI119 is exactly "Y", the unit label
            // gains a negotiable-rent suffix.
            price.setText(jsonObject.getString("HI63"));
            if (jsonObject.getString("HI119").equals("Y")) {
                yen_1.setText("元 (租金可議)");
            }
            //價格

            if (jsonObject.getString("HI64").equals("-1")) {
                // HI64 equal to "-1" shows a negotiable label instead of a number. The unit label
                // is set INVISIBLE rather than GONE, so it keeps its space in the row.
                groundPrice.setText("面議");
                yen_2.setVisibility(View.INVISIBLE);
            } else {
                groundPrice.setText(jsonObject.getString("HI64"));
            }
            //坪單價

            objectNumber.setText("c" + jsonObject.getString("HI00"));
            // 公司物件編號 targetName ⇨ HI00

            if (!jsonObject.getString("HI84").equals("")) {
                selfNumber.setText(jsonObject.getString("HI84"));
            } else {
                // With no self-defined number, the whole row is removed from the main table
                // instead of showing a blank value. msgButton applies the same rule when it picks
                // the number it sends.
                TableLayout temp = view.findViewById(R.id.mainDataTable);
                TableRow tempRow = view.findViewById(R.id.self_number_area);

                temp.removeView(tempRow);
            }
            // 自定物件編號 targetName ⇨ HI84

            // 主類型表格內容建立
            payType.setText(jsonObject.getString("HI97"));
            // 付款條件

            ground.setText(jsonObject.getString("HI08"));
            // 建物坪數

            String groundText = jsonObject.getString("HI09");

            // An empty HI09 leaves floorGround untouched and removes its unit label with GONE.
            if (!groundText.equals("")) {
                floorGround.setText(groundText);
            } else {
                yen_4.setVisibility(View.GONE);
            }
            // 地上層坪數

            type.setText(jsonObject.getString("HI17"));
            // 物件類型

            address.setText(jsonObject.getString("HI06"));
            // 物件地址

            if (jsonObject.optDouble("HI195", 0) > 0) {
                // optDouble returns 0 when HI195 is missing or not numeric, so only a positive
                // value such as "35.2" is shown. Otherwise the unit label is hidden.
                publicRate.setText(jsonObject.getString("HI195"));
            } else {
                yen_5.setVisibility(View.GONE);
            }
            // 公設比

            rentStatus.setText(jsonObject.getString("HI61"));
            // 現況

            buildHeight.setText(jsonObject.getString("HI15"));
            // 總樓層

            String tempRoom = "";
            // Empty room counts become "0" before createRoomSet is called, so an empty field
            // counts the same as zero.
            String tempLivingRoom = "";
            String tempBathRoom = "";

            if (!jsonObject.getString("HI10").equals("")) {
                tempRoom = jsonObject.getString("HI10");
            } else {
                tempRoom = "0";
            }

            if (!jsonObject.getString("HI11").equals("")) {
                tempLivingRoom = jsonObject.getString("HI11");
            } else {
                tempLivingRoom = "0";
            }

            if (!jsonObject.getString("HI12").equals("")) {
                tempBathRoom = jsonObject.getString("HI12");
            } else {
                tempBathRoom = "0";
            }

            // Example: HI10 "3", HI11 "2", HI12 "" gives createRoomSet("3","2","0"), which returns
            // "3房2廳".
            room.setText(createRoomSet(tempRoom, tempLivingRoom, tempBathRoom));
            // 房

            compartment.setText(jsonObject.getString("HI53"));
            // 格局說明

            buildFace.setText(jsonObject.getString("HI14"));
            // 屋棟座向

            adminFee.setText(jsonObject.getString("HI19"));
            // 管理費

            if (!jsonObject.getString("HI27").equals("0")) {
                // Only the exact string "0" hides the meter unit. An empty value is still written
                // out and its unit stays visible. The same rule applies to HI67 and HI68 below.
                faceRoad.setText(jsonObject.getString("HI27"));
            } else {
                meter_1.setVisibility(View.GONE);
            }
            // 臨路寬

            if (!jsonObject.getString("HI67").equals("0")) {
                wide.setText(jsonObject.getString("HI67"));
            } else {
                meter_2.setVisibility(View.GONE);
            }
            // 建地面寬

            if (!jsonObject.getString("HI68").equals("0")) {
                depth.setText(jsonObject.getString("HI68"));
            } else {
                meter_3.setVisibility(View.GONE);
            }
            // 建地深

            //HI16
            Calendar cal = Calendar.getInstance();
            // Current Gregorian year from the device clock, used to work out the building age.
            int year = cal.get(Calendar.YEAR);
            // Converts to the Minguo (ROC) calendar year, which is the Gregorian year minus 1911,
            // the same calendar HI16 is written in.
            int ROCyear = year - 1911;

            String buildYear = "";
            String month = "";
            String day = "";

            String houseAgeContent = jsonObject.getString("HI16");

            // An empty or non-integer HI16 becomes all-zero parts, so the check below skips it and
            // houseAge keeps its layout text.
            if (houseAgeContent.equals("") || !DongshanRiver.isStringToIntegerParsable(jsonObject.getString("HI16"))) {
                buildYear = "00";
                month = "00";
                day = "00";
            } else {

                // Seven or more characters are read as a three-digit year, for example "1050312"
                // becomes year "105", month "03", day "12". Shorter values use a two-digit year,
                // for example "990101" becomes "99", "01", "01".
                if (jsonObject.getString("HI16").length() > 6) {
                    buildYear = jsonObject.getString("HI16").substring(0, 3);
                    month = jsonObject.getString("HI16").substring(3, 5);
                    day = jsonObject.getString("HI16").substring(5);
                } else {
                    buildYear = jsonObject.getString("HI16").substring(0, 2);
                    month = jsonObject.getString("HI16").substring(2, 4);
                    day = jsonObject.getString("HI16").substring(4);
                }
            }

            String tempHouseAge = buildYear + month + day;
            // All-zero strings of two, four, six or seven digits mean no date at all, so houseAge
            // is only rewritten when some part is non-zero.
            if (!tempHouseAge.equals("00") && !tempHouseAge.equals("0000") && !tempHouseAge.equals("000000") && !tempHouseAge.equals("0000000")) {
                //如果 buildYear month day 不是以 00 00 00 00 出現，坐輸出

                float fontSize = houseAge.getTextSize();

                // Each part that is shown takes 1 px off the font size, so a full date shrinks the
                // text by 3 px. A zero year leaves out both the year prefix and the age phrase.
                if (!(buildYear.equals("00") || buildYear.equals("000"))) {
                    houseAgeContent = "民國" + buildYear;
                    fontSize = fontSize - 1f;
                } else {
                    houseAgeContent = "";
                }
                if (!month.equals("00")) {
                    houseAgeContent += ("/" + month);
                    fontSize = fontSize - 1f;
                }
                if (!day.equals("00")) {
                    houseAgeContent += ("/" + day);
                    fontSize = fontSize - 1f;
                }

                houseAgeContent += "建";

                if (!(buildYear.equals("00") || buildYear.equals("000"))) {
                    // The age is the difference in whole years only. For example, with an ROCyear
                    // of 110 and buildYear "105", the text ends in " 屋齡約5年".
                    int houseAgeCalculation = ROCyear - Integer.valueOf(buildYear);
                    houseAgeContent += (" 屋齡約" + String.valueOf(houseAgeCalculation) + "年");
                }

                // getTextSize returns pixels, so the reduced size is set back in pixels to avoid
                // being scaled again as sp.
                houseAge.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                houseAge.setText(houseAgeContent);
            }
            // 屋齡

            if (jsonObject.getString("HI20").equals("Y")) {
                // When parking is "Y", the checkbox is checked and its label is replaced by the
                // HI99 text. For any other value, the checkbox keeps its layout state.
                carParking.setChecked(true);

                carParking.setText(jsonObject.getString("HI99"));
            }
            // 車位選項

            clickNumber.setText(jsonObject.getString("HI62"));
            // 點擊數

            String updateDate = jsonObject.getString("UPTDT");
            //資料更新時間，yyyy/MM/dd 字串， 需轉換為Date去運算
            update.setText(getUpdateDate(updateDate));

            // pointSellerArea is made visible only here, when a named exclusive agent exists.
            if (!jsonObject.getString("HI54").equals("")) {
                pointSellerArea.setVisibility(View.VISIBLE);
                pointSeller.setText(jsonObject.getString("HI54"));
            }
            // 專屬經紀人名稱

            seller.setText(jsonObject.getString("HC04"));
            // 所屬經紀人

            sellerBrand.setText(jsonObject.getString("HC150"));
            // 個人所屬品牌

            sellerCompany.setText(jsonObject.getString("HC90"));
            //  公司名字

            companyAddress.setText(jsonObject.getString("HC10"));
            // 公司地址

            phone_1.setText(jsonObject.getString("HC05"));
            // 所屬電話

            cellphone_1.setText(jsonObject.getString("HC08"));
            // 所屬手機

            fax.setText(jsonObject.getString("HC07"));
            // 所屬傳真

            if (!jsonObject.getString("HC42").equals("")) {
                // The Line ID is underlined and made clickable only when HC42 is non-empty.
                // Otherwise the view keeps its layout text and gets no listener.
                lineID.setText(jsonObject.getString("HC42"));

                lineID.setPaintFlags(lineID.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);


                lineID.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            // The click re-reads HC42 from jsonObject rather than the TextView. It
                            // puts the ID on the clipboard, then opens a cancelable one-button
                            // dialog that explains how to paste it into the Line app.
                            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                            // 建立一個ClipData物件，要複製的資料為Line ID
                            ClipData clip = ClipData.newPlainText("example 物件", jsonObject.getString("HC42"));
                            // 把ClipData物件加到ClipboardManager Service
                            clipboard.setPrimaryClip(clip);
                            GeneralTextDialogFragment tempDialog = GeneralTextDialogFragment.newInstance("Line ID", "Line ID已複製至剪貼簿。\n\n1.請開啟Line應用程式。\n2.開啟加入好友功能，將已複製的Line ID貼上。", GeneralTextDialogFragment.ONE_BUTTON);
                            tempDialog.setCancelable(true);
                            tempDialog.show(getFragmentManager(), "dialog");

                        } catch (org.json.JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            email.setText(jsonObject.getString("HC11"));
            // 所屬電子信箱

            businessNumber.setText(jsonObject.getString("HC121"));
            // 所屬執業証號

            if (jsonObject.getString("HC148").equals("1")) {

                // HC148 equal to "1" shows the license mark and makes the whole row clickable. For
                // other values the row gets no listener.
                businessNumberMark.setVisibility(View.VISIBLE);
                businessNumberMarkArea
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                try {
                                    // The license dialog takes the agent name, the license number
                                    // and HC201, all read at click time.
                                    DialogFragment businessDialog = BusinessDialogFragment
                                            .newInstance(jsonObject.getString("HC04"), jsonObject.getString("HC121"), jsonObject.getString("HC201"));
                                    businessDialog.show(getActivity()
                                            .getSupportFragmentManager(), "Dialog");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        });


            }

            webSide.setText(jsonObject.getString("HC12"));
            // 所屬網址

            if (!jsonObject.getString("HC103").equals("")) {

                // Unlike the gallery URLs, this path is built from HI01 and HI03, an "m6" folder
                // and the HC103 file name.
                final String personalImageURL = getString(R.string.Server) + "upload/IHOUSE/" + jsonObject.getString("HI01") + "/" + jsonObject.getString("HI03") + "/m6/" + jsonObject.getString("HC103");
                // The URL and the target ImageView are handed to DownloadImageTask. The final URL
                // is also captured by the click listener below, which opens it in the picture
                // viewer as a one-element array at index 0.
                DownloadImageTask imgTask = new DownloadImageTask(personalImage, true);
                imgTask.execute(personalImageURL);

                personalImage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        DialogFragment picDialog = PictureViewFragment
                                .newInstance(new String[]{personalImageURL}, 0);
                        picDialog.show(getFragmentManager(), "Diag");
                    }
                });
            } else {
                // With no personal image, the whole image row is hidden with GONE.
                personalImageArea.setVisibility(View.GONE);
            }
            // 所屬圖片網址

            if (!jsonObject.getString("HC43").equals("")) {
                // The send button appears only when HC43 holds a value. Its click plays the float
                // animation first, and the real work happens in the animation callbacks.
                send.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View vv) {
                        Animation buttonAnime = AnimationUtils.loadAnimation(getActivity(), R.anim.float_button_anime);

                        buttonAnime.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation arg0) {
                                // Disabling at animation start ignores further taps until
                                // onAnimationEnd re-enables the button. If reading HC43 fails
                                // there, the button stays disabled.
                                send.setEnabled(false);

                                FirebaseAnalytics firebaseAnalytics = ((DongshanRiver) getActivity().getApplication()).getFirebaseAnalyticsInstance();
                                Bundle tempCountBundle = new Bundle();
                                tempCountBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Contact");
                                tempCountBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Line Button Press.");
                                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, tempCountBundle);
                            }

                            @Override
                            public void onAnimationEnd(Animation arg0) {

                                // The activity is flagged with setLineFeedback(true) before the
                                // HC43 link is opened in a viewer chosen by the system through
                                // ACTION_VIEW.
                                try {
                                    ((DetailActivity) getActivity()).setLineFeedback(true);

                                    String tempURL = jsonObject.getString("HC43");

                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(tempURL));
                                    startActivity(intent);

                                    send.setEnabled(true);
                                } catch (JSONException exc) {
                                    exc.printStackTrace();
                                }

                            }

                            @Override
                            public void onAnimationRepeat(Animation arg0) {

                            }
                        });

                        send.startAnimation(buttonAnime);
                    }
                });
            } else {
                send.setVisibility(View.GONE);
            }
            // 是否顯示Line follow按鈕

            if (!jsonObject.getString("HI07").equals("")) {
                // With HI07 present, featureData is placed below msgArea with a 12 px top margin
                // and the table below featureData with 5 px. New params replace the old ones, so
                // earlier layout rules are dropped. Both views are then made visible.
                RelativeLayout.LayoutParams tempParam = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                tempParam.addRule(RelativeLayout.BELOW, R.id.msgArea);
                tempParam.setMargins(0, 12, 0, 0);
                featureData.setLayoutParams(tempParam);

                RelativeLayout.LayoutParams tempParam_1 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                tempParam_1.addRule(RelativeLayout.BELOW, R.id.featureData);
                tempParam_1.setMargins(0, 5, 0, 0);
                featureTable.setLayoutParams(tempParam_1);

                featureData.setVisibility(View.VISIBLE);
                featureTable.setVisibility(View.VISIBLE);
                objectFeature.setText(jsonObject.getString("HI07"));
            }


            stop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The stop dialog receives the HI01 to HI04 values and the fixed category
                        // "HI". It ignores bigType.
                        DialogFragment tempDialog = StopDialogFragment.newInstance(jsonObject.getString("HI01"), jsonObject.getString("HI02"), jsonObject.getString("HI03"), jsonObject.getString("HI04"), "HI");
                        tempDialog.show(getActivity().getSupportFragmentManager(), "Dialog");
                    } catch (JSONException exc) {
                        exc.printStackTrace();
                    }
                }
            });


        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }

        // The child fragment manager is used because the pages are fragments nested inside this
        // fragment.
        picAdapter = new pictureViewPageAdapter(getChildFragmentManager());
        pager.setAdapter(picAdapter);
        pager.setCurrentItem(0);


        // A swipe updates imgIndex and the indicator, so that swipes and the next/back buttons
        // share one position.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position,
                                       float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                imgIndex = position;
                dynamicRadioSet(imgIndex);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


        next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Steps forward with wrap-around. With 3 pictures, index 2 moves to 0.
                imgIndex += 1;
                if (imgIndex >= picURL.size()) {
                    imgIndex = 0;
                }
                pager.setCurrentItem(imgIndex);
                dynamicRadioSet(imgIndex);
            }
        });


        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Steps back with wrap-around. With 3 pictures, index 0 moves to 2.
                imgIndex -= 1;
                if (imgIndex < 0) {
                    imgIndex = picURL.size() - 1;
                }
                pager.setCurrentItem(imgIndex);
                dynamicRadioSet(imgIndex);
            }
        });
        //左右Button Control


        priceGridAdapter = new HouseLifeGridAdapter(getActivity(), priceTextList, priceColorList);
        // The adapters wrap the lists built before the try block. Those builders must have run
        // first, or the adapters would get null lists.
        offerGridAdapter = new HouseLifeGridAdapter(getActivity(), offerTextList, offerColorList);
        safeGridAdapter = new HouseLifeGridAdapter(getActivity(), safeTextList, safeColorList);
        identityGridAdapter = new HouseLifeGridAdapter(getActivity(), identityTextList, identityColorList);
        houseLifeGridAdapter = new HouseLifeGridAdapter(getActivity(), lifeTextList, lifeColorList);

        priceGrid.setAdapter(priceGridAdapter);
        offerGrid.setAdapter(offerGridAdapter);
        safeGrid.setAdapter(safeGridAdapter);
        identityGrid.setAdapter(identityGridAdapter);
        lifeGrid.setAdapter(houseLifeGridAdapter);


        // The detail dialog reads the area fields at click time, so a missing key only logs and no
        // dialog opens.
        groundDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {

                    DialogFragment tempDialog = GroundRentDialogFragment.newInstance(jsonObject.getString("HI08"), jsonObject.getString("HI09"), jsonObject.getString("HI186"), jsonObject.getString("HI190"), jsonObject.getString("HI187"), jsonObject.getString("HI188"), jsonObject.getString("HI189"));
                    tempDialog.show(getFragmentManager(), "Dialog");


                } catch (org.json.JSONException exc) {
                    exc.printStackTrace();
                }

            }
        });


        // A short tap opens the phone dialog after the animation ends. The button is disabled
        // while the animation plays, so repeated taps do not stack dialogs.
        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vv) {
                Animation buttonAnime = AnimationUtils.loadAnimation(getActivity(), R.anim.float_button_anime);
                buttonAnime.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation arg0) {
                        call.setEnabled(false);
                    }

                    @Override
                    public void onAnimationEnd(Animation arg0) {

                        try {
                            // The phone dialog takes the agent name and the HC05, HC06, HC08 and
                            // HC09 values read at click time. The button is re-enabled even when
                            // this read fails.
                            DialogFragment dialog = PhoneDialogFragment
                                    .newInstance(jsonObject.getString("HC04"), jsonObject.getString("HC05"), jsonObject.getString("HC06"), jsonObject.getString("HC08"), jsonObject.getString("HC09"));
                            dialog.show(getFragmentManager(), "Dialog");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        call.setEnabled(true);
                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0) {

                    }
                });

                call.startAnimation(buttonAnime);
            }
        });


        // A long press dials directly instead of opening the phone dialog. It prefers the mobile
        // number and falls back to the office line. ACTION_CALL needs the CALL_PHONE permission;
        // without it the dialer opens with the number.
        call.setOnLongClickListener(
                new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        Animation buttonAnime = AnimationUtils.loadAnimation(getActivity(), R.anim.float_button_anime);
                        buttonAnime.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation arg0) {
                                call.setEnabled(false);
                            }

                            @Override
                            public void onAnimationEnd(Animation arg0) {
                                //判斷手機與市內電話
                                String callAction = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED ? Intent.ACTION_CALL : Intent.ACTION_DIAL;
                                // The numbers come from the TextViews filled earlier from HC08 and
                                // HC05, not from jsonObject. If neither is filled, an error alert
                                // with a single no-op button is shown.
                                if (!cellphone_1.getText().toString().equals("")) {
                                    Intent intent = new Intent(callAction, Uri.parse("tel:" + cellphone_1.getText().toString()));
                                    startActivity(intent);
                                } else if (!phone_1.getText().toString().equals("")) {
                                    Intent intent = new Intent(callAction, Uri.parse("tel:" + phone_1.getText().toString()));
                                    startActivity(intent);
                                } else {
                                    new AlertDialog.Builder(getActivity()).setTitle("錯誤").setMessage("此業務人員無輸入可用連絡電話。")
                                            .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                }
                                            }).show();
                                }
                                // 打電話
                                call.setEnabled(true);
                            }

                            @Override
                            public void onAnimationRepeat(Animation arg0) {

                            }
                        });

                        call.startAnimation(buttonAnime);
                        // Returning true marks the long press as consumed, so the short-click
                        // listener does not also fire.
                        return true;
                    }
                }
        );

        msgButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // The number sent matches what the page shows. The self-defined HI84 wins when
                    // it is non-empty, and isSelfEquipped records that choice. Otherwise it is "c"
                    // followed by HI00.
                    String targetNumber = "c" + jsonObject.getString("HI00");
                    boolean isSelfEquipped = false;

                    if (!jsonObject.getString("HI84").equals("")) {
                        targetNumber = jsonObject.getString("HI84");
                        isSelfEquipped = true;
                    }

                    DialogFragment msgDialog = MsgDialogFragment.newInstance(jsonObject.getString("HI01"), jsonObject.getString("HI02"), jsonObject.getString("HI03"), jsonObject.getString("HI04"), bigType, jsonObject.getString("HI05"), jsonObject.getString("HC11"), targetNumber, isSelfEquipped);
                    msgDialog.show(getFragmentManager(), "Dialog");
                } catch (JSONException exc) {
                    exc.printStackTrace();
                }
            }
        });


        whiteBlock.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // eggCount equals 10 only once per created view, so the egg animation plays on the
                // tenth tap and not on later taps.
                eggCount++;

                if (eggCount == 10) {
                    Animation buttonAnime = AnimationUtils.loadAnimation(
                            getActivity(), R.anim.egg);

                    // The same Animation instance is started on both buttons, so they run it
                    // together.
                    call.startAnimation(buttonAnime);
                    send.startAnimation(buttonAnime);
                }
            }
        });

        // Both listeners only log a select_content event under item "Contact". Nothing in them
        // starts another app.
        View.OnClickListener mailListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                FirebaseAnalytics firebaseAnalytics = ((DongshanRiver) getActivity().getApplication()).getFirebaseAnalyticsInstance();
                Bundle tempCountBundle = new Bundle();
                tempCountBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Contact");
                tempCountBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Intent to mail app.");
                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, tempCountBundle);
            }
        };

        View.OnClickListener phoneListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                FirebaseAnalytics firebaseAnalytics = ((DongshanRiver) getActivity().getApplication()).getFirebaseAnalyticsInstance();
                Bundle tempCountBundle = new Bundle();
                tempCountBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Contact");
                tempCountBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Intent to phone app.");
                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, tempCountBundle);
            }
        };

        // Both phone views share one listener, so taps on either are counted under the same
        // content type.
        phone_1.setOnClickListener(phoneListener);
        cellphone_1.setOnClickListener(phoneListener);

        email.setOnClickListener(mailListener);

        //統計建立結束
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The bundle is expected to carry the listing JSON under "tempResult" and optionally the
     * category under "type".
     */
    public static RentDetailFragment newInstance(Bundle bundle) {
        RentDetailFragment frag = new RentDetailFragment();
        // 設定數個Argument
        frag.setArguments(bundle);
        return frag;
    }


    /**
     * Must run after jsonObject, rg, imgLayout and noImg are set. It reads image keys HI31 to
     * HI45, builds absolute URLs, and then sets up the page indicator to match the count.
     */
    public void pictureListCreate() {

        // Clearing and replacing the list gives each call a fresh list. The pager adapter reads
        // the field at call time, so it sees the new list.
        if (picURL != null) {
            picURL.clear();
            picURL = null;
        }

        picURL = new ArrayList<>();

        //圖片串列
        switch ("") {
            // The switch is on a constant, so this single case always runs.
            case "":


                // Keys HI31 through HI45 give at most 15 pictures. Empty entries are skipped, so
                // picture positions are packed and can differ from key numbers.
                for (int tempLoop = 31; tempLoop < 46; tempLoop++) {
                    String tempImg;
                    try {
                        tempImg = jsonObject.getString("HI" + Integer.toString(tempLoop));

                        if (!(tempImg.equals(""))) {
                            // The URL is the server string, then "upload/IHOUSE/", the HI01, HI02
                            // and HI03 values, and the file name, joined by slashes.
                            tempImg = getResources().getString(R.string.Server) + "upload/IHOUSE/" + jsonObject.getString("HI01") + "/" + jsonObject.getString("HI02") + "/" + jsonObject.getString("HI03") + "/" + jsonObject.getString("HI" + String.valueOf(tempLoop));
                            picURL.add(tempImg);
                        }
                    } catch (JSONException je) {
                        // A missing image key is logged and only that key is skipped, so the loop
                        // continues with the next one.
                        Log.e("img json", "ddd", je);
                    }
                }

                break;

        }

        // Fewer than 10 pictures, including none, uses radio dots. The text counter is used for 10
        // to 15 pictures.
        if (picURL.size() < 10) {

            radioOn = true;

            rg.setOrientation(LinearLayout.HORIZONTAL);
            // With no pictures the array is empty, and dynamicRadioSet checks for that length
            // before indexing.
            rb = new RadioButton[picURL.size()];

            for (int i = 0; i < picURL.size(); i++) {
                rb[i] = new RadioButton(getActivity());
                rb[i].setId(i);
                rb[i].setButtonDrawable(R.drawable.pic_radio_button);
                rb[i].setScaleX(0.5f);
                rb[i].setScaleY(0.5f);
                rb[i].setPadding(2, 0, 2, 0);
                // Dots are not clickable, so they only show the position and never change the
                // page.
                rb[i].setClickable(false);
                rg.addView(rb[i]);
            }

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM | Gravity.CENTER;
            rg.setLayoutParams(params);
            rg.setClickable(false);

            if (picURL.size() > 0) {
                rb[0].setChecked(true);
            }

        } else {

            imgText = new TextView(getActivity());
            // The counter starts at page one with a leading zero, for example "01/12".
            imgText.setText("01/" + Integer.toString(picURL.size()));
            imgText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            imgText.setPadding(3, 0, 3, 0);
            imgText.setTextColor(0x8A000000);
            imgText.setBackgroundResource(R.drawable.text_card);
            imgLayout.addView(imgText);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM | Gravity.CENTER;

            // setMargins takes pixels, so the 8 px bottom gap does not scale with screen density.
            params.setMargins(0, 0, 0, 8);//left,top, right, bottom

            imgText.setLayoutParams(params);

        }

        // The no-image placeholder is removed only when at least one picture exists. Otherwise it
        // stays over the empty pager.
        if (picURL.size() > 0) {
            FrameLayout frame = (FrameLayout) noImg.getParent();
            frame.removeView(noImg);
        }

    }

    /**
     * Each page is a DetailPictureViewFragment given the full URL array and its own index. The
     * page count is read live from picURL.
     */
    public class pictureViewPageAdapter extends FragmentStatePagerAdapter {

        public pictureViewPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return picURL.size();
        }

        @Override
        public Fragment getItem(int number) {
            return DetailPictureViewFragment.newInstance(picURL.toArray(new String[0]), number);
        }
    }

    /**
     * Expects pos to be a valid pager position, from 0 to the picture count minus 1.
     */
    public void dynamicRadioSet(int pos) {
        //照片少於10張時使用 radioButton 標示，否則以文字顯示目前張數
        if (radioOn) {// 動態 radioButton
            if (this.rb.length != 0) {
                this.rb[pos].setChecked(true);
            }
        } else { // 動態 Textview
            // The counter is 1-based and padded to two digits. Position 8 of 12 shows "09/12", and
            // position 11 shows "12/12".
            int imgIndex_temp = pos + 1;
            String tempString = Integer.toString(imgIndex_temp);
            if (imgIndex_temp < 10) {
                tempString = "0" + tempString;
            }
            imgText.setText(tempString + "/" + Integer.toString(picURL.size()));
        }
    }

    /**
     * Builds 12 cells: HI86 fills label 0, then HI158 to HI168 fill labels 1 to 11. The rentLife
     * array needs at least 12 entries. Every label is always added, and only its color shows the
     * flag: black for "Y", light gray otherwise.
     */
    public void lifeListCreate() {
        String[] lifeString = getResources()
                .getStringArray(R.array.rentLife);
        // 取得類別陣列資源

        if (lifeTextList != null) {
            lifeTextList.clear();
            lifeTextList = null;
        }

        if (lifeColorList != null) {
            lifeColorList.clear();
            lifeColorList = null;
        }

        lifeTextList = new ArrayList<String>();
        lifeColorList = new ArrayList<Integer>();

        try {

            // A JSONException on any key stops the builder there. The cells added so far remain,
            // so the grid shows a shorter list.
            if (jsonObject.getString("HI86").equals("Y")) {
                lifeTextList.add(lifeString[0]);
                lifeColorList.add(Color.parseColor("#000000"));
            } else {
                lifeTextList.add(lifeString[0]);
                lifeColorList.add(Color.parseColor("#E0E0E0"));
            }

            // tempLoop walks the key numbers while tempLoop_1 walks the label index. Both advance
            // together, so HI158 maps to label 1 and HI168 to label 11.
            for (int tempLoop = 158, tempLoop_1 = 1; tempLoop < 169; tempLoop++, tempLoop_1++) {

                if (jsonObject.getString("HI" + Integer.toString(tempLoop)).equals("Y")) {
                    lifeTextList.add(lifeString[tempLoop_1]);
                    lifeColorList.add(Color.parseColor("#000000"));
                } else {
                    lifeTextList.add(lifeString[tempLoop_1]);
                    lifeColorList.add(Color.parseColor("#E0E0E0"));
                }

            }

        } catch (JSONException exc) {
            exc.printStackTrace();


        }
    }

    /**
     * Builds 7 cells, with HI69 to HI75 mapped to rentPrice labels 0 to 6, colored black for "Y"
     * and light gray otherwise.
     */
    public void priceListCreate() {
        String[] lifeString = getResources()
                .getStringArray(R.array.rentPrice);
        // 取得類別陣列資源

        if (priceTextList != null) {
            priceTextList.clear();
            priceTextList = null;
        }

        if (priceColorList != null) {
            priceColorList.clear();
            priceColorList = null;
        }

        priceTextList = new ArrayList<String>();
        priceColorList = new ArrayList<Integer>();

        try {

            for (int tempLoop = 69, tempLoop_1 = 0; tempLoop < 76; tempLoop++, tempLoop_1++) {

                if (jsonObject.getString("HI" + Integer.toString(tempLoop)).equals("Y")) {
                    priceTextList.add(lifeString[tempLoop_1]);
                    priceColorList.add(Color.parseColor("#000000"));
                } else {
                    priceTextList.add(lifeString[tempLoop_1]);
                    priceColorList.add(Color.parseColor("#E0E0E0"));
                }

            }

        } catch (JSONException exc) {
            exc.printStackTrace();


        }
    }

    /**
     * Each part is included only when it is not "0". For example ("0","1","1") gives "1廳1衛", and
     * all three "0" give the open-plan label.
     */
    private String createRoomSet(String room, String liveRoom, String bathRoom) {
        if (room.equals("0") && liveRoom.equals("0") && bathRoom.equals("0")) {
            return "開放隔間";
        } else {
            String tempRoom = "";
            if (!room.equals("0")) {
                tempRoom += room + "房";
            }
            String tempLiveRoom = "";
            if (!liveRoom.equals("0")) {
                tempLiveRoom += liveRoom + "廳";
            }
            String tempBathRoom = "";
            if (!bathRoom.equals("0")) {
                tempBathRoom += bathRoom + "衛";
            }
            return tempRoom + tempLiveRoom + tempBathRoom;

        }

    }

    /**
     * Builds 29 cells from the rentOffer array. The order follows label positions, not key
     * numbers. HI76 to HI80 fill 0 to 4, and later keys fill 5 to 28, so HI133 lands last in slot
     * 28.
     */
    public void offerListCreate(){
        String[] lifeString = getResources()
                .getStringArray(R.array.rentOffer);
        // 取得類別陣列資源

        if (offerTextList != null) {
            offerTextList.clear();
            offerTextList = null;
        }

        if (offerColorList != null) {
            offerColorList.clear();
            offerColorList = null;
        }

        offerTextList = new ArrayList<String>();
        offerColorList = new ArrayList<Integer>();

        int tempSpace = 0;
        try {

            for (int tempLoop = 76, tempLoop_1 = 0; tempLoop < 81; tempLoop++, tempLoop_1++) {

                if (jsonObject.getString("HI" + Integer.toString(tempLoop)).equals("Y")) {
                    offerTextList.add(lifeString[tempLoop_1]);
                    offerColorList.add(Color.parseColor("#000000"));
                } else {
                    offerTextList.add(lifeString[tempLoop_1]);
                    offerColorList.add(Color.parseColor("#E0E0E0"));
                }
                // After the loop tempSpace is 4, the index of the last label used. Each block
                // below increments it so the next key takes the following label.
                tempSpace = tempLoop_1;
            }
            // Traced positions: HI89 at 5, HI96 at 6, HI116 to HI118 at 7 to 9, HI120 at 10, HI132
            // at 11, HI134 at 12, HI136 to HI144 at 13 to 21, HI152 at 22, HI169 and HI170 at 23
            // and 24, and HI181 to HI183 at 25 to 27.
            tempSpace++;
            if (jsonObject.getString("HI89").equals("Y")) {
                offerTextList.add(lifeString[tempSpace]);
                offerColorList.add(Color.parseColor("#000000"));
            } else {
                offerTextList.add(lifeString[tempSpace]);
                offerColorList.add(Color.parseColor("#E0E0E0"));
            }
            tempSpace++;

            if (jsonObject.getString("HI96").equals("Y")) {
                offerTextList.add(lifeString[tempSpace]);
                offerColorList.add(Color.parseColor("#000000"));
            } else {
                offerTextList.add(lifeString[tempSpace]);
                offerColorList.add(Color.parseColor("#E0E0E0"));
            }
            tempSpace++;


            for (int tempLoop = 116; tempLoop < 119; tempLoop++) {

                if (jsonObject.getString("HI" + Integer.toString(tempLoop)).equals("Y")) {
                    offerTextList.add(lifeString[tempSpace]);
                    offerColorList.add(Color.parseColor("#000000"));
                } else {
                    offerTextList.add(lifeString[tempSpace]);
                    offerColorList.add(Color.parseColor("#E0E0E0"));
                }
                tempSpace++;


            }


            if(jsonObject.getString("HI120").equals("Y")) {
                offerTextList.add(lifeString[tempSpace]);
                offerColorList.add(Color.parseColor("#000000"));
            }else{
                offerTextList.add(lifeString[tempSpace]);
                offerColorList.add(Color.parseColor("#E0E0E0"));
            }
            tempSpace++;


            if(jsonObject.getString("HI132").equals("Y")) {
                offerTextList.add(lifeString[tempSpace]);
                offerColorList.add(Color.parseColor("#000000"));
            }else{
                offerTextList.add(lifeString[tempSpace]);
                offerColorList.add(Color.parseColor("#E0E0E0"));
            }
            tempSpace++;


            if(jsonObject.getString("HI134").equals("Y")) {
                offerTextList.add(lifeString[tempSpace]);
                offerColorList.add(Color.parseColor("#000000"));
            }else{
                offerTextList.add(lifeString[tempSpace]);
                offerColorList.add(Color.parseColor("#E0E0E0"));
            }
            tempSpace++;

            for (int tempLoop = 136; tempLoop < 145; tempLoop++) {
                if (jsonObject.getString("HI" + Integer.toString(tempLoop)).equals("Y")) {
                    offerTextList.add(lifeString[tempSpace]);
                    offerColorList.add(Color.parseColor("#000000"));
                } else {
                    offerTextList.add(lifeString[tempSpace]);
                    offerColorList.add(Color.parseColor("#E0E0E0"));
                }
                tempSpace++;
            }


            if(jsonObject.getString("HI152").equals("Y")) {
                offerTextList.add(lifeString[tempSpace]);
                offerColorList.add(Color.parseColor("#000000"));
            }else{
                offerTextList.add(lifeString[tempSpace]);
                offerColorList.add(Color.parseColor("#E0E0E0"));
            }
            tempSpace++;

            for(int tempLoop = 169;tempLoop<171;tempLoop++) {
                if (jsonObject.getString("HI" + Integer.toString(tempLoop)).equals("Y")) {
                    offerTextList.add(lifeString[tempSpace]);
                    offerColorList.add(Color.parseColor("#000000"));
                } else {
                    offerTextList.add(lifeString[tempSpace]);
                    offerColorList.add(Color.parseColor("#E0E0E0"));
                }
                tempSpace++;
            }


            for(int tempLoop = 181;tempLoop<184;tempLoop++) {
                if (jsonObject.getString("HI" + Integer.toString(tempLoop)).equals("Y")) {
                    offerTextList.add(lifeString[tempSpace]);
                    offerColorList.add(Color.parseColor("#000000"));
                } else {
                    offerTextList.add(lifeString[tempSpace]);
                    offerColorList.add(Color.parseColor("#E0E0E0"));
                }
                tempSpace++;
            }


            // The final flag takes slot 28 and does not increment tempSpace, since nothing follows
            // it.
            if(jsonObject.getString("HI133").equals("Y")) {
                offerTextList.add(lifeString[tempSpace]);
                offerColorList.add(Color.parseColor("#000000"));
            }else{
                offerTextList.add(lifeString[tempSpace]);
                offerColorList.add(Color.parseColor("#E0E0E0"));
            }

        } catch (JSONException exc) {
            exc.printStackTrace();


        }
    }

    /**
     * Builds 7 cells from rentSafe: HI150 at label 0, HI21 at label 1, then HI145 to HI149 at
     * labels 2 to 6.
     */
    public void safeListCreate() {
        String[] lifeString = getResources()
                .getStringArray(R.array.rentSafe);
        // 取得類別陣列資源

        if (safeTextList != null) {
            safeTextList.clear();
            safeTextList = null;
        }

        if (safeColorList != null) {
            safeColorList.clear();
            safeColorList = null;
        }

        safeTextList = new ArrayList<String>();
        safeColorList = new ArrayList<Integer>();

        try {

            if (jsonObject.getString("HI150").equals("Y")) {
                //0
                safeTextList.add(lifeString[0]);
                safeColorList.add(Color.parseColor("#000000"));
            } else {
                safeTextList.add(lifeString[0]);
                safeColorList.add(Color.parseColor("#E0E0E0"));
            }

            if (jsonObject.getString("HI21").equals("Y")) {
                //1
                safeTextList.add(lifeString[1]);
                safeColorList.add(Color.parseColor("#000000"));
            } else {
                safeTextList.add(lifeString[1]);
                safeColorList.add(Color.parseColor("#E0E0E0"));
            }

            // The label index starts at 2 because labels 0 and 1 are filled by the two flags
            // above.
            for (int tempLoop = 145, tempLoop_1 = 2; tempLoop < 150; tempLoop++, tempLoop_1++) {

                if (jsonObject.getString("HI" + Integer.toString(tempLoop)).equals("Y")) {
                    safeTextList.add(lifeString[tempLoop_1]);
                    safeColorList.add(Color.parseColor("#000000"));
                } else {
                    safeTextList.add(lifeString[tempLoop_1]);
                    safeColorList.add(Color.parseColor("#E0E0E0"));
                }

            }

        } catch (JSONException exc) {
            exc.printStackTrace();


        }
    }

    /**
     * Builds 16 cells from rentIdentity: HI153 to HI157 at labels 0 to 4, HI171 to HI180 at 5 to
     * 14, and HI151 at 15.
     */
    public void identityListCreate(){
        String[] lifeString = getResources()
                .getStringArray(R.array.rentIdentity);
        // 取得類別陣列資源

        if (identityTextList != null) {
            identityTextList.clear();
            identityTextList = null;
        }

        if (identityColorList != null) {
            identityColorList.clear();
            identityColorList = null;
        }

        identityTextList = new ArrayList<String>();
        identityColorList = new ArrayList<Integer>();

        int tempSpace = 0;
        try {

            for (int tempLoop = 153, tempLoop_1 = 0; tempLoop < 158; tempLoop++, tempLoop_1++) {

                if (jsonObject.getString("HI" + Integer.toString(tempLoop)).equals("Y")) {
                    identityTextList.add(lifeString[tempLoop_1]);
                    identityColorList.add(Color.parseColor("#000000"));
                } else {
                    identityTextList.add(lifeString[tempLoop_1]);
                    identityColorList.add(Color.parseColor("#E0E0E0"));
                }
                tempSpace = tempLoop_1;
            }

            // After the first loop tempSpace is 4, and this step moves it to 5, the first free
            // label.
            tempSpace++;

            for (int tempLoop = 171; tempLoop<181; tempLoop++) {


                if (jsonObject.getString("HI" + Integer.toString(tempLoop)).equals("Y")) {
                    identityTextList.add(lifeString[tempSpace]);
                    identityColorList.add(Color.parseColor("#000000"));
                } else {
                    identityTextList.add(lifeString[tempSpace]);
                    identityColorList.add(Color.parseColor("#E0E0E0"));
                }
                tempSpace++;
            }


            if(jsonObject.getString("HI151").equals("Y")) {
                identityTextList.add(lifeString[tempSpace]);
                identityColorList.add(Color.parseColor("#000000"));
            }else{
                identityTextList.add(lifeString[tempSpace]);
                identityColorList.add(Color.parseColor("#E0E0E0"));
            }



        } catch (JSONException exc) {
            exc.printStackTrace();

        }
    }   //身分條件建立區塊

    /**
     * Rewrites a "yyyy/MM/dd" date into a relative word when it is recent. Any other date, or text
     * that does not parse, is returned unchanged.
     */
    private String getUpdateDate(String oldDate) {
        SimpleDateFormat myFormat = new SimpleDateFormat("yyyy/MM/dd");
        Calendar cal;
        Date d;
        long distance;
        long inSecond;

        try {
            // The parsed date is local midnight of that day. getTime divided by 1000 gives whole
            // seconds since the epoch.
            d = myFormat.parse(oldDate);
            inSecond = (d.getTime() / 1000);

            // cal is set to today's local midnight. Its milliseconds are not cleared, but the
            // division by 1000 below drops them.
            cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MINUTE, 0);

            distance = (cal.getTime().getTime() / 1000) - inSecond;

            // Exactly 172800 seconds (two days) shows 前天 and exactly 86400 (one day) shows 昨天.
            // Anything below 86400, including 0 for today and negative values for future dates,
            // shows 今天. Older dates keep their original text.
            if (distance == 172800)
                oldDate = "前天";
            else if (distance == 86400)
                oldDate = "昨天";
            else if (distance < 86400)
                oldDate = "今天";

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return oldDate;
    }

    //日期轉換，今天、昨天


}
