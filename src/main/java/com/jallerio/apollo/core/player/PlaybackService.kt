/*
 * Runs a Media3 session service around a PlayerHolder and keeps its foreground notification in
 * step with the player. onCreate creates the notification channel if it is absent, then builds a
 * MediaSession over a SessionForwardingPlayer that wraps the holder's player. It passes the
 * holder's skip calls to the session callback, publishes the holder in the companion's
 * currentPlayer, and adds one NotificationUpdateListener to both underlying players.
 * updateNotification either posts or refreshes the notification, or leaves the foreground when
 * there are no items; the isForeground flag decides between startForeground and a plain notify.
 * onDestroy releases the holder's jobs, cache, players and session, then clears the shared
 * references.
 */
package com.jallerio.apollo.core.player

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService
import androidx.media3.session.MediaStyleNotificationHelper
import com.jallerio.apollo.R
import kotlinx.coroutines.cancel

/**
 * Foreground media playback service exposing the app's players through a Media3 session.
 */
class PlaybackService : MediaSessionService() {

    private val logTag = "PlaybackService"

    private var mediaSession: MediaSession? = null
    /**
     * Set only by updateNotification: true after startForeground succeeds, and false after leaving
     * the foreground.
     */
    private var isForeground: Boolean = false

    override fun onCreate() {
        super.onCreate()

        // Notification channel (Android O+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // The channel is created only when its id is not registered yet, so channel settings
            // are not set again on every service start.
            if (nm.getNotificationChannel(CHANNEL_ID) == null) {
                val channel = NotificationChannel(
                    CHANNEL_ID,
                    getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_LOW,
                )
                channel.setShowBadge(false)
                channel.setSound(null, null)
                channel.enableVibration(false)
                nm.createNotificationChannel(channel)
            }
        }

        val holder = PlayerHolder(applicationContext)
        // This stays null when the package has no launch intent, and the session activity is then
        // left unset. Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and
        // refreshes its extras.
        val pi = packageManager.getLaunchIntentForPackage(packageName)?.let { intent ->
            PendingIntent.getActivity(
                this,
                0,
                intent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
            )
        }
        val sessionPlayer = SessionForwardingPlayer(holder.player())
        val callback = PlaybackSessionCallback({ holder.skipToNext() }, { holder.skipToPrevious() })
        mediaSession = MediaSession.Builder(this, sessionPlayer)
            .setCallback(callback)
            .apply { if (pi != null) setSessionActivity(pi) }
            .build()
        holder.mediaSession = mediaSession
        // The holder is published only after the session exists, so updateNotification can find
        // both.
        currentPlayer = holder
        val listener = NotificationUpdateListener(this)
        // The listener goes on both real players rather than on the forwarding player, so events
        // from either are seen.
        holder.primaryPlayer.addListener(listener)
        holder.secondaryPlayer.addListener(listener)
    }

    override fun onDestroy() {
        // Any failure here is swallowed, so the releases below still run.
        try {
            (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                .cancel(NOTIF_ID)
            stopForeground(STOP_FOREGROUND_REMOVE)
        } catch (_: Throwable) {}
        // The holder's jobs and scope are cancelled before its cache and players are released.
        currentPlayer?.let { holder ->
            holder.progressJob?.cancel()
            holder.loadJob?.cancel()
            holder.fadeJob?.cancel()
            holder.scope.cancel()
            holder.cache.release()
            holder.primaryPlayer.release()
            holder.secondaryPlayer.release()
        }
        mediaSession?.release()
        // With currentPlayer cleared, a later updateNotification call treats the player as empty.
        currentPlayer = null
        mediaSession = null
        super.onDestroy()
    }

    /**
     * Every controller gets the same session, and gets null once onDestroy has run.
     */
    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession? = mediaSession

    override fun onTaskRemoved(rootIntent: Intent?) {
        // Jab task khtm ho to player ruk jae.
        val player = mediaSession?.player
        player?.pause()
        player?.stop()
        player?.release()
        // stopSelf leads to onDestroy, which releases the holder's players and the session.
        stopSelf()
    }

    companion object {
        @Volatile
        var currentPlayer: PlayerHolder? = null
            private set
        /**
         * One fixed id, so each notify replaces the same notification instead of adding another.
         */
        const val NOTIF_ID = 1001
        const val CHANNEL_ID = "apollo_playback"

        /**
         * Updates the playback notification together with the foreground state.
         *
         * When the player has no items, the service leaves the foreground and
         * removes its notification.
         */
        fun updateNotification(service: PlaybackService) {
            val session = service.mediaSession ?: return
            val holder = currentPlayer
            // A null holder and a holder with 0 items both count as empty; a holder with 3 items
            // does not.
            val playerEmpty = holder?.player()?.let { it.mediaItemCount == 0 } ?: true

            if (playerEmpty) {
                try { service.stopForeground(STOP_FOREGROUND_REMOVE) } catch (_: Throwable) {}
                // Resetting the flag makes the next non-empty call go through startForeground
                // again.
                service.isForeground = false
                return
            }

            val player = session.player
            val meta = player.mediaMetadata
            val title = meta.title?.toString().orEmpty()
            val artist = meta.artist?.toString().orEmpty()
            val pendingIntent = session.sessionActivity

            // A blank title falls back to "Apollo". The notification is ongoing only while
            // playing, and setOnlyAlertOnce keeps repeated updates silent.
            val notification = NotificationCompat.Builder(service, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_apollo_notification)
                .setContentTitle(title.ifBlank { "Apollo" })
                .setContentText(artist)
                .setSubText(meta.albumTitle?.toString())
                .setOngoing(player.isPlaying)
                .setOnlyAlertOnce(true)
                .setShowWhen(false)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setStyle(
                    MediaStyleNotificationHelper.MediaStyle(session),
                )
                .apply { if (pendingIntent != null) setContentIntent(pendingIntent) }
                .build()

            // On Android Q and later, the media playback foreground type is passed. If the call
            // throws, isForeground stays false and the next call tries again.
            if (!service.isForeground) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        service.startForeground(NOTIF_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK)
                    } else {
                        service.startForeground(NOTIF_ID, notification)
                    }
                    service.isForeground = true
                    android.util.Log.d(service.logTag, "startForeground OK")
                } catch (t: Throwable) {
                    android.util.Log.w(service.logTag, "startForeground failed", t)
                }
            } else {
                val nm = service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                nm.notify(NOTIF_ID, notification)
            }
        }
    }
}
