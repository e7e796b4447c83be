// Stand-in for the Google Maps SDK (play-services-maps). The real SDK needs Google Play services
// on a device and never delivers a map under Robolectric; this small plain version keeps the
// state the app and android-maps-utils use, and draws nothing.
package com.google.android.gms.maps;

/** Receives the map once the fragment's view exists. */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
