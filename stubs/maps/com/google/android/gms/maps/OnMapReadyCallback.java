/*
 * Stand-in for the Google Maps SDK (play-services-maps), which needs the Google Play services app
 * and cannot run here. Only the members FragmentMapDetail calls; nothing is drawn.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
