// Stand-in for Realm's RealmObject (Realm's AAR is Android-native only): base of the models kept by the
// in-memory Realm stand-in, which stores the object itself.
package io.realm;

public abstract class RealmObject {

    transient Realm realm;

    public final void deleteFromRealm() {
        realm.remove(this);
    }
}
