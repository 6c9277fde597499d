// Stand-in for Cloud Firestore (not served here): writes gathered and applied together on commit.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.LinkedHashMap;
import java.util.Map;

public class WriteBatch {
    private final FirebaseFirestore db;
    private final Map<String, Map<String, Object>> writes = new LinkedHashMap<>();

    WriteBatch(FirebaseFirestore db) {
        this.db = db;
    }

    public WriteBatch set(DocumentReference ref, Object data) {
        writes.put(ref.path, FirebaseFirestore.copyDoc(data));
        return this;
    }

    public Task<Void> commit() {
        return db.apply(writes, false);
    }
}
