/*
 * Shows the detail page of one building listing whose fields arrive as a JSON string in the
 * fragment arguments. onCreate parses that string into jsonObject. onCreateView then binds every
 * layout view, builds the picture URL list and the amenity lists, copies JSON values into the text
 * views, and hides or re-anchors sections whose values are empty. A ViewPager backed by
 * pictureViewPageAdapter shows the pictures. imgIndex is shared by the pager listener and the
 * next/back buttons, so dynamicRadioSet keeps either the radio dots or the numeric counter in
 * step. Buttons open phone, message and stop dialogs built from more JSON fields, and contact taps
 * are logged to Firebase Analytics.
 */
package com.jalririo.dongshanriver.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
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
import android.widget.FrameLayout;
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
import com.jalririo.dongshanriver.application.DongshanRiver;
import com.jalririo.dongshanriver.veiws.HouseLifeGridAdapter;
import com.jalririo.dongshanriver.veiws.WrapContentGridView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects to be created through newInstance, so that getArguments holds the listing JSON before
 * onCreate runs.
 */
public class BuildDetailFragment extends Fragment{

	public FragmentManager fragmentManager;
	TextView title,price,objectNumber,groundPrice,ground,floorGround,baseGround,
			type,households,store,postulateRatio,room,buildHeight,clickNumber,
			update,status,openSell,postHouse,baseAddress,receptionAddress,
			buildCompany,sellCompany,pointSeller,seller,phone_1,cellphone_1,
			fax,email,webSide,materials,facilities,traffic,lifeData,buildFace,carParking,objectFeature,
			yen_1_1,yen_2,yen_3,yen_4,yen_5;
	TextView materialsData,facilitiesData,trafficData,featureData,contactData;
	String bigType;
	ViewPager pager;
	/**
	 * Full picture URLs in display order, rebuilt by pictureListCreate. Its size drives the pager
	 * page count, the number of radio dots and the counter text.
	 */
	List<String> picURL;
	pictureViewPageAdapter picAdapter;
	Button back,next;
	ImageView noImg;
	ImageButton call,send,msgButton,whiteBlock,stop;
	/**
	 * radioOn is true when pictureListCreate chose radio dots (fewer than ten pictures).
	 * dynamicRadioSet then checks a dot instead of rewriting imgText.
	 */
	boolean radioOn,actionBarStatus;
	/**
	 * imgIndex is the zero-based page currently shown, written by the pager listener and by
	 * next/back. eggCount counts taps on whiteBlock.
	 */
	int imgIndex,eggCount,listScrollStatus,listScrollNumber;
	RadioGroup rg;
	/**
	 * One non-clickable radio per picture, created only in radio mode, with ids 0 to n-1 so that
	 * rb[i] matches page i.
	 */
	RadioButton rb[];
	/**
	 * Counter label such as "03/15", created only when there are ten or more pictures.
	 */
	TextView imgText;
	FrameLayout imgLayout;
	/**
	 * Listing record parsed in onCreate. Every view and dialog in this class reads its values with
	 * getString on its keys.
	 */
	JSONObject jsonObject;
	Bundle bundle_come;
	TextView feature; // 特色
	WrapContentGridView lifeGrid;
	/**
	 * Parallel lists for the amenity grid: label k in textList is drawn with color k in colorList.
	 */
	List<String> textList;
	List<Integer> colorList;
	HouseLifeGridAdapter houseLifeGridAdapter;
	ScrollView scrollView;
	TableLayout titleTable,featureTable;
	LinearLayout contactTable,materialsTable,facilitiesTable,trafficTable;
	TableRow pointSellerArea;
	ImageView personalImage;
	TableRow personalImageArea;
	
	/**
	 * Parses the "tempResult" argument before any view exists, so onCreateView can read
	 * jsonObject. If parsing fails, the exception is only printed and jsonObject is left
	 * unassigned. bigType falls back to "HH" when the bundle has no "type".
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragmentManager = getActivity().getSupportFragmentManager();
		bundle_come = getArguments();
		try {
			jsonObject = new JSONObject(bundle_come.getString("tempResult",""));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		bigType=bundle_come.getString("type","HH");
	}

	/**
	 * Works in a fixed order: bind views, build the picture and amenity lists, fill the fields,
	 * then wire the pager and buttons. pictureListCreate needs rg, imgLayout and noImg already
	 * found. Both lists must exist before their adapters are created further down.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.object_detail_build, container, false);
		// Paging and tap state are reset each time a view is created, because the fragment's
		// fields outlive a destroyed view.
		imgIndex=0;
		eggCount = 0;
		radioOn = false;
		listScrollStatus = 0;
		listScrollNumber = 0;
		actionBarStatus = true;
		imgLayout = (FrameLayout)view.findViewById(R.id.img);
		pager = (ViewPager)view.findViewById(R.id.pager);
		next = (Button)view.findViewById(R.id.next);
		back = (Button)view.findViewById(R.id.back);
		noImg = (ImageView)view.findViewById(R.id.noImg);
		rg = (RadioGroup)view.findViewById(R.id.imgRadio);
		scrollView = (ScrollView)view.findViewById(R.id.scrollView);
		titleTable = (TableLayout)view.findViewById(R.id.titleTable);
		featureTable = (TableLayout)view.findViewById(R.id.featureTable);
		contactTable = (LinearLayout)view.findViewById(R.id.contactTable);
		materialsTable = (LinearLayout)view.findViewById(R.id.materialsTable);
		facilitiesTable = (LinearLayout)view.findViewById(R.id.facilitiesTable);
		trafficTable = (LinearLayout)view.findViewById(R.id.trafficTable);
		
		//基本資訊
		title = (TextView)view.findViewById(R.id.title);
		price = (TextView)view.findViewById(R.id.price);
		objectNumber = (TextView)view.findViewById(R.id.object_number);
		groundPrice = (TextView)view.findViewById(R.id.price_ground);
		ground = (TextView)view.findViewById(R.id.ground);
		floorGround = (TextView)view.findViewById(R.id.floorGround);
		baseGround = (TextView)view.findViewById(R.id.baseGround);
		type = (TextView)view.findViewById(R.id.type);
		households = (TextView)view.findViewById(R.id.households);
		store = (TextView)view.findViewById(R.id.store);
		postulateRatio = (TextView)view.findViewById(R.id.postulateRatio);
		room = (TextView)view.findViewById(R.id.room);
		buildHeight = (TextView)view.findViewById(R.id.buildHeight);
		clickNumber = (TextView)view.findViewById(R.id.clickNumber);
		update = (TextView)view.findViewById(R.id.update);
		status = (TextView)view.findViewById(R.id.status);
		openSell = (TextView)view.findViewById(R.id.openSell);
		postHouse = (TextView)view.findViewById(R.id.postHouse);
		baseAddress = (TextView)view.findViewById(R.id.baseAddress);
		receptionAddress = (TextView)view.findViewById(R.id.receptionAddress);
		buildCompany = (TextView)view.findViewById(R.id.buildCompany);
		sellCompany = (TextView)view.findViewById(R.id.sellCompany);
		//社區機能
		materialsData = (TextView)view.findViewById(R.id.materialsData);
		facilitiesData = (TextView)view.findViewById(R.id.facilitiesData);
		trafficData = (TextView)view.findViewById(R.id.trafficData);
		materials = (TextView)view.findViewById(R.id.materials);
		facilities = (TextView)view.findViewById(R.id.facilities);
		traffic = (TextView)view.findViewById(R.id.traffic);
		//特色說明
		feature = (TextView)view.findViewById(R.id.feature);
		//聯絡資訊
		contactData = (TextView)view.findViewById(R.id.contactData);
		lifeData = (TextView)view.findViewById(R.id.lifeData);
		buildFace = (TextView)view.findViewById(R.id.buildFace);
		carParking = (TextView)view.findViewById(R.id.carParking);
		lifeGrid = (WrapContentGridView)view.findViewById(R.id.lifeGrid);
		pointSellerArea = (TableRow)view.findViewById(R.id.pointSellerArea);
		pointSeller = (TextView)view.findViewById(R.id.pointSeller);
		seller = (TextView)view.findViewById(R.id.seller);
		phone_1 = (TextView)view.findViewById(R.id.phone_1);
		cellphone_1 = (TextView)view.findViewById(R.id.cellphone_1);
		fax = (TextView)view.findViewById(R.id.fax);
		email = (TextView)view.findViewById(R.id.email);
		webSide = (TextView)view.findViewById(R.id.webSide);
		msgButton = (ImageButton)view.findViewById(R.id.msgButton);
		
		personalImageArea = (TableRow)view.findViewById(R.id.personalImageArea);
		personalImage = (ImageView)view.findViewById(R.id.personalImage);
		//案件特色
		featureData = (TextView)view.findViewById(R.id.featureData);
		objectFeature = (TextView)view.findViewById(R.id.objectFeature);
		//底部按鈕
		call = (ImageButton)view.findViewById(R.id.call);
		send = (ImageButton)view.findViewById(R.id.send);
		yen_1_1 = (TextView)view.findViewById(R.id.yen_1_1);
		yen_2 = (TextView)view.findViewById(R.id.yen_2);
		yen_3 = (TextView)view.findViewById(R.id.yen_3);
		yen_4 = (TextView)view.findViewById(R.id.yen_4);
		yen_5 = (TextView)view.findViewById(R.id.yen_5);
		whiteBlock = (ImageButton)view.findViewById(R.id.whiteBlock);
		stop = (ImageButton)view.findViewById(R.id.stopButton);
		
		// The personal image row is hidden here, and this class never makes it visible again.
		personalImageArea.setVisibility(View.GONE);
		pictureListCreate();
		lifeListCreate();
		
		// All field filling sits in one try. getString throws JSONException for a missing key, so
		// the first absent key skips every later assignment in this block, including the stop
		// button listener. The pager and button setup after the catch still runs.
		try {
			title.setText(jsonObject.getString("HH05"));
			// When HH148 is "1", the first row of titleTable is removed.
			if(jsonObject.getString("HH148").equals("1"))
			{
				titleTable.removeViewAt(0);
			}
			
			//總價
			if(jsonObject.getString("HH10").equals("0"))
			{
				// An HH10 of "0" shows only HH09 with the "萬起" unit. Otherwise the two values are
				// shown as "HH09 ~ HH10".
				price.setText(jsonObject.getString("HH09"));
				yen_1_1.setText("萬起");
			}
			else
			{
				price.setText(jsonObject.getString("HH09")+" ~ "+jsonObject.getString("HH10"));
			}
			
			//價格待商
			if(jsonObject.getString("HH148").equals("9"))
			{
				// This check runs after the total-price branch, so for HH148 "9" it overrides
				// whatever price text was set. It also drops the first title row and shows red
				// large text with the unit cleared. setTextAppearance(int) exists only from API
				// 23, hence the context overload for older devices.
				titleTable.removeViewAt(0);
				price.setText("價格未定");
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				{
					price.setTextAppearance(R.style.LargeText);
				}
				else
				{
					price.setTextAppearance(getActivity(), R.style.LargeText);
				}
				price.setTextColor(0xFFFF0000);
				yen_1_1.setText("");
			}
			
			//建地單價
			if(!jsonObject.getString("HH07").equals("0")&&!jsonObject.getString("HH08").equals("0"))
			{
				// Same range pattern as the two blocks below. Both bounds non-zero gives "a ~ b".
				// Only the lower bound gives "a" with a "起" unit. Anything else clears both value
				// and unit. For example, HH07 "20" with HH08 "0" shows "20" followed by "萬起".
				groundPrice.setText(jsonObject.getString("HH07")+" ~ "+jsonObject.getString("HH08"));
			}
			else if(!jsonObject.getString("HH07").equals("0")&&jsonObject.getString("HH08").equals("0"))
			{
				groundPrice.setText(jsonObject.getString("HH07"));
				yen_2.setText("萬起");
			}
			else
			{
				groundPrice.setText("");
				yen_2.setText("");
			}
			// The listing number is shown with a "d" prefix. msgButton sends the same prefixed
			// form.
			objectNumber.setText("d"+jsonObject.getString("HH00"));
			//建地坪數
			if(!jsonObject.getString("HH11").equals("0")&&!jsonObject.getString("HH12").equals("0"))
			{
				ground.setText(jsonObject.getString("HH11")+" ~ "+jsonObject.getString("HH12"));
			}
			else if(!jsonObject.getString("HH11").equals("0")&&jsonObject.getString("HH12").equals("0"))
			{
				ground.setText(jsonObject.getString("HH11"));
				yen_3.setText("坪起");
			}
			else
			{
				ground.setText("");
				yen_3.setText("");
			}
			//地上樓層
			if(!jsonObject.getString("HH29").equals("0")&&!jsonObject.getString("HH30").equals("0"))
			{
				floorGround.setText(jsonObject.getString("HH29")+" ~ "+jsonObject.getString("HH30"));
			}
			else if(!jsonObject.getString("HH29").equals("0")&&jsonObject.getString("HH30").equals("0"))
			{
				floorGround.setText(jsonObject.getString("HH29"));
				yen_4.setText("層起");
			}
			else
			{
				floorGround.setText("");
				yen_4.setText("");
			}
			//地下樓層
			if(!jsonObject.getString("HH84").equals("0"))
			{
				// A zero HH84 leaves baseGround untouched and hides its unit label yen_5 instead.
				baseGround.setText(jsonObject.getString("HH84"));
			}
			else
			{
				yen_5.setVisibility(View.GONE);
			}
			//特色
			if(!jsonObject.getString("HH90").equals(""))
			{
				// With empty HH90 the feature view is removed. The price row's container then gets
				// a BELOW rule on title, which keeps it placed under the title once feature is
				// gone.
				feature.setText(jsonObject.getString("HH90"));
			}
			else
			{
				((RelativeLayout)feature.getParent()).removeView(feature);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)((LinearLayout)price.getParent()).getLayoutParams();
				params.addRule(RelativeLayout.BELOW, R.id.title);
				((LinearLayout)price.getParent()).setLayoutParams(params);
			}
			type.setText(jsonObject.getString("HH13"));
			baseAddress.setText(jsonObject.getString("HH60"));
			receptionAddress.setText(jsonObject.getString("HH61"));
			//戶數
			households.setText(jsonObject.getString("HH20"));
			//店面
			store.setText(jsonObject.getString("HH21"));
			//公設比
			postulateRatio.setText(jsonObject.getString("HH22"));
			//格局
			if(jsonObject.getString("HH14").equals("")&&jsonObject.getString("HH15").equals("")&&
					jsonObject.getString("HH16").equals("")&&jsonObject.getString("HH17").equals("")&&
					jsonObject.getString("HH18").equals("")&&jsonObject.getString("HH19").equals(""))
			{
				// All six layout keys empty shows "開放隔間" here. createRoomSet then receives six "0"
				// values and returns the same text, so this assignment is replaced by an identical
				// string.
				room.setText("開放隔間");
			}
			// Empty values become "0" because createRoomSet treats "0" as an absent bound.
			String HH14,HH15,HH16,HH17,HH18,HH19;
			HH14 = (!jsonObject.getString("HH14").equals(""))?jsonObject.getString("HH14"):"0";
			HH15 = (!jsonObject.getString("HH15").equals(""))?jsonObject.getString("HH15"):"0";
			HH16 = (!jsonObject.getString("HH16").equals(""))?jsonObject.getString("HH16"):"0";
			HH17 = (!jsonObject.getString("HH17").equals(""))?jsonObject.getString("HH17"):"0";
			HH18 = (!jsonObject.getString("HH18").equals(""))?jsonObject.getString("HH18"):"0";
			HH19 = (!jsonObject.getString("HH19").equals(""))?jsonObject.getString("HH19"):"0";
			room.setText(createRoomSet(HH14,HH15,HH16,HH17,HH18,HH19));
			
			buildHeight.setText(jsonObject.getString("HH23"));
			status.setText(jsonObject.getString("HH83"));
			openSell.setText(jsonObject.getString("HH26"));
			postHouse.setText(jsonObject.getString("HH27"));
			buildFace.setText(jsonObject.getString("HH24"));
			clickNumber.setText(jsonObject.getString("HH62"));
			// Turns the UPTDT date into 今天, 昨天 or 前天 when it is that recent; otherwise the raw
			// date string is shown.
			update.setText(getUpdateDate(jsonObject.getString("UPTDT")));
			carParking.setText(jsonObject.getString("HH25"));
			
			buildCompany.setText(jsonObject.getString("HH67"));
			sellCompany.setText(jsonObject.getString("HH68"));
			
			if(!jsonObject.getString("HH54").equals(""))
			{
				// The pointSeller row is made visible only when HH54 has text.
				pointSellerArea.setVisibility(View.VISIBLE);
				pointSeller.setText(jsonObject.getString("HH54"));
			}
			
			// The HC contact values set here are read back from these views by the long-press
			// dialer, not from the JSON.
			seller.setText(jsonObject.getString("HC04"));
			phone_1.setText(jsonObject.getString("HC05"));
			cellphone_1.setText(jsonObject.getString("HC08"));
			fax.setText(jsonObject.getString("HC07"));
			email.setText(jsonObject.getString("HC11"));
			webSide.setText(jsonObject.getString("HC12"));
			
			send.setVisibility(View.GONE);
			
			//Object Content
			//案件其他特色
			if(!jsonObject.getString("HH70").equals("")&&!jsonObject.getString("HH70").equals("\n"))
			{
				// Each optional section below repeats one pattern. When its text is present, its
				// header is placed 12 px below the previous block and its table 5 px below the
				// header; both are made visible and the text is set. New params replace the old
				// ones, so any rules the layout gave these views are dropped. The anchors chain
				// msgArea, featureData, featureTable, materialsData, materialsTable,
				// facilitiesData, facilitiesTable, trafficData, trafficTable. For HH70, a value of
				// exactly "\n" counts as empty too.
				RelativeLayout.LayoutParams params;
				params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.BELOW, R.id.msgArea);
				params.setMargins(0, 12, 0, 0);
				featureData.setLayoutParams(params);
				
				params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.BELOW, R.id.featureData);
				params.setMargins(0, 5, 0, 0);
				featureTable.setLayoutParams(params);
				
				featureData.setVisibility(View.VISIBLE);
				featureTable.setVisibility(View.VISIBLE);
				objectFeature.setText(jsonObject.getString("HH70"));
			}
			
			//建材
			if(!jsonObject.getString("HH64").equals(""))
			{
				RelativeLayout.LayoutParams params;
				params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				// The header anchors to featureTable whether or not the features section was made
				// visible.
				params.addRule(RelativeLayout.BELOW, R.id.featureTable);
				params.setMargins(0, 12, 0, 0);
				materialsData.setLayoutParams(params);
				
				params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.BELOW, R.id.materialsData);
				params.setMargins(0, 5, 0, 0);
				materialsTable.setLayoutParams(params);
				
				materialsData.setVisibility(View.VISIBLE);
				materialsTable.setVisibility(View.VISIBLE);
				materials.setText(jsonObject.getString("HH64"));
			}
			
			//配套
			if(!jsonObject.getString("HH65").equals(""))
			{
				RelativeLayout.LayoutParams params;
				params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.BELOW, R.id.materialsTable);
				params.setMargins(0, 12, 0, 0);
				facilitiesData.setLayoutParams(params);
				
				params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.BELOW, R.id.facilitiesData);
				params.setMargins(0, 5, 0, 0);
				facilitiesTable.setLayoutParams(params);
				
				facilitiesData.setVisibility(View.VISIBLE);
				facilitiesTable.setVisibility(View.VISIBLE);
				facilities.setText(jsonObject.getString("HH65"));
			}
			
			//交通
			if(!jsonObject.getString("HH66").equals(""))
			{
				RelativeLayout.LayoutParams params;
				params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.BELOW, R.id.facilitiesTable);
				params.setMargins(0, 12, 0, 0);
				trafficData.setLayoutParams(params);
				
				params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.BELOW, R.id.trafficData);
				params.setMargins(0, 5, 0, 0);
				trafficTable.setLayoutParams(params);
				
				trafficData.setVisibility(View.VISIBLE);
				trafficTable.setVisibility(View.VISIBLE);
				traffic.setText(jsonObject.getString("HH66"));
			}
			
			//Stop Dialog
			stop.setOnClickListener(new View.OnClickListener() {
				
				// Reads HH01 to HH04 at tap time and passes "HH" as the last argument. A JSON
				// failure is only printed and no dialog opens.
				@Override
				public void onClick(View v) {
					try {
						StopDialogFragment.newInstance(
								jsonObject.getString("HH01"),
								jsonObject.getString("HH02"),
								jsonObject.getString("HH03"),
								jsonObject.getString("HH04"),
								"HH")
									.show(getActivity().getSupportFragmentManager(), "Dialog");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Uses the child fragment manager because the picture pages live inside this fragment. The
		// page count comes from picURL, which was built above.
		picAdapter = new pictureViewPageAdapter(getChildFragmentManager());
		pager.setAdapter(picAdapter);
		pager.setCurrentItem(0);
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageSelected(int i) {
				// Swipes update imgIndex, so next/back continue from the page the user reached.
				imgIndex = i;
				dynamicRadioSet(i);
			}
		});
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Wraps to the first picture after the last. With 5 pictures, index 4 becomes 5,
				// which resets to 0.
				imgIndex++;
				if(imgIndex>=picURL.size())
				{
					imgIndex=0;
				}
				pager.setCurrentItem(imgIndex);
				dynamicRadioSet(imgIndex);
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Wraps backwards, so index 0 moves to picURL.size()-1.
				imgIndex--;
				if(imgIndex<0)
				{
					imgIndex = picURL.size()-1;
				}
				pager.setCurrentItem(imgIndex);
				dynamicRadioSet(imgIndex);
			}
		});
		
		//房屋生活 GridView
		houseLifeGridAdapter = new HouseLifeGridAdapter(getActivity(),textList,colorList);
		// Gets the lists built by lifeListCreate, pairing label k with color k.
		lifeGrid.setAdapter(houseLifeGridAdapter);
		
		call.setOnClickListener(new View.OnClickListener() {//打電話
			@Override
			public void onClick(View arg0) {
				// The button is disabled while its float animation plays, so taps during the
				// animation are ignored. The phone dialog opens only once the animation ends.
				Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.float_button_anime);
				animation.setAnimationListener(new Animation.AnimationListener() {
					  @Override
					  public void onAnimationStart(Animation animation) {
					   call.setEnabled(false);
					  }
					   
					  @Override
					  public void onAnimationRepeat(Animation animation) {
					  }
					   
					  @Override
					  public void onAnimationEnd(Animation animation) {
						  try {
							  // HC04, HC05, HC06, HC08 and HC09 are read when the animation ends,
							  // and the dialog is tagged as PhoneDialogFragment.BUILD_CASE.
							  PhoneDialogFragment.newInstance(
									  jsonObject.getString("HC04"),
									  jsonObject.getString("HC05"),
									  jsonObject.getString("HC06"),
									  jsonObject.getString("HC08"),
									  jsonObject.getString("HC09"),
									  PhoneDialogFragment.BUILD_CASE)
							   			.show(getFragmentManager(), "Dialog");
						  } catch (JSONException e) {
							  e.printStackTrace();
						  }
					   call.setEnabled(true);
					  }
				 });
				 call.startAnimation(animation);
			}
		});
		//打電話長按
		call.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.float_button_anime);
				animation.setAnimationListener(new Animation.AnimationListener() {
					  @Override
					  public void onAnimationStart(Animation animation) {
						  call.setEnabled(false);
					  }
					   
					  @Override
					  public void onAnimationRepeat(Animation animation) {
					  }
					   
					  @Override
					  public void onAnimationEnd(Animation animation) {
						  // Dials directly, preferring the mobile number and then the phone
						  // number, as displayed in the TextViews rather than read from JSON.
						  // ACTION_CALL needs the CALL_PHONE permission; without it the dialer
						  // opens with the number.
						  String callAction = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED ? Intent.ACTION_CALL : Intent.ACTION_DIAL;
						  if(!cellphone_1.getText().toString().equals(""))
						  {
							  Intent intent = new Intent(callAction, Uri.parse("tel:"+cellphone_1.getText().toString()));
						      startActivity(intent);
						  }
						  else if(!phone_1.getText().toString().equals(""))
						  {
							  Intent intent = new Intent(callAction, Uri.parse("tel:"+phone_1.getText().toString()));
						      startActivity(intent);
						  }
						  else
						  {
							  // Neither number is displayed, so an error alert replaces the call.
							  new AlertDialog.Builder(getActivity())
									    .setTitle("錯誤")
									    .setMessage("此業務人員無輸入可用連絡電話。")
									    .setPositiveButton("確定", new DialogInterface.OnClickListener() {
									        @Override
									        public void onClick(DialogInterface dialog, int which) { 
									        }
									     })
									    .show();
						  }
						  
					   call.setEnabled(true);
					  }
				 });
				 call.startAnimation(animation);
				 
				// Returning true consumes the long press, so the plain click listener does not
				// also fire.
				return true;
			}
		});
		//Msg
		msgButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					// Sends the same "d"-prefixed listing number shown in objectNumber, along with
					// HH01 to HH05, bigType and the HC11 email.
					String objectNo = "d"+jsonObject.getString("HH00");
					MsgDialogFragment.newInstance(
							jsonObject.getString("HH01"),
							jsonObject.getString("HH02"),
							jsonObject.getString("HH03"),
							jsonObject.getString("HH04"),
							bigType,
							jsonObject.getString("HH05"),
							jsonObject.getString("HC11"),
							objectNo,
							false
							).show(getFragmentManager(), "Dialog");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		//彩蛋
		whiteBlock.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the tenth tap plays the egg animation on call and send. Later taps keep
				// counting past 10 and never replay it.
				eggCount++;
				if(eggCount == 10)
				{
					Animation animation = AnimationUtils.loadAnimation(getActivity(),R.anim.egg);
					call.startAnimation(animation);
					send.startAnimation(animation);
				}
			}
		});
		
		View.OnClickListener emailListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				FirebaseAnalytics mFirebaseAnalytics;
				// Both contact listeners only log a SELECT_CONTENT event with item name "Contact".
				// The content type string tells mail taps from phone taps.
				mFirebaseAnalytics = ((DongshanRiver)getActivity().getApplication()).getFirebaseAnalyticsInstance();
				Bundle bundle_FB = new Bundle();
				bundle_FB.putString(FirebaseAnalytics.Param.ITEM_NAME, "Contact");
				bundle_FB.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Intent to mail app.");
				mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle_FB);
			}
		};

		View.OnClickListener phoneListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				FirebaseAnalytics mFirebaseAnalytics;
				mFirebaseAnalytics = ((DongshanRiver)getActivity().getApplication()).getFirebaseAnalyticsInstance();
				Bundle bundle_FB = new Bundle();
				bundle_FB.putString(FirebaseAnalytics.Param.ITEM_NAME, "Contact");
				bundle_FB.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Intent to phone app.");
				mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle_FB);

			}
		};

		// The phone and mobile views share one listener, so both log the same phone event.
		phone_1.setOnClickListener(phoneListener);
		cellphone_1.setOnClickListener(phoneListener);
		email.setOnClickListener(emailListener);
		
		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu,MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}
	/**
	 * The bundle must carry the listing JSON under "tempResult" and may carry "type"; onCreate
	 * reads both.
	 */
	public static BuildDetailFragment newInstance(Bundle bundle)
	{
		BuildDetailFragment k3DetailFragment = new BuildDetailFragment();
		k3DetailFragment.setArguments(bundle);
		return k3DetailFragment;
	}
	 
	 /**
	  * Collects up to 30 picture URLs. File names come from keys HH31 to HH50, then HH94 to HH103.
	  * Each is joined to the Server string resource, the fixed path "upload/IHOUSE/k3/", HH02 and
	  * HH03. Empty names are skipped, and a missing key is logged and skipped, so the order
	  * follows key number. With fewer than ten pictures it builds radio dots; otherwise it adds a
	  * counter TextView.
	  */
	 public void pictureListCreate()
	 {
		 if(picURL!=null)
		 {
			picURL.clear();
			picURL=null;
		 }
		 picURL = new ArrayList<String>();
		for(int i=31;i<51;i++)
		{
			try {
				if(!jsonObject.getString("HH"+Integer.toString(i)).equals(""))
				{
					String tempURLPart = getResources().getString(R.string.Server)+"upload/IHOUSE/k3/"+
                    		jsonObject.getString("HH02")+"/"+
                    		jsonObject.getString("HH03")+"/"+
							jsonObject.getString("HH"+Integer.toString(i));
					picURL.add(tempURLPart);
				}
			} catch (JSONException e) {
				Log.e("img json","ddd",e);
			}
		}
		for(int i=94;i<104;i++)
		{
			try {
				if(!jsonObject.getString("HH"+Integer.toString(i)).equals(""))
				{
					String tempURLPart = getResources().getString(R.string.Server)+"upload/IHOUSE/k3/"+
                    		jsonObject.getString("HH02")+"/"+
                    		jsonObject.getString("HH03")+"/"+
							jsonObject.getString("HH"+Integer.toString(i));
					picURL.add(tempURLPart);
				}
			} catch (JSONException e) {
				Log.e("img json","ddd",e);
			}
		}
		 // Under ten pictures, dots are used and radioOn is set for dynamicRadioSet. For example,
		 // 4 pictures give dots with ids 0 to 3, with dot 0 checked.
		 if(picURL.size()<10)
		 {
			 radioOn = true;
			 rg.setOrientation(RadioGroup.HORIZONTAL);
			 rb = new RadioButton[picURL.size()];
			 for(int i=0;i<picURL.size();i++)
			 {
				 rb[i] = new RadioButton(getActivity());
				 rb[i].setId(i);
				 rb[i].setButtonDrawable(R.drawable.pic_radio_button);
				 rb[i].setScaleX(0.5f);
				 rb[i].setScaleY(0.5f);
				 rb[i].setPadding(2, 0, 2, 0);
				 rb[i].setClickable(false);
				 rg.addView(rb[i]);
			 }
			 FrameLayout.LayoutParams params; 
			 params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					 									FrameLayout.LayoutParams.WRAP_CONTENT);
			 params.gravity = Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;
			 rg.setLayoutParams(params);
			 rg.setClickable(false);
			 // Guard for zero pictures, where rb is empty and no dot can be checked.
			 if(picURL.size()>0)
			 {
				 rb[0].setChecked(true);
			 }
			 
		 }
		 else
		 {
			 //輪播圖片數字
			 imgText = new TextView(getActivity());
			 // Starts at "01" because page 0 is shown first. dynamicRadioSet rewrites the text on
			 // each page change.
			 imgText.setText("01/"+Integer.toString(picURL.size()));
			 imgText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			 imgText.setPadding(3, 0, 3, 0);
			 imgText.setTextColor(0x8A000000);
			 imgText.setBackgroundResource(R.drawable.text_card);
			 imgLayout.addView(imgText);
			 FrameLayout.LayoutParams params; 
			 params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					 									FrameLayout.LayoutParams.WRAP_CONTENT);
			 params.gravity = Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;
			 params.setMargins(0, 0, 0, 8);
			 imgText.setLayoutParams(params);
		 }
		 // The noImg placeholder is removed only when at least one picture exists.
		 if(picURL.size()>0)
		 {
			 ((FrameLayout)noImg.getParent()).removeView(noImg);
		 }
	 }
	 /**
	  * Takes a zero-based page index. In radio mode it checks the matching dot, or does nothing
	  * when there are no dots. In counter mode it shows the 1-based index, padded to two digits,
	  * over the total: index 4 of 12 gives "05/12" and index 10 gives "11/12".
	  */
	 public void dynamicRadioSet(int i)
	 {
		 if(radioOn)
		 {
			 if(rb.length!=0)
			 {
				 rb[i].setChecked(true);
			 }
		 }
		 else
		 {
			 i++;
			 String num = Integer.toString(i);
			 if(i<10)
			 {
				 num="0"+num;
			 }
			 imgText.setText(num+"/"+Integer.toString(picURL.size()));
		 }
	 }
	 
	 /**
	  * Builds 11 grid entries from the houseLife string array: entry 0 from HH86 and entries 1 to
	  * 10 from HH136 to HH145 (array index i-135). A value of "Y" draws the label in black;
	  * anything else draws it in light gray #E0E0E0. Every label therefore appears, and only the
	  * color marks availability. The array needs at least 11 items. A missing key ends the loop
	  * early, leaving only the entries added so far.
	  */
	 public void lifeListCreate()
	 {
		String houseLifeList[] = getResources().getStringArray(R.array.houseLife);
		if(textList!=null)
		{
			textList.clear();
			textList=null;
		}
		if(colorList!=null)
		{
			colorList.clear();
			colorList=null;
		}
		textList = new ArrayList<String>();
		colorList = new ArrayList<Integer>();
		try {
			
			if(jsonObject.getString("HH86").equals("Y"))
			{
				textList.add(houseLifeList[0]);
				colorList.add(Color.parseColor("#000000"));
			}
			else
			{
				textList.add(houseLifeList[0]);
				colorList.add(Color.parseColor("#E0E0E0"));
			}
			for(int i=136;i<146;i++)
			{
				if(jsonObject.getString("HH"+Integer.toString(i)).equals("Y"))
				{
					textList.add(houseLifeList[i-135]);
					colorList.add(Color.parseColor("#000000"));
				}
				else
				{
					textList.add(houseLifeList[i-135]);
					colorList.add(Color.parseColor("#E0E0E0"));
				}
			}
			 
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	 }
	 /**
	  * Page count and page content both come from the outer picURL, so they follow the list
	  * pictureListCreate built.
	  */
	 public class pictureViewPageAdapter extends FragmentStatePagerAdapter
	 {
		 public pictureViewPageAdapter(FragmentManager fm) {   
	          super(fm);
		 }
		@Override
		public int getCount() {
			return picURL.size();
		}
		@Override
		public Fragment getItem(int position) {
			// Each page receives the whole URL array plus its own position.
			return DetailPictureViewFragment.newInstance(picURL.toArray(new String[picURL.size()]),position);
		}
	 }

	  /**
	   * 基本資訊格局
	   * @param HH14 房
	   * @param HH15 房
	   * @param HH16 廳
	   * @param HH17 廳
	   * @param HH18 衛
	   * @param HH19 衛
	   */
	private String createRoomSet(String HH14,String HH15,String HH16,String HH17,String HH18,String HH19)
	{
		if(HH14.equals("0")&&HH15.equals("0")&&
				HH16.equals("0")&&HH17.equals("0")&&
				HH18.equals("0")&&HH19.equals("0"))
		{
			return "開放隔間";
		}
		String room,hall,wc;
		room="";
		hall="";
		wc="";
		if(!HH14.equals("0")&&!HH15.equals("0"))
		{
			if(HH14.equals(HH15))
			{
				room = HH14+"房";
			}
			else
			{
				room = HH14+" ~ "+HH15+"房";
			}
		}
		room = (HH14.equals("0")&&!HH15.equals("0"))?HH14+" ~ "+HH15+"房" : room;
		room = (!HH14.equals("0")&&HH15.equals("0"))?HH14+"房起" : room;
		if(!HH16.equals("0")&&!HH17.equals("0"))
		{
			if(HH16.equals(HH17))
			{
				hall = HH16+"廳";
			}
			else
			{
				hall = HH16+" ~ "+HH17+"廳";
			}
		}
		hall = (HH16.equals("0")&&!HH17.equals("0"))?HH16+" ~ "+HH17+"廳" : hall;
		hall = (!HH16.equals("0")&&HH17.equals("0"))?HH16+"廳起" : hall;
		if(!HH18.equals("0")&&!HH19.equals("0"))
		{
			if(HH18.equals(HH19))
			{
				wc = HH18+"衛";
			}
			else
			{
				wc = HH18+" ~ "+HH19+"衛";
			}
		}
		wc = (HH18.equals("0")&&!HH19.equals("0"))?HH18+" ~ "+HH19+"衛" : wc;
		wc = (!HH18.equals("0")&&HH19.equals("0"))?HH18+"衛起" : wc;
		
		return room+"　"+hall+"　"+wc;
	}
	
	/**
	 * 將日期 (yyyy/MM/dd) 轉成今天、昨天、前天或原日期字串
	 * @return 今天、昨天、前天或原日期字串
	 */
	private String getUpdateDate(String yyyy_MM_dd)
	{
		// Compares whole seconds between the parsed date, taken as local midnight, and today's
		// local midnight. Today's midnight is built by zeroing hour, minute and second; the
		// leftover milliseconds are dropped by the /1000. A gap of exactly 172800 s (two days)
		// gives "前天", exactly 86400 s gives "昨天", and anything under 86400, including future
		// dates, gives "今天". Any other gap, and any string that fails to parse, returns the input
		// unchanged.
		String returnDate = yyyy_MM_dd;
		long updateSeconds;
		SimpleDateFormat parseObject = new  SimpleDateFormat("yyyy/MM/dd");
		try {
			Date date = parseObject.parse(yyyy_MM_dd);
			updateSeconds = date.getTime()/1000;
			Calendar cal = Calendar.getInstance();	
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MINUTE, 0);
            long todaySeconds = cal.getTime().getTime()/1000;
            
            long diff = todaySeconds - updateSeconds;
            if(diff==172800)
            {
            	returnDate = "前天";
            }
            else if(diff==86400)
            {
            	returnDate = "昨天";
            }
            else if(diff<86400)
            {
            	returnDate = "今天";
            }
            
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return returnDate;
	}
}
