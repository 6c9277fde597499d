package com.amazonaws.ivs.chat.messaging.requests

import com.google.gson.annotations.SerializedName

import java.util.UUID

/**
 * Request to delete the specified message
 */
data class DeleteMessageRequest(

    // Id of the message to be deleted. Required.
    @SerializedName("Id")
    val messageId: String,

    // Optional reason for deleting the message
    val reason: String? = null
) {
    internal val action = RequestAction.DELETE_MESSAGE
    /**
     * Declared in the body, so equals and toString ignore it; every instance, including copy()
     * results, gets a new UUID.
     */
    val requestId: String = UUID.randomUUID().toString()
}
