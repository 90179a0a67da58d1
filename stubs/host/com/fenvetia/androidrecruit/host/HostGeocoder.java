// Stand-in for the platform's geocoding service on the host, a shadow of android.location.Geocoder: Robolectric's
// ShadowGeocoder keeps its answers per Geocoder object, out of reach of the one the app creates when it needs it.
// This one answers every Geocoder from the addresses the run puts on the map, the nearest to the asked point first.
package com.fenvetia.androidrecruit.host;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

@Implements(Geocoder.class)
public class HostGeocoder {
    private static final List<Address> MAP = new ArrayList<>();

    // Puts an address (with its latitude and longitude) on the map; null empties the map
    public static synchronized void put(Address address) {
        if (address == null) {
            MAP.clear();
        } else {
            MAP.add(address);
        }
    }

    /**
     * Unlike android.location.Geocoder, this stub accepts any latitude and longitude without
     * throwing.
     */
    @Implementation
    protected List<Address> getFromLocation(final double latitude, final double longitude, int maxResults) {
        List<Address> found;
        synchronized (HostGeocoder.class) {
            found = new ArrayList<>(MAP);
        }
        found.sort(Comparator.comparingDouble(a -> distance(a, latitude, longitude)));
        return new ArrayList<>(found.subList(0, Math.min(maxResults, found.size())));
    }

    private static float distance(Address a, double latitude, double longitude) {
        float[] metres = new float[1];
        Location.distanceBetween(latitude, longitude, a.getLatitude(), a.getLongitude(), metres);
        return metres[0];
    }
}
