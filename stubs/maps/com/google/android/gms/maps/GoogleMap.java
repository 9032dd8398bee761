/*
 * Stand-in for the Google Maps SDK (play-services-maps), which needs the Google Play services app
 * and cannot run here. Only the members FragmentMapDetail calls; nothing is drawn.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/** Keeps what it is given and shows it as plain text in its MapView. */
public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    private final MapView view;
    private int mapType;
    private MarkerOptions marker;
    private CameraUpdate camera;
    private boolean myLocation;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public void setMapType(int type) {
        mapType = type;
        show();
    }

    public Marker addMarker(MarkerOptions options) {
        marker = options;
        show();
        return new Marker();
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
        show();
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocation = enabled;
        show();
    }

    private void show() {
        StringBuilder text = new StringBuilder("Karte (Typ " + mapType + ")");
        if (marker != null) {
            text.append("\nMarker: ").append(marker.getTitle()).append(" @ ").append(marker.getPosition());
        }
        if (camera != null) {
            text.append("\nKamera: ").append(camera.target).append(" Zoom ").append(camera.zoom);
        }
        if (myLocation) {
            text.append("\nEigener Standort an");
        }
        view.setText(text);
    }
}
