/*
 * Covers push handling and location topics. FIRMessagingService is created as a service: a new
 * token is saved to preferences and merged into the user document. A GENERAL_TOPIC message shows
 * an info sheet on Home, and VENUE_INFO opens the venue, whose screen then shows the sheet. Extras
 * from a tapped notification open a venue or, after a delay, show a reservation sheet, while
 * untyped data starts nothing. checkBaseTopics subscribes the country, region, city and zip topics
 * in that order, records them under topicsByCountry, and repeats nothing. When the city and zip
 * change, it unsubscribes all four in reverse order and then subscribes the new set.
 */
package com.jallerio.apollo.Ops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.messaging.RemoteMessage;
import com.jallerio.apollo.AppTestCase;
import com.jallerio.apollo.Home.HomeActivity;
import com.jallerio.apollo.Olympus.OlympusActivity;
import com.jallerio.apollo.Ops.FIR.FIRMessagingService;
import com.jallerio.apollo.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.stream.Collectors;

public class PushAndTopicsTest extends AppTestCase {

    private final FirebaseFirestore db = FirebaseFirestore.getInstance();

    /**
     * Extras are optional. idle() after setup lets startup work run before the test acts.
     */
    private HomeActivity home(Bundle extras) {
        Intent intent = new Intent(app, HomeActivity.class);
        if (extras != null) intent.putExtras(extras);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        idle();
        return home;
    }

    private FIRMessagingService service() {
        // Only create() is run, so the handlers are called on a created service.
        return Robolectric.buildService(FIRMessagingService.class).create().get();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static List<String> topicLog() {
        // Reading clears the whole log, so the next read sees only new topic calls.
        List<String> log = ShadowLog.getLogsForTag("FirebaseMessaging").stream().map(l -> l.msg).collect(Collectors.toList());
        ShadowLog.clear();
        return log;
    }

    private Map<String, Object> doc(String path) {
        // Splits at the last slash: "topicsByCountry/US/regions/new_york" becomes collection
        // "topicsByCountry/US/regions" and document "new_york". The path must contain a slash.
        return db.collection(path.substring(0, path.lastIndexOf('/'))).document(path.substring(path.lastIndexOf('/') + 1)).get().getResult().getData();
    }

    @Test
    public void newTokenIsKeptAndMergedIntoSignedInUser() {
        idle();
        String uid = app.getFirebaseAuth().getCurrentUser().getUid();
        db.collection("users").document(uid).set(Map.of("name", "Ana"));
        service().onNewToken("tok-1");
        idle();
        assertEquals("tok-1", app.getSharedPreferences("UserPreferences", 0).getString("fcmToken", null));
        assertEquals(Map.of("name", "Ana", "fcmToken", "tok-1"), doc("users/" + uid));
    }

    @Test
    public void generalTopicMessageShowsVenueInfoSheetWithItsLink() {
        HomeActivity home = home(null);
        service().onMessageReceived(new RemoteMessage.Builder("app").addData("type", "GENERAL_TOPIC")
                .addData("title", "Sale").addData("body", "Half price today").addData("artworkURL", "https://img.example/a.png")
                .addData("actionURL", "shop.example/sale").build());
        idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertEquals("Sale", text(sheet, R.id.titleTextView));
        assertEquals("Half price today", text(sheet, R.id.textTextView));
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.notification_artwork).getVisibility());
        // A resolver entry is registered for exactly this intent so the view intent finds an
        // activity.
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://shop.example/sale"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(link, browser);
        sheet.findViewById(R.id.notification_action).performClick();
        assertEquals("https://shop.example/sale", shadowOf(home).getNextStartedActivity().getDataString());
        // After the action is tapped, notificationData is back to null.
        assertNull(app.notificationData);
    }

    @Test
    public void venueInfoMessageOpensVenueWithTheSheet() {
        // Storing the type and restarting the app lets the venue's type reference, stored below as
        // a document reference, be resolved.
        db.collection("olympusTypes").document("t1").set(Map.of("name", "olympus_type_restaurant"));
        app.onCreate();
        db.collection("olympus").document("v1").set(Map.of("name", "Casa", "type", db.collection("olympusTypes").document("t1"),
                "modules", Arrays.asList("Menu")));
        HomeActivity home = home(null);
        service().onMessageReceived(new RemoteMessage.Builder("app").addData("type", "VENUE_INFO")
                .addData("venueID", "v1").addData("title", "New menu").build());
        // This runs without idle(): the start is already recorded once onMessageReceived returns.
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(OlympusActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("v1", app.olympus.getId());

        // Starting the venue screen with that intent shows the sheet, and by then the venue's name
        // has been loaded from Firestore.
        Robolectric.buildActivity(OlympusActivity.class, open).setup();
        idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertEquals("New menu", text(sheet, R.id.titleTextView));
        assertEquals("Casa", app.olympus.getName());
    }

    @Test
    public void tappedNotificationExtrasOpenVenueOrShowReservationLater() {
        Bundle venue = new Bundle();
        venue.putString("type", "VENUE_INFO");
        venue.putString("venueID", "v2");
        home(venue);
        // The start is read from the application, not the activity.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(OlympusActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("v2", app.olympus.getId());
        // The tapped extras stay in notificationData.
        assertEquals("v2", app.notificationData.get("venueID"));

        Bundle reservation = new Bundle();
        reservation.putString("type", "RESERVATION_CREATED");
        reservation.putString("customerName", "Ana Ruiz");
        reservation.putString("serviceName", "Terrace");
        reservation.putString("startDate", "2021-03-05T18:30:00.000Z");
        home(reservation);
        // The reservation sheet is not shown right after start. It appears only after the delay
        // below.
        assertNull(ShadowDialog.getLatestDialog());
        TimeZone zone = TimeZone.getDefault();
        // The zone is changed only while the delayed work runs and is restored in finally. Under
        // UTC−6, the start time of 18:30 UTC is shown as 12:30 PM.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Mexico_City"));
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        } finally {
            TimeZone.setDefault(zone);
        }
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertEquals("Ana Ruiz", text(sheet, R.id.guestsTextView));
        assertEquals("Terrace", text(sheet, R.id.serviceTextView));
        assertEquals("12:30 PM - Friday 05 de March, 2021", text(sheet, R.id.dateTimeTextView));

        Bundle untyped = new Bundle();
        untyped.putString("venueID", "v3");
        // The same untyped data is sent both as tapped extras and as a message. After 4 seconds
        // nothing has started, the venue is still v2, and no new dialog exists.
        new FIRMessagingService().handleIncomingFCM(untyped, app);
        service().onMessageReceived(new RemoteMessage.Builder("app").addData("venueID", "v3").build());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("v2", app.olympus.getId());
        assertEquals(sheet, ShadowDialog.getLatestDialog());
    }

    @Test
    public void baseTopicsSubscribeInOrderSaveOnceAndMoveWithTheZipcode() {
        HomeActivity home = home(null);
        app.countryCode = "US";
        app.countryName = "United States";
        app.regionCode = "New York";
        app.cityName = "Buffalo";
        app.zipcode = "14201";
        // The log is cleared so topicLog() sees only this call's subscriptions.
        ShadowLog.clear();
        home.checkBaseTopics();
        idle();
        // Names are lowercased with spaces turned into underscores, and each deeper topic repeats
        // the levels above it, for example cityAnnouncements_US_new_york_buffalo.
        assertEquals(Arrays.asList("subscribe countryAnnouncements_US", "subscribe regionAnnouncements_US_new_york",
                "subscribe cityAnnouncements_US_new_york_buffalo", "subscribe zipCodeAnnouncements_US_14201"), topicLog());
        // Country documents are keyed by code. Regions sit under their country, cities under their
        // region by normalized name, and zip codes directly under the country.
        assertEquals(Map.of("name", "United States", "code", "US", "topic", "countryAnnouncements_US"), doc("topicsByCountry/US"));
        assertEquals(Map.of("name", "New York", "topic", "regionAnnouncements_US_new_york"), doc("topicsByCountry/US/regions/new_york"));
        assertEquals(Map.of("name", "Buffalo", "topic", "cityAnnouncements_US_new_york_buffalo"),
                doc("topicsByCountry/US/regions/new_york/cities/buffalo"));
        assertEquals(Map.of("code", "14201", "topic", "zipCodeAnnouncements_US_14201"), doc("topicsByCountry/US/zipCodes/14201"));

        // The same place a second time subscribes nothing.
        home.checkBaseTopics();
        idle();
        assertEquals(Arrays.asList(), topicLog());

        // Only the city and zip change, yet all four topics are unsubscribed in reverse order and
        // all four are subscribed again.
        app.cityName = "Lackawanna";
        app.zipcode = "14218";
        home.checkBaseTopics();
        idle();
        assertEquals(Arrays.asList("unsubscribe zipCodeAnnouncements_US_14201", "unsubscribe cityAnnouncements_US_new_york_buffalo",
                "unsubscribe regionAnnouncements_US_new_york", "unsubscribe countryAnnouncements_US",
                "subscribe countryAnnouncements_US", "subscribe regionAnnouncements_US_new_york",
                "subscribe cityAnnouncements_US_new_york_lackawanna", "subscribe zipCodeAnnouncements_US_14218"), topicLog());
        assertEquals("cityAnnouncements_US_new_york_lackawanna", doc("topicsByCountry/US/regions/new_york/cities/lackawanna").get("topic"));
        home.checkBaseTopics();
        idle();
        assertEquals(Arrays.asList(), topicLog());
    }
}
