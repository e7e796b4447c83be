package com.jalririo.dongshanriver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.jalririo.dongshanriver.R;
import com.jalririo.dongshanriver.tools.DownloadRoadListTask;
import com.jalririo.dongshanriver.veiws.CountyListFilterAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 可輸入篩選的清單。type 5：鄉鎮的街路（road_list_get），回傳 roadName；
 * clearCode 為 true（街路可不選）時多一個「不選擇」回傳空白街路。
 */
public class ChooseFilterActivity extends AppCompatActivity implements DownloadRoadListTask.OnDownloadRoadListTaskCompleteListener {
	ListView list;
	EditText filterEdit;
	CountyListFilterAdapter adapter;
	boolean clearCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.object_list_filter);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setTitle("選擇街路");

		list = (ListView) findViewById(R.id.houseList1);
		filterEdit = (EditText) findViewById(R.id.filterEdit);

		Bundle bundle_come = getIntent().getExtras();
		clearCode = bundle_come.getBoolean("clearCode", false);
		if (bundle_come.getInt("type", 5) == 5) {
			DownloadRoadListTask task = new DownloadRoadListTask(this, bundle_come.getString("countyCode", ""), bundle_come.getString("townshipCode", ""));
			task.setOnDownloadRoadListTaskCompleteListener(this);
			task.execute();
		}

		filterEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				if (adapter != null) {
					adapter.getFilter().filter(s.toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
		});

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
				sendRoad(adapter.getItemString(i));
			}
		});
	}

	@Override
	public void onTaskComplete(JSONObject jo) {
		ArrayList<String> roads = new ArrayList<>();
		try {
			JSONArray content = jo.getJSONArray("content");
			for (int i = 0; i < content.length(); i++) {
				roads.add(content.getString(i));
			}
		} catch (JSONException | NullPointerException e) {
			Toast.makeText(this, "街路資料讀取失敗", Toast.LENGTH_LONG).show();
		}
		adapter = new CountyListFilterAdapter(this, roads);
		list.setAdapter(adapter);
	}

	private void sendRoad(String roadName) {
		Intent intent = new Intent();
		intent.putExtra("roadName", roadName);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (clearCode) {
			menu.add(0, 1, 0, "不選擇").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 1:
				sendRoad("");
				return true;
			case android.R.id.home:
				setResult(RESULT_CANCELED);
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
