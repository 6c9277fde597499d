/*
 * Carries a chat error's message, numeric code, id and optional request id as an exception; the
 * secondary constructor copies them from a ChatError.
 */
package com.amazonaws.ivs.chat.messaging

import com.amazonaws.ivs.chat.messaging.entities.ChatError

class ChatException internal constructor(
    override val message: String,
    val code: Int,
    val id: String,
    val requestId: String?,
) : Exception(message) {

    internal constructor(error: ChatError): this(
        message = error.errorMessage,
        code = error.errorCode,
        id = error.id,
        requestId = error.requestId,
    )
}
