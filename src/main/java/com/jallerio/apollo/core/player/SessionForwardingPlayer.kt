package com.jallerio.apollo.core.player

import androidx.media3.common.ForwardingPlayer
import androidx.media3.common.Player

/** The player the media session shows: every call goes on to the holder's player. */
class SessionForwardingPlayer(player: Player) : ForwardingPlayer(player)
