package com.jallerio.apollo.core.player

import androidx.media3.common.Player

/** Updates the service's notification on every change of a player. */
class NotificationUpdateListener(private val service: PlaybackService) : Player.Listener {
    override fun onEvents(player: Player, events: Player.Events) = PlaybackService.updateNotification(service)
}
