/*
 * Shows property listings of one kind (house, land, rental or new build, chosen by the "type"
 * extra) as clustered markers on a Google Map, and lets the user filter them by area, price range
 * and ground-size range. Once the map is ready and location permission is held, displayMainContent
 * wires up the cluster manager and the camera listeners. Each time the camera comes to rest, a
 * Timer posts to MapIdleDetectHandler, which reverse-geocodes the map center to a postal code and
 * starts MapListStreamTask to fetch and redraw the listings. Tapping a marker or a cluster fills a
 * card or a list, and a click on either opens DetailActivity. Filters live in a main and a temp
 * SharedPreferences file per type, and every refresh reads nowTownship, nowVisibleRegion, nowZoom
 * and the price and ground bounds.
 */
package com.jalririo.dongshanriver.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.jalririo.dongshanriver.R;
import com.jalririo.dongshanriver.application.DongshanRiver;
import com.jalririo.dongshanriver.fragment.GeneralTextDialogFragment;
import com.jalririo.dongshanriver.tools.DeviceStatus;
import com.jalririo.dongshanriver.tools.MapListItem;
import com.jalririo.dongshanriver.veiws.GlideApp;
import com.jalririo.dongshanriver.veiws.HouseViewAdapter;
import com.jalririo.dongshanriver.veiws.MapListItemRenderer;
import com.jalririo.dongshanriver.veiws.RoundedCornersTransformation;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own OnMapReadyCallback, so the map is handed back to onMapReady. It also receives
 * the permission results that decide whether displayMainContent runs at all.
 */
public class MapListActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback, OnMapReadyCallback {

    //Phone state permission code.
    private static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 2;
    /**
     * Selector codes passed to openSearchArea and switched on twice there: once to choose the list
     * or picker layer, and once, at animation start, to fill that layer.
     */
    private final int COUNTY_SELECT = 0;
    private final int TOWNSHIP_SELECT = 1;
    private final int PRICE_SELECT = 2;
    private final int GROUND_SELECT = 3;
    private final int OTHER_SELECT = 4;
    //Views
    LinearLayout topBar, listViewLayer, pickerLayer, mapLoadingCard, mapInformationCard, objectInformationLayout, searchArea;
    Button countyButton, townshipButton, priceButton, groundButton;
    TextView countyTextView, townshipTextView, priceTextView, groundTextView;
    TextView objectNameTextView, objectCountyTextView, objectGroundTextView, objectPriceTextView;
    ImageView informationButton, objectImageView;
    ProgressBar mapProgress, imageProgress;
    RelativeLayout objectCard, objectListCard;
    ImageButton closeObjectButton, closeSearchButton;
    ListView objectListView, countyListView, townshipListView;
    Button searchOkButton;
    //others
    String type, defaultCounty;

    //Permission code.
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 1;
    //Fragment
    public static FragmentManager fragmentManager;
    /**
     * Set only in onMapReady. Every method that touches the map assumes it is already set, except
     * handlerGeocoder(String) and the layout callback, which check it for null.
     */
    private GoogleMap mMap;
    private View mapView;
    private FusedLocationProviderClient mFusedLocationClient;
    //GPS
    private LocationManager locationManager;
    /**
     * Created together with locationManager in onResume and dropped in onStop. displayMainContent
     * registers it for GPS updates on whatever manager exists at that moment.
     */
    private LocationListener locationListener;
    //Map variables
    private LatLng nowCenter;
    /**
     * Bounds sent with each listing request. It is read in displayMainContent and replaced by
     * MapIdleDetectHandler whenever the camera settles, so filter changes reuse the last settled
     * view.
     */
    private VisibleRegion nowVisibleRegion;
    /**
     * Starts at 16 in displayMainContent and follows every camera move. Later programmatic camera
     * moves and each listing request use the current value, so a user's zoom level carries over.
     */
    private float nowZoom;
    /**
     * Both are filled from a reverse-geocoded postal code in handlerGeocoder(LatLng): nowTownship
     * holds its first three characters and nowCounty the county code derived from them. Both stay
     * null until the first successful lookup.
     */
    private String nowTownship, nowCounty;
    /**
     * Filter bounds as keys taken from the resource key arrays. An empty string means no limit on
     * that side, both in the labels built by unlimitConversion and in the query built by
     * urlRefresh.
     */
    String priceUp, priceDown, groundUp, groundDown;
    NumberPicker upperPicker, lowerPicker;
    //Cluster
    private ClusterManager<MapListItem> mClusterManager;
    //Map check idler Timers
    private TimerTask detectorTask;
    /**
     * Owned by the camera listeners. A move start cancels it, and an idle creates a fresh one only
     * when detectorTask is null.
     */
    private Timer detectorTimer;
    /**
     * Created lazily on the first camera move start, which is a main-thread callback, so the
     * Handler binds to the main looper and the Timer thread can hand the idle signal back to the
     * UI thread.
     */
    private Handler handler;
    /**
     * Set on camera move start and cleared by the timer task once it reports idle. A timer started
     * by an idle that was not preceded by a move finds this false and never reports.
     */
    private boolean isRunning = false;
    /**
     * Counts timer ticks since the last move. The report fires when it reaches 1, which is the
     * first tick after the idle.
     */
    private int sec = 0;
    /**
     * The single listing shown in the object card, compared by reference so that a second tap on
     * the same marker closes the card. At most one of this and nowDisplayList is non-null after
     * any tap handler.
     */
    private JSONObject nowDisplayObject = null;
    /**
     * Listings shown in the cluster list, in adapter row order. The row click handler indexes it
     * by position, and compareNowObjectsArrayList uses it to tell a repeat tap on the same
     * cluster.
     */
    private ArrayList<JSONObject> nowDisplayList = null;
    //Preferences
    SharedPreferences mainPreferences, tempPreferences;

    /**
     * Binds every view, requests the map asynchronously and loads the saved filters for this
     * listing type. The map-dependent setup waits for onMapReady.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in a static field, so it always holds the manager of the most recently created
        // instance of this activity.
        fragmentManager = getSupportFragmentManager();
        setContentView(R.layout.object_map_list);
        this.setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

        // The launching Intent must carry extras with a "type" string. Without them, getExtras
        // returns null and the next line throws.
        Bundle bundle = getIntent().getExtras();
        type = bundle.getString("type");

        topBar = (LinearLayout) findViewById(R.id.topBar);
        listViewLayer = (LinearLayout)findViewById(R.id.listViewLayer);
        pickerLayer = (LinearLayout)findViewById(R.id.pickerLayer);
        informationButton = (ImageView) findViewById(R.id.informationButton);
        countyButton = (Button) findViewById(R.id.countyButton);
        townshipButton = (Button) findViewById(R.id.townshipButton);
        priceButton = (Button) findViewById(R.id.priceButton);
        groundButton = (Button) findViewById(R.id.groundButton);
        mapLoadingCard = (LinearLayout) findViewById(R.id.mapLoadingCard);
        mapProgress = (ProgressBar) findViewById(R.id.mapProgress);
        mapInformationCard = (LinearLayout) findViewById(R.id.mapInformationCard);
        countyTextView = (TextView) findViewById(R.id.countyTextView);
        townshipTextView = (TextView) findViewById(R.id.townshipTextView);
        priceTextView = (TextView) findViewById(R.id.priceTextView);
        groundTextView = (TextView) findViewById(R.id.groundTextView);
        objectInformationLayout = (LinearLayout) findViewById(R.id.objectInformationArea);
        objectCard = (RelativeLayout) findViewById(R.id.objectCard);
        objectListCard = (RelativeLayout) findViewById(R.id.objectListCard);
        closeObjectButton = (ImageButton) findViewById(R.id.objectClose);
        objectListView = (ListView) findViewById(R.id.objectListView);
        searchOkButton = (Button)findViewById(R.id.OK);
        closeSearchButton = (ImageButton)findViewById(R.id.close);
        searchArea = (LinearLayout) findViewById(R.id.searchArea);
        countyListView = (ListView)findViewById(R.id.listView_0);
        townshipListView = (ListView)findViewById(R.id.listView_1);
        upperPicker = (NumberPicker)findViewById(R.id.numberPicker_0);
        lowerPicker = (NumberPicker)findViewById(R.id.numberPicker_1);
        imageProgress = (ProgressBar) findViewById(R.id.progress);
        objectImageView = (ImageView) findViewById(R.id.img);
        objectNameTextView = (TextView) findViewById(R.id.title);
        objectCountyTextView = (TextView) findViewById(R.id.county);
        objectGroundTextView = (TextView) findViewById(R.id.ground);
        objectPriceTextView = (TextView) findViewById(R.id.price);

        //Init map view.
        mapFragment.getMapAsync(this);
        // The fragment's root view is kept so that the layout callback in displayMainContent can
        // search inside it for the map's own button views.
        mapView = mapFragment.getView();

        // Used once, in displayMainContent, to read the last known position for the first camera
        // placement.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        //SharedPreference
        if (type.equals("HD")){//房屋
            mainPreferences = getSharedPreferences("searchPreFile_house", MODE_PRIVATE);
            tempPreferences = getSharedPreferences("temp_searchPreFile_house", MODE_PRIVATE);
        } else if (type.equals("HF")) {//土地
            mainPreferences = getSharedPreferences("searchPreFile_land", MODE_PRIVATE);
            tempPreferences = getSharedPreferences("temp_searchPreFile_land", MODE_PRIVATE);
        } else if (type.equals("HI")) {//租屋
            mainPreferences = getSharedPreferences("searchPreFile_rent", MODE_PRIVATE);
            tempPreferences = getSharedPreferences("temp_searchPreFile_rent", MODE_PRIVATE);
        } else{//新建案
            mainPreferences = getSharedPreferences("searchPreFile_build", MODE_PRIVATE);
            tempPreferences = getSharedPreferences("temp_searchPreFile_build", MODE_PRIVATE);
        }
        // The saved bounds become the picker positions and labels. An absent key yields "", which
        // means no limit.
        priceUp = mainPreferences.getString("priceUp", "");
        priceDown = mainPreferences.getString("priceDown", "");
        // Ground bounds are stored under "grandUp" and "grandDown". The same spelling is used when
        // the pickers save them and when the filters are reloaded after a clear, so all three
        // places must change together.
        groundUp = mainPreferences.getString("grandUp", "");
        groundDown = mainPreferences.getString("grandDown", "");
        // Both labels are filled before the map is ready, so they show the saved filters while the
        // map is still loading.
        updatePriceTextView();
        updateGroundTextView();

        closeSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSearchArea();
            }
        });
        informationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mapInformationCard.getVisibility() == View.VISIBLE){
                    closeInfoArea();
                } else {
                    openInfoArea();
                }
            }
        });
        countyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearchArea(COUNTY_SELECT);
            }
        });
        townshipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearchArea(TOWNSHIP_SELECT);
            }
        });
        priceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearchArea(PRICE_SELECT);
            }
        });
        groundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearchArea(GROUND_SELECT);
            }
        });

        closeObjectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeObjectCard();
            }
        });
    }

    /**
     * Called once by getMapAsync. It disables the map toolbar and starts the main content only
     * after permissions are confirmed.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.getUiSettings().setMapToolbarEnabled(false);

        // Content is shown at once only when fine location, coarse location and phone state are
        // all granted. Otherwise the two location permissions are requested, and
        // onRequestPermissionsResult decides whether to continue.
        int fineLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int coarseLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        int phonePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        if(fineLocationPermission == PackageManager.PERMISSION_GRANTED && coarseLocationPermission == PackageManager.PERMISSION_GRANTED && phonePermission == PackageManager.PERMISSION_GRANTED){
            displayMainContent();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
        }
    }

    /**
     * The action bar title depends on type, which onCreate has already set by the time the menu is
     * built.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.requirement, menu);
        restoreActionBar();
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Home returns RESULT_OK and closes the screen. The clear action resets every filter for this
     * type and reloads the listings.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                setResult(RESULT_OK);
                finish();
                return true;
            case R.id.action_requirement_clear:
                clearRequirement();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Unregisters the GPS listener and drops both objects, so the next onResume builds new ones.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
        locationListener = null;
        locationManager = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // An idle before any move keeps its Timer running; leaving the screen ends it.
        if (detectorTimer != null) detectorTimer.cancel();
    }

    /**
     * Only creates the manager and listener. Registration for updates happens in
     * displayMainContent.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (locationManager == null) {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            locationListener = new yes319LocationListener();
        }
    }

    /**
     * Location request: any denied entry shows a toast and closes the screen, and all granted
     * entries start the main content. Phone-state request: shows a toast once per denied entry and
     * nothing else, so the user has to tap the listing again after granting. An empty result
     * array, as from a cancelled dialog, does nothing for either code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_PERMISSIONS_REQUEST_LOCATION && grantResults.length > 0) {
            boolean isPermissionError = false;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    isPermissionError = true;
                    break;
                }
            }
            if (!isPermissionError) {
                displayMainContent();
            } else {
                Toast.makeText(this, "無法取得正確權限", Toast.LENGTH_SHORT).show();
                finish();
            }
        }

        if (requestCode == MY_PERMISSIONS_REQUEST_READ_PHONE_STATE && grantResults.length > 0) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "無法取得正確權限", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Runs once permissions are settled. It creates the cluster manager and its tap handlers,
     * installs the camera listeners that drive idle detection, places the camera, starts GPS
     * updates, moves the location and compass buttons under the top bar, and clamps the zoom.
     */
    void displayMainContent() {

        // Initial zoom for the first camera placement. The zoom preferences set at the end of this
        // method keep later values between 14 and 20.
        nowZoom = 16.0f;
        // Captured before any camera move, so a filter change made before the first idle still has
        // bounds to send.
        nowVisibleRegion = mMap.getProjection().getVisibleRegion();

        //Cluster initialize
        mClusterManager = new ClusterManager<>(this, mMap);
        // The renderer is bound to both the map and the manager, and the manager then routes every
        // draw through it.
        MapListItemRenderer renderer = new MapListItemRenderer(this, mMap, mClusterManager);
        mClusterManager.setRenderer(renderer);
        // Tapping a cluster toggles the bottom list. A new or different set of listings is
        // rendered, and tapping the same set again, compared item by item by reference, slides the
        // list out.
        mClusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<MapListItem>() {
            @Override
            public boolean onClusterClick(Cluster<MapListItem> cluster) {
                // Clusters are always at least one item, so nowItems is never empty when compared
                // against the previous list.
                if(cluster != null && cluster.getSize() > 0) {
                    final int count = cluster.getSize();
                    final MapListItem[] items = new MapListItem[count];
                    Collection<MapListItem> itemCollection = cluster.getItems();
                    itemCollection.toArray(items);
                    //比對結果與上次不同時重新繪製
                    if (!compareNowObjectsArrayList(nowDisplayList, items)) {
                        //繪製資料
                        nowDisplayList = new ArrayList<>();
                        // Six parallel lists feed HouseViewAdapter, one entry per row: image URL,
                        // title, county plus township, ground, price, and a zero per item.
                        ArrayList<String> imageUrls = new ArrayList<>();
                        ArrayList<String> names = new ArrayList<>();
                        ArrayList<String> locations = new ArrayList<>();
                        ArrayList<String> grounds = new ArrayList<>();
                        ArrayList<String> prices = new ArrayList<>();
                        ArrayList<Integer> dels = new ArrayList<>();
                        // nowDisplayList and dels get their entry before the try block, so every
                        // cluster item is appended to both even when a field lookup throws.
                        for (int i = 0; i < count; i++) {
                            JSONObject item = items[i].getObject();
                            nowDisplayList.add(item);
                            dels.add(0);
                            try {
                                //Initialize images.
                                String imageURL = getResources().getString(R.string.Server) + "images/left/" + "no_photo_1.png";
                                // A non-empty photo field replaces the default no-photo URL with
                                // an upload path. New builds use the fixed segment "k3" in place
                                // of their HH01 value; the other types use their 01, 02 and 03
                                // fields.
                                if (!item.getString(type + "31").equals("")) {
                                    if (type.equals("HH")) {
                                        //HH
                                        imageURL = getResources().getString(R.string.Server)
                                                + "upload/IHOUSE/"
                                                + "k3" + "/"
                                                + item.getString("HH02") + "/"
                                                + item.getString("HH03") + "/"
                                                + item.getString("HH31");
                                    } else {
                                        //HD,HF,HI
                                        imageURL = getResources().getString(R.string.Server)
                                                + "upload/IHOUSE/"
                                                + item.getString(type + "01") + "/"
                                                + item.getString(type + "02") + "/"
                                                + item.getString(type + "03") + "/"
                                                + item.getString(type + "31");
                                    }
                                }

                                imageUrls.add(imageURL);
                                String title = item.getString(type + "05");
                                names.add(title);
                                // Field codes differ per type. For example, a house row shows HD08
                                // with 坪 as ground, HD12 with 萬 as price, and the names of county
                                // HD01 and township HD63. Rentals price from HI63 in 元 and take
                                // the township from HI65.
                                if (type.equals("HD")) {
                                    //House
                                    grounds.add(item.getString("HD08") + "坪");
                                    prices.add(item.getString("HD12") + "萬");
                                    String county = DongshanRiver.countyCodeToName(item.getString("HD01"));
                                    String township = DongshanRiver.townshipCodeToName(item.getString("HD63"));
                                    String location = county + " " + township;
                                    locations.add(location);
                                } else if (type.equals("HF")) {
                                    //Land
                                    grounds.add(item.getString("HF16") + "坪");
                                    prices.add(item.getString("HF15") + "萬");
                                    String county = DongshanRiver.countyCodeToName(item.getString("HF01"));
                                    String township = DongshanRiver.townshipCodeToName(item.getString("HF63"));
                                    String location = county + " " + township;
                                    locations.add(location);
                                } else if (type.equals("HI")) {
                                    //Rent
                                    grounds.add(item.getString("HI08") + "坪");
                                    prices.add(item.getString("HI63") + "元");
                                    String county = DongshanRiver.countyCodeToName(item.getString("HI01"));
                                    String township = DongshanRiver.townshipCodeToName(item.getString("HI65"));
                                    String location = county + " " + township;
                                    locations.add(location);
                                } else {
                                    //New build
                                    grounds.add(item.getString("HH11") + "坪起");
                                    // When HH148 is "9", the price text becomes the fixed label
                                    // 價格未定 instead of HH09 with 萬起.
                                    if (!item.getString("HH148").equals("9")) {
                                        prices.add(item.getString("HH09") + "萬起");
                                    } else {
                                        prices.add("價格未定");
                                    }
                                    String county = DongshanRiver.countyCodeToName(item.getString("HH01"));
                                    String township = DongshanRiver.townshipCodeToName(item.getString("HH63"));
                                    String location = county + " " + township;
                                    locations.add(location);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // The single-object card is cleared first, so only the list card is
                        // visible when the layout animates in.
                        nowDisplayObject = null;
                        objectCard.setVisibility(View.GONE);
                        HouseViewAdapter houseViewAdapter = new HouseViewAdapter(MapListActivity.this, imageUrls, names, locations, grounds, prices, dels);
                        objectListView.setAdapter(houseViewAdapter);
                        // The row click listener is attached only when the cut-in animation ends,
                        // so taps on rows while the list is sliding in are ignored.
                        Animation animation = AnimationUtils.loadAnimation(MapListActivity.this, R.anim.map_list_item_cutin);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                objectListView.setOnItemClickListener(null);
                                objectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // Opening details needs READ_PHONE_STATE, because the URL
                                        // includes the device id. Without it the user sees a toast
                                        // and the permission is requested with code 2, and the tap
                                        // is not replayed.
                                        if (ActivityCompat.checkSelfPermission(MapListActivity.this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                                            JSONObject jsonObject = nowDisplayList.get(position);
                                            // Falls back to "0" unless the login preferences say
                                            // the user is logged in.
                                            String userID = "0";
                                            SharedPreferences myLogin = getSharedPreferences("login_my319", MODE_PRIVATE);
                                            if (myLogin.getBoolean("login", false)) {
                                                userID = myLogin.getString("userID", "0");
                                            }

                                            Bundle bundle = new Bundle();
                                            Intent intentDetail = new Intent();
                                            // The detail endpoint is chosen by type. Unknown types
                                            // use the new-build path, as everywhere else in this
                                            // class.
                                            String Server = getResources().getString(R.string.Server_URL);
                                            String URL;
                                            if (type.equals("HD")) {
                                                URL = Server + getResources().getString(R.string.house_json);
                                            } else if (type.equals("HF")) {
                                                URL = Server + getResources().getString(R.string.land_json);
                                            } else if (type.equals("HI")) {
                                                URL = Server + getResources().getString(R.string.rent_json);
                                            } else { //New Build
                                                URL = Server + getResources().getString(R.string.build_json);
                                            }
                                            // Query parameters come from the listing's 01 to 04
                                            // fields, plus the user id, the device id and an
                                            // optional "bid". A missing field ends the try block
                                            // early, leaving the URL partly built and the bundle
                                            // partly filled.
                                            try {
                                                URL += "?A1=" + jsonObject.getString(type + "01");
                                                URL += "&companyCode=" + jsonObject.getString(type + "02");
                                                URL += "&sellerCode=" + jsonObject.getString(type + "03");
                                                URL += "&ID=" + jsonObject.getString(type + "04");
                                                URL += "&userID=" + userID;
                                                URL += "&deviceID=" + DeviceStatus.getUniqueID(MapListActivity.this);
                                                if (jsonObject.has("bid")) {
                                                    URL += "&bid=" + jsonObject.getString("bid");
                                                }
                                                // DetailActivity receives the 00 to 04 fields under
                                                // bare keys "00" to "04", together with "map"=true.
                                                bundle.putString("00", jsonObject.getString(type + "00"));
                                                bundle.putString("01", jsonObject.getString(type + "01"));
                                                bundle.putString("02", jsonObject.getString(type + "02"));
                                                bundle.putString("03", jsonObject.getString(type + "03"));
                                                bundle.putString("04", jsonObject.getString(type + "04"));
                                                bundle.putBoolean("map", true);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            // TYPE encodes the listing kind as HD→0, HF→1, HI→2,
                                            // and 3 for anything else.
                                            bundle.putString("URL", URL);
                                            if (type.equals("HD")) {
                                                bundle.putInt("TYPE", 0);
                                            } else if (type.equals("HF")) {
                                                bundle.putInt("TYPE", 1);
                                            } else if (type.equals("HI")) {
                                                bundle.putInt("TYPE", 2);
                                            } else { //New Build
                                                bundle.putInt("TYPE", 3);
                                            }
                                            intentDetail.putExtras(bundle);
                                            intentDetail.setClass(MapListActivity.this, DetailActivity.class);
                                            startActivityForResult(intentDetail, 0);
                                        } else {
                                            Toast.makeText(MapListActivity.this, "需要正確的權限", Toast.LENGTH_SHORT).show();
                                            // Request code 2 routes the answer to the phone-state
                                            // branch of onRequestPermissionsResult, which only
                                            // reports denials.
                                            ActivityCompat.requestPermissions(MapListActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE}, MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        // The animation is started before the views are made visible, so the
                        // cut-in runs on the views as they appear.
                        objectInformationLayout.startAnimation(animation);
                        objectListCard.setVisibility(View.VISIBLE);
                        objectInformationLayout.setVisibility(View.VISIBLE);
                    } else {
                        // The same cluster tapped again: the list state and row clicks are cleared
                        // at once, and the views are hidden and the map padding reset only after
                        // the cut-out animation ends.
                        nowDisplayList = null;
                        objectListView.setOnItemClickListener(null);
                        Animation animation = AnimationUtils.loadAnimation(MapListActivity.this, R.anim.map_list_item_cutout);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                objectListCard.setVisibility(View.GONE);
                                objectInformationLayout.setVisibility(View.GONE);
                                mMap.setPadding(0,0,0,0);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        objectInformationLayout.startAnimation(animation);
                    }
                }
                // Returning false leaves the map's default marker-click handling in place.
                return false;
            }
        });
        // Tapping a single marker toggles the object card. A different listing object fills the
        // card and hides the list card, and the same object, by reference, closes the card.
        mClusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<MapListItem>() {
            @Override
            public boolean onClusterItemClick(MapListItem mapListItem) {
                JSONObject object = mapListItem.getObject();
                if (object != null) {
                    // Reference comparison: a listing reloaded by a refresh is a new JSONObject,
                    // so tapping it again after a refresh opens the card instead of closing it.
                    if (nowDisplayObject != object) {
                        nowDisplayObject = object;
                        nowDisplayList = null;
                        objectListCard.setVisibility(View.GONE);
                        try {
                            objectNameTextView.setText(object.getString(type + "05"));
                            //Initialize images.
                            String imageURL = getResources().getString(R.string.Server) + "images/left/" + "no_photo_1.png";
                            // Image URL rules are the same as in the cluster list: default
                            // no-photo image, or an upload path when the 31 field is non-empty.
                            if (!object.getString(type + "31").equals("")) {
                                if (type.equals("HH")) {
                                    //HH
                                    imageURL = getResources().getString(R.string.Server)
                                            + "upload/IHOUSE/"
                                            + "k3" + "/"
                                            + object.getString("HH02") + "/"
                                            + object.getString("HH03") + "/"
                                            + object.getString("HH31");
                                } else {
                                    //HD,HF,HI
                                    imageURL = getResources().getString(R.string.Server)
                                            + "upload/IHOUSE/"
                                            + object.getString(type + "01") + "/"
                                            + object.getString(type + "02") + "/"
                                            + object.getString(type + "03") + "/"
                                            + object.getString(type + "31");
                                }
                            }
                            // Image is fetched without disk or memory caching, so each open
                            // downloads it again. On failure Glide shows the launcher icon as the
                            // error image.
                            GlideApp.
                                    with(MapListActivity.this).
                                    load(imageURL).
                                    apply(new RequestOptions().transforms(new RoundedCornersTransformation(MapListActivity.this, 8,0))).
                                    listener(new RequestListener<Drawable>() {
                                        @Override
                                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                            // The progress view is shown on failure and hidden on
                                            // success. Returning false in both cases lets Glide go
                                            // on and set the error or loaded drawable.
                                            imageProgress.setVisibility(View.VISIBLE);
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                            imageProgress.setVisibility(View.INVISIBLE);
                                            return false;
                                        }
                                    }).
                                    diskCacheStrategy(DiskCacheStrategy.NONE).
                                    skipMemoryCache(true).
                                    error(R.mipmap.ic_launcher).
                                    into(objectImageView);
                            // Fills the card with the same per-type fields and units as the
                            // cluster list rows.
                            if(type.equals("HD")){
                                //House
                                objectGroundTextView.setText(object.getString("HD08") + "坪");
                                objectPriceTextView.setText(object.getString("HD12") + "萬");
                                String county = DongshanRiver.countyCodeToName(object.getString("HD01"));
                                String township = DongshanRiver.townshipCodeToName(object.getString("HD63"));
                                String location = county + " " + township;
                                objectCountyTextView.setText(location);
                            } else if(type.equals("HF")){
                                //Land
                                objectGroundTextView.setText(object.getString("HF16") + "坪");
                                objectPriceTextView.setText(object.getString("HF15") + "萬");
                                String county = DongshanRiver.countyCodeToName(object.getString("HF01"));
                                String township = DongshanRiver.townshipCodeToName(object.getString("HF63"));
                                String location = county + " " + township;
                                objectCountyTextView.setText(location);
                            } else if(type.equals("HI")){
                                //Rent
                                objectGroundTextView.setText(object.getString("HI08") + "坪");
                                objectPriceTextView.setText(object.getString("HI63") + "元");
                                String county = DongshanRiver.countyCodeToName(object.getString("HI01"));
                                String township = DongshanRiver.townshipCodeToName(object.getString("HI65"));
                                String location = county + " " + township;
                                objectCountyTextView.setText(location);
                            } else {
                                //New build
                                objectGroundTextView.setText(object.getString("HH11") + "坪起");
                                if(!object.getString("HH148").equals("9")) {
                                    objectPriceTextView.setText(object.getString("HH09") + "萬起");
                                } else {
                                    objectPriceTextView.setText("價格未定");
                                }
                                String county = DongshanRiver.countyCodeToName(object.getString("HH01"));
                                String township = DongshanRiver.townshipCodeToName(object.getString("HH63"));
                                String location = county + " " + township;
                                objectCountyTextView.setText(location);
                            }

                            // As with the list rows, the card's click listener is attached only
                            // after the cut-in animation ends.
                            Animation animation = AnimationUtils.loadAnimation(MapListActivity.this, R.anim.map_list_item_cutin);
                            animation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    objectCard.setOnClickListener(null);
                                    objectCard.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Same detail launch as the list rows, built from the
                                            // tapped object's fields.
                                            if (ActivityCompat.checkSelfPermission(MapListActivity.this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                                                String userID = "0";
                                                SharedPreferences myLogin = getSharedPreferences("login_my319", MODE_PRIVATE);
                                                if (myLogin.getBoolean("login", false)) {
                                                    userID = myLogin.getString("userID", "0");
                                                }

                                                Bundle bundle = new Bundle();
                                                Intent intentDetail = new Intent();
                                                String Server = getResources().getString(R.string.Server_URL);
                                                String URL;
                                                if (type.equals("HD")) {
                                                    URL = Server + getResources().getString(R.string.house_json);
                                                } else if (type.equals("HF")) {
                                                    URL = Server + getResources().getString(R.string.land_json);
                                                } else if (type.equals("HI")) {
                                                    URL = Server + getResources().getString(R.string.rent_json);
                                                } else { //New Build
                                                    URL = Server + getResources().getString(R.string.build_json);
                                                }
                                                try {
                                                    URL += "?A1=" + object.getString(type + "01");
                                                    URL += "&companyCode=" + object.getString(type + "02");
                                                    URL += "&sellerCode=" + object.getString(type + "03");
                                                    URL += "&ID=" + object.getString(type + "04");
                                                    URL += "&userID=" + userID;
                                                    URL += "&deviceID=" + DeviceStatus.getUniqueID(MapListActivity.this);
                                                    if (object.has("bid")) {
                                                        URL += "&bid=" + object.getString("bid");
                                                    }
                                                    bundle.putString("00", object.getString(type + "00"));
                                                    bundle.putString("01", object.getString(type + "01"));
                                                    bundle.putString("02", object.getString(type + "02"));
                                                    bundle.putString("03", object.getString(type + "03"));
                                                    bundle.putString("04", object.getString(type + "04"));
                                                    bundle.putBoolean("map", true);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                bundle.putString("URL", URL);
                                                if (type.equals("HD")) {
                                                    bundle.putInt("TYPE", 0);
                                                } else if (type.equals("HF")) {
                                                    bundle.putInt("TYPE", 1);
                                                } else if (type.equals("HI")) {
                                                    bundle.putInt("TYPE", 2);
                                                } else { //New Build
                                                    bundle.putInt("TYPE", 3);
                                                }
                                                intentDetail.putExtras(bundle);
                                                intentDetail.setClass(MapListActivity.this, DetailActivity.class);
                                                startActivityForResult(intentDetail, 0);
                                            } else {
                                                Toast.makeText(MapListActivity.this, "需要正確的權限", Toast.LENGTH_SHORT).show();
                                                ActivityCompat.requestPermissions(MapListActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE}, MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                            objectInformationLayout.startAnimation(animation);
                            objectCard.setVisibility(View.VISIBLE);
                            objectInformationLayout.setVisibility(View.VISIBLE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Second tap on the same marker: the card slides out, and the map padding
                        // is reset at the end of the animation.
                        nowDisplayObject = null;
                        Animation animation = AnimationUtils.loadAnimation(MapListActivity.this, R.anim.map_list_item_cutout);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                objectCard.setVisibility(View.GONE);
                                objectInformationLayout.setVisibility(View.GONE);
                                mMap.setPadding(0,0,0,0);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        objectInformationLayout.startAnimation(animation);
                    }
                }

                // Returning false keeps the map's default marker handling.
                return false;
            }
        });

        // Any camera move, by the user or by code, resets the idle count and stops a pending
        // timer. The next idle then starts a fresh one.
        mMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int i) {
                // Arms the detector: only a move followed by an idle produces a report.
                isRunning = true;
                sec = 0;
                // detectorTimer is non-null whenever detectorTask is non-null, because both are
                // set together in the idle listener.
                if (detectorTask != null) {
                    detectorTask.cancel();
                    detectorTimer.cancel();
                    detectorTask = null;
                }
                // The handler is created on the main thread, so messages from the Timer thread are
                // handled on the main thread.
                if(handler == null){
                    handler = new MapIdleDetectHandler(MapListActivity.this);
                }
            }
        });

        // On idle, the cluster manager re-clusters for the new view, and a Timer reports the idle
        // to the handler so the listings reload for the settled position.
        mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                // The cluster manager is forwarded the idle event by hand, because this listener
                // replaces any the manager would have installed.
                mClusterManager.onCameraIdle();
                //Report the map as idle one tick after the camera stops.
                if (detectorTask == null) {
                    // A fresh Timer for each idle period, because a cancelled Timer cannot
                    // schedule again.
                    final Timer detector = new Timer();
                    detectorTimer = detector;
                    detectorTask = new TimerTask() {
                        public void run() {
                            // Runs on the Timer thread. With isRunning false, the task keeps
                            // ticking each second without reporting until a move cancels it or
                            // onDestroy does.
                            if (isRunning) {
                                sec++;
                                // Example: move start sets sec to 0 and isRunning to true. At the
                                // first tick, about 1 ms after idle, sec becomes 1, message 2 is
                                // sent, and the timer shuts itself down.
                                if (sec == 1) {
                                    isRunning = false;
                                    sec = 0;
                                    Message message = new Message();
                                    message.what = 2;
                                    handler.sendMessage(message);
                                    // detectorTask is cleared so that the next idle listener call
                                    // creates a new timer.
                                    if (detectorTask != null) {
                                        detectorTask.cancel();
                                        detectorTask = null;
                                    }
                                    // Stops this timer after its single report.
                                    detector.cancel();
                                    detector.purge();
                                }
                            }
                        }
                    };
                    // First run after 1 ms, then once every 1000 ms until cancelled.
                    detector.schedule(detectorTask, 1, 1000);
                }
            }
        });

        // Tracks zoom continuously, so nowZoom matches the camera even before the idle report.
        mMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
                CameraPosition cameraPosition = mMap.getCameraPosition();
                if (cameraPosition.zoom != nowZoom) {
                    nowZoom = cameraPosition.zoom;
                }
            }
        });

        // Marker taps go through the cluster manager, which dispatches them to the cluster or item
        // click listeners above.
        mMap.setOnMarkerClickListener(mClusterManager);

        //Try to move map to location.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Neither location permission is granted here, so the camera goes to the saved default
            // county.
            moveToDefaultCounty();
        } else {
            // Last known position, if any, centers the camera at nowZoom. A null position, such as
            // when no fix exists yet, falls back to the default county.
            mFusedLocationClient.getLastLocation()
                    .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            // The resulting camera move and idle trigger the first listing load
                            // through the idle detector.
                            if (location != null) {
                                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), nowZoom));
                            } else {
                                moveToDefaultCounty();
                            }
                        }
                    });
            // GPS updates at most every 5000 ms or 10 m, delivered to the listener created in
            // onResume.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 10, locationListener);
        }

        // Runs once, after the top bar has been laid out, because its height is needed to place
        // the map buttons below it.
        topBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so later layout passes do not move the
                // buttons again. The older method name is used on API levels below 16.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    topBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    topBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                //取得地圖圖層
                if (ActivityCompat.checkSelfPermission(MapListActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        || ActivityCompat.checkSelfPermission(MapListActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                    // The button repositioning happens only when the map exists and its view
                    // contains the view with id 1.
                    if(mMap != null){
                        // The map's internal views are looked up by fixed numeric ids, and the two
                        // buttons are taken from the parent of the view with id 1.
                        if(mapView.findViewById(Integer.parseInt("1")) != null){
                            mMap.setMyLocationEnabled(true);

                            // MyLocationButton is the view with id 2 and compassButton the view
                            // with id 5, both siblings under the same parent.
                            View MyLocationButton = ((View) mapView.findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("2"));
                            View compassButton = ((View) mapView.findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("5"));
                            //调整MyLocationButton的位置
                            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) MyLocationButton.getLayoutParams();
                            // The location button is pinned to the top, with a top margin of the
                            // bar's height plus 16 and a right margin of 30.
                            rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                            // The layout params are changed in place and not set back explicitly;
                            // they take effect at the button's next layout.
                            rlp.setMargins(0, topBar.getHeight() + 16, 30, 0);

                            // The compass gets new params copied from the location button, aligned
                            // top and end, with a top margin below both the bar and its own height
                            // plus 24.
                            RelativeLayout.LayoutParams compassButtonParams = new RelativeLayout.LayoutParams(MyLocationButton.getLayoutParams());
                            compassButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                compassButtonParams.addRule(RelativeLayout.ALIGN_PARENT_START, 0);
                                compassButtonParams.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
                            } else {
                                compassButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                                compassButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                            }
                            // The compass button's height at this point is whatever its previous
                            // layout gave it.
                            compassButtonParams.setMargins(0, topBar.getHeight() + compassButton.getHeight() + 24, 30, 0);
                            compassButton.setLayoutParams(compassButtonParams);

                            // After the compass lays out in its new place, the map progress
                            // spinner is sized to match it, and the loading card is shifted left
                            // of it by its width plus 50.
                            compassButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @SuppressWarnings("deprecation")
                                @Override
                                public void onGlobalLayout() {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                        compassButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    } else {
                                        compassButton.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                    }
                                    // The height and width are assigned into the existing params
                                    // and applied by the card's requestLayout below.
                                    LinearLayout.LayoutParams mapProgressParams = (LinearLayout.LayoutParams) mapProgress.getLayoutParams();
                                    mapProgressParams.height = compassButton.getHeight();
                                    mapProgressParams.width = compassButton.getWidth();

                                    // Loading card margins: 16 from the top and the compass width
                                    // plus 50 from the end.
                                    FrameLayout.LayoutParams mapLoadingCardParams = (FrameLayout.LayoutParams) mapLoadingCard.getLayoutParams();
                                    mapLoadingCardParams.setMargins(0, 16, compassButton.getWidth() + 50, 0);
                                    mapLoadingCard.requestLayout();
                                }
                            });
                        }

                    }
                }
            }
        });

        // Zoom preferences limit the camera to 14–20 from here on, which also bounds nowZoom as
        // tracked by the move listener.
        mMap.setMinZoomPreference(14.0f);
        mMap.setMaxZoomPreference(20.0f);
    }

    /**
     * Enables the up arrow, which onOptionsItemSelected handles as home.
     */
    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        // The title suffix depends on type: land ("HF") gets one wording, and every other type
        // gets the other.
        actionBar.setTitle(type.equals("HF") ? "Example地圖" + "找地" : "Example地圖" + "看屋");
    }

    /**
     * Opens the filter summary card only if it is hidden, so repeated calls while it is open do
     * nothing.
     */
    public void openInfoArea() {
        Animation animation;
        // The info button is unclickable for the length of the animation, so a toggle cannot start
        // a second animation midway.
        if (mapInformationCard.getVisibility() != View.VISIBLE) {
            animation = AnimationUtils.loadAnimation(this, R.anim.map_list_info_cutin);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The icon switches to the on state as the slide-in starts.
                    informationButton.setClickable(false);
                    informationButton.setImageResource(R.drawable.map_info_on);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    informationButton.setClickable(true);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mapInformationCard.startAnimation(animation);
            mapInformationCard.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Has no visibility check. The card is set GONE only when the cut-out animation ends, so it
     * stays visible while sliding out.
     */
    public void closeInfoArea() {
        Animation animation;
        animation = AnimationUtils.loadAnimation(this, R.anim.map_list_info_cutout);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                informationButton.setImageResource(R.drawable.map_info_off);
                informationButton.setClickable(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mapInformationCard.setVisibility(View.GONE);
                informationButton.setClickable(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mapInformationCard.startAnimation(animation);
    }

    /**
     * Shows the search panel with either the two lists (county and township) or the two number
     * pickers (price and ground). The layer is chosen at once, and its contents are filled when
     * the slide-in animation starts.
     */
    public void openSearchArea(final int searchType) {
        // An unknown code leaves both layers as they were and only logs an error.
        switch (searchType){
            case COUNTY_SELECT:
            case TOWNSHIP_SELECT:
                pickerLayer.setVisibility(View.GONE);
                listViewLayer.setVisibility(View.VISIBLE);
                break;
            case PRICE_SELECT:
            case GROUND_SELECT:
                listViewLayer.setVisibility(View.GONE);
                pickerLayer.setVisibility(View.VISIBLE);
                break;
            default:
                Log.e("e45f", "openSearchAreaError.");
        }
        //開始執行圖層動畫
        Animation animation;
        // Content setup is deferred to onAnimationStart so that it runs as the panel appears. The
        // township case uses nowCounty from the last reverse geocode.
        animation = AnimationUtils.loadAnimation(this, R.anim.map_list_search_area_cutin);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                //根據searchType執行對應的動作
                switch (searchType){
                    case COUNTY_SELECT:
                        setupCountySelectList();
                        break;
                    case TOWNSHIP_SELECT:
                        setupTownshipSelectList(nowCounty, false);
                        break;
                    case PRICE_SELECT:
                        setupPriceSelectPicker();
                        break;
                    case GROUND_SELECT:
                        setupGroundSelectPicker();
                        break;
                    default:
                        Log.e("e46f", "openSearchAreaError.");
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // The panel is made visible right after the animation is started, so the cut-in animates
        // the visible panel.
        searchArea.startAnimation(animation);
        searchArea.setVisibility(View.VISIBLE);
    }

    /**
     * The search area is hidden only when the cut-out animation ends.
     */
    public void closeSearchArea() {
        Animation animation;
        animation = AnimationUtils.loadAnimation(this, R.anim.map_list_search_area_cutout);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                searchArea.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        searchArea.startAnimation(animation);
    }

    /**
     * Closes whichever bottom panel is showing, single card or cluster list, and does nothing if
     * neither is.
     */
    public void closeObjectCard() {
        // Both state fields are cleared before the animation, so a tap during the cut-out is
        // treated as a fresh selection.
        if (nowDisplayObject != null || nowDisplayList != null) {
            Animation animation;
            // The single card takes priority, since the tap handlers leave at most one of the two
            // set.
            if (nowDisplayObject != null) {
                //單一
                nowDisplayObject = null;
                animation = AnimationUtils.loadAnimation(this, R.anim.map_list_item_cutout);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        objectCard.setVisibility(View.GONE);
                        objectInformationLayout.setVisibility(View.GONE);
                        mMap.setPadding(0, 0, 0, 0);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                objectInformationLayout.startAnimation(animation);
            } else {
                nowDisplayList = null;
                objectListView.setOnItemClickListener(null);
                animation = AnimationUtils.loadAnimation(this, R.anim.map_list_item_cutout);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        objectListCard.setVisibility(View.GONE);
                        objectInformationLayout.setVisibility(View.GONE);
                        mMap.setPadding(0, 0, 0, 0);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                objectInformationLayout.startAnimation(animation);
            }
        }
    }

    /**
     * Centers the camera on the default county from the app's default preferences at nowZoom. The
     * first time, it stores a fixed default and tells the user how to change it.
     */
    public void moveToDefaultCounty(){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        defaultCounty = pref.getString("pref_default_county", "");
        // An empty value means no default has been chosen yet. commit writes it synchronously, so
        // the dialog is shown only once.
        if (defaultCounty.equals("")) {
            //Init default county.
            pref.edit().putString("pref_default_county", "039").commit();
            defaultCounty = "039";
            String title = "未選擇預設縣市";
            String message = "系統預設地區為「宜蘭」，\n" +
                    " 您可以在搜尋條件中變更，\n" +
                    " 或進入「設定」中選擇預設縣市。";
            GeneralTextDialogFragment.newInstance(title, message, GeneralTextDialogFragment.ONE_BUTTON).show(getSupportFragmentManager(), "Dialog");
        }
        // Needs mMap. DongshanRiver.countyCodeToLocation turns the code into the point to center
        // on.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(DongshanRiver.countyCodeToLocation(defaultCounty), nowZoom));
    }

    /**
     * Fills the first list with county names across the full panel width and hides the township
     * list and the OK button. Picking a county opens its townships beside it.
     */
    private void setupCountySelectList(){
        searchOkButton.setVisibility(View.GONE);
        townshipListView.setVisibility(View.GONE);
        LinearLayout.LayoutParams countyListParams = (LinearLayout.LayoutParams)countyListView.getLayoutParams();
        // A weight of 100 with the township list gone gives the county list the whole row.
        countyListParams.weight = 100.0f;
        countyListView.setLayoutParams(countyListParams);
        // Divider drawn as a horizontal three-stop gradient, one pixel high.
        GradientDrawable divider = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{0x00000000, 0x8A000000, 0x00000000});
        countyListView.setDivider(divider);
        countyListView.setDividerHeight(1);
        ArrayAdapter<String> countyAdapter = new ArrayAdapter<>(this, R.layout.local_row_1, R.id.county, getResources().getStringArray(R.array.county));
        countyListView.setAdapter(countyAdapter);
        countyListView.setOnItemClickListener(null);
        // The position indexes R.array.countyCode, so that array must stay parallel to
        // R.array.county.
        countyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //動態取得對應的縣市代號
                String countyCode = getResources().getStringArray(R.array.countyCode)[position];
                //最下層list
                setupTownshipSelectList(countyCode, true);
            }
        });
    }

    /**
     * Shows the townships of countyCode. Picking one geocodes the county name plus township name
     * and moves the camera there. With removeAbove, the townships appear in a second list beside
     * the counties; otherwise they replace the contents of the county list.
     */
    private void setupTownshipSelectList(final String countyCode, boolean removeAbove) {
        searchOkButton.setVisibility(View.GONE);
        //更新ListView
        int townshipArrayID = DongshanRiver.countyCodeToTownshipResourcesID(countyCode);
        DongshanRiver.countyCodeToTownshipCodeResourcesID(countyCode);
        final String[] townshipDisplay = DongshanRiver.cutHead(getResources().getStringArray(townshipArrayID));
        ArrayAdapter<String> townshipAdapter = new ArrayAdapter<>(this, R.layout.local_row_1, R.id.county, townshipDisplay);
        AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The camera move is the whole effect of a pick; the listings reload through the
                // idle detector once the camera settles.
                String county = DongshanRiver.countyCodeToName(countyCode);
                String township = townshipDisplay[position];
                handlerGeocoder(county + township);
                closeSearchArea();
                openInfoArea();
            }
        };
        // Called from a county pick: the two lists share the row at weight 50 each.
        if(removeAbove) {
            LinearLayout.LayoutParams countyListParams = (LinearLayout.LayoutParams) countyListView.getLayoutParams();
            countyListParams.weight = 50.0f;
            countyListView.setLayoutParams(countyListParams);
            LinearLayout.LayoutParams townshipListParams = (LinearLayout.LayoutParams) townshipListView.getLayoutParams();
            townshipListParams.weight = 50.0f;
            townshipListView.setLayoutParams(townshipListParams);
            GradientDrawable divider = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{0x00000000, 0x8A000000, 0x00000000});
            townshipListView.setDivider(divider);
            townshipListView.setDividerHeight(1);
            townshipListView.setVisibility(View.VISIBLE);
            townshipListView.setAdapter(townshipAdapter);
            townshipListView.setOnItemClickListener(null);
            townshipListView.setOnItemClickListener(listener);
        } else {
            // Called from the township button: the county list itself shows the townships at full
            // width, and the next county selection restores the county adapter.
            townshipListView.setVisibility(View.GONE);
            GradientDrawable divider = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{0x00000000, 0x8A000000, 0x00000000});
            countyListView.setDivider(divider);
            countyListView.setDividerHeight(1);
            LinearLayout.LayoutParams countyListParams = (LinearLayout.LayoutParams) countyListView.getLayoutParams();
            countyListParams.weight = 100.0f;
            countyListView.setLayoutParams(countyListParams);
            countyListView.setAdapter(townshipAdapter);
            countyListView.setOnItemClickListener(null);
            countyListView.setOnItemClickListener(listener);
        }
    }

    /**
     * Configures both pickers over the price labels and preselects them from the saved keys. OK
     * saves the keys, reloads listings and closes the panel.
     */
    private void setupPriceSelectPicker(){
        searchOkButton.setVisibility(View.VISIBLE);
        String[] priceArray;
        final String[] priceKeyArray;
        // Rentals use their own label and key arrays. Every other type uses the sale-price arrays.
        if(!type.equals("HI")){
            //Sell house
            priceArray = getResources().getStringArray(R.array.price);
            priceKeyArray = getResources().getStringArray(R.array.priceKey);
        } else {
            //Rent house
            priceArray = getResources().getStringArray(R.array.priceRent);
            priceKeyArray = getResources().getStringArray(R.array.priceRentKey);
        }
        //清除資料  防止出現錯誤
        upperPicker.setDisplayedValues(null);
        lowerPicker.setDisplayedValues(null);
        // Pickers run from 0 to length−1 over the labels. Clearing the displayed values first
        // means the new range is never paired with the previous array, which may differ in length.
        upperPicker.setMaxValue(priceArray.length - 1);
        lowerPicker.setMaxValue(priceArray.length - 1);
        // Blocking descendant focus keeps the pickers' text fields from taking focus, so values
        // are chosen by scrolling only.
        upperPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        lowerPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        upperPicker.setDisplayedValues(priceArray);
        lowerPicker.setDisplayedValues(priceArray);
        // Saved keys are mapped back to positions. An unknown or empty key gives position 0.
        if(!type.equals("HI")){
            upperPicker.setValue(getKeyPosition(R.array.priceKey, priceUp));
            lowerPicker.setValue(getKeyPosition(R.array.priceKey, priceDown));
        } else {
            upperPicker.setValue(getKeyPosition(R.array.priceRentKey, priceUp));
            lowerPicker.setValue(getKeyPosition(R.array.priceRentKey, priceDown));
        }
        //Remove OK button listener.
        searchOkButton.setOnClickListener(null);
        searchOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each picker position maps to the key at the same index. Label and key arrays
                // must have equal lengths, or this lookup can fail.
                priceUp = priceKeyArray[upperPicker.getValue()];
                priceDown = priceKeyArray[lowerPicker.getValue()];
                // Written to the temp file first, then copied to the main file, so the keys that
                // onCreate reads next time reflect this choice.
                tempPreferences
                        .edit()
                        .putString("priceUp", priceUp)
                        .putString("priceDown", priceDown)
                        .commit();
                DongshanRiver.copySharedPreferences(tempPreferences, mainPreferences, true);
                updatePriceTextView();
                // The listings reload immediately with the last settled township, region and zoom,
                // and urlRefresh reads the new bounds from the fields.
                new MapListStreamTask(nowTownship, nowVisibleRegion, nowZoom).execute();
                closeSearchArea();
                openInfoArea();
            }
        });
    }

    /**
     * Same flow as the price picker, over ground-size arrays. Land uses the land arrays and every
     * other type uses the house arrays.
     */
    private void setupGroundSelectPicker(){
        searchOkButton.setVisibility(View.VISIBLE);
        String[] groundArray;
        final String[] groundKeyArray;
        if(!type.equals("HF")){
            //house picker
            groundArray = getResources().getStringArray(R.array.houseGrand);
            groundKeyArray = getResources().getStringArray(R.array.houseGrandKey);
        } else {
            //land picker
            groundArray = getResources().getStringArray(R.array.landGrand);
            groundKeyArray = getResources().getStringArray(R.array.landGrandKey);
        }
        //清除資料  防止出現錯誤
        upperPicker.setDisplayedValues(null);
        lowerPicker.setDisplayedValues(null);
        upperPicker.setMaxValue(groundArray.length - 1);
        lowerPicker.setMaxValue(groundArray.length - 1);
        upperPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        lowerPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        upperPicker.setDisplayedValues(groundArray);
        lowerPicker.setDisplayedValues(groundArray);
        if(!type.equals("HF")){
            upperPicker.setValue(getKeyPosition(R.array.houseGrandKey, groundUp));
            lowerPicker.setValue(getKeyPosition(R.array.houseGrandKey, groundDown));
        } else {
            upperPicker.setValue(getKeyPosition(R.array.landGrandKey, groundUp));
            lowerPicker.setValue(getKeyPosition(R.array.landGrandKey, groundDown));
        }
        //Remove OK button listener.
        searchOkButton.setOnClickListener(null);
        searchOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                groundUp = groundKeyArray[upperPicker.getValue()];
                groundDown = groundKeyArray[lowerPicker.getValue()];
                // Saved under the "grand" keys read by onCreate and clearRequirement.
                tempPreferences
                        .edit()
                        .putString("grandUp", groundUp)
                        .putString("grandDown", groundDown)
                        .commit();
                DongshanRiver.copySharedPreferences(tempPreferences, mainPreferences, true);
                updateGroundTextView();
                new MapListStreamTask(nowTownship, nowVisibleRegion, nowZoom).execute();
                closeSearchArea();
                openInfoArea();
            }
        });
    }

    /**
     * Rentals label prices in 元; every other type labels them in 萬.
     */
    public void updatePriceTextView(){
        String unit = "萬";
        if (type.equals("HI")) {
            unit = "元";
        }
        priceTextView.setText("總價：" + unlimitConversion(priceUp, priceDown, unit));
    }

    /**
     * The ground label always uses 坪 as its unit.
     */
    public void updateGroundTextView(){
        groundTextView.setText("坪數：" + unlimitConversion(groundUp, groundDown, "坪"));
    }

    /**
     * Builds a range label from two keys, where "" stands for 不限. Example: up "1500", down "" and
     * unit 萬 give "1,500萬 - 不限", and both empty give "不限". Non-empty values must parse as numbers,
     * or Double.valueOf throws.
     */
    public String unlimitConversion(String up, String down, String unit) {
        //num
        DecimalFormat df = new DecimalFormat("#,###");
        String returnText = "";
        //0 0
        if(up.equals("") && down.equals("")){
            // Exactly one of the four branches matches, so returnText is always set.
            returnText = "不限";
        }
        //0.5 0
        if(!up.equals("") && down.equals("")){
            // The "#,###" format adds thousands separators and rounds away any fraction digits.
            returnText = df.format(Double.valueOf(up)) + unit + " - " + "不限";
        }
        //0 1
        if(up.equals("") && !down.equals("")){
            returnText = "不限" + " - " + df.format(Double.valueOf(down)) + unit;
        }
        //0.5 1
        if (!up.equals("") && !down.equals("")) {
            returnText = df.format(Double.valueOf(up)) + unit + " - " + df.format(Double.valueOf(down)) + unit;
        }
        return returnText;
    }

    /**
     * Builds the listing query from the township code, the visible bounds, the zoom and the four
     * filter keys. Empty filter keys are sent as empty parameters.
     */
    private String urlRefresh(String townshipCode, VisibleRegion visibleRegion, float zoom) {
        String URL = getResources().getString(R.string.Server_URL) + getResources().getString(R.string.map_json);
        URL += "?type=" + type;
        URL += "&townshipCode=" + townshipCode;
        // far and near are the latitudes of the top-left and bottom-left corners, and left and
        // right are the longitudes of the top-left and top-right corners.
        URL += "&far=" + visibleRegion.farLeft.latitude;
        URL += "&near=" + visibleRegion.nearLeft.latitude;
        URL += "&left=" + visibleRegion.farLeft.longitude;
        URL += "&right=" + visibleRegion.farRight.longitude;
        URL += "&zoom=" + zoom;
        // The filter fields are read at call time, which is on the task's background thread, not
        // when the task was created.
        URL += "&C01=" + priceUp;
        URL += "&C02=" + priceDown;
        URL += "&E01=" + groundUp;
        URL += "&E02=" + groundDown;
        return URL;
    }

    /**
     * Returns the index of the first entry equal to key, or 0 when none matches. Example: key ""
     * against an array with no empty entry gives 0.
     */
    public int getKeyPosition(int arrayID, String key){
        final String[] arrayString = getResources().getStringArray(arrayID);
        int result = 0;
        for(int i = 0; i < arrayString.length; i ++){
            if(arrayString[i].equals(key)) {
                result = i;
                break;
            }
        }
        return result;
    }

    /**
     * True only when both hold the same listing objects, by reference and in the same order.
     * Example: previous [A, B] and now [A, B] gives true, [B, A] gives false, and a null previous
     * list gives false.
     */
    public boolean compareNowObjectsArrayList(ArrayList<JSONObject> lastItems, MapListItem[] nowItems) {
        boolean isSame = true;
        // The caller passes only non-empty clusters, so with equal sizes the do-while reads at
        // least index 0 safely.
        if (lastItems != null && lastItems.size() == nowItems.length) {
            int i = 0;
            boolean isBreak = false;
            do {
                // Compares by reference, so listings reloaded by a refresh never match the
                // previous ones.
                if (lastItems.get(i) != nowItems[i].getObject()) {
                    isSame = false;
                    isBreak = true;
                } else {
                    i++;
                }
            } while (i < lastItems.size() && !isBreak);
        } else {
            isSame = false;
        }
        return isSame;
    }

    /**
     * Empties both filter files, reloads the now-empty bounds, refreshes the labels and listings,
     * and closes any open card.
     */
    private void clearRequirement() {
        mainPreferences.edit().clear().commit();
        tempPreferences.edit().clear().commit();
        // Reading back after clear gives "" for every bound, which means no limit.
        priceUp = mainPreferences.getString("priceUp", "");
        priceDown = mainPreferences.getString("priceDown", "");
        groundUp = mainPreferences.getString("grandUp", "");
        groundDown = mainPreferences.getString("grandDown", "");
        updatePriceTextView();
        updateGroundTextView();
        // The reload uses the last settled township and region, as the picker OK buttons do.
        new MapListStreamTask(nowTownship, nowVisibleRegion, nowZoom).execute();
        closeObjectCard();
    }

    /**
     * Wraps one listing for the cluster manager. MapListItem reads its fields for the given type,
     * and one that throws is logged and skipped while the rest are still added.
     */
    private void addItems(JSONObject jsonObject) {
        try {
            MapListItem mapListItem = new MapListItem(jsonObject, type);
            mClusterManager.addItem(mapListItem);
        } catch (JSONException e) {
            Log.e("weee23", "MapListAddItemError:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Skips the clear when the cluster manager has not been created yet.
     */
    private void clearItems(){
        if(mClusterManager != null){
            mClusterManager.clearItems();
        }
    }

    /**
     * Reverse-geocodes a point to a postal code, updates the county and township state and labels,
     * and starts a listing reload. The loading card stays up until either the reload finishes or
     * no usable code is found.
     */
    public void handlerGeocoder(final LatLng targetLocation) {
        mapProgress.animate().start();
        mapLoadingCard.setVisibility(View.VISIBLE);
        // The lookup goes to the network, so it runs in the background; the result is handled on
        // the main thread.
        new AsyncTask<Void, Void, List<Address>>() {
            @Override
            protected List<Address> doInBackground(Void... voids) {
                // Geocoder uses the Taiwan locale so that addresses, and their postal codes, come
                // back for that region.
                Geocoder geocoder = new Geocoder(MapListActivity.this, Locale.TAIWAN);
                List<Address> address = null;
                try {
                    // Up to five results are requested; a failure leaves the list null.
                    address = geocoder.getFromLocation(targetLocation.latitude, targetLocation.longitude, 5);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return address;
            }

            @Override
            protected void onPostExecute(List<Address> address) {
                // The first result with a non-null postal code wins. Example: null, "12345" gives
                // "12345". An empty string stops the scan too, and then skips the reload.
                if (address != null && !address.isEmpty()) {
                    int i = 0;
                    String postalCode = null;
                    do {
                        postalCode = address.get(i).getPostalCode();
                        i++;
                    } while (postalCode == null && i < address.size());
                    // When no result has a postal code, nothing is refreshed and the loading card is
                    // hidden below; otherwise MapListStreamTask's onPostExecute hides it.
                    if(postalCode != null && !postalCode.equals("")) {
                        // Only the first three characters are kept, so "12345" becomes "123",
                        // which is then used as the township code.
                        if (postalCode.length() > 3) {
                            postalCode = postalCode.substring(0,3);
                        }
                        // Updated before the reload, so the new task and later filter changes use
                        // this township.
                        nowTownship = postalCode; //PostalCode
                        nowCounty = DongshanRiver.townshipCodeToCountyCode(postalCode);
                        countyTextView.setText(DongshanRiver.townshipCodeToCountyName(postalCode));
                        townshipTextView.setText(DongshanRiver.townshipCodeToName(postalCode));
                        //Refresh
                        new MapListStreamTask(nowTownship, nowVisibleRegion, nowZoom).execute();
                        return;
                    }
                }
                // Reached when there are no results or no usable postal code; the loading card is
                // hidden here because no reload will hide it.
                mapLoadingCard.setVisibility(View.GONE);
                mapProgress.animate().cancel();
            }
        }.execute();
    }

    /**
     * Forward-geocodes a free-text address and moves the camera to the first match at the current
     * zoom.
     */
    public void handlerGeocoder(final String targetAddress) {
        new AsyncTask<Void, Void, List<Address>>() {
            @Override
            protected List<Address> doInBackground(Void... voids) {
                Geocoder geocoder = new Geocoder(MapListActivity.this, Locale.TAIWAN);
                try {
                    // Asks for a single match; any exception returns null.
                    return geocoder.getFromLocationName(targetAddress, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(List<Address> addressList) {
                try {
                    // A null or empty result makes get(0) throw, and that is caught below, leaving
                    // the camera where it was.
                    Address address = addressList.get(0);
                    double latitude = address.getLatitude();
                    double longitude = address.getLongitude();
                    if (mMap != null) {
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), nowZoom));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    /**
     * Receives the idle signal from the Timer on the main thread. It holds the activity weakly, so
     * a queued message does not keep a finished activity reachable, and the message is dropped
     * once the activity is gone.
     */
    private static class MapIdleDetectHandler extends Handler {
        private final WeakReference<MapListActivity> mActivity;

        public MapIdleDetectHandler(MapListActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only message 2 is acted on; it is the one the camera-idle timer sends.
            MapListActivity activity = mActivity.get();
            if (activity != null) {
                if (msg.what == 2) {
                    // The settled center and visible region are read here, on the main thread,
                    // because map calls must run there. The region is saved before geocoding, so
                    // the reload it triggers sends the new bounds.
                    LatLng newCenter = activity.mMap.getCameraPosition().target;
                    activity.nowVisibleRegion = activity.mMap.getProjection().getVisibleRegion();
                    activity.handlerGeocoder(newCenter);
                }
            }
        }
    }

    /*
    * MapListStreamTask
    * A task that loads the listings of the visible map area.
    * */
    class MapListStreamTask extends AsyncTask<Void, Void, String> {

        /**
         * Township, region and zoom are fixed when the task is created. The filter bounds are read
         * later, through urlRefresh.
         */
        private String townshipCode;
        private VisibleRegion visibleRegion;
        private float zoom;

        /**
         * Each execute needs a new instance, as AsyncTask runs only once.
         */
        public MapListStreamTask(String _townshipCode, VisibleRegion _visibleRegion, float _zoom) {
            this.townshipCode = _townshipCode;
            this.visibleRegion = _visibleRegion;
            this.zoom = _zoom;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * GETs the listing URL and returns the whole body with line breaks removed. A non-200
         * status or any exception returns "".
         */
        @Override
        protected String doInBackground(Void... voids) {
            // An empty result later fails JSON parsing, so a failed request keeps the old markers.
            String result = new String("");
            HttpURLConnection urlConnection = null;
            try {
                String URL = urlRefresh(townshipCode, visibleRegion, zoom);
                java.net.URL url = new URL(URL);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.connect();
                int code = urlConnection.getResponseCode();
                // Only a 200 response body is read; other codes leave the result empty.
                if(code == HttpURLConnection.HTTP_OK){
                    BufferedReader br1 = new BufferedReader((new InputStreamReader(urlConnection.getInputStream())));
                    // Lines are appended without separators, which is harmless for a JSON array.
                    String line = br1.readLine();
                    while (line != null) {
                        result += line;
                        line = br1.readLine();
                    }
                    br1.close();
                }
            } catch (Exception e) {
                // On failure, the connection is still closed by the finally block before this
                // returns.
                return result;
            } finally {
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
            return result;
        }

        /**
         * Replaces all markers with the parsed listings and re-clusters. The loading card is
         * hidden whether or not parsing succeeds.
         */
        @Override
        protected void onPostExecute(String objects) {
            super.onPostExecute(objects);
            //clear items.
            try {
                // Parsing happens before clearing, so invalid JSON leaves the previous markers on
                // the map.
                JSONArray jsonArray = new JSONArray(objects);

                //Clean markers
                clearItems();

                // Every array entry must be an object; getJSONObject throws otherwise, leaving the
                // markers cleared and only part of the new list added.
                for (int index = 0; index < jsonArray.length(); index++) {

                    JSONObject jsonObject = jsonArray.getJSONObject(index);
                    addItems(jsonObject);
                }
                // Markers are redrawn only after this call; adding and clearing items alone does
                // not refresh the map.
                mClusterManager.cluster();
            } catch (JSONException e) {
                Log.e("ds", objects);
                e.printStackTrace();
            }
            // Also ends the loading shown by handlerGeocoder(LatLng), which left the card up when
            // it started this task.
            mapLoadingCard.setVisibility(View.GONE);
            mapProgress.animate().cancel();
        }
    }

    /**
     * Registered for GPS updates in displayMainContent. onLocationChanged reads the coordinates
     * into local variables only, so the updates do not move the camera or reload the listings.
     */
    class yes319LocationListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            double longitude = location.getLongitude();//經度
            double latitude = location.getLatitude();//緯度
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {

        }
    }

}
