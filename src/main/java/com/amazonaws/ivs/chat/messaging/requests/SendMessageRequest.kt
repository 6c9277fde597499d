package com.amazonaws.ivs.chat.messaging.requests

import java.util.UUID

/**
 * Request to send a chat message
 */
data class SendMessageRequest(

    // Message content. Required.
    val content: String,

    // Message attributes
    val attributes: Map<String, String>? = null
) {
    internal val action = RequestAction.SEND_MESSAGE
    /**
     * Fresh UUID per instance, so two equal requests still carry different ids.
     */
    val requestId: String = UUID.randomUUID().toString()
}
