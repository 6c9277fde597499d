package com.jallerio.apollo.mobile;

import android.app.Application;

import com.google.firebase.FirebaseApp;

public final class ApolloApp extends Application {

    @Override
    public final void onCreate() {
        super.onCreate();
        // Runs before any activity is created, so Firebase is ready for them.
        FirebaseApp.initializeApp(this);
    }
}
