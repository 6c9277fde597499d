// Stand-in for Firebase Remote Config (not served here): one config per app that answers from the
// defaults XML resource the app sets (<defaultsMap><entry><key/><value/></entry>...); no server.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class FirebaseRemoteConfig {
    private static final Map<Context, FirebaseRemoteConfig> INSTANCES = new WeakHashMap<>();

    private final Map<String, String> values = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        return INSTANCES.computeIfAbsent(FirebaseApp.getInstance().getApplicationContext(), c -> new FirebaseRemoteConfig());
    }

    public Task<Void> setDefaultsAsync(int resourceId) {
        Map<String, String> defaults = new HashMap<>();
        Context context = FirebaseApp.getInstance().getApplicationContext();
        try (XmlResourceParser parser = context.getResources().getXml(resourceId)) {
            String key = null;
            String value = null;
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && parser.getName().equals("key")) {
                    key = parser.nextText();
                } else if (event == XmlPullParser.START_TAG && parser.getName().equals("value")) {
                    value = parser.nextText();
                } else if (event == XmlPullParser.END_TAG && parser.getName().equals("entry")) {
                    defaults.put(key, value);
                }
            }
        } catch (Exception e) {
            return Tasks.forException(e);
        }
        values.clear();
        values.putAll(defaults);
        return Tasks.forResult(null);
    }

    public String getString(String key) {
        return values.getOrDefault(key, "");
    }

    public long getLong(String key) {
        String value = values.get(key);
        // A value that does not parse as a long throws NumberFormatException here, where Firebase
        // Remote Config falls back and returns 0.
        return value == null ? 0 : Long.parseLong(value.trim());
    }
}
