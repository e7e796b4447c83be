package com.jalririo.dongshanriver.activity;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.jalririo.dongshanriver.R;
import com.jalririo.dongshanriver.application.DongshanRiver;

/**
 * 選擇後帶回：type 1 先選縣市再選鄉鎮，回傳 countyCode、townshipCode（鄉鎮頁按返回回到縣市）；
 * type 2 選物件類型（rentType_my319），回傳 typeCode。
 */
public class ChooseBackActivity extends AppCompatActivity {
	ListView list;
	int type;
	String countyCode;
	String[] townshipCodes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.object_list);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		list = (ListView) findViewById(R.id.houseList1);
		list.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
				new int[] { 0x00000000, 0x8A000000, 0x00000000 }));
		list.setDividerHeight(1);

		Bundle bundle_come = getIntent().getExtras();
		type = bundle_come.getInt("type", 1);
		countyCode = bundle_come.getString("countyCode", "");

		if (type == 2) {
			actionBar.setTitle("物件類型");
			list.setAdapter(new ArrayAdapter<String>(this, R.layout.local_row_1, R.id.county, getResources().getStringArray(R.array.rentType_my319)));
		} else if (countyCode.equals("")) {
			countyList();
		} else {
			townshipList();
		}

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
				Intent intent = new Intent();
				if (type == 2) {
					intent.putExtra("typeCode", getResources().getStringArray(R.array.rentType_my319_key)[i]);
				} else if (townshipCodes == null) {
					countyCode = getResources().getStringArray(R.array.countyCode)[i];
					townshipList();
					return;
				} else {
					intent.putExtra("countyCode", countyCode);
					intent.putExtra("townshipCode", townshipCodes[i]);
				}
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	//縣市
	private void countyList() {
		townshipCodes = null;
		getSupportActionBar().setTitle("選擇縣市");
		list.setAdapter(new ArrayAdapter<String>(this, R.layout.local_row_1, R.id.county, getResources().getStringArray(R.array.county)));
	}

	//鄉鎮(去掉第一列"全部")
	private void townshipList() {
		townshipCodes = getResources().getStringArray(DongshanRiver.countyCodeToTownshipCodeResourcesID(countyCode));
		getSupportActionBar().setTitle(DongshanRiver.countyCodeToName(countyCode));
		list.setAdapter(new ArrayAdapter<String>(this, R.layout.local_row_1, R.id.county,
				DongshanRiver.cutHead(getResources().getStringArray(DongshanRiver.countyCodeToTownshipResourcesID(countyCode)))));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		if (type == 1 && townshipCodes != null) {
			countyList();
		} else {
			setResult(RESULT_CANCELED);
			finish();
		}
	}
}
