/*
 * Writes and removes reservation documents in the reservations subcollection of the current
 * olympus document in Firestore, using the database, user, olympus and selected reservation held
 * on ApolloApp. store builds a field map from the reservation and adds it as a new auto-ID
 * document, returning the pending task; delete removes the document whose ID is on
 * apolloApp.olympusReservation.
 */
package com.jallerio.apollo.Ops.FIR.Olympus.Reservations;

import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentReference;
import com.jallerio.apollo.Models.OlympusReservation;
import com.jallerio.apollo.Ops.ApolloApp;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class FIROpsOlympusReservation {
    public Task<DocumentReference> store(ApolloApp apolloApp, OlympusReservation olympusReservation) {
        Map<String, Object> data = new HashMap<>();
        data.put("date", new Timestamp(olympusReservation.getDate()));
        data.put("time", olympusReservation.getTime());
        data.put("ambient", olympusReservation.getAmbient().getIndex());
        data.put("userID", apolloApp.user.getId());
        data.put("guests", olympusReservation.getGuests());
        // creationDate is the device clock at the moment of the call, separate from the reserved
        // date and time.
        data.put("creationDate", new Timestamp(new Date()));

        return apolloApp.db.collection("olympus").document(apolloApp.olympus.getId()).collection("reservations").add(data);
    }

    public Task<Void> delete(ApolloApp apolloApp) {
        return apolloApp.db.collection("olympus").document(apolloApp.olympus.getId()).collection("reservations").document(apolloApp.olympusReservation.getId()).delete();
    }
}
