/*
 * Shows either a login form or a member profile for the my319 account, choosing by the boolean
 * "login" in the "login_my319" preferences once READ_PHONE_STATE is granted. The login form hashes
 * the password with MD5 and passes it, with the device ID and any saved FCM token, to
 * PostForLoginTask, whose listener either closes the screen or reports the failure code. The
 * profile page posts the stored userID and md5 through postForLoginEdit, and setData fills the
 * views and works out a verification step that decides what the main button opens. Logout
 * unregisters the token, clears those preferences and finishes, and child screens report back
 * through onActivityResult.
 */
package com.jalririo.dongshanriver.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.jalririo.dongshanriver.R;
import com.jalririo.dongshanriver.application.DongshanRiver;
import com.jalririo.dongshanriver.fragment.ForgetPasswordDialogFragment;
import com.jalririo.dongshanriver.fragment.GeneralTextDialogFragment;
import com.jalririo.dongshanriver.fragment.InternetWarningDialogFragment;
import com.jalririo.dongshanriver.fragment.RealtyWarningDialogFragment;
import com.jalririo.dongshanriver.tools.DateTimeObject;
import com.jalririo.dongshanriver.tools.DeviceStatus;
import com.jalririo.dongshanriver.tools.NetworkStatusCheck;
import com.jalririo.dongshanriver.tools.PostForLoginTask;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the network dialog's callback interface so that positiveClick and negativeClick
 * receive that dialog's button presses.
 */
public class Member319Activity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback, InternetWarningDialogFragment.internetWarningDialogCompliant{
    // UI references.
    /* login */
    EditText idEdit;
    EditText passwordEdit;
    Button loginButton;

    /* member */
    TextView id;
    TextView  email;
    TextView name;
    TextView identity;
    TextView sex;
    TextView cellphone;
    TextView phone;
    TextView lastDate;
    Button button;
    Button touchArea;

    RelativeLayout mainBackground;

    /**
     * Request code matched in onRequestPermissionsResult; results for any other code are ignored
     * there.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 1;

    /**
     * Profile fetch built in memberPage. An AsyncTask can run only once, so each memberPage call
     * makes a new one. A retry from the network dialog executes this same instance, which has not
     * run yet because the dialog was shown instead of executing it.
     */
    private postForLoginEdit taskGet;
    private PostForLoginTask task;
    /**
     * MD5 hex of the last password typed, set in loginTaskExecute.
     */
    private String encryption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both branches end in displayMainContent, so no layout is set until the permission is
        // held.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
        } else {
            displayMainContent();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_PHONE_STATE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {
                    boolean granterror = false;
                    // A single denial sets granterror, so every requested permission must be
                    // granted. A denial shows a toast and closes the screen.
                    for (int grantResult : grantResults) {
                        if (grantResult == PackageManager.PERMISSION_GRANTED) {
                        } else {
                            granterror = true;
                            break;
                        }
                    }
                    if (!granterror) {
                        displayMainContent();
                    } else {
                        Toast.makeText(this, "無法取得正確權限", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
                return;
            }
        }
    }

    /**
     * Binds only the login layout's views, so the member-page fields keep whatever they held
     * before, or null if that page was never built.
     */
    private void loginPage(){
        setContentView(R.layout.fragment_login);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        mainBackground = (RelativeLayout) findViewById(R.id.mainBackground);
        idEdit = (EditText) findViewById(R.id.idEdit);
        passwordEdit = (EditText) findViewById(R.id.passwordEdit);
        loginButton = (Button) findViewById(R.id.login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty id or password shows a one-button error dialog and nothing is sent.
                if(idEdit.getText().toString().equals("") || passwordEdit.getText().toString().equals("")){
                    GeneralTextDialogFragment dialog = GeneralTextDialogFragment.newInstance("錯誤", "帳號及密碼登入時不可留空。", GeneralTextDialogFragment.ONE_BUTTON);
                    dialog.show(getSupportFragmentManager(), "Dialog");
                }
                else{
                    loginTaskExecute();
                }
            }
        });
    }

    /**
     * Binds the views that setData fills, then requests the profile using the credentials stored
     * at login.
     */
    private void memberPage(){
        setContentView(R.layout.fragment_my319);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        mainBackground = (RelativeLayout) findViewById(R.id.mainBackground);
        touchArea = (Button) findViewById(R.id.touchArea);
        id = (TextView) findViewById(R.id.id);
        email = (TextView) findViewById(R.id.email);
        name = (TextView) findViewById(R.id.name);
        identity = (TextView) findViewById(R.id.identity);
        sex = (TextView) findViewById(R.id.sex);
        cellphone = (TextView) findViewById(R.id.cellphone);
        phone = (TextView) findViewById(R.id.phone);
        lastDate = (TextView) findViewById(R.id.lastTime);
        button = (Button) findViewById(R.id.button);

        // userID and md5 come from the same preferences that hold the login flag; missing values
        // are sent as empty strings.
        SharedPreferences settings319 = getSharedPreferences("login_my319", MODE_PRIVATE);

        HashMap<String, String> parametersMap = new HashMap<>();
        parametersMap.put("cusid", settings319.getString("userID", ""));
        parametersMap.put("password", settings319.getString("md5", ""));
        parametersMap.put("service", "0");

        this.taskGet = new postForLoginEdit(parametersMap);
        loginEditTaskExecute();
    }

    /* Custom methods */
    public void loginEditTaskExecute(){
        // Without a connection the non-cancelable network dialog is shown, and its positive button
        // leads back here through positiveClick.
        if (NetworkStatusCheck.isNetworkConnected(this)){
            if(taskGet != null){
                taskGet.execute();
            }
            else {
                Toast.makeText(this, "參數異常。", Toast.LENGTH_SHORT).show();
            }
        }
        else{
            warningDialogCall();
        }
    }

    /**
     * Builds a new PostForLoginTask for each attempt, so repeated taps never re-execute a finished
     * task.
     */
    public void loginTaskExecute(){

        HashMap<String, String> parametersMap = new HashMap<>();
        // The previous FCM token is sent only when one is stored; an empty preference adds no
        // oldToken key.
        String oldFCMToken = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).getString("pref_FCM_TOKEN","");
        // Only the MD5 hex of the password goes into the parameter map; it is also kept in
        // encryption.
        encryption = MD5(passwordEdit.getText().toString());
        parametersMap.put("cusid", idEdit.getText().toString());
        parametersMap.put("password", encryption);
        parametersMap.put("deviceID", DeviceStatus.getUniqueID(this));
        if(!oldFCMToken.equals("")){
            parametersMap.put("oldToken", oldFCMToken);
        }
        task = new PostForLoginTask(this, parametersMap);
        task.setFragmentManager(getSupportFragmentManager());
        task.setLoginCompleteListener(new PostForLoginTask.OnLoginCompleteListener(){

            @Override
            public void onLoginSucceedComplete(String s, JSONObject jsonObject){
                // A missing key is caught and logged, so a successful login always ends in
                // RESULT_OK and finish, whatever the JSON holds.
                try {
                    if (jsonObject.getString("XA06").equals("2")){
                        if(!jsonObject.getString("XA27").equals("1")){
                            String today = jsonObject.getString("XA26");
                            // A non-numeric XA26 is replaced by the fixed literal before
                            // DateTimeObject parses it.
                            if(!DongshanRiver.isStringToIntegerParsable(today)){ today = "19991231"; }
                            DateTimeObject dateTimeObject = DateTimeObject.newInstance(today);
                            dateTimeObject.isPassed();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onLoginFailureComplete(String s, JSONObject jsonObject) {
                // The failure code picks the feedback: "1" also clears the password field, "2"
                // only shows a toast, "4" opens RealtyWarningDialogFragment, and any other code is
                // shown in the toast for support.
                if(s.equals("1")){
                    Toast.makeText(Member319Activity.this, "登入失敗", Toast.LENGTH_LONG).show();
                    passwordEdit.setText("");
                }
                else if(s.equals("2")){
                    Toast.makeText(Member319Activity.this, "帳號被封鎖", Toast.LENGTH_LONG).show();
                }
                else if(s.equals("4")) {
                    // newInstance gets 1 when the package named here has a launch intent on this
                    // device, otherwise 0.
                    if (getPackageManager().getLaunchIntentForPackage("com.jalririo.taipingshan") != null) {
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        RealtyWarningDialogFragment dialog = RealtyWarningDialogFragment.newInstance(1);
                        dialog.show(fragmentManager, "Dialog");
                    } else {
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        RealtyWarningDialogFragment dialog = RealtyWarningDialogFragment.newInstance(0);
                        dialog.show(fragmentManager, "Dialog");
                    }
                }
                else {
                    Toast.makeText(Member319Activity.this, "錯誤代碼：" + s +"，請聯繫客服人員", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Attempt to login.
        if (NetworkStatusCheck.isNetworkConnected(this)){
            task.execute();
        }
        else{
            warningDialogCall();
        }
    }

    /**
     * The dialog is not cancelable, so the user must press a button, which positiveClick or
     * negativeClick then handles.
     */
    public void warningDialogCall(){
        InternetWarningDialogFragment dialog = InternetWarningDialogFragment.newInstance();
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), "Dialog");
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // VERIFICATION_CHANGE closes the screen whatever the request code, before the per-code
        // checks below.
        if(resultCode == Register319Activity.VERIFICATION_CHANGE){
            setResult(Activity.RESULT_OK);
            finish();
        }
        // For 9 and 7 only the listed result closes the screen; any other result leaves the page
        // as it is.
        if(requestCode == 9){
            if(resultCode == Register319Activity.PASSWORD_CHANGE){
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
        else if(requestCode == 7){
            if(resultCode == Activity.RESULT_OK){
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
        else{
            // Any other request code, such as 8 from touchArea, rebuilds the page from the login
            // flag. For a logged-in user this fetches the profile again.
            SharedPreferences settings = getSharedPreferences("login_my319", MODE_PRIVATE);
            boolean pref_settings_my319 = settings.getBoolean("login", false);
            if(pref_settings_my319) memberPage();
            else loginPage();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu and title follow the same flag as displayMainContent, so they match the page on
        // screen. setSupportActionBar in loginPage and memberPage invalidates the menu, so this
        // runs again after each page switch.
        SharedPreferences settings = getSharedPreferences("login_my319", MODE_PRIVATE);
        boolean pref_settings_my319 = settings.getBoolean("login", false);

        if(pref_settings_my319){
            getMenuInflater().inflate(R.menu.member, menu);
            restoreActionBarMember();
        }
        else{
            getMenuInflater().inflate(R.menu.login, menu);
            restoreActionBarLogin();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            case R.id.action_register:
                Intent intent = new Intent();
                intent.setClass(Member319Activity.this, Register319Activity.class);
                // Code 9 is checked in onActivityResult for PASSWORD_CHANGE.
                startActivityForResult(intent, 9);
                return true;

            case R.id.action_forget:
                FragmentManager fragmentManager = getSupportFragmentManager();
                ForgetPasswordDialogFragment dialog = ForgetPasswordDialogFragment.newInstance();
                dialog.show(fragmentManager, "Dialog");
                return true;

            case R.id.action_logout:
                // Logout is sent without a network check; a failed request still clears the login
                // data in onPostExecute.
                MemberLogoutTask memberLogoutTask = new MemberLogoutTask();
                memberLogoutTask.execute();
                return true;

            // Up closes with RESULT_OK, the same result the other exits use.
            case android.R.id.home:
                setResult(Activity.RESULT_OK);
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void restoreActionBarMember() {
        // getSupportActionBar returns the toolbar set by loginPage or memberPage, so this relies
        // on one of them having run.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle("my319會員中心");
    }

    public void restoreActionBarLogin() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle("my319會員登入");
    }

    /**
     * The single place that picks the page, reached from onCreate or after the permission is
     * granted.
     */
    private void displayMainContent(){
        SharedPreferences settings = getSharedPreferences("login_my319", MODE_PRIVATE);
        boolean pref_settings_my319 = settings.getBoolean("login", false);
        if(pref_settings_my319) memberPage();
        else loginPage();
    }

    /**
     * Fills the profile views from the content object. A missing key throws JSONException, which
     * onPostExecute catches, and views later in this method stay unset.
     */
    private void setData(JSONObject response) throws JSONException{
        // XA27 maps to a step: empty gives 0, "1" gives 2, and any other value is checked against
        // the XA28 to XA29 range, giving -1 if DateTimeObject reports it passed and 1 otherwise.
        // For example, XA27 "abc" with a range not yet passed gives 1, the code-entry button.
        int verificationStep;
        String verificationCode = response.getString("XA27");
        if(verificationCode.equals("")) verificationStep = 0;
        else if(verificationCode.equals("1")) verificationStep = 2;
        else{
            String sDate = response.getString("XA28");
            String eDate = response.getString("XA29");
            DateTimeObject dateTimeObject = new DateTimeObject(sDate, eDate);
            if(dateTimeObject.isPassed()) verificationStep = -1;
            else verificationStep = 1;
        }

        this.id.setText(response.getString("XC01"));
        this.email.setText(response.getString("XA02"));
        this.name.setText(response.getString("XA03"));
        // XA06 values "1" and "2" are the two normal identities. Any other value marks the member
        // as in violation and disables the main button, though its label and listener are still
        // set below.
        if(response.getString("XA06").equals("1")){
            identity.setText("my319會員");
        }
        else if(response.getString("XA06").equals("2")){
            if(verificationStep == 2)
                identity.setText("my319會員 + 刊登功能");
            else
                identity.setText("my319會員 + 刊登功能 (未驗證)");
        }
        else {
            identity.setText("違規會員");
            button.setEnabled(false);
        }
        this.phone.setText(response.getString("XA10"));
        this.cellphone.setText(response.getString("XA08"));
        if(response.getString("XA25").equals("M"))
            this.sex.setText("男性");
        else if(response.getString("XA25").equals("F"))
            this.sex.setText("女性");
        else
            this.sex.setText("");
        // 上次登入時間
        int time = Integer.valueOf(response.getString("XA19"));
        // XA19 was parsed as an int, which drops leading zeros, and %06d restores them: 7 becomes
        // "000007", shown as 00時00分07秒.
        String timeText = String.format("%06d", time);
        // XA18 must have at least six characters; it is cut into the first four, the next two and
        // the rest.
        this.lastDate.setText("上次登入：" + response.getString("XA18").substring(0, 4) + "年" + response.getString("XA18").substring(4, 6) + "月" +  response.getString("XA18").substring(6) +  "日 "
                + timeText.substring(0, 2) + "時" +  timeText.substring(2, 4) + "分" + timeText.substring(4) + "秒");



        // Request code 8 has no branch of its own in onActivityResult, so coming back rebuilds the
        // page and reloads the profile unless VERIFICATION_CHANGE closes the screen.
        touchArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(Member319Activity.this, Register319Activity.class);
                startActivityForResult(intent, 8);
            }
        });

        // Steps -1 (range passed) and 0 (no code) share the upgrade button, and both open
        // Verification319Activity.
        switch (verificationStep){
            // 升級刊登功能
            case -1:
            case 0:
                button.setText("升級刊登功能");
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setClass(Member319Activity.this, Verification319Activity.class);
                        startActivityForResult(intent, 7);
                    }
                });
                break;
            // 輸入驗證碼
            case 1:
                button.setText("輸入驗證碼");
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        // Rent319Activity reads page 3 from the bundle. With code 7, a RESULT_OK
                        // return also closes this screen.
                        bundle.putInt("page", 3);
                        Intent intent = new Intent();
                        intent.putExtras(bundle);
                        intent.setClass(Member319Activity.this, Rent319Activity.class);
                        startActivityForResult(intent, 7);
                    }
                });
                break;
            // 物件管理
            case 2:
                button.setText("物件管理");
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setClass(Member319Activity.this, Rent319Activity.class);
                        startActivityForResult(intent, 7);
                    }
                });
                break;
            default:
                Log.e("Member319Activity", "verificationStepError.");
                break;
        }
    }

    /**
     * Returns the lowercase hex MD5 of s, or an empty string if the algorithm is unavailable.
     */
    public static String MD5(String s) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        }
        catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        // Each char is narrowed to its low 8 bits rather than encoded, so the digest equals a
        // UTF-8 one only for characters below 128.
        char[] chars = s.toCharArray();
        byte[] bytes = new byte[chars.length];
        for(int i = 0; i < chars.length; i++)
        {
            bytes[i] = (byte)chars[i];
        }
        byte[] md5 = digest.digest(bytes);
        StringBuffer hexValue = new StringBuffer();
        // & 0xff maps signed bytes to 0–255, and values below 16 get a leading zero, so each byte
        // adds two digits: 10 becomes "0a" and -1 becomes "ff". The result is always 32
        // characters.
        for ( int i = 0; i < md5.length; i++) {
            int val = md5[i] & 0xff;
            if (val < 16)
                hexValue.append("0");
            hexValue.append(Integer.toHexString(val));
        }

        return hexValue.toString();
    }

    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Shows a blocking wait dialog and sends the stored FCM token to the register endpoint by GET.
     * It then clears the my319 login data whatever the server answered and closes the screen.
     */
    class MemberLogoutTask extends AsyncTask<Void, Void, String>{
        String[][] result_final;
        Dialog dialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new Dialog(Member319Activity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.wait_dialog);
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Lines are appended without separators. On any exception, whatever was read so far is
            // returned, which is empty if nothing arrived.
            String retSrc = new String("");
            HttpURLConnection httpURLConnection = null;
            try {
                String oldFCMToken = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("pref_FCM_TOKEN","");
                String packageName = getApplicationContext().getPackageName();
                // oldToken and package are appended to the query string without URL encoding.
                URL url = new URL(getResources().getString(R.string.Server_URL) + getResources().getString(R.string.FCM_register)
                        + "?oldToken=" + oldFCMToken
                        + "&platform=Android"
                        + "&package=" + packageName);
                httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("GET");

                httpURLConnection.connect();

                int responseCode = httpURLConnection.getResponseCode();
                // A non-200 status returns the empty string, which onPostExecute logs because it
                // is not "0".
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = httpURLConnection.getInputStream();
                    BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
                    String readLine = br.readLine();

                    while (readLine != null) {
                        retSrc += readLine;
                        readLine = br.readLine();
                    }

                    br.close();
                }
            }
            catch (Exception e){
                return retSrc;
            }
            finally {
                httpURLConnection.disconnect();
            }

            return retSrc;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Only a reply of exactly "0" skips the log; the preferences are cleared in every
            // case.
            if(!s.equals("0")){
                Log.e("mem", s);
            }

            SharedPreferences settings = getSharedPreferences("login_my319", MODE_PRIVATE);
            // commit writes synchronously and clear removes "login", so getBoolean falls back to
            // false on the next read.
            settings.edit().clear().commit();

            setResult(Activity.RESULT_OK);
            finish();

            if (!isDestroyed()) dialog.dismiss(); // a screen turned meanwhile took its dialog window with it
        }
    }

    /**
     * Posts mData as a form body to the my319 edit endpoint while a non-cancelable dialog is
     * shown, then applies the reply to the profile views.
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
            dialog = GeneralTextDialogFragment.newInstance("登入", "請稍後，登入中....", GeneralTextDialogFragment.NO_BUTTON);
            dialog.setCancelable(false);
            dialog.show(getSupportFragmentManager(), "dialog");
        }

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            URL url = null;
            HttpURLConnection urlConnection = null;

            try {
                url = new URL(getResources().getString(R.string.Server_URL) + getResources().getString(R.string.my319_edit));
                urlConnection = (HttpURLConnection) url.openConnection();
                // Connecting and reading each get 15 seconds; a timeout lands in the catch and
                // leaves an empty result.
                urlConnection.setReadTimeout(15000 /* milliseconds */);
                urlConnection.setConnectTimeout(15000 /* milliseconds */);
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(getPostDataString(mData));
                writer.flush();
                writer.close();
                os.close();
                // getResponseCode sends the request and waits for the status. Only 200 reads the
                // body, so any other status returns an empty string.
                int responseCode = urlConnection.getResponseCode();// connect

                if (responseCode == HttpURLConnection.HTTP_OK) {

                    BufferedReader in=new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    String line="";

                    while((line = in.readLine()) != null) {
                        result += line;
                    }
                    in.close();
                }
            } catch (Exception e) {
                Log.e("MYAPA", result, e);
            } finally {
                // Closes the socket under the writer and the reader too, also after an exception.
                if (urlConnection != null) urlConnection.disconnect();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            // code stays "-1" when the body is not JSON, has no code key, or setData throws,
            // because code is assigned only after setData. For example, an empty body from a
            // timeout shows error code -1.
            String code = "-1";
            boolean isSuccess = false;
            try {
                JSONObject jsonObject = new JSONObject(result);
                if(jsonObject.has("code")){
                    String responseCode = jsonObject.getString("code");
                    // Codes "0" and "5" both count as success. content is optional, and only "5"
                    // adds the saved toast.
                    if(responseCode.equals("0") || responseCode.equals("5")){
                        if(jsonObject.has("content")){
                            JSONObject content = jsonObject.getJSONObject("content");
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
                if(code.equals("5")){
                    // 儲存完成
                    Toast.makeText(Member319Activity.this, "儲存完成", Toast.LENGTH_LONG).show();
                }
            }
            else{
                // These toasts match the login listener's, except the password field is not
                // cleared and code 4 gets no dialog.
                if(code.equals("1")){
                    Toast.makeText(Member319Activity.this, "登入失敗", Toast.LENGTH_LONG).show();
                }
                else if(code.equals("2")){
                    Toast.makeText(Member319Activity.this, "帳號被封鎖", Toast.LENGTH_LONG).show();
                }
                else {
                    Toast.makeText(Member319Activity.this, "錯誤代碼：" + code +"，請聯繫客服人員", Toast.LENGTH_LONG).show();
                }
            }

            // isAdded skips a dialog that is no longer attached. dismissAllowingStateLoss does not
            // throw if the activity state was already saved.
            if (dialog.isAdded()) dialog.dismissAllowingStateLoss();
        }

        /**
         * Joins key=value pairs with &, URL-encoding both in UTF-8. Order follows HashMap
         * iteration, so service "0" and cusid "a b" may come out as "service=0&cusid=a+b" or the
         * reverse.
         */
        private String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
            StringBuilder result = new StringBuilder();
            boolean first = true;
            for(Map.Entry<String, String> entry : params.entrySet()){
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

    @Override
    public void positiveClick() {
        // A logged-in user retries the profile fetch; anyone else retries the login.
        if(getSharedPreferences("login_my319", MODE_PRIVATE).getBoolean("login", false)) loginEditTaskExecute(); else loginTaskExecute();
    }

    @Override
    public void negativeClick() {

    }

}
