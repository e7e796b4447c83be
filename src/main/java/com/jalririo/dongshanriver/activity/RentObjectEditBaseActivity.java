/*
 * Edits the advanced fields of one rental listing: it loads the record from the server, shows it
 * in form controls, and posts the edited values back when the screen stops. onCreate reads five
 * pass-through strings from the launching intent and, when the last four are all non-empty, starts
 * RentObjectGetNetwork. That task's onPostExecute fills the String fields through setObjectValue
 * and binds the views in displayObjectValue. Listeners on the controls keep those String fields in
 * step with the views, and the build-date pickers write back through numberDialogCallBack. onStop
 * sends the same fields with RentObjectEditNetwork, and the navigation exits set a result code for
 * the caller before finishing.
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
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.jalririo.dongshanriver.R;
import com.jalririo.dongshanriver.application.DongshanRiver;
import com.jalririo.dongshanriver.fragment.NumberDialogFragment;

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
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing NumberDialogFragment.NumberDialogCompliant supplies numberDialogCallBack, the
 * method through which a chosen build-date value comes back to this screen.
 */
public class RentObjectEditBaseActivity extends AppCompatActivity implements NumberDialogFragment.NumberDialogCompliant {
    /**
     * This instance's manager, set in onCreate. The pickers below use getSupportFragmentManager()
     * directly.
     */
    public FragmentManager fragmentManager;

    /**
     * The launching intent; its extras are read once in onCreate and not touched again.
     */
    Intent comeIntent;
    Bundle comeBundle;
    /**
     * Five pass-through strings read from the extras "00" to "04", each "" when its key is
     * missing. Values 1 to 4 identify the record: they become the A1 to A4 query parameters of
     * both requests and gate the load in onCreate. Value 0 is only copied back out into the result
     * bundles.
     */
    String passthroughValue0, passthroughValue1, passthroughValue2, passthroughValue3, passthroughValue4;
    //下方controller
    EditText appealEdit, communityEdit, replacePriceEdit, basePriceEdit, adminFeeEdit, publicRateEdit, floorEdit, floorRemarkEdit, buildYearEdit, buildMonthEdit, buildDayEdit, pubic;
    /**
     * Shows the approximate building age derived from the year segment of houseAgeRaw; it is left
     * unchanged while that segment is "00" or "000".
     */
    TextView buildYearsTextView;
    /**
     * Buttons of the three radio groups; on load and on each change, the checked button gets white
     * text and the others black.
     */
    RadioButton elevatorYes, elevatorNo, elevatorUnknown, rent, live, rentOut, unknown, compartmentCement, compartmentWood;
    /**
     * Fee check boxes, each mapped to a "Y" or "" flag field.
     */
    CheckBox waterFee, electricFee, internetFee, adminFee, tvFee, gasFee, parkingFee;
    RadioGroup elevatorGroup, statusGroup, compartmentGroup;
    /**
     * Quick-fill choices for the admin fee text; its first entry is a hint that cannot be chosen.
     */
    Spinner adminFeeSpinner;
    /**
     * Looked up and wired only when the four identifying values are present.
     */
    Button prevButton, nextButton;
    //物件標籤標籤
    Button crucialText, imageText, otherText;
    //JSON
    JSONObject object;
    //數據
    boolean floorRemarkSwitch;
    /**
     * Working copy of the record, one String per server field, in the form the server sends and
     * receives. initObjectValue sets defaults, setObjectValue overwrites them from the loaded
     * JSON, view listeners update them, and setURL reads them on save. houseAgeRaw packs the build
     * date as year, month and day digits: 6 characters with a 2-digit year or 7 with a 3-digit
     * year.
     */
    String appeal, community, replacePrice, basePrice, adminFeeText, floor, floorRemark, houseAgeRaw ,elevator, status,compartment, water, electric, internet, admin, tv, gas, parking, publicRate;

    //屋齡旗標
    int buildDateFlag;
    //讀取中的等待視窗
    Dialog waitDialog;

    /**
     * Every stop after the load posts the current field values to the edit service, including
     * stops caused by the prev, next, label and menu exits that call finish(). Leaving the screen
     * is what saves it. No explicit save button exists here.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // object is set only by a successful load, so a screen opened without the identifying
        // values, or one whose reply could not be parsed, posts nothing.
        if (object == null) return;
        // Credentials come from the login preferences: "userID" is sent as cusid and the "md5"
        // value as password, each "" when absent. They form the POST body; the field values travel
        // in the URL built by setURL.
        SharedPreferences pref = getSharedPreferences("login_my319", Context.MODE_PRIVATE);
        HashMap<String, String> userMap;
        userMap = new HashMap<>();
        userMap.put("cusid", pref.getString("userID", ""));
        userMap.put("password", pref.getString("md5", ""));
        RentObjectEditNetwork network = new RentObjectEditNetwork(userMap);
        // The task finishes after the activity has stopped; its onPostExecute may still show a
        // toast and call finish on this activity.
        network.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A load still running when the screen goes (a rotation) takes its wait dialog with it.
        if (waitDialog != null) waitDialog.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, which would otherwise return
        // null.
        setContentView(R.layout.object_edit_rent_base);

        //初始化Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar must be installed as the action bar before restoreActionBar, which
        // configures whatever getSupportActionBar returns.
        this.setSupportActionBar(toolbar);
        restoreActionBar();

        fragmentManager = getSupportFragmentManager();

        //初始化bundle & intent
        comeIntent = getIntent();

        comeBundle = this.comeIntent.getExtras();

        // getString with a default gives "" for a missing key, so the empty checks below treat
        // missing and empty values alike.
        passthroughValue0 = comeBundle.getString("00", "");
        passthroughValue1 = comeBundle.getString("01", "");
        passthroughValue2 = comeBundle.getString("02", "");
        passthroughValue3 = comeBundle.getString("03", "");
        passthroughValue4 = comeBundle.getString("04", "");

        //初始化Views
        appealEdit = (EditText) findViewById(R.id.appealEdit);
        communityEdit = (EditText) findViewById(R.id.communityEdit);
        replacePriceEdit = (EditText) findViewById(R.id.replacePriceEdit);
        basePriceEdit = (EditText) findViewById(R.id.basePriceEdit);
        adminFeeEdit = (EditText) findViewById(R.id.adminFeeEdit);
        publicRateEdit = (EditText) findViewById(R.id.publicRateEdit);
        floorEdit = (EditText) findViewById(R.id.floorEdit);
        floorRemarkEdit = (EditText) findViewById(R.id.floorRemarkEdit);
        buildYearEdit = (EditText) findViewById(R.id.buildYearEdit);
        buildMonthEdit = (EditText) findViewById(R.id.buildMonthEdit);
        buildDayEdit = (EditText) findViewById(R.id.buildDayEdit);

        buildYearsTextView = (TextView) findViewById(R.id.buildYearsTextView);

        elevatorGroup = (RadioGroup) findViewById(R.id.elevatorGroup);
        statusGroup = (RadioGroup) findViewById(R.id.statusGroup);
        compartmentGroup = (RadioGroup) findViewById(R.id.compartmentGroup);

        elevatorYes = (RadioButton) findViewById(R.id.elevatorYes);
        elevatorNo = (RadioButton) findViewById(R.id.elevatorNo);
        elevatorUnknown = (RadioButton) findViewById(R.id.elevatorUnknown);

        rent = (RadioButton) findViewById(R.id.rent);
        live = (RadioButton) findViewById(R.id.live);
        rentOut = (RadioButton) findViewById(R.id.rentOut);
        unknown = (RadioButton) findViewById(R.id.unknown);

        compartmentCement = (RadioButton) findViewById(R.id.compartmentCement);
        compartmentWood = (RadioButton) findViewById(R.id.compartmentWood);

        waterFee = (CheckBox) findViewById(R.id.waterFee);
        electricFee = (CheckBox) findViewById(R.id.electricFee);
        internetFee = (CheckBox) findViewById(R.id.internetFee);
        adminFee = (CheckBox) findViewById(R.id.adminFee);
        tvFee = (CheckBox) findViewById(R.id.tvFee);
        gasFee = (CheckBox) findViewById(R.id.gasFee);
        parkingFee = (CheckBox) findViewById(R.id.parkingFee);

        // Its adapter and selection listener are also set in displayObjectValue.
        adminFeeSpinner = (Spinner) findViewById(R.id.adminFeeSpinner);

        //初始化物件資料屬性
        initObjectValue();

        // Value 0 is not checked: the load and the prev/next buttons need only values 1 to 4. When
        // any of them is empty, no load starts and object stays null. displayObjectValue then
        // never runs, so the form stays blank with no listeners, and onStop saves nothing.
        if (!passthroughValue1.equals("") && !passthroughValue2.equals("") && !passthroughValue3.equals("") && !passthroughValue4.equals("")) {
            //前/後
            prevButton = (Button) findViewById(R.id.prevButton);
            nextButton = (Button) findViewById(R.id.nextButton);

            // One listener serves both buttons and tells them apart by view id.
            View.OnClickListener OCL = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("00", passthroughValue0);
                    bundle.putString("01", passthroughValue1);
                    bundle.putString("02", passthroughValue2);
                    bundle.putString("03", passthroughValue3);
                    bundle.putString("04", passthroughValue4);

                    Intent intent = new Intent();
                    intent.putExtras(bundle);

                    // Next returns 96 and prev returns 98, each with the five pass-through strings
                    // repacked under the same keys.
                    if (v.getId() == R.id.nextButton) {
                        setResult(96, intent);
                    } else {
                        setResult(98, intent);
                    }
                    overridePendingTransition(R.anim.rent_object_edit_transition_anime_into, R.anim.rent_object_edit_transition_anime_out);
                    finish();
                }
            };

            prevButton.setOnClickListener(OCL);
            nextButton.setOnClickListener(OCL);

            // Same credential lookup as in onStop; it is sent as the body of the read request.
            SharedPreferences pref = getSharedPreferences("login_my319", Context.MODE_PRIVATE);
            HashMap<String, String> userMap;
            userMap = new HashMap<>();
            userMap.put("cusid", pref.getString("userID", ""));
            userMap.put("password", pref.getString("md5", ""));
            RentObjectGetNetwork objectGetNetwork = new RentObjectGetNetwork(userMap);
            // The fetched record is applied on the UI thread in
            // RentObjectGetNetwork.onPostExecute, the only caller of setObjectValue and
            // displayObjectValue.
            objectGetNetwork.execute();
        }
    }

    /**
     * Sets the fixed title and shows home as an up button; onOptionsItemSelected treats that up
     * press the same as done.
     */
    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle("進階選項");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The ids handled in onOptionsItemSelected are action_done, action_next and
        // action_previous, plus the up button.
        getMenuInflater().inflate(R.menu.done, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Result codes to the caller: done and up give 0, and next gives 96, matching the next
        // button. Previous gives 90, while the prev button gives 98. Only the next item attaches
        // the pass-through bundle. Each handled branch finishes, which triggers the onStop save.
        switch (item.getItemId()) {
            case R.id.action_done:
            case android.R.id.home:
                setResult(0);
                finish();
                return true;
            case R.id.action_next:
                Bundle bundle = new Bundle();
                bundle.putString("00", passthroughValue0);
                bundle.putString("01", passthroughValue1);
                bundle.putString("02", passthroughValue2);
                bundle.putString("03", passthroughValue3);
                bundle.putString("04", passthroughValue4);

                Intent nextIntent = new Intent();
                nextIntent.putExtras(bundle);

                setResult(96, nextIntent);
                overridePendingTransition(R.anim.rent_object_edit_transition_anime_into, R.anim.rent_object_edit_transition_anime_out);
                finish();
                return true;
            case R.id.action_previous:
                setResult(90);
                finish();
                return true;
        }
        // Ids not handled above go to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Copies one record into the String fields. getString throws JSONException for any missing
     * key, and the caller catches it and clears object, so a partly applied record is not saved on
     * stop. Fields copied before the throw keep their new values in memory.
     */
    private void setObjectValue(JSONObject o) throws JSONException {
        String HI17 = o.getString("HI17");
        // Only the HI17 values "4", "6", "7", "D", "E" or "0" enable the floor remark box. The
        // flag is never cleared here, so for any other value it keeps the false set by
        // initObjectValue.
        if(HI17.equals("4") || HI17.equals("6") || HI17.equals("7") || HI17.equals("D") || HI17.equals("E") || HI17.equals("0")){
            floorRemarkSwitch = true;
        }
        appeal = o.getString("HI90");
        community = o.getString("HI66");
        replacePrice = o.getString("HI22");
        basePrice = o.getString("HI52");
        adminFeeText = o.getString("HI19");
        floor = o.getString("HI15");
        floorRemark = o.getString("HI130");
        // HI16 replaces the default "000000" only when it passes the helper's integer check, is
        // not zero, and has 6 or 7 characters, the two lengths that displayObjectValue can split.
        // Example: "1050312" is kept, while "0" or "12345" leave "000000", which shows no date.
        if (DongshanRiver.isStringToIntegerParsable(o.getString("HI16")) && Integer.parseInt(o.getString("HI16")) != 0) {
            if ((o.getString("HI16").length() == 6 || o.getString("HI16").length() == 7) && DongshanRiver.isStringToIntegerParsable(o.getString("HI16"))) {
                houseAgeRaw = o.getString("HI16");
            }
        }
        // Elevator, status, compartment and the seven fee flags are codes; displayObjectValue maps
        // them onto the radio buttons and check boxes.
        elevator = o.getString("HI150");
        status = o.getString("HI61");
        compartment = o.getString("HI53");
        water = o.getString("HI69");
        electric = o.getString("HI70");
        internet = o.getString("HI71");
        admin = o.getString("HI72");
        tv = o.getString("HI73");
        gas = o.getString("HI74");
        parking = o.getString("HI75");
        publicRate = o.getString("HI195");
    }

    /**
     * Sets the defaults that setObjectValue later overwrites. status "1" and compartment "1"
     * select the first button of each group, and basePrice starts at "0". houseAgeRaw "000000" is
     * a 6-character date with every segment zero, so no date shows and the year picker starts on
     * the current year.
     */
    private void initObjectValue() {
        floorRemarkSwitch = false;
        appeal = "";
        community = "";
        replacePrice = "";
        basePrice = "0";
        adminFeeText = "";
        floor = "";
        floorRemark = "";
        houseAgeRaw = "000000";
        elevator = "";
        status = "1";
        compartment = "1";
        water = "";
        electric = "";
        internet = "";
        admin = "";
        tv = "";
        gas = "";
        parking = "";
        publicRate = "";
    }

    /**
     * Fills each control from the String fields and attaches the listener that writes changes
     * back. It runs once per successful load, from RentObjectGetNetwork.onPostExecute. Each value
     * is set before its listener is added, so filling the views does not fire the listeners. A
     * second call would attach a second set of listeners.
     */
    private void displayObjectValue() {
        appealEdit.setText(appeal);
        // The watcher copies the whole text after every edit, so appeal always matches the box,
        // including after it is cleared.
        appealEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                appeal = appealEdit.getText().toString();
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        communityEdit.setText(community);
        communityEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                community = communityEdit.getText().toString();
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        replacePriceEdit.setText(replacePrice);
        replacePriceEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                replacePrice = replacePriceEdit.getText().toString();
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        basePriceEdit.setText(basePrice);
        basePriceEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                basePrice = basePriceEdit.getText().toString();
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        // adminFeeEdit is also written by the spinner below, and this watcher picks up those
        // writes as well.
        adminFeeEdit.setText(adminFeeText);
        adminFeeEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                adminFeeText = adminFeeEdit.getText().toString();
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        // Entry 0 is a hint; HintSpinnerAdapter shows it gray and disables it in the drop-down
        // list.
        String[] adminHintBuilder = {"快速填寫", "無", "含", "元/坪(月)", "元/月", "元/二個月"};
        final HintSpinnerAdapter adminFeeSpinnerAdapter = new HintSpinnerAdapter(this, android.R.layout.simple_spinner_item, adminHintBuilder);
        adminFeeSpinner.setAdapter(adminFeeSpinnerAdapter);
        adminFeeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A Spinner reports its initial selection of position 0 once it is laid out, and
                // skipping 0 keeps the hint from replacing the loaded text. Choosing "元/月", for
                // example, replaces the whole fee text with that label, and the watcher above then
                // stores it in adminFeeText.
                if (position != 0) {
                    adminFeeEdit.setText(adminFeeSpinnerAdapter.getItem(position));
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        publicRateEdit.setText(publicRate);
        publicRateEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                publicRate = publicRateEdit.getText().toString();
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        floorEdit.setText(floor);
        floorEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                floor = floorEdit.getText().toString();
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        floorRemarkEdit.setText(floorRemark);
        floorRemarkEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                floorRemark = floorRemarkEdit.getText().toString();
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });
        // The box stays disabled unless setObjectValue saw one of the listed HI17 values; its text
        // is still shown and still sent on save.
        floorRemarkEdit.setEnabled(floorRemarkSwitch);

        // Current year in the Minguo calendar, which counts from 1911, so it is the Gregorian year
        // minus 1911. The age shown is this value minus the stored year.
        int ROCyear = Calendar.getInstance().get(Calendar.YEAR) - 1911;
        String houseAgeYear, houseAgeMonth, houseAgeDay;
        if (!houseAgeRaw.equals("")) {
            // The split depends on length: above 6 characters the year takes 3 digits, otherwise
            // 2. Example: "1050312" splits into "105", "03" and "12", and with a current ROC year
            // of 113 the age line shows (8). "980701" splits into "98", "07" and "01".
            if (houseAgeRaw.length() > 6) {
                houseAgeYear = houseAgeRaw.substring(0, 3);
                houseAgeMonth = houseAgeRaw.substring(3, 5);
                houseAgeDay = houseAgeRaw.substring(5);

                // A year of "00" or "000" means none is stored; that box is left as it is and no
                // age is shown. Month and day use the same zero test.
                if (!houseAgeYear.equals("00") && !houseAgeYear.equals("000")) {
                    buildYearEdit.setText(houseAgeYear);
                }
                if (!houseAgeMonth.equals("00")) {
                    buildMonthEdit.setText(houseAgeMonth);
                }
                if (!houseAgeDay.equals("00")) {
                    buildDayEdit.setText(houseAgeDay);
                }
                if (!houseAgeYear.equals("00") && !houseAgeYear.equals("000")) {
                    buildYearsTextView.setText("屋齡約" + "(" + String.valueOf((ROCyear - Integer.valueOf(houseAgeYear))) + ")" + "年");
                }
            } else {
                houseAgeYear = houseAgeRaw.substring(0, 2);
                houseAgeMonth = houseAgeRaw.substring(2, 4);
                houseAgeDay = houseAgeRaw.substring(4);

                if (!houseAgeYear.equals("00") && !houseAgeYear.equals("000")) {
                    buildYearEdit.setText(houseAgeYear);
                }
                if (!houseAgeMonth.equals("00")) {
                    buildMonthEdit.setText(houseAgeMonth);
                }
                if (!houseAgeDay.equals("00")) {
                    buildDayEdit.setText(houseAgeDay);
                }
                if (!houseAgeYear.equals("00") && !houseAgeYear.equals("000")) {
                    buildYearsTextView.setText("屋齡約" + "(" + String.valueOf((ROCyear - Integer.valueOf(houseAgeYear))) + ")" + "年");
                }
            }
        }
        // Not focusable, so a tap opens the picker instead of a keyboard; the box only shows what
        // the picker sets.
        buildYearEdit.setFocusable(false);
        buildYearEdit.setClickable(true);
        buildYearEdit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // buildDateFlag records which segment this picker edits. numberDialogCallBack
                // reads it when a value comes back, so the result always goes to the picker opened
                // most recently.
                buildDateFlag = 0;
                // The list runs from 85 years before to 5 years after the current ROC year, 91
                // entries in all: with ROCyear 113 it goes from "民國28年" to "民國118年". storeList
                // holds the bare numbers, so choices below 100 have 2 digits and later ones have
                // 3.
                int ROCyearMin = ROCyear - 85;
                int ROCyearMax = ROCyear + 5;
                ArrayList<String> yearList = new ArrayList<>();
                ArrayList<String> storeList = new ArrayList<>();
                // The two loops build one continuous range: the first stops before ROCyear and the
                // second starts at it.
                for (; ROCyearMin < ROCyear; ROCyearMin++) {
                    yearList.add("民國" + String.valueOf(ROCyearMin) + "年");
                    storeList.add(String.valueOf(ROCyearMin));
                }
                for (int yearValue = ROCyear; yearValue <= ROCyearMax; yearValue++) {
                    yearList.add("民國" + String.valueOf(yearValue) + "年");
                    storeList.add(String.valueOf(yearValue));
                }
                String selectedYear = Integer.toString(ROCyear);
                // The picker starts on the year segment currently stored. It falls back to the
                // current ROC year when no year is stored ("00" or "000").
                NumberDialogFragment numberDialogFragment = NumberDialogFragment.newInstance(yearList, storeList, "建成年份", String.valueOf(!houseAgeRaw.startsWith("00") ? (houseAgeRaw.length() > 6 ? houseAgeRaw.substring(0, 3) : houseAgeRaw.substring(0, 2)) : selectedYear));
                numberDialogFragment.setCancelable(true);
                // All three pickers are shown on the support fragment manager under the tag
                // "Dialog".
                numberDialogFragment.show(getSupportFragmentManager(), "Dialog");
            }
        });

        buildMonthEdit.setFocusable(false);
        buildMonthEdit.setClickable(true);
        buildMonthEdit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                buildDateFlag = 1;
                ArrayList<String> monthList = new ArrayList<>();
                ArrayList<String> storeList = new ArrayList<>();
                // Months are shown as, for example, "3月" and stored zero-padded as "03", matching
                // the 2-digit month segment of houseAgeRaw.
                for (int i = 1; i <= 12; i++) {
                    monthList.add(String.valueOf(i) + "月");
                    storeList.add(String.format("%02d", i));
                }
                // The initial value is the stored month segment, which is "00" for the default
                // "000000"; "01" is used only when houseAgeRaw is "".
                NumberDialogFragment numberDialogFragment = NumberDialogFragment.newInstance(monthList, storeList, "建成月份", String.valueOf(!houseAgeRaw.equals("") ? (houseAgeRaw.length() > 6 ? houseAgeRaw.substring(3, 5) : houseAgeRaw.substring(2, 4)) : "01"));
                numberDialogFragment.setCancelable(true);
                numberDialogFragment.show(getSupportFragmentManager(), "Dialog");
            }
        });

        buildDayEdit.setFocusable(false);
        buildDayEdit.setClickable(true);
        buildDayEdit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                buildDateFlag = 2;
                ArrayList<String> dayList = new ArrayList<>();
                ArrayList<String> storeList = new ArrayList<>();
                // The day list always holds 31 entries, whatever the month.
                for (int i = 1; i <= 31; i++) {
                    dayList.add(String.valueOf(i) + "日");
                    storeList.add(String.format("%02d", i));
                }
                NumberDialogFragment numberDialogFragment = NumberDialogFragment.newInstance(dayList, storeList, "建成日期", String.valueOf(!houseAgeRaw.equals("") ? (houseAgeRaw.length() > 6 ? houseAgeRaw.substring(5) : houseAgeRaw.substring(4)) : "01"));
                numberDialogFragment.setCancelable(true);
                numberDialogFragment.show(getSupportFragmentManager(), "Dialog");
            }
        });

        // "Y" and "N" check yes and no; any other code checks unknown.
        if (elevator.equals("Y")) {
            elevatorYes.setChecked(true);
            elevatorYes.setTextColor(Color.parseColor("#FFFFFF"));
            elevatorNo.setTextColor(Color.parseColor("#000000"));
            elevatorUnknown.setTextColor(Color.parseColor("#000000"));
        } else if (elevator.equals("N")) {
            elevatorNo.setChecked(true);
            elevatorYes.setTextColor(Color.parseColor("#000000"));
            elevatorNo.setTextColor(Color.parseColor("#ffffff"));
            elevatorUnknown.setTextColor(Color.parseColor("#000000"));
        } else {
            elevatorUnknown.setChecked(true);
            elevatorYes.setTextColor(Color.parseColor("#000000"));
            elevatorNo.setTextColor(Color.parseColor("#000000"));
            elevatorUnknown.setTextColor(Color.parseColor("#ffffff"));
        }

        String[] hintBuilder = {"快速填寫","待查","年新屋"};
        new HintSpinnerAdapter(this, android.R.layout.simple_spinner_item, hintBuilder);
        // Choosing unknown stores "", the same value initObjectValue gives, rather than a letter
        // code.
        elevatorGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.elevatorYes:
                        elevator = "Y";
                        elevatorYes.setTextColor(Color.parseColor("#FFFFFF"));
                        elevatorNo.setTextColor(Color.parseColor("#000000"));
                        elevatorUnknown.setTextColor(Color.parseColor("#000000"));
                        break;
                    case R.id.elevatorNo:
                        elevator = "N";
                        elevatorYes.setTextColor(Color.parseColor("#000000"));
                        elevatorNo.setTextColor(Color.parseColor("#ffffff"));
                        elevatorUnknown.setTextColor(Color.parseColor("#000000"));
                        break;
                    case R.id.elevatorUnknown:
                        elevator = "";
                        elevatorYes.setTextColor(Color.parseColor("#000000"));
                        elevatorNo.setTextColor(Color.parseColor("#000000"));
                        elevatorUnknown.setTextColor(Color.parseColor("#ffffff"));
                        break;
                    default:
                        Log.e("sdff", "elevatorGroupError");
                        break;
                }
            }
        });

        // "1", "2" and "3" check the first three buttons. Any other code checks unknown but leaves
        // status as received until another button is chosen; choosing unknown stores "9".
        if (status.equals("1")) {
            rent.setChecked(true);
            rent.setTextColor(Color.parseColor("#FFFFFF"));
            live.setTextColor(Color.parseColor("#000000"));
            rentOut.setTextColor(Color.parseColor("#000000"));
            unknown.setTextColor(Color.parseColor("#000000"));
        } else if (status.equals("2")) {
            live.setChecked(true);
            rent.setTextColor(Color.parseColor("#000000"));
            live.setTextColor(Color.parseColor("#FFFFFF"));
            rentOut.setTextColor(Color.parseColor("#000000"));
            unknown.setTextColor(Color.parseColor("#000000"));
        } else if (status.equals("3")) {
            rentOut.setChecked(true);
            rent.setTextColor(Color.parseColor("#000000"));
            live.setTextColor(Color.parseColor("#000000"));
            rentOut.setTextColor(Color.parseColor("#FFFFFF"));
            unknown.setTextColor(Color.parseColor("#000000"));
        } else {
            unknown.setChecked(true);
            rent.setTextColor(Color.parseColor("#000000"));
            live.setTextColor(Color.parseColor("#000000"));
            rentOut.setTextColor(Color.parseColor("#000000"));
            unknown.setTextColor(Color.parseColor("#FFFFFF"));
        }

        statusGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rent:
                        status = "1";
                        rent.setTextColor(Color.parseColor("#FFFFFF"));
                        live.setTextColor(Color.parseColor("#000000"));
                        rentOut.setTextColor(Color.parseColor("#000000"));
                        unknown.setTextColor(Color.parseColor("#000000"));
                        break;
                    case R.id.live:
                        status = "2";
                        rent.setTextColor(Color.parseColor("#000000"));
                        live.setTextColor(Color.parseColor("#FFFFFF"));
                        rentOut.setTextColor(Color.parseColor("#000000"));
                        unknown.setTextColor(Color.parseColor("#000000"));
                        break;
                    case R.id.rentOut:
                        status = "3";
                        rent.setTextColor(Color.parseColor("#000000"));
                        live.setTextColor(Color.parseColor("#000000"));
                        rentOut.setTextColor(Color.parseColor("#FFFFFF"));
                        unknown.setTextColor(Color.parseColor("#000000"));
                        break;
                    case R.id.unknown:
                        status = "9";
                        unknown.setChecked(true);
                        rent.setTextColor(Color.parseColor("#000000"));
                        live.setTextColor(Color.parseColor("#000000"));
                        rentOut.setTextColor(Color.parseColor("#000000"));
                        unknown.setTextColor(Color.parseColor("#FFFFFF"));
                        break;
                    default:
                        Log.e("sdff", "statusGroupError");
                        break;
                }
            }
        });

        // "1" checks cement and any other code checks wood; choosing wood stores "2".
        if (compartment.equals("1")) {
            compartmentCement.setChecked(true);
            compartmentCement.setTextColor(Color.parseColor("#FFFFFF"));
            compartmentWood.setTextColor(Color.parseColor("#000000"));
        } else {
            compartmentWood.setChecked(true);
            compartmentCement.setTextColor(Color.parseColor("#000000"));
            compartmentWood.setTextColor(Color.parseColor("#FFFFFF"));
        }

        compartmentGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.compartmentCement:
                        compartment = "1";
                        compartmentCement.setTextColor(Color.parseColor("#FFFFFF"));
                        compartmentWood.setTextColor(Color.parseColor("#000000"));
                        break;
                    case R.id.compartmentWood:
                        compartment = "2";
                        compartmentCement.setTextColor(Color.parseColor("#000000"));
                        compartmentWood.setTextColor(Color.parseColor("#FFFFFF"));
                        break;
                    default:
                        Log.e("sdff", "compartmentGroupError");
                        break;
                }
            }
        });

        // Each fee box starts checked only for "Y". Unchecking stores "", not a separate code.
        if (water.equals("Y")) {
            waterFee.setChecked(true);
        }
        waterFee.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    water = "Y";
                } else {
                    water = "";
                }
            }
        });

        if (electric.equals("Y")) {
            electricFee.setChecked(true);
        }
        electricFee.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    electric = "Y";
                } else {
                    electric = "";
                }
            }
        });

        if (internet.equals("Y")) {
            internetFee.setChecked(true);
        }
        internetFee.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    internet = "Y";
                } else {
                    internet = "";
                }
            }
        });

        if (admin.equals("Y")) {
            adminFee.setChecked(true);
        }
        adminFee.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    admin = "Y";
                } else {
                    admin = "";
                }
            }
        });

        if (tv.equals("Y")) {
            tvFee.setChecked(true);
        }
        tvFee.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    tv = "Y";
                } else {
                    tv = "";
                }
            }
        });

        if (gas.equals("Y")) {
            gasFee.setChecked(true);
        }
        gasFee.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    gas = "Y";
                } else {
                    gas = "";
                }
            }
        });

        if (parking.equals("Y")) {
            parkingFee.setChecked(true);
        }
        parkingFee.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    parking = "Y";
                } else {
                    parking = "";
                }
            }
        });
    }

    /**
     * Writes a chosen value into the segment named by buildDateFlag, repacks houseAgeRaw, and
     * refreshes the three boxes and the age line. Segments are split by the current length, so the
     * digit count of a new year changes the packed length. Picking "105" on "000000" gives
     * "1050000" (7 characters), and later splits then take a 3-digit year.
     */
    @Override
    public void numberDialogCallBack(String returnValue) {
        int ROCyear = Calendar.getInstance().get(Calendar.YEAR) - 1911;
        String houseAgeYear = "", houseAgeMonth = "", houseAgeDay = "";

        if (!houseAgeRaw.equals("")) {
            if (houseAgeRaw.length() > 6) {
                houseAgeYear = houseAgeRaw.substring(0, 3);
                houseAgeMonth = houseAgeRaw.substring(3, 5);
                houseAgeDay = houseAgeRaw.substring(5);
            } else {
                houseAgeYear = houseAgeRaw.substring(0, 2);
                houseAgeMonth = houseAgeRaw.substring(2, 4);
                houseAgeDay = houseAgeRaw.substring(4);
            }
        } else {
            // An empty houseAgeRaw starts from three "00" segments.
            houseAgeYear = "00";
            houseAgeMonth = "00";
            houseAgeDay = "00";
        }

        switch (buildDateFlag) {
            case 0:
                houseAgeYear = returnValue;
                break;
            case 1:
                houseAgeMonth = returnValue;
                break;
            case 2:
                houseAgeDay = returnValue;
                break;
            default:
                Log.e("dseeoo", "rentBuildDateFlagError");
                break;
        }

        // The segments are joined without padding; the packed form splits correctly later only if
        // month and day stay two characters each.
        houseAgeRaw = houseAgeYear + houseAgeMonth + houseAgeDay;

        // Zero segments leave their box untouched, so a box once filled is not cleared here.
        if (!houseAgeYear.equals("00") && !houseAgeYear.equals("000")) {
            buildYearEdit.setText(houseAgeYear);
        }
        if (!houseAgeMonth.equals("00")) {
            buildMonthEdit.setText(houseAgeMonth);
        }
        if (!houseAgeDay.equals("00")) {
            buildDayEdit.setText(houseAgeDay);
        }
        if (!houseAgeYear.equals("00") && !houseAgeYear.equals("000")) {
            // Example: year "98" with a current ROC year of 113 shows (15).
            buildYearsTextView.setText("屋齡約" + "(" + String.valueOf((ROCyear - Integer.valueOf(houseAgeYear))) + ")" + "年");
        }
    }

    /**
     * 物件編輯網路連線
     */
    public class RentObjectEditNetwork extends AsyncTask<String, String, String> {
        /**
         * Credential pair sent as the form body; the field values go in the URL.
         */
        private HashMap<String, String> mData = null; // post data

        public RentObjectEditNetwork(HashMap<String, String> data) {
            mData = data;
        }

        /**
         * Unlike the load, the save shows no wait dialog.
         */
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // result stays "" when the response is not 200 or any exception is thrown;
            // onPostExecute then cannot parse it and treats it as code -1.
            String result = "";
            try {
                String targetURL = setURL();
                URL url = new URL(targetURL);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Connect and read each time out after 15 seconds; a timeout lands in the catch
                // and yields "".
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST"); // 連接方式
                conn.setDoInput(true); // 將服務器流入作為 URL 連接獲取信息的數據流
                conn.setDoOutput(true); // 將應按從客戶端輸出到服務器的數據流（POST）
                conn.setUseCaches(false);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                // Closing the writer and the stream before getResponseCode sends the whole body
                // first.
                writer.write(getPostDataString(mData));
                writer.flush();
                writer.close();
                os.close();
                int responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) { // 如果連接成功執行
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String imString = ""; // 暫存返回數據
                    // readLine strips line ends and the lines are joined with no separator; the
                    // JSON parse does not need them.
                    while ((imString = br.readLine()) != null) {
                        result += imString;
                    }
                    br.close();
                }
                conn.disconnect();
            } catch (Exception e) {
                Log.e("MYAPA", result, e);
            }
            return result;
        }

        @Override // 此方法在 doInBackground 方法執行後，馬上在 UI Thread 被呼叫執行
        protected void onPostExecute(String result) {
            // "-1" stands for a reply that is not JSON or has no "code" key.
            String code = "-1";
            try {
                JSONObject jo = new JSONObject(result);
                if(jo.has("code")) {
                    code = jo.getString("code");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Code "0" shows a success toast and keeps the screen. Codes "1" to "3" and "5" show a
            // toast and finish. "6" does nothing. Any other code, "-1" included, is shown in a
            // toast before finishing.
            if (code.equals("0")) {
                Toast.makeText(RentObjectEditBaseActivity.this, "儲存完成", Toast.LENGTH_LONG).show();
            } else if (code.equals("1") || code.equals("2") || code.equals("3")) {
                Toast.makeText(RentObjectEditBaseActivity.this, "資料驗證失敗", Toast.LENGTH_LONG).show();
                finish();
            }  else if (code.equals("5")) {
                Toast.makeText(RentObjectEditBaseActivity.this, "儲存失敗", Toast.LENGTH_LONG).show();
                finish();
            }else if(!code.equals("6")){
                Toast.makeText(RentObjectEditBaseActivity.this, "錯誤代碼：" + code + "，請聯絡客服人員", Toast.LENGTH_LONG).show();
                finish();
            }
        }

        /**
         * Builds an application/x-www-form-urlencoded body: entries are joined by "&", and keys
         * and values are URL-encoded in UTF-8. Example: cusid "A 1" and password "p" give
         * "cusid=A+1&password=p", or the reverse order, since HashMap iteration order is not
         * defined.
         */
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

        /**
         * Builds the save URL from two string resources plus "service=4", the four identifying
         * values and every field. The free-text fields go through URLEncoder, while the codes,
         * flags and houseAgeRaw are appended as they stand. If encoding threw, the URL returned
         * would end just before the field that failed.
         */
        private String setURL() {
            String targetURL = getResources().getString(R.string.Server_URL) + getResources().getString(R.string.my319_rent_object_edit);
            targetURL += "?service=4";
            targetURL += "&A1=" + passthroughValue1;
            targetURL += "&A2=" + passthroughValue2;
            targetURL += "&A3=" + passthroughValue3;
            targetURL += "&A4=" + passthroughValue4;
            try {
                targetURL += "&HI90=" + URLEncoder.encode(appeal, "UTF-8");
                targetURL += "&HI66=" + URLEncoder.encode(community, "UTF-8");
                targetURL += "&HI22=" + URLEncoder.encode(replacePrice, "UTF-8");
                targetURL += "&HI52=" + URLEncoder.encode(basePrice, "UTF-8");
                targetURL += "&HI19=" + URLEncoder.encode(adminFeeText, "UTF-8");
                targetURL += "&HI15=" + URLEncoder.encode(floor, "UTF-8");
                targetURL += "&HI130=" + URLEncoder.encode(floorRemark, "UTF-8");
                targetURL += "&HI16=" + houseAgeRaw;
                targetURL += "&HI150=" + elevator;
                targetURL += "&HI61=" + status;
                targetURL += "&HI53=" + compartment;
                targetURL += "&HI69=" + water;
                targetURL += "&HI70=" + electric;
                targetURL += "&HI71=" + internet;
                targetURL += "&HI72=" + admin;
                targetURL += "&HI73=" + tv;
                targetURL += "&HI74=" + gas;
                targetURL += "&HI75=" + parking;
                targetURL += "&HI195=" + URLEncoder.encode(publicRate, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return targetURL;
        }
    }

    /**
     * 物件資料讀取網路連線
     */
    public class RentObjectGetNetwork extends AsyncTask<String, String, String> {
        private HashMap<String, String> mData = null; // post data
        /**
         * This task's own reference to the wait dialog; it is dismissed at the end of
         * onPostExecute.
         */
        private Dialog dialog;

        public RentObjectGetNetwork(HashMap<String, String> data) {
            mData = data;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // The wait dialog cannot be cancelled. It blocks the screen until dismiss() at the end
            // of onPostExecute, which every branch reaches because JSONException is caught, or
            // until onDestroy if the screen goes first.
            dialog = new Dialog(RentObjectEditBaseActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.wait_dialog);
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
            // Also stored on the activity so onDestroy can dismiss it if the screen goes first.
            waitDialog = dialog;
        }

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            try {
                // The read request carries A1 to A4 in the query and the same credential body as
                // the save. It uses the raw-record resource and no service parameter.
                String targetURL = getResources().getString(R.string.Server_URL) + getResources().getString(R.string.my319_rent_object_raw);
                targetURL += "?A1=" + passthroughValue1;
                targetURL += "&A2=" + passthroughValue2;
                targetURL += "&A3=" + passthroughValue3;
                targetURL += "&A4=" + passthroughValue4;
                URL url = new URL(targetURL);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST"); // 連接方式
                conn.setDoInput(true); // 將服務器流入作為 URL 連接獲取信息的數據流
                conn.setDoOutput(true); // 將應按從客戶端輸出到服務器的數據流（POST）
                conn.setUseCaches(false);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(getPostDataString(mData));
                writer.flush();
                writer.close();
                os.close();
                int responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) { // 如果連接成功執行
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String imString = ""; // 暫存返回數據
                    while ((imString = br.readLine()) != null) {
                        result += imString;
                    }
                    br.close();
                }
                conn.disconnect();
            } catch (Exception e) {
                Log.e("MYAPA", result, e);
            }
            return result;
        }

        @Override // 此方法在 doInBackground 方法執行後，馬上在 UI Thread 被呼叫執行
        protected void onPostExecute(String result) {
            // The three label buttons are wired on every reply, before the reply is parsed.
            crucialText = (Button) findViewById(R.id.crucialText);
            imageText = (Button) findViewById(R.id.imageText);
            otherText = (Button) findViewById(R.id.otherText);
            View.OnClickListener OCL = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // resultCode stays 0 for any view not handled by the switch. After logging, 0 is
                    // still passed to setResult.
                    int resultCode = 0;
                    switch (v.getId()) {
                        case R.id.baseText:
                            resultCode = 97;
                            break;
                        // Label result codes: image 98, crucial 99, other 96. The same five
                        // pass-through strings go back under the keys "00" to "04".
                        case R.id.imageText:
                            resultCode = 98;
                            break;
                        case R.id.crucialText:
                            resultCode = 99;
                            break;
                        case R.id.otherText:
                            resultCode = 96;
                            break;
                        default:
                            Log.e("dvt55", "RentObjectEditLabelError");
                            break;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("00", passthroughValue0);
                    bundle.putString("01", passthroughValue1);
                    bundle.putString("02", passthroughValue2);
                    bundle.putString("03", passthroughValue3);
                    bundle.putString("04", passthroughValue4);
                    Intent intent = new Intent();
                    intent.putExtras(bundle);

                    setResult(resultCode, intent);
                    overridePendingTransition(R.anim.rent_object_edit_transition_anime_into, R.anim.rent_object_edit_transition_anime_out);
                    finish();
                }
            };
            crucialText.setOnClickListener(OCL);
            imageText.setOnClickListener(OCL);
            otherText.setOnClickListener(OCL);

            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(result);
                //資料驗證失敗/解析失敗時回報錯誤代碼並結束
                String code = "-1";
                if(jsonObject.has("code")){
                    code = jsonObject.getString("code");
                }
                // Only code "0" with a "content" array fills the form, and the first element of
                // that array is the record. An empty array makes getJSONObject(0) throw, which
                // lands in the catch. Code "0" without "content" leaves object null and the form
                // blank, so nothing is saved on stop.
                if (code.equals("0")) {
                    if( jsonObject.has("content")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("content");
                        // object is set before setObjectValue runs, which is why the catch below
                        // has to reset it.
                        object = jsonArray.getJSONObject(0);
                        setObjectValue(object);
                        displayObjectValue();
                    }
                } else if (code.equals("1") || code.equals("2") || code.equals("3")) {
                    Toast.makeText(RentObjectEditBaseActivity.this, "資料驗證失敗", Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    Toast.makeText(RentObjectEditBaseActivity.this, "錯誤代碼：" + code + "，請聯絡客服人員", Toast.LENGTH_LONG).show();
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A record that failed half-way is not saved over on stop.
                object = null;
                Toast.makeText(RentObjectEditBaseActivity.this, "錯誤代碼：-1，請聯絡客服人員", Toast.LENGTH_LONG).show();
                finish();
            }
            dialog.dismiss();
        }

        /**
         * Same form encoding as the save task's method.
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

    /**
     * ArrayAdapter whose first entry acts as a hint: it is gray and cannot be chosen in the
     * drop-down list, and the other entries are black. Both the closed spinner and the list rows
     * are centered.
     */
    public class HintSpinnerAdapter extends ArrayAdapter<String> {

        public HintSpinnerAdapter(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The cast holds for android.R.layout.simple_spinner_item, whose root view is a
            // TextView.
            View v = super.getView(position, convertView, parent);
            TextView tv = (TextView) v;

            tv.setGravity(Gravity.CENTER);

            if (position == 0) {
                //Set the hint text color gray
                tv.setTextColor(Color.GRAY);
            } else {
                tv.setTextColor(Color.BLACK);
            }
            return v;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent){
            // Same centering and colors for the rows of the open list.
            View v = super.getDropDownView(position, convertView, parent);
            TextView tv = (TextView) v;
            tv.setGravity(Gravity.CENTER);

            if (position == 0) {
                //Set the hint text color gray
                tv.setTextColor(Color.GRAY);
            } else {
                tv.setTextColor(Color.BLACK);
            }
            return v;
        }

        @Override
        public boolean isEnabled(int position) {
            // Disabling position 0 keeps the hint from being picked in the list, though the
            // spinner still starts on it.
            return position != 0;
        }
    }
}
