/*
 * Stand-in for the Google Maps SDK (play-services-maps), which needs the Google Play services app
 * and cannot run here. Only the members FragmentMapDetail calls; nothing is drawn.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.TextView;

public class MapView extends TextView {
    private final GoogleMap map = new GoogleMap(this);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        callback.onMapReady(map);
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }
}
