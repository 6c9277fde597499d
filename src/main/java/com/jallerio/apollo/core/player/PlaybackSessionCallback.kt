/*
 * MediaSession callback that maps hardware media-button next and previous presses onto the two
 * lambdas given at construction.
 */
package com.jallerio.apollo.core.player

import android.content.Intent
import android.view.KeyEvent
import androidx.core.content.IntentCompat
import androidx.media3.session.MediaSession

/** Media buttons' next and previous go to the holder's skip calls. */
class PlaybackSessionCallback(private val next: () -> Unit, private val previous: () -> Unit) : MediaSession.Callback {
    override fun onMediaButtonEvent(session: MediaSession, controllerInfo: MediaSession.ControllerInfo, intent: Intent): Boolean {
        val event = IntentCompat.getParcelableExtra(intent, Intent.EXTRA_KEY_EVENT, KeyEvent::class.java)
        // Only the key-down half of a press counts, so a press that also sends ACTION_UP skips
        // once. A missing KeyEvent or an up event returns false and leaves the session's default
        // handling in place.
        if (event?.action != KeyEvent.ACTION_DOWN) return false
        when (event.keyCode) {
            KeyEvent.KEYCODE_MEDIA_NEXT -> next()
            KeyEvent.KEYCODE_MEDIA_PREVIOUS -> previous()
            else -> return false
        }
        // Returning true marks the event consumed, so the session does not handle it again.
        return true
    }
}
