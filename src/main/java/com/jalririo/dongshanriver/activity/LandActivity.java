package com.jalririo.dongshanriver.activity;

import android.content.SharedPreferences;
import android.view.Menu;

import com.jalririo.dongshanriver.R;
import com.jalririo.dongshanriver.fragment.LandListFragment;
import com.jalririo.dongshanriver.fragment.LandMapFragment;
import com.jalririo.dongshanriver.tools.SearchRequirement;

/**
 * Land for sale: the paged list (LandListFragment) of the saved search in searchPreFile_land,
 * or the same search on a map (LandMapFragment); see ObjectListActivity.
 */
public class LandActivity extends ObjectListActivity<LandListFragment, LandMapFragment>
        implements LandListFragment.fragmentWarning, LandMapFragment.MapFragmentListener {

    public LandActivity() {
        super("土地", "land", 1, "HF");
    }

    @Override
    SearchRequirement requirement(SharedPreferences pre, String defaultCounty) {
        return new SearchRequirement(pre.getString("keyWord", ""), pre.getString("county", defaultCounty),
                pre.getString("township", ""), pre.getString("priceUp", ""), pre.getString("priceDown", ""),
                pre.getString("grandUp", ""), pre.getString("grandDown", ""), pre.getBoolean("law", true),
                pre.getBoolean("smart", true), pre.getString("type", "all"), sequence, upDown);
    }

    @Override
    LandListFragment newList() {
        return LandListFragment.newInstance(searchRequirement, userID);
    }

    @Override
    LandMapFragment newMap() {
        return LandMapFragment.newInstance(searchRequirement, userID);
    }

    @Override
    void listLoad(LandListFragment list, SearchRequirement requirement) {
        list.listLoad(requirement);
    }

    @Override
    void mapLoad(LandMapFragment map) {
        map.listLoad();
    }

    @Override
    void taskExecute(LandListFragment list) {
        list.taskExecute();
    }

    @Override
    void warningTextShow(LandMapFragment map) {
        map.warningTextShow();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.findItem(R.id.action_map_list).setTitle("地圖找地");
        return true;
    }
}
