// Stand-in for Realm's RealmResults (Realm's AAR is Android-native only): live results, every read runs
// the query again over the in-memory store.
package io.realm;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final RealmQuery<E> query;

    RealmResults(RealmQuery<E> query) {
        this.query = query;
    }

    @Override
    public E get(int index) {
        // Reruns the query on each read, so iterators see mid-loop removals, unlike Realm's
        // snapshot iterators.
        return query.run().get(index);
    }

    @Override
    public int size() {
        return query.run().size();
    }

    public E first() {
        if (isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return get(0);
    }

    public void setBoolean(String field, boolean value) {
        query.realm().checkInTransaction();
        for (E row : query.run()) {
            Realm.set(row, field, value);
        }
    }

    public boolean deleteAllFromRealm() {
        query.realm().checkInTransaction();
        List<E> rows = query.run();
        for (E row : rows) {
            query.realm().remove(row);
        }
        return !rows.isEmpty();
    }
}
