package com.jallerio.apollo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.jallerio.apollo.Ops.ApolloApp;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the app's Robolectric tests: each test gets a new ApolloApp, and with it empty
 * Firestore, Realm, Auth and Remote Config stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected final ApolloApp app = (ApolloApp) RuntimeEnvironment.getApplication();

    @After
    public void clearFirebase() {
        // FirebaseApp is static in the real library; the stand-ins key their state on its context.
        FirebaseApp.clearInstancesForTest();
    }

    /** Runs what is posted to the main thread, as Task and snapshot listeners are. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
