/*
 * Base for the Home tests. It stores venue types in Firestore and restarts the app over them, adds
 * venues to the Algolia index, builds GPS locations, and starts HomeActivity with both location
 * permissions, a last-known fix and a scripted geocoder address. The Geo shadow makes every
 * Geocoder return the static answer. Because that answer is static, it keeps the last value a test
 * assigned until another assignment.
 */
package com.jallerio.apollo.Home;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.algolia.search.saas.Client;
import com.google.firebase.firestore.FirebaseFirestore;
import com.jallerio.apollo.AppTestCase;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

/** Home tests: venue types in Firestore, venues in the Algolia stand-in, a device location. */
@Config(shadows = HomeTestCase.Geo.class)
public abstract class HomeTestCase extends AppTestCase {

    /** Robolectric's ShadowGeocoder keeps its answer per instance; HomeActivity makes its own. */
    @Implements(Geocoder.class)
    public static class Geo {
        /**
         * Empty by default, meaning no address is found for any location.
         */
        static List<Address> answer = Collections.emptyList();

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            // Coordinates and max are ignored: the same list is returned for every query.
            return answer;
        }
    }

    /** id, name pairs; the app is started again over them as on a real start. */
    void types(String... idName) {
        // Needs an even number of arguments. With an odd count, idName[i + 1] throws
        // ArrayIndexOutOfBoundsException at the last id.
        for (int i = 0; i < idName.length; i += 2) {
            FirebaseFirestore.getInstance().collection("olympusTypes").document(idName[i])
                    .set(Collections.singletonMap("name", idName[i + 1]));
        }
        // The app restarts only after all types are written, so it sees every one of them.
        app.onCreate();
        idle();
    }

    /**
     * Each venue is named "V " + id, which is what the search tests type, and carries _geoloc for
     * location-based results.
     */
    static void venue(String id, String type, double lat, double lng) throws Exception {
        new Client("a", "k").getIndex("olympus").addObjectAsync(new JSONObject().put("objectID", id)
                .put("name", "V " + id).put("type", type)
                .put("_geoloc", new JSONObject().put("lat", lat).put("lng", lng)), null);
    }

    static Location at(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** Starts Home with both location permissions and the device at the given place. */
    HomeActivity home(Location location, String country) {
        // Every address field is fixed except the country, and the country name is derived as
        // "Land " + code.
        Address address = new Address(java.util.Locale.US);
        address.setCountryCode(country);
        address.setCountryName("Land " + country);
        address.setAdminArea("New York");
        address.setLocality("San Pedro");
        address.setPostalCode("14201");
        Geo.answer = Collections.singletonList(address);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // location may be null, which leaves no last-known fix, as in the IP fallback tests.
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Settling after setup lets the location, geocoder and tab work queued during startup run
        // before the caller checks.
        settle();
        return home;
    }

    /** Runs the main looper, frames included. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
