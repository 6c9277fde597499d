// Stand-in for Realm's RealmList (Realm's AAR is Android-native only): a plain list held by a model.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {

    // Like Realm's, it throws IndexOutOfBoundsException on an empty list.
    public E first() {
        return get(0);
    }
}
