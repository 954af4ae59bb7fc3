// Stand-in for Google Maps' LatLngBounds (not served by any registry): a latitude/longitude rectangle
// (no wrapping across the 180th meridian).
package com.google.android.gms.maps.model;

public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    /**
     * No check here; the Maps library throws IllegalArgumentException when southwest latitude
     * exceeds northeast latitude.
     */
    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public LatLngBounds including(LatLng point) {
        LatLng sw = new LatLng(Math.min(southwest.latitude, point.latitude),
                Math.min(southwest.longitude, point.longitude));
        LatLng ne = new LatLng(Math.max(northeast.latitude, point.latitude),
                Math.max(northeast.longitude, point.longitude));
        return new LatLngBounds(sw, ne);
    }

    public boolean contains(LatLng point) {
        return point.latitude >= southwest.latitude && point.latitude <= northeast.latitude
                && point.longitude >= southwest.longitude && point.longitude <= northeast.longitude;
    }
}
