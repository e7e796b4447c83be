/*
 * Shows an editable list of search criteria for one of four search kinds (house sale, land, rent,
 * land plus building), chosen by the int stored under "searchType" in the "searchTypeSetting"
 * file. Each kind has a working file "temp_searchPreFile_*" and a sent file "searchPreFile_*".
 * Rows are built from the working file through the static converters, and tapping a row starts
 * ChooseActivity with a chooseType code. Sending, clearing, or (in auto mode) a successful choice
 * or keyword entry passes both files to DongshanRiver.copySharedPreferences, returns RESULT_OK and
 * finishes. The flags sendFlag and chooseFlag decide whether onPause passes the two files in the
 * reverse order.
 */
package com.jalririo.dongshanriver.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.jalririo.dongshanriver.R;
import com.jalririo.dongshanriver.application.DongshanRiver;
import com.jalririo.dongshanriver.fragment.GeneralTextDialogFragment;
import com.jalririo.dongshanriver.fragment.KeyWordDialogFragment;

import java.text.DecimalFormat;

/**
 * Implements the keyword dialog's listener, so KeyWordDialogFragment hands the entered text back
 * through onSendButtonClick.
 */
public class SearchActivity extends AppCompatActivity implements KeyWordDialogFragment.OnSendButtonClickListener {
    /**
     * Row labels for each search kind. Each must stay in step, index by index, with the matching
     * img_ array, the subtitle creator that fills sub_title, and the position switch in
     * typeSwitchClick.
     */
    private static String[] options_house = {"縣市", "鄉鎮", "總價", "格局", "坪數", "屋齡", "樓層", "類別", "法拍", "智慧搜尋"};
    private static String[] options_land = {"縣市", "鄉鎮", "總價", "坪數", "類別", "法拍", "智慧搜尋"};
    private static String[] options_rent = {"縣市", "鄉鎮", "月租", "格局", "坪數", "樓層", "類別", "身分", "養寵物",
                                            "開伙", "遷戶籍", "短期租屋", "智慧搜尋"};
    private static String[] options_build = {"縣市", "鄉鎮", "總價", "格局", "坪數", "類別", "智慧搜尋"};
    /**
     * Subtitles for the current list. Each *SubTitleCreator replaces this with a fresh array,
     * while the adapter keeps the array it was given, so after a creator runs the new array has to
     * be passed on through refreshList.
     */
    String[] sub_title;
    /**
     * Icons parallel to options_house. The adapter reads label, subtitle and icon at the same
     * index, so lengths must match: 10 here, 7 for land and building, 13 for rent.
     */
    private static int[] img_house = {R.drawable.county, R.drawable.town, R.drawable.money, R.drawable.pattern,
                                      R.drawable.ping_count, R.drawable.house_age, R.drawable.floor,
                                      R.drawable.category, R.drawable.foreclosure, R.drawable.instant} ;
    private static int[] img_land = {R.drawable.county, R.drawable.town, R.drawable.money, R.drawable.ping_count,
                                     R.drawable.category, R.drawable.foreclosure, R.drawable.instant};
    private static int[] img_rent = {R.drawable.county, R.drawable.town, R.drawable.money, R.drawable.pattern,
                                     R.drawable.ping_count, R.drawable.floor, R.drawable.category, R.drawable.identity,
                                     R.drawable.animal, R.drawable.cook, R.drawable.families_move,R.drawable.short_term_rent,
                                     R.drawable.instant};
    private static int[] img_build = {R.drawable.county, R.drawable.town, R.drawable.money, R.drawable.pattern,
                                      R.drawable.ping_count, R.drawable.category, R.drawable.instant};
    /**
     * 0 is house, 1 land, 2 rent; onCreate treats anything else as building. Read once from the
     * searchTypeSetting file and used to pick both preference files.
     */
    int searchType;
    /**
     * Last tapped row, used to scroll back to it after the list is refreshed.
     */
    int listPosition;
    /**
     * Set just before finishing after a send or clear, so the onPause that follows skips its copy.
     */
    boolean sendFlag;
    /**
     * True while ChooseActivity is open for request 0, so the onPause caused by that screen leaves
     * the working file alone; onActivityResult clears it.
     */
    boolean chooseFlag;
    /**
     * Read from pref_requirement_auto. When true, the send block is removed, and each successful
     * choice or keyword entry sends at once.
     */
    boolean requirementAuto;
    ListView list;
    LinearLayout sendBlock;
    SettingViewAdapter adapter;
    Button keyWordButton;
    Button sendButton;
    Intent intent_come;
    /**
     * County code used when the working file has no county; set to "039" when the stored default
     * is empty.
     */
    String defaultCounty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.object_search_requirement);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        SharedPreferences settingPreFile = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        requirementAuto = settingPreFile.getBoolean("pref_requirement_auto", false);
        defaultCounty = settingPreFile.getString("pref_default_county", "");

        // An empty stored default means none was chosen. "039" is written with commit() so it is
        // on disk at once, and a one-button dialog tells the user the region was set to 宜蘭 and
        // where to change it.
        if(defaultCounty.equals("")){
            settingPreFile.edit().putString("pref_default_county", "039").commit();
            defaultCounty = "039";
            GeneralTextDialogFragment.newInstance("未選擇預設縣市", "系統預設地區為「宜蘭」，\n"+
                                                    " 您可以在搜尋條件中變更，\n 或進入「設定」中選擇預設縣市。"
                                                       , GeneralTextDialogFragment.ONE_BUTTON)
                                     .show(getSupportFragmentManager(), "Dialog");
        }

        list = (ListView) findViewById(R.id.houseList1);
        keyWordButton = (Button) findViewById(R.id.keyWordButton);
        sendButton = (Button) findViewById(R.id.send);

        // Horizontal divider that fades from transparent to translucent black and back, drawn one
        // pixel high.
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
                                                                 new int[]{0x00000000, 0x8A000000, 0x00000000});
        list.setDivider(gradientDrawable);
        list.setDividerHeight(1);

        // The block is removed from its RelativeLayout parent rather than hidden. The list is then
        // re-anchored below keyWordBlock, filling the parent with a 10-pixel top margin.
        if(requirementAuto) {
            sendBlock = (LinearLayout) findViewById(R.id.sendBlock);
            RelativeLayout parent = (RelativeLayout) sendBlock.getParent();
            parent.removeView(sendBlock);

            //移除按鈕後重新設定listView的大小
            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams1.addRule(RelativeLayout.BELOW, R.id.keyWordBlock);
            layoutParams1.setMargins(0, 10, 0, 0);
            list.setLayoutParams(layoutParams1);
        }

        searchType = 0;
        listPosition = 0;
        sendFlag = false;
        chooseFlag = false;
        intent_come = getIntent();

        // Overwrites the 0 set above; a missing key also gives 0, the house list.
        SharedPreferences searchTypePS = getSharedPreferences("searchTypeSetting", Activity.MODE_PRIVATE);
        searchType = searchTypePS.getInt("searchType", 0);

        // Each branch first builds sub_title from that kind's working file, then passes the kind's
        // static labels and icons with it to a new adapter. A searchType above 2 gets the building
        // list.
        if(searchType == 0){   //出售透天、住宅
            houseSubTitleCreator();
            adapter = new SettingViewAdapter(this, options_house, sub_title, img_house);
            list.setAdapter(adapter);
        } else if (searchType == 1){    //土地
            landSubTitleCreator();
            adapter = new SettingViewAdapter(this, options_land, sub_title, img_land);
            list.setAdapter(adapter);
        } else if (searchType == 2){    //租屋
            rentSubTitleCreator();
            adapter = new SettingViewAdapter(this, options_rent, sub_title, img_rent);
            list.setAdapter(adapter);
        } else {    //房地(土地+建物)
            buildSubTitleCreator();
            adapter = new SettingViewAdapter(this, options_build, sub_title, img_build);
            list.setAdapter(adapter);
        }

        // A tap records the row so the list can scroll back to it, then typeSwitchClick maps the
        // row to a chooser screen.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                listPosition = position;
                typeSwitchClick(position);
            }
        });

        // Opens the keyword dialog prefilled with the keyword in the current working file. The
        // entered text comes back through onSendButtonClick.
        keyWordButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v){
                SharedPreferences temp_sharedPreferences = SearchActivity.this.getTempSharedPreferences();
                FragmentManager fm = SearchActivity.this.getSupportFragmentManager();
                KeyWordDialogFragment.newInstance(temp_sharedPreferences.getString("keyWord", "")).show(fm, "Dialog");
            }
        });

        // Send passes the working file and then the sent file to copySharedPreferences and returns
        // RESULT_OK. sendFlag is set before finish(), so the onPause that follows does not run the
        // reverse copy.
        sendButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v){
                SharedPreferences temp_sp = SearchActivity.this.getTempSharedPreferences();
                SharedPreferences sp = SearchActivity.this.getSharedPreferences();
                DongshanRiver.copySharedPreferences(temp_sp, sp, true);
                SearchActivity.this.setResult(RESULT_OK);
                SearchActivity.this.sendFlag = true;
                SearchActivity.this.finish();
            }
        });
    }

    /*處理房屋資訊子標題欄位*/
    public void houseSubTitleCreator(){
        // Fills the ten house subtitles in options_house order from the house working file.
        // Missing keys fall back to defaultCounty, empty ranges (shown as 不限), type "all", and
        // true (開啟) for law and smart.
        SharedPreferences searchPreFile = getSharedPreferences("temp_searchPreFile_house", Activity.MODE_PRIVATE);
        sub_title = new String[options_house.length];
        //縣市名稱轉換
        sub_title[0] = countyCodeToName(searchPreFile.getString("county", defaultCounty));
        //鄉鎮
        sub_title[1] = townshipCodeToName(searchPreFile.getString("township", ""));
        //總價
        sub_title[2] = unlimitConversion(searchPreFile.getString("priceUp", ""), searchPreFile.getString("priceDown", ""), "萬");
        //格局
        sub_title[3] = unlimitConversion(searchPreFile.getString("roomUp", ""), searchPreFile.getString("roomDown", ""), "房");
        //坪數
        sub_title[4] = unlimitConversion(searchPreFile.getString("grandUp", ""), searchPreFile.getString("grandDown", ""), "坪");
        //屋齡
        sub_title[5] = unlimitConversion(searchPreFile.getString("ageUp", ""), searchPreFile.getString("ageDown", ""), "年");
        //樓層
        sub_title[6] = floorCodeConversion(searchPreFile.getString("floorUp", ""), searchPreFile.getString("floorDown", ""));
        //類別
        sub_title[7] = typeCodeConversion(searchPreFile.getString("type", "all"));
        //法拍
        sub_title[8] = booleanToString(searchPreFile.getBoolean("law", true));
        //智慧搜尋
        sub_title[9] = booleanToString(searchPreFile.getBoolean("smart", true));

        // The keyword button is updated from the same working file, so it always matches the rows
        // just built.
        setKeyWordButtonText(searchPreFile);
    }

    /*處理土地資訊子標題欄位*/
    public void landSubTitleCreator(){
        // Same scheme as the house list but with seven entries: there are no 格局, 屋齡 or 樓層 rows, so
        // 坪數 sits at index 3.
        SharedPreferences searchPreFile = getSharedPreferences("temp_searchPreFile_land", Activity.MODE_PRIVATE);
        sub_title = new String[options_land.length];
        //縣市名稱轉換
        sub_title[0] = countyCodeToName(searchPreFile.getString("county", defaultCounty));
        //鄉鎮
        sub_title[1] = townshipCodeToName(searchPreFile.getString("township", ""));
        //總價
        sub_title[2] = unlimitConversion(searchPreFile.getString("priceUp", ""), searchPreFile.getString("priceDown", ""), "萬");
        //坪數
        sub_title[3] = unlimitConversion(searchPreFile.getString("grandUp", ""), searchPreFile.getString("grandDown", ""), "坪");
        //類別
        sub_title[4] = typeCodeConversion(searchPreFile.getString("type", "all"));
        //法拍
        sub_title[5] = booleanToString(searchPreFile.getBoolean("law", true));
        //智慧搜尋
        sub_title[6] = booleanToString(searchPreFile.getBoolean("smart", true));

        setKeyWordButtonText(searchPreFile);
    }

    /*處理租屋子標題欄位*/
    public void rentSubTitleCreator(){
        // Rent uses 元 for price and reads identity as an int. The four yes/no options go through
        // the resource-backed booleanToString overload: pet with type 1, cook and census both with
        // type 2, short term with type 3. Those four default to false; smart defaults to true.
        SharedPreferences searchPreFile = getSharedPreferences("temp_searchPreFile_rent", Activity.MODE_PRIVATE);
        sub_title = new String[options_rent.length];
        //縣市名稱轉換
        sub_title[0] = countyCodeToName(searchPreFile.getString("county", defaultCounty));
        //鄉鎮
        sub_title[1] = townshipCodeToName(searchPreFile.getString("township", ""));
        //租金
        sub_title[2] = unlimitConversion(searchPreFile.getString("priceUp", ""), searchPreFile.getString("priceDown", ""), "元");
        //格局
        sub_title[3] = unlimitConversion(searchPreFile.getString("roomUp", ""), searchPreFile.getString("roomDown", ""), "房");
        //坪數
        sub_title[4] = unlimitConversion(searchPreFile.getString("grandUp", ""), searchPreFile.getString("grandDown", ""), "坪");
        //樓層
        sub_title[5] = floorCodeConversion(searchPreFile.getString("floorUp", ""), searchPreFile.getString("floorDown", ""));
        //類別
        sub_title[6] = typeCodeConversion(searchPreFile.getString("type", "all"));
        //身分
        sub_title[7] = identityTypeToString(searchPreFile.getInt("identity", 0));
        //寵物
        sub_title[8] = booleanToString(searchPreFile.getBoolean("pet", false), 1);
        //開伙
        sub_title[9] = booleanToString(searchPreFile.getBoolean("cook", false), 2);
        //遷戶籍
        sub_title[10] = booleanToString(searchPreFile.getBoolean("census", false), 2);
        //短期租屋
        sub_title[11] = booleanToString(searchPreFile.getBoolean("term", false), 3);
        //智慧搜尋
        sub_title[12] = booleanToString(searchPreFile.getBoolean("smart", true));

        setKeyWordButtonText(searchPreFile);
    }

    /*處理房地子標題欄位*/
    public void buildSubTitleCreator(){
        // Building list: seven entries, with 格局 at index 3 and no 法拍 row.
        SharedPreferences searchPreFile = getSharedPreferences("temp_searchPreFile_build", Activity.MODE_PRIVATE);
        sub_title = new String[options_build.length];
        //縣市名稱轉換
        sub_title[0] = countyCodeToName(searchPreFile.getString("county", defaultCounty));
        //鄉鎮
        sub_title[1] = townshipCodeToName(searchPreFile.getString("township", ""));
        //總價
        sub_title[2] = unlimitConversion(searchPreFile.getString("priceUp", ""), searchPreFile.getString("priceDown", ""), "萬");
        //格局
        sub_title[3] = unlimitConversion(searchPreFile.getString("roomUp", ""), searchPreFile.getString("roomDown", ""), "房");
        //坪數
        sub_title[4] = unlimitConversion(searchPreFile.getString("grandUp", ""), searchPreFile.getString("grandDown", ""), "坪");
        //類別
        sub_title[5] = typeCodeConversion(searchPreFile.getString("type", "all"));
        //智慧搜尋
        sub_title[6] = booleanToString(searchPreFile.getBoolean("smart", true));

        setKeyWordButtonText(searchPreFile);
    }

    /**
     * Shows a prompt when the given file has no keyword (missing and empty are treated alike);
     * otherwise it shows the keyword after the 關鍵字： prefix. keyWordButton must already be looked
     * up, which onCreate does before any creator runs.
     */
    public void setKeyWordButtonText(SharedPreferences keyWordRecord){
        String keyWord = keyWordRecord.getString("keyWord", "");
        String showWord = "";

        if(keyWord.equals(""))
            showWord = "請輸入關鍵字";
        else
            showWord = "關鍵字：" + keyWord;

        keyWordButton.setText(showWord);
    }

    /**
     * adapter設定
     *
     */
    class SettingViewAdapter extends BaseAdapter {

        private Activity activity;
        private LayoutInflater inflater;
        /**
         * getView reads all three arrays at the same index, while getCount uses options alone, so
         * option_sub and options_img must be at least as long.
         */
        private String[] options;
        private String[] option_sub;
        private int[] options_img;

        /**
         * Keeps references to the given arrays, not copies, and takes the inflater from the
         * activity.
         */
        public SettingViewAdapter(Activity a, String[] options, String[] option_sub, int[] options_img) {
            activity = a;
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.options = options;
            this.option_sub = option_sub;
            this.options_img = options_img;
        }

        @Override
        public int getCount() {
            // The row count follows the label array; after refreshList it follows the new one.
            return options.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position as an Integer rather than row data.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row without a parent on every call, then fills its icon, label and
            // subtitle from the arrays at position.
            View vi = inflater.inflate(R.layout.search_requirement_row_1, null);

            ImageView image = (ImageView) vi.findViewById(R.id.img);
            TextView title_1 = (TextView) vi.findViewById(R.id.txt_1);
            TextView title_2 = (TextView) vi.findViewById(R.id.txt_2);

            image.setImageResource(this.options_img[position]);
            title_1.setText(options[position]);
            title_2.setText(option_sub[position]);

            return vi;
        }

        /**
         * True for any non-empty string and false for the empty string; a null input would throw
         * on equals.
         */
        public boolean booleanTransfer(String input){
            if(input.equals(""))
                return false;
            else
                return true;
        }

        /**
         * Swaps in new arrays and calls notifyDataSetChanged so the ListView calls getView again.
         * Callers pass the sub_title array their creator has just built.
         */
        public void refreshList(String[] options, String[] option_sub, int[] options_img) {
            this.options = options;
            this.option_sub = option_sub;
            this.options_img = options_img;

            notifyDataSetChanged();
        }

    }

    /**
     * converts the stored type code into the subtitle text.
     *@param code type code
     *@return number of selected types, or 不限 when all types are selected
     *
     */
    public static String typeCodeConversion(String code){
        String conversionResult = "";

        // Any '*' in the code means every type was picked, so the code is rewritten to "all" and
        // shown as 不限.
        if(code.contains("*"))
            code = "all";

        // Other codes are counted by their comma-separated parts: "a,b,c" gives 3種類別. An empty
        // string still splits into one part, giving 1種類別.
        if(!code.equals("all"))
            conversionResult = String.valueOf(code.split(",").length) + "種類別";
        else
            conversionResult = "不限";

        return conversionResult;
    }

    /**
     * converts the stored floor range into the subtitle text.
     *@param floorUp upper floor value
     *@param floorDown lower floor value
     *@return corresponding floor
     *
     */
    public static String floorCodeConversion(String floorUp, String floorDown){
        // Formats with no decimals and with comma grouping, so "1200" prints as 1,200 and a
        // fractional value is rounded.
        DecimalFormat number = new DecimalFormat("#,###");
        String conversionResult = ""; //轉換結果
        double doubleUp;    //上限
        double doubleDown;  //下限

        if(floorUp.equals("") && floorDown.equals(""))
            conversionResult = "不限";
        else{
            // "0" on either side means the whole building. This is checked before any parsing, so
            // a "0" wins over the other value.
            if(floorUp.equals("0") || floorDown.equals("0"))
                conversionResult = "整棟";
            else {
                // Only floorUp set: "5" and "" give 5樓 - 不限. Non-numeric text makes parseDouble
                // throw NumberFormatException.
                if (!floorUp.equals("") && floorDown.equals("")){   //有上限，無下限
                    doubleUp = Double.parseDouble(floorUp);
                    conversionResult = number.format(doubleUp) + "樓 - " + "不限";
                }

                // Reaching here with floorUp empty means floorDown is set, because the both-empty
                // case was handled above.
                if(floorUp.equals("")){ //有下限，無上限
                    doubleDown = Double.parseDouble(floorDown);
                    conversionResult = "不限" + " - " + number.format(doubleDown) + "樓";
                }

                // Both set: "3" and "12" give 3樓 - 12樓. The floorUp value is printed first, and no
                // order between the two is checked.
                if(!floorUp.equals("") && !floorDown.equals("")){ //有上下限
                    doubleUp = Double.parseDouble(floorUp);
                    doubleDown = Double.parseDouble(floorDown);
                    conversionResult = number.format(doubleUp) + "樓 - " + number.format(doubleDown) + "樓";
                }
            }
        }

        return conversionResult;
    }

    /**
     * converts a stored range into the subtitle text.
     *@param priceUp upper value
     *@param priceDown lower value
     *@param unit unit appended to each value
     *@return corresponding range
     *
     */
    public static String unlimitConversion(String priceUp, String priceDown, String unit){
        DecimalFormat number = new DecimalFormat("#,###");
        String conversionResult = ""; //轉換結果
        double doubleUp;    //上限
        double doubleDown;  //下限

        // The four cases are separate ifs rather than an else chain, yet only one matches for any
        // input.
        if(priceUp.equals("") && priceDown.equals(""))
            conversionResult = "不限";

        // Only the upper key set: "1200" and "" with unit 萬 give 1,200萬 - 不限. priceUp is
        // overwritten with the formatted text, but the later checks never parse it again because
        // priceDown is still empty.
        if (!priceUp.equals("") && priceDown.equals("")){   //有上限，無下限
            doubleUp = Double.parseDouble(priceUp);
            priceUp = number.format(doubleUp);
            conversionResult = priceUp + unit + " - " + "不限";
        }

        // Only the lower key set: "" and "500" with 元 give 不限 - 500元. The reassigned priceDown
        // does not reach the last branch, since priceUp is empty.
        if(priceUp.equals("") && !priceDown.equals("")){ //有下限，無上限
            doubleDown = Double.parseDouble(priceDown);
            priceDown = number.format(doubleDown);
            conversionResult = "不限" + " - " + priceDown + unit;
        }

        // Both set: "1200" and "3000" with 萬 give 1,200萬 - 3,000萬.
        if(!priceUp.equals("") && !priceDown.equals("")){ //有上下限
            doubleUp = Double.parseDouble(priceUp);
            doubleDown = Double.parseDouble(priceDown);
            conversionResult = number.format(doubleUp) + unit + " - " + number.format(doubleDown) + unit;
        }

        return conversionResult;
    }

    public String booleanToString(boolean set, int type){
        // Picks a string array from resources: R.array.open for any type other than 1, 2 or 3, pet
        // for 1, cook for 2, shortRent for 3. true returns entry 0 and false returns entry 1, so
        // each array needs at least two entries.
        String[] st = getResources().getStringArray(R.array.open);

        switch (type){
            case 1:
                st = getResources().getStringArray(R.array.pet);
                break;
            case 2:
                st = getResources().getStringArray(R.array.cook);
                break;
            case 3:
                st = getResources().getStringArray(R.array.shortRent);
                break;
        }

        if(set)
            return st[0];
        else
            return st[1];
    }

    /**
     * Fixed-text version used for law and smart: true gives 開啟, false gives 關閉.
     */
    public static String booleanToString(boolean set){
        String st;

        if(set)
            st = "開啟";
        else
            st = "關閉";

        return st;
    }

    /**
     * converts the identity type into its name.
     *@param identityCode type code
     *@return corresponding identity type in Chinese
     *
     */
    public static String identityTypeToString(int identityCode){
        // Reads resources through DongshanRiver's context rather than the activity, which lets
        // this method stay static. A code at or past the array length yields an empty string.
        String[] identity = DongshanRiver.getContext().getResources().getStringArray(R.array.identity);
        String result = "";

        if(identityCode < identity.length)
            result = identity[identityCode];

        return result;
    }

    /**
     * converts the county code into its name.
     *
     * @param cityCode code in XML
     * @return function will return the corresponding city.
     */
    public static String countyCodeToName(String cityCode){
        // Two parallel resource arrays: the code at index i is named by county[i], so both arrays
        // must list counties in the same order and length. A code not in the list leaves the
        // result as 錯誤.
        String[] cityCodeList = DongshanRiver.getContext().getResources().getStringArray(R.array.countyCode);
        String[] cityNameList = DongshanRiver.getContext().getResources().getStringArray(R.array.county);
        String cityName = "錯誤";
        for(int i=0;i<cityCodeList.length;i++){
            if(cityCodeList[i].equals(cityCode)){
                cityName = cityNameList[i];
                break;
            }
        }
        return cityName;
    }

    /**
     * converts the township code into its name.
     *
     * @param townshipCode township code, several joined with "-"
     * @return function will return the corresponding township.
     */
    public static String townshipCodeToName(String townshipCode){
        // Same parallel-array lookup over all townships, but the raw string first decides between
        // three outcomes.
        String[] townshipCodeList = DongshanRiver.getContext().getResources().getStringArray(R.array.townshipCode_all);
        String[] townshipNameList = DongshanRiver.getContext().getResources().getStringArray(R.array.townshipName_all);
        String townshipName = "";

        // A value of more than five characters is taken as several codes joined by '-', and only
        // their count is shown: three codes give 3鄉鎮. A single code therefore has to be at most
        // five characters to be looked up by name.
        if(townshipCode.length()>5)
            townshipName = Integer.toString(townshipCode.split("-").length) + "鄉鎮";
        else {
            // Empty means no township filter and shows 全部. A short code not in the list yields an
            // empty string.
            if (townshipCode.equals(""))
                townshipName = "全部";
            else {
                for (int i = 0; i < townshipCodeList.length; i++) {
                    if (townshipCodeList[i].equals(townshipCode)) {
                        townshipName = townshipNameList[i];
                        break;
                    }
                }
            }
        }

        return townshipName;
    }

    /**
     * Flips law at position 0 and smart at position 1 in the working file, using the same true
     * defaults as the subtitle creators. Other positions change nothing, and commit() writes
     * synchronously.
     */
    public void switchList(int position){
        boolean pre;    //修改後儲存的資訊
        SharedPreferences sp = getTempSharedPreferences();

        switch (position){
            case 0: //法拍
                pre = sp.getBoolean("law", true);
                sp.edit().putBoolean("law", !pre).commit();
                break;
            case 1: //智慧搜尋
                pre = sp.getBoolean("smart", true);
                sp.edit().putBoolean("smart", !pre).commit();
                break;
        }
    }

    @Override
    protected void onPause(){   //使用切換方式當成保存資訊的條件
        super.onPause();
        // Runs when the activity leaves the foreground without a send, a clear or an open chooser,
        // such as after the toolbar's up button. The sent file is passed first and the working
        // file second, the reverse of the send path, so the working file is brought back to the
        // last sent criteria.
        if(!sendFlag && !chooseFlag) {
            SharedPreferences preference = getSharedPreferences();
            SharedPreferences temp_preference = getTempSharedPreferences();

            DongshanRiver.copySharedPreferences(preference, temp_preference, true);
        }
    }

    /**
     * Maps a row position to the chooseType code ChooseActivity expects. Codes follow the
     * criterion, not the position: 智慧搜尋 is 8 in every kind even though it sits at row 9, 6, 12 or
     * 6, and 坪數 is 4 whether it is row 4 or row 3. Adding or reordering rows needs matching
     * changes here.
     */
    private void typeSwitchClick(int listPosition){
        Intent chooseIntent;

        boolean startchoose = false;
        chooseIntent = new Intent();
        chooseIntent.setClass(SearchActivity.this, ChooseActivity.class);

        Bundle bundle_send = new Bundle();

        switch(searchType){
            case 0: //出售透天、住宅
                switch (listPosition){
                    case 0: //縣市
                        bundle_send.putInt("chooseType", 0);
                        startchoose = true;
                        break;
                    case 1: //鄉鎮
                        bundle_send.putInt("chooseType", 1);
                        // 鄉鎮 is the only row that also sends getFromSave, in each of the four
                        // kinds.
                        bundle_send.putBoolean("getFromSave", true);
                        startchoose = true;
                        break;
                    case 2: //總價
                        bundle_send.putInt("chooseType", 2);
                        startchoose = true;
                        break;
                    case 3: //格局
                        bundle_send.putInt("chooseType", 3);
                        startchoose = true;
                        break;
                    case 4: //坪數
                        bundle_send.putInt("chooseType", 4);
                        startchoose = true;
                        break;
                    // 屋齡 and 樓層 use codes 13 and 14. 類別, 法拍 and 智慧搜尋 then use 5, 7 and 8.
                    case 5:
                        bundle_send.putInt("chooseType", 13);
                        startchoose = true;
                        break;
                    case 6:
                        bundle_send.putInt("chooseType", 14);
                        startchoose = true;
                        break;
                    case 7:
                        bundle_send.putInt("chooseType", 5);
                        startchoose = true;
                        break;
                    case 8:
                        bundle_send.putInt("chooseType", 7);
                        startchoose = true;
                        break;
                    case 9:
                        bundle_send.putInt("chooseType", 8);
                        startchoose = true;
                        break;
                }
                break;
            case 1: //土地
                switch (listPosition){
                    case 0: //縣市
                        bundle_send.putInt("chooseType", 0);
                        startchoose = true;
                        break;
                    case 1: //鄉鎮
                        bundle_send.putInt("chooseType", 1);
                        bundle_send.putBoolean("getFromSave", true);
                        startchoose = true;
                        break;
                    case 2: //總價
                        bundle_send.putInt("chooseType", 2);
                        startchoose = true;
                        break;
                    // Land has no 格局, so from row 3 on the codes skip ahead: 坪數 4, 類別 5, 法拍 7,
                    // 智慧搜尋 8.
                    case 3:
                        bundle_send.putInt("chooseType", 4);
                        startchoose = true;
                        break;
                    case 4:
                        bundle_send.putInt("chooseType", 5);
                        startchoose = true;
                        break;
                    case 5:
                        bundle_send.putInt("chooseType", 7);
                        startchoose = true;
                        break;
                    case 6:
                        bundle_send.putInt("chooseType", 8);
                        startchoose = true;
                        break;
                }
                break;
            case 2: //租屋
                switch (listPosition){
                    case 0: //縣市
                        bundle_send.putInt("chooseType", 0);
                        startchoose = true;
                        break;
                    case 1: //鄉鎮
                        bundle_send.putInt("chooseType", 1);
                        bundle_send.putBoolean("getFromSave", true);
                        startchoose = true;
                        break;
                    case 2: //租金
                        bundle_send.putInt("chooseType", 2);
                        startchoose = true;
                        break;
                    case 3: //格局
                        bundle_send.putInt("chooseType", 3);
                        startchoose = true;
                        break;
                    case 4: //坪數
                        bundle_send.putInt("chooseType",4);
                        startchoose = true;
                        break;
                    // Rent shares code 14 for 樓層 with the house list.
                    case 5: //樓層
                        bundle_send.putInt("chooseType",14);
                        startchoose = true;
                        break;
                    // 類別 is 5 and 身分 is 6. 養寵物, 開伙, 遷戶籍 and 短期租屋 take 9 to 12, and 智慧搜尋 ends on 8.
                    case 6:
                        bundle_send.putInt("chooseType", 5);
                        startchoose = true;
                        break;
                    case 7:
                        bundle_send.putInt("chooseType", 6);
                        startchoose = true;
                        break;
                    case 8:
                        bundle_send.putInt("chooseType", 9);
                        startchoose = true;
                        break;
                    case 9:
                        bundle_send.putInt("chooseType", 10);
                        startchoose = true;
                        break;
                    case 10:
                        bundle_send.putInt("chooseType", 11);
                        startchoose = true;
                        break;
                    case 11:
                        bundle_send.putInt("chooseType", 12);
                        startchoose = true;
                        break;
                    case 12:
                        bundle_send.putInt("chooseType", 8);
                        startchoose = true;
                        break;
                }
                break;
            // Any searchType other than 0, 1 or 2 uses this building mapping, the same list
            // onCreate chose for it.
            default: //房地
                switch (listPosition){
                    case 0: //縣市
                        bundle_send.putInt("chooseType", 0);
                        startchoose = true;
                        break;
                    case 1: //鄉鎮
                        bundle_send.putInt("chooseType", 1);
                        bundle_send.putBoolean("getFromSave", true);
                        startchoose = true;
                        break;
                    case 2: //總價
                        bundle_send.putInt("chooseType", 2);
                        startchoose = true;
                        break;
                    case 3: //格局
                        bundle_send.putInt("chooseType",3);
                        startchoose = true;
                        break;
                    case 4: //坪數
                        bundle_send.putInt("chooseType",4);
                        startchoose = true;
                        break;
                    // 類別 5 and 智慧搜尋 8, as in the other kinds.
                    case 5:
                        bundle_send.putInt("chooseType", 5);
                        startchoose = true;
                        break;
                    case 6:
                        bundle_send.putInt("chooseType", 8);
                        startchoose = true;
                        break;
                }
        }

        // Every row of the four lists has a case, so each tap on a listed row lands here.
        // searchType is added so ChooseActivity knows which kind is edited. chooseFlag is set
        // before starting so the onPause caused by the new screen skips its copy, and request code
        // 0 is what onActivityResult checks.
        if(startchoose) {   //open choose activity
            bundle_send.putInt("searchType", searchType);

            chooseIntent.putExtras(bundle_send);

            chooseFlag = true;
            startActivityForResult(chooseIntent, 0);
        }
        else{   //simple list switch when list not for choose
            if(searchType == 0) {
                houseSubTitleCreator();
                adapter.refreshList(options_house, sub_title, img_house);
            } else if(searchType == 1){
                landSubTitleCreator();
                adapter.refreshList(options_land, sub_title, img_land);
            } else if(searchType == 2){
                rentSubTitleCreator();
                adapter.refreshList(options_rent, sub_title, img_rent);
            } else {
                buildSubTitleCreator();
                adapter.refreshList(options_build, sub_title, img_build);
            }

            list.smoothScrollToPosition(listPosition);  //停留在原來的listPosition
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the requirement menu and sets up the toolbar each time the menu is created.
        getMenuInflater().inflate(R.menu.requirement, menu);
        restoreActionBar();
        return true;
    }

    public void restoreActionBar() {
        // getSupportActionBar returns the toolbar installed in onCreate, so this relies on
        // setSupportActionBar having run first.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle("搜尋條件");
    }

    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id){
            // Up leaves with RESULT_CANCELED and without setting sendFlag, so onPause runs its
            // copy from the sent file.
            case android.R.id.home:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.action_requirement_clear:
                clearRequirement();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void clearRequirement(){
        // Empties both the working and the sent file of the current kind with commit(), then
        // returns RESULT_OK like a send. sendFlag keeps onPause from copying between the two
        // afterwards.
        SharedPreferences temp_preference = getTempSharedPreferences();
        SharedPreferences preference = getSharedPreferences();
        temp_preference.edit().clear().commit();
        preference.edit().clear().commit();
        setResult(RESULT_OK);
        sendFlag = true; //mark send to record house info
        finish();
    }

    /**
     * Working file for the current kind. Values other than 0 to 3 fall back to the house file.
     */
    private SharedPreferences getTempSharedPreferences(){
        SharedPreferences preferences;
        switch (searchType){
            case 0:
                preferences = getSharedPreferences("temp_searchPreFile_house", Activity.MODE_PRIVATE);
                break;
            case 1:
                preferences = getSharedPreferences("temp_searchPreFile_land", Activity.MODE_PRIVATE);
                break;
            case 2:
                preferences = getSharedPreferences("temp_searchPreFile_rent", Activity.MODE_PRIVATE);
                break;
            case 3:
                preferences = getSharedPreferences("temp_searchPreFile_build", Activity.MODE_PRIVATE);
                break;
            default:
                preferences = getSharedPreferences("temp_searchPreFile_house", Activity.MODE_PRIVATE);
                break;
        }

        return preferences;
    }

    /**
     * Sent file for the current kind, with the same mapping and fallback as the working file. This
     * no-argument overload sits beside Context.getSharedPreferences(String, int), which the switch
     * calls.
     */
    private SharedPreferences getSharedPreferences(){
        SharedPreferences preferences;
        switch (searchType){
            case 0:
                preferences = getSharedPreferences("searchPreFile_house", Activity.MODE_PRIVATE);
                break;
            case 1:
                preferences = getSharedPreferences("searchPreFile_land", Activity.MODE_PRIVATE);
                break;
            case 2:
                preferences = getSharedPreferences("searchPreFile_rent", Activity.MODE_PRIVATE);
                break;
            case 3:
                preferences = getSharedPreferences("searchPreFile_build", Activity.MODE_PRIVATE);
                break;
            default:
                preferences = getSharedPreferences("searchPreFile_house", Activity.MODE_PRIVATE);
                break;
        }

        return preferences;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("sdhhhe", String.valueOf(requestCode));
        // Any return from request 0, including a cancel, clears chooseFlag so later pauses run
        // their copy again.
        if(requestCode == 0)
            chooseFlag = false;

        // Auto mode sends a successful choice at once, exactly as the send button does, and
        // finishes.
        if(resultCode == RESULT_OK && requirementAuto && requestCode == 0){ //send after choose
            SharedPreferences preference = getSharedPreferences();
            SharedPreferences temp_preference = getTempSharedPreferences();
            DongshanRiver.copySharedPreferences(temp_preference, preference, true);
            SearchActivity.this.setResult(RESULT_OK);
            sendFlag = true;
            SearchActivity.this.finish();
        }

        // Manual mode sets the adapter again. For request 0 it also rebuilds the subtitles from
        // the working file and scrolls back to the tapped row. A cancel changes nothing on screen.
        if(resultCode == RESULT_OK && !requirementAuto){    //just list show
            list.setAdapter(adapter);

            //change list show
            if(requestCode == 0){
                if(searchType == 0) {
                    houseSubTitleCreator();
                    adapter.refreshList(options_house, sub_title, img_house);
                } else if(searchType == 1){
                    landSubTitleCreator();
                    adapter.refreshList(options_land, sub_title, img_land);
                } else if(searchType == 2){
                    rentSubTitleCreator();
                    adapter.refreshList(options_rent, sub_title, img_rent);
                } else {
                    buildSubTitleCreator();
                    adapter.refreshList(options_build, sub_title, img_build);
                }

                list.smoothScrollToPosition(listPosition);  //停留在原來的listPosition
            }
        }

    }

    public void onSendButtonClick(String keyWord){
        SharedPreferences temp_sharedPreferences;

        // Picks the same working file that getTempSharedPreferences would return, including the
        // house fallback.
        switch (searchType){    //searchType assigned in onCreate
            case 0:
                temp_sharedPreferences = getSharedPreferences("temp_searchPreFile_house", Activity.MODE_PRIVATE);
                break;
            case 1:
                temp_sharedPreferences = getSharedPreferences("temp_searchPreFile_land", Activity.MODE_PRIVATE);
                break;
            case 2:
                temp_sharedPreferences = getSharedPreferences("temp_searchPreFile_rent", Activity.MODE_PRIVATE);
                break;
            case 3:
                temp_sharedPreferences = getSharedPreferences("temp_searchPreFile_build", Activity.MODE_PRIVATE);
                break;
            default:
                temp_sharedPreferences = getSharedPreferences("temp_searchPreFile_house", Activity.MODE_PRIVATE);
                break;
        }

        // The keyword is committed before anything else, so the copy in auto mode already includes
        // it.
        temp_sharedPreferences.edit().putString("keyWord", keyWord).commit();

        // In auto mode the keyword sends and finishes like the send button. Otherwise only the
        // button text is refreshed, from the file just written.
        if(requirementAuto){    //send directly
            SharedPreferences preference = getSharedPreferences();
            SharedPreferences temp_preference = getTempSharedPreferences();
            DongshanRiver.copySharedPreferences(temp_preference, preference, true);
            setResult(RESULT_OK);
            sendFlag = true; //mark send to record house info
            finish();
        }
        else
            setKeyWordButtonText(temp_sharedPreferences);
    }

}
