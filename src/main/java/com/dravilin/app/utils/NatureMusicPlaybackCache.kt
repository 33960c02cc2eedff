/*
 * Builds Media3 data source factories that read remote audio through one shared on-disk cache with
 * least-recently-used eviction. The cache is created lazily on the first factory request and then
 * reused by every later factory. This matters because Media3 lets only one SimpleCache use a
 * folder at a time.
 */
package com.dravilin.app.utils

import android.content.Context
import androidx.media3.common.util.UnstableApi
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import java.io.File

@OptIn(UnstableApi::class)
object NatureMusicPlaybackCache {
    /**
     * 150 MiB; once this is exceeded, the least recently used content is evicted.
     */
    private const val MAX_CACHE_BYTES = 150L * 1024 * 1024
    @Volatile private var cache: SimpleCache? = null

    fun dataSourceFactory(context: Context): DataSource.Factory {
        val appContext = context.applicationContext
        // Cross-protocol redirects let http and https redirects be followed.
        val upstream = DefaultHttpDataSource.Factory().setUserAgent("Dravilin-Android").setAllowCrossProtocolRedirects(true)
        return CacheDataSource.Factory()
            .setCache(getCache(appContext))
            .setUpstreamDataSourceFactory(upstream)
            .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
    }

    /**
     * Double-checked locking: the volatile read skips the lock once the cache exists, and the
     * second check stops two threads from each creating a cache.
     */
    private fun getCache(context: Context): SimpleCache = cache ?: synchronized(this) {
        cache ?: SimpleCache(
            File(context.cacheDir, "nature_music_audio"),
            LeastRecentlyUsedCacheEvictor(MAX_CACHE_BYTES),
            StandaloneDatabaseProvider(context)
        ).also { cache = it }
    }
}
