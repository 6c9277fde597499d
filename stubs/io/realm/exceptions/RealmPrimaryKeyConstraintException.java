// Stand-in for Realm's primary key exception (Realm's AAR is Android-native only): thrown by copyToRealm.
package io.realm.exceptions;

public class RealmPrimaryKeyConstraintException extends RuntimeException {

    public RealmPrimaryKeyConstraintException(String message) {
        super(message);
    }
}
