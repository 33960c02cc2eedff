/*
 * Creates one ExoPlayer when the service starts and wraps it in a MediaSession that every
 * connecting controller receives from onGetSession. Both are released in onDestroy.
 */
package com.dravilin.app.ui.naturemusic

import android.app.PendingIntent
import android.content.Intent
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService
import com.dravilin.app.MainActivity
import com.dravilin.app.utils.NatureMusicPlaybackCache

/**
 * Media session service that plays recorded nature sounds in the background through a cached
 * ExoPlayer.
 */
class NatureMusicPlaybackService : MediaSessionService() {
    private var mediaSession: MediaSession? = null

    override fun onCreate() {
        super.onCreate()
        // Media sources read through the playback cache's data source factory. WAKE_MODE_NETWORK
        // keeps the CPU and Wi-Fi awake during playback, and the true flag makes the player handle
        // audio focus itself.
        val player = ExoPlayer.Builder(this)
            .setMediaSourceFactory(DefaultMediaSourceFactory(NatureMusicPlaybackCache.dataSourceFactory(this)))
            .setWakeMode(C.WAKE_MODE_NETWORK)
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
                    .setUsage(C.USAGE_MEDIA)
                    .build(),
                true,
            )
            .build()

        // The session activity opens MainActivity when the session's UI is tapped; FLAG_IMMUTABLE
        // is required from Android 12.
        val sessionIntent = PendingIntent.getActivity(
            this,
            0,
            Intent(this, MainActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        mediaSession = MediaSession.Builder(this, player)
            .setSessionActivity(sessionIntent)
            .build()
    }

    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession? = mediaSession

    override fun onDestroy() {
        // Releasing a session does not release its player, so the player is released explicitly
        // first.
        mediaSession?.run {
            player.release()
            release()
        }
        // Clearing the field makes onGetSession return null after teardown.
        mediaSession = null
        super.onDestroy()
    }
}
