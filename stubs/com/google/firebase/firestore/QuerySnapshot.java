// Stand-in for Cloud Firestore (not served here): the documents a query returned, in order.
package com.google.firebase.firestore;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class QuerySnapshot implements Iterable<QueryDocumentSnapshot> {
    private final List<QueryDocumentSnapshot> documents;

    QuerySnapshot(List<QueryDocumentSnapshot> documents) {
        this.documents = documents;
    }

    @Override
    public Iterator<QueryDocumentSnapshot> iterator() {
        // This iterator allows remove(), whereas Firestore's QuerySnapshot iterator throws
        // UnsupportedOperationException on it.
        return documents.iterator();
    }

    public int size() {
        return documents.size();
    }

    public boolean isEmpty() {
        return documents.isEmpty();
    }

    Set<String> ids() {
        Set<String> ids = new HashSet<>();
        for (QueryDocumentSnapshot doc : documents) ids.add(doc.getId());
        return ids;
    }
}
