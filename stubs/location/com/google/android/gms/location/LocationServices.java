// Stand-in for the fused location provider (play-services-location). The real one needs Google
// Play services on a device; this one answers from the platform LocationManager (under
// Robolectric: its shadow, where a test or the runner sets a location).
package com.google.android.gms.location;

import android.app.Activity;

public final class LocationServices {
    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity.getApplicationContext());
    }
}
