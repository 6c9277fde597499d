// Stand-in for Cloud Firestore (not served here): a filtered, ordered view of one collection of the
// in-memory database, read once (get) or watched (addSnapshotListener).
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.Timestamp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

public class Query {
    final FirebaseFirestore db;
    final String path;
    private final Predicate<DocumentSnapshot> filter;
    private final Comparator<DocumentSnapshot> order;

    Query(FirebaseFirestore db, String path, Predicate<DocumentSnapshot> filter, Comparator<DocumentSnapshot> order) {
        this.db = db;
        this.path = path;
        this.filter = filter;
        this.order = order;
    }

    public Query whereEqualTo(String field, Object value) {
        // Matching uses Objects.equals after copy, so a Long 1 does not match a stored Double 1.0,
        // though Firestore treats them as equal.
        Object wanted = FirebaseFirestore.copy(value);
        return new Query(db, path, filter.and(doc -> doc.contains(field) && Objects.equals(doc.get(field), wanted)), order);
    }

    // The only FieldPath there is: the document id.
    public Query whereIn(FieldPath fieldPath, List<? extends Object> values) {
        // Nothing bounds the list length here, unlike Firestore, which rejects 'in' filters past
        // its value limit.
        if (values.isEmpty()) throw new IllegalArgumentException("Invalid Query. A non-empty array is required for 'in' filters.");
        return new Query(db, path, filter.and(doc -> values.contains(doc.getId())), order);
    }

    // As in Firestore, documents without the field are left out.
    public Query orderBy(String field) {
        Comparator<DocumentSnapshot> byField = (a, b) -> compare(a.get(field), b.get(field));
        return new Query(db, path, filter.and(doc -> doc.contains(field)), order == null ? byField : order.thenComparing(byField));
    }

    public Task<QuerySnapshot> get() {
        return Tasks.forResult(run());
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        Watch watch = new Watch(listener);
        db.watches.add(watch);
        watch.fire();
        return () -> db.watches.remove(watch);
    }

    // Matching documents, by id unless ordered.
    private QuerySnapshot run() {
        List<QueryDocumentSnapshot> result = new ArrayList<>();
        synchronized (db) {
            for (Map.Entry<String, Map<String, Object>> e : db.docs.entrySet()) {
                int slash = e.getKey().lastIndexOf('/');
                if (!e.getKey().substring(0, slash).equals(path)) continue;
                QueryDocumentSnapshot doc = new QueryDocumentSnapshot(e.getKey().substring(slash + 1), FirebaseFirestore.copyDoc(e.getValue()));
                if (filter.test(doc)) result.add(doc);
            }
        }
        if (order != null) result.sort(order);
        return new QuerySnapshot(result);
    }

    // Firestore's order across types: null, booleans, numbers, timestamps, strings, then the rest.
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        int byType = Integer.compare(rank(a), rank(b));
        if (byType != 0 || a == null) return byType;
        // Double.compare puts NaN after every other number, whereas Firestore sorts NaN before
        // them.
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof Comparable) return ((Comparable) a).compareTo(b);
        // Values of rank 5 that are not Comparable, such as maps, lists and GeoPoints, all tie
        // here, though Firestore orders them.
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return 1;
        if (v instanceof Number) return 2;
        if (v instanceof Timestamp) return 3;
        if (v instanceof String) return 4;
        return 5;
    }

    // One snapshot listener: fires at registration and after each write to a document that was or
    // now is in its result, on the main thread.
    class Watch {
        private final EventListener<QuerySnapshot> listener;
        private Set<String> ids = Collections.emptySet();

        Watch(EventListener<QuerySnapshot> listener) {
            this.listener = listener;
        }

        void changed(Set<String> paths) {
            QuerySnapshot snapshot = run();
            Set<String> now = snapshot.ids();
            for (String p : paths) {
                int slash = p.lastIndexOf('/');
                String id = p.substring(slash + 1);
                if (p.substring(0, slash).equals(path) && (ids.contains(id) || now.contains(id))) {
                    deliver(snapshot);
                    return;
                }
            }
        }

        void fire() {
            deliver(run());
        }

        private void deliver(QuerySnapshot snapshot) {
            ids = snapshot.ids();
            new Handler(Looper.getMainLooper()).post(() -> {
                if (db.watches.contains(this)) listener.onEvent(snapshot, null);
            });
        }
    }
}
