/*
 * Turns one property listing, passed in as a JSON string in the fragment arguments, into a
 * scrolling detail screen. The screen has header fields, optional foreclosure and feature
 * sections, an amenity grid, agent contact rows and a swipeable picture pager. onCreate parses the
 * arguments once into jsonObject. onCreateView then finds every view, builds the picture URL list
 * and the amenity lists, binds each JSON key to its view, and wires the buttons; their handlers
 * read jsonObject again at tap time. The pager, the prev/next buttons and dynamicRadioSet share
 * imgIndex, which keeps the dot or counter indicator in step with the visible page.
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
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Create this through newInstance with an arguments Bundle. Its handlers cast the host activity to
 * DetailActivity for the Line button, and the application to DongshanRiver for analytics, so it
 * only works inside those.
 */
public class DetailFragment extends Fragment {

    ScrollView mainScroll;

    FrameLayout imgLayout;
    ViewPager pager;
    pictureViewPageAdapter picAdapter;

    Button next ;
    Button back ;
    ImageView noImg;
    /**
     * Full picture URLs in display order, rebuilt by pictureListCreate. Its size sets the pager
     * page count, the wrap-around point of the prev/next buttons and which indicator style is
     * used.
     */
    List<String> picURL;
    // 圖片循環切換
    int imgIndex;  //現在第幾張
    /**
     * Gets one non-clickable dot per picture when there are fewer than ten pictures. With ten or
     * more it stays empty and imgText shows a counter instead.
     */
    RadioGroup rg;
    /**
     * Dot buttons indexed by picture position. pictureListCreate also sets each button's view id
     * to that same position.
     */
    RadioButton[] rb;
    /**
     * Counter label such as "03/12". It is only created when there are ten or more pictures, so it
     * stays null in dot mode.
     */
    TextView imgText;
    // 標註是否被判斷過，如果有照片， radio是on or off
    boolean radioOn;

    ScrollView scrollView;
    int listScrollStatus;
    int listScrollNumber;
    boolean actionBarStatus;

    LinearLayout forecloseTable;
    TableLayout featureTable;
    public FragmentManager fragmentManager;
    /**
     * Listing data parsed in onCreate. Every binding and click handler below reads keys from it
     * with getString, which throws JSONException when a key is absent.
     */
    JSONObject jsonObject;

    // 主資料
    TextView title, price, objectNumber, selfNumber, groundPrice,address, room,ground,
             floorGround, publicRate, buildHeight, feature, buildFace, faceRoad, wide, depth,
             materials, type, buildComplete, adminFee, clickNumber, update, forecloseData,
             featureData, forecloseNo, forecloseCreditor, forecloseCourt,forecloseDate,
             forecloseDeposit, forecloseStatus, forecloseSequential, forecloseHandover,forecloseNote,
             forecloseRecord;
    // 單位文字用
    TextView yen_1, yen_2, yen_3, yen_4, yen_5, forecloseYen_1, meter_1, meter_2,meter_3;


    CheckBox elevator,carParking, foreclose;

    // 生活機能
    WrapContentGridView lifeGrid;
    /**
     * textList and colorList are parallel lists: entry n of colorList is the text color for entry
     * n of textList. Both are handed to the grid adapter.
     */
    HouseLifeGridAdapter houseLifeGridAdapter;
    List<String> textList;
    List<Integer> colorList;

    // 聯絡人
    TextView pointSeller, seller, sellerCompany, sellerBrand, companyAddress, phone_1,cellphone_1, fax, lineID,email, webSide, businessNumber;
    TableRow pointSellerArea, businessNumberMarkArea, personalImageArea;
    ImageView personalImage, businessNumberMark;

    /**
     * Arguments bundle: "tempResult" carries the listing JSON, and "type" gives the value kept in
     * bigType.
     */
    Bundle bundle_come;

    ImageButton groundDetail, msgButton, send, call, stop;

    ImageButton whiteBlock;
    /**
     * Counts taps on whiteBlock since the view was created. The hidden animation fires only on the
     * tap that brings it to exactly ten.
     */
    int eggCount;
    /**
     * Comes from the "type" argument, defaulting to "HD", and is passed only to MsgDialogFragment.
     * The stop dialog gets a literal "HD" instead.
     */
    String bigType;

    TextView objectFeature;


    /**
     * Parses the listing before any view exists, so onCreateView and its helpers can read
     * jsonObject directly.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // fragmentManager belongs to this instance, so it goes when its activity goes.
        super.onCreate(savedInstanceState);
        fragmentManager = getActivity().getSupportFragmentManager();

        // 來源與資料取得
        bundle_come = getArguments();
        // A parse failure is only printed, not rethrown, so fragment creation carries on without a
        // new object.
        try
        {
            jsonObject = new JSONObject(bundle_come.getString("tempResult", ""));
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // Uses "HD" when the bundle has no "type" entry.
        bigType = bundle_come.getString("type", "HD");
    }

    /**
     * Builds and binds the whole screen. Per-view state (picture index, indicator mode, tap
     * counter) is reset first, so a recreated view starts on the first picture with no taps
     * counted.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.object_detail, container, false);

        imgIndex = 0;
        radioOn = false;
        listScrollStatus = 0;
        listScrollNumber = 0;

        eggCount = 0;
        actionBarStatus = true;

        mainScroll = view.findViewById(R.id.scrollView);
        imgLayout = view.findViewById(R.id.img);
        pager = view.findViewById(R.id.pager);
        next = view.findViewById(R.id.next);
        back = view.findViewById(R.id.back);
        noImg = view.findViewById(R.id.noImg);

        rg = view.findViewById(R.id.imgRadio);

        // Looks up the same id as mainScroll, so both fields refer to one view.
        scrollView = view.findViewById(R.id.scrollView);
        forecloseTable = view.findViewById(R.id.forecloseTable);
        featureTable = view.findViewById(R.id.featureTable);

        // 主資料
        title = view.findViewById(R.id.title);
        price = view.findViewById(R.id.price);
        objectNumber = view.findViewById(R.id.object_number);
        selfNumber = view.findViewById(R.id.self_number);
        groundPrice = view.findViewById(R.id.price_ground);
        ground = view.findViewById(R.id.ground);
        floorGround = view.findViewById(R.id.floorGround);          // 總坪數
        publicRate = view.findViewById(R.id.publicRate);
        // Opens the area breakdown dialog set up further down. It is made invisible when HD16 is
        // "Y".
        groundDetail = view.findViewById(R.id.groundDetail);
        type = view.findViewById(R.id.type);
        address = view.findViewById(R.id.address);
        room = view.findViewById(R.id.room);
        buildHeight = view.findViewById(R.id.buildHeight);
        feature = view.findViewById(R.id.feature);
        buildFace = view.findViewById(R.id.buildFace);
        faceRoad = view.findViewById(R.id.faceRoad);
        wide = view.findViewById(R.id.wide);
        depth = view.findViewById(R.id.depth);
        materials = view.findViewById(R.id.materials);
        elevator = view.findViewById(R.id.elevator);
        buildComplete = view.findViewById(R.id.buildComplete);
        carParking = view.findViewById(R.id.carParking);
        adminFee = view.findViewById(R.id.adminFee);
        clickNumber = view.findViewById(R.id.clickNumber);
        update = view.findViewById(R.id.update);

        // 法拍資訊
        foreclose = view.findViewById(R.id.foreclose);
        forecloseData = view.findViewById(R.id.forecloseData);
        forecloseNo = view.findViewById(R.id.forecloseNo);
        forecloseCreditor = view.findViewById(R.id.forecloseCreditor);
        forecloseCourt = view.findViewById(R.id.forecloseCourt);
        forecloseDate = view.findViewById(R.id.forecloseDate);
        forecloseDeposit = view.findViewById(R.id.forecloseDeposit);
        forecloseStatus = view.findViewById(R.id.forecloseStatus);
        forecloseSequential = view.findViewById(R.id.forecloseSequential);
        forecloseHandover = view.findViewById(R.id.forecloseHandover);
        forecloseNote = view.findViewById(R.id.forecloseNote);
        forecloseRecord = view.findViewById(R.id.forecloseRecord);

        // 物件特色 + 房屋生活
        featureData = view.findViewById(R.id.featureData);
        lifeGrid = view.findViewById(R.id.lifeGrid );

        // 聯絡人
        pointSellerArea = view.findViewById(R.id.pointSellerArea);
        pointSeller = view.findViewById(R.id.pointSeller);
        seller = view.findViewById(R.id.seller);
        sellerCompany = view.findViewById(R.id.sellerCompany);
        sellerBrand = view.findViewById(R.id.sellerBrand);
        companyAddress = view.findViewById(R.id.companyAddress);
        phone_1 = view.findViewById(R.id.phone_1);
        cellphone_1 = view.findViewById(R.id.cellphone_1);
        fax = view.findViewById(R.id.fax);
        lineID = view.findViewById(R.id.lineID);
        email = view.findViewById(R.id.email);
        webSide = view.findViewById(R.id.webSide);
        businessNumberMarkArea = view.findViewById(R.id.businessNumberMarkArea);
        businessNumber = view.findViewById(R.id.businessNumber);
        businessNumberMark = view.findViewById(R.id.businessNumberMark);
        msgButton = view.findViewById(R.id.msgButton);
        personalImageArea = view.findViewById(R.id.personalImageArea);
        personalImage = view.findViewById(R.id.personalImage);

        objectFeature = view.findViewById(R.id.objectFeature);

        call = view.findViewById(R.id.call);

        send = view.findViewById(R.id.send);
        // 文字加單位用
        yen_1 = view.findViewById(R.id.yen_1);
        yen_2 = view.findViewById(R.id.yen_2);
        yen_3 = view.findViewById(R.id.yen_3);
        yen_4 = view.findViewById(R.id.yen_4);
        yen_5 = view.findViewById(R.id.yen_5);
        forecloseYen_1 = view.findViewById(R.id.forecloseYen_1);
        meter_1 = view.findViewById(R.id.meter_1);
        meter_2 = view.findViewById(R.id.meter_2);
        meter_3 = view.findViewById(R.id.meter_3);

        // 白色方塊，連點觸發彩蛋
        whiteBlock = view.findViewById(R.id.whiteBlock);
        // 停止按鈕
        stop = view.findViewById(R.id.stopButton);


        // Both helpers must run at this point. It has to be after rg, imgLayout and noImg are
        // found, because pictureListCreate adds indicator views to them and removes noImg. It has
        // to be before the pager and grid adapters are built, because those read picURL, textList
        // and colorList.
        pictureListCreate();
        lifeListCreate();

        // 開始建立參數資料到 view
        try
        {
            // 資料顯示
            // 解析出 key值取得 value

            // 物件特色
            if (!jsonObject.getString("HD90").equals(""))
                feature.setText(jsonObject.getString("HD90"));
            else {
                // When HD90 is empty, the feature view is taken out of its RelativeLayout parent.
                // The price row is then anchored below the title, so no gap is left where the
                // feature text was.
                RelativeLayout myParent = (RelativeLayout) feature.getParent();
                myParent.removeView(feature);

                // Reuses the existing layout params of price's parent, so its size and other rules
                // stay as they are and only the BELOW-title rule is added.
                RelativeLayout.LayoutParams params_title = (RelativeLayout.LayoutParams) ((LinearLayout) price.getParent()).getLayoutParams();
                params_title.addRule(RelativeLayout.BELOW,R.id.title);
                ((LinearLayout) price.getParent()).setLayoutParams(params_title);
            }

            // 物件標題
            title.setText(jsonObject.getString("HD05"));

            // 賣價
            price.setText(jsonObject.getString("HD12p"));

            // 台幣
            String temp_Price = jsonObject.getString("HD12f");
            // When HD119 is "Y", a negotiable note is appended to the HD12f text; for example
            // "1,200" becomes "1,200 (價格可議)". Any other value shows the text unchanged.
            if (jsonObject.getString("HD119").equals("Y"))
                yen_1.setText(temp_Price + " (價格可議)");
            else
                yen_1.setText(temp_Price);

            // 物件編號
            objectNumber.setText("a" + jsonObject.getString("HD00"));

            // 自編號碼
            if (!jsonObject.getString("HD84").equals(""))
                selfNumber.setText(jsonObject.getString("HD84"));
            else
            {
                // With no HD84 value, the whole self-number row is removed from mainDataTable
                // rather than left blank. The message button below makes the same choice between
                // HD84 and the "a"-prefixed HD00 number.
                TableLayout mainDataTable = view.findViewById(R.id.mainDataTable);
                TableRow selfNumberRow = view.findViewById(R.id.self_number_area);
                mainDataTable.removeView(selfNumberRow);
            }

            // 建照登記
            groundPrice.setText(jsonObject.getString("HD94"));

            // When HD16 is "Y", the ground field shows fixed text instead of HD08. The unit and
            // detail button become INVISIBLE, which keeps their space in the layout, and the
            // ground price row is removed completely.
            if (jsonObject.getString("HD16").equals("Y"))
            {
                ground.setText("未保存登記");
                yen_3.setVisibility(View.INVISIBLE);
                groundDetail.setVisibility(View.INVISIBLE);
                TableLayout mainDataTable = view.findViewById(R.id.mainDataTable);
                TableRow groundPriceRow =  view.findViewById(R.id.groundPriceRow);
                mainDataTable.removeView(groundPriceRow);
            }
            else
                ground.setText(jsonObject.getString("HD08"));
            // 總坪數
            if (!jsonObject.getString("HD22").equals(""))
                floorGround.setText(jsonObject.getString("HD22"));
            else
                yen_4.setVisibility(View.GONE);

            // 類型
            type.setText(jsonObject.getString("HD17"));

            // 地址
            address.setText(jsonObject.getString("HD06"));

            // 公設比
            if (jsonObject.optDouble("HD195", 0.0d) > 0.0d)
                publicRate.setText(jsonObject.getString("HD195"));
            else
                yen_5.setVisibility(View.GONE);

            // 開始建構房廳衛陽台地方
            String roomCount, hallCount, bathroomCount, balconyCount;    //房， 廳 ，衛

            // Each empty count becomes "0", because createRoomSet treats "0" as none. For example,
            // HD09 "3", HD10 "2", HD11 "" and HD152 "1" give "3房2廳1陽台".
            if(!jsonObject.getString("HD09").equals(""))
                roomCount = jsonObject.getString("HD09");
            else
                roomCount = "0";

            if(!jsonObject.getString("HD10").equals(""))
                hallCount = jsonObject.getString("HD10");
            else
                hallCount = "0";

            if(!jsonObject.getString("HD11").equals(""))
                bathroomCount = jsonObject.getString("HD11");
            else
                bathroomCount = "0";

            if (!jsonObject.getString("HD152").equals(""))
                balconyCount = jsonObject.getString("HD152");
            else
                balconyCount = "0";

            // When HD60 is "Y", the same flag that reveals the foreclosure section below, the room
            // text is cleared instead of built.
            if (!jsonObject.getString("HD60").equals("Y"))
                room.setText(createRoomSet(roomCount, hallCount, bathroomCount, balconyCount));
            else
                room.setText("");

            // 建物現況
            buildHeight.setText(jsonObject.getString("HD15"));

            // 正面方向
            buildFace.setText(jsonObject.getString("HD14"));

            // 臨路寬
            if (!jsonObject.getString("HD66").equals("0"))
                faceRoad.setText(jsonObject.getString("HD66"));
            else
                meter_1.setVisibility(View.GONE);

            // 寬度
            if (!jsonObject.getString("HD67").equals("0"))
                wide.setText(jsonObject.getString("HD67"));
            else
                meter_2.setVisibility(View.GONE);

            // 深度
            if (!jsonObject.getString("HD68").equals("0"))
                depth.setText(jsonObject.getString("HD68"));
            else
                meter_3.setVisibility(View.GONE);

            // 建材
            materials.setText(jsonObject.getString("HD18"));

            // 電梯
            if(jsonObject.getString("HD118").equals(""))
            {
                // An empty HD118 swaps in a different checkbox drawable and the 待查 label. The
                // check that follows then leaves the box unchecked, because only "Y" checks it.
                elevator.setButtonDrawable(R.drawable.checkbox_selector_5);
                elevator.setText("待查");
            }

            // Any value other than "Y", including an empty one, leaves the elevator box unchecked.
            if (jsonObject.getString("HD118").equals("Y"))
                elevator.setChecked(true);
            else
                elevator.setChecked(false);

            // 建照完成日期
            if (!jsonObject.getString("date").equals("000000") && !jsonObject.getString("date").equals(""))
                buildComplete.setText(jsonObject.getString("date"));

            // 管理費
            adminFee.setText(jsonObject.getString("HD19"));

            // 停車位
            if (jsonObject.getString("HD20").equals("Y"))
            {
                // Only "Y" in HD20 checks the box and replaces its label with HD99. Otherwise the
                // layout's default label and state stay.
                carParking.setChecked(true);
                carParking.setText(jsonObject.getString("HD99"));
            }
            // 點閱次
            clickNumber.setText(jsonObject.getString("HD62"));

            // 更新日期
            update.setText(getUpdateDate(jsonObject.getString("UPTDT")));

            // For HD60 "Y", the foreclosure header and table get new params that stack them under
            // adminTable. The header sits first with a 12-pixel top margin, then the table with a
            // 5-pixel margin (setMargins takes pixels). Both are then made visible.
            if (jsonObject.getString("HD60").equals("Y"))
            {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.BELOW, R.id.adminTable);
                params.setMargins(0,12,0,0);
                forecloseData.setLayoutParams(params);

                RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params1.addRule(RelativeLayout.BELOW, R.id.forecloseData);
                params1.setMargins(0,5,0,0);
                forecloseTable.setLayoutParams(params1);

                // 出現
                forecloseData.setVisibility(View.VISIBLE);
                forecloseTable.setVisibility(View.VISIBLE);
                // 標記勾選
                foreclose.setChecked(true);
                // 法拍資料
                forecloseNo.setText(jsonObject.getString("HD79"));        // 法拍號碼
                forecloseCreditor.setText(jsonObject.getString("HD80"));  // 債權人
                forecloseCourt.setText(jsonObject.getString("HD72"));     // 管轄法院
                forecloseDate.setText(jsonObject.getString("HD73"));      // 開標日期
                // A deposit of exactly "0" keeps the layout's text and hides the currency unit
                // next to it.
                if (!jsonObject.getString("HD74").equals("0"))            // 保證金
                    forecloseDeposit.setText(jsonObject.getString("HD74"));
                else
                    forecloseYen_1.setVisibility(View.GONE);
                forecloseStatus.setText(jsonObject.getString("HD75"));    // 目前情況
                forecloseSequential.setText(jsonObject.getString("HD76"));// 第幾拍
                forecloseHandover.setText(jsonObject.getString("HD77"));  // 交屋日期
                forecloseNote.setText(jsonObject.getString("HD78"));      // 備註
                forecloseRecord.setText(jsonObject.getString("HD120"));     // 紀錄
            }


            // This row is only made visible here, when HD54 is non-empty. Nothing in this code
            // hides it in the other case.
            if (!jsonObject.getString("HD54").equals("")){
                pointSellerArea.setVisibility(View.VISIBLE);
                pointSeller.setText(jsonObject.getString("HD54"));
            }

            // 經紀人
            seller.setText(jsonObject.getString("HC04"));

            // 代理公司
            sellerCompany.setText(jsonObject.getString("HC90"));

            // 品牌
            sellerBrand.setText(jsonObject.getString("HC150"));

            // 地址
            companyAddress.setText(jsonObject.getString("HC10"));

            // 連絡電話
            phone_1.setText(jsonObject.getString("HC05"));

            // 手機
            cellphone_1.setText(jsonObject.getString("HC08"));

            // 傳真
            fax.setText(jsonObject.getString("HC07"));

            // LineID
            if (!jsonObject.getString("HC42").equals(""))
            {
                // A non-empty HC42 is shown underlined and made tappable. A tap copies the ID to
                // the clipboard and opens a one-button dialog explaining how to paste it when
                // adding a friend in Line.
                lineID.setText(jsonObject.getString("HC42"));
                lineID.setPaintFlags( lineID.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG );
                lineID.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        try
                        {
                            // Reads HC42 from jsonObject again at tap time instead of taking the
                            // displayed text. The clip label is fixed text.
                            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("yes319 物件", jsonObject.getString("HC42"));
                            clipboard.setPrimaryClip(clip);

                            GeneralTextDialogFragment dialog = GeneralTextDialogFragment.newInstance("Line ID",
                                    "Line ID已複製至剪貼簿。\n\n1.請開啟Line應用程式。\n2.開啟加入好友功能，將已複製的Line ID貼上。", GeneralTextDialogFragment.ONE_BUTTON);
                            dialog.setCancelable(true);
                            dialog.show(getFragmentManager(), "dialog");
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
            }

            // Mail
            email.setText(jsonObject.getString("HC11"));

            // 統一編號
            businessNumber.setText(jsonObject.getString("HC121"));

            // 統編證明照
            if (jsonObject.getString("HC148").equals("1"))
            {
                // When HC148 is "1", the certificate mark is shown and the whole row opens a
                // dialog with HC04, HC121 and HC201, read when tapped. For any other value the row
                // has no click handler.
                businessNumberMark.setVisibility(View.VISIBLE);
                businessNumberMarkArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try
                        {
                            BusinessDialogFragment.newInstance(jsonObject.getString("HC04"),
                                    jsonObject.getString("HC121"),
                                    jsonObject.getString("HC201")).show(getActivity().getSupportFragmentManager(), "Dialog");
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                });

            }

            // Web
            webSide.setText(jsonObject.getString("HC12"));

            // 個人照片
            if (!jsonObject.getString("HC103").equals(""))
            {
                // This path differs from the listing pictures: it skips HD02
                // and adds an "m6" folder between HD03 and the file name.
                final String personalImageURL = getString(R.string.Server) + "upload/IHOUSE/" + jsonObject.getString("HD01") + "/"
                                                   + jsonObject.getString("HD03") + "/" + "m6" + "/" + jsonObject.getString("HC103");
                // 去取伺服器照片
                new DownloadImageTask(personalImage, true).execute(personalImageURL);

                // 開照片檢視畫面
                personalImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Passes a one-element array with start index 0, so the viewer shows only
                        // this agent photo.
                        PictureViewFragment tempDiag = PictureViewFragment.newInstance(new String[]{personalImageURL}, 0);

                        tempDiag.show(getFragmentManager(), "Diag");
                    }
                });
            }
            else
                personalImageArea.setVisibility(View.GONE);

            // Line給資訊
            if (!jsonObject.getString("HC43").equals(""))
            {
                // A non-empty HC43 wires the Line button. Otherwise the button is set GONE, so it
                // takes no space.
                send.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 按鈕動畫
                        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.float_button_anime);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                // Disabling the button at animation start blocks repeat taps until
                                // the animation ends and the link has been opened.
                                send.setEnabled(false);
                                //firebase 分析
                                FirebaseAnalytics fa = ((DongshanRiver)getActivity().getApplication()).getFirebaseAnalyticsInstance();
                                Bundle params = new Bundle();
                                params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Contact");
                                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Line Button Press.");
                                fa.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {

                                // Sets the feedback flag on the host DetailActivity before handing
                                // HC43 to whichever app handles that URI through ACTION_VIEW.
                                try {
                                    // line 回報旗標
                                    ((DetailActivity) getActivity()).setLineFeedback(true);

                                    String url = jsonObject.getString("HC43");
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.setData(Uri.parse(url));
                                    startActivity(i);
                                    send.setEnabled(true);
                                }
                                catch (JSONException e)
                                {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        send.startAnimation(animation);
                    }
                });
            }
            else
                send.setVisibility(View.GONE);

            // 物件特色
            if (!jsonObject.getString("HD07").equals(""))
            {
                // Follows the same pattern as the foreclosure section. For a non-empty HD07, the
                // header is placed below msgArea with a 12-pixel margin and the table below the
                // header with a 5-pixel margin, then both are shown.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.BELOW, R.id.msgArea);
                params.setMargins(0,12,0,0);
                featureData.setLayoutParams(params);

                RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params1.addRule(RelativeLayout.BELOW, R.id.featureData);
                params1.setMargins(0,5,0,0);
                featureTable.setLayoutParams(params1);

                featureData.setVisibility(View.VISIBLE);
                featureTable.setVisibility(View.VISIBLE);

                objectFeature.setText(jsonObject.getString("HD07"));
            }

            // The stop dialog receives HD01 to HD04 plus a fixed "HD" type, read at tap time.
            stop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try
                    {
                        StopDialogFragment.newInstance(jsonObject.getString("HD01"), // 公司代號
                                jsonObject.getString("HD02"), // 類型
                                jsonObject.getString("HD03"), // 產品代號
                                jsonObject.getString("HD04"), // 圖片代號
                                "HD").show(getActivity().getSupportFragmentManager(), "Dialog");
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
        catch (JSONException e)
        {
            // A key missing from the listing lands here and skips every binding and listener after
            // it in the block. The pager, grid and button setup that follow still run.
            e.printStackTrace();

        }

        // 建立圖片檢視頁寫
        picAdapter = new pictureViewPageAdapter(getChildFragmentManager());
        // The adapter uses the child fragment manager, so picture pages belong to this fragment.
        // It is built after pictureListCreate, so getCount sees the final list.
        pager.setAdapter(picAdapter);
        pager.setCurrentItem(0);
        // Swipes update imgIndex, so the prev/next buttons continue from the page that is actually
        // visible.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                imgIndex = position;

                dynamicRadioSet(imgIndex);

            }

        });

        next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Wraps forward: with three pictures, index 2 goes to 3, which is at least the
                // size, so it resets to 0.
                imgIndex++;
                if(imgIndex >= picURL.size())
                    imgIndex = 0;

                // Changing the page also fires onPageSelected, which sets the same index and
                // indicator again.
                pager.setCurrentItem(imgIndex);

                dynamicRadioSet(imgIndex);
            }
        });

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Wraps backward: with three pictures, index 0 goes to -1 and is reset to size
                // minus 1, which is 2.
                imgIndex--;
                if(imgIndex < 0)
                    imgIndex = picURL.size()-1;

                pager.setCurrentItem(imgIndex);

                dynamicRadioSet(imgIndex);
            }
        });

        // 生活機能

        houseLifeGridAdapter = new HouseLifeGridAdapter(getActivity(), textList, colorList);
        // Built after lifeListCreate has filled the parallel text and color lists.
        lifeGrid.setAdapter(houseLifeGridAdapter);

        groundDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try
                {
                    // Argument order matters here: HD08, HD22 to HD26, then HD71 before HD70.
                    GroundDialogFragment.newInstance(jsonObject.getString("HD08"),
                                                     jsonObject.getString("HD22"),
                                                     jsonObject.getString("HD23"),
                                                     jsonObject.getString("HD24"),
                                                     jsonObject.getString("HD25"),
                                                     jsonObject.getString("HD26"),
                                                     jsonObject.getString("HD71"),
                                                     jsonObject.getString("HD70")).show(getFragmentManager(), "Dialog");
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

            }
        });
        // 動畫後 顯示電話選單
        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 按鈕動畫
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.float_button_anime);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        call.setEnabled(false);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {


                        try
                        {
                            // The phone dialog opens only when the press animation ends, and gets
                            // HC04, HC05, HC06, HC08 and HC09, read at that moment.
                            PhoneDialogFragment tempDiag = PhoneDialogFragment.newInstance(jsonObject.getString("HC04"), // 經紀人人名
                                    jsonObject.getString("HC05"), // 總機
                                    jsonObject.getString("HC06"), // 房仲撥號
                                    jsonObject.getString("HC08"), // 手機
                                    jsonObject.getString("HC09") // 電話
                            );

                            tempDiag.show(getFragmentManager(), "Dialog");

                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }

                        // Sits after the try/catch, so the button is enabled again even when a key
                        // is missing.
                        call.setEnabled(true);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) { }
                });
                call.startAnimation(animation);

            }
        });

        // 直接打手機超長按！
        call.setOnLongClickListener(new View.OnLongClickListener() {

            // Returning true consumes the long press, so the short-click dialog does not open as
            // well.
            @Override
            public boolean onLongClick(View v) {
                // 按鈕動畫
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.float_button_anime);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        call.setEnabled(false);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The number comes from the displayed text, not the JSON. The mobile
                        // number is preferred, then the main phone, and a notice is shown when
                        // both are empty. ACTION_CALL needs the call-phone permission; without it
                        // the dialer opens with the number.
                        String callAction = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED ? Intent.ACTION_CALL : Intent.ACTION_DIAL;
                        // Reads the numbers already shown in the contact rows, not the JSON.
                        if(!cellphone_1.getText().toString().equals(""))
                        {
                            Intent intent1=new Intent(callAction, Uri.parse("tel:"+cellphone_1.getText().toString()));
                            startActivity(intent1);
                        }
                        else if (!phone_1.getText().toString().equals(""))
                        {
                            Intent intent2=new Intent(callAction, Uri.parse("tel:"+phone_1.getText().toString()));
                            startActivity(intent2);
                        }
                        else
                        {
                            new AlertDialog.Builder(getActivity())
                                    .setTitle("錯誤")
                                    .setMessage("此業務人員無輸入可用連絡電話。")
                                    .setPositiveButton("確定",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) { }
                                            }).show();
                        }


                        // Runs after every branch, including the no-number alert, so the button
                        // always comes back enabled.
                        call.setEnabled(true);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) { }
                });
                call.startAnimation(animation);
                return true;
            }
        });

        // 留言
        msgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try
                {
                    // Picks the same number the screen shows: HD84 when present, otherwise "a"
                    // plus HD00. numberStatus tells the dialog which of the two it got.
                    String numberText = "a" + jsonObject.getString("HD00");
                    boolean numberStatus; // true 顯示自編, false 顯示物件編號
                    if (!jsonObject.getString("HD84").equals(""))
                    {
                        numberStatus = true;
                        numberText = jsonObject.getString("HD84");
                    }
                    else
                    {
                        numberStatus = false;
                    }

                    // The arguments go in this order: HD01 to HD04, bigType, HD05 title, HC11
                    // email, then the chosen number and its flag.
                    MsgDialogFragment tempDiag = MsgDialogFragment.newInstance(jsonObject.getString("HD01"),
                                                                               jsonObject.getString("HD02"),
                                                                               jsonObject.getString("HD03"),
                                                                               jsonObject.getString("HD04"),
                                                                               bigType,
                                                                               jsonObject.getString("HD05"),
                                                                               jsonObject.getString("HC11"),
                                                                               numberText,
                                                                               numberStatus);


                    tempDiag.show(getFragmentManager(), "Dialog");
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        });

        // 點擊信箱的分析紀錄
        final View.OnClickListener email_click = new View.OnClickListener() {
            // Only logs an analytics event. This listener does not open a mail app itself.
            @Override
            public void onClick(View v) {
                //firebase 分析
                FirebaseAnalytics fa = ((DongshanRiver)getActivity().getApplication()).getFirebaseAnalyticsInstance();
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Contact");
                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Intent to mail app.");
                fa.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
            }
        };

        // 點擊電話的分析紀錄
        final View.OnClickListener phone_click = new View.OnClickListener() {
            // Only logs an analytics event. This listener does not start a call itself.
            @Override
            public void onClick(View v) {
                //firebase 分析
                FirebaseAnalytics fa = ((DongshanRiver)getActivity().getApplication()).getFirebaseAnalyticsInstance();
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Contact");
                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Intent to phone app.");
                fa.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
            }
        };

        // Both phone rows share one listener, so a tap on either logs the same event.
        phone_1.setOnClickListener(phone_click);
        cellphone_1.setOnClickListener(phone_click);

        email.setOnClickListener(email_click);

        whiteBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counts each tap. The check is equality, so only the tenth tap fires; taps from
                // the eleventh on do nothing until a new view resets the count to 0.
                eggCount++;
                if (eggCount == 10)
                {
                    // One Animation instance is started on both buttons, so they play it together.
                    Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.egg);
                    call.startAnimation(animation);
                    send.startAnimation(animation);

                    //firebase 分析
                    FirebaseAnalytics fa = ((DongshanRiver)getActivity().getApplication()).getFirebaseAnalyticsInstance();
                    Bundle params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Egg");
                    params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Egg one found.");
                    fa.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
                }

            }
        });


        return view;
    }

    // fragment選單覆寫
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Defers to the base class and adds no menu items.
        super.onCreateOptionsMenu(menu, inflater);

    }

    // 替代上述賦予情報的方式，利用函式返回自己的物件，有賦予物件資料則帶回
    public static DetailFragment newInstance(Bundle args)
    {
        // The arguments must carry the listing JSON under "tempResult", because onCreate reads it
        // from there. "type" is optional.
        DetailFragment myFragment = new DetailFragment();
        myFragment.setArguments(args);
        return myFragment;
    }


    /**
     * An inner, non-static class, so it reads the outer picURL list each time it is asked.
     */
    public class pictureViewPageAdapter extends FragmentStatePagerAdapter
    {

        @Override
        public int getCount() {
            // One page per picture URL; with no pictures the pager is empty.
            return picURL.size();
        }


        public pictureViewPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            // Each page gets a fresh array of all URLs plus its own position.
            return DetailPictureViewFragment.newInstance(picURL.toArray(new String[0]), position);
        }

    }
    // 產生圖片列表
    public void pictureListCreate()
    {
        // 這邊用空間來紀錄圖片，如果有圖片就new 並且儲存網址
        if (picURL != null)
        {
            // Throws away any earlier list, so a repeated call starts from an empty one.
            picURL.clear();
            picURL = null;
        }
        picURL = new ArrayList<String>();

        String temp;
        String url;
        // Scans keys HD31 through HD45, fifteen slots. For example, if only HD31 and HD33 are
        // non-empty, the list gets two URLs in that order, with no gap for the empty slot.
        for (int i = 31 ; i < 46 ; i++)
        {
            try
            {
                if (!jsonObject.getString("HD" + Integer.toString(i)).equals(""))
                {
                    temp = "upload/IHOUSE/" + jsonObject.getString("HD01") + "/" +
                            jsonObject.getString("HD02") + "/" + jsonObject.getString("HD03") + "/" +
                            jsonObject.getString("HD" + Integer.toString(i));

                    // The URL is the R.string.Server base plus upload/IHOUSE/HD01/HD02/HD03/file
                    // name.
                    url = getResources().getString(R.string.Server) + temp;
                    picURL.add(url);
                }
            }
            catch (JSONException e)
            {
                // A missing key only logs and skips that slot; the loop goes on to the next one.
                Log.e("img json", "ddd", e);
            }
        }

        // 圖片顯示設定部分
        if (picURL.size() < 10)
        {
            // Fewer than ten pictures, zero included, selects dot mode. With zero pictures, rb is
            // an empty array.
            radioOn = true;
            rg.setOrientation(RadioGroup.HORIZONTAL);
            rb = new RadioButton[picURL.size()];

            for (int i = 0 ; i < picURL.size() ;i++)
            {
                rb[i] = new RadioButton(getActivity());
                // The id equals the position, and dynamicRadioSet checks dots by that same array
                // index.
                rb[i].setId(i);
                rb[i].setButtonDrawable(R.drawable.pic_radio_button);
                rb[i].setScaleX(0.5F);
                rb[i].setScaleY(0.5F);
                rb[i].setPadding(2,0,2,0);
                // The dots can't be tapped; only swipes and the prev/next buttons move the
                // selection.
                rb[i].setClickable(false);
                rg.addView(rb[i]);
            }
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT
            );
            params.gravity = Gravity.BOTTOM | Gravity.CENTER;
            rg.setLayoutParams(params);
            rg.setClickable(false);
            // This guard prevents touching rb[0] when there are no pictures.
            if (picURL.size() > 0)
                rb[0].setChecked(true);
        }
        else
        {
            imgText = new TextView(getActivity());
            // With ten or more pictures a counter is used instead; for twelve pictures it starts
            // as "01/12".
            String countText = "01/" + Integer.toString(picURL.size());
            imgText.setText(countText);
            imgText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);
            imgText.setPadding(3,0,3,0);
            imgText.setTextColor(0x8A000000);
            imgText.setBackgroundResource(R.drawable.text_card);
            imgLayout.addView(imgText);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT
            );
            params.gravity = Gravity.BOTTOM | Gravity.CENTER;
            params.setMargins(0,0,0,8);
            imgText.setLayoutParams(params);
        }

        if (picURL.size() > 0)
        {
            // noImg is removed only when at least one picture exists. With none it stays in place.
            FrameLayout noImgParent = (FrameLayout) noImg.getParent();
            noImgParent.removeView(noImg);
        }
    }

    // 動態圖片按鈕設定
    public void dynamicRadioSet(int index)
    {
        // The mode follows radioOn as set by pictureListCreate for the current list size.
        if (radioOn)
        {
            // Skips the update when there are no dots.
            if(rb.length != 0)
                rb[index].setChecked(true);
        }
        else
        {
            // Converts the 0-based index to 1-based and pads values below 10 with a zero: index 4
            // of twelve gives "05/12", index 11 gives "12/12".
            index++;
            String temp = Integer.toString(index);
            if (index < 10) // 補0
                temp = "0" + temp;
            temp += "/" + Integer.toString(picURL.size());
            imgText.setText(temp);
        }
    }

    // 生活功能列表
    public void lifeListCreate()
    {
        // The houseLife array feeds index 0 from HD86 and indexes 1 to 10 from HD136 to HD145, so
        // it needs at least eleven entries.
        String[] allString = getResources().getStringArray(R.array.houseLife);

        if (textList != null)
        {
            textList.clear();
            textList = null;
        }
        if (colorList != null)
        {
            colorList.clear();
            colorList = null;
        }

        textList = new ArrayList<String>();
        colorList = new ArrayList<Integer>();

        try
        {
            // Every key adds its label whatever its value, so the grid always lists all amenities.
            // The color is black for "Y" and light gray otherwise.
            if (jsonObject.getString("HD86").equals("Y"))
            {
                textList.add(allString[0]);
                colorList.add(Color.parseColor("#000000"));
            }
            else
            {
                textList.add(allString[0]);
                colorList.add(Color.parseColor("#E0E0E0"));
            }

            // 有此機能的變成黑色

            for (int i = 136 ; i < 146 ; i++)
            {
                // i - 135 maps HD136 to entry 1 and HD145 to entry 10.
                if (jsonObject.getString("HD" + Integer.toString(i)).equals("Y"))
                {
                    textList.add(allString[i - 135]);
                    colorList.add(Color.parseColor("#000000"));
                }
                else
                {
                    textList.add(allString[i - 135]);
                    colorList.add(Color.parseColor("#E0E0E0"));
                }
            }
        }
        catch (JSONException e)
        {
            // On a missing key the lists stop there. They still stay the same length, because text
            // and color are always added as a pair.
            e.printStackTrace();
        }
    }

    /**
     * Only the exact string "0" counts as none. For example, ("0","1","1","0") gives "1廳1衛", and
     * all four "0" give 開放隔間.
     */
    private String createRoomSet(String room, String hall, String bathroom, String balcony)
    {
        if (room.equals("0") && hall.equals("0") && bathroom .equals("0") && balcony.equals("0"))
            return "開放隔間";

        String result;
        // 可能沒有房
        if (!room.equals("0"))
            result = room + "房";
        else
            result = "";

        if (!hall.equals("0"))
            result += hall + "廳";

        if (!bathroom.equals("0"))
            result += bathroom + "衛";

        if (!balcony.equals("0"))
            result += balcony + "陽台";

        return result;
    }

    // 更新日期轉成今天、昨天、前天
    private String getUpdateDate(String token)
    {
        // Parses the token as midnight local time, so it can be compared with today's midnight
        // below.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");

        try
        {
            // Both values are turned into whole seconds. Dividing by 1000 drops the leftover
            // milliseconds that the calendar still carries.
            long updateSeconds = sdf.parse(token).getTime() / 1000;
            Calendar todate = Calendar.getInstance();
            todate.set(Calendar.HOUR_OF_DAY, 0);
            todate.set(Calendar.SECOND,0);
            todate.set(Calendar.MINUTE,0);

            long current = todate.getTime().getTime()/ 1000;

            long distance;
            distance = current - updateSeconds;
            // A difference of exactly 172800 seconds gives 前天 and 86400 gives 昨天. Anything below
            // 86400, today or later, gives 今天. Older dates keep the original "yyyy/MM/dd" text.
            if (distance == 48 * 3600)
                token = "前天";
            else if (distance == 24 * 3600)
                token = "昨天";
            else if (distance < 24 * 3600)
                token = "今天";
        }
        catch (ParseException e)
        {
            // An unparseable token is returned exactly as it came in.
            e.printStackTrace();
        }
        return token;
    }

}
