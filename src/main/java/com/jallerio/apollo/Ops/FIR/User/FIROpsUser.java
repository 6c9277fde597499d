/*
 * Builds Firestore reads and writes for user-related documents and returns each pending Task for
 * the caller to listen on. The user document is keyed by the signed-in Firebase Auth UID,
 * agentsWaitingLink documents are keyed by phone number, and team members are looked up under a
 * company whose ID comes from SharedPreferences.
 */
package com.jallerio.apollo.Ops.FIR.User;

import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.jallerio.apollo.Ops.ApolloApp;

import java.util.Map;

public class FIROpsUser {
    public Task<DocumentSnapshot> getWith(ApolloApp apolloApp) {
        return apolloApp.db.collection("users").document(apolloApp.getFirebaseAuth().getCurrentUser().getUid())
                .get();
    }

    /**
     * A merge write sets only the keys in data and keeps the document's other fields;
     * submitUserForm and updateAttribute issue the same call.
     */
    public Task<Void> submitUserForm(ApolloApp apolloApp, Map<String, Object> data) {
        return apolloApp.db.collection("users").document(apolloApp.getFirebaseAuth().getCurrentUser().getUid())
                .set(data, SetOptions.merge());
    }

    public Task<Void> updateAttribute(ApolloApp apolloApp, Map<String, Object> data) {
        return apolloApp.db.collection("users").document(apolloApp.getFirebaseAuth().getCurrentUser().getUid())
                .set(data, SetOptions.merge());
    }

    public Task<DocumentSnapshot> getAgentWaitingLink(ApolloApp apolloApp, String phoneNumber) {
        return apolloApp.db.collection("agentsWaitingLink").document(phoneNumber).get();
    }

    /**
     * Reads companyID and validatedPhoneNumber, the keys PhoneValidationActivity saves after
     * finding a waiting agent; either missing key falls back to an empty string.
     */
    public Task<QuerySnapshot> getAgentWithSharedPreferences(ApolloApp apolloApp, SharedPreferences prefs) {
        return apolloApp
                .db
                .collection("companies")
                .document(prefs.getString("companyID",""))
                .collection("team").whereEqualTo(
                        "phoneNumber",
                        prefs.getString("validatedPhoneNumber","")
                )
                .get();
    }
}
