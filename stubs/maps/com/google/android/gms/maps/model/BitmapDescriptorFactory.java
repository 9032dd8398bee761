/*
 * Stand-in for the Google Maps SDK (play-services-maps), which needs the Google Play services app
 * and cannot run here. Only the members FragmentMapDetail calls; nothing is drawn.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    public static final float HUE_GREEN = 120.0f;

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor();
    }
}
