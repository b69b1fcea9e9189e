package eu.raltelin.aptcalc;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/** Test shadow: the Geocoder that LocationMore makes answers with the addresses a test sets. */
@Implements(Geocoder.class)
public class TestGeocoder {
    static List<Address> addresses = new ArrayList<>();
    static double latitude, longitude;
    static volatile Thread thread;

    @Implementation
    protected List<Address> getFromLocation(double lat, double lon, int maxResults) {
        thread = Thread.currentThread();
        latitude = lat;
        longitude = lon;
        return addresses;
    }
}
