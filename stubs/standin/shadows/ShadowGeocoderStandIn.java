package standin.shadows;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the geocoding service behind Android's Geocoder (a network service that the host
 * lacks), as a Robolectric shadow: reverse geocoding to the country only, from a coarse box per
 * country (south, west, north, east in degrees); the first box that holds the point wins, and a
 * point in no box has no address. Forward geocoding is not stood in for.
 */
@Implements(Geocoder.class)
public class ShadowGeocoderStandIn {

    private static final Object[][] COUNTRIES = {
            {"JP", "Japan", 24.0, 122.9, 45.6, 146.0},
            {"KR", "South Korea", 33.1, 124.6, 38.6, 131.9},
            {"GB", "United Kingdom", 49.9, -8.7, 60.9, 1.8},
            {"DE", "Germany", 47.3, 5.9, 55.1, 15.0},
            {"FR", "France", 41.3, -5.2, 51.1, 9.6},
            {"US", "United States", 24.5, -124.8, 49.4, -66.9},
            {"CN", "China", 18.2, 73.5, 53.6, 134.8},
    };

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> addresses = new ArrayList<>();
        for (Object[] c : COUNTRIES) {
            if (addresses.size() < maxResults && latitude >= (double) c[2] && longitude >= (double) c[3]
                    && latitude <= (double) c[4] && longitude <= (double) c[5]) {
                Address address = new Address(Locale.getDefault());
                address.setCountryCode((String) c[0]);
                address.setCountryName((String) c[1]);
                address.setLatitude(latitude);
                address.setLongitude(longitude);
                addresses.add(address);
            }
        }
        return addresses;
    }
}
