package com.amazonaws.ivs.chat.messaging.requests

import java.util.UUID

/**
 * Request to disconnect a user and all of their connections to that room with the specified reason
 */
data class DisconnectUserRequest(

    // User ID of the user to be disconnected. Required.
    val userId: String,

    // Optional reason for disconnecting the user
    val reason: String? = null
) {
    /**
     * Fixed per request type and kept out of the constructor, so callers can neither set nor
     * compare it.
     */
    internal val action = RequestAction.DISCONNECT_USER
    val requestId: String = UUID.randomUUID().toString()
}
