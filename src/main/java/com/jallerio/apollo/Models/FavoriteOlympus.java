/*
 * Realm record that marks an Olympus as followed, keyed by the same id as the Olympus it copies.
 * storeAsFollowing writes a new record holding the Olympus id and name inside its own transaction,
 * and getWith looks one up by id. Neither method reads the fields of the instance it is called on,
 * so a blank instance can serve as the caller.
 */
package com.jallerio.apollo.Models;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

public class FavoriteOlympus extends RealmObject {

    @PrimaryKey
    @Required
    private String id;

    @Index
    private String name;

    @Index
    private Boolean isFollowing;

    public FavoriteOlympus(){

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

    public Boolean getFollowing() {
        return isFollowing;
    }

    public void setFollowing(Boolean following) {
        isFollowing = following;
    }

    /**
     * Call this outside any open write transaction, because it begins and commits its own.
     * copyToRealm rejects a second record whose id is already stored.
     */
    public void storeAsFollowing(Olympus olympus, Realm realm){
        realm.beginTransaction();
        FavoriteOlympus favoriteOlympus = new FavoriteOlympus();
        favoriteOlympus.setId(olympus.getId());
        favoriteOlympus.setName(olympus.getName());
        favoriteOlympus.setFollowing(true);
        realm.copyToRealm(favoriteOlympus);
        realm.commitTransaction();
    }

    /**
     * Returns null when no record has the id, otherwise the first match. The id primary key keeps
     * matches to at most one.
     */
    public FavoriteOlympus getWith(String id, Realm realm){
        RealmResults<FavoriteOlympus> results = realm.where(FavoriteOlympus.class).equalTo("id", id).findAll();
        if(results.isEmpty()){
            return null;
        }
        return results.first();
    }
}
