// Stand-in for the Google Places SDK (not served by any registry): a picked place, with the
// coordinates the app reads.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

public final class Place {
    public enum Field { ID, NAME, LAT_LNG }

    private final LatLng latLng;

    /**
     * The library builds places through Place.builder(), not a constructor.
     */
    public Place(LatLng latLng) {
        this.latLng = latLng;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
