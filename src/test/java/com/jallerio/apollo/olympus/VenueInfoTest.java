/*
 * Covers a venue screen's info tab: loading a seeded venue from Firestore, showing its name,
 * address, category and hours, and choosing which bottom tabs to show. It also covers following
 * and unfollowing, closing, and going home. Each test seeds the venue types and a venue document
 * through the base class helpers and opens the screen for that venue ID. It then checks views, the
 * Realm favorite, the subscription document, and the Analytics and Messaging log lines.
 */
package com.jallerio.apollo.olympus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.firestore.DocumentReference;
import com.jallerio.apollo.Home.HomeActivity;
import com.jallerio.apollo.Models.FavoriteOlympus;
import com.jallerio.apollo.Olympus.OlympusActivity;
import com.jallerio.apollo.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class VenueInfoTest extends VenueTestCase {

    @Test
    public void infoTabFetchesVenueShowsItAndBuildsTabs() {
        seedTypes();
        db.collection("olympus").document("v1").set(venue("Luna", "clickToAction", "luna.example"));
        // A pending notification is used up when the screen opens: the field is cleared and a
        // dialog is shown.
        app.notificationData = Collections.singletonMap("title", "Hi");

        ActivityController<OlympusActivity> controller = open("v1");
        OlympusActivity activity = controller.get();

        assertEquals("Luna", ((TextView) activity.findViewById(R.id.olympusName)).getText().toString());
        assertEquals("Main St 1", ((TextView) activity.findViewById(R.id.addressText)).getText().toString());
        TextView category = activity.findViewById(R.id.categoryText);
        assertEquals("Restaurants", category.getText().toString());
        // The text color is compared as an ARGB int.
        assertEquals(0xFFE53935, category.getCurrentTextColor());
        assertEquals("12:00 - 22:00", ((TextView) activity.findViewById(R.id.hoursText)).getText().toString());
        Menu tabs = ((BottomNavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        // This venue shows the reservation and menu tabs but not the music or mall tabs.
        assertTrue(tabs.findItem(R.id.navigation_reservation).isVisible());
        assertTrue(tabs.findItem(R.id.navigation_menu).isVisible());
        assertFalse(tabs.findItem(R.id.navigation_music).isVisible());
        assertFalse(tabs.findItem(R.id.navigation_mall).isVisible());
        assertNull(app.notificationData);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Gives the package manager an app for viewing the venue's link with the https scheme
        // added, the form in which the button is expected to open it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://luna.example")), browser);
        View cta = activity.findViewById(R.id.clickToAction);
        assertEquals(View.VISIBLE, cta.getVisibility());
        cta.performClick();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals("https://luna.example", view.getDataString());
        // The click also logs an Analytics event that names the venue ID.
        assertTrue(logged("FirebaseAnalytics").get(0).startsWith("OlympusClickToActionTriggered OlympusID=v1"));

        // Turning the device recreates the screen for the same venue, with its tabs built.
        controller.recreate();
        idle();
        assertFalse(controller.get().isFinishing());
        assertEquals("Luna", ((TextView) controller.get().findViewById(R.id.olympusName)).getText().toString());
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.clickToAction).getVisibility());
    }

    @Test
    public void followStoresFavoriteSubscribesAndUnfollowReverses() {
        seedTypes();
        db.collection("olympus").document("v1").set(venue("Luna"));
        OlympusActivity activity = open("v1").get();
        TextView follow = activity.findViewById(R.id.follow_button);
        // The subscription document is named venueCustomers_ plus the venue ID, under the user's
        // suscriptions collection.
        DocumentReference subscription = db.collection("users/" + app.user.getId() + "/suscriptions").document("venueCustomers_v1");

        // Two rounds show that following again after an unfollow works the same way and reuses one
        // Realm favorite, as the count after the loop checks.
        for (int round = 0; round < 2; round++) {
            follow.performClick();
            idle();
            assertTrue(new FavoriteOlympus().getWith("v1", app.getRealm()).getFollowing());
            assertEquals("Luna", subscription.get().getResult().getString("name"));
            assertEquals("Following", follow.getText().toString());
            // The button's text and background resource swap with each state.
            assertEquals(R.drawable.following_background, shadowOf(follow.getBackground()).getCreatedFromResId());

            follow.performClick();
            idle();
            assertFalse(new FavoriteOlympus().getWith("v1", app.getRealm()).getFollowing());
            assertFalse(subscription.get().getResult().exists());
            assertEquals("Follow", follow.getText().toString());
            assertEquals(R.drawable.small_rounded_white_border, shadowOf(follow.getBackground()).getCreatedFromResId());
        }
        assertEquals(1, app.getRealm().where(FavoriteOlympus.class).findAll().size());
        // Each click subscribes or unsubscribes the same topic, in click order.
        assertEquals(Arrays.asList("subscribe venueCustomers_v1", "unsubscribe venueCustomers_v1",
                "subscribe venueCustomers_v1", "unsubscribe venueCustomers_v1"), logged("FirebaseMessaging"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void closedVenueWithoutLinkBackToHomeAndNoVenueFinishes() {
        seedTypes();
        // No link is given for this venue and its first opening-hours entry is marked inactive, so
        // it shows Closed and hides the click-to-action button.
        Map<String, Object> closed = venue("Sol");
        ((List<Map<String, Object>>) closed.get("operationHours")).get(0).put("active", false);
        db.collection("olympus").document("v2").set(closed);
        OlympusActivity activity = open("v2").get();
        assertEquals("Closed", ((TextView) activity.findViewById(R.id.hoursText)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.clickToAction).getVisibility());
        // Back opens Home and closes the venue screen.
        activity.onBackPressed();
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // With no current venue, the screen closes during setup.
        app.olympus = null;
        assertTrue(Robolectric.buildActivity(OlympusActivity.class).setup().get().isFinishing());
    }
}
