// Stand-in for Firebase Analytics (not served here): each event is recorded in the log (tag
// FirebaseAnalytics) as "<name> <key=value,... sorted by key>".
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.TreeSet;
import java.util.stream.Collectors;

public class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
        String fields = new TreeSet<>(params.keySet()).stream()
                .map(key -> key + "=" + params.get(key))
                .collect(Collectors.joining(","));
        Log.i("FirebaseAnalytics", name + " " + fields);
    }
}
