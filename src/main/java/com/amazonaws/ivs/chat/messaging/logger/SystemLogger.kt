package com.amazonaws.ivs.chat.messaging.logger

import android.util.Log

/**
 * Every level logs under this one tag, which defaults to IVSChat, so all SDK output can be
 * filtered together.
 */
internal class SystemLogger(
    private val tag: String = "IVSChat"
) : ChatLogger {

    override fun debug(message: String) {
        Log.d(tag, "\uD83D\uDFE4 $message") // Add brown circle emoji to indicate a message debug
    }

    override fun info(message: String) {
        Log.i(tag, "\uD83D\uDFE2 $message") // Add green circle emoji to indicate a message information
    }

    override fun error(message: String, e: Throwable?) {
        Log.e(tag, "\uD83D\uDD34 $message", e) // Add red circle emoji to indicate an error message
    }
}
