/*
 * Stand-in for the Google Maps SDK (play-services-maps), which needs the Google Play services app
 * and cannot run here. Only the members FragmentMapDetail calls; nothing is drawn.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }
}
