/*
 * Checks that the messaging service logs each incoming message's sender and data, but only the
 * length of a new token, not the token itself. The builder's argument is the recipient, so the
 * sender logs as null, and a six-letter token logs len=6.
 */
package com.jallerio.apollo.core

import com.google.firebase.messaging.RemoteMessage
import com.jallerio.apollo.AppTestCase
import com.jallerio.apollo.core.fcm.ApolloFirebaseMessagingService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLog

class ApolloFirebaseMessagingServiceTest : AppTestCase() {
    @Test
    fun logsMessagesAndOnlyTheTokensLength() {
        val service = Robolectric.buildService(ApolloFirebaseMessagingService::class.java).create().get()
        service.onMessageReceived(RemoteMessage.Builder("apollo").addData("venue", "v1").build())
        service.onNewToken("secret")
        assertEquals(
            listOf("msg from=null data={venue=v1}", "new token: len=6"),
            ShadowLog.getLogsForTag("ApolloFcmService").map { it.msg },
        )
    }
}
