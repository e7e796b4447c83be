/*
 * Lets the user pick a map coordinate and return it to the calling screen as latitude and
 * longitude strings. onCreate reads a county code, township code, address and coordinates from the
 * intent extras and starts loading the map. onMapReady checks location permissions, and once they
 * are granted, directly or through onRequestPermissionsResult, displayMainContent centres the
 * camera on the given coordinates, else on the geocoded address, else on the county and township
 * names. The camera listeners share isRunning, sec, idleTask, idleTimer and handler: after the
 * camera settles, a message records the camera target in nowPoint and reverse-geocodes it into
 * county and township labels. The point button returns nowPoint with RESULT_OK.
 */
package com.jalririo.dongshanriver.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jalririo.dongshanriver.R;
import com.jalririo.dongshanriver.application.DongshanRiver;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements both callbacks so that getMapAsync(this) and ActivityCompat.requestPermissions report
 * back to this activity.
 */
public class MapChooseActivity extends AppCompatActivity implements
        ActivityCompat.OnRequestPermissionsResultCallback,
        OnMapReadyCallback {

    /**
     * Passed with the permission request and matched in onRequestPermissionsResult; results for
     * any other request code are ignored.
     */
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 1;

    /**
     * Null until onMapReady runs. displayMainContent dereferences it, and that method is reached
     * only from onMapReady or from the permission result of a request made there.
     */
    private GoogleMap mMap;
    /**
     * Root view of the map fragment, searched by numeric view ids in displayMainContent to find
     * the built-in map controls.
     */
    private View mapView;

    Button goButton;
    EditText addressEdit;
    ImageView mapMark;
    Button pointButton;
    TextView latTextView;
    TextView lngTextView;
    TextView countyTextView;
    TextView townshipTextView;
    LinearLayout mapLoadingCard;
    LinearLayout mapInformationCard;
    LinearLayout topBar;
    ProgressBar mapProgress;

    /**
     * Filled from the intent extras, with an empty string for any missing key.
     */
    String countyCode;
    String townshipCode;
    String address;
    /**
     * lng and lat are overwritten with the camera target each time a settle message is handled.
     */
    String lng;
    String lat;

    /**
     * Last settled camera target. It stays null until the first settle message is handled, and
     * while it is null the point button does nothing.
     */
    LatLng nowPoint;

    /* 常數 */
    public static final int OBJECT_EDIT_MAP_POINT_CHOOSE = 0x7001;
    /**
     * Result code returned when none of coordinates, address or county and township codes were
     * supplied.
     */
    static final int NO_DEFAULT_POINT = 203009;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.object_map_selector);

        // 定義Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // 添加Fragment
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The map fragment is declared in the layout and looked up by id, not created here.
        SupportMapFragment supportMapFragment = (SupportMapFragment) fragmentManager.findFragmentById(R.id.map);

        // 顯示ActionBar
        restoreActionBar();

        // Every view below must exist in object_map_selector, or the later casts and calls fail.
        topBar = (LinearLayout) findViewById(R.id.topBar);
        addressEdit = (EditText) findViewById(R.id.addressEdit);
        pointButton = (Button) findViewById(R.id.pointButton);
        goButton = (Button) findViewById(R.id.goButton);
        mapMark = (ImageView) findViewById(R.id.mapMark);
        mapLoadingCard = (LinearLayout) findViewById(R.id.mapLoadingCard);
        mapProgress = (ProgressBar) findViewById(R.id.mapProgress);
        mapInformationCard = (LinearLayout) findViewById(R.id.mapInformationCard);
        countyTextView = (TextView) findViewById(R.id.countyTextView);
        townshipTextView = (TextView) findViewById(R.id.townshipTextView);
        latTextView = (TextView) findViewById(R.id.latTextView);
        lngTextView = (TextView) findViewById(R.id.lngTextView);

        // 取得傳來的資料
        Bundle bundle = getIntent().getExtras();
        // The "" defaults let displayMainContent treat a missing extra and an empty one the same
        // way.
        countyCode = bundle.getString("countyCode", "");
        townshipCode = bundle.getString("townshipCode", "");
        address = bundle.getString("address", "");
        lng = bundle.getString("lng", "");
        lat = bundle.getString("lat", "");

        // 帶入預設地址
        addressEdit.setText(address);

        // 開始載入地圖
        supportMapFragment.getMapAsync(this);

        // 取用地圖元件
        mapView = supportMapFragment.getView();

        // 取得地圖標註物件主要寬度
        ViewTreeObserver vto = mapMark.getViewTreeObserver();
        // Sets a bottom margin of half the marker's height, so a 48 px high marker gets a 24 px
        // margin. The listener is never removed, so it runs again on every layout pass.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mapMark.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, mapMark.getHeight() / 2);
            }
        });

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stored first because displayMainContent, called just below, reads it.
        mMap = googleMap;

        // 不顯示開啟街景或導航頁面按鈕
        mMap.getUiSettings().setMapToolbarEnabled(false);

        // Apply ContextCompat to check if permission is granted ( SDK >= 23 )
        int permissionFineLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int permissionCoarseLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);

        // Both permissions are required here, whereas displayMainContent enables the location
        // layer when either one is granted.
        if (permissionFineLocation == PackageManager.PERMISSION_GRANTED && permissionCoarseLocation == PackageManager.PERMISSION_GRANTED) {
            displayMainContent();
        } else {
            // The answer arrives asynchronously in onRequestPermissionsResult with
            // MY_PERMISSIONS_REQUEST_LOCATION.
            ActivityCompat.requestPermissions(MapChooseActivity.this,
                    new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                    },
                    MY_PERMISSIONS_REQUEST_LOCATION
            );
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION:
                // An empty grantResults array neither shows the map content nor closes the screen.
                if (grantResults.length > 0) {
                    boolean isGranted = false;
                    // isGranted ends true only if every entry is granted. The first denial breaks
                    // out with false, so [GRANTED, DENIED] gives false.
                    for (int grantResult : grantResults) {
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            isGranted = false;
                            break;
                        } else {
                            isGranted = true;
                        }
                    }

                    if (!isGranted) {
                        // A denial cancels the screen, so the caller receives RESULT_CANCELED and
                        // no coordinates.
                        Toast.makeText(MapChooseActivity.this, "無法取得正確權限", Toast.LENGTH_SHORT).show();
                        setResult(RESULT_CANCELED);
                        finish();
                    } else {
                        displayMainContent();
                    }
                }
                break;
        }
    }

    /**
     * 選單
     * */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated. The only item handled is the toolbar's up button.
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * 選單項目
     * */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in restoreActionBar is treated as a cancel.
            case android.R.id.home:
                setResult(RESULT_CANCELED);
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Must run after setSupportActionBar in onCreate, since getSupportActionBar returns the
     * toolbar set there.
     */
    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle("選擇座標");
    }

    public void displayMainContent() {
        // setMyLocationEnabled requires at least one location permission, so either one is enough
        // to enter this block.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED )
        {
            // The controls are repositioned only when the map exists and the view lookup succeeds.
            // Otherwise they keep their default layout, and the rest of the method still runs.
            if (mMap != null && mapView.findViewById(Integer.parseInt("1")) != null) {
                /* 打開顯示目前位置 */
                mMap.setMyLocationEnabled(true);

                /**
                 * 移動至指定位置的按鈕
                 * */
                View locationButton = ((View) mapView.findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("2"));
                // Both controls are looked up among the children of the parent of the view found
                // with id 1.
                final View compassButton = ((View) mapView.findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("5"));
                // position on right top
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) locationButton.getLayoutParams();
                rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                // setMargins takes pixels, so the button sits 16 px below the top and 30 px from
                // the right edge.
                rlp.setMargins(0, 16, 30, 0);

                /**
                 * 磁針
                 * */
                RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(locationButton.getLayoutParams());
                rlp2.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    rlp2.addRule(RelativeLayout.ALIGN_PARENT_START, 0);
                    rlp2.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
                } else {
                    rlp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                    rlp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                }
                // Puts the compass below the location button. A 40 px high compass gets a top
                // margin of 64 px.
                rlp2.setMargins(0, compassButton.getHeight() + 24, 30, 0);
                compassButton.setLayoutParams(rlp2);

                // 顯示加載
                ViewTreeObserver compassVto = compassButton.getViewTreeObserver();
                // The listener removes itself on its first call, so the sizing runs once. The
                // removal method was renamed in API 16, and the old name is used below that level.
                compassVto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            compassButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            compassButton.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }

                        // 修正位置
                        LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) mapProgress.getLayoutParams();
                        // Sizes the progress spinner like the compass. The loading card's right
                        // margin is the compass width plus 50, so a 40 px wide compass gives 90
                        // px, which keeps the card beside the compass.
                        llp.height = compassButton.getHeight();
                        llp.width = compassButton.getWidth();

                        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) mapLoadingCard.getLayoutParams();
                        flp.setMargins(0, 16, compassButton.getWidth() + 50, 0);
                        mapLoadingCard.requestLayout();
                    }
                });
            }
        }

        // Coordinates take priority over the address, and the address over the county and
        // township. The string "0" counts as absent, so lat "25.03" with lng "0" falls through to
        // the address.
        if (!lat.equals("") && !lng.equals("") && !lat.equals("0") && !lng.equals("0")) {

            //移動到指定位置
            LatLng point = new LatLng(Double.valueOf(lat), Double.valueOf(lng));

            //在該位置加一個標記
            MarkerOptions marker = new MarkerOptions().position(point).title("原定位點");
            // The supplied point gets a custom marker, and the camera moves to it at zoom 17.
            marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker_2));
            mMap.addMarker(marker);

            //移動鏡頭
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 17));
            //顯示鏡頭位置編號
            lngTextView.setText("經度：" + lng);
            latTextView.setText("緯度：" + lat);
            //解析
            handlerGeocoder(point);

        } else if (!address.equals("")) {
            //解析地址
            handlerGeocoder(address);

        } else if (!countyCode.equals("") && !townshipCode.equals("")) {

            //解析地址
            handlerGeocoder(DongshanRiver.countyCodeToName(countyCode) + DongshanRiver.townshipCodeToName(townshipCode));

        } else {
            /* 無法取得任何指定座標點 */
            setResult(NO_DEFAULT_POINT);
            finish();
        }

        // 偵聽鏡頭移動開始事件
        mMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int reason) {
                // Each move start marks a move in progress, resets the tick count, and cancels any
                // pending idle task and its timer, so a settle from an earlier pause cannot fire
                // during this move.
                isRunning = true;
                //清零
                sec = 0;
                if (idleTask != null) {
                    idleTask.cancel();
                    idleTimer.cancel();
                    idleTask = null;
                }
                //handler
                if (handler == null) {
                    // Created once, on the first move start. The no-argument Handler binds to the
                    // looper of the thread it is created on, so the timer thread's messages are
                    // handled there.
                    handler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            // 2 matches the what value the idle task sends.
                            if (msg.what == 2) {
                                // Reads the camera target on the handler's thread and converts it
                                // to the lat and lng strings that are displayed and geocoded.
                                nowPoint = mMap.getCameraPosition().target;
                                lng = String.valueOf(nowPoint.longitude);
                                lat = String.valueOf(nowPoint.latitude);
                                //顯示鏡頭位置編號
                                lngTextView.setText("經度：" + lng);
                                latTextView.setText("緯度：" + lat);
                                handlerGeocoder(nowPoint);
                            }
                        }
                    };
                }
            }
        });

        // 偵聽鏡頭移動結束事件
        mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                //スレッド生成
                if (idleTask == null) {
                    Timer timer = new Timer();
                    idleTimer = timer;

                    // The idleTask field doubles as the "task pending" flag. Further idle events are
                    // ignored until the task clears it or a new move cancels it.
                    idleTask = new TimerTask() {
                        @Override
                        public void run() {
                            if (isRunning) {
                                sec++;
                                // After a move, the first tick finds sec 0, increments it to 1,
                                // and posts the message, then cancels the task and its timer. If
                                // no move came first, isRunning is false and the timer keeps
                                // ticking until a move start or onDestroy cancels it.
                                if (sec == 1) {
                                    isRunning = false;
                                    sec = 0;
                                    Message message = new Message();
                                    message.what = 2;
                                    // handler is non-null here, because isRunning becomes true
                                    // only in onCameraMoveStarted, after handler is created.
                                    handler.sendMessage(message);
                                    if (idleTask != null) {
                                        idleTask.cancel();
                                        idleTask = null;
                                    }
                                    timer.cancel();
                                    timer.purge();
                                }
                            }
                        }
                    };
                    // Delay 0 and a 1000 ms period, so the first tick runs at once on the timer's
                    // own thread.
                    timer.schedule(idleTask, 0, 1000);
                }
            }
        });

        // 偵聽長按事件
        mMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
                // A long press animates the camera to the pressed point at zoom 17. The move and
                // idle listeners then make it nowPoint.
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
            }
        });

        // 啟動按鈕
        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Geocodes the typed text. The resulting camera move updates nowPoint through the
                // move and idle listeners.
                handlerGeocoder(addressEdit.getText().toString());
            }
        });

        // 選位按鈕
        pointButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // Without a settled camera point, the tap is ignored.
                if (nowPoint != null) {
                    // Uses the same "lat" and "lng" keys that onCreate reads from its extras.
                    bundle.putString("lat", String.valueOf(nowPoint.latitude));
                    bundle.putString("lng", String.valueOf(nowPoint.longitude));
                    Intent data = new Intent();
                    data.putExtras(bundle);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });
    }

    /**
     * Set lazily in onCameraMoveStarted and used by the idle task only after a move has started.
     */
    private Handler handler;
    private boolean isRunning = false;  //スレッドのスタート
    private TimerTask idleTask;  //スレッド
    private Timer idleTimer;  // the Timer running idleTask, cancelled with it
    /**
     * Counts timer ticks while isRunning is true. Reaching 1 triggers the settle message, so it
     * fires on the first tick.
     */
    private int sec = 0;  //スレッドの秒数

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // An idle before any move keeps its Timer running; leaving the screen ends it.
        if (idleTimer != null) idleTimer.cancel();
    }

    /**
     * 根據座標找縣市鄉鎮
     */
    public void handlerGeocoder(final LatLng latLng)
    {
        // The loading card shows until onPostExecute hides it, whatever the lookup returns.
        mapProgress.animate().start();
        mapLoadingCard.setVisibility(View.VISIBLE);
        // The lookup goes to the network, so it runs in the background while the loading card
        // shows; the result is handled on the main thread.
        new AsyncTask<Void, Void, List<Address>>() {
            @Override
            protected List<Address> doInBackground(Void... voids) {
                // Asks for up to 5 addresses in the Taiwan locale for the given coordinates.
                Geocoder geocoder = new Geocoder(MapChooseActivity.this, Locale.TAIWAN);
                List<Address> addressList = null;
                try {
                    addressList = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 5);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return addressList;
            }

            @Override
            protected void onPostExecute(List<Address> addressList) {
                if (addressList != null && !addressList.isEmpty()) {
                    int i = 0;
                    String postalCode;
                    // Takes the first result that has a postal code. For results with codes [null,
                    // "40341"], the loop stops at i = 2 with "40341". If every code is null, the
                    // labels keep their old text.
                    do {
                        postalCode = addressList.get(i).getPostalCode();
                        ++i;
                    } while (postalCode == null && i < addressList.size());

                    if (postalCode != null && !postalCode.equals("")) {

                        // Only the first three characters are passed to the DongshanRiver lookups,
                        // so "40341" becomes "403".
                        if (postalCode.length() > 3) {
                            postalCode = postalCode.substring(0, 3);
                        }

                        countyTextView.setText(DongshanRiver.townshipCodeToCountyName(postalCode));
                        townshipTextView.setText(DongshanRiver.townshipCodeToName(postalCode));
                    }
                }
                // Hidden on every path, including an empty or failed lookup.
                mapLoadingCard.setVisibility(View.GONE);
                mapProgress.animate().cancel();
            }
        }.execute();
    }

    /**
     * 跳至指定地址
     *
     * @param inputString The inputted address in string format
     */
    public void handlerGeocoder(final String inputString) {
        mapProgress.animate().start();
        mapLoadingCard.setVisibility(View.VISIBLE);
        new AsyncTask<Void, Void, List<Address>>() {
            @Override
            protected List<Address> doInBackground(Void... voids) {
                Geocoder geocodeAddress = new Geocoder(MapChooseActivity.this, Locale.TAIWAN);
                try {
                    // Only one match is requested. Any failure returns null, and onPostExecute
                    // handles that.
                    return geocodeAddress.getFromLocationName(inputString, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(List<Address> addressList) {
                Address address;
                try {
                    // Only the best match is used. An empty or failed lookup throws here and is
                    // caught, leaving the camera where it was.
                    address = addressList.get(0);

                    double lat = address.getLatitude();
                    double lng = address.getLongitude();
                    // Skips the camera move if the map is not ready yet.
                    if (mMap != null)
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 17));

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The loading card is hidden even when no address was found.
                mapLoadingCard.setVisibility(View.GONE);
                mapProgress.animate().cancel();
            }
        }.execute();
    }
}
