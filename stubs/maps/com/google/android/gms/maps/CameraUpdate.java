// Stand-in for the Google Maps SDK (play-services-maps). The real SDK needs Google Play services
// on a device and never delivers a map under Robolectric; this small plain version keeps the
// state the app and android-maps-utils use, and draws nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** A camera move: a target and a zoom. Made by CameraUpdateFactory. */
public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
