package com.jalririo.dongshanriver.activity;

import android.content.SharedPreferences;

import com.jalririo.dongshanriver.fragment.BuildListFragment;
import com.jalririo.dongshanriver.fragment.BuildMapFragment;
import com.jalririo.dongshanriver.tools.SearchRequirement;

/**
 * New builds: the paged list (BuildListFragment) of the saved search in searchPreFile_build,
 * or the same search on a map (BuildMapFragment); see ObjectListActivity.
 */
public class BuildActivity extends ObjectListActivity<BuildListFragment, BuildMapFragment>
        implements BuildListFragment.fragmentWarning, BuildMapFragment.MapFragmentListener {

    public BuildActivity() {
        super("新建案", "build", 3, "HH");
    }

    @Override
    SearchRequirement requirement(SharedPreferences pre, String defaultCounty) {
        return new SearchRequirement(pre.getString("keyWord", ""), pre.getString("county", defaultCounty),
                pre.getString("township", ""), pre.getString("priceUp", ""), pre.getString("priceDown", ""),
                pre.getString("roomUp", ""), pre.getString("roomDown", ""), pre.getString("grandUp", ""),
                pre.getString("grandDown", ""), pre.getBoolean("smart", true), pre.getString("type", "all"),
                sequence, upDown);
    }

    @Override
    BuildListFragment newList() {
        return BuildListFragment.newInstance(searchRequirement, userID);
    }

    @Override
    BuildMapFragment newMap() {
        return BuildMapFragment.newInstance(searchRequirement, userID);
    }

    @Override
    void listLoad(BuildListFragment list, SearchRequirement requirement) {
        list.listLoad(requirement);
    }

    @Override
    void mapLoad(BuildMapFragment map) {
        map.listLoad();
    }

    @Override
    void taskExecute(BuildListFragment list) {
        list.taskExecute();
    }

    @Override
    void warningTextShow(BuildMapFragment map) {
        map.warningTextShow();
    }
}
