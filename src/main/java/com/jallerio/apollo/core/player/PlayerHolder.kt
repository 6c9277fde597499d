/*
 * Owns two ExoPlayers that share one media-source factory reading through a disk cache. It also
 * holds the media session, a main-thread coroutine scope and slots for three jobs. Reads try the
 * cache first and fall back to the upstream data source, and fetched data is written back into the
 * cache. skipToNext and skipToPrevious act only on player(), which returns primaryPlayer.
 */
package com.jallerio.apollo.core.player

import android.content.Context
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.session.MediaSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import java.io.File

/** The service's players, which read media through a cache in the app's cache folder, and their jobs. */
class PlayerHolder(context: Context) {
    /**
     * Capped at 100 MiB (100 × 1024 × 1024 = 104,857,600 bytes), with least recently used data
     * evicted beyond that. SimpleCache locks its folder, so a second PlayerHolder over the same
     * cacheDir fails while this one's cache is open.
     */
    val cache = SimpleCache(
        File(context.cacheDir, "media"),
        LeastRecentlyUsedCacheEvictor(100L * 1024 * 1024),
        StandaloneDatabaseProvider(context),
    )
    /**
     * One factory is shared by both players, so both read through the same cache.
     */
    private val sources = DefaultMediaSourceFactory(
        CacheDataSource.Factory().setCache(cache).setUpstreamDataSourceFactory(DefaultDataSource.Factory(context)),
    )
    val primaryPlayer: ExoPlayer = ExoPlayer.Builder(context).setMediaSourceFactory(sources).build()
    val secondaryPlayer: ExoPlayer = ExoPlayer.Builder(context).setMediaSourceFactory(sources).build()
    var mediaSession: MediaSession? = null
    /**
     * SupervisorJob keeps one failing job from cancelling the scope's other jobs. Dispatchers.Main
     * runs the jobs on the main thread, where the players are used.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    var progressJob: Job? = null
    var loadJob: Job? = null
    var fadeJob: Job? = null

    /** The active player: the primary one (nothing switches to the secondary yet). */
    fun player(): ExoPlayer = primaryPlayer

    fun skipToNext() = player().seekToNextMediaItem()

    fun skipToPrevious() = player().seekToPreviousMediaItem()
}
