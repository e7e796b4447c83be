/*
 * Runs a member screen that either registers a new account or shows and edits the logged-in one,
 * chosen by the "login" flag in the "login_my319" preferences. Registration uses a two-page pager:
 * the first page's next button moves to the second, whose send button builds a GET URL that
 * my319RegisterTask requests. The edit screen loads the profile with postForLoginEdit (service
 * "0"), fills the form through setData, saves with the same task type (service "2"), and can post
 * to the verification endpoint through my319RentDisableVerificationTask. Each network action first
 * records its kind in requestType, so the internet-warning dialog can retry that same action; a
 * password change starts MemberLogoutTask, which clears the stored login and finishes.
 */
package com.jalririo.dongshanriver.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TableRow;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jalririo.dongshanriver.R;
import com.jalririo.dongshanriver.fragment.EditPasswordDialogFragment;
import com.jalririo.dongshanriver.fragment.GeneralTextDialogFragment;
import com.jalririo.dongshanriver.fragment.InternetWarningDialogFragment;
import com.jalririo.dongshanriver.fragment.Join319Fragment;
import com.jalririo.dongshanriver.fragment.Rights319Fragment;
import com.jalririo.dongshanriver.tools.NetworkStatusCheck;
import com.jalririo.dongshanriver.veiws.NonSwipeableViewPager;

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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements four callbacks: the internet-warning dialog's positive and negative buttons, the
 * password dialog's change notice, the first registration page's next button and the second page's
 * send button.
 */
public class Register319Activity extends AppCompatActivity implements InternetWarningDialogFragment.internetWarningDialogCompliant , EditPasswordDialogFragment.OnPasswordChangeListener ,Rights319Fragment.OnNextButtonClickListener, Join319Fragment.OnSendButtonClickListener{

    /**
     * Result code set after MemberLogoutTask has cleared the stored login following a password
     * change.
     */
    public static final int PASSWORD_CHANGE = 9;
    /**
     * Result code set after the verification endpoint answers with code "0".
     */
    public static final int VERIFICATION_CHANGE = 8;

    FrameLayout mainBackground;

    // my319 註冊用
    NonSwipeableViewPager pager;
    /**
     * Supplies the two registration pages; only created on the registration path.
     */
    registerFragmentPageAdapter pagerAdapter;
    /**
     * Static, so it holds the manager from whichever instance last ran registerPage; it is
     * assigned only there.
     */
    public static FragmentManager fragmentManager;
    /**
     * A new task is created on every registerTaskExecute call, because an AsyncTask instance may
     * run only once.
     */
    my319RegisterTask taskRegister;
    /**
     * Full registration GET URL, built on the main thread by onSendButtonClick and read by
     * my319RegisterTask in the background.
     */
    String URL;
    /**
     * Kind of the last network request: 0 load or save, 1 register, 2 password change, 3 disable;
     * positiveClick and negativeClick branch on it.
     */
    int requestType;

    // my319 註冊用 end

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to the load/save kind so a warning dialog raised before any other action
        // retries that.
        requestType = 0;
        // The same preference file holds the login flag, userID and md5 that later requests send
        // as credentials.
        SharedPreferences sharedPreferences = getSharedPreferences("login_my319", Context.MODE_PRIVATE);
        boolean loggedIn = sharedPreferences.getBoolean("login",false);

        // Logged-in users get the edit form; everyone else gets the registration pager.
        if(loggedIn){
            editPage();
        } else {
            registerPage();
        }
    }


    private void registerPage(){
        setContentView(R.layout.screen_slide_no_swipe_no_title);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mainBackground = (FrameLayout) findViewById(R.id.mainBackground);

        // Stored in the static field before the adapter is built, since the adapter is constructed
        // with it.
        fragmentManager = getSupportFragmentManager();

        // Instantiate a ViewPager and a PagerAdapter.
        pager = (NonSwipeableViewPager) findViewById(R.id.pager);
        // Page 0 is the rights page and page 1 the join page; the pager cannot be swiped, so only
        // onNextButtonClick moves between them.
        pagerAdapter = new registerFragmentPageAdapter(fragmentManager);
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(0);
    }

    RadioButton male,female;
    CheckBox follow,ad;
    EditText email, name,  cellphone, phone;
    Button saveButton;
    Button disableVerificationButton;
    TableRow disableVerificationArea;
    /**
     * Holds the postForLoginEdit most recently built; loginTaskExecute runs whatever this field
     * refers to.
     */
    postForLoginEdit task;
    /**
     * Created anew on each disableTaskExecute call.
     */
    my319RentDisableVerificationTask taskDisable;

    /**
     * Binds the form views first, because the initial load's onPostExecute calls setData, which
     * writes into them.
     */
    private void editPage() {

        setContentView(R.layout.object_edit);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mainBackground = (FrameLayout) findViewById(R.id.mainBackground);


        email = findViewById(R.id.email);
        name = findViewById(R.id.name);
        cellphone = findViewById(R.id.cellphone);
        phone = findViewById(R.id.phone);
        male = findViewById(R.id.male);
        female = findViewById(R.id.female);
        follow = findViewById(R.id.follow);
        ad = findViewById(R.id.ad);
        saveButton = findViewById(R.id.save);
        disableVerificationArea = findViewById(R.id.disableVerificationArea);
        disableVerificationButton = findViewById(R.id.disableVerification);

        SharedPreferences sharedPreferences = getSharedPreferences("login_my319", Context.MODE_PRIVATE);
        // Service "0" with only the stored credentials asks the edit endpoint for the current
        // profile; the response fills the form.
        HashMap<String, String> mData = new HashMap<String, String>();
        mData.put("cusid", sharedPreferences.getString("userID",""));
        mData.put("password", sharedPreferences.getString("md5",""));
        mData.put("service", "0");
        task = new postForLoginEdit(mData);
        loginTaskExecute();

        // Each save builds a fresh postForLoginEdit with service "2" and the current form values.
        saveButton.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View v) {
                HashMap<String, String> mData = new HashMap<String, String>();
                // Female is checked second, so it wins if both report checked; with neither
                // checked the server receives an empty string.
                String sex = "";
                if(male.isChecked()){
                    sex = "M";
                }
                if(female.isChecked()){
                    sex = "F";
                }

                // Checkbox states are sent as "Y" or "N".
                String optFollow = "N";
                if(follow.isChecked())
                    optFollow = "Y";
                String optAd = "N";
                if(ad.isChecked())
                    optAd = "Y";

                SharedPreferences sharedPreferences = getSharedPreferences("login_my319", Context.MODE_PRIVATE);
                mData.put("cusid",sharedPreferences.getString("userID",""));
                mData.put("password", sharedPreferences.getString("md5",""));
                mData.put("email", email.getText().toString());

                // The name is encoded here and again by getPostDataString, so after form decoding
                // the server still sees it encoded once; for example "A B" goes out as "A%2BB". If
                // encoding throws, the name key is left out of the map.
                try {
                    mData.put("name", URLEncoder.encode(name.getText().toString() , "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                mData.put("cellphone", cellphone.getText().toString());
                mData.put("phone", phone.getText().toString());
                mData.put("sex", sex);
                mData.put("follow", optFollow);
                mData.put("ad", optAd);
                // Service "2" marks this as a save; onPostExecute uses the non-"0" value to show
                // the saved toast.
                mData.put("service", "2");

                task = new postForLoginEdit(mData);
                loginTaskExecute();
            }
        });
    }

    public void loginTaskExecute(){
        // Set before the network check so that a retry from the warning dialog calls this method
        // again.
        requestType = 0;
        // 檢查網路
        Boolean isNetworkConnected = NetworkStatusCheck.isNetworkConnected(this);
        if(isNetworkConnected){
            // A null task only happens if no postForLoginEdit was ever built, which shows a short
            // parameter toast instead.
            if(task != null) { task.execute(); }
            else { Toast.makeText(this, "參數異常。", Toast.LENGTH_SHORT).show(); }
        }else{
            warningDialogCall();
        }
    }

    public void registerTaskExecute(){
        // Set before the check so positiveClick can repeat registration with the URL already
        // stored in the URL field.
        requestType = 1;
        // 檢查網路
        Boolean isNetworkConnected = NetworkStatusCheck.isNetworkConnected(this);
        if(isNetworkConnected){
            taskRegister= new my319RegisterTask();
            taskRegister.execute();
        }else{
            warningDialogCall();
        }
    }

    public void disableTaskExecute(){
        // Kind 3 makes positiveClick call this method again after a network warning.
        requestType = 3;
        // 檢查網路
        Boolean isNetworkConnected = NetworkStatusCheck.isNetworkConnected(this);
        if(isNetworkConnected){
            // Credentials are re-read on each attempt rather than kept in the task.
            SharedPreferences sharedPreferences = getSharedPreferences("login_my319", Context.MODE_PRIVATE);
            HashMap<String, String> mData = new HashMap<String, String>();
            mData.put("cusid", sharedPreferences.getString("userID",""));
            mData.put("password", sharedPreferences.getString("md5",""));

            taskDisable = new my319RentDisableVerificationTask(mData);
            taskDisable.execute();
        }else{
            warningDialogCall();
        }
    }

    @Override
    public void warningDialogCall() {
        InternetWarningDialogFragment dialogFragment = InternetWarningDialogFragment.newInstance();
        // Not cancelable, so the user has to press one of its buttons, which reach positiveClick
        // or negativeClick.
        dialogFragment.setCancelable(false);
        dialogFragment.show(getSupportFragmentManager(), "Dialog");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reads the same login flag as onCreate, so the menu and title match the layout chosen
        // there.
        SharedPreferences sharedPreferences = getSharedPreferences("login_my319", Context.MODE_PRIVATE);
        boolean loggedIn = sharedPreferences.getBoolean("login",false);
        if(loggedIn) {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.member_edit, menu);
            restoreActionBarMember();
        }else{
            // Title setting is done here because the action bar exists only after
            // setSupportActionBar in registerPage or editPage.
            restoreActionBarRegister();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch(id){
            case android.R.id.home:
                // Up navigation leaves with RESULT_CANCELED, distinct from the PASSWORD_CHANGE and
                // VERIFICATION_CHANGE results.
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.action_editPassword:
                SharedPreferences sharedPreferences = getSharedPreferences("login_my319", Context.MODE_PRIVATE);
                // Kind 2 makes negativeClick keep the activity open and positiveClick reopen the
                // password dialog.
                requestType = 2;
                // 更改密碼
                FragmentManager supportFragmentManager = getSupportFragmentManager();

                // The dialog receives the stored userID and md5; on success it calls
                // onPasswordChange.
                EditPasswordDialogFragment dialogFragment = EditPasswordDialogFragment.newInstance(sharedPreferences.getString("userID",""), sharedPreferences.getString("md5",""));
                dialogFragment.show(supportFragmentManager, "Dialog");
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    public void restoreActionBarMember() {
        // getSupportActionBar is non-null here because both layouts install their toolbar as the
        // action bar.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle("my319會員中心");
    }

    public void restoreActionBarRegister() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle("my319會員註冊");
    }

    /**
     * Posts the stored credentials to the verification endpoint with service=3 in the query; on
     * code "0" it finishes the activity with VERIFICATION_CHANGE.
     */
    class my319RentDisableVerificationTask extends AsyncTask<Void, Void, String> {

        private HashMap<String, String> mData = null;

        public my319RentDisableVerificationTask(HashMap<String, String> data) {
            mData = data;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            String results = new String("");
            HttpURLConnection conn = null;
            try {
                URL url = null;

                // The service selector travels in the query string while cusid and password go in
                // the form-encoded body.
                url = new URL(getResources().getString(R.string.Server_URL)
                        + getResources().getString(R.string.my319_verification) + "?service=3");
                conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                // The body is written and closed before getResponseCode, which sends the request
                // and waits for the reply.
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(getPostDataString(mData));
                writer.flush();
                writer.close();
                os.close();

                int response_code = conn.getResponseCode();
                BufferedReader br = null;
                // Any non-200 status leaves results empty, which onPostExecute cannot parse, so it
                // falls to the final error toast with code "-1".
                if (response_code == HttpURLConnection.HTTP_OK) {
                    br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String output;
                    while ((output = br.readLine()) != null) {
                        results += output;
                    }
                    br.close();
                }
            }catch (Exception e) {
                // Exceptions are only logged; the text read so far, usually empty, is still
                // returned.
                Log.e("MYAPA", results, e);
            } finally {
                if (conn != null) conn.disconnect();
            }
            return results;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Stays "-1" if the body is not JSON or has no code key.
            String code = "-1";
            try {
                JSONObject jObj = new JSONObject(result);
                if(jObj.has("code"))
                    code = jObj.getString("code");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Only "0" finishes the activity; codes "1" to "3" and "4" show toasts asking to log
            // in again, and anything else shows the code itself.
            if(code.equals("0")) {
                Toast.makeText(Register319Activity.this, "解除完成", Toast.LENGTH_LONG).show();
                setResult(VERIFICATION_CHANGE);
                finish();
            }
            else if(code.equals("1") || code.equals("2") || code.equals("3"))
                Toast.makeText(Register319Activity.this, "帳號資料有誤，請重新登入後再試", Toast.LENGTH_LONG).show();
            else if(code.equals("4"))
                Toast.makeText(Register319Activity.this, "未通過驗證，請重新登入後再試", Toast.LENGTH_LONG).show();
            else
                Toast.makeText(Register319Activity.this, "驗證錯誤，請聯繫客服人員 代碼：" + code, Toast.LENGTH_LONG).show();
        }

        /**
         * Joins the map as key=value pairs separated by "&", both sides URL-encoded; {cusid=ab c}
         * becomes "cusid=ab+c". Pair order follows HashMap iteration, which is unspecified.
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
     * One task type serves both loading and saving; the "service" value in mData tells them apart,
     * and the server's content object refills the form in both cases.
     */
    public class postForLoginEdit extends AsyncTask<String, String, String> {
        private HashMap<String, String> mData = null;
        private GeneralTextDialogFragment dialog;

        public postForLoginEdit(HashMap<String, String> data) {
            mData = data;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A non-cancelable progress dialog is shown on the main thread before the request
            // starts and dismissed in onPostExecute.
            dialog = GeneralTextDialogFragment.newInstance("登入", "請稍後，登入中....", GeneralTextDialogFragment.NO_BUTTON);
            dialog.setCancelable(false);
            dialog.show(getSupportFragmentManager(), "dialog");
        }

        @Override
        protected String doInBackground(String... params) {
            String results = "";
            HttpURLConnection conn = null;
            try {
                // The edit endpoint takes no query string; the whole request, service included, is
                // in the POST body.
                URL url = new URL(getResources().getString(R.string.Server_URL)
                        + getResources().getString(R.string.my319_edit));
                conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(getPostDataString(mData));
                writer.flush();
                writer.close();
                os.close();

                int response_code = conn.getResponseCode();
                BufferedReader br = null;
                // Non-200 replies leave results empty, which becomes the "-1" error toast.
                if (response_code == HttpURLConnection.HTTP_OK) {
                    br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String output;
                    while ((output = br.readLine()) != null) {
                        results += output;
                    }
                    br.close();
                }
            } catch (Exception e) {
                Log.e("MYAPA", results, e);
            } finally {
                if (conn != null) conn.disconnect();
            }
            return results;
        }

        @Override
        protected void onPostExecute(String result) {
            // Stays "-1" when the body is not JSON, has no code, or setData throws before the code
            // is recorded.
            String code = "-1";
            boolean isSuccess = false;
            try {
                JSONObject jObj = new JSONObject(result);
                if(jObj.has("code")){
                    String responseCode = jObj.getString("code");
                    // Both "0" and "5" count as success and refill the form; "5" shows its own
                    // toast instead of the saved one.
                    if(responseCode.equals("0") || responseCode.equals("5")){
                        if(jObj.has("content")) {
                            JSONObject content = jObj.getJSONObject("content");
                            // setData throws JSONException on any missing field, which skips the
                            // next lines, so isSuccess stays false and code stays "-1".
                            setData(content);
                        }
                        isSuccess = true;
                    }
                    code = responseCode;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(isSuccess){
                // On the initial load (service "0") a code of "0" shows no toast; only saves
                // report completion.
                if(code.equals("5"))
                    Toast.makeText(Register319Activity.this,"快租會員不得任意變更以驗證之手機", Toast.LENGTH_LONG).show();
                else if(!mData.get("service").equals("0"))
                    Toast.makeText(Register319Activity.this,"儲存完成", Toast.LENGTH_LONG).show();
            }else if(code.equals("1")){
                Toast.makeText(Register319Activity.this,"登入失敗", Toast.LENGTH_LONG).show();
            }else if(code.equals("2")){
                Toast.makeText(Register319Activity.this,"帳號被封鎖", Toast.LENGTH_LONG).show();
            }else{
                Toast.makeText(Register319Activity.this,"錯誤代碼：" + code + "，請聯繫客服人員", Toast.LENGTH_LONG).show();
            }
            // isAdded guards against a dialog already removed; dismissAllowingStateLoss avoids an
            // exception if the activity state was already saved.
            if (dialog.isAdded()) dialog.dismissAllowingStateLoss();
        }

        /**
         * Same encoding as in the disable task: {service=2, ad=N} becomes "service=2&ad=N" in
         * HashMap order.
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
     * Copies the server's profile into the form; getString throws on any missing key, leaving the
     * fields after it unset.
     */
    private void setData(JSONObject content) throws JSONException {
        email.setText(content.getString("XA02"));
        name.setText(content.getString("XA03"));
        phone.setText(content.getString("XA10"));
        cellphone.setText(content.getString("XA08"));
        // When XA06 is "2" the cellphone field is locked and greyed, and the disable area is shown
        // with its button wired to disableTaskExecute.
        if(content.getString("XA06").equals("2")){
            cellphone.setEnabled(false);
            cellphone.setTextColor(Color.GRAY);
            disableVerificationArea.setVisibility(View.VISIBLE);
            disableVerificationButton.setOnClickListener(new Button.OnClickListener(){
                @Override
                public void onClick(View v) {
                    disableTaskExecute();
                }});
        }

        // A value other than "M" or "F" leaves both radio buttons as they were.
        if(content.getString("XA25").equals("M")){
            male.setChecked(true);
        }else if(content.getString("XA25").equals("F")){
            female.setChecked(true);
        }

        // These checkboxes are only ever set to checked here; a "N" value leaves their current
        // state unchanged.
        if(content.getString("XA16").equals("Y")){
            follow.setChecked(true);
        }

        if(content.getString("XA17").equals("Y")){
            ad.setChecked(true);
        }
    }

    /**
     * Sends the stored push token to the FCM_register endpoint, ignores the reply, then clears all
     * "login_my319" preferences and finishes with PASSWORD_CHANGE.
     */
    class MemberLogoutTask extends AsyncTask<Void, Void, String> {

        Dialog dialog;
        /**
         * Declared but never assigned or read in this class.
         */
        String result_final[][];

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A plain Dialog with the wait layout and transparent background serves as the
            // spinner, not cancelable by the user.
            dialog = new Dialog(Register319Activity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.wait_dialog);
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            String results = new String("");
            HttpURLConnection connection = null;
            try {

                SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                // The token comes from the default preferences, not the "login_my319" file that is
                // cleared afterwards.
                String token = defaultSharedPreferences.getString("pref_FCM_TOKEN" , "");
                String packageName = getApplicationContext().getPackageName();

                // Query values are concatenated as they are, without URL encoding.
                URL url = new URL(getResources().getString(R.string.Server_URL)
                        + getResources().getString(R.string.FCM_register)
                        + "?oldToken=" + token + "&platform=Android" +"&package="+packageName
                );

                connection = (HttpURLConnection) url.openConnection();  //connect server
                connection.setRequestMethod("GET");                     //setting connection info
                connection.connect();                                   //start connection
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    String line = reader.readLine();
                    while (line != null) {
                        results += line;
                        line = reader.readLine();
                    }
                    reader.close();
                }
            } catch (Exception e) {

            } finally {
                connection.disconnect();
            }
            return results;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Runs whatever the request returned, so the login is cleared even when the request
            // failed.
            SharedPreferences sharedPreferences = getSharedPreferences("login_my319", Context.MODE_PRIVATE);
            // commit writes synchronously, so the cleared state is on disk before finish returns
            // control to the caller.
            sharedPreferences.edit().clear().commit();

            // Skips dismissing when the activity is already destroyed.
            if (!isDestroyed()) dialog.dismiss();
            setResult(PASSWORD_CHANGE);
            finish();
        }
    }

    @Override
    public void onPasswordChange() {
        // A successful password change ends the session; the user must log in again with the new
        // password.
        new MemberLogoutTask().execute();
    }

    public void onNextButtonClick() {
        // Moves from the rights page to the join page; the pager offers no other way forward.
        pager.setCurrentItem(1);
    }

    /**
     * Builds the registration URL from the join page's values and starts the request; nothing
     * happens, without any message, when email or name is empty, while an empty cusid or mobile
     * still goes through.
     */
    public void onSendButtonClick(String mobile, String cusid, String email, String name) {

        if(!email.equals("") && !name.equals("")) {

            try {
                // Each value is encoded, so a '+' or '&' typed in it reaches the server as typed.
                cusid = URLEncoder.encode(cusid, "utf-8");
                email = URLEncoder.encode(email, "utf-8");
                name = URLEncoder.encode(name, "utf-8");
                mobile = URLEncoder.encode(mobile, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // Kept in a field because my319RegisterTask reads it from its background thread.
            URL = getResources().getString(R.string.Server_URL)
                    + getResources().getString(R.string.my319_register);

            // With cusid "ab c" and email "a@b" this yields
            // "...?cusid=ab+c&XA02=a%40b&XA03=...&XA06=...".
            URL += "?cusid=" + cusid;
            URL += "&XA02=" + email;
            URL += "&XA03=" + name;
            URL += "&XA06=" + mobile;

            registerTaskExecute();

        }
    }

    /**
     * Sends the stored registration URL as a GET and reports the server's answer in a toast or an
     * alert dialog.
     */
    class my319RegisterTask extends AsyncTask<Void, Void, String> {

        GeneralTextDialogFragment dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog = GeneralTextDialogFragment.newInstance("註冊中", "註冊中....", GeneralTextDialogFragment.NO_BUTTON);
            dialog.setCancelable(false);
            dialog.show(getSupportFragmentManager(), "dialog");
        }

        @Override
        protected String doInBackground(Void... params) {
            String results = new String("");

            HttpURLConnection connection = null;
            try {
                // Uses the URL field set by onSendButtonClick just before execute.
                URL url = new URL(URL);

                connection = (HttpURLConnection) url.openConnection();	//connect server
                connection.setRequestMethod("GET");						//setting connection info
                connection.connect();									//start connection
                // Non-200 replies leave results empty, which fails parsing and ends in the final
                // branch with the "-1" message.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    for(String input = reader.readLine(); input != null; input = reader.readLine()){
                        results += input;
                    }
                    reader.close();
                }
            } catch (Exception e) {

            } finally {
                connection.disconnect();
            }
            return results;
        }

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);

            String code = "-1";
            String rMessage = "";
            // All whitespace is removed from the whole body, including inside JSON strings, so a
            // content message loses its spaces.
            String content = result.replaceAll("\\s+","");

            try {
                JSONObject jObj = new JSONObject(content);
                // A JSON reply without a code key keeps "-1" and lands in the final branch.
                String responseCode = jObj.has("code") ? jObj.getString("code") : "-1";
                if(jObj.has("content"))
                    rMessage = jObj.getString("content");
                code = responseCode;
            } catch (JSONException e) {
                // A non-JSON body sets the generic failure message, and code stays "-1".
                Log.e("wcqw", content);
                rMessage = "註冊失敗，請聯繫客服人員。錯誤代碼：" + "-1";
                e.printStackTrace();
            }

            // Code "0" means the password-setting mail was sent, and the activity closes.
            if (code.equals("0")) {

                Toast.makeText(Register319Activity.this, "密碼設定信件已發送至您的信箱。", Toast.LENGTH_LONG).show();
                finish();

            } else if (content.equals("1")) {

                AlertDialog alertDialog = new AlertDialog.Builder(Register319Activity.this).create();
                alertDialog.setTitle("註冊失敗");
                alertDialog.setMessage("會員帳號不可含有下列字元(yes319、空白、特殊符號)，且長度必須5(含)碼以上。");
                alertDialog.show();

            } else if (content.equals("2")) {

                AlertDialog alertDialog = new AlertDialog.Builder(Register319Activity.this).create();
                alertDialog.setTitle("註冊失敗");
                alertDialog.setMessage("「信箱」請確認輸入。");
                alertDialog.show();

            } else if (content.equals("3")) {

                AlertDialog alertDialog = new AlertDialog.Builder(Register319Activity.this).create();
                alertDialog.setTitle("註冊失敗");
                alertDialog.setMessage("「稱呼」請確認輸入。");
                alertDialog.show();

            }else if (content.equals("4")) {

                AlertDialog alertDialog = new AlertDialog.Builder(Register319Activity.this).create();
                alertDialog.setTitle("註冊失敗");
                alertDialog.setMessage("帳號已有人申請，請再重新輸入一次。");
                alertDialog.show();

            }else if (content.equals("5")) {

                AlertDialog alertDialog = new AlertDialog.Builder(Register319Activity.this).create();
                alertDialog.setTitle("註冊失敗");
                alertDialog.setMessage("線上會員資料儲存失敗。");
                alertDialog.show();

            } else {

                // Shows the server's content string, or the parse-failure message, or an empty
                // message when JSON had a code but no content.
                AlertDialog alertDialog = new AlertDialog.Builder(Register319Activity.this).create();
                alertDialog.setTitle("註冊失敗");
                alertDialog.setMessage(rMessage);
                alertDialog.show();

            }

            // Runs after every branch, including the one that already called finish.
            if (dialog.isAdded()) dialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Supplies exactly the two registration pages; FragmentPagerAdapter keeps created pages
     * attached and reuses them by tag.
     */
    public class registerFragmentPageAdapter extends FragmentPagerAdapter {
        public registerFragmentPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position){
                case 0:
                    // Position 0 is the rights page whose next button calls onNextButtonClick;
                    // position 1 is the join page whose send button calls onSendButtonClick.
                    return Rights319Fragment.newInstance();
                case 1:
                    return Join319Fragment.newInstance();
                default:
                    return null;
            }
        }

        /**
         * Finds an already-created page by the tag FragmentPagerAdapter gives it, returning null
         * if that page has not been created.
         */
        public Fragment getFragment(ViewPager container, int position, FragmentManager fm) {
            return fm.findFragmentByTag(makeFragmentName(container.getId(), position));
        }

        private String makeFragmentName(int viewId, int index) {
            // For a pager with id 2131 and index 1 this yields "android:switcher:2131:1".
            return "android:switcher:" + viewId + ":" + index;

        }

        @Override
        public int getCount() {
            // Keeps the pager to the two positions that getItem handles.
            return 2;
        }
    }


    @Override
    public void positiveClick() {
        // Retries the action recorded in requestType; kind 2, or any unknown value, reopens the
        // password dialog with the stored credentials.
        if(requestType == 0){
            loginTaskExecute();
        }else if(requestType == 1){
            registerTaskExecute();
        }else if(requestType == 3){
            disableTaskExecute();
        }else{
            SharedPreferences sharedPreferences = getSharedPreferences("login_my319", Context.MODE_PRIVATE);
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            EditPasswordDialogFragment dialogFragment = EditPasswordDialogFragment.newInstance(sharedPreferences.getString("userID",""), sharedPreferences.getString("md5",""));
            dialogFragment.show(supportFragmentManager, "Dialog");
        }
    }

    @Override
    public void negativeClick() {
        // Declining to retry closes the activity except for a password change, where the form
        // stays usable.
        if(requestType != 2){
            finish();
        }
    }
}
