/*
 * Compose disposal result that clears the shared controller state to null first and then releases
 * the pending MediaController future, so the UI stops using the controller before it goes away.
 */
package com.dravilin.app.ui.naturemusic

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.session.MediaController
import com.google.common.util.concurrent.ListenableFuture

internal class ControllerReleaser(
    private val controllerFuture: ListenableFuture<MediaController>,
    private val controller: androidx.compose.runtime.MutableState<MediaController?>,
) : DisposableEffectResult {
    override fun dispose() {
        controller.value = null
        MediaController.releaseFuture(controllerFuture)
    }
}
