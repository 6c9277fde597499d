package com.jallerio.apollo.olympus;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.firebase.firestore.FirebaseFirestore;
import com.jallerio.apollo.AppTestCase;
import com.jallerio.apollo.Olympus.OlympusActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Seeds venue data in the Firestore stand-in and opens venues the way the app does. */
abstract class VenueTestCase extends AppTestCase {

    final FirebaseFirestore db = FirebaseFirestore.getInstance();

    /** Types t1 (restaurant) and t2 (mall), stored in Realm by the app's start. */
    void seedTypes() {
        db.collection("olympusTypes").document("t1").set(map("name", "olympus_type_restaurant"));
        db.collection("olympusTypes").document("t2").set(map("name", "olympus_type_mall"));
        app.onCreate();
        idle();
    }

    /** A venue of type t1 open today 12:00-22:00 with two ambients; extra key/value pairs override. */
    Map<String, Object> venue(String name, Object... extra) {
        Map<String, Object> v = map("name", name, "address", "Main St 1", "artworkURL", "https://img/a.png",
                "type", db.collection("olympusTypes").document("t1"),
                "modules", new ArrayList<>(Arrays.asList("Reservation", "Menu")),
                "operationHours", list(map("day", "" + Calendar.getInstance().get(Calendar.DAY_OF_WEEK),
                        "active", true, "startingTime", "12:00", "endingTime", "22:00")),
                "ambients", list(map("name", "Terrace", "artworkURL", ""), map("name", "Bar", "artworkURL", "")));
        v.putAll(map(extra));
        return v;
    }

    /** Opens olympusID as goToOlympus does and runs the info tab's fetch. */
    ActivityController<OlympusActivity> open(String id) {
        app.olympusID = id;
        app.goToOlympus(null, false);
        Intent started = shadowOf(app).getNextStartedActivity();
        ActivityController<OlympusActivity> c = Robolectric.buildActivity(OlympusActivity.class, started).setup();
        idle();
        return c;
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static List<Object> list(Object... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    /** Lines the stand-in logged under tag (FirebaseAnalytics, FirebaseMessaging). */
    static List<String> logged(String tag) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) lines.add(item.msg);
        return lines;
    }
}
