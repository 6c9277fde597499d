/*
 * Exercises FIROpsOlympus and FIROpsUser against Firestore, along with the app's analytics
 * helpers. It covers venue lookups by id, company and mall with their result order, a merge of a
 * user attribute, and customer registration. Registration logs its referral event only the first
 * time but adds a visit on every call. The last test checks the exact text of three analytics
 * events. events() reads the FirebaseAnalytics log and clears it, so each check sees only entries
 * logged since the last read.
 */
package com.jallerio.apollo.Ops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.jallerio.apollo.AppTestCase;
import com.jallerio.apollo.Models.Olympus;
import com.jallerio.apollo.Models.OlympusAmbient;
import com.jallerio.apollo.Models.OlympusMenuCategoryItem;
import com.jallerio.apollo.Models.OlympusReservation;
import com.jallerio.apollo.Models.OlympusType;
import com.jallerio.apollo.Ops.FIR.Olympus.FIROpsOlympus;
import com.jallerio.apollo.Ops.FIR.User.FIROpsUser;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class FIROpsTest extends AppTestCase {

    private final FirebaseFirestore db = FirebaseFirestore.getInstance();
    private final FIROpsOlympus ops = new FIROpsOlympus();

    private static List<String> ids(Task<QuerySnapshot> task) {
        List<String> ids = new ArrayList<>();
        // Ids are collected in result order so the tests can assert the ordering.
        task.getResult().forEach(doc -> ids.add(doc.getId()));
        return ids;
    }

    private static List<String> events() {
        // ShadowLog.clear() empties the log for every tag, not only FirebaseAnalytics.
        List<String> log = ShadowLog.getLogsForTag("FirebaseAnalytics").stream().map(l -> l.msg).collect(Collectors.toList());
        ShadowLog.clear();
        return log;
    }

    private int count(String path) {
        return db.collection(path).get().getResult().size();
    }

    @Test
    public void venueQueriesCompanyAndUserAttribute() {
        db.collection("olympus").document("a").set(Map.of("name", "Zeta", "company", "co1", "mallID", "m1"));
        db.collection("olympus").document("b").set(Map.of("name", "Alfa", "company", "co1"));
        db.collection("olympus").document("c").set(Map.of("name", "Beta", "company", "co2", "mallID", "m1"));
        db.collection("companies").document("co1").set(Map.of("name", "Acme"));
        // Missing id x is dropped. The result comes back as a, c even though the input order is c,
        // a, x.
        assertEquals(Arrays.asList("a", "c"), ids(ops.getOlympus(app, Arrays.asList("c", "a", "x"))));
        // co1 returns b (Alfa) before a (Zeta), matching name order.
        assertEquals(Arrays.asList("b", "a"), ids(ops.getOlympusByCompany(app, "co1")));
        // m1 returns c (Beta) before a (Zeta), again matching name order.
        assertEquals(Arrays.asList("c", "a"), ids(ops.getOlympusByMall(app, "m1")));
        assertEquals("Acme", ops.getCompanyWith(app, "co1").getResult().getString("name"));

        String uid = app.getFirebaseAuth().getCurrentUser().getUid();
        db.collection("users").document(uid).set(Map.of("name", "Ana"));
        // Only fcmToken is passed, yet name survives, so the update merges into the document.
        new FIROpsUser().updateAttribute(app, Map.of("fcmToken", "t"));
        assertEquals(Map.of("name", "Ana", "fcmToken", "t"), db.collection("users").document(uid).get().getResult().getData());
    }

    @Test
    public void costumerIsRegisteredOnceWithReferralThenOnlyVisits() {
        idle();
        String uid = app.getFirebaseAuth().getCurrentUser().getUid();
        app.olympus = new Olympus();
        app.olympus.setId("v1");
        // The referral event expected below depends on this being the first open.
        assertTrue(app.firstOpen);
        ShadowLog.clear();
        ops.registerAsCostumer(app);
        idle();
        DocumentSnapshot customer = db.collection("olympus/v1/customers").document(uid).get().getResult();
        assertEquals(true, customer.getBoolean("appInstall"));
        assertTrue(customer.contains("creationDate"));
        // Exactly one event. Its parameters appear in alphabetical key order: CreationDate, then
        // OlympusID, then UserID.
        List<String> events = events();
        assertEquals(1, events.size());
        assertTrue(events.get(0).startsWith("UserInstallationByReferral CreationDate="));
        assertTrue(events.get(0).endsWith(",OlympusID=v1,UserID=" + uid));
        assertEquals(1, count("olympus/v1/visits"));

        // The customer now exists, so the second call logs nothing but still adds a visit.
        ops.registerAsCostumer(app);
        idle();
        assertEquals(Arrays.asList(), events());
        assertEquals(2, count("olympus/v1/visits"));
        ops.registerVisit(app);
        assertEquals(3, count("olympus/v1/visits"));

        // With no current venue, registerVisit adds no visit and the count stays at 3.
        app.olympus = null;
        ops.registerVisit(app);
        assertEquals(3, count("olympus/v1/visits"));

        // The venue is cleared before the customer read completes.
        app.olympus = new Olympus();
        app.olympus.setId("v2");
        ops.registerAsCostumer(app);
        // The write still lands under v2, so the venue id is taken when the call is made, not when
        // the read completes.
        app.olympus = null;
        idle();
        assertTrue(db.collection("olympus/v2/customers").document(uid).get().getResult().exists());
    }

    @Test
    public void analyticsEventsCarryTheirNamesAndParameters() {
        app.olympus = new Olympus();
        app.olympus.setId("v1");
        app.olympus.setName("Casa");
        OlympusType type = new OlympusType();
        type.setName("olympus_type_restaurant");
        app.olympus.setType(type);
        ShadowLog.clear();
        app.registerOlympusEvent("OlympusOpened");

        OlympusMenuCategoryItem item = new OlympusMenuCategoryItem();
        item.setName("Taco");
        // The price is stored as text, and it appears unchanged in the event.
        item.setPrice("30");
        app.registerMenuItemEvent("MenuItemOpened", item, "Mains");

        OlympusReservation reservation = new OlympusReservation();
        reservation.setOlympusID("v1");
        // Month index 0 is January, so the expected ReservationDate shows month 01.
        reservation.setDate(new GregorianCalendar(2030, 0, 15).getTime());
        reservation.setTime("20:30");
        reservation.setGuests(4);
        OlympusAmbient ambient = new OlympusAmbient();
        ambient.setName("Terrace");
        reservation.setAmbient(ambient);
        app.registerOlympusReservation("ReservationCreated", reservation);

        // Each expected string lists its parameters in alphabetical key order.
        assertEquals(Arrays.asList(
                "OlympusOpened OlympusID=v1,OlympusName=Casa,OlympusType=olympus_type_restaurant",
                "MenuItemOpened MenuItemCategory=Mains,MenuItemName=Taco,MenuItemPrice=30,OlympusID=v1",
                "ReservationCreated OlympusID=v1,ReservationAmbient=Terrace,ReservationDate=2030-01-15,ReservationGuests=4,ReservationTime=20:30"),
                events());
    }
}
