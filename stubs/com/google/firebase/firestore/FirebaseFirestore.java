// Stand-in for Cloud Firestore (not served here): an in-memory database, one per running
// application, holding documents by path ("olympus/v1/menus/m1"). Writes apply at once and tell
// the snapshot listeners whose results they touch.
package com.google.firebase.firestore;

import android.app.ActivityThread;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.Timestamp;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseFirestore {
    // Keyed on the Application, so each Robolectric test (a new application) starts empty.
    private static final Map<Object, FirebaseFirestore> INSTANCES = new WeakHashMap<>();

    final Map<String, Map<String, Object>> docs = new TreeMap<>();
    final List<Query.Watch> watches = new CopyOnWriteArrayList<>();

    public static synchronized FirebaseFirestore getInstance() {
        return INSTANCES.computeIfAbsent(ActivityThread.currentApplication(), app -> new FirebaseFirestore());
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, path);
    }

    public WriteBatch batch() {
        return new WriteBatch(this);
    }

    // Each value is a copied document, or null to delete it.
    Task<Void> apply(Map<String, Map<String, Object>> writes, boolean merge) {
        synchronized (this) {
            for (Map.Entry<String, Map<String, Object>> write : writes.entrySet()) {
                Map<String, Object> old = docs.get(write.getKey());
                if (write.getValue() == null) docs.remove(write.getKey());
                else if (merge && old != null) mergeInto(old, write.getValue());
                else docs.put(write.getKey(), write.getValue());
            }
        }
        for (Query.Watch watch : watches) watch.changed(writes.keySet());
        return Tasks.forResult(null);
    }

    @SuppressWarnings("unchecked")
    private static void mergeInto(Map<String, Object> target, Map<String, Object> source) {
        for (Map.Entry<String, Object> e : source.entrySet()) {
            Object old = target.get(e.getKey());
            if (old instanceof Map && e.getValue() instanceof Map) mergeInto((Map<String, Object>) old, (Map<String, Object>) e.getValue());
            else target.put(e.getKey(), e.getValue());
        }
    }

    // Deep copy in the types Firestore hands back: Long, Double, Timestamp, HashMap, ArrayList.
    static Object copy(Object value) {
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) return ((Number) value).longValue();
        if (value instanceof Float) return ((Float) value).doubleValue();
        if (value instanceof Date) return new Timestamp((Date) value);
        if (value instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            ((Map<?, ?>) value).forEach((k, v) -> map.put((String) k, copy(v)));
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object v : (List<?>) value) list.add(copy(v));
            return list;
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> copyDoc(Object data) {
        return (Map<String, Object>) copy(data);
    }
}
