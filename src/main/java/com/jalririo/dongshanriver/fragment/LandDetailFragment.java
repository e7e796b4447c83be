/*
 * Renders the detail page of one land listing from a JSON record passed in the arguments under
 * "tempResult". onCreate parses the record once. onCreateView binds the views, copies JSON fields
 * into them, hides or re-anchors rows for empty fields, and wires listeners that reread jsonObject
 * when tapped. pictureListCreate must fill picURL before the pager adapter exists, since the
 * adapter, the next and back buttons and the picture indicator all size themselves from it.
 * imgIndex is shared by the swipe listener and both buttons, and each passes it to dynamicRadioSet
 * to mark the current picture. getUpdateDate turns the update date into a relative word.
 */
package com.jalririo.dongshanriver.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.jalririo.dongshanriver.R;
import com.jalririo.dongshanriver.activity.DetailActivity;
import com.jalririo.dongshanriver.application.DongshanRiver;
import com.jalririo.dongshanriver.tools.DownloadImageTask;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LandDetailFragment extends Fragment {

    /**
     * Pages through the listing photos; its adapter is picAdapter, and its current item is kept in
     * step with imgIndex.
     */
    ViewPager pager;
    pictureViewPageAdapter picAdapter;
    /**
     * The listing record parsed in onCreate. Every field binding and every click listener below
     * reads its values from here with getString, so a key absent from the record raises
     * JSONException at the point where it is read.
     */
    JSONObject jsonObject;
    Bundle bundle_come;
    List<Integer> colorList;
    List<String> textList;
    /**
     * Full image URLs built by pictureListCreate, in the order of the non-empty photo slots. Its
     * size sets the pager's page count, the wraparound of next and back, and which indicator is
     * used.
     */
    List<String> picURL;
    /**
     * Listing category from the "type" argument, or "HF" when absent; only the message dialog
     * receives it.
     */
    String bigType;
    FrameLayout imgLayout;
    /**
     * Counter text created by pictureListCreate only when there are 10 or more pictures; it is not
     * created in radio mode.
     */
    TextView imgText;
    Button back, next;
    ImageButton whiteBlock;
    ImageView noImg;
    /**
     * Zero-based index of the picture on screen. The page-change listener sets it from swipes, and
     * the next and back buttons move it with wraparound, so it stays within 0 to picURL.size() - 1
     * whenever the list is not empty.
     */
    int imgIndex;
    /**
     * Counts taps on whiteBlock. The hidden animation plays only on the tap where the count equals
     * exactly 10, so later taps do nothing.
     */
    int eggCount;
    RadioGroup rg;
    /**
     * One indicator button per picture, created only in radio mode; index i in this array is also
     * the button's view id.
     */
    RadioButton[] rb;
    /**
     * True when fewer than 10 pictures are marked with radio buttons, false when imgText shows a
     * "current/total" counter; dynamicRadioSet branches on it.
     */
    boolean radioOn;
    ScrollView scrollView;
    LinearLayout forecloseTable;
    TableLayout featureTable;

    TextView title;
    TextView price;
    TextView objectNumber;
    TextView selfNumber;
    TextView groundPrice;
    TextView ground;
    ImageButton groundDetail;
    TextView type;
    TextView address;
    TextView feature;
    TextView clickNumber;
    TextView update;
    TextView buildFace;
    TextView faceRoad;
    TextView wide;
    TextView depth;
    CheckBox cutSell;
    TextView landStatus;
    TextView partition;
    CheckBox aboriginesLand;
    TextView use;
    TextView floor;
    TextView shelter;
    TextView announcementPrice;
    CheckBox foreclose;
    TextView forecloseData;
    TextView forecloseNo;
    TextView forecloseCreditor;
    TextView forecloseCourt;
    TextView forecloseDate;
    TextView forecloseDeposit;
    TextView forecloseStatus;
    TextView forecloseSequential;
    TextView forecloseHandover;
    TextView forecloseNote;
    TextView forecloseRecord;
    TextView featureData;
    GridView lifeGrid;
    TableRow pointSellerArea;
    TextView pointSeller;
    TextView seller;
    TextView sellerCompany;
    TextView sellerBrand;
    TextView companyAddress;
    TextView phone_1;
    TextView cellphone_1;
    TextView fax;
    TextView lineID;
    TextView email;
    TableRow businessNumberMarkArea;
    TextView businessNumber;
    ImageView businessNumberMark;
    TextView webSide;
    ImageView personalImage;
    TableRow personalImageArea;
    TextView objectFeature;

    ImageButton msgButton;
    ImageButton call;
    ImageButton send;
    TextView yen_1, yen_2;
    TextView meter_1, meter_2, meter_3;
    TextView forecloseYen_1;
    ImageButton stop;
    /**
     * Taken from the host activity in onCreate and used only to show the area-note dialog.
     */
    public FragmentManager fragmentManager;
    int listScrollStatus;
    int listScrollNumber;
    boolean actionBarStatus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each instance keeps its own activity's manager; the area-note dialog is shown through it.
        fragmentManager = getActivity().getSupportFragmentManager();
        // Arguments set by newInstance; they are expected to carry the listing JSON under
        // "tempResult" and, optionally, the category under "type".
        bundle_come = getArguments();
        try {
            jsonObject = new JSONObject(bundle_come.getString("tempResult", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        bigType = bundle_come.getString("type", "HF");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.object_detail_land,
                container, false);
        // View state is reset here rather than in onCreate because a fragment instance can have
        // its view rebuilt, for example on return from the back stack, and each new view starts on
        // the first picture.
        imgIndex = 0;
        eggCount = 0;
        radioOn = false;
        listScrollStatus = 0;
        listScrollNumber = 0;
        actionBarStatus = true;

        // All lookups run before pictureListCreate and the JSON bindings, which add views to rg
        // and imgLayout, remove noImg and write to these fields.
        imgLayout = (FrameLayout) rootView.findViewById(R.id.img);
        pager = (ViewPager) rootView.findViewById(R.id.pager);
        next = (Button) rootView.findViewById(R.id.next);
        back = (Button) rootView.findViewById(R.id.back);
        whiteBlock = (ImageButton) rootView.findViewById(R.id.whiteBlock);
        noImg = (ImageView) rootView.findViewById(R.id.noImg);
        rg = (RadioGroup) rootView.findViewById(R.id.imgRadio);
        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
        forecloseTable = (LinearLayout) rootView.findViewById(R.id.forecloseTable);
        featureTable = (TableLayout) rootView.findViewById(R.id.featureTable);

        title = (TextView) rootView.findViewById(R.id.title);
        price = (TextView) rootView.findViewById(R.id.price);
        objectNumber = (TextView) rootView.findViewById(R.id.object_number);
        selfNumber = (TextView) rootView.findViewById(R.id.self_number);
        groundPrice = (TextView) rootView.findViewById(R.id.price_ground);
        ground = (TextView) rootView.findViewById(R.id.ground);
        groundDetail = (ImageButton) rootView.findViewById(R.id.groundDetail);
        type = (TextView) rootView.findViewById(R.id.type);
        address = (TextView) rootView.findViewById(R.id.address);
        feature = (TextView) rootView.findViewById(R.id.feature);
        clickNumber = (TextView) rootView.findViewById(R.id.clickNumber);
        update = (TextView) rootView.findViewById(R.id.update);
        buildFace = (TextView) rootView.findViewById(R.id.buildFace);
        faceRoad = (TextView) rootView.findViewById(R.id.faceRoad);
        wide = (TextView) rootView.findViewById(R.id.wide);
        depth = (TextView) rootView.findViewById(R.id.depth);
        cutSell =(CheckBox) rootView.findViewById(R.id.cutSell);
        landStatus = (TextView) rootView.findViewById(R.id.landStatus);
        partition = (TextView) rootView.findViewById(R.id.partition);
        aboriginesLand = (CheckBox) rootView.findViewById(R.id.aboriginesLand);
        use = (TextView) rootView.findViewById(R.id.use);
        floor = (TextView) rootView.findViewById(R.id.floor);
        shelter = (TextView) rootView.findViewById(R.id.shelter);
        announcementPrice = (TextView) rootView.findViewById(R.id.announcementPrice);
        foreclose = (CheckBox) rootView.findViewById(R.id.foreclose);
        forecloseData = (TextView) rootView.findViewById(R.id.forecloseData);
        forecloseNo = (TextView) rootView.findViewById(R.id.forecloseNo);
        forecloseCreditor = (TextView) rootView.findViewById(R.id.forecloseCreditor);
        forecloseCourt = (TextView) rootView.findViewById(R.id.forecloseCourt);
        forecloseDate = (TextView) rootView.findViewById(R.id.forecloseDate);
        forecloseDeposit = (TextView) rootView.findViewById(R.id.forecloseDeposit);
        forecloseStatus = (TextView) rootView.findViewById(R.id.forecloseStatus);
        forecloseSequential = (TextView) rootView.findViewById(R.id.forecloseSequential);
        forecloseHandover = (TextView) rootView.findViewById(R.id.forecloseHandover);
        forecloseNote = (TextView) rootView.findViewById(R.id.forecloseNote);
        forecloseRecord = (TextView) rootView.findViewById(R.id.forecloseRecord);
        featureData = (TextView) rootView.findViewById(R.id.featureData);
        lifeGrid = (GridView) rootView.findViewById(R.id.lifeGrid);
        pointSellerArea = (TableRow) rootView.findViewById(R.id.pointSellerArea);
        pointSeller = (TextView) rootView.findViewById(R.id.pointSeller);
        seller = (TextView) rootView.findViewById(R.id.seller);
        sellerCompany = (TextView) rootView.findViewById(R.id.sellerCompany);
        sellerBrand = (TextView) rootView.findViewById(R.id.sellerBrand);
        companyAddress = (TextView) rootView.findViewById(R.id.companyAddress);
        phone_1 = (TextView) rootView.findViewById(R.id.phone_1);
        cellphone_1 = (TextView) rootView.findViewById(R.id.cellphone_1);
        fax = (TextView) rootView.findViewById(R.id.fax);
        lineID = (TextView) rootView.findViewById(R.id.lineID);
        email = (TextView) rootView.findViewById(R.id.email);
        businessNumberMarkArea = (TableRow) rootView.findViewById(R.id.businessNumberMarkArea);
        businessNumber = (TextView) rootView.findViewById(R.id.businessNumber);
        businessNumberMark = (ImageView) rootView.findViewById(R.id.businessNumberMark);
        webSide = (TextView) rootView.findViewById(R.id.webSide);
        msgButton = (ImageButton) rootView.findViewById(R.id.msgButton);
        personalImageArea = (TableRow) rootView.findViewById(R.id.personalImageArea);
        personalImage = (ImageView) rootView.findViewById(R.id.personalImage);
        objectFeature = (TextView) rootView.findViewById(R.id.objectFeature);
        call = (ImageButton) rootView.findViewById(R.id.call);
        send = (ImageButton) rootView.findViewById(R.id.send);

        yen_1 = (TextView) rootView.findViewById(R.id.yen_1);
        yen_2 = (TextView) rootView.findViewById(R.id.yen_2);
        meter_1 = (TextView) rootView.findViewById(R.id.meter_1);
        meter_2 = (TextView) rootView.findViewById(R.id.meter_2);
        meter_3 = (TextView) rootView.findViewById(R.id.meter_3);
        forecloseYen_1 = (TextView) rootView.findViewById(R.id.forecloseYen_1);
        stop = (ImageButton) rootView.findViewById(R.id.stopButton);

        // Must run before the pager adapter is created below. getCount, the next and back
        // wraparound and dynamicRadioSet all read picURL, and dynamicRadioSet later updates the
        // indicator views built here.
        pictureListCreate();

        // One try block covers every binding down to the stop button. The first key that getString
        // cannot find throws, the stack trace is printed, and every binding and listener after it
        // in this block is skipped. The pager and button setup after the block still runs.
        try {
            // A non-empty feature text is shown. Otherwise the feature view is removed from its
            // RelativeLayout parent, and the LinearLayout holding the price gets a BELOW rule on
            // the title so it sits directly under it.
            if(!jsonObject.getString("HF06").equals("")){
                feature.setText(jsonObject.getString("HF06"));
            }else{
                RelativeLayout parent = (RelativeLayout) feature.getParent();
                parent.removeView(feature);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ((LinearLayout) price.getParent()).getLayoutParams();
                params.addRule(RelativeLayout.BELOW, R.id.title);
                ((LinearLayout) price.getParent()).setLayoutParams(params);
            }
            title.setText(jsonObject.getString("HF05"));
            price.setText(jsonObject.getString("HF15p"));
            String realPrice = jsonObject.getString("HF15f");
            // An HF119 value of "Y" appends the negotiable-price note after the formatted price;
            // any other value shows the price alone.
            if(jsonObject.getString("HF119").equals("Y")){
                yen_1.setText(realPrice + " (價格可議)");
            }else{
                yen_1.setText(realPrice);
            }
            // The object number is shown as "b" followed by HF00, the same value msgButton sends
            // when HF84 is empty.
            objectNumber.setText("b" + jsonObject.getString("HF00"));
            // An empty HF84 removes the whole self-number row from mainDataTable rather than
            // leaving a blank line.
            if(!jsonObject.getString("HF84").equals("")){
                selfNumber.setText(jsonObject.getString("HF84"));
            }else{
                TableLayout layout = (TableLayout) rootView.findViewById(R.id.mainDataTable);
                layout.removeView((TableRow) rootView.findViewById(R.id.self_number_area));
            }
            groundPrice.setText(jsonObject.getString("HF94"));
            ground.setText(jsonObject.getString("HF16"));
            // When HF11 is non-empty, the area-note button opens a one-button dialog with HF11,
            // reread from jsonObject at tap time. With no note, the button is hidden with GONE so
            // it takes no space.
            if(!jsonObject.getString("HF11").equals("")){
                groundDetail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try{
                            GeneralTextDialogFragment.newInstance("坪數備註", jsonObject.getString("HF11"), GeneralTextDialogFragment.ONE_BUTTON).show(fragmentManager, "Dialog");
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                });
            }else{
                groundDetail.setVisibility(View.GONE);
            }
            type.setText(jsonObject.getString("HF09"));
            address.setText(jsonObject.getString("HF07"));
            // A non-empty HF06 also reveals the featureData header and featureTable, anchored
            // below contactTable. If HF08 is also non-empty, its block further down replaces both
            // layout params, so the header ends up below msgArea with that block's margins.
            if(!jsonObject.getString("HF06").equals("")) {
                RelativeLayout.LayoutParams textDataRLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                textDataRLP.addRule(RelativeLayout.BELOW, R.id.contactTable);
                featureData.setLayoutParams(textDataRLP);
                RelativeLayout.LayoutParams tableDataRLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                tableDataRLP.addRule(RelativeLayout.BELOW, R.id.featureData);
                featureTable.setLayoutParams(tableDataRLP);
                featureData.setVisibility(View.VISIBLE);
                featureTable.setVisibility(View.VISIBLE);
                feature.setText(jsonObject.getString("HF06"));
            }
            clickNumber.setText(jsonObject.getString("HF62"));
            // Shown as a relative word when the date is within the last two days, otherwise as the
            // raw string; see getUpdateDate.
            update.setText(getUpdateDate(jsonObject.getString("UPTDT")));

            buildFace.setText(jsonObject.getString("HF22"));
            // Frontage road, width and depth are each filled only when non-empty. An empty one
            // hides its metre unit label and leaves the value view with its layout text, so no
            // bare unit is shown.
            if(!jsonObject.getString("HF66").equals("")){
                faceRoad.setText(jsonObject.getString("HF66"));
            }else{
                meter_1.setVisibility(View.GONE);
            }
            if(!jsonObject.getString("HF67").equals("")){
                wide.setText(jsonObject.getString("HF67"));
            }else{
                meter_2.setVisibility(View.GONE);
            }
            if(!jsonObject.getString("HF68").equals("")){
                depth.setText(jsonObject.getString("HF68"));
            }else{
                meter_3.setVisibility(View.GONE);
            }
            // Both check boxes are only ever set to checked here; for anything other than "Y" they
            // keep their layout state.
            if(jsonObject.getString("HF21").equals("Y")){
                cutSell.setChecked(true);
            }
            landStatus.setText(jsonObject.getString("HF17"));
            partition.setText(jsonObject.getString("HF18"));
            use.setText(jsonObject.getString("HF10"));
            floor.setText(jsonObject.getString("HF20"));
            if(jsonObject.getString("HF69").equals("Y")){
                aboriginesLand.setChecked(true);
            }
            shelter.setText(jsonObject.getString("HF19"));
            announcementPrice.setText(jsonObject.getString("HF14"));
            // An HF60 value of "Y" reveals the foreclosure header below adminTable and the table
            // below that header, ticks the foreclose box, and fills the case fields from HF72 to
            // HF80 plus HF120. setMargins takes pixels, so the 12 and 5 gaps are not scaled by
            // screen density.
            if(jsonObject.getString("HF60").equals("Y")) {
                RelativeLayout.LayoutParams textDataRLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                textDataRLP.addRule(RelativeLayout.BELOW, R.id.adminTable);
                textDataRLP.setMargins(0,12,0,0);
                forecloseData.setLayoutParams(textDataRLP);
                RelativeLayout.LayoutParams tableDataRLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                tableDataRLP.addRule(RelativeLayout.BELOW, R.id.forecloseData);
                tableDataRLP.setMargins(0,5,0,0);
                forecloseTable.setLayoutParams(tableDataRLP);
                forecloseData.setVisibility(View.VISIBLE);
                forecloseTable.setVisibility(View.VISIBLE);
                foreclose.setChecked(true);
                forecloseNo.setText(jsonObject.getString("HF79"));
                forecloseCreditor.setText(jsonObject.getString("HF80"));
                forecloseCourt.setText(jsonObject.getString("HF72"));
                forecloseDate.setText(jsonObject.getString("HF73"));
                // A deposit of exactly "0" hides the yen unit and leaves the deposit view
                // unfilled. Any other string, including an empty one, is shown with the unit.
                if(!jsonObject.getString("HF74").equals("0")){
                    forecloseDeposit.setText(jsonObject.getString("HF74"));
                }else{
                    forecloseYen_1.setVisibility(View.GONE);
                }
                forecloseStatus.setText(jsonObject.getString("HF75"));
                forecloseSequential.setText(jsonObject.getString("HF76"));
                forecloseHandover.setText(jsonObject.getString("HF77"));
                forecloseNote.setText(jsonObject.getString("HF78"));
                forecloseRecord.setText(jsonObject.getString("HF120"));
            }

            // The row is made visible only for a non-empty HF54; otherwise it keeps the visibility
            // set in the layout.
            if(!jsonObject.getString("HF54").equals("")){
                pointSellerArea.setVisibility(View.VISIBLE);
                pointSeller.setText(jsonObject.getString("HF54"));
            }
            seller.setText(jsonObject.getString("HC04"));
            sellerCompany.setText(jsonObject.getString("HC90"));
            sellerBrand.setText(jsonObject.getString("HC150"));
            companyAddress.setText(jsonObject.getString("HC10"));
            phone_1.setText(jsonObject.getString("HC05"));
            cellphone_1.setText(jsonObject.getString("HC08"));
            fax.setText(jsonObject.getString("HC07"));
            // A non-empty Line ID is underlined to look tappable. Tapping it copies the ID to the
            // clipboard as plain text and opens a cancelable dialog telling the user to paste it
            // into Line's add-friend screen. An empty ID gets no listener.
            if(!jsonObject.getString("HC42").equals("")){
                lineID.setText(jsonObject.getString("HC42"));
                lineID.setPaintFlags(lineID.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                lineID.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try{
                            ClipboardManager clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clipData = ClipData.newPlainText("acme 物件", jsonObject.getString("HC42"));
                            clipboardManager.setPrimaryClip(clipData);
                            GeneralTextDialogFragment dialog = GeneralTextDialogFragment.newInstance("Line ID", "Line ID已複製至剪貼簿。\n\n1.請開啟Line應用程式。\n2.開啟加入好友功能，將已複製的Line ID貼上。", GeneralTextDialogFragment.ONE_BUTTON);
                            dialog.setCancelable(true);
                            dialog.show(getFragmentManager(), "dialog");
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                });
            }
            email.setText(jsonObject.getString("HC11"));
            businessNumber.setText(jsonObject.getString("HC121"));
            // Only an HC148 value of "1" shows the mark and makes its row open
            // BusinessDialogFragment with the seller name, HC121 and HC201.
            if(jsonObject.getString("HC148").equals("1")) {
                businessNumberMark.setVisibility(View.VISIBLE);
                businessNumberMarkArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try{
                            BusinessDialogFragment.newInstance(jsonObject.getString("HC04"), jsonObject.getString("HC121"), jsonObject.getString("HC201")).show(getActivity().getSupportFragmentManager(), "Dialog");
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                });
            }
            webSide.setText(jsonObject.getString("HC12"));
            if(!jsonObject.getString("HC103").equals("")) {
                // The URL has the form Server + "upload/IHOUSE/<HF01>/<HF03>/m6/<HC103>". It
                // differs from the gallery URLs, which use HF02 and have no m6 segment.
                final String personalImageURL = getString(R.string.Server) + "upload/IHOUSE/" + jsonObject.getString("HF01") + "/" + jsonObject.getString("HF03") + "/m6/" + jsonObject.getString("HC103");
                // DownloadImageTask loads the thumbnail in the background. Tapping the image
                // passes the same URL, as a one-element array at index 0, to PictureViewFragment.
                new DownloadImageTask(personalImage, true).execute(personalImageURL);
                personalImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String[] urlList = {personalImageURL};
                        PictureViewFragment.newInstance(urlList, 0).show(getFragmentManager(), "Diag");
                    }
                });
            }else{
                personalImageArea.setVisibility(View.GONE);
            }
            // With a Line URL in HC43, a tap first plays the float animation. Its start disables
            // the button against repeat taps and logs an analytics event; its end opens the URL.
            // Without HC43 the button is hidden.
            if(!jsonObject.getString("HC43").equals("")){
                send.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.float_button_anime);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                send.setEnabled(false);
                                FirebaseAnalytics firebaseAnalytics = ((DongshanRiver) getActivity().getApplication()).getFirebaseAnalyticsInstance();
                                Bundle params = new Bundle();
                                params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Contact");
                                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE,  "Line Button Press.");
                                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // The cast requires the host to be DetailActivity. The feedback
                                // flag is set before the ACTION_VIEW intent starts, and the button
                                // is re-enabled after startActivity returns.
                                try{
                                    ((DetailActivity)getActivity()).setLineFeedback(true);
                                    String lineURL = jsonObject.getString("HC43");
                                    Intent lineIntent = new Intent(Intent.ACTION_VIEW);
                                    lineIntent.setData(Uri.parse(lineURL));
                                    startActivity(lineIntent);
                                    send.setEnabled(true);
                                }catch (JSONException e){
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        send.startAnimation(animation);
                    }
                });
            }else{
                send.setVisibility(View.GONE);
            }
            // A non-empty HF08 fills objectFeature and reveals the feature header and table below
            // msgArea, replacing any anchor set earlier by the HF06 block.
            if(!jsonObject.getString("HF08").equals("")){
                RelativeLayout.LayoutParams textDataRLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                textDataRLP.addRule(RelativeLayout.BELOW, R.id.msgArea);
                textDataRLP.setMargins(0,12,0,0);
                featureData.setLayoutParams(textDataRLP);
                RelativeLayout.LayoutParams tableDataRLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                tableDataRLP.addRule(RelativeLayout.BELOW, R.id.featureData);
                tableDataRLP.setMargins(0,5,0,0);
                featureTable.setLayoutParams(tableDataRLP);
                featureData.setVisibility(View.VISIBLE);
                featureTable.setVisibility(View.VISIBLE);
                objectFeature.setText(jsonObject.getString("HF08"));
            }
            // The report dialog receives HF01 to HF04 and the fixed type "HF", not bigType.
            stop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        StopDialogFragment.newInstance(jsonObject.getString("HF01"), jsonObject.getString("HF02"), jsonObject.getString("HF03"), jsonObject.getString("HF04"), "HF").show(getActivity().getSupportFragmentManager(), "Dialog");
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
            });

        }catch (JSONException e){
            e.printStackTrace();
        }

        // The child fragment manager owns the page fragments because they live inside this
        // fragment's view.
        picAdapter = new pictureViewPageAdapter(getChildFragmentManager());
        pager.setAdapter(picAdapter);
        pager.setCurrentItem(0);
        // Swipes update imgIndex, so next and back continue from the page the user swiped to.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                imgIndex = position;
                dynamicRadioSet(position);  //Set current radio button.
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Next wraps to the first picture: with 3 pictures, imgIndex goes 0, 1, 2, then 3 reaches
        // the size and is reset to 0. With no pictures it is reset to 0, and dynamicRadioSet finds
        // an empty rb array and does nothing. setCurrentItem also fires onPageSelected, which
        // repeats the same assignments, so the second call is harmless.
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgIndex++;
                if(imgIndex >= picURL.size()){
                    imgIndex = 0;
                }
                pager.setCurrentItem(imgIndex);
                dynamicRadioSet(imgIndex);  //Set current radio button.
            }
        });
        // Back wraps to the last picture: with 3 pictures, imgIndex 0 becomes -1 and is reset to
        // 2.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgIndex--;
                if(imgIndex < 0){
                    imgIndex = picURL.size() -1;
                }
                pager.setCurrentItem(imgIndex);
                dynamicRadioSet(imgIndex);  //Set current radio button.
            }
        });
        // A short tap plays the float animation with the button disabled. It then shows
        // PhoneDialogFragment with the seller name and HC05, HC06, HC08 and HC09, and re-enables
        // the button even if reading a field failed.
        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.float_button_anime);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        call.setEnabled(false);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        try{
                            PhoneDialogFragment.newInstance(jsonObject.getString("HC04"), jsonObject.getString("HC05"), jsonObject.getString("HC06"), jsonObject.getString("HC08"), jsonObject.getString("HC09")).show(getFragmentManager(), "Dialog");
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                        call.setEnabled(true);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                call.startAnimation(animation);
            }
        });
        // Returning true consumes the long press, so the short-tap dialog is not also shown.
        call.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.float_button_anime);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        call.setEnabled(false);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // A long press calls directly and prefers the cellphone over the office
                        // phone. It reads the numbers from the on-screen text, which was filled
                        // from HC08 and HC05. ACTION_CALL needs the CALL_PHONE permission; without
                        // it the dialer opens with the number.
                        String callAction = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED ? Intent.ACTION_CALL : Intent.ACTION_DIAL;
                        // When both texts are empty, an alert says the seller entered no usable
                        // number, and its button only dismisses it. The call button is re-enabled
                        // in every branch.
                        if(!cellphone_1.getText().toString().equals("")) {
                            Intent sendPhoneIntent = new Intent(callAction, Uri.parse("tel:" + cellphone_1.getText().toString()));
                            startActivity(sendPhoneIntent);
                        }else if(!phone_1.getText().toString().equals("")) {
                            Intent sendPhoneIntent = new Intent(callAction, Uri.parse("tel:" + phone_1.getText().toString()));
                            startActivity(sendPhoneIntent);
                        }else{
                            new AlertDialog.Builder(getActivity()).setTitle("錯誤").setMessage("此業務人員無輸入可用連絡電話。").setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                        }
                        call.setEnabled(true);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                call.startAnimation(animation);
                return true;
            }
        });
        // The message dialog identifies the listing by HF84 when it is non-empty, flagged by
        // isSelfnumber; otherwise it uses "b" plus HF00, matching the object-number row. Example:
        // HF00 "123" with an empty HF84 sends "b123" and false.
        msgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    String sid;
                    boolean isSelfnumber = false;
                    sid = "b" + jsonObject.getString("HF00");
                    if(!jsonObject.getString("HF84").equals("")) {
                        sid = jsonObject.getString("HF84");
                        isSelfnumber = true;
                    }
                    MsgDialogFragment.newInstance(jsonObject.getString("HF01"), jsonObject.getString("HF02"), jsonObject.getString("HF03"), jsonObject.getString("HF04"), bigType, jsonObject.getString("HF05"), jsonObject.getString("HC11"), sid, isSelfnumber).show(getFragmentManager(), "Dialog");
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        });
        // On exactly the tenth tap, the egg animation runs on both the call and Line buttons,
        // which share one Animation instance.
        whiteBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eggCount++;
                if(eggCount == 10){
                    Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.egg);
                    call.startAnimation(animation);
                    send.startAnimation(animation);
                }
            }
        });

        /**
         * For Firebase Analytics.
         * For summary what user is doing at the detail page.
         */
        View.OnClickListener mailListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseAnalytics firebaseAnalytics = ((DongshanRiver) getActivity().getApplication()).getFirebaseAnalyticsInstance();
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Contact");
                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE,  "Intent to mail app.");
                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
            }
        };
        // Both listeners only log an analytics event; they start no activity themselves.
        View.OnClickListener phoneListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseAnalytics firebaseAnalytics = ((DongshanRiver) getActivity().getApplication()).getFirebaseAnalyticsInstance();
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Contact");
                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE,  "Intent to phone app.");
                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
            }
        };
        // Assigning these replaces any click listener already on the views; phone_1, cellphone_1
        // and email get no other listener in this fragment.
        phone_1.setOnClickListener(phoneListener);
        cellphone_1.setOnClickListener(phoneListener);
        email.setOnClickListener(mailListener);

        return rootView;
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Callers build the fragment here so the arguments are kept when the fragment is recreated;
     * onCreate reads "tempResult" and "type" from them.
     */
    public static LandDetailFragment newInstance(Bundle args){
        LandDetailFragment f = new LandDetailFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * Builds the image URL list from the HF31..HF45 fields
     * and sets up the picture indicator (radio buttons or a counter text).
     */
    public void pictureListCreate(){
        // A rebuild discards the previous list and starts again from an empty one.
        if(picURL != null){
            picURL.clear();
            picURL = null;
        }
        picURL = new ArrayList<String>();
        for(int i = 31; i < 46; i++){
            try{
                if(!jsonObject.getString("HF" + Integer.toString(i)).equals("")){
                    String urlStart = getResources().getString(R.string.Server) + "upload/IHOUSE";
                    String companyID = jsonObject.getString("HF01");
                    String branchID = jsonObject.getString("HF02");
                    String objID = jsonObject.getString("HF03");
                    String imgName = jsonObject.getString("HF" + Integer.toString(i));
                    String urlResult = urlStart + "/" + companyID + "/" + branchID + "/" + objID + "/" + imgName;
                    picURL.add(urlResult);
                }
            }catch (JSONException e){
                Log.e("img json", "ddd", e);
            }

        }
        // Fewer than 10 pictures get a horizontal row of radio buttons centred at the bottom of
        // the image, and 10 or more get a text counter. So 4 pictures show 4 dots, and 12 show
        // "01/12".
        if(picURL.size() < 10){
            radioOn = true;
            rg.setOrientation(RadioGroup.HORIZONTAL);
            rb = new RadioButton[picURL.size()];
            for (int i=0; i<picURL.size(); i++){
                rb[i]  = new RadioButton(getActivity());
                // The id equals the index, so a pager position maps directly to its button within
                // the group.
                rb[i].setId(i);
                rb[i].setButtonDrawable(R.drawable.pic_radio_button);
                rb[i].setScaleX(0.5f);
                rb[i].setScaleY(0.5f);
                rb[i].setPadding(2, 0, 2, 0);
                // The buttons are display only; selection follows the pager through
                // dynamicRadioSet, not touches.
                rb[i].setClickable(false);
                rg.addView(rb[i]);
            }
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            rg.setLayoutParams(params);
            rg.setClickable(false);
            // The first button starts checked only when there is a picture; with none, rb is empty
            // and index 0 does not exist.
            if(picURL.size() > 0) {
                rb[0].setChecked(true);

            }
        }else{
            imgText = new TextView(getActivity());
            // The counter starts at "01" because the pager opens on the first picture;
            // dynamicRadioSet keeps the same two-digit format.
            imgText.setText("01/" + Integer.toString(picURL.size()));
            imgText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            imgText.setPadding(3,0,3,0);
            imgText.setTextColor(0x8a000000);
            imgText.setBackgroundResource(R.drawable.text_card);
            imgLayout.addView(imgText);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            params.setMargins(0, 0, 0, 8);
            imgText.setLayoutParams(params);
        }
        // The "no image" placeholder stays only when no photo slot was filled.
        if(picURL.size() > 0) ((FrameLayout)noImg.getParent()).removeView(noImg);

    }
    /**
     * Marks the current picture in the indicator.
     * @param radioNumber:  Current picture number.
     */
    public void dynamicRadioSet(int radioNumber){
        // In radio mode, checking one button in the RadioGroup unchecks the previous one. An empty
        // rb array is skipped, so a call with no pictures is harmless.
        if(radioOn){
            if(rb.length != 0){
                rb[radioNumber].setChecked(true);
            }
        }else{
            // The counter is one-based and padded to two digits: index 4 of 12 shows "05/12", and
            // index 10 shows "11/12". Both branches use the same format; only the zero prefix
            // differs.
            radioNumber++;
            String reStr = Integer.toString(radioNumber);
            if(radioNumber < 10){
                reStr = "0" + reStr;
                imgText.setText(reStr + "/" + Integer.toString(picURL.size()));
            }
            else{
                imgText.setText(reStr + "/" + Integer.toString(picURL.size()));
            }

        }
    }
    /**
     * Picture Pager Adapter.
     * Shows one picture page per image URL.
     */
    public class pictureViewPageAdapter extends FragmentStatePagerAdapter {

        /**
         * FragmentStatePagerAdapter creates pages on demand and releases off-screen ones after
         * saving their state.
         */
        public pictureViewPageAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public int getCount() {
            // picURL is read on each call, so the count follows whatever list pictureListCreate
            // built last.
            return picURL.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets the full URL list as an array, together with its own position within
            // it.
            return DetailPictureViewFragment.newInstance(picURL.toArray(new String[0]), position);
        }
    }

    /**
     * Parses originTime as "yyyy/MM/dd", giving local midnight of that day, and compares it in
     * seconds with today's midnight. A difference of exactly 172800 returns 前天, exactly 86400
     * returns 昨天, and anything below 86400, including a future date, returns 今天. Any other
     * difference, or a parse failure, returns the input unchanged. Example: the day before today
     * gives 86400 and 昨天.
     */
    private String getUpdateDate(String originTime){
        String dateText = originTime;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        try {
            // parse reads from the start of the string, so a value with trailing text such as a
            // time still parses, and the extra part is ignored.
            long originLong = sdf.parse(originTime).getTime() / 1000;
            Calendar currentCalendar = Calendar.getInstance();
            // Milliseconds are not cleared, but dividing by 1000 drops them. Today's value
            // therefore lands on the whole second of midnight, and the equality tests can match.
            currentCalendar.set(Calendar.HOUR_OF_DAY, 0);
            currentCalendar.set(Calendar.SECOND, 0);
            currentCalendar.set(Calendar.MINUTE, 0);
            long currentTimeStamp = currentCalendar.getTime().getTime() / 1000;
            long difference = currentTimeStamp - originLong;
            if(difference == 86400*2)dateText = "前天";
            else if(difference == 86400)dateText = "昨天";
            else if(difference < 86400)dateText = "今天";
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateText;
    }

}
