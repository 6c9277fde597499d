/*
 * Robolectric test of app start-up. It writes a user and two venue types to Firestore and restarts
 * the app. It then checks that the user and the types reached Realm, and that the home screen
 * shows its location-access box.
 */
package com.jallerio.apollo;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.google.firebase.firestore.FirebaseFirestore;
import com.jallerio.apollo.Home.HomeActivity;
import com.jallerio.apollo.Models.OlympusType;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;

public class AppStartTest extends AppTestCase {

    @Test
    public void startLoadsUserAndTypesThenHomeAsksForLocation() {
        String uid = app.getFirebaseAuth().getCurrentUser().getUid();
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        db.collection("users").document(uid).set(Collections.singletonMap("name", "Ana"));
        db.collection("olympusTypes").document("t1").set(Collections.singletonMap("name", "olympus_type_mortal"));
        db.collection("olympusTypes").document("t2").set(Collections.singletonMap("name", "olympus_type_mall"));
        // The store was empty when Robolectric started the app; start it again over the data.
        app.onCreate();
        // Lets the Firestore tasks and snapshot listeners started by onCreate deliver before the
        // asserts read Realm.
        idle();

        assertEquals(uid, app.user.getId());
        assertEquals("Ana", app.user.getName());
        assertEquals("olympus_type_mall", new OlympusType().getWithID("t2", app.getRealm()).getName());
        // Expects exactly the two type documents written above.
        assertEquals(2, new OlympusType().getAll(app.getRealm()).size());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The test expects the home screen to show its location-access box straight after setup.
        assertEquals(View.VISIBLE, home.findViewById(R.id.locationAccessBox).getVisibility());
    }
}
