// The geocoding service's part (not the real one): on a device, Geocoder asks a geocoding service
// of the platform or of Play services, which is not on this machine (Robolectric's Geocoder answers
// an empty list unless a test reaches the app's own Geocoder instance). This shadow answers every
// Geocoder from a table of known places: getFromLocation gives the places nearest the point, within
// NEAR_KM, nearest first. A test or run adds the places it needs (add) and installs the shadow
// with @Config(shadows = Geocoding.class).
package host;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

@Implements(Geocoder.class)
public class Geocoding {
    /** How far from a known place a point still finds it. */
    public static final double NEAR_KM = 1;
    private static final List<Address> places = new ArrayList<>();

    /** A known place; its country code is "JP" unless given otherwise. */
    public static synchronized void add(double latitude, double longitude, String countryCode, String countryName,
                                        String adminArea, String locality) {
        Address a = new Address(Locale.JAPAN);
        a.setLatitude(latitude);
        a.setLongitude(longitude);
        a.setCountryCode(countryCode);
        a.setCountryName(countryName);
        a.setAdminArea(adminArea);
        a.setLocality(locality);
        places.add(a);
    }

    @Resetter
    public static synchronized void reset() {
        places.clear();
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> found = new ArrayList<>();
        synchronized (Geocoding.class) {
            for (Address a : places) {
                if (km(latitude, longitude, a) <= NEAR_KM) found.add(a);
            }
        }
        found.sort(Comparator.comparingDouble(a -> km(latitude, longitude, a)));
        return new ArrayList<>(found.subList(0, Math.min(maxResults, found.size())));
    }

    private static double km(double latitude, double longitude, Address a) {
        double la1 = Math.toRadians(latitude), la2 = Math.toRadians(a.getLatitude());
        double dla = la2 - la1, dlo = Math.toRadians(a.getLongitude() - longitude);
        double h = Math.sin(dla / 2) * Math.sin(dla / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dlo / 2) * Math.sin(dlo / 2);
        return 2 * 6371.0 * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
