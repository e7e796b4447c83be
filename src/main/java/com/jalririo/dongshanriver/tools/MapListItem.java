/*
 * Wraps one JSON listing record as a map cluster item. Its coordinates and title come from fields
 * named by a type prefix followed by a fixed suffix.
 */
package com.jalririo.dongshanriver.tools;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import org.json.JSONException;
import org.json.JSONObject;

public class MapListItem  implements ClusterItem {
    private final LatLng mPosition;
    private JSONObject object;
    private String type;
    public MapListItem(JSONObject jo,String typez) throws JSONException {
        object=jo;
        type=typez;
        // With type "A", latitude comes from field A93 and longitude from A92. A missing field
        // throws JSONException, and a non-numeric value throws NumberFormatException out of the
        // constructor.
        String latitude = object.getString(type+"93");
        String longitude = object.getString(type+"92");
        mPosition = new LatLng(Double.valueOf(latitude), Double.valueOf(longitude));
    }

    @Override
    public LatLng getPosition() {
        return mPosition;
    }

    @Override
    public String getTitle() {
        String output="";
        try {
            // A missing title field gives an empty title and a log entry instead of an exception.
            output=object.getString(type+"05");
        } catch (JSONException e) {
            Log.e("qwfc","MapListItemGetTitleJsonError");
            e.printStackTrace();
        }
        return output ;
    }

    public JSONObject getObject() {
        return object ;
    }

    @Override
    public String getSnippet() {
        return "";
    }
}
