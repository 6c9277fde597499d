package com.jallerio.apollo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.algolia.search.saas.Client;
import com.algolia.search.saas.Index;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.firestore.FirebaseFirestore;
import com.jallerio.apollo.Home.HomeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The start example (README): the app starts under Robolectric as Android starts it, over
 * stand-ins holding a few venues near the device, and prints what its first screen shows.
 * Run it with: mvn -q test -Dtest=StartExample
 */
@Config(shadows = StartExample.MexicoCityGeocoder.class)
public class StartExample extends AppTestCase {

    /** The device's geocoder: every location is in Mexico City. */
    @Implements(Geocoder.class)
    public static class MexicoCityGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setCountryCode("MX");
            address.setCountryName("Mexico");
            address.setAdminArea("Ciudad de Mexico");
            address.setLocality("Cuauhtemoc");
            address.setPostalCode("06000");
            return Collections.singletonList(address);
        }
    }

    @Test
    public void start() throws Exception {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        db.collection("olympusTypes").document("example_mortal").set(Collections.singletonMap("name", "olympus_type_mortal"));
        db.collection("olympusTypes").document("example_restaurant").set(Collections.singletonMap("name", "olympus_type_restaurant"));
        Index index = new Client("app", "key").getIndex("olympus");
        index.addObjectAsync(new JSONObject("{objectID:'v1',name:'Blue Note Bar',address:'5 Main St',type:'example_mortal',_geoloc:{lat:19.433,lng:-99.134}}"), null);
        index.addObjectAsync(new JSONObject("{objectID:'v2',name:'Casa Taco',address:'12 Oak Ave',type:'example_restaurant',_geoloc:{lat:19.44,lng:-99.13}}"), null);
        index.addObjectAsync(new JSONObject("{objectID:'v3',name:'Jazz Cellar',address:'40 Elm Rd',type:'example_mortal',_geoloc:{lat:19.45,lng:-99.14}}"), null);
        app.onCreate();

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(19.432);
        here.setLongitude(-99.133);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        idle();

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        System.out.println("== " + home.getClass().getSimpleName() + " ==");
        print(home.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TabLayout) {
            TabLayout tabs = (TabLayout) view;
            for (int i = 0; i < tabs.getTabCount(); i++) System.out.println("tab: " + tabs.getTabAt(i).getText());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
