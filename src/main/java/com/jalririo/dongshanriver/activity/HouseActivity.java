package com.jalririo.dongshanriver.activity;

import android.content.SharedPreferences;

import com.jalririo.dongshanriver.fragment.HouseListFragment;
import com.jalririo.dongshanriver.fragment.HouseMapFragment;
import com.jalririo.dongshanriver.tools.SearchRequirement;

/**
 * Houses for sale: the paged list (HouseListFragment) of the saved search in searchPreFile_house,
 * or the same search on a map (HouseMapFragment); see ObjectListActivity.
 */
public class HouseActivity extends ObjectListActivity<HouseListFragment, HouseMapFragment>
        implements HouseListFragment.fragmentWarning, HouseMapFragment.MapFragmentListener {

    public HouseActivity() {
        super("買屋", "house", 0, "HD");
    }

    @Override
    SearchRequirement requirement(SharedPreferences pre, String defaultCounty) {
        return new SearchRequirement(pre.getString("keyWord", ""), pre.getString("county", defaultCounty),
                pre.getString("township", ""), pre.getString("priceUp", ""), pre.getString("priceDown", ""),
                pre.getString("roomUp", ""), pre.getString("roomDown", ""), pre.getString("grandUp", ""),
                pre.getString("grandDown", ""), pre.getString("ageUp", ""), pre.getString("ageDown", ""),
                pre.getString("floorUp", ""), pre.getString("floorDown", ""), pre.getBoolean("law", true),
                pre.getBoolean("smart", true), pre.getString("type", "all"), sequence, upDown);
    }

    @Override
    HouseListFragment newList() {
        return HouseListFragment.newInstance(searchRequirement, searchRequirement.getCounty());
    }

    @Override
    HouseMapFragment newMap() {
        return HouseMapFragment.newInstance(searchRequirement, userID);
    }

    @Override
    void listLoad(HouseListFragment list, SearchRequirement requirement) {
        list.listLoad(requirement);
    }

    @Override
    void mapLoad(HouseMapFragment map) {
        map.listLoad();
    }

    @Override
    void taskExecute(HouseListFragment list) {
        list.taskExecute();
    }

    @Override
    void warningTextShow(HouseMapFragment map) {
        map.warningTextShow();
    }
}
