/*
 * Binds drawer menu entries to rows of a given layout, caching each row's child views in a holder
 * stored in the view's tag. Each row shows its item's icon and name. Only the entry named "客戶留言管理"
 * shows sub-text, and only when user preferences were supplied; that sub-text is filled by a
 * background task sent the stored email and md5 values.
 */
package com.jalririo.dongshanriver.veiws;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.jalririo.dongshanriver.R;
import com.jalririo.dongshanriver.tools.DownloadMsgNumberTextTask;
import com.jalririo.dongshanriver.tools.DrawerItem;

import java.util.HashMap;
import java.util.List;

public class CustomDrawerAdapter extends ArrayAdapter<DrawerItem> {

    /**
     * Must be an Activity, because getView casts it to get a layout inflater.
     */
    Context context;
    List<DrawerItem> drawerItemList;
    int layoutResID;

    HashMap<String, String> params;
    /**
     * Set only by the four-argument constructor; when null, the message count row never loads.
     */
    SharedPreferences userData;

    public CustomDrawerAdapter(Context context, int layoutResourceID,
                               List<DrawerItem> listItems) {
        super(context, layoutResourceID, listItems);
        this.context = context;
        this.drawerItemList = listItems;
        this.layoutResID = layoutResourceID;

    }

    public CustomDrawerAdapter(Context context, int layoutResourceID,
                               List<DrawerItem> listItems, SharedPreferences u) {
        super(context, layoutResourceID, listItems);
        this.context = context;
        this.drawerItemList = listItems;
        this.layoutResID = layoutResourceID;
        this.userData = u;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        DrawerItemHolder drawerHolder;
        View view = convertView;

        // A new row is inflated and its child views are looked up once, then the holder is kept in
        // the tag for later reuse.
        if (view == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            drawerHolder = new DrawerItemHolder();

            view = inflater.inflate(layoutResID, parent, false);
            drawerHolder.itemName = (TextView) view
                    .findViewById(R.id.drawer_itemName);
            drawerHolder.itemSub = (TextView) view
                    .findViewById(R.id.drawer_itemSub);
            drawerHolder.icon = (ImageView) view.findViewById(R.id.drawer_icon);
            drawerHolder.linearLayout = (LinearLayout) view.findViewById(R.id.drawer_layout);
            view.setTag(drawerHolder);

        } else {
            // A recycled row already carries its holder, so no lookups are repeated.
            drawerHolder = (DrawerItemHolder) view.getTag();

        }

        DrawerItem dItem = this.drawerItemList.get(position);

        // The icon comes from the item's drawable resource id, loaded with no theme.
        drawerHolder.icon.setImageDrawable(ResourcesCompat.getDrawable(view.getResources(), dItem.getImgResID(), null));

        drawerHolder.itemName.setText(dItem.getItemName());
        // The name must match this exact string; every bind of that row starts a new download
        // task, including when scrolling re-binds it.
        if (dItem.getItemName().equals("客戶留言管理") && userData != null) {
            drawerHolder.itemSub.setVisibility(View.VISIBLE);
            //把該顯示的資料作好
            params = new HashMap<>();
            // Missing preference values fall back to empty strings before being sent.
            params.put("cusid", userData.getString("email", ""));
            params.put("password", userData.getString("md5", ""));
            new DownloadMsgNumberTextTask(params, drawerHolder.itemSub).execute();
        } else {
            // INVISIBLE rather than GONE keeps the sub-text's space, so every row keeps the same
            // layout.
            drawerHolder.itemSub.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    /**
     * Holds the views found once per inflated row so that getView can rebind a reused row without
     * searching it again.
     */
    private static class DrawerItemHolder {
        TextView itemName;
        TextView itemSub;
        ImageView icon;
        LinearLayout linearLayout;
    }


}
