/*
 * Holds the drawer's list. onCreateView inflates the list and fills it through reloadList from the
 * login_my319 preferences, and the host may call reloadList again when the login changes. setUp,
 * called by the host once the view exists, links the list's container to a DrawerLayout and an
 * ActionBarDrawerToggle, so the home button and the drawer stay in step. A tap closes the drawer
 * and passes the raw row position to the host. Because two rows are inserted for publishing
 * members, the same position means a different row depending on isRentHostMenu.
 */
package com.jalririo.dongshanriver.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.jalririo.dongshanriver.R;
import com.jalririo.dongshanriver.tools.DrawerItem;
import com.jalririo.dongshanriver.veiws.CustomDrawerAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The navigation drawer: the normal 10-row menu, or the 12-row menu of a member with publishing
 * rights (row 0 member, 1 物件管理, 2 客戶留言管理, then the normal rows). A tap reports the row's
 * position to the host, which routes it. Nothing is selected on creation.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * The host activity has to implement this; onAttach casts the context to it.
     */
    public static interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    /**
     * Must have as many entries as the serviceType_normal array, in the same order, because
     * reloadList pairs names and icons by index.
     */
    private static final int[] NORMAL_ICONS = {R.drawable.drawer_member, R.drawable.drawer_home,
            R.drawable.drawer_house, R.drawable.drawer_land, R.drawable.drawer_rent, R.drawable.drawer_build,
            R.drawable.drawer_favorite, R.drawable.drawer_opinions, R.drawable.drawer_setting, R.drawable.drawer_about};

    private NavigationDrawerCallbacks mCallbacks;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerListView;
    private View mFragmentContainerView;
    /**
     * Recomputed on every reloadList call from the login flag and the member type.
     */
    private boolean rentHostMenu = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast fails with ClassCastException if the host does not implement the callbacks.
        mCallbacks = (NavigationDrawerCallbacks) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mDrawerListView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // mDrawerLayout stays null until setUp runs, so a tap before then only notifies
                // the host.
                if (mDrawerLayout != null) {
                    mDrawerLayout.closeDrawer(mFragmentContainerView);
                }
                mCallbacks.onNavigationDrawerItemSelected(position);
            }
        });
        // Must come after the inflate, because reloadList sets the adapter on mDrawerListView.
        reloadList(getActivity().getSharedPreferences("login_my319", Context.MODE_PRIVATE));
        return mDrawerListView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needed so that onOptionsItemSelected receives the action bar's home button for the
        // toggle.
        setHasOptionsMenu(true);
    }

    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    /**
     * True while a member with publishing rights (type "2") is logged in.
     */
    public boolean isRentHostMenu() {
        return rentHostMenu;
    }

    /**
     * Wires the drawer to the host's DrawerLayout and its action bar's home button.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        // Opening and closing the drawer both invalidate the options menu, so the host can rebuild
        // its menu for the drawer's state.
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                getActivity().invalidateOptionsMenu();
            }
        };
        // Posted so that the indicator syncs after the layout has settled its drawer state, not in
        // the middle of setup.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });
        mDrawerLayout.addDrawerListener(mDrawerToggle);
    }

    /**
     * Rebuilds the menu for the member in loginPrefs: row 0 shows the member's name when logged in.
     */
    public void reloadList(SharedPreferences loginPrefs) {
        boolean login = loginPrefs.getBoolean("login", false);
        // The member type is looked at only when the login flag is true; a stale "2" left over
        // after logout does not count.
        rentHostMenu = login && loginPrefs.getString("type", "").equals("2");
        List<String> names = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.serviceType_normal)));
        List<Integer> icons = new ArrayList<>();
        for (int icon : NORMAL_ICONS) {
            icons.add(icon);
        }
        if (login) {
            // Row 0 keeps its normal label if no name is stored.
            names.set(0, loginPrefs.getString("name", names.get(0)));
        }
        if (rentHostMenu) {
            // Inserted at index 1 in both lists. For example, the 10 rows become 12, and the row
            // that was at 1 moves to 3.
            names.addAll(1, Arrays.asList("物件管理", "客戶留言管理"));
            icons.addAll(1, Arrays.asList(R.drawable.drawer_object, R.drawable.drawer_msg));
        }
        List<DrawerItem> items = new ArrayList<>();
        for (int i = 0; i < names.size(); i++) {
            items.add(new DrawerItem(names.get(i), icons.get(i)));
        }
        // The adapter gets the preferences only for a logged-in member and null otherwise.
        mDrawerListView.setAdapter(new CustomDrawerAdapter(getActivity(), R.layout.drawer_item, items,
                login ? loginPrefs : null));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mDrawerToggle != null) {
            // Only after setUp; before that there is no toggle to update.
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button tap that opens and closes the drawer; other items go
        // to the default handling.
        if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
