// Stand-in for Realm's RealmQuery (Realm's AAR is Android-native only): equality conditions on fields
// of the in-memory store, ANDed together.
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<Object[]> conditions = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String field, String value) {
        return condition(field, value);
    }

    public RealmQuery<E> equalTo(String field, Boolean value) {
        return condition(field, value);
    }

    public RealmQuery<E> equalTo(String field, Integer value) {
        return condition(field, value);
    }

    public RealmQuery<E> equalTo(String field, Long value) {
        return condition(field, value);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this);
    }

    public E findFirst() {
        List<E> rows = run();
        return rows.isEmpty() ? null : rows.get(0);
    }

    Realm realm() {
        return realm;
    }

    @SuppressWarnings("unchecked")
    List<E> run() {
        List<E> result = new ArrayList<>();
        for (RealmObject row : realm.rowsOf(clazz)) {
            boolean match = true;
            for (Object[] c : conditions) {
                match &= Realm.sameValue(Realm.get(row, (String) c[0]), c[1]);
            }
            if (match) {
                result.add((E) row);
            }
        }
        return result;
    }

    private RealmQuery<E> condition(String field, Object value) {
        // Only the field's existence is checked; a value of the wrong type just never matches,
        // where Realm throws IllegalArgumentException for the type mismatch.
        Realm.field(clazz, field);
        conditions.add(new Object[]{field, value});
        return this;
    }
}
