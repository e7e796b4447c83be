// Stand-in for the Google Maps SDK (play-services-maps). The real SDK needs Google Play services
// on a device and never delivers a map under Robolectric; this small plain version keeps the
// state the app and android-maps-utils use, and draws nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        if (latLng == null) {
            throw new NullPointerException("latLng");
        }
        return new CameraUpdate(latLng, zoom);
    }
}
