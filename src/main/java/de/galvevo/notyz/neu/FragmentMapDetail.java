/*
 * Shows a Google map centred on Main.currentEntry, with a green marker when the entry has a
 * location. onCreateView hands the MapView its saved state and asks for the map asynchronously;
 * onMapReady stores the GoogleMap and calls setUpMap. When the position must come from the
 * address, setUpMap starts a background lookup and returns. The lookup stores its result in
 * geocodedEntry and geocodedPosition, then calls setUpMap again on the UI thread, where those
 * fields are read instead. The onResume, onDestroy and onLowMemory overrides pass the lifecycle on
 * to the MapView, which needs it to work.
 */
package de.galvevo.notyz.neu;

import android.app.Fragment;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.List;

public class FragmentMapDetail extends Fragment implements OnMapReadyCallback {
    public ActivityMain Main;

    private View root_view;

    private View buttons;
    private View buttonBack;
    private TextView title;

    private MapView mapView;
    private GoogleMap map;
    private Entry geocodedEntry;
    private LatLng geocodedPosition;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root_view = inflater.inflate(R.layout.fragment_map_detail, container, false);

        buttons = root_view.findViewById(R.id.map_buttons);
        buttonBack = root_view.findViewById(R.id.map_button_back);

        title = root_view.findViewById(R.id.map_title);

        refreshBranding();

        // The title is set only when an area is selected and an entry exists; otherwise it keeps
        // the layout's text.
        if(Main != null && Main.currentArea != 0) {
                if (Main.currentEntry != null) {
                    title.setText(Main.currentEntry.Title);
                }
        }

        mapView = root_view.findViewById(R.id.map_map);
        // MapView needs onCreate with the saved state before getMapAsync; the map arrives later
        // through onMapReady.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);

        initEventListener();

        return root_view;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // setUpMap works on this field, so it must not be called before the map is ready.
        map = googleMap;
        setUpMap();
    }

    /**
     * Picks the position in this order: stored coordinates when both are present and non-zero,
     * then the first geocoder hit for the entry's address (looked up in the background, after
     * which this runs again), then the fixed fallback. The marker is added only when the entry has
     * a location; the camera always moves, at zoom 15.
     */
    public void setUpMap()
    {
        try {
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            LatLng Position = new LatLng(52.060627, 8.362121);
            if(Main != null) {
                if (Main.currentEntry != null && Main.currentEntry.HasLocation()) {
                    // A coordinate of exactly 0.0 counts as missing. For example, latitude 0.0
                    // with longitude 8.0 falls through to geocoding.
                    if (Main.currentEntry.Latitude != null && Main.currentEntry.Longitude != null
                            && Main.currentEntry.Latitude != 0.0 && Main.currentEntry.Longitude != 0.0) {
                        //Von Datenbank
                        Position = new LatLng(Main.currentEntry.Latitude, Main.currentEntry.Longitude);
                    } else if (geocodedEntry != Main.currentEntry) {
                        //von Adresse: the geocoder may wait on the network, so it runs in the
                        //background and the map is set up again with its result.
                        final Entry entry = Main.currentEntry;
                        // The entry and address are copied into final locals, so the thread works
                        // on the entry as it was at the call, even if Main.currentEntry changes
                        // meanwhile.
                        final String mapAddress = entry.GetAddressForGeocoder();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                LatLng found = null;
                                try {
                                    Geocoder geocoder = new Geocoder(Main);
                                    // Asks for at most one match. An IOException, for example with
                                    // no network, or an empty result leaves found null.
                                    List<Address> addresses = geocoder.getFromLocationName(mapAddress, 1);
                                    if (addresses.size() > 0) {
                                        found = new LatLng(addresses.get(0).getLatitude(), addresses.get(0).getLongitude());
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                // Both fields are set before the rerun, so on the second pass
                                // geocodedEntry equals the entry and the geocoding branch is
                                // skipped. This stops the lookup from repeating without end.
                                geocodedPosition = found;
                                geocodedEntry = entry;
                                Main.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The map is only rebuilt if the user is still on the same
                                        // entry; a late result for another entry is stored but not
                                        // drawn.
                                        if (Main.currentEntry == entry) setUpMap();
                                    }
                                });
                            }
                        }).start();
                        // Returning skips the marker and camera move, so the map stays
                        // unpositioned until the lookup finishes.
                        return;
                    } else if (geocodedPosition != null) {
                        // An empty or failed lookup keeps the previous position.
                        Position = geocodedPosition;
                    }

                    // The marker label is the entry's Location when it is nonempty, and its Title
                    // otherwise.
                    String mapTitle = Main.currentEntry.Title;
                    if (Main.currentEntry.Location != null && Main.currentEntry.Location.length() > 0) {
                        mapTitle = Main.currentEntry.Location;
                    }

                    map.addMarker(new MarkerOptions()
                            .position(Position)
                            .title(mapTitle)
                            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN))
                            .draggable(false)
                            .visible(true));
                }
            }

            // The camera is moved before setMyLocationEnabled. That call throws SecurityException
            // without location permission, and the map is already positioned by then.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(Position, 15));
            map.setMyLocationEnabled(true);
        }
        catch (SecurityException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        mapView.onResume();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    private void initEventListener() {
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back to the detail screen for the same area and entry.
                Main.NavigateTo(Enums.Screens.DETAIL, Main.currentArea, Main.currentEntry);
            }
        });
    }

    /**
     * The bar is coloured only when both an area and an entry are set.
     */
    public void refreshBranding() {
        if(Main != null && Main.currentArea != 0) {
            if(Main.currentEntry != null) {
                buttons.setBackgroundColor(Main.helper.GetColorForArea(Main.currentArea));
            }
        }
    }
}
