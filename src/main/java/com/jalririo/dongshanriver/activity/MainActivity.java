/*
 * Runs the app's start-up checks and then acts as the hub that opens every other screen. onCreate
 * wires the toolbar and navigation drawer and calls displayMainContent. That method steps through
 * the phone-state permission, network, Google Play Services and server-status checks, then logs in
 * automatically from the "login_my319" preferences and shows HomeFragment with any update,
 * maintenance, verification or default-county prompt. Drawer taps and action-bar items are routed
 * to methods that start other activities. Most of those use startActivityForResult, so
 * onActivityResult reloads the drawer from the same login preferences after they return.
 */
package com.jalririo.dongshanriver.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.snackbar.Snackbar;
import com.jalririo.dongshanriver.R;
import com.jalririo.dongshanriver.fragment.HomeFragment;
import com.jalririo.dongshanriver.fragment.InternetWarningDialogFragment;
import com.jalririo.dongshanriver.fragment.MaintainDialogFragment;
import com.jalririo.dongshanriver.fragment.NavigationDrawerFragment;
import com.jalririo.dongshanriver.fragment.OpinionsDialogFragment;
import com.jalririo.dongshanriver.fragment.UpdateWarningDialogFragment;
import com.jalririo.dongshanriver.fragment.VerificationWarningDialogFragment;
import com.jalririo.dongshanriver.tools.CommonStatusCheckTask;
import com.jalririo.dongshanriver.tools.DateTimeObject;
import com.jalririo.dongshanriver.tools.DeviceStatus;
import com.jalririo.dongshanriver.tools.NetworkStatusCheck;
import com.jalririo.dongshanriver.tools.PostForLoginTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the host for three callback interfaces: the navigation drawer reports taps, HomeFragment
 * asks for member status and login, and the internet warning dialog reports its buttons.
 */
public class MainActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback,
                            NavigationDrawerFragment.NavigationDrawerCallbacks, HomeFragment.OnMemberFunctionStatusListener,
                            InternetWarningDialogFragment.internetWarningDialogCompliant {

    /**
     * These two values are what onMemberFunctionButtonClick returns; toFavoriteList compares
     * against NOT_MEMBER to choose between the favorites screen and the member screen.
     */
    public static final int      NORMAL_MEMBER =  1;
    public static final int      NOT_MEMBER    = -1;

    /**
     * Passed to the Play Services error dialog as its request code; onActivityResult does not test
     * request codes, so a return from that dialog only reloads the drawer like any other.
     */
    private static final int     PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Must match the check at the top of onRequestPermissionsResult, or a granted permission will
     * never restart the activity.
     */
    private static final int     MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 1;

    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    private NavigationDrawerFragment mNavigationDrawerFragment;

    /**
     * Used to store the last screen title.
     */
    private CharSequence title;
    /**
     * Stays empty unless the launching intent carries a "type" extra; the value "2" makes a
     * successful auto-login open the message list, provided no update is pending.
     */
    private String       notificationType = "";
    /**
     * Indexed by onSectionAttached with sectionNumber - 1 for sections 2 to 6, so the string array
     * needs at least six entries.
     */
    private String[]     serviceTypes;
    /**
     * Used only as the anchor view for the welcome and login-failure Snackbars.
     */
    private FrameLayout  mainBackground;
    /**
     * The progress bar and status label stay visible while the checks run; each path that finishes
     * start-up hides both before showing HomeFragment.
     */
    private ProgressBar  progressBar;
    private TextView     checkStatusTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar     = (Toolbar) findViewById(R.id.toolbar);
        mainBackground      = (FrameLayout) findViewById( R.id.container );
        progressBar         = (ProgressBar) findViewById( R.id.progressBar );
        checkStatusTextView = (TextView)  findViewById( R.id.checkStatusTextView );

        setSupportActionBar(toolbar);

        // The drawer fragment is declared in activity_main, so it can be looked up right after
        // setContentView; it has to be set up before displayMainContent, because the login
        // callbacks call reloadList on it.
        mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer);
        title = getTitle();

        // Set up the drawer.
        mNavigationDrawerFragment.setUp( R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));

        // Loaded before any PlaceholderFragment attaches, because onSectionAttached reads it
        // without a null check.
        serviceTypes = getResources().getStringArray(R.array.serviceType_normal);
        // A tapped notification forwards its message type through NotificationActivity.
        if (getIntent().getStringExtra("type") != null) notificationType = getIntent().getStringExtra("type");

        // Starts the chain of checks; the permission branch may end this instance and restart the
        // activity instead of continuing here.
        displayMainContent();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode){
        super.onMultiWindowModeChanged(isInMultiWindowMode);
    }

    // Callback received when a permissions request has been completed.
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // An empty grantResults array (a cancelled request) matches neither branch, so the
        // activity stays on the permission status text without restarting or finishing.
        if(requestCode == MY_PERMISSIONS_REQUEST_READ_PHONE_STATE && grantResults.length > 0) {
            // If request is cancelled, the result arrays are empty.
            boolean checkPermission = true;
            for(int i=0;i< grantResults.length;i++){
                if( grantResults[i] != PackageManager.PERMISSION_GRANTED ){
                    checkPermission = false;
                    break;
                }
            }
            // Starts a new MainActivity and finishes this one, so displayMainContent runs again
            // from onCreate with the permission now held; a refusal only shows a toast and closes
            // the activity.
            if ( checkPermission ) {
                Intent intent = new Intent();
                intent.setClass( this, MainActivity.class);
                startActivity(intent);
                finish();
            } else {
                Toast.makeText(this, "無法取得正確權限", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request and result codes are not checked, so a return from any screen started with
        // startActivityForResult rebuilds the drawer cards from the current login preferences, for
        // example after the member screen (code 9) or settings (code 8).
        SharedPreferences preferences = getSharedPreferences( "login_my319", MODE_PRIVATE);
        // Reload NavigationDrawer card content.
        mNavigationDrawerFragment.reloadList(preferences);

    }

    @Override
    public void onNavigationDrawerItemSelected(final int position) {

        // The handler is created on the UI thread, so the posted runnable runs there about 255 ms
        // after the tap; isRentHostMenu is read when the runnable runs, not when the item was
        // selected.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                menuItemAhead(position, mNavigationDrawerFragment.isRentHostMenu() );
            }
        }, 255);
    }

    /**
     * Returns true only when the availability result is SUCCESS. A user-resolvable error shows the
     * library's error dialog; any other error logs and calls finish(). In both failing cases the
     * method returns false.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if(googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            else{
                Log.i("GoogleServices:", "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Subtracting one turns the 1-based section number into a case label. Section 1 gives the
     * fixed title, and section 3 gives index 2, which is serviceTypes[2]. Any section outside 1 to
     * 6 leaves title unchanged.
     */
    public void onSectionAttached(int sectionNumber) {

        switch (sectionNumber - 1) {
            case 0:
                title = "Yes319!";
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                title = serviceTypes[sectionNumber - 1];
                break;
            default:
                break;
        }
    }

    // Custom actionbar title and style here.
    public void restoreActionBar() {
        // getSupportActionBar is non-null here because onCreate installed the toolbar with
        // setSupportActionBar before the options menu can be built.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    /**
     * Each stage writes its own status text to checkStatusTextView before it starts, so the label
     * shows how far start-up has got.
     */
    private void displayMainContent(){

        checkStatusTextView.setText("權限檢查中...");

        // A missing permission stops the chain here; it only resumes through the restart in
        // onRequestPermissionsResult.
        if ( ContextCompat.checkSelfPermission( this, Manifest.permission.READ_PHONE_STATE )
                != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions( this, new String[]{ Manifest.permission.READ_PHONE_STATE }, MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
        }else{
            checkStatusTextView.setText("網路檢查中...");
            // check network status
            if( NetworkStatusCheck.isNetworkConnected(this) ){

                // A false result is only logged, and the server status check below still runs.
                if( !checkPlayServices() ){
                    Log.i("GoogleServices", "No valid Google Play Services APK found.");
                }

                checkStatusTextView.setText("服務檢查中...");

                // The listener is the only continuation of start-up once the network is up, and
                // every path through it either reaches toHomeFragment or shows a blocking update
                // or maintenance dialog.
                CommonStatusCheckTask statusCheckTask = new CommonStatusCheckTask( this );
                statusCheckTask.setListener(new CommonStatusCheckTask.OnCommonStatusCheckCompleteListener() {
                    @Override
                    public void serviceStatusReturn(JSONObject responseJSON) {

                        // The defaults describe "not ready, no update", so a null response falls
                        // through to the maintenance dialog with the default message.
                        String status = "false";
                        String need_update = "false";
                        String inServiceLog = "目前服務無法正常使用，請稍後再試。";
                        String updateLog = "";
                        boolean isReadyForService = false;
                        boolean isNeedUpdate = false;
                        if( responseJSON != null ){

                            try {
                                // Check server status
                                if( responseJSON.has("status") ){
                                    status = responseJSON.getString("status");
                                }

                                if( responseJSON.has("need-update") ){
                                    need_update = responseJSON.getString("need-update");
                                }

                                // Any status other than "true" reads "log" as the message. If
                                // "log" is absent, getString throws, and the need-update parsing
                                // below is skipped. For example,
                                // {"status":"false","need-update":"true"} with no "log" leaves
                                // isNeedUpdate false.
                                if(status.equals("true")){
                                    // ready for service
                                    isReadyForService = true;
                                }else {
                                    inServiceLog = responseJSON.getString("log");
                                }

                                // updateLog is still empty at this point, so the same "log" field
                                // supplies both the update text and, when status is not "true",
                                // the in-service message.
                                if(need_update.equals("true")){
                                    isNeedUpdate = true;
                                    if( updateLog.equals("") )
                                        updateLog = responseJSON.getString("log");
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // These final copies let the anonymous login listener and the branches
                        // below use values fixed when the status response was parsed.
                        final String finalUpdateLog = updateLog;
                        final boolean updateFlag = isNeedUpdate;
                        final String finalInServiceLog = inServiceLog;
                        if( isReadyForService ){

                            checkStatusTextView.setText("會員檢查中...");

                            // Two stores are used: "login_my319" holds the login flag, userID, the
                            // stored md5 value and the member type, while the default preferences
                            // hold the FCM token and the default county.
                            final SharedPreferences preferences = getSharedPreferences( "login_my319", MODE_PRIVATE);
                            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                            final String FCM_Token = pref.getString("pref_FCM_TOKEN", "");

                            if(preferences.getBoolean("login", false)){
                                checkStatusTextView.setText("會員登入中...");
                                // Automatic login with the saved member credentials.
                                HashMap<String, String> params = new HashMap<>();
                                // The oldToken parameter is sent only when a token has been saved;
                                // an empty token sends cusid, password and deviceID alone.
                                if(!FCM_Token.equals("")) {
                                    params.put("oldToken", FCM_Token);
                                }
                                // A missing userID is sent as "0", and the saved "md5" value goes
                                // in the password parameter rather than any clear text.
                                params.put("cusid", preferences.getString("userID", "0") );
                                params.put("password", preferences.getString("md5", "") );
                                params.put("deviceID", DeviceStatus.getUniqueID(MainActivity.this) );
                                PostForLoginTask loginTask = new PostForLoginTask(MainActivity.this, params);
                                loginTask.setLoginCompleteListener(new PostForLoginTask.OnLoginCompleteListener() {
                                    @Override
                                    public void onLoginSucceedComplete(String response, JSONObject responseJSON) {
                                        if(responseJSON != null) {
                                            try {
                                                String userName = responseJSON.getString("XA03");
                                                mNavigationDrawerFragment.reloadList(preferences);
                                                Snackbar.make(mainBackground, "歡迎回來「" + userName + "」", Snackbar.LENGTH_LONG).show();

                                                // The verification warning is considered only when
                                                // XA06 is "2".
                                                if (responseJSON.getString("XA06").equals("2")) {
                                                    // Check verification status.
                                                    boolean showWarning = true;

                                                    // Check XA27
                                                    if (responseJSON.getString("XA27").equals("1")) {
                                                        // XA27 of "1" suppresses the warning. Otherwise a
                                                        // real XA26 date suppresses it only when that date
                                                        // is today, and XA26 of "0" or empty keeps the
                                                        // warning on.
                                                        showWarning = false;
                                                    }else{
                                                        // Check XA26
                                                        String submission_date = responseJSON.getString("XA26");
                                                        if(!submission_date.equals("0") && !submission_date.equals("")){
                                                            DateTimeObject dt = DateTimeObject.newInstance(submission_date);
                                                            showWarning = !dt.isToday();
                                                        }
                                                    }

                                                    if(showWarning){
                                                        // The dialog receives 0 by default. It receives 3
                                                        // when XA28 and XA29 form a date-time that parses
                                                        // (newInstance may return null) and has not yet
                                                        // passed.
                                                        int warningStatus = 0;
                                                        // Check the code's expiry: XA28 date, XA29 time.
                                                        DateTimeObject newDT = DateTimeObject.newInstance(responseJSON.getString("XA28"), responseJSON.getString("XA29"));
                                                        if( newDT!=null && !newDT.isPassed() ){
                                                            warningStatus = 3;
                                                        }
                                                        VerificationWarningDialogFragment verificationDialog = VerificationWarningDialogFragment.newInstance(MainActivity.this, warningStatus);
                                                        verificationDialog.show(getSupportFragmentManager(), "Dialog");
                                                    }
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        // These steps run whether or not the response could be
                                        // parsed, so a logged-in user always reaches the home
                                        // screen.
                                        progressBar.setVisibility(View.GONE);
                                        checkStatusTextView.setVisibility(View.GONE);
                                        toHomeFragment();

                                        // A pending update takes precedence: with updateFlag set,
                                        // the notification jump to the message list is skipped.
                                        if(updateFlag){// guide to update app.
                                            UpdateWarningDialogFragment newFragment = UpdateWarningDialogFragment.newInstance(finalUpdateLog);
                                            newFragment.show(getSupportFragmentManager(), "Dialog");
                                        }else {
                                            // All three must hold: the intent type is "2", the
                                            // login flag is still set and the stored member type
                                            // is "2".
                                            if (notificationType.equals("2") && preferences.getBoolean("login", false) &&
                                                    preferences.getString("type", "1").equals("2")) {
                                                toRentHostObjectMsgList();
                                            }
                                        }

                                        // An empty default county means none has been chosen yet,
                                        // so ChooseActivity opens with the extra 10; its return
                                        // goes through onActivityResult and reloads the drawer.
                                        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                        if( pref.getString("pref_default_county","").equals("") ){
                                            Intent intent = new Intent();
                                            intent.setClass(MainActivity.this, ChooseActivity.class);
                                            intent.putExtra("defaultCountyChoose", 10);
                                            startActivityForResult(intent, 0);
                                        }
                                    }

                                    @Override
                                    public void onLoginFailureComplete(String response, JSONObject responseJSON) {

                                        // response is compared without a null check; "2" gives the
                                        // blocked-account message and any other value the generic
                                        // login failure, and both cases continue to HomeFragment.
                                        if( response.equals("2") ){
                                            // the account is prohibited
                                            Snackbar.make(mainBackground, "帳號被封鎖", Snackbar.LENGTH_LONG).show();
                                        }else{
                                            Snackbar.make(mainBackground, "登入失敗", Snackbar.LENGTH_LONG).show();
                                        }

                                        progressBar.setVisibility(View.GONE);
                                        checkStatusTextView.setVisibility(View.GONE);
                                        toHomeFragment();
                                    }
                                });
                                loginTask.execute();
                            }else{

                                // The token request runs in the background, while the home screen
                                // below is shown without waiting for its result.
                                if( !FCM_Token.equals("") ){
                                    // Member logout but FCM token exist.
                                    MemberLogoutRecheck connectLogoutTask = new MemberLogoutRecheck();
                                    connectLogoutTask.execute();
                                }
                                progressBar.setVisibility(View.GONE);
                                checkStatusTextView.setVisibility(View.GONE);
                                toHomeFragment();

                                // In the logged-out path, the update dialog and the county chooser
                                // can both open; there is no notification jump here.
                                if ( updateFlag ) {
                                    // guide to update app.
                                    UpdateWarningDialogFragment newFragment = UpdateWarningDialogFragment.newInstance(finalUpdateLog);
                                    newFragment.show(getSupportFragmentManager(), "Dialog");
                                }
                                // Uses the default preferences read at the start of the ready
                                // branch, the same store the login path reads again.
                                if( pref.getString("pref_default_county","").equals("") ){// first-time execute need to choose default county.
                                    Intent intent = new Intent();
                                    intent.setClass(MainActivity.this, ChooseActivity.class);
                                    intent.putExtra("defaultCountyChoose", 10);
                                    startActivityForResult(intent, 0);
                                }
                            }

                        }else{
                            // This branch is reached when the server is not ready. updateFlag can
                            // only be true if the response parsed, so responseJSON is non-null
                            // inside the update check.
                            boolean showDialog = true;
                            String maintainLog = "目前服務無法正常使用，請稍後再試。";
                            if( updateFlag ) {
                                try {
                                    // A "type" of "version" shows the update dialog with true as
                                    // its second argument instead of the maintenance dialog; a
                                    // missing "type" throws, leaving showDialog true with the
                                    // default message.
                                    if( responseJSON.getString("type").equals("version") ){
                                        showDialog = false;
                                        UpdateWarningDialogFragment newFragment = UpdateWarningDialogFragment.newInstance(finalUpdateLog, true);
                                        newFragment.show(getSupportFragmentManager(), "Dialog");
                                    }else{
                                        maintainLog = responseJSON.getString("log");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }else{
                                maintainLog = finalInServiceLog;
                            }

                            if( showDialog ) {
                                MaintainDialogFragment maintainDialog = MaintainDialogFragment.newInstance(maintainLog);
                                maintainDialog.show(getSupportFragmentManager(), "Dialog");
                            }
                        }
                    }
                });
                statusCheckTask.taskExecute();
            }else{
                this.setNetworkAlert();
            }
        }
    }

    /**
     * Customer menus have no entries at positions 1 and 2, so any position above 0 is shifted by
     * two. Customer position 1 becomes 3 (home) and position 0 stays the member center. Rent-host
     * menus use positions as given.
     */
    private void menuItemAhead(int position, boolean isRentHostMenu){

        // Customize customer function menu tag.
        if( !isRentHostMenu ){
            if( position > 0 )
                position += 2;
        }

        switch (position){

            case 0:// MemberCentralActivity
                toMemberCenter();
                break;
            case 1:// RentHostObjectListActivity
                toRentHostObjectList();
                break;
            case 2:// RentObjectMsgListActivity
                toRentHostObjectMsgList();
                break;
            case 3:// HomeFragment
                toHomeFragment();
                break;
            case 4:// HouseActivity
                toHouseObjectList();
                break;
            case 5:// LandActivity
                toLandObjectList();
                break;
            case 6:// RentActivity
                toRentObjectList();
                break;
            case 7:// BuildActivity
                toBuildObjectList();
                break;
            case 8:// FavoriteActivity
                toFavoriteList();
                break;
            case 9:// OpinionsDialogFragment
                toOpinionsDialog();
                break;
            case 10:// SettingActivity
                toSetting();
                break;
            case 11:// AboutActivity
                toAbout();
                break;
            default:
                break;
        }
    }

    /**
     * Request code 9 is shared with toLoginButtonClick and the non-member fallback in
     * toFavoriteList.
     */
    public void toMemberCenter(){

        Intent intent = new Intent();
        intent.setClass(this, Member319Activity.class);
        startActivityForResult(intent, 9);
    }

    public void toRentHostObjectList() {

        Intent intent = new Intent();
        intent.setClass(this, Rent319Activity.class);
        startActivityForResult(intent,0);
    }

    public void toRentHostObjectMsgList() {

        Intent intent = new Intent();
        intent.setClass(this, RentObjectMsgListActivity.class);
        startActivityForResult(intent,0);
    }

    /**
     * Each call replaces the container with a new HomeFragment instance, so any state in the
     * previous one is discarded.
     */
    public void toHomeFragment(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.container, HomeFragment.newInstance()).commit();
    }

    // HouseActivity
    public void toHouseObjectList(){

        Intent intent = new Intent();
        intent.setClass(this, HouseActivity.class);
        startActivityForResult(intent, 0);
    }

    // LandActivity
    public void toLandObjectList(){

        Intent intent = new Intent();
        intent.setClass(this, LandActivity.class);
        startActivityForResult(intent,0);
    }

    // RentActivity
    public void toRentObjectList() {

        Intent intent = new Intent();
        intent.setClass(this, RentActivity.class);
        startActivityForResult(intent, 0);
    }

    // BuildActivity
    public void toBuildObjectList() {

        Intent intent = new Intent();
        intent.setClass(this, BuildActivity.class);
        startActivityForResult(intent,0);
    }

    /**
     * Member status comes from the login flag. A logged-in user opens FavoriteActivity with "type"
     * set to "favorite"; anyone else is sent to the member screen with request code 9.
     */
    public void toFavoriteList() {

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // Member Status Check.
        int status = onMemberFunctionButtonClick();
        if( status != NOT_MEMBER ) {
            // Go Favorite activity.
            bundle.putString("type", "favorite");
            intent.putExtras(bundle);
            intent.setClass(this, FavoriteActivity.class);
            startActivityForResult(intent, 0);
        }else{
            // Go Login activity.
            Intent memberIntent = new Intent();
            memberIntent.setClass(this, Member319Activity.class);
            startActivityForResult(memberIntent, 9);
        }
    }

    public void toRentHostObjects(){

        // member status check.
        onMemberFunctionButtonClick();
    }

    /**
     * Shows the same dialog as the action-bar opinions item.
     */
    public void toOpinionsDialog(){
        FragmentManager fm = getSupportFragmentManager();
        OpinionsDialogFragment opinionsDialog = OpinionsDialogFragment.newInstance();
        opinionsDialog.show(fm, "Dialog");
    }

    public void toSetting(){

        Intent intent = new Intent();
        intent.setClass(this, SettingActivity.class);
        startActivityForResult(intent, 8); // Setting enter request code is 8.
    }

    /**
     * Started without a result, so returning from the about screen does not reload the drawer.
     */
    public void toAbout(){

        Intent intent = new Intent();
        intent.setClass(this, AboutActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated and the action bar restyled only while the drawer is closed;
        // otherwise the superclass result is returned and nothing is inflated here.
        if (!mNavigationDrawerFragment.isDrawerOpen()) {
            // Only show items in the action bar relevant to this screen
            // if the drawer is not showing. Otherwise, let the drawer
            // decide what to show in the action bar.
            getMenuInflater().inflate(R.menu.main, menu);
            restoreActionBar();
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        // Handle action bar item clicks here.
        int id = menuItem.getItemId();

        // The three action-bar items open the same targets as drawer positions 9, 10 and 11.
        if (id == R.id.action_opinions) {
            FragmentManager fm = getSupportFragmentManager();
            OpinionsDialogFragment opinionsDialog = OpinionsDialogFragment.newInstance();
            opinionsDialog.show(fm, "Dialog");
            return true;
        }
        if(id == R.id.action_settings) {

            Intent intent = new Intent();
            intent.setClass(this, SettingActivity.class);
            startActivityForResult(intent, 8); // Setting enter request code is 8.
            return true;
        }

        if(id == R.id.action_about) {

            Intent intent = new Intent();
            intent.setClass(this, AboutActivity.class);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Because it is not cancelable, back presses and outside touches do not close the dialog; the
     * activity's positiveClick and negativeClick handle its callbacks.
     */
    private void setNetworkAlert(){

        InternetWarningDialogFragment mInternetWarningDialog = InternetWarningDialogFragment.newInstance();
        mInternetWarningDialog.setCancelable(false);
        mInternetWarningDialog.show(getSupportFragmentManager(), "Dialog");
    }

    /**
     * Returns the lowercase hex MD5 digest, or an empty string if the algorithm cannot be
     * obtained.
     */
    public static String MD5(String s) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        // Each char is cast to a byte, which keeps only its low eight bits before hashing.
        char[] ch = s.toCharArray();
        byte[] bytes = new byte[ch.length];
        for(int i = 0; i<ch.length; i++) {
            bytes[i] = (byte)ch[i];
        }
        byte[] digestByte = digest.digest(bytes);
        StringBuffer hexString = new StringBuffer();
        for (int i = 0; i < digestByte.length; i++) {
            // Masking with 0xff turns the signed byte into 0 to 255. A byte of -1 becomes 255,
            // which gives "ff", and a byte of 10 gets a leading zero and gives "0a". The result is
            // therefore always two hex digits per byte, 32 in all.
            int j = digestByte[i] & 0xff;
            if (j < 16) {
                hexString.append("0");
            }
            hexString.append(Integer.toHexString(j));
        }
        return hexString.toString();
    }

    /**
     * Reports membership purely from the saved login flag; no server check is made here.
     */
    @Override
    public int onMemberFunctionButtonClick() {
        // member status check.
        SharedPreferences preferences = getSharedPreferences("login_my319", MODE_PRIVATE);
        if(preferences.getBoolean("login", false)){
            return NORMAL_MEMBER;
        }else{
            return NOT_MEMBER;
        }
    }

    @Override
    public void toLoginButtonClick() {
        Intent intent = new Intent();
        intent.setClass(this, Member319Activity.class);
        startActivityForResult(intent, 9);
    }

    // Retry: restart this activity.
    @Override
    public void positiveClick() {
        // Retrying restarts the activity rather than rerunning displayMainContent in place, so the
        // whole check sequence starts again from onCreate.
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void negativeClick() {
        finish();
    }

    /**
     * Carries a section number in its arguments and reports it to the hosting MainActivity on
     * attach, which updates the stored title.
     */
    public static class PlaceholderFragment extends Fragment {

        private static final String ARG_SECTION_NUMBER = "section_number";

        public PlaceholderFragment() {
        }

        /**
         * Storing the number in the arguments bundle lets it survive fragment recreation, because
         * onAttach reads it back from there.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {

            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            View rootView = inflater.inflate(R.layout.fragment_main, container, false);

            return rootView;
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            // Only a MainActivity host is told the section number; any other host is ignored.
            if (context instanceof MainActivity) {
                ((MainActivity) context).onSectionAttached(
                        getArguments().getInt(ARG_SECTION_NUMBER));
            }
        }
    }

    /**
     * Being an inner class, the task uses the activity's application context and resources from
     * its background thread.
     */
    class MemberLogoutRecheck extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... voids) {

            String result = new String("");
            HttpURLConnection connection = null;
            try {
                // get FCM Token from SharePreference.
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                String FCM_Token = pref.getString("pref_FCM_TOKEN", "");

                // Get app package name for registration.
                String app_package = getApplicationContext().getPackageName();

                // The request URL joins the server base and FCM_register string resources, then
                // appends the saved token, the platform and the package name as query parameters.
                URL url = new URL( getResources().getString(R.string.Server_URL )
                        + getResources().getString(R.string.FCM_register)
                        + "?oldToken=" + FCM_Token
                        + "&platform=Android"
                        + "&package=" + app_package );

                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.connect();

                int responseCode = connection.getResponseCode();
                // The body is read only on HTTP 200; any other status returns an empty result.
                if(responseCode == HttpURLConnection.HTTP_OK){

                    BufferedReader bufReader = new BufferedReader( new InputStreamReader(connection.getInputStream()) );

                    String line = bufReader.readLine();
                    while( line != null ){
                        result += line;
                        line = bufReader.readLine();
                    }
                    bufReader.close();
                }
            }catch (Exception ignored){

            }finally {
                connection.disconnect();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Any reply other than "0" is logged at error level, and that includes the empty
            // string returned after a failure or a non-200 status.
            if( !result.equals("0") )
                Log.e("mem", result);
        }
    }
}
