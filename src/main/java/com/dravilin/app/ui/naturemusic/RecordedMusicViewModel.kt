/*
 * Exposes the recorded music loading state to the UI. Creating the view model starts a load.
 * loadTracks sets the loading flag before it launches the repository call, and the result then
 * either replaces the tracks or adds an error message.
 */
package com.dravilin.app.ui.naturemusic

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class RecordedMusicViewModel : ViewModel() {

    private val repository = NatureMusicRepository()

    private val _uiState = MutableStateFlow(RecordedMusicUiState())
    val uiState: StateFlow<RecordedMusicUiState> = _uiState.asStateFlow()

    init {
        loadTracks()
    }

    fun loadTracks() {
        // Returns early while the loading flag is set, so repeated calls do not start a second
        // request until the current one finishes.
        if (_uiState.value.isLoading) return

        _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)

        viewModelScope.launch {
            // On success the state is rebuilt from scratch, which clears any error. On failure,
            // copy keeps the tracks loaded earlier visible beside the message.
            repository.loadRecordedTracks()
                .onSuccess { tracks ->
                    _uiState.value = RecordedMusicUiState(
                        tracks = tracks,
                        isLoading = false,
                    )
                }
                .onFailure { error ->
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        errorMessage = error.message ?: "Recorded music is temporarily unavailable.",
                    )
                }
        }
    }
}
