/*
 * Signs the user in anonymously through the app's shared Firebase Auth instance and returns the
 * pending task, so the caller attaches its own listeners.
 */
package com.jallerio.apollo.Ops.FIR.Auth;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.jallerio.apollo.Ops.ApolloApp;

public class FirOpsAuth
{
    public Task<AuthResult> anonymously(ApolloApp apolloApp)
    {
        return apolloApp.getFirebaseAuth().signInAnonymously();
    }

    public String convertAnonymousToPermanentWith(String socialMediaProvider)
    {
        return "";
    }
}
