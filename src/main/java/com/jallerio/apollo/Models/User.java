/*
 * Realm model of the signed-in user, plus two transactional updates fed by a Map of the user
 * document's fields. updateWith copies only the keys present in the map, so absent keys keep their
 * stored values. updateValidatedPhonenumber always overwrites validatedPhoneNumber. Both write
 * through the passed user inside executeTransaction, so the changes reach the store only when that
 * user is managed by the given Realm.
 */
package com.jallerio.apollo.Models;

import androidx.annotation.NonNull;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.util.Map;

/**
 * The signed-in user, keyed by the Firebase Auth uid, as stored in users/{uid}.
 */
public class User extends RealmObject {

    @PrimaryKey
    @Required
    private String id;

    private String name;

    private String email;

    private String phoneNumber;

    private String validatedPhoneNumber;

    private String ageRange;

    public User() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * Copies the profile keys present in data (name, email, phoneNumber, ageRange) onto user.
     */
    public void updateWith(final Map<String, Object> data, final User user, Realm realm) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(@NonNull Realm realm) {
                // A key that is present with a null value still clears the field. A value that is
                // not a String throws ClassCastException, and executeTransaction then cancels the
                // whole update.
                if (data.containsKey("name")) user.name = (String) data.get("name");
                if (data.containsKey("email")) user.email = (String) data.get("email");
                if (data.containsKey("phoneNumber")) user.phoneNumber = (String) data.get("phoneNumber");
                if (data.containsKey("ageRange")) user.ageRange = (String) data.get("ageRange");
            }
        });
    }

    public void updateValidatedPhonenumber(final Map<String, Object> data, final User user, Realm realm) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(@NonNull Realm realm) {
                // Written even when the key is absent, because Map.get then returns null and the
                // stored number is cleared.
                user.validatedPhoneNumber = (String) data.get("validatedPhoneNumber");
            }
        });
    }
}
