/*
 * Compose disposal result that detaches a RecordedPlayerListener from its Player when the effect
 * leaves composition.
 */
package com.dravilin.app.ui.naturemusic

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.common.Player

internal class PlayerListenerRemover(
    private val player: Player,
    private val listener: RecordedPlayerListener,
) : DisposableEffectResult {
    override fun dispose() = player.removeListener(listener)
}
