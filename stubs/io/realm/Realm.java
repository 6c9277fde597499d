// Stand-in for Realm (its AAR is Android-native only): one in-memory object store per process, kept
// until Realm.init gets a new application context. Objects are stored by reference, rows per class in
// insertion order; fields are read by their Java names through reflection.
package io.realm;

import android.app.Application;
import android.content.Context;

import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmPrimaryKeyConstraintException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Realm {

    public interface Transaction {
        void execute(Realm realm);
    }

    private static Context appContext;
    private static Realm instance;

    private final Map<Class<?>, List<RealmObject>> rows = new HashMap<>();
    private boolean inTransaction;

    public static void init(Context context) {
        Context app = context instanceof Application ? context : context.getApplicationContext();
        if (app != appContext) {
            appContext = app;
            instance = new Realm();
        }
    }

    public static Realm getDefaultInstance() {
        if (instance == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return instance;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    public void beginTransaction() {
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        inTransaction = true;
    }

    public void commitTransaction() {
        inTransaction = false;
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } finally {
            // Commits even when the transaction throws, so changes made before the exception stay
            // in the store, whereas Realm cancels the transaction and rolls them back before
            // rethrowing.
            commitTransaction();
        }
    }

    /**
     * Stores and returns the very object passed in, not a managed copy as Realm does, so later
     * writes to its fields show up in queries even outside a transaction.
     */
    public <E extends RealmObject> E copyToRealm(E object) {
        checkInTransaction();
        if (samePrimaryKey(object) != null) {
            throw new RealmPrimaryKeyConstraintException("Primary key value already exists: "
                    + Realm.get(object, primaryKeyField(object.getClass()).getName()));
        }
        add(object);
        return object;
    }

    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkInTransaction();
        RealmObject old = samePrimaryKey(object);
        if (old != object) {
            if (old != null) {
                remove(old);
            }
            add(object);
        }
        return object;
    }

    List<RealmObject> rowsOf(Class<?> clazz) {
        return rows.computeIfAbsent(clazz, c -> new ArrayList<>());
    }

    void remove(RealmObject object) {
        checkInTransaction();
        rowsOf(object.getClass()).remove(object);
        object.realm = null;
    }

    void checkInTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    private void add(RealmObject object) {
        rowsOf(object.getClass()).add(object);
        object.realm = this;
    }

    private RealmObject samePrimaryKey(RealmObject object) {
        Field key = primaryKeyField(object.getClass());
        if (key != null) {
            for (RealmObject row : rowsOf(object.getClass())) {
                if (sameValue(get(row, key.getName()), get(object, key.getName()))) {
                    return row;
                }
            }
        }
        return null;
    }

    private static Field primaryKeyField(Class<?> clazz) {
        for (Class<?> c = clazz; c != RealmObject.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(PrimaryKey.class)) {
                    return f;
                }
            }
        }
        return null;
    }

    static Field field(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != RealmObject.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equals(name)) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + clazz.getSimpleName());
    }

    static Object get(Object object, String name) {
        try {
            return field(object.getClass(), name).get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Object object, String name, Object value) {
        try {
            field(object.getClass(), name).set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static boolean sameValue(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).longValue() == ((Number) b).longValue();
        }
        return Objects.equals(a, b);
    }
}
