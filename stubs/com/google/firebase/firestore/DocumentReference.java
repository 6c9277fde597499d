// Stand-in for Cloud Firestore (not served here): the address of one document in the in-memory
// database.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.Map;

public class DocumentReference {
    final FirebaseFirestore db;
    final String path;

    DocumentReference(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * No path check here, whereas Firestore throws when the name is null or empty.
     */
    public CollectionReference collection(String name) {
        return new CollectionReference(db, path + "/" + name);
    }

    public Task<DocumentSnapshot> get() {
        synchronized (db) {
            Map<String, Object> data = db.docs.get(path);
            return Tasks.forResult(new DocumentSnapshot(getId(), data == null ? null : FirebaseFirestore.copyDoc(data)));
        }
    }

    public Task<Void> set(Object data) {
        return db.apply(Collections.singletonMap(path, FirebaseFirestore.copyDoc(data)), false);
    }

    public Task<Void> set(Object data, SetOptions options) {
        return db.apply(Collections.singletonMap(path, FirebaseFirestore.copyDoc(data)), true);
    }

    public Task<Void> delete() {
        return db.apply(Collections.singletonMap(path, null), false);
    }
}
