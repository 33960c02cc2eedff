/*
 * Releases the given CalmAudioMixer when the Compose disposable effect is disposed.
 */
package com.dravilin.app.ui.games

import androidx.compose.runtime.DisposableEffectResult

class CalmAudioMixerDisposable(
    private val mixer: CalmAudioMixer
) : DisposableEffectResult {
    override fun dispose() {
        mixer.release()
    }
}
