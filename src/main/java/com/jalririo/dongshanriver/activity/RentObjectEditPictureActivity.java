package com.jalririo.dongshanriver.activity;

import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.jalririo.dongshanriver.R;
import com.jalririo.dongshanriver.tools.CheckableImage;
import com.jalririo.dongshanriver.tools.FormPost;
import com.jalririo.dongshanriver.veiws.ImagePickerAdapter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

//租屋物件編輯頁面 -> 圖片
public class RentObjectEditPictureActivity extends AppCompatActivity {
    /**
     * The picture tab. It shows the object's photos (HI31..HI45); a tap checks or unchecks one,
     * "刪除選取" removes the checked ones, and "新增圖片" picks images on the device and uploads
     * them one by one (my319_rent_object_picture, service 1 upload, 2 remove). Exits return the
     * keys "00".."04" with the code of the tab to open: crucial 99, base 97, other 96, done 0.
     */
    static final int PICK_IMAGE = 1;

    String keyPart0, keyPart1, keyPart2, keyPart3, keyPart4;
    GridView pictureGrid;
    TextView warning;
    Button addButton, removeButton, prevButton, nextButton, crucialText, baseText, otherText;
    ImagePickerAdapter adapter;
    ArrayList<CheckableImage> images = new ArrayList<>();
    //每張圖片的欄位(HI31..HI45)
    ArrayList<String> pictureKeys = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.object_edit_rent_picture);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle("物件圖片");

        Bundle bundle_come = getIntent().getExtras();
        keyPart0 = bundle_come.getString("00", "");
        keyPart1 = bundle_come.getString("01", "");
        keyPart2 = bundle_come.getString("02", "");
        keyPart3 = bundle_come.getString("03", "");
        keyPart4 = bundle_come.getString("04", "");

        pictureGrid = findViewById(R.id.pictureGrid);
        warning = findViewById(R.id.warning);
        addButton = findViewById(R.id.addButton);
        removeButton = findViewById(R.id.removeButton);
        prevButton = findViewById(R.id.prevButton);
        nextButton = findViewById(R.id.nextButton);
        crucialText = findViewById(R.id.crucialText);
        baseText = findViewById(R.id.baseText);
        otherText = findViewById(R.id.otherText);

        adapter = new ImagePickerAdapter(this, images);
        pictureGrid.setAdapter(adapter);

        if (keyPart1.equals("") || keyPart2.equals("") || keyPart3.equals("") || keyPart4.equals("")) {
            return;
        }

        //頁籤及上下一步
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int resultCode = 0;
                switch (v.getId()) {
                    case R.id.crucialText:
                    case R.id.prevButton:
                        resultCode = 99;
                        break;
                    case R.id.baseText:
                    case R.id.nextButton:
                        resultCode = 97;
                        break;
                    case R.id.otherText:
                        resultCode = 96;
                        break;
                }
                toTab(resultCode);
            }
        };
        crucialText.setOnClickListener(onClickListener);
        baseText.setOnClickListener(onClickListener);
        otherText.setOnClickListener(onClickListener);
        prevButton.setOnClickListener(onClickListener);
        nextButton.setOnClickListener(onClickListener);

        pictureGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                images.get(i).checked = !images.get(i).checked;
                adapter.notifyDataSetChanged();
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                startActivityForResult(intent, PICK_IMAGE);
            }
        });

        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String keys = "";
                for (int i = 0; i < images.size(); i++) {
                    if (images.get(i).checked) {
                        keys = keys + (keys.equals("") ? "" : ",") + pictureKeys.get(i);
                    }
                }
                if (keys.equals("")) {
                    Toast.makeText(RentObjectEditPictureActivity.this, "請先點選要刪除的圖片。", Toast.LENGTH_SHORT).show();
                } else {
                    HashMap<String, String> set_data = loginData();
                    set_data.put("keys", keys);
                    new PictureNetwork("2", set_data, null).execute();
                }
            }
        });

        new PictureNetwork("0", loginData(), null).execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && intent != null) {
            ArrayList<Uri> uris = new ArrayList<>();
            ClipData clipData = intent.getClipData();
            if (clipData != null) {
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    uris.add(clipData.getItemAt(i).getUri());
                }
            } else if (intent.getData() != null) {
                uris.add(intent.getData());
            }
            //逐張上傳(AsyncTask 依序執行)
            for (Uri uri : uris) {
                new PictureNetwork("1", loginData(), uri).execute();
            }
        }
    }

    private HashMap<String, String> loginData() {
        SharedPreferences shared_switch = getSharedPreferences("login_my319", MODE_PRIVATE);
        HashMap<String, String> set_data = new HashMap<>();
        set_data.put("cusid", shared_switch.getString("userID", ""));
        set_data.put("password", shared_switch.getString("md5", ""));
        return set_data;
    }

    private void toTab(int resultCode) {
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.done, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_done:
            case android.R.id.home:
                setResult(0);
                finish();
                return true;
            case R.id.action_next:
                toTab(97);
                return true;
            case R.id.action_previous:
                toTab(99);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //租屋 -> 租屋物件編輯 -> 圖片讀取(0)／上傳(1)／刪除(2)異步處理
    public class PictureNetwork extends AsyncTask<String, String, String> {
        private Dialog dialog;
        private HashMap<String, String> mData;
        private String service;
        private Uri uri;

        /**
         * service "0" loads the object (my319_rent_object_raw); "1" uploads the image at uri as
         * base64 in the body field "picture"; "2" removes the slots in the body field "keys".
         * After an upload or a removal the photos are loaded again.
         */
        public PictureNetwork(String service, HashMap<String, String> data, Uri uri) {
            this.service = service;
            this.mData = data;
            this.uri = uri;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog = new Dialog(RentObjectEditPictureActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.wait_dialog);
            dialog.setCancelable(false);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String keys = "A1=" + keyPart1 + "&A2=" + keyPart2 + "&A3=" + keyPart3 + "&A4=" + keyPart4;
            String url;
            if (service.equals("0")) {
                url = getResources().getString(R.string.Server_URL) + getResources().getString(R.string.my319_rent_object_raw) + "?" + keys;
            } else {
                url = getResources().getString(R.string.Server_URL) + getResources().getString(R.string.my319_rent_object_picture) + "?service=" + service + "&" + keys;
            }
            //讀取裝置上的圖片
            if (uri != null) {
                try {
                    InputStream is = getContentResolver().openInputStream(uri);
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = is.read(buffer)) != -1) {
                        bytes.write(buffer, 0, n);
                    }
                    is.close();
                    mData.put("picture", Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
                } catch (Exception e) {
                    Log.e("MYAPA", "", e);
                    return "";
                }
            }
            return FormPost.post(url, mData);
        }

        @Override
        protected void onPostExecute(String s) {
            dialog.dismiss();
            String code = "-1";
            try {
                JSONObject jsonObject = new JSONObject(s);
                if (jsonObject.has("code")) {
                    code = jsonObject.getString("code");
                }
                if (code.equals("0") && service.equals("0")) {
                    JSONObject object = jsonObject.getJSONArray("content").getJSONObject(0);
                    images.clear();
                    pictureKeys.clear();
                    for (int i = 31; i <= 45; i++) {
                        if (!object.getString("HI" + i).equals("")) {
                            images.add(new CheckableImage(getResources().getString(R.string.Server) + "upload/IHOUSE/" + object.getString("HI01") + "/" + object.getString("HI02") + "/" + object.getString("HI03") + "/" + object.getString("HI" + i), false));
                            pictureKeys.add("HI" + i);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    warning.setVisibility(images.isEmpty() ? View.VISIBLE : View.GONE);
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (code.equals("0")) {
                Toast.makeText(RentObjectEditPictureActivity.this, service.equals("1") ? "上傳完成" : "刪除完成", Toast.LENGTH_SHORT).show();
                new PictureNetwork("0", loginData(), null).execute();
            } else if (code.equals("1") || code.equals("2") || code.equals("3")) {
                Toast.makeText(RentObjectEditPictureActivity.this, "資料驗證失敗", Toast.LENGTH_LONG).show();
            } else if (code.equals("4")) {
                Toast.makeText(RentObjectEditPictureActivity.this, "圖片已達 15 張上限", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(RentObjectEditPictureActivity.this, "錯誤代碼：" + code + "，請聯絡客服人員", Toast.LENGTH_LONG).show();
            }
        }
    }
}
