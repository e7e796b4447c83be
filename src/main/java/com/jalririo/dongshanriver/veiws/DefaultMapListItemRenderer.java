package com.jalririo.dongshanriver.veiws;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

/**
 * The map list's cluster renderer base: maps-utils' DefaultClusterRenderer under the name
 * MapListItemRenderer extends.
 */
public class DefaultMapListItemRenderer<T extends ClusterItem> extends DefaultClusterRenderer<T> {

    public DefaultMapListItemRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        super(context, map, clusterManager);
    }
}
