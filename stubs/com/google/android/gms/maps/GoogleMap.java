// Stand-in for Google Maps' GoogleMap (not served by any registry): draws nothing, records markers and camera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private CameraUpdate cameraUpdate;

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    /**
     * Only records the update; nothing moves, and getCameraUpdate exists only in this stub, not in
     * the Maps API.
     */
    public void moveCamera(CameraUpdate update) {
        this.cameraUpdate = update;
    }

    public List<Marker> getMarkers() {
        return new ArrayList<Marker>(markers);
    }

    public CameraUpdate getCameraUpdate() {
        return cameraUpdate;
    }
}
