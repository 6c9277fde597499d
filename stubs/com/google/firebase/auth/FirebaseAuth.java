// Stand-in for Firebase Auth (not served here): one auth per app, anonymous sign-in and the codes
// that phone verification "sent", all in memory; no server.
package com.google.firebase.auth;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

public class FirebaseAuth {
    private static final Map<Context, FirebaseAuth> INSTANCES = new WeakHashMap<>();

    final Map<String, String> sentCodes = new HashMap<>();
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        return INSTANCES.computeIfAbsent(FirebaseApp.getInstance().getApplicationContext(), c -> new FirebaseAuth());
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    // A user already signed in stays the same user, as with the real service.
    public Task<AuthResult> signInAnonymously() {
        if (currentUser == null) currentUser = new FirebaseUser(this, UUID.randomUUID().toString());
        FirebaseUser user = currentUser;
        return Tasks.forResult(() -> user);
    }

    // No SMS is written, so the language has nothing to change.
    public void setLanguageCode(String languageCode) {
    }
}
