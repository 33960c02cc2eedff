/*
 * Copies Media3 player callbacks into Compose state holders, so the recorded-music UI redraws on
 * play, track, repeat, buffering, end and error changes. It is detached through
 * PlayerListenerRemover.
 */
package com.dravilin.app.ui.naturemusic

import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import kotlin.ranges.coerceAtLeast

internal class RecordedPlayerListener(
    private val isPlaying: androidx.compose.runtime.MutableState<Boolean>,
    private val uiState: RecordedMusicUiState,
    private val selectedTrackId: androidx.compose.runtime.MutableState<String?>,
    private val currentPositionMs: androidx.compose.runtime.MutableState<Long>,
    private val durationMs: androidx.compose.runtime.MutableState<Long>,
    private val hasPlaybackEnded: androidx.compose.runtime.MutableState<Boolean>,
    private val playbackError: androidx.compose.runtime.MutableState<String?>,
    private val loopCurrentTrack: androidx.compose.runtime.MutableState<Boolean>,
    private val player: Player,
    private val isBuffering: androidx.compose.runtime.MutableState<Boolean>,
) : Player.Listener {
    override fun onIsPlayingChanged(playing: Boolean) { isPlaying.value = playing }
    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
        selectedTrackId.value = mediaItem?.mediaId
        // A track change resets position, the ended flag and any shown error.
        currentPositionMs.value = 0L
        // Duration starts from the catalogue value in uiState, e.g. 95 s becomes 95,000 ms;
        // negatives clamp to 0, and an unknown media id gives 0. The player's own duration
        // replaces this value once the player reaches READY.
        durationMs.value = uiState.tracks
            .firstOrNull { it.id == mediaItem?.mediaId }
            ?.let { track -> track.durationSeconds.coerceAtLeast(0) * 1000L }
            ?: 0L
        hasPlaybackEnded.value = false
        playbackError.value = null
    }
    override fun onRepeatModeChanged(repeatMode: Int) {
        loopCurrentTrack.value = repeatMode == Player.REPEAT_MODE_ONE
    }
    override fun onPlaybackStateChanged(playbackState: Int) {
        isBuffering.value = playbackState == Player.STATE_BUFFERING
        // C.TIME_UNSET means the player does not know the duration yet, so the catalogue value is
        // kept.
        if (playbackState == Player.STATE_READY && player.duration != C.TIME_UNSET) {
            durationMs.value = player.duration.coerceAtLeast(0L)
        }
        // Reaching the end also forces the play flag off and marks playback ended.
        if (playbackState == Player.STATE_ENDED) {
            hasPlaybackEnded.value = true
            isPlaying.value = false
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        isBuffering.value = false
        // Every error gets the same message; buffering is cleared, but the play flag is left to
        // onIsPlayingChanged.
        playbackError.value = "This recording could not be played. Check your connection and try again."
    }
}
