/*
 * Reads and writes venue ("olympus") data in Firestore and manages whether the user follows the
 * current venue. The lookup methods return the Firestore task so callers attach their own
 * listeners. Customer registration, visits and follow/unfollow work on apolloApp.olympus as the
 * current venue and on the signed-in or stored user, so those must be set before calling.
 * Registration checks for a customer document, creates it if needed and then records a visit.
 * Following updates the local Realm copy, subscribes to a per-venue topic and then writes a
 * subscription record under the user; unfollowing removes the topic and that record.
 */
package com.jallerio.apollo.Ops.FIR.Olympus;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldPath;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.messaging.FirebaseMessaging;
import com.jallerio.apollo.Models.FavoriteOlympus;
import com.jallerio.apollo.Ops.ApolloApp;

import io.realm.Realm;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FIROpsOlympus
{
    private static final String TAG = "FIROpsOlympus";

    public Task<QuerySnapshot> getTypes(ApolloApp apolloApp)
    {
        CollectionReference olympusTypesCollection = apolloApp.db.collection("olympusTypes");
        return olympusTypesCollection.get();
    }

    /**
     * Firestore rejects an empty list in an in filter and limits how many values it may hold, so
     * ids must be non-empty and small.
     */
    public Task<QuerySnapshot> getOlympus(ApolloApp apolloApp, List<String> ids)
    {
        CollectionReference olympusCollection = apolloApp.db.collection("olympus");
        return olympusCollection.whereIn(FieldPath.documentId(), ids).get();
    }

    public Task<QuerySnapshot> getOlympusByCompany(ApolloApp apolloApp, String companyID)
    {
        CollectionReference olympusCollection = apolloApp.db.collection("olympus");
        // An equality filter combined with ordering on another field needs a composite index in
        // Firestore, or the query fails.
        return olympusCollection.whereEqualTo("company", companyID).orderBy("name").get();
    }

    public Task<QuerySnapshot> getOlympusByMall(ApolloApp apolloApp, String mallID)
    {
        CollectionReference olympusCollection = apolloApp.db.collection("olympus");
        return olympusCollection.whereEqualTo("mallID", mallID).orderBy("name").get();
    }

    /**
     * Overload chosen by argument type: a single ID reads one document directly, while a list of
     * IDs runs the in query above.
     */
    public Task<DocumentSnapshot> getOlympus(ApolloApp apolloApp, String id)
    {
        CollectionReference olympusCollection = apolloApp.db.collection("olympus");
        return olympusCollection.document(id).get();
    }

    public Task<DocumentSnapshot> getByDynamicLink(ApolloApp apolloApp, String id)
    {
        CollectionReference dynamicLinks = apolloApp.db.collection("dynamicLinks");
        return dynamicLinks.document(id).get();
    }

    /**
     * Needs a current venue and a signed-in user. An existing customer only gets a visit recorded;
     * a new one gets a customer document first, then a visit. The customer is recorded for the
     * venue current at the call, even if it is cleared before the writes complete.
     */
    public void registerAsCostumer(final ApolloApp apolloApp)
    {
        final String olympusID = apolloApp.olympus.getId();
        apolloApp.db.collection("olympus")
            .document(olympusID)
            .collection("customers")
            .document(apolloApp.getFirebaseAuth().getCurrentUser().getUid())
            .get()
            .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>()
            {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task)
                {
                    // A failed lookup ends the flow silently: no customer document and no visit.
                    if(task.isSuccessful())
                    {
                        DocumentSnapshot document = task.getResult();
                        if (document.exists())
                        {
                            // registerVisit reads apolloApp.olympus again, so the visit goes to
                            // whichever venue is current at that moment.
                            registerVisit(apolloApp);
                        }
                        else
                        {
                            Map<String, Object> customerRegistry = new HashMap<>();
                            customerRegistry.put("creationDate", new Timestamp(new Date()));
                            // appInstall records firstOpen before it is cleared on success.
                            customerRegistry.put("appInstall", apolloApp.firstOpen);

                            apolloApp.db.collection("olympus")
                                    .document(olympusID)
                                    .collection("customers")
                                    .document(apolloApp.getFirebaseAuth().getCurrentUser().getUid())
                                    .set(customerRegistry)
                                    .addOnSuccessListener(new OnSuccessListener<Void>()
                                    {
                                        @Override
                                        public void onSuccess(Void aVoid)
                                        {
                                            // The referral is credited only when a first-open user
                                            // creates a customer document. firstOpen is then
                                            // cleared, so a later venue does not count the install
                                            // again.
                                            if(apolloApp.firstOpen)
                                            {
                                                apolloApp.registerInstallationByReferral(olympusID);
                                            }

                                            apolloApp.firstOpen = false;
                                            registerVisit(apolloApp);
                                        }
                                    })
                                    .addOnFailureListener(new OnFailureListener()
                                    {
                                        @Override
                                        public void onFailure(@NonNull Exception e)
                                        {
                                            // On a failed write no visit is recorded and firstOpen
                                            // stays true, so the next registration retries the
                                            // referral.
                                            Log.w(TAG, "Error writing document", e);
                                        }
                                    });
                        }
                    }
                }
            });
    }

    /**
     * Returns quietly without a current venue. Each call adds a new auto-ID document, so repeated
     * calls record repeated visits, and the write result is ignored.
     */
    public void registerVisit(ApolloApp apolloApp)
    {
        if(apolloApp.olympus == null) return;

        Map<String, Object> visitRegistry = new HashMap<>();
        visitRegistry.put("date", new Timestamp(new Date()));

        apolloApp.db.collection("olympus")
                .document(apolloApp.olympus.getId())
                .collection("visits").add(visitRegistry)
                .addOnCompleteListener(new OnCompleteListener<DocumentReference>()
                {
                    @Override
                    public void onComplete(@NonNull Task<DocumentReference> task)
                    {

                    }
                });
    }

    public Task<DocumentSnapshot> getCompanyWith(final ApolloApp apolloApp, String companyID)
    {
        return apolloApp.db.collection("companies").document(companyID).get();
    }

    /**
     * A null favorite means there is no local record yet, so one is created. Otherwise isFollowing
     * is set on every stored row with the venue's ID. apolloApp.olympus must be non-null at the
     * call.
     */
    public void follow(final ApolloApp apolloApp, final FavoriteOlympus favoriteOlympus)
    {
        if(favoriteOlympus == null)
        {
            new FavoriteOlympus().storeAsFollowing(apolloApp.olympus, apolloApp.getRealm());
        }
        else
        {
            apolloApp.getRealm().executeTransaction(new Realm.Transaction()
            {
                @Override
                public void execute(@NonNull Realm realm)
                {
                    // executeTransaction runs synchronously on the calling thread's Realm and
                    // updates all matching rows.
                    realm.where(FavoriteOlympus.class).equalTo("id", apolloApp.olympus.getId()).findAll().setBoolean("isFollowing", true);
                }
            });
        }

        final String topic = "venueCustomers_" + apolloApp.olympus.getId();

        FirebaseMessaging.getInstance().subscribeToTopic(topic).addOnCompleteListener(new OnCompleteListener<Void>()
        {
            @Override
            public void onComplete(@NonNull Task<Void> task)
            {
                // The venue may be cleared before the subscription completes; in that case no
                // record is written.
                if(apolloApp.olympus == null) return;

                Log.d(TAG, "follow onComplete: " + topic);

                Map<String, Object> venueSuscription = new HashMap<>();
                venueSuscription.put("id", apolloApp.olympus.getId());
                venueSuscription.put("name", apolloApp.olympus.getName());
                venueSuscription.put("topic", topic);
                venueSuscription.put("creationDate", new Timestamp(new Date()));

                // The record's document ID is the topic itself, so following again overwrites the
                // same document and unfollow can delete it by that name. It is written even if the
                // subscription failed, because onComplete fires either way.
                apolloApp.db.collection("users").document(apolloApp.user.getId()).collection("suscriptions").document(topic).set(venueSuscription);
            }
        });
    }

    /**
     * Only the topic and the Firestore record are removed; the local Realm isFollowing flag is not
     * changed here. The delete runs after the unsubscribe completes, whether or not it succeeded.
     */
    public void unfollow(final ApolloApp apolloApp)
    {
        final String topic = "venueCustomers_" + apolloApp.olympus.getId();

        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic).addOnCompleteListener(new OnCompleteListener<Void>()
        {
            @Override
            public void onComplete(@NonNull Task<Void> task)
            {
                Log.d(TAG, "unfollow onComplete: " + topic);
                apolloApp.db.collection("users").document(apolloApp.user.getId()).collection("suscriptions").document(topic).delete();
            }
        });
    }
}
