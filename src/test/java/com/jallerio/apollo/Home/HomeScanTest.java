/*
 * Covers what Home does with scanned codes, a link it is started with, and two toolbar buttons.
 * The scanner button starts CaptureActivity, and each scan result is fed back through the shadow.
 * A venue link whose key is in dynamicLinks opens the venue, a user link starts a view intent for
 * the scanned text, and the other cases here start nothing. assertOpened checks the started
 * activity, the current venue, the analytics event names, and the customer and visit documents
 * written to Firestore.
 */
package com.jallerio.apollo.Home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.zxing.client.android.Intents;
import com.jallerio.apollo.Olympus.OlympusActivity;
import com.jallerio.apollo.R;
import com.jallerio.apollo.User.Profile.UserProfileActivity;
import com.journeyapps.barcodescanner.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class HomeScanTest extends HomeTestCase {

    private final FirebaseFirestore db = FirebaseFirestore.getInstance();

    /**
     * Events are compared by the first word of each log message, which is the event name.
     * containsAll allows other events to be logged too.
     */
    private void assertOpened(Activity from, String olympusID, String... events) {
        idle();
        assertEquals(OlympusActivity.class.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
        assertEquals(olympusID, app.olympus.getId());
        List<String> logged = ShadowLog.getLogsForTag("FirebaseAnalytics").stream().map(l -> l.msg.split(" ")[0]).collect(Collectors.toList());
        assertTrue(logged.toString(), logged.containsAll(Arrays.asList(events)));
        String uid = app.getFirebaseAuth().getCurrentUser().getUid();
        // The customer document is keyed by the signed-in uid, and exactly one visit must exist
        // for the venue.
        assertTrue(db.collection("olympus").document(olympusID).collection("customers").document(uid).get().getResult().exists());
        assertEquals(1, db.collection("olympus").document(olympusID).collection("visits").get().getResult().size());
    }

    @Test
    public void scannedVenueCodeOpensTheVenueUserCodeOpensALinkOthersNothing() {
        // Maps link key k6 to venue o6. The first scanned link ends in k6, while "nolink" has no
        // document.
        db.collection("dynamicLinks").document("k6").set(Collections.singletonMap("olympusID", "o6"));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(home);

        home.findViewById(R.id.scannerButton).performClick();
        Intent scan = shadow.getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // Five cases: a known venue link, a user link, a venue path on another host, a venue link
        // with no stored key, and a cancelled scan (null).
        String[] codes = {"https://venues.apollo.example/venue/k6", "https://comercios.apollo.example/user/u9",
                "https://elsewhere.example/venue/k6", "https://venues.apollo.example/venue/nolink", null};
        for (String code : codes) {
            // A null code is sent back as a cancelled result, with no text.
            shadow.receiveResult(scan, code == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                    new Intent().putExtra(Intents.Scan.RESULT, code));
            idle();
            // Reference comparison works here because code is the same array element.
            if (code == codes[0]) {
                assertOpened(home, "o6", "OlympusScanned");
            } else if (code == codes[1]) {
                Intent view = shadow.getNextStartedActivity();
                assertEquals(Intent.ACTION_VIEW + " " + code, view.getAction() + " " + view.getDataString());
            }
            // No further activity is queued after each case. For the last three cases, this means
            // nothing was started at all.
            assertNull(shadow.getNextStartedActivity());
        }
    }

    @Test
    public void venueLinkAtStartOpensTheVenue() {
        db.collection("dynamicLinks").document("k7").set(Collections.singletonMap("olympusID", "o7"));
        // The link the activity starts with carries key k7 right after the host.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://comercios.apollo.example/k7"))).setup().get();
        // A link received at start logs both the scanned and the dynamic-linked events.
        assertOpened(home, "o7", "OlympusScanned", "OlympusDynamicLinked");
    }

    @Test
    public void userAndSearchButtonsOpenTheirScreens() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.userButton).performClick();
        assertEquals(UserProfileActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.search_button).performClick();
        assertEquals(HomeSearchActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
