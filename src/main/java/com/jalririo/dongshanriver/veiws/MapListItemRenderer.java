/*
 * Draws MapListItem markers for a Google Maps ClusterManager, giving each single, unclustered item
 * the map_marker drawable instead of the default pin. Cluster markers and the after-render hooks
 * keep DefaultClusterRenderer's behaviour, since those overrides only call super. The renderer is
 * built from the same map and cluster manager it draws for.
 */
package com.jalririo.dongshanriver.veiws;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.jalririo.dongshanriver.R;
import com.jalririo.dongshanriver.tools.MapListItem;

public class MapListItemRenderer extends DefaultClusterRenderer<MapListItem> {
    private final Context mContext;
    private final ClusterManager<MapListItem> mClusterManager;

    public MapListItemRenderer(Context context, GoogleMap map, ClusterManager<MapListItem> clusterManager) {
        super(context, map, clusterManager);
        mContext = context;
        mClusterManager = clusterManager;
    }

    @Override
    protected void onBeforeClusterRendered(Cluster<MapListItem> cluster, MarkerOptions markerOptions) {
        super.onBeforeClusterRendered(cluster, markerOptions);
    }

    @Override
    protected void onClusterRendered(Cluster<MapListItem> cluster, Marker marker) {
        super.onClusterRendered(cluster, marker);
    }

    @Override
    protected void onBeforeClusterItemRendered(MapListItem item, MarkerOptions markerOptions) {
        // Runs before each single item's marker is added, so every such marker uses this icon.
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker));

    }

    @Override
    protected void onClusterItemRendered(MapListItem clusterItem, Marker marker) {
        super.onClusterItemRendered(clusterItem, marker);
    }
}
