// Stand-in for the Google Maps SDK (play-services-maps). The real SDK needs Google Play services
// on a device and never delivers a map under Robolectric; this small plain version keeps the
// state the app and android-maps-utils use, and draws nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * What the map's view shows for one camera position: Web Mercator with 256 px tiles, so the
 * world is 256 * 2^zoom pixels wide. The camera target sits at the centre of the view minus
 * its padding. Computed once when made, so it can be read from any thread.
 */
public final class Projection {
    private final VisibleRegion visibleRegion;

    Projection(CameraPosition camera, int width, int height,
               int padLeft, int padTop, int padRight, int padBottom) {
        double world = 256.0 * Math.pow(2.0, camera.zoom);
        double targetX = (camera.target.longitude + 180.0) / 360.0 * world;
        // Clamped so that the poles stay finite.
        double sinLat = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(camera.target.latitude))));
        double targetY = (0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI)) * world;

        // Screen point of the target.
        double screenX = padLeft + (width - padLeft - padRight) / 2.0;
        double screenY = padTop + (height - padTop - padBottom) / 2.0;

        double left = targetX - screenX;
        double right = left + width;
        double top = targetY - screenY;
        double bottom = top + height;

        double westLng;
        double eastLng;
        if (right - left >= world) {
            westLng = -180.0;
            eastLng = Math.nextDown(180.0);
        } else {
            westLng = left / world * 360.0 - 180.0;
            eastLng = right / world * 360.0 - 180.0;
        }
        double northLat = latitudeAt(top, world);
        double southLat = latitudeAt(bottom, world);

        LatLng nearLeft = new LatLng(southLat, westLng);
        LatLng nearRight = new LatLng(southLat, eastLng);
        LatLng farLeft = new LatLng(northLat, westLng);
        LatLng farRight = new LatLng(northLat, eastLng);
        visibleRegion = new VisibleRegion(nearLeft, nearRight, farLeft, farRight,
                new LatLngBounds(nearLeft, farRight));
    }

    private static double latitudeAt(double y, double world) {
        double clamped = Math.max(0.0, Math.min(world, y));
        double n = Math.PI * (1.0 - 2.0 * clamped / world);
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }

    public VisibleRegion getVisibleRegion() {
        return visibleRegion;
    }
}
