package com.jalririo.dongshanriver.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalririo.dongshanriver.R;
import com.jalririo.dongshanriver.application.DongshanRiver;
import com.jalririo.dongshanriver.fragment.GeneralTextDialogFragment;
import com.jalririo.dongshanriver.tools.FormPost;
import com.jalririo.dongshanriver.tools.RentObjectAutoSaveCompleteModel;
import com.jalririo.dongshanriver.veiws.HouseViewRecyclerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//租屋 -> 自租物件管理
public class Rent319Activity extends AppCompatActivity {
    /**
     * Lists the member's own rental objects. A row opens the object's tabs; each tab is started
     * with the code it answers to (99 crucial, 98 picture, 97 base, 96 other) and returns the code
     * of the tab to open next with the keys "00".."04". 90 goes back one tab (tab order 99, 98,
     * 97, 96) and any other code ends editing and reloads the list.
     */
    //驗證碼輸入頁
    static final int VERIFICATION_PAGE = 3;
    //點數頁
    static final int ADVANCE_MEMBER = 4;

    RecyclerView recyclerView;
    TextView warning;
    HouseViewRecyclerAdapter adapter;
    ArrayList<JSONObject> objects = new ArrayList<>();
    ArrayList<String> urlData = new ArrayList<>(), titleData = new ArrayList<>(), countyData = new ArrayList<>(), groundData = new ArrayList<>(), priceData = new ArrayList<>();
    ArrayList<Integer> markData = new ArrayList<>();
    //編修中物件的鍵值
    Bundle keyBundle;
    int page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.object_rent_319);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        restoreActionBar();

        warning = findViewById(R.id.warning);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new HouseViewRecyclerAdapter(this, urlData, titleData, countyData, groundData, priceData, markData);
        adapter.setOnItemClickListener(new HouseViewRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Bundle bundle = new Bundle();
                try {
                    for (String key : new String[]{"00", "01", "02", "03", "04"}) {
                        bundle.putString(key, objects.get(position).getString("HI" + key));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                toEditPage(99, bundle);
            }
        });
        recyclerView.setAdapter(adapter);

        //基本項目自動儲存完成後重新讀取清單
        RentObjectAutoSaveCompleteModel.getInstance().setListener(new RentObjectAutoSaveCompleteModel.OnRentObjectCrucialSaveCompleteListener() {
            @Override
            public void saveComplete() {
                listLoad();
            }
        });

        // page 3 is the verification-code step: the code-entry screen (Verification319Activity)
        // opens on top; onActivityResult hands its RESULT_OK on to the caller.
        page = getIntent().getIntExtra("page", 0);
        if (page == VERIFICATION_PAGE) {
            startActivityForResult(new Intent(this, Verification319Activity.class).putExtra("page", VERIFICATION_PAGE), VERIFICATION_PAGE);
        }

        listLoad();

        // How to add a rental, once (the settings' 重設提示 sets the flag again).
        SharedPreferences login = getSharedPreferences("login_my319", MODE_PRIVATE);
        if (login.getBoolean("newObjectHintDisplay", true)) {
            login.edit().putBoolean("newObjectHintDisplay", false).apply();
            GeneralTextDialogFragment.newInstance("新增物件", "點選上方「新增」刊登出租物件；物件上架時扣除 1 點，上架期間為 30 天。", GeneralTextDialogFragment.ONE_BUTTON)
                    .show(getSupportFragmentManager(), "hint");
        }
    }

    @Override
    protected void onDestroy() {
        RentObjectAutoSaveCompleteModel.getInstance().setListener(null);
        super.onDestroy();
    }

    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle("物件管理");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.rent_319, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            //新增物件(鍵值為空)
            case R.id.action_add:
                Bundle bundle = new Bundle();
                for (String key : new String[]{"00", "01", "02", "03", "04"}) {
                    bundle.putString(key, "");
                }
                toEditPage(99, bundle);
                return true;
            //點數
            case R.id.action_point:
                Intent intent = new Intent();
                intent.setClass(this, AdvanceMember319Activity.class);
                startActivityForResult(intent, ADVANCE_MEMBER);
                return true;
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == VERIFICATION_PAGE) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
            }
            listLoad();
            return;
        }
        switch (resultCode) {
            case 99:
            case 98:
            case 97:
            case 96:
                toEditPage(resultCode, intent.getExtras());
                break;
            //上一步(頁籤回前一個)
            case 90:
                if (requestCode >= 96 && requestCode < 99) {
                    toEditPage(requestCode + 1, keyBundle);
                } else {
                    listLoad();
                }
                break;
            //完成
            default:
                listLoad();
                break;
        }
    }

    //開啟物件編輯頁籤
    private void toEditPage(int tab, Bundle bundle) {
        keyBundle = bundle;
        Intent intent = new Intent();
        intent.putExtras(bundle);
        switch (tab) {
            case 99:
                intent.setClass(this, RentObjectEditCrucialActivity.class);
                break;
            case 98:
                intent.setClass(this, RentObjectEditPictureActivity.class);
                break;
            case 97:
                intent.setClass(this, RentObjectEditBaseActivity.class);
                break;
            default:
                intent.setClass(this, RentObjectEditOtherActivity.class);
                break;
        }
        startActivityForResult(intent, tab);
        overridePendingTransition(R.anim.rent_object_edit_transition_anime_into, R.anim.rent_object_edit_transition_anime_out);
    }

    public void listLoad() {
        SharedPreferences login = getSharedPreferences("login_my319", MODE_PRIVATE);
        HashMap<String, String> data = new HashMap<>();
        data.put("cusid", login.getString("userID", ""));
        data.put("password", login.getString("md5", ""));
        new RentObjectListNetwork(data).execute();
    }

    //租屋 -> 自租物件清單取得異步處理
    public class RentObjectListNetwork extends AsyncTask<String, String, String> {
        private Dialog dialog;
        private HashMap<String, String> mData = null;

        /**
         * Posts cusid and password to my319_rent_object_raw without A1..A4, which answers all of
         * the member's objects and the member's points.
         */
        public RentObjectListNetwork(HashMap<String, String> data) {
            mData = data;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog = new Dialog(Rent319Activity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.wait_dialog);
            dialog.setCancelable(false);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            return FormPost.post(getResources().getString(R.string.Server_URL) + getResources().getString(R.string.my319_rent_object_raw), mData);
        }

        @Override
        protected void onPostExecute(String s) {
            dialog.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(s);
                String code = jsonObject.has("code") ? jsonObject.getString("code") : "-1";
                if (code.equals("0")) {
                    //身上的點數(上架時檢查)
                    if (jsonObject.has("point")) {
                        getSharedPreferences("login_my319", MODE_PRIVATE).edit().putString("rentBalance", jsonObject.getJSONObject("point").getString("rent_point")).apply();
                    }
                    JSONArray content = jsonObject.has("content") ? jsonObject.getJSONArray("content") : new JSONArray();
                    objects.clear();
                    urlData.clear();
                    titleData.clear();
                    countyData.clear();
                    groundData.clear();
                    priceData.clear();
                    markData.clear();
                    for (int i = 0; i < content.length(); i++) {
                        JSONObject object = content.getJSONObject(i);
                        objects.add(object);
                        if (object.getString("HI31").equals("")) {
                            urlData.add(getResources().getString(R.string.Server) + "images/left/no_photo_1.png");
                        } else {
                            urlData.add(getResources().getString(R.string.Server) + "upload/IHOUSE/" + object.getString("HI01") + "/" + object.getString("HI02") + "/" + object.getString("HI03") + "/" + object.getString("HI31"));
                        }
                        titleData.add(object.getString("HI05"));
                        countyData.add(DongshanRiver.countyCodeToName(object.getString("HI01")) + " " + DongshanRiver.townshipCodeToName(object.getString("HI65")));
                        //上架中的物件標示自租
                        if (object.getString("HI57").equals("1")) {
                            groundData.add(object.getString("HI08") + "坪　上架中");
                            markData.add(HouseViewRecyclerAdapter.RENT_MARK);
                        } else {
                            groundData.add(object.getString("HI08") + "坪　未上架");
                            markData.add(HouseViewRecyclerAdapter.NO_MARK);
                        }
                        priceData.add(object.getString("HI63") + "元");
                    }
                    adapter.notifyDataSetChanged();
                    warning.setVisibility(objects.isEmpty() ? View.VISIBLE : View.GONE);
                } else if (code.equals("1") || code.equals("2") || code.equals("3")) {
                    Toast.makeText(Rent319Activity.this, "資料驗證失敗", Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    Toast.makeText(Rent319Activity.this, "錯誤代碼：" + code + "，請聯絡客服人員", Toast.LENGTH_LONG).show();
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(Rent319Activity.this, "錯誤代碼：-1，請聯絡客服人員", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }
}
