/*
 * Realm model of a table reservation, plus helpers that read, store and delete reservations in a
 * given Realm. Reservations are looked up by olympusID, which is indexed for that equality query,
 * and each row is unique by its id primary key. store copies a detached object into the Realm
 * inside a transaction. delete finds the row again by id, so its argument need not be a managed
 * object. The helpers never read the receiver's fields, so any instance, even a new empty one, can
 * call them.
 */
package com.jallerio.apollo.Models;

import androidx.annotation.NonNull;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.util.Date;

/**
 * A table booked at a venue. The id is the one of its document in olympus/{olympusID}/reservations.
 */
public class OlympusReservation extends RealmObject {

    /**
     * Primary key, so copyToRealm throws when a reservation with the same id is already stored.
     */
    @PrimaryKey
    @Required
    private String id;

    /**
     * Indexed because getWith filters on this field.
     */
    @Index
    private String olympusID;

    private Date date;

    private String time;

    private int guests;

    private OlympusAmbient ambient;

    public OlympusReservation() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOlympusID() {
        return olympusID;
    }

    public void setOlympusID(String olympusID) {
        this.olympusID = olympusID;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getGuests() {
        return guests;
    }

    public void setGuests(int guests) {
        this.guests = guests;
    }

    public OlympusAmbient getAmbient() {
        return ambient;
    }

    public void setAmbient(OlympusAmbient ambient) {
        this.ambient = ambient;
    }

    /**
     * Live results: a reservation stored later shows up in the same list.
     */
    public RealmResults<OlympusReservation> getWith(String olympusID, Realm realm) {
        return realm.where(OlympusReservation.class).equalTo("olympusID", olympusID).findAll();
    }

    public void store(final OlympusReservation reservation, Realm realm) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(@NonNull Realm realm) {
                // copyToRealm writes a managed copy. The passed object stays unmanaged, and later
                // changes to it are not saved.
                realm.copyToRealm(reservation);
            }
        });
    }

    public void delete(final OlympusReservation reservation, Realm realm) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(@NonNull Realm realm) {
                // Matching by id rather than by object lets an unmanaged copy be deleted. When no
                // row matches, nothing is deleted and no error is raised.
                realm.where(OlympusReservation.class).equalTo("id", reservation.getId()).findAll().deleteAllFromRealm();
            }
        });
    }
}
