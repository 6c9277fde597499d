/*
 * Covers Home's device-location path. A known fix with a geocoded address fills the app's place
 * fields, subscribes to the base topics once, saves them, and builds one tab per venue type. A fix
 * whose geocoder result is empty still keeps the location and builds tabs. Without permission, the
 * location access box stays visible through each denial and the rationale dialog, and hides only
 * after a grant. The tests rely on HomeTestCase to store types, script the geocoder answer and
 * start the activity.
 */
package com.jallerio.apollo.Home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.tabs.TabLayout;
import com.jallerio.apollo.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.stream.Collectors;

public class HomeLocationTest extends HomeTestCase {

    /**
     * Coarse is listed before fine. This order is compared later against the permissions the
     * activity requested.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    @Test
    public void deviceLocationFillsPlaceSubscribesOnceAndBuildsTabs() {
        // Two types give two tabs: "Nearby you" for the mortal type and "Restaurants" for the
        // restaurant type.
        types("h1m", "olympus_type_mortal", "h1r", "olympus_type_restaurant");
        HomeActivity home = home(at(42.88, -78.87), "US");

        assertEquals(42.88, app.latestLocation.getLatitude(), 1e-9);
        // These values come from the Address built by home(): code US, country name "Land US",
        // admin area, locality and postal code.
        assertEquals(Arrays.asList("US", "Land US", "New York", "San Pedro", "14201"),
                Arrays.asList(app.countryCode, app.countryName, app.regionCode, app.cityName, app.zipcode));
        // Topic names turn spaces into underscores and lowercase them, so "New York" becomes
        // new_york and "San Pedro" becomes san_pedro.
        home.checkBaseTopics();
        assertEquals(Arrays.asList("subscribe countryAnnouncements_US", "subscribe regionAnnouncements_US_new_york",
                "subscribe cityAnnouncements_US_new_york_san_pedro", "subscribe zipCodeAnnouncements_US_14201"),
                ShadowLog.getLogsForTag("FirebaseMessaging").stream().map(l -> l.msg).collect(Collectors.toList()));
        SharedPreferences prefs = app.getSharedPreferences("UserPreferences", 0);
        assertTrue(prefs.getBoolean("suscribedToBaseTopics", false));
        // The city is saved in its topic form, san_pedro, not as displayed.
        assertEquals("san_pedro|14201", prefs.getString("cityName", "") + "|" + prefs.getString("zipcode", ""));

        TabLayout tabs = home.findViewById(R.id.categories_tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Nearby you", tabs.getTabAt(0).getText());
        assertEquals("Restaurants", tabs.getTabAt(1).getText());
        assertEquals(View.GONE, home.findViewById(R.id.locationAccessBox).getVisibility());
    }

    @Test
    public void locationWithNoAddressIsKeptAndBuildsTheTabs() {
        types("h1s", "olympus_type_mortal");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The empty geocoder answer is set after setup and before the fix arrives, so this
        // location gets no address.
        Geo.answer = Collections.emptyList();
        home.onLocationChanged(at(0, -30));
        settle();
        // The location is kept even though no address came back.
        assertEquals(-30, app.latestLocation.getLongitude(), 1e-9);
        assertEquals(1, ((TabLayout) home.findViewById(R.id.categories_tabs)).getTabCount());
    }

    @Test
    public void withoutPermissionTheBoxAsksAgainAndStaysOnDenialAndNeverAsk() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View box = home.findViewById(R.id.locationAccessBox);
        // Without granted permissions the box shows as soon as Home starts.
        assertEquals(View.VISIBLE, box.getVisibility());

        home.findViewById(R.id.locationAuthInvalidButton).performClick();
        // Request code 0 is expected, and the results below are sent back with that same code.
        assertEquals(0, shadowOf(home).getLastRequestedPermission().requestCode);
        // Denied without a rationale to show: never ask again.
        home.onRequestPermissionsResult(0, LOCATION, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(View.VISIBLE, box.getVisibility());

        // With a rationale: the dialog; deny keeps the box, allow asks again.
        for (String permission : LOCATION) {
            // Once the rationale flag is set for each permission, the button shows an AlertDialog
            // before any request.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        // Negative button: no request is made and the box stays.
        home.findViewById(R.id.locationAuthInvalidButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(View.VISIBLE, box.getVisibility());
        home.findViewById(R.id.locationAuthInvalidButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button requests both permissions again, in LOCATION's order.
        assertEquals(Arrays.asList(LOCATION), Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions));
        home.onRequestPermissionsResult(0, LOCATION, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(View.VISIBLE, box.getVisibility());

        // The permissions are granted in the app before the result arrives, so the app's state
        // matches the granted result and the box hides.
        shadowOf(app).grantPermissions(LOCATION);
        home.onRequestPermissionsResult(0, LOCATION, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(View.GONE, box.getVisibility());
    }
}
