package com.amazonaws.ivs.chat.messaging

import java.util.Date

/**
 * Contains authorization token and its expiration time
 */
data class ChatToken(
    val token: String,
    val sessionExpirationTime: Date?,
    val tokenExpirationTime: Date?,
)
