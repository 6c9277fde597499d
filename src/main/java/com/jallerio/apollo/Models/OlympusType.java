package com.jallerio.apollo.Models;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

/**
 * A venue type from the "olympusTypes" collection. Its name is also the remote-config key of the
 * type's label, and name + "_color" the key of its colour.
 */
public class OlympusType extends RealmObject {

    @PrimaryKey
    @Required
    private String id;

    private String name;

    public OlympusType() {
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

    /**
     * Live results: types stored later show up in the same list.
     */
    public RealmResults<OlympusType> getAll(Realm realm) {
        return realm.where(OlympusType.class).findAll();
    }

    /**
     * Returns null when no type has this id.
     */
    public OlympusType getWithID(String id, Realm realm) {
        return realm.where(OlympusType.class).equalTo("id", id).findFirst();
    }
}
