package com.jalririo.dongshanriver.activity;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.jalririo.dongshanriver.R;
import com.jalririo.dongshanriver.fragment.BuildDetailFragment;
import com.jalririo.dongshanriver.fragment.BuildMapFragment;
import com.jalririo.dongshanriver.fragment.DetailFragment;
import com.jalririo.dongshanriver.fragment.FriendDialogFragment;
import com.jalririo.dongshanriver.fragment.GeneralTextDialogFragment;
import com.jalririo.dongshanriver.fragment.HouseMapFragment;
import com.jalririo.dongshanriver.fragment.LandDetailFragment;
import com.jalririo.dongshanriver.fragment.LandMapFragment;
import com.jalririo.dongshanriver.fragment.RentDetailFragment;
import com.jalririo.dongshanriver.fragment.RentMapFragment;
import com.jalririo.dongshanriver.tools.FormPost;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One listing. The lists start it with extras URL (the detail address), TYPE (0 house, 1 land, 2
 * rent, 3 build), "00".."04" (the listing's XX00..XX04), map (the listing has a position) and, from
 * the favourites, requestCode 2. The listing is fetched from URL and shown by the type's detail
 * fragment; the menu offers the map, the favourite toggle and sending it to a friend.
 */
public class DetailActivity extends AppCompatActivity implements HouseMapFragment.MapFragmentListener,
        LandMapFragment.MapFragmentListener, RentMapFragment.MapFragmentListener, BuildMapFragment.MapFragmentListener {

    static final String[] bigTypes = {"HD", "HF", "HI", "HH"};
    static final String[] titles = {"房屋物件", "土地物件", "租屋物件", "新建案"};

    Bundle bundle_come;
    int type;
    // Set before the Line app is opened; on coming back the user is asked how it went.
    boolean lineFeedback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        bundle_come = getIntent().getExtras();
        type = bundle_come.getInt("TYPE", 0);
        getSupportActionBar().setTitle(titles[type]);

        if (savedInstanceState == null)
            new DetailNetworkStreamTask(bundle_come.getString("URL", "")).execute();
    }

    public void setLineFeedback(boolean lineFeedback) {
        this.lineFeedback = lineFeedback;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (lineFeedback) {
            lineFeedback = false;
            GeneralTextDialogFragment.newInstance("Line", "是否已透過Line聯絡業務人員？\n\n若無法加入好友，請改用電話或留言聯絡。", GeneralTextDialogFragment.ONE_BUTTON)
                    .show(getSupportFragmentManager(), "Dialog");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.detail, menu);
        menu.findItem(R.id.action_map).setVisible(bundle_come.getBoolean("map", false));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_map:
                mapShow();
                return true;
            case R.id.action_trace:
                SharedPreferences member = getSharedPreferences("login_my319", MODE_PRIVATE);
                if (member.getBoolean("login", false)) {
                    HashMap<String, String> dataPair = new HashMap<String, String>();
                    dataPair.put("cusid", member.getString("userID", ""));
                    dataPair.put("password", member.getString("md5", ""));
                    dataPair.put("ID", bundle_come.getString("00", ""));
                    dataPair.put("tableType", bigTypes[type]);
                    new TraceNetworkStreamTask(dataPair).execute();
                } else
                    Toast.makeText(this, "請先登入my319會員", Toast.LENGTH_LONG).show();
                return true;
            case R.id.action_friend:
                FriendDialogFragment.newInstance(bundle_come.getString("01", ""), bundle_come.getString("02", ""),
                        bundle_come.getString("03", ""), bundle_come.getString("04", ""), bigTypes[type])
                        .show(getSupportFragmentManager(), "Dialog");
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The type's map fragment for this one listing takes the detail's place; back returns to it.
     */
    private void mapShow() {
        String county = bundle_come.getString("01", ""), company = bundle_come.getString("02", ""),
                seller = bundle_come.getString("03", ""), ID = bundle_come.getString("04", "");
        switch (type) {
            case 1:
                LandMapFragment land = LandMapFragment.newInstance(county, "", company, seller, ID);
                showFragment(land, true);
                land.listLoad();
                break;
            case 2:
                RentMapFragment rent = RentMapFragment.newInstance(county, "", company, seller, ID);
                showFragment(rent, true);
                rent.listLoad();
                break;
            case 3:
                BuildMapFragment build = BuildMapFragment.newInstance(county, "", company, seller, ID);
                showFragment(build, true);
                build.listLoad();
                break;
            default:
                HouseMapFragment house = HouseMapFragment.newInstance(county, "", company, seller, ID);
                showFragment(house, true);
                house.listLoad();
        }
    }

    private void showFragment(Fragment fragment, boolean back) {
        if (back)
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
        else
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        // The map fragments need their view and map container before listLoad().
        getSupportFragmentManager().executePendingTransactions();
    }

    @Override
    public void showWarningDialog() {
        GeneralTextDialogFragment.newInstance("錯誤", "地圖資料讀取失敗，請稍後再試。", GeneralTextDialogFragment.ONE_BUTTON)
                .show(getSupportFragmentManager(), "Dialog");
    }

    /**
     * GETs the detail address behind the wait dialog; {"content":[listing]} becomes the type's
     * detail fragment with "tempResult" and "type". Anything else closes the screen.
     */
    class DetailNetworkStreamTask extends AsyncTask<Void, Void, String> {
        String URL;
        Dialog dialog;

        DetailNetworkStreamTask(String url) {
            URL = url;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new Dialog(DetailActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.wait_dialog);
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            String result = "";
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(URL).openConnection();
                conn.setRequestMethod("GET");
                conn.connect();
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String line = br.readLine();
                    while (line != null) {
                        result += line;
                        line = br.readLine();
                    }
                    br.close();
                }
            } catch (Exception e) {
                Log.e("DetailActivity", URL, e);
            } finally {
                if (conn != null)
                    conn.disconnect();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dialog.dismiss();
            try {
                JSONObject object = new JSONObject(result).getJSONArray("content").getJSONObject(0);
                Bundle bundle = new Bundle();
                bundle.putString("tempResult", object.toString());
                bundle.putString("type", bigTypes[type]);
                if (type == 1)
                    showFragment(LandDetailFragment.newInstance(bundle), false);
                else if (type == 2)
                    showFragment(RentDetailFragment.newInstance(bundle), false);
                else if (type == 3)
                    showFragment(BuildDetailFragment.newInstance(bundle), false);
                else
                    showFragment(DetailFragment.newInstance(bundle), false);
            } catch (JSONException e) {
                Toast.makeText(DetailActivity.this, "找無物件資料，物件可能已下架。", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    /**
     * Toggles this listing in the member's favourites (my319_trace). Coming from the favourites
     * (requestCode 2), a change is reported back with RESULT_OK so that list reloads.
     */
    class TraceNetworkStreamTask extends AsyncTask<Void, Void, String> {
        private HashMap<String, String> mData;
        Dialog dialog;

        TraceNetworkStreamTask(HashMap<String, String> data) {
            mData = data;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new Dialog(DetailActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.wait_dialog);
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            return FormPost.post(getResources().getString(R.string.Server_URL) +
                    getResources().getString(R.string.my319_trace), mData);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            String code = "-1", result = "";
            try {
                JSONObject getJson = new JSONObject(s);
                if (getJson.has("code"))
                    code = getJson.getString("code");
                if (getJson.has("content"))
                    result = getJson.getString("content");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (code.equals("0")) {
                if (result.equals("Y"))
                    Toast.makeText(DetailActivity.this, "加入我的最愛清單成功", Toast.LENGTH_LONG).show();
                else if (result.equals("N"))
                    Toast.makeText(DetailActivity.this, "我的最愛清單移除物件成功", Toast.LENGTH_LONG).show();
                if (bundle_come.getInt("requestCode", 0) == 2)
                    setResult(RESULT_OK);
            } else if (code.equals("1"))
                Toast.makeText(DetailActivity.this, "登入失敗", Toast.LENGTH_LONG).show();
            else if (code.equals("2"))
                Toast.makeText(DetailActivity.this, "帳號被封鎖", Toast.LENGTH_LONG).show();
            else if (code.equals("3"))
                Toast.makeText(DetailActivity.this, "找無物件", Toast.LENGTH_LONG).show();
            else
                Toast.makeText(DetailActivity.this, "錯誤代碼：" + code + "，請聯繫客服人員", Toast.LENGTH_LONG).show();

            dialog.dismiss();
        }
    }
}
