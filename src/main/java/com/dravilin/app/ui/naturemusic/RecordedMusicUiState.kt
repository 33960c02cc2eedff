/*
 * Holds one immutable snapshot of the recorded music screen: the tracks, a loading flag and
 * optional error text.
 */
package com.dravilin.app.ui.naturemusic

import com.dravilin.app.network.models.NatureMusicTrack

data class RecordedMusicUiState(
    val tracks: List<NatureMusicTrack> = emptyList(),
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
)
