/*
 * Runs the playback service and checks that it follows the player it publishes through
 * currentPlayer. A media item with metadata moves it to the foreground with a notification showing
 * title and artist. Clearing items leaves the foreground, removing the task stops the service, and
 * destroying it clears currentPlayer.
 */
package com.jallerio.apollo.core

import android.app.Notification
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import com.jallerio.apollo.AppTestCase
import com.jallerio.apollo.core.player.PlaybackService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class PlaybackServiceTest : AppTestCase() {
    @Test
    fun notificationAndForegroundFollowTheHoldersPlayer() {
        val controller = Robolectric.buildService(PlaybackService::class.java).create()
        val service = shadowOf(controller.get())
        val player = PlaybackService.currentPlayer!!.player()
        val song = MediaMetadata.Builder().setTitle("Song").setArtist("Band").build()
        player.setMediaItem(MediaItem.Builder().setUri("https://apollo.test/a.mp3").setMediaMetadata(song).build())
        // Lets the player's state change reach the service before its notification is read.
        idle()
        assertEquals(PlaybackService.NOTIF_ID, service.lastForegroundNotificationId)
        val extras = service.lastForegroundNotification.extras
        assertEquals("Song Band", "${extras.getCharSequence(Notification.EXTRA_TITLE)} ${extras.getCharSequence(Notification.EXTRA_TEXT)}")

        player.clearMediaItems()
        idle()
        assertTrue(service.isForegroundStopped)
        controller.get().onTaskRemoved(null)
        assertTrue(service.isStoppedBySelf)
        controller.destroy()
        assertNull(PlaybackService.currentPlayer)
    }
}
