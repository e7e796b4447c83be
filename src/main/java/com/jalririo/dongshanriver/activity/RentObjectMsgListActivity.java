/*
 * Loads the member's customer messages from the server into a list and shows each one in a dialog
 * when its row is tapped. One inner task posts the stored login fields to a single endpoint:
 * service "0" fetches the list and service "1" marks a message read. Five parallel lists are
 * cleared and refilled together on each load, and tap positions index `messages`, so they must
 * stay in step. A successful read mark goes through the shared `RentMsgAutoSaveCompleteModel`
 * listener, which starts a fresh load. That listener is removed in `onDestroy`.
 */
package com.jalririo.dongshanriver.activity;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalririo.dongshanriver.R;
import com.jalririo.dongshanriver.fragment.GeneralTextDialogFragment;
import com.jalririo.dongshanriver.tools.FormPost;
import com.jalririo.dongshanriver.tools.RentMsgAutoSaveCompleteModel;
import com.jalririo.dongshanriver.veiws.MessageViewRecyclerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//客戶留言管理
public class RentObjectMsgListActivity extends AppCompatActivity {
    /**
     * Lists the messages customers left on the member's rental objects (my319_rent_object_msg,
     * service 0). Opening an unread one shows it and marks it read (service 1); the read mark
     * reports to RentMsgAutoSaveCompleteModel, which reloads the list.
     */
    RecyclerView recyclerView;
    TextView warning;
    MessageViewRecyclerAdapter adapter;
    /**
     * Holds the raw JSON for each row. `onItemClick` reads it by adapter position, so it must keep
     * the same order and size as the label lists.
     */
    ArrayList<JSONObject> messages = new ArrayList<>();
    ArrayList<String> titleData = new ArrayList<>(), senderData = new ArrayList<>(), dateData = new ArrayList<>(), statusData = new ArrayList<>();
    ArrayList<Boolean> selectData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.object_msg_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle("客戶留言管理");

        warning = findViewById(R.id.warning);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter receives the label lists themselves, so the rows refresh when
        // `onPostExecute` clears and refills those lists and then calls `notifyDataSetChanged`.
        adapter = new MessageViewRecyclerAdapter(this, titleData, senderData, dateData, statusData, selectData);
        adapter.setOnItemClickListener(new MessageViewRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                JSONObject message = messages.get(position);
                // `optString` returns "" for a missing key, so an absent field shows as empty text
                // instead of throwing.
                String text = message.optString("text") + "\n\n" + message.optString("name") + "\n電話：" + message.optString("phone") + "\n信箱：" + message.optString("email") + "\n" + message.optString("date");
                GeneralTextDialogFragment.newInstance(message.optString("title"), text, GeneralTextDialogFragment.ONE_BUTTON).show(getSupportFragmentManager(), "dialog");
                //未讀 => 標示已讀
                if (message.optString("read").equals("N")) {
                    // Only unread messages ("N") trigger a network call; read ones just open the
                    // dialog.
                    HashMap<String, String> set_data = loginData();
                    set_data.put("msgID", message.optString("msgID"));
                    // The mark-read post carries the login fields plus `msgID`. On success it
                    // reaches the code-0 branch at the end of `onPostExecute`.
                    new RentMsgNetwork("1", set_data).execute();
                }
            }
        });
        recyclerView.setAdapter(adapter);

        // After a read mark succeeds, `complete()` on the shared model calls back here and the
        // whole list is reloaded, so the row's status text changes to 已讀.
        RentMsgAutoSaveCompleteModel.getInstance().setListener(new RentMsgAutoSaveCompleteModel.OnRentMsgSaveCompleteListener() {
            @Override
            public void saveComplete() {
                new RentMsgNetwork("0", loginData()).execute();
            }
        });

        new RentMsgNetwork("0", loginData()).execute();
    }

    @Override
    protected void onDestroy() {
        // Clearing the listener stops the singleton from holding this activity and from starting
        // reloads after it is destroyed.
        RentMsgAutoSaveCompleteModel.getInstance().setListener(null);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Leaving by the up button returns `RESULT_OK` to the caller.
            setResult(RESULT_OK);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a new map on every call from the "login_my319" store, with "" for any missing entry.
     * Callers can add keys such as `msgID` without affecting other requests.
     */
    private HashMap<String, String> loginData() {
        SharedPreferences shared_switch = getSharedPreferences("login_my319", MODE_PRIVATE);
        HashMap<String, String> set_data = new HashMap<>();
        set_data.put("cusid", shared_switch.getString("userID", ""));
        set_data.put("password", shared_switch.getString("md5", ""));
        return set_data;
    }

    //客戶留言清單(0)／標示已讀(1)異步處理
    public class RentMsgNetwork extends AsyncTask<String, String, String> {
        private HashMap<String, String> mData;
        private String service;

        public RentMsgNetwork(String service, HashMap<String, String> data) {
            this.service = service;
            this.mData = data;
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs off the UI thread. Both services use the same endpoint and differ only in the
            // `service` query value.
            return FormPost.post(getResources().getString(R.string.Server_URL) + getResources().getString(R.string.my319_rent_object_msg) + "?service=" + service, mData);
        }

        @Override
        protected void onPostExecute(String s) {
            // `code` stays "-1" when the reply has no "code" key or is not JSON, which leads to
            // the error toast that shows the code.
            String code = "-1";
            try {
                JSONObject jsonObject = new JSONObject(s);
                if (jsonObject.has("code")) {
                    code = jsonObject.getString("code");
                }
                // Only a successful list load returns early. A successful mark-read (service "1",
                // code "0") falls through to the completion call below.
                if (code.equals("0") && service.equals("0")) {
                    JSONArray content = jsonObject.getJSONArray("content");
                    messages.clear();
                    titleData.clear();
                    senderData.clear();
                    dateData.clear();
                    statusData.clear();
                    // If any message lacks title, name, date or read, `getString` throws and
                    // control jumps to the catch block, then to the code checks below.
                    for (int i = 0; i < content.length(); i++) {
                        JSONObject message = content.getJSONObject(i);
                        messages.add(message);
                        titleData.add(message.getString("title"));
                        senderData.add(message.getString("name"));
                        dateData.add(message.getString("date"));
                        statusData.add(message.getString("read").equals("N") ? "未讀" : "已讀");
                    }
                    adapter.notifyDataSetChanged();
                    // An empty content array shows the warning view in place of the list.
                    warning.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Codes "1" to "3" count as a failed account check. Any other non-zero code is shown
            // to the user with its value.
            if (code.equals("0")) {
                //已讀完成
                RentMsgAutoSaveCompleteModel.getInstance().complete();
            } else if (code.equals("1") || code.equals("2") || code.equals("3")) {
                Toast.makeText(RentObjectMsgListActivity.this, "資料驗證失敗", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(RentObjectMsgListActivity.this, "錯誤代碼：" + code + "，請聯絡客服人員", Toast.LENGTH_LONG).show();
            }
        }
    }
}
