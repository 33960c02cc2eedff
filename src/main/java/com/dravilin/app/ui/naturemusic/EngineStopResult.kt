/*
 * Compose disposal result that stops the given NatureMusicEngine when its effect leaves
 * composition.
 */
package com.dravilin.app.ui.naturemusic

import androidx.compose.runtime.DisposableEffectResult
import com.dravilin.app.utils.NatureMusicEngine

private class EngineStopResult(
    private val engine: NatureMusicEngine,
) : DisposableEffectResult {
    override fun dispose() = engine.stop()
}
