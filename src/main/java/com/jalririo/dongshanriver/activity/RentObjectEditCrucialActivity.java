/*
 * Edits the basic items of one rental object. It creates a new object when any of the four key
 * parts from the launch extras is empty, and otherwise changes an existing one. The String and
 * boolean fields hold the form state: initObjectValue or setObjectValue fills them, and
 * displayObjectValue copies them into the views and attaches watchers that write user input back.
 * Chooser screens return through onActivityResult, which updates fields and redraws. A new object
 * is sent by RentObjectAddNetwork after a confirmation dialog; an existing one is loaded by
 * RentObjectGetNetwork and sent by RentObjectEditNetwork from onStop. Every request posts the user
 * id and md5 stored under "login_my319" as the request body, while object values travel in the
 * query string.
 */
package com.jalririo.dongshanriver.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.jalririo.dongshanriver.R;
import com.jalririo.dongshanriver.application.DongshanRiver;
import com.jalririo.dongshanriver.fragment.CutPointWarningDialogFragment;
import com.jalririo.dongshanriver.tools.DateTimeObject;
import com.jalririo.dongshanriver.tools.RentObjectAutoSaveCompleteModel;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//租屋物件編輯頁面 -> 基本項目
public class RentObjectEditCrucialActivity extends AppCompatActivity implements CutPointWarningDialogFragment.warningDialogCompliant{
    /**
     * The launch extras carry the key parts under "00" to "04". keyPart0 is passed back in every
     * result bundle but takes no part in choosing between new and edit mode.
     */
    Intent intent_come;
    Bundle bundle_come;
    public FragmentManager fragmentManager;

    //物件鍵值
    String keyPart0;
    //租屋案件鍵值
    String keyPart1;
    /**
     * keyPart1 to keyPart4 decide the mode: if any is empty the screen creates a new object. They
     * are also the A1 to A4 query values for both the load and the auto-save requests, appended
     * without URL encoding.
     */
    String keyPart2;
    String keyPart3;
    String keyPart4;

    /**
     * Stays null until a load or add response fills it. onStop saves only when it is non-null, so
     * an edit screen whose load never finished or failed does not send its empty fields.
     */
    JSONObject object;
    //讀取中的等待視窗
    Dialog waitDialog;

    /**
     * Set once in onCreate from the key parts and never changed. It locks county, road and address
     * in displayObjectValue, makes isEmptyExist stop requiring a road, and decides what the
     * warning dialog callbacks do.
     */
    boolean editMode;

    //=========================租屋物件資料==========================
    String name;
    /**
     * Price is kept as the typed text. The price and deposit watchers parse it with
     * Integer.valueOf to cap the deposit at twice the price, while isEmptyExist parses it with
     * Double.parseDouble and requires a value above zero.
     */
    String price;
    String road;
    boolean bargain;
    String payType;
    String deposit;
    /**
     * While true, deposit holds "-1" and the deposit box is empty and disabled, so the deposit
     * watchers leave the field alone.
     */
    boolean depositDiscuss;
    String houseType;
    String countyCode;
    String townshipCode;
    String address;
    String lng;
    String lat;
    String ground;
    String room;
    String live;
    String toilet;
    /**
     * True when room, live and toilet are all "0". displayObjectValue consumes it once and then
     * clears it.
     */
    boolean roomOpen;
    //文字監聽已掛上
    boolean watching;
    /**
     * "1" or "0" as read from the server or chosen on the switch. It is sent unchanged as HI57 by
     * both add and edit.
     */
    String onOff;
    String upTime;
    String downTime;

    /**
     * Balance read from preferences, 0 when the stored string is empty. Together with onOff it
     * decides whether the on switch can be used.
     */
    int rentBalanceInt;

    //=========================租屋物件資料端==========================

    EditText nameEdit;
    EditText priceEdit;
    CheckBox bargainCheck;
    RadioGroup payGroup;
    RadioButton monthPay;
    RadioButton doubleMonthPay;
    RadioButton seasonPay;
    RadioButton halfYearPay;
    RadioButton yearPay;
    EditText depositEdit;
    CheckBox depositDiscussCheck;
    Button typeButton;
    Button countyButton;
    Button roadButton;
    TextView roadButtonText;
    EditText addressEdit;
    EditText lngEdit;
    EditText latEdit;
    Button mapButton;
    EditText groundEdit;
    EditText roomEdit;
    EditText liveEdit;
    EditText toiletEdit;

    //上架期間
    LinearLayout upTimeBlock;
    EditText upTimePeriod;

    RadioGroup onOffGroup;
    RadioButton on;
    RadioButton off;

    /**
     * In new mode it is relabelled and runs the add flow. In edit mode it returns the keys with
     * result 98 and closes the screen.
     */
    Button nextButton;
    Button imageText;
    Button baseText;
    Button otherText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every view is looked up before the mode branch below, because both branches end in code
        // that draws or reads these views.
        setContentView(R.layout.object_edit_rent_crucial);

        //toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        restoreActionBar();

        fragmentManager = getSupportFragmentManager();

        SharedPreferences shared_switch = getSharedPreferences("login_my319", Context.MODE_PRIVATE);
        //取得身上的點數
        String rentBalance = shared_switch.getString("rentBalance", "");
        rentBalanceInt = 0;
        // An empty stored balance leaves rentBalanceInt at 0, which later disables the on switch
        // for an object that is off.
        if(!rentBalance.equals("")){
            rentBalanceInt = Integer.valueOf(rentBalance);
        }

        nameEdit = findViewById(R.id.nameEdit);
        priceEdit = findViewById(R.id.priceEdit);
        bargainCheck = findViewById(R.id.bargainCheck);
        payGroup = findViewById(R.id.payGroup);
        monthPay = findViewById(R.id.monthPay);
        doubleMonthPay = findViewById(R.id.doubleMonthPay);
        seasonPay = findViewById(R.id.seasonPay);
        halfYearPay = findViewById(R.id.halfYearPay);
        yearPay = findViewById(R.id.yearPay);
        depositEdit = findViewById(R.id.depositEdit);
        depositDiscussCheck = findViewById(R.id.depositDiscussCheck);
        typeButton = findViewById(R.id.typeButton);
        countyButton = findViewById(R.id.countyButton);
        roadButtonText = findViewById(R.id.roadButtonText);
        roadButton = findViewById(R.id.roadButton);
        addressEdit = findViewById(R.id.addressEdit);
        lngEdit = findViewById(R.id.lngEdit);
        latEdit = findViewById(R.id.latEdit);
        mapButton = findViewById(R.id.mapButton);
        groundEdit = findViewById(R.id.groundEdit);
        roomEdit = findViewById(R.id.roomEdit);
        liveEdit = findViewById(R.id.liveEdit);
        toiletEdit = findViewById(R.id.toiletEdit);

        upTimeBlock = findViewById(R.id.upTimeBlock);
        upTimePeriod = findViewById(R.id.upTimePeriod);

        onOffGroup = findViewById(R.id.onOffGroup);
        on = findViewById(R.id.on);
        off = findViewById(R.id.off);

        imageText = findViewById(R.id.imageText);
        baseText = findViewById(R.id.baseText);
        otherText = findViewById(R.id.otherText);

        intent_come = getIntent();
        bundle_come = intent_come.getExtras();
        //抓取租屋物件key值
        keyPart0 = bundle_come.getString("00", "");
        // getString with a default of "" turns a missing extra into an empty key part, which
        // selects new mode below.
        keyPart1 = bundle_come.getString("01", "");
        keyPart2 = bundle_come.getString("02", "");
        keyPart3 = bundle_come.getString("03", "");
        keyPart4 = bundle_come.getString("04", "");
        //初始化onclick
        nextButton = findViewById(R.id.nextButton);

        //判斷租屋物件key值不完整(不是編修狀態)
        if(keyPart1.equals("") || keyPart2.equals("") || keyPart3.equals("") || keyPart4.equals("")){
            // There is no stored object yet, so the tab buttons are disabled; in edit mode they
            // get listeners only after the load finishes. The form is filled with defaults and
            // drawn at once, with no network call.
            editMode = false;
            //右下角按鈕轉為新增鍵
            imageText.setEnabled(false);
            baseText.setEnabled(false);
            otherText.setEnabled(false);
            nextButton.setText("新　增");
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //開始檢測是否有缺欄位
                    if(!isEmptyExist()){
                        //=========正式處理單元==========
                        SharedPreferences shared_switch = getSharedPreferences("login_my319", Context.MODE_PRIVATE);
                        HashMap<String, String> set_data = new HashMap<>();
                        set_data.put("cusid", shared_switch.getString("userID", ""));
                        set_data.put("password", shared_switch.getString("md5", ""));
                        // With every required field present, the add task is built but not
                        // started. The dialog cannot be cancelled, so the user must answer, and
                        // cutPointPositiveClick runs the task it receives while in new mode.
                        CutPointWarningDialogFragment dialog = CutPointWarningDialogFragment.newInstance(new RentObjectAddNetwork(set_data));
                        dialog.setCancelable(false);
                        dialog.show(getSupportFragmentManager(), "dialog");
                    }
                    else{
                        Toast.makeText(RentObjectEditCrucialActivity.this, "必填類別請確實填寫。", Toast.LENGTH_LONG).show();
                    }
                }
            });
            //初始化物件數值
            initObjectValue();
            //呈現資料
            displayObjectValue();
        }
        //正常編修狀態
        else{
            // In edit mode the data fields stay null until RentObjectGetNetwork fills them. For
            // that reason displayObjectValue is not called here but only after a successful load.
            editMode = true;
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //包裝關鍵碼
                    Bundle bundle = new Bundle();
                    bundle.putString("00", keyPart0);
                    bundle.putString("01", keyPart1);
                    bundle.putString("02", keyPart2);
                    bundle.putString("03", keyPart3);
                    bundle.putString("04", keyPart4);
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    // Result 98 with the same keys is also what a successful add returns. finish
                    // then leads to onStop, which auto-saves the edited values.
                    setResult(98, intent);
                    overridePendingTransition(R.anim.rent_object_edit_transition_anime_into, R.anim.rent_object_edit_transition_anime_out);
                    finish();
                }
            });
            //=========正式物件讀取單元==========
            HashMap<String, String> set_data = new HashMap<>();
            set_data.put("cusid", shared_switch.getString("userID", ""));
            set_data.put("password", shared_switch.getString("md5", ""));
            // The load runs in the background behind a wait dialog. Its onPostExecute fills the
            // fields, draws the form and wires the tab buttons.
            new RentObjectGetNetwork(set_data).execute();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request codes match the starters in displayObjectValue: 1 is county and township, 2 is
        // object type, 5 is road, and the map constant is the coordinate picker. A result other
        // than RESULT_OK leaves every field unchanged.
        switch(requestCode){
            //[縣市鄉鎮][詢問]
            case 1:
                if(resultCode == RESULT_OK){
                    // Only in new mode (any key part empty), a region change drops an
                    // existing coordinate. It is cleared when the county or township differs and
                    // lat/lng are neither both empty nor both "0". Example: lat "25.03", lng
                    // "121.56" and a new township make both "". Edit mode keeps the coordinate.
                    Bundle bundle = intent.getExtras();
                    //租屋案件鍵值為空 [新建]
                    if(keyPart1.equals("") || keyPart2.equals("") || keyPart3.equals("") || keyPart4.equals("")) {
                        //差一異動檢核(是否有做異動位置)
                        if((!countyCode.equals(bundle.getString("countyCode")) || !townshipCode.equals(bundle.getString("townshipCode"))) && (!lat.equals("") || !lng.equals("")) && (!lat.equals("0") || !lng.equals("0")))
                        {
                            //經緯度[清空]
                            lat = "";
                            lng = "";
                            Toast.makeText(RentObjectEditCrucialActivity.this , "定位座標已清除，請重新定位。", Toast.LENGTH_SHORT).show();
                        }
                    }
                    //放置收集資料
                    countyCode = bundle.getString("countyCode");
                    // The new region is stored even in edit mode, where the region button has no
                    // listener, so this case is reached only from new mode.
                    townshipCode = bundle.getString("townshipCode");
                    //清空site
                    road = "";
                    // road was emptied just above because a road chosen under the old township no
                    // longer matches. The redraw then shows the "請選擇街路" prompt on the road button.
                    displayObjectValue();
                }
                break;
            //[街路巷弄][詢問]
            case 5:
                if(resultCode == RESULT_OK){
                    Bundle bundle = intent.getExtras();
                    // A missing "roadName" extra leaves road empty rather than null, so later
                    // equals checks still work.
                    road = bundle.getString("roadName", "");
                    displayObjectValue();
                }
                break;
            //[物件類型][詢問]
            case 2:
                if(resultCode == RESULT_OK){
                    Bundle bundle = intent.getExtras();
                    // The redraw after this recomputes whether a road is required, since that
                    // depends on the type code.
                    houseType = bundle.getString("typeCode");
                    displayObjectValue();
                }
                break;
            //地圖定義座標
            case MapChooseActivity.OBJECT_EDIT_MAP_POINT_CHOOSE:
                if(resultCode == RESULT_OK){
                    Bundle bundle = intent.getExtras();
                    // Both coordinates are replaced together from the map result and shown in the
                    // read-only lat/lng boxes by the redraw.
                    lat = bundle.getString("lat");
                    lng = bundle.getString("lng");
                    //呈現座標
                    displayObjectValue();
                }
                break;
        }
    }

    //頁面[恢復]
    public void restoreActionBar() {
        //action bar
        ActionBar actionBar = getSupportActionBar();
        // Shows the title and the up arrow; the up arrow arrives in onOptionsItemSelected as
        // android.R.id.home.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);

        actionBar.setTitle("基本項目");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        //租屋物件關鍵鍵值為空 => 新建
        if(keyPart1.equals("") || keyPart2.equals("") || keyPart3.equals("") || keyPart4.equals("")){
            // The item id 3248145 must match the case in onOptionsItemSelected that runs the add
            // flow.
            MenuItem item = menu.add(203009, 3248145, 0, "新增");
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        else{
            //租屋物件關鍵鍵值不為空 => 編修
            getMenuInflater().inflate(R.menu.done, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items are told apart by id: the add item added in onCreateOptionsMenu, the entries of
        // the done menu, and the home arrow.
        switch (item.getItemId()){
            // This id is consumed with no action.
            case 3248144:
                return true;
            case R.id.action_next:
                nextButton.performClick();
                return true;
            // Done and home both return result 0 and finish. finish leads to onStop, so in edit
            // mode the current values are auto-saved on the way out.
            case R.id.action_done:
                setResult(0);
                finish();
                return true;
            //new [新增]
            case 3248145:
                // Same check and confirmation dialog as the new-mode next button, reached from the
                // action bar instead.
                if(!isEmptyExist()){
                    //=========正式處理單元==========
                    SharedPreferences shared_switch = getSharedPreferences("login_my319", Context.MODE_PRIVATE);
                    HashMap<String, String> set_data = new HashMap<>();
                    set_data.put("cusid", shared_switch.getString("userID", ""));
                    set_data.put("password", shared_switch.getString("md5", ""));
                    CutPointWarningDialogFragment dialog = CutPointWarningDialogFragment.newInstance(new RentObjectAddNetwork(set_data));
                    dialog.setCancelable(false);
                    dialog.show(getSupportFragmentManager(), "dialog");
                }
                else{
                    Toast.makeText(RentObjectEditCrucialActivity.this, "必填欄位請確實填寫。", Toast.LENGTH_LONG).show();
                }
                // Unlike the other cases this one breaks instead of returning, so the result comes
                // from the superclass.
                break;
            case android.R.id.home:
                setResult(0);
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        // onStop also runs when this screen opens a chooser or the map for a result, and when it
        // finishes. So an edited object is auto-saved at each of those points, as long as all four
        // key parts are present, the object has loaded and isEmptyExist finds no empty required
        // field. A new object is never auto-saved.
        super.onStop();
        //判斷編輯物件是否為空
        if(object != null && !keyPart1.equals("") && !keyPart2.equals("") && !keyPart3.equals("") && !keyPart4.equals("")){
            //判斷儲存項目是否為空
            if(!isEmptyExist()){
                //呼叫自動儲存機制
                SharedPreferences shared_switch = getSharedPreferences("login_my319", Context.MODE_PRIVATE);
                HashMap<String, String> set_data = new HashMap<>();
                set_data.put("cusid", shared_switch.getString("userID", ""));
                set_data.put("password", shared_switch.getString("md5", ""));
                new RentObjectEditNetwork(set_data).execute();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A load or add still running when the screen goes (a rotation) takes its wait dialog
        // with it.
        if(waitDialog != null){
            waitDialog.dismiss();
        }
    }

    //判斷是否存在物件資訊為空，原則上出現空值即此段功能名稱所敘述
    private boolean isEmptyExist(){
        // Returns true when a required field is missing. The checks run in order and stop at the
        // first missing one: name, price, deposit, type, county, township, road when required,
        // ground, room, live, toilet. Address, pay type and coordinates are not checked. Example:
        // name "A" with price "0" gives 0 <= 0 and returns true; price "abc" fails to parse,
        // double_price stays 0, and the result is again true.
        boolean exist = true;
        double double_price = 0;

        boolean roadVisible;

        // displayObjectValue sets the tag to false for the types that need no road. A null tag,
        // seen before the first draw, counts as road required.
        if(roadButtonText.getTag() != null){
            roadVisible = (boolean) roadButtonText.getTag();
        }
        else{
            roadVisible = true;
        }

        // In edit mode the county and road cannot be changed, so an empty road is never treated as
        // missing.
        if(editMode){
            roadVisible = false;
        }

        // A parse failure is only logged. The price then counts as 0, and the check below treats
        // it as missing.
        if(!price.equals(""))
        {
            try {
                double_price = Double.parseDouble(price);
            } catch (Exception ex) {
                Log.e("sdd", "not number.");
            }
        }
        //判斷行政區域
        if(name.equals("")) {
            exist = true;
        }
        else if(price.equals("") || double_price <= 0) {
            exist = true;
        }
        else if(deposit.equals("")) {
            exist = true;
        }
        else if(houseType.equals("")) {
            exist = true;
        }
        else if(countyCode.equals("")) {
            exist = true;
        }
        else if(townshipCode.equals("")) {
            exist = true;
        }
        else if (road.equals("") && roadVisible) {
            // When the road is empty but not required, as for type "D", this branch is skipped and
            // the checks go on with ground.
            if(roadVisible){
                exist = true;
            }
            else{
                exist = false;
            }
        }
        else if(ground.equals("")) {
            exist = true;
        }
        else if(room.equals("")) {
            exist = true;
        }
        else if(live.equals("")) {
            exist = true;
        }
        else if(toilet.equals("")) {
            exist = true;
        }
        else{
            exist = false;
        }

        return exist;
    }

    /**
     * Fills at most one missing field per call, the first empty one in this order: name becomes
     * "未命名", price "0", deposit "0", address the county name joined to the township name, ground
     * "0". It returns true when one of these was filled and false when none was empty. Example:
     * name and price both empty fills only name and returns true.
     */
    private boolean isEmptyExistAutoFill(){
        boolean exist = true;

        //判斷行政區域
        if(name.equals("")) {
            //使用者未填 [自動填入未命名]
            name = "未命名";
        }
        else if(price.equals("")) {
            price = "0";
        }
        else if(deposit.equals("")) {
            deposit = "0";
        }
        else if(address.equals("")) {
            exist = true;
            //物件住址依[縣市 + 鄉鎮]組合
            address = DongshanRiver.countyCodeToName(countyCode) + DongshanRiver.townshipCodeToName(townshipCode);
        }
        else if(ground.equals("")) {
            ground = "0";
        }
        else{
            exist = false;
        }

        return exist;
    }

    //設定server讀回來的資訊
    private void setObjectValue(JSONObject object) throws JSONException {
        // Copies the server's keys into the fields. getString throws JSONException for a missing
        // key, and onPostExecute catches it by clearing object and closing the screen.
        name = object.getString("HI05");
        price = object.getString("HI63");
        road = object.getString("HI194");
        if(object.getString("HI119").equals("Y")){
            bargain = true;
        }
        else{
            bargain = false;
        }

        payType = object.getString("HI97");
        deposit = object.getString("HI64");
        // The deposit value "-1" from the server turns on the negotiable flag, which keeps the
        // deposit box empty and disabled.
        if(deposit.equals("-1")){
            depositDiscuss = true;
        }
        else{
            depositDiscuss = false;
        }

        houseType = object.getString("HI17");
        countyCode = object.getString("HI01");
        townshipCode = object.getString("HI65");
        address = object.getString("HI06");
        lng = object.getString("HI92");
        lat = object.getString("HI93");
        ground = object.getString("HI08");

        // Empty room, living room and bathroom counts are stored as "0", so the three boxes show a
        // number and isEmptyExist accepts them.
        if(!object.getString("HI10").equals("")){
            room = object.getString("HI10");
        }
        else{
            room = "0";
        }

        if(!object.getString("HI11").equals("")){
            live = object.getString("HI11");
        }
        else{
            live = "0";
        }

        if(!object.getString("HI12").equals("")){
            toilet = object.getString("HI12");
        }
        else{
            toilet = "0";
        }

        // Example: "0", "0", "0" sets roomOpen, while "2", "1", "1" clears it.
        if(room.equals("0") && live.equals("0") && toilet.equals("0")){
            roomOpen = true;
        }
        else{
            roomOpen = false;
        }

        onOff = object.getString("HI57");
        upTime = object.getString("HI81");
        downTime = object.getString("HI82");
    }

    //初始化租房資訊
    private void initObjectValue(){
        // Defaults for a new object: payType "1" selects the monthly radio, onOff "1" starts it
        // switched on, and the counts start at "0". The empty strings keep isEmptyExist returning
        // true until the user fills them.
        name = "";
        price = "";
        road = "";
        bargain = false;
        payType = "1";
        deposit = "";
        depositDiscuss = false;
        houseType = "";
        countyCode = "";
        townshipCode = "";
        address = "";
        lng = "";
        lat = "";
        ground = "";
        room = "0";
        live = "0";
        toilet = "0";
        roomOpen = true;
        onOff = "1";
        upTime = "";
        downTime = "";
    }

    /**
     * Called again after every chooser result, so setText calls here fire any watcher attached by
     * an earlier call. Check, radio and click listeners are simply set again each time, because
     * each set call replaces the previous listener.
     */
    private void displayObjectValue(){
        //命名
        nameEdit.setText(name);
        // Called after every load and every chooser result. It rewrites each view from the fields,
        // so the fields must be current before each call. The text watchers are added on the first
        // call only.
        if(!watching) nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                name = nameEdit.getText().toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });
        //租金判斷
        if(price.equals("")){
            //租金為空值[非實際租金][且無法輸入訂金也無法選擇面議]
            depositEdit.setEnabled(false);
        }
        else{
            //租金非空值[啟動訂金輸入 但不檢查或刷新訂金是否正確]
            if(!depositDiscuss){
                depositEdit.setEnabled(true);
            }
        }
        //押金新編輯開關
        priceEdit.setText(price);
        // On the first call priceEdit.setText runs before this watcher exists. On later calls it
        // fires the watcher, which checks the deposit cap again against the current price.
        if(!watching) priceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Example: price "10000" with deposit "25000" gives limit 20000, and the deposit
                // becomes "20000". A price that Integer.valueOf rejects, such as "1.5", clears
                // both price and deposit and turns off negotiation.
                price = priceEdit.getText().toString();
                //當租金改變訂金即修正
                int limit = 0;
                //檢查price是否正確(若不正確跳位異常訊息)
                if(!price.equals("")){
                    try {
                        limit = Integer.valueOf(price) * 2;
                        //訂金開放使用，若無面議再使用
                        if(!depositDiscuss){
                            depositEdit.setEnabled(true);
                        }
                    } catch (Exception ex) {
                        //不正常消除租金
                        price = "";
                        // This setText re-enters the watcher with empty text, so the empty-price
                        // branch runs before this catch block goes on.
                        priceEdit.setText(price);

                        deposit = "";
                        depositEdit.setText(deposit);

                        depositEdit.setEnabled(false);
                        //清除面議欄位
                        depositDiscuss = false;
                        depositDiscussCheck.setChecked(depositDiscuss);

                        Toast.makeText(RentObjectEditCrucialActivity.this, "請填寫正常數字", Toast.LENGTH_SHORT).show();

                        Log.e("sdd", "not number");
                    }
                }
                //租金為空[即清除訂金]
                else{
                    //面議[不清除訂金]
                    if(!depositDiscuss){
                        deposit = "";
                        depositEdit.setText(deposit);

                        depositEdit.setEnabled(false);
                        //清除面議欄位
                        depositDiscuss = false;
                        depositDiscussCheck.setChecked(depositDiscuss);
                    }
                }
                //啟動修正訂金功能
                if(limit != 0){
                    //定義訂金
                    int depositInt = 0;
                    // While negotiation is on, deposit is "-1". It parses to -1, which is never
                    // above a positive limit, so the value is kept.
                    if(!deposit.equals("")){
                        try {
                            depositInt = Integer.valueOf(deposit);
                        } catch (Exception ex) {
                            //不正常消除訂金
                            deposit = "";
                            depositEdit.setText(deposit);
                            Toast.makeText(RentObjectEditCrucialActivity.this, "請填寫正常數字", Toast.LENGTH_SHORT).show();
                        }
                    }

                    //判斷訂金是否超過租金 * 2
                    if(depositInt > limit){
                        deposit = String.valueOf(limit);
                        depositEdit.setText(deposit);
                    }
                }
                else{
                    //面議[不清除訂金]
                    if(!depositDiscuss){
                        // A limit of 0 comes from an empty or cleared price or from price "0".
                        // Either way the deposit is emptied unless it is negotiable.
                        deposit = "";
                        depositEdit.setText(deposit);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });
        // setChecked runs before the listener is set again. On a redraw the previous listener,
        // still attached, receives the same value it already holds.
        bargainCheck.setChecked(bargain);
        bargainCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                bargain = isChecked;
            }
        });
        //繳租方式
        if(payType.equals("1")){
            monthPay.setChecked(true);
            monthPay.setTextColor(Color.parseColor("#FFFFFF"));
        }
        else if(payType.equals("2")){
            doubleMonthPay.setChecked(true);
            doubleMonthPay.setTextColor(Color.parseColor("#FFFFFF"));
        }
        else if(payType.equals("3")){
            seasonPay.setChecked(true);
            seasonPay.setTextColor(Color.parseColor("#FFFFFF"));
        }
        else if(payType.equals("4")){
            halfYearPay.setChecked(true);
            halfYearPay.setTextColor(Color.parseColor("#FFFFFF"));
        }
        else{
            // Any payType other than "1" to "4", including the "5" the listener writes, selects
            // the yearly radio.
            yearPay.setChecked(true);
        }

        // Each radio writes its code from "1" to "5" into payType, shows white text on the chosen
        // one and black on the rest. The RadioGroup reports only changes, so a redraw that
        // re-checks the selected radio does not reach this listener.
        payGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId){
                switch(checkedId){
                    case R.id.monthPay:
                        payType = "1";
                        monthPay.setTextColor(Color.parseColor("#FFFFFF"));
                        doubleMonthPay.setTextColor(Color.parseColor("#000000"));
                        seasonPay.setTextColor(Color.parseColor("#000000"));
                        halfYearPay.setTextColor(Color.parseColor("#000000"));
                        yearPay.setTextColor(Color.parseColor("#000000"));
                        break;
                    case R.id.doubleMonthPay:
                        payType = "2";
                        monthPay.setTextColor(Color.parseColor("#000000"));
                        doubleMonthPay.setTextColor(Color.parseColor("#FFFFFF"));
                        seasonPay.setTextColor(Color.parseColor("#000000"));
                        halfYearPay.setTextColor(Color.parseColor("#000000"));
                        yearPay.setTextColor(Color.parseColor("#000000"));
                        break;
                    case R.id.seasonPay:
                        payType = "3";
                        monthPay.setTextColor(Color.parseColor("#000000"));
                        doubleMonthPay.setTextColor(Color.parseColor("#000000"));
                        seasonPay.setTextColor(Color.parseColor("#FFFFFF"));
                        halfYearPay.setTextColor(Color.parseColor("#000000"));
                        yearPay.setTextColor(Color.parseColor("#000000"));
                        break;
                    case R.id.halfYearPay:
                        payType = "4";
                        monthPay.setTextColor(Color.parseColor("#000000"));
                        doubleMonthPay.setTextColor(Color.parseColor("#000000"));
                        seasonPay.setTextColor(Color.parseColor("#000000"));
                        halfYearPay.setTextColor(Color.parseColor("#FFFFFF"));
                        yearPay.setTextColor(Color.parseColor("#000000"));
                        break;
                    case R.id.yearPay:
                        payType = "5";
                        monthPay.setTextColor(Color.parseColor("#000000"));
                        doubleMonthPay.setTextColor(Color.parseColor("#000000"));
                        seasonPay.setTextColor(Color.parseColor("#000000"));
                        halfYearPay.setTextColor(Color.parseColor("#000000"));
                        yearPay.setTextColor(Color.parseColor("#FFFFFF"));
                        break;
                    default:
                        Log.e("asfg", "payTypeError");
                        break;
                }
            }
        });
        //押金
        if(depositDiscuss){
            // A negotiable deposit is shown as an empty box; the "-1" stays only in the field.
            depositEdit.setText("");
        }
        else{
            depositEdit.setText(deposit);
        }
        // Example: price "8000" and typed "20000" gives limit 16000. The deposit becomes "16000",
        // and setText re-enters this watcher, where 16000 passes. With an empty price, whatever is
        // typed is cleared.
        if(!watching) depositEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                //租金檢核為空值不啟動動作
                //增加面議判斷，若面議就不必開啟自動壓制
                if(!price.equals("")){
                    //定義為只放訂金
                    int depositInt = 0;
                    //判斷訂金是否為空值
                    if(!depositEdit.getText().toString().equals("")){
                        //定義訂金
                        depositInt = Integer.valueOf(depositEdit.getText().toString());
                    }
                    //訂金上限為租金兩倍
                    int limit = 0;

                    if(!price.equals("")){
                        limit = Integer.valueOf(price) * 2;
                    }

                    if(depositInt <= limit){
                        //無需壓制，保留一般訂金
                        if(!depositDiscuss){
                            deposit = depositEdit.getText().toString();
                        }
                    }
                    else{
                        if(!depositDiscuss){
                            deposit = String.valueOf(limit);
                            //移動訂金
                            depositEdit.setText(deposit);
                        }
                    }
                }
                else{
                    depositEdit.getText().clear();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });
        //訂金面談
        depositDiscussCheck.setChecked(depositDiscuss);
        depositDiscussCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag is set before setText, because setText fires the deposit watcher. That
                // watcher skips writing deposit while the flag is on, so the "-1" assigned next
                // survives.
                depositDiscuss = isChecked;
                
                //啟動面談 (訂金無法填值且自動和值為 -1)
                if(depositDiscuss){
                    depositEdit.setEnabled(false);
                    depositEdit.setText("");
                    deposit = "-1";
                }
                else{
                    if(!price.equals("")){
                        depositEdit.setEnabled(true);
                    }
                    depositEdit.setText("");
                    deposit = "";
                }
            }
        });
        //預設開啟街巷弄
        roadButtonText.setText(R.string.object_road_1);
        //紀錄是否必須選擇街路 true為必須
        roadButtonText.setTag(true);
        //物件類別
        if(!houseType.equals("")){
            typeButton.setText(DongshanRiver.rentObjectTypeCodeToName(houseType));

            // For these eight type codes the road label changes and the tag becomes false.
            // isEmptyExist, the map button and the road button all read this tag, so with type "D"
            // the map opens without a road and the road chooser gets clearCode true.
            if(houseType.equals("D") || houseType.equals("F") || houseType.equals("O") || houseType.equals("P") || houseType.equals("Q") || houseType.equals("R") || houseType.equals("S") || houseType.equals("Z")){
                //這些類型改用第二種街路標題，且不必選擇街路
                roadButtonText.setText(R.string.object_road_2);
                roadButtonText.setTag(false);
            }
        }
        else{
            typeButton.setText("未選擇");
        }
        //詢問地區
        if(!countyCode.equals("") && !townshipCode.equals("")){
            // Both codes are turned into names for the button label, separated by a space. The
            // road button is enabled only when both are set.
            String countyString = DongshanRiver.countyCodeToName(countyCode);
            String townshipString = DongshanRiver.townshipCodeToName(townshipCode);
            //詢問地區
            countyButton.setText(countyString + " " + townshipString);
            //開啟街路巷弄
            roadButton.setEnabled(true);
            //路巷弄是否為空
            if(road.equals("")){
                roadButton.setText("請選擇街路");
            }
            else{
                roadButton.setText(road);
            }
        }
        else{
            // Without both county and township the address is emptied, so text typed before a
            // region is chosen is cleared on the next redraw.
            address = "";
            //關閉街路巷弄
            roadButton.setEnabled(false);
            roadButton.setText("請選擇鄉鎮");
            countyButton.setText("未選擇");
        }
        //address
        addressEdit.setText(address);
        //地址
        if(editMode){
            // In edit mode the address is read-only and no watcher is attached, so address keeps
            // the loaded value and is sent back unchanged.
            addressEdit.setEnabled(false);
            addressEdit.setTextColor(Color.GRAY);
        }
        else{
            if(!watching) addressEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    address = addressEdit.getText().toString();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}
            });
        }
        //經度
        lngEdit.setText(lng);
        //緯度
        latEdit.setText(lat);
        //地圖
        mapButton.setOnClickListener(null);
        mapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map needs county, township and the road when it is required. The address sent
                // is county name, township name, road and address joined with no separator.
                if(!countyCode.equals("") && !townshipCode.equals("") && (!road.equals("") || !(boolean) roadButtonText.getTag())){
                    //定義全域地址
                    String wholeAddress = DongshanRiver.countyCodeToName(countyCode) + DongshanRiver.townshipCodeToName(townshipCode) + road + address;
                    //關鍵碼
                    Bundle bundle = new Bundle();
                    bundle.putString("countyCode",countyCode);
                    bundle.putString("townshipCode",townshipCode);
                    bundle.putString("lng",lng);
                    bundle.putString("lat",lat);
                    bundle.putString("address",wholeAddress);

                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    intent.setClass(RentObjectEditCrucialActivity.this, MapChooseActivity.class);
                    // The chosen point returns through the map case in onActivityResult, which
                    // replaces lat and lng and redraws.
                    startActivityForResult(intent,MapChooseActivity.OBJECT_EDIT_MAP_POINT_CHOOSE);
                }
                else{
                    Toast.makeText(RentObjectEditCrucialActivity.this , "請先選擇縣市鄉鎮且填妥地址。", Toast.LENGTH_SHORT).show();
                }
            }
        });
        //物件型態
        typeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Type 2 asks the chooser for an object type, which comes back under request code
                // 2 as "typeCode".
                bundle.putInt("type",2);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                intent.setClass(RentObjectEditCrucialActivity.this, ChooseBackActivity.class);
                startActivityForResult(intent,2);
            }
        });
        //縣市地區 & 街路巷弄
        if(editMode){
            //地區
            countyButton.setEnabled(false);
            // Region and road are greyed out and get no click listener, so in edit mode they keep
            // the values from the server.
            countyButton.setTextColor(Color.GRAY);
            //Site
            roadButton.setEnabled(false);
            roadButton.setTextColor(Color.GRAY);
        }
        else{
            //地區
            countyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 1);
                    //租屋物件關鍵鍵值不為空 => 編修
                    if(!keyPart1.equals("") && !keyPart2.equals("") && !keyPart3.equals("") && !keyPart4.equals("")){
                        bundle.putString("countyCode", countyCode);
                    }
                    //租屋物件關鍵鍵值為空 => 新建
                    else{
                        bundle.putString("countyCode", "");
                    }

                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    intent.setClass(RentObjectEditCrucialActivity.this, ChooseBackActivity.class);
                    startActivityForResult(intent, 1);
                }
            });
            //Site
            roadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //true為必須選擇街路
                    boolean roadRequired;
                    // roadRequired comes from the tag set earlier in this method, and the chooser
                    // receives its negation as clearCode. Example: type "D" sends clearCode true.
                    // With no region nothing starts, and in that state the button is disabled
                    // anyway.
                    roadRequired = (boolean) roadButtonText.getTag();

                    Bundle bundle = new Bundle();
                    //縣市地區不為空
                    if(!countyCode.equals("") && !townshipCode.equals("")){
                        bundle.putInt("type", 5);
                        bundle.putString("countyCode", countyCode);
                        bundle.putString("townshipCode", townshipCode);
                        bundle.putBoolean("clearCode", !roadRequired);

                        Intent intent = new Intent();
                        intent.putExtras(bundle);
                        intent.setClass(RentObjectEditCrucialActivity.this, ChooseFilterActivity.class);
                        startActivityForResult(intent, 5);
                    }
                }
            });
        }
        //物件坪數建物
        groundEdit.setText(ground);
        if(!watching) groundEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                ground = groundEdit.getText().toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });
        //房、廳、衛
        if(roomOpen){
            // While roomOpen is set, the counts are shown as "0" once; after that they keep what is typed.
            room = "0";
            live = "0";
            toilet = "0";
            roomOpen = false;
        }
        roomEdit.setText(room);
        if(!watching) roomEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                room = roomEdit.getText().toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });
        liveEdit.setText(live);
        if(!watching) liveEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                live = liveEdit.getText().toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });
        //浴室
        toiletEdit.setText(toilet);
        if(!watching) toiletEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                toilet = toiletEdit.getText().toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });
        //編修狀態且上架時間不為0時顯示上架期間
        if(editMode && !upTime.equals("0")){
            // The listing period is shown only in edit mode with an upTime other than "0". A new
            // object has upTime "" but never gets here, because editMode is false.
            upTimeBlock.setVisibility(View.VISIBLE);
            upTimePeriod.setTextColor(Color.GRAY);

            // DateTimeObject parses the stored start and end values, and getDateString supplies
            // the two sides of the range shown in grey.
            DateTimeObject up = DateTimeObject.newInstance(upTime);
            DateTimeObject down = DateTimeObject.newInstance(downTime);
            upTimePeriod.setText(up.getDateString() + " ~ " + down.getDateString());
        }
        //沒有點數且物件未上架時不接受上架
        if(rentBalanceInt > 0 || onOff.equals("1")){
            //開關權限
            if(onOff.equals("1")){
                // The switch stays usable when there is balance or when the object is already on.
                // Example: balance 0 with onOff "1" still lets the user turn it off.
                on.setChecked(true);
                on.setTextColor(Color.parseColor("#FFFFFF"));
                off.setTextColor(Color.parseColor("#000000"));
            }
            else{
                off.setChecked(true);
                off.setTextColor(Color.parseColor("#FFFFFF"));
                on.setTextColor(Color.parseColor("#000000"));
            }

            //開啟上下架功能
            on.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    //切換成開時的檢測器
                    if(isChecked){
                        //如果下架時間大於零 && 已超過時間
                        DateTimeObject downDate = DateTimeObject.newInstance(downTime);
                        // A positive end value that has already passed opens the warning dialog
                        // instead of switching on, and onOff stays unchanged until the user
                        // answers. In edit mode the positive answer sets "1" and the negative
                        // answer re-checks off.
                        int downDateInteger = downDate.getDateInteger();

                        if(downDateInteger > 0 && downDate.isPassed()){
                            //警告訊息
                            CutPointWarningDialogFragment dialog = CutPointWarningDialogFragment.newInstance();
                            dialog.setCancelable(false);
                            dialog.show(getSupportFragmentManager(), "dialog");
                        }
                        else{
                            onOff = "1";
                            on.setTextColor(Color.parseColor("#FFFFFF"));
                            off.setTextColor(Color.parseColor("#000000"));
                        }
                    }
                    else{
                        // 'on' becomes unchecked when 'off' is chosen in the same group, so this
                        // branch records the switch to off.
                        onOff = "0";
                        off.setTextColor(Color.parseColor("#FFFFFF"));
                        on.setTextColor(Color.parseColor("#000000"));
                    }
                }
            });
        }
        else{
            // With no balance and the object not on, it is shown as off and the on radio is
            // disabled, so onOff cannot become "1" from this screen.
            off.setChecked(true);
            off.setTextColor(Color.parseColor("#FFFFFF"));
            on.setTextColor(Color.parseColor("#000000"));
            on.setEnabled(false);
        }
        // From here on, redraws skip the text watchers so that none is attached twice.
        watching = true;
    }

    /**
     * Splits the first eight characters into 4, 2 and the rest with slashes. Example: "12345678"
     * gives "1234/56/78", and "1234567890" gives "1234/56/7890". Input shorter than eight
     * characters returns "".
     */
    private String dateFormat(String unFormat){
        String format = "";

        if(unFormat.length() >= 8){
            format = unFormat.substring(0, 4) + "/";
            format = format + unFormat.substring(4, 6) + "/";
            format = format + unFormat.substring(6);
        }

        return format;
    }

    @Override
    public void cutPointPositiveClick(AsyncTask asyncTask) {
        // In edit mode this answers the on-switch warning: it records on and finishes, and finish
        // leads to onStop, which auto-saves with HI57=1. In new mode it starts the add task handed
        // back by the dialog, and a null task does nothing.
        if(editMode){
            onOff = "1";
            on.setTextColor(Color.parseColor("#FFFFFF"));
            off.setTextColor(Color.parseColor("#000000"));
            setResult(0);
            finish();
        }
        else{
            //=========正式處理單元==========
            if(asyncTask != null){
                ((RentObjectAddNetwork)asyncTask).execute();
            }
        }
    }

    @Override
    public void cutPointChangeNegativeClick() { if(editMode) off.setChecked(true); }

    //租屋 -> 租屋物件編輯 -> 租屋物件資訊取得異步處理
    public class RentObjectGetNetwork extends AsyncTask<String, String, String> {
        /**
         * Also stored in waitDialog so onDestroy can dismiss it if the screen goes before
         * onPostExecute runs.
         */
        private Dialog dialog;
        private HashMap<String, String> mData = null;

        public RentObjectGetNetwork(HashMap<String, String> data) {
            mData = data;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog = new Dialog(RentObjectEditCrucialActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.wait_dialog);
            dialog.setCancelable(false);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
            waitDialog = dialog;
        }

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            URL url;
            HttpURLConnection conn;

            try {
                // The object keys go in the query string and the credentials in the POST body
                // written below.
                url = new URL(getResources().getString(R.string.Server_URL) + getResources().getString(R.string.my319_rent_object_raw) + "?A1=" + keyPart1 + "&A2=" + keyPart2 + "&A3=" + keyPart3 + "&A4=" + keyPart4);
                //開啟連線路徑
                conn = (HttpURLConnection) url.openConnection();

                // Connect and read timeouts of 15000 ms each. A timeout ends in the catch block
                // with an empty result.
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");

                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                //寫資料到Server
                writer.write(getPostDataString(mData));
                writer.flush();
                writer.close();
                os.close();

                // On a non-200 status or an exception, result stays "". new JSONObject("") then
                // throws in onPostExecute, which shows error -1 and finishes.
                int code = conn.getResponseCode();
                if (code == 200) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    String line;
                    //開啟buffer去接回來的資料
                    while ((line = in.readLine()) != null) {
                        result = result + line;
                    }
                    in.close();
                }
                conn.disconnect();
            } catch (Exception e) {
                Log.e("MYAPA", result, e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            //頁籤切換
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int resultCode = 0;

                    switch(v.getId()){
                        //圖片
                        case R.id.imageText:
                            resultCode = 98;
                            break;
                        //基本項目
                        case R.id.baseText:
                            resultCode = 97;
                            break;
                        //其他項目
                        case R.id.otherText:
                            resultCode = 96;
                            break;
                        //關鍵項目
                        case R.id.crucialText:
                            resultCode = 99;
                            break;
                        default:
                            Log.e("dvt55", "RentObjectEditLabelError");
                            break;
                    }
                    //關鍵碼
                    Bundle bundle = new Bundle();
                    bundle.putString("00", keyPart0);
                    bundle.putString("01", keyPart1);
                    bundle.putString("02", keyPart2);
                    bundle.putString("03", keyPart3);
                    bundle.putString("04", keyPart4);

                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    setResult(resultCode, intent);
                    overridePendingTransition(R.anim.rent_object_edit_transition_anime_into, R.anim.rent_object_edit_transition_anime_out);
                    finish();
                }
            };
            imageText.setOnClickListener(onClickListener);
            baseText.setOnClickListener(onClickListener);
            otherText.setOnClickListener(onClickListener);

            String code = "";

            try {
                JSONObject jsonObject = new JSONObject(s);
                //取得code
                if (jsonObject.has("code")) {
                    code = jsonObject.getString("code");
                } else {
                    code = "-1";
                }
                //code == 0 正常
                if (code.equals("0")) {
                    // Only the first entry of the content array is used. With code "0" but no
                    // content, object stays null, nothing is drawn, and onStop will not save.
                    if (jsonObject.has("content")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("content");
                        object = jsonArray.getJSONObject(0);
                        //物件資料回填
                        setObjectValue(object);
                        //呈現物件資料
                        displayObjectValue();
                    }
                }
                //code == 1 valid error
                else if (code.equals("1") || code.equals("2") || code.equals("3")) {
                    Toast.makeText(RentObjectEditCrucialActivity.this, "資料驗證失敗", Toast.LENGTH_LONG).show();
                    finish();
                }
                //server error
                else {
                    // Any code other than 0 to 3, including the "-1" used when the reply has no
                    // code, is shown to the user before the screen closes.
                    Toast.makeText(RentObjectEditCrucialActivity.this, "錯誤代碼：" + code + "，請聯絡客服人員", Toast.LENGTH_LONG).show();
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A record that failed half-way is not saved over on stop.
                object = null;
                Toast.makeText(RentObjectEditCrucialActivity.this, "錯誤代碼：-1，請聯絡客服人員", Toast.LENGTH_LONG).show();
                finish();
            }

            // Runs after every branch, including those that already called finish.
            dialog.dismiss();
        }

        private String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
            StringBuilder result = new StringBuilder();
            boolean first = true;

            // Each key and value is URL-encoded and the pairs are joined with "&". Example:
            // {cusid=a b} gives "cusid=a+b". HashMap sets no order, so the pairs may appear in any
            // sequence.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (first) {
                    first = false;
                } else {
                    result.append("&");
                }

                result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }

            return result.toString();
        }
    }

    //租屋 -> 租屋物件編輯 -> 租屋物件新增異步處理
    public class RentObjectAddNetwork extends AsyncTask<String, String, String> {
        private Dialog dialog;
        private HashMap<String, String> mData = null;

        public RentObjectAddNetwork(HashMap<String, String> data) {
            mData = data;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog = new Dialog(RentObjectEditCrucialActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.wait_dialog);
            dialog.setCancelable(false);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
            waitDialog = dialog;
        }

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            URL url;
            HttpURLConnection conn;

            try {
                // setURL builds the whole query from the current fields, so it reads the values as
                // they are when the task runs.
                url = new URL(setURL());
                //開啟連線路徑
                conn = (HttpURLConnection) url.openConnection();

                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");

                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                //寫資料到Server
                writer.write(getPostDataString(mData));
                writer.flush();
                writer.close();
                os.close();

                int code = conn.getResponseCode();
                if (code == 200) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    String line;
                    //開啟buffer去接回來的資料
                    while ((line = in.readLine()) != null) {
                        result = result + line;
                    }
                    in.close();
                }
                conn.disconnect();
            } catch (Exception e) {
                Log.e("MYAPA", result, e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            String code = "";

            try {
                JSONObject jsonObject = new JSONObject(s);
                //取得code
                if (jsonObject.has("code")) {
                    code = jsonObject.getString("code");
                } else {
                    code = "-1";
                }
                //code == 0 正常
                if (code.equals("0")) {
                    // The reply's content object carries HI00 to HI04, returned as "00" to "04"
                    // with result 98, the same shape edit mode sends. The keyPart fields are not
                    // updated, so the onStop that follows finish still sees empty keys and does
                    // not auto-save.
                    object = jsonObject.getJSONObject("content");
                    //變更關鍵值並回傳
                    Bundle bundle = new Bundle();
                    bundle.putString("00", object.getString("HI00"));
                    bundle.putString("01", object.getString("HI01"));
                    bundle.putString("02", object.getString("HI02"));
                    bundle.putString("03", object.getString("HI03"));
                    bundle.putString("04", object.getString("HI04"));

                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    setResult(98, intent);
                    //提示訊息
                    Toast.makeText(RentObjectEditCrucialActivity.this, "新增成功", Toast.LENGTH_LONG).show();
                    overridePendingTransition(R.anim.rent_object_edit_transition_anime_into, R.anim.rent_object_edit_transition_anime_out);
                    finish();
                }
                //code == 1 valid error
                else if (code.equals("1") || code.equals("2") || code.equals("3")) {
                    Toast.makeText(RentObjectEditCrucialActivity.this, "資料驗證失敗", Toast.LENGTH_LONG).show();
                    finish();
                }
                else if(code.equals("4")){
                    // Code "4" and code "5" each show their own message and close the screen, like
                    // the validation codes.
                    Toast.makeText(RentObjectEditCrucialActivity.this, "件數不足", Toast.LENGTH_LONG).show();
                    finish();
                }
                else if(code.equals("5")){
                    Toast.makeText(RentObjectEditCrucialActivity.this, "新增失敗", Toast.LENGTH_LONG).show();
                    finish();
                }
                //其他錯誤代碼 請聯絡客服人員
                else {
                    Toast.makeText(RentObjectEditCrucialActivity.this, "錯誤代碼：" + code + "，請聯絡客服人員", Toast.LENGTH_LONG).show();
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("asca", s);
                Toast.makeText(RentObjectEditCrucialActivity.this, "錯誤代碼：-1，請聯絡客服人員", Toast.LENGTH_LONG).show();
                finish();
            }

            dialog.dismiss();
        }

        private String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
            StringBuilder result = new StringBuilder();
            boolean first = true;

            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (first) {
                    first = false;
                } else {
                    result.append("&");
                }

                result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }

            return result.toString();
        }

        //投放值
        private String setURL(){
            // County goes first as HI01, followed by every form field. Only name, address and road
            // are URL-encoded, for example "A B" becomes "A+B"; the other values are appended as
            // they are.
            String url = "";
            //基本值
            url = getResources().getString(R.string.Server_URL) + getResources().getString(R.string.my319_rent_object_add);
            //縣市鄉鎮
            url = url + "?HI01=" + countyCode;
            try {
                url = url + "&HI05=" + URLEncoder.encode(name, "UTF-8");
                url = url + "&HI63=" + price;
                //幫忙拿捏 "是" or "否"
                if(bargain){
                    url = url + "&HI119=Y";
                }
                else{
                    url = url + "&HI119=N";
                }
                //繳租方式
                url = url + "&HI97=" + payType;
                url = url + "&HI64=" + deposit;
                url = url + "&HI17=" + houseType;
                url = url + "&HI65=" + townshipCode;
                url = url + "&HI06=" + URLEncoder.encode(address, "UTF-8");
                url = url + "&HI194=" + URLEncoder.encode(road, "UTF-8");
                url = url + "&HI92=" + lng;
                url = url + "&HI93=" + lat;
                url = url + "&HI08=" + ground;
                url = url + "&HI10=" + room;
                url = url + "&HI11=" + live;
                url = url + "&HI12=" + toilet;
                //off = 0 / on = 1
                url = url + "&HI57=" + onOff;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return url;
        }
    }

    //租屋 -> 租屋物件編輯 -> 租屋物件修改自動儲存異步處理
    public class RentObjectEditNetwork extends AsyncTask<String, String, String> {
        /**
         * No wait dialog is shown, because this task starts from onStop while the screen may
         * already be leaving.
         */
        private HashMap<String, String> mData = null;

        public RentObjectEditNetwork(HashMap<String, String> data) {
            mData = data;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            URL url;
            HttpURLConnection conn;

            try {
                url = new URL(setURL());
                //開啟連線路徑
                conn = (HttpURLConnection) url.openConnection();

                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");

                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                //寫資料到Server
                writer.write(getPostDataString(mData));
                writer.flush();
                writer.close();
                os.close();

                int code = conn.getResponseCode();
                if (code == 200) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    String line;
                    //開啟buffer去接回來的資料
                    while ((line = in.readLine()) != null) {
                        result = result + line;
                    }
                    in.close();
                }
                conn.disconnect();
            } catch (Exception e) {
                Log.e("MYAPA", result, e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            // The default "-1" sends an unreadable reply, or one without a code, to the last
            // branch, which shows it and finishes. RentObjectAutoSaveCompleteModel.complete runs
            // after every branch.
            String code = "-1";

            try {
                JSONObject jsonObject = new JSONObject(s);
                //取得code
                if (jsonObject.has("code")) {
                    code = jsonObject.getString("code");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            //code == 0 正常
            if (code.equals("0")) {
                Toast.makeText(RentObjectEditCrucialActivity.this, "儲存完成", Toast.LENGTH_LONG).show();
            }
            //code == 1 valid error
            else if (code.equals("1") || code.equals("2") || code.equals("3")) {
                Toast.makeText(RentObjectEditCrucialActivity.this, "資料驗證失敗", Toast.LENGTH_LONG).show();
                finish();
            }
            else if(code.equals("4")){
                Toast.makeText(RentObjectEditCrucialActivity.this, "點數不足，無法上架", Toast.LENGTH_LONG).show();
                finish();
            }
            else if(code.equals("5")){
                Toast.makeText(RentObjectEditCrucialActivity.this, "儲存失敗", Toast.LENGTH_LONG).show();
                finish();
            }
            else if(code.equals("6")){
                //不顯示訊息
            }
            //其他錯誤代碼 請聯絡客服人員
            else {
                Toast.makeText(RentObjectEditCrucialActivity.this, "錯誤代碼：" + code + "，請聯絡客服人員", Toast.LENGTH_LONG).show();
                finish();
            }
            //設定統一管理器
            RentObjectAutoSaveCompleteModel.getInstance().complete();
        }

        private String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
            StringBuilder result = new StringBuilder();
            boolean first = true;

            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (first) {
                    first = false;
                } else {
                    result.append("&");
                }

                result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }

            return result.toString();
        }

        //租賃物件修改
        private String setURL(){
            // The URL is built with service=1 and the A1 to A4 keys, then the same fields as the
            // add request except HI01, because county cannot change in edit mode.
            String url;
            //基本值
            url = getResources().getString(R.string.Server_URL) + getResources().getString(R.string.my319_rent_object_edit) + "?service=" + 1;
            //租屋物件參數
            url = url + "&A1=" + keyPart1;
            url = url + "&A2=" + keyPart2;
            url = url + "&A3=" + keyPart3;
            url = url + "&A4=" + keyPart4;
            try {
                url = url + "&HI05=" + URLEncoder.encode(name, "UTF-8");
                url = url + "&HI63=" + price;
                //幫忙拿捏 "是" or "否"
                if(bargain){
                    url = url + "&HI119=Y";
                }
                else{
                    url = url + "&HI119=N";
                }
                //繳租方式
                url = url + "&HI97=" + payType;
                url = url + "&HI64=" + deposit;
                url = url + "&HI17=" + houseType;
                url = url + "&HI65=" + townshipCode;
                url = url + "&HI06=" + URLEncoder.encode(address, "UTF-8");
                url = url + "&HI194=" + URLEncoder.encode(road, "UTF-8");
                url = url + "&HI92=" + lng;
                url = url + "&HI93=" + lat;
                url = url + "&HI08=" + ground;
                url = url + "&HI10=" + room;
                url = url + "&HI11=" + live;
                url = url + "&HI12=" + toilet;
                //off = 0 / on = 1
                url = url + "&HI57=" + onOff;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            return url;
        }
    }
}
