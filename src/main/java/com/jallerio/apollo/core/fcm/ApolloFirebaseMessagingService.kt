/*
 * Receives Firebase Cloud Messaging callbacks and only logs them: the sender and data map of each
 * incoming message, and the length of each new token rather than the token itself.
 */
package com.jallerio.apollo.core.fcm

import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class ApolloFirebaseMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(message: RemoteMessage) {
        Log.d("ApolloFcmService", "msg from=${message.from} data=${message.data}")
    }

    override fun onNewToken(token: String) {
        Log.d("ApolloFcmService", "new token: len=${token.length}")
    }
}
