package com.jallerio.apollo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.google.firebase.FirebaseApp;
import com.google.firebase.firestore.FirebaseFirestore;
import com.jallerio.apollo.Home.HomeActivity;
import com.jallerio.apollo.Models.OlympusType;
import com.jallerio.apollo.Ops.ApolloApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @After
    public void clearFirebase() {
        FirebaseApp.clearInstancesForTest();
    }

    @Test
    public void startLoadsUserAndTypesThenHomeAsksForLocation() {
        ApolloApp app = (ApolloApp) RuntimeEnvironment.getApplication();
        String uid = app.getFirebaseAuth().getCurrentUser().getUid();
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        db.collection("users").document(uid).set(Collections.singletonMap("name", "Ana"));
        db.collection("olympusTypes").document("t1").set(Collections.singletonMap("name", "olympus_type_mortal"));
        db.collection("olympusTypes").document("t2").set(Collections.singletonMap("name", "olympus_type_mall"));
        // The store was empty when Robolectric started the app; start it again over the data.
        app.onCreate();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(uid, app.user.getId());
        assertEquals("Ana", app.user.getName());
        assertEquals("olympus_type_mall", new OlympusType().getWithID("t2", app.getRealm()).getName());
        assertEquals(2, new OlympusType().getAll(app.getRealm()).size());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.locationAccessBox).getVisibility());
    }
}
