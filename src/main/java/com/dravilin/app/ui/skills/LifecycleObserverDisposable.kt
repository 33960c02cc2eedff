/*
 * Removes the given observer from the owner's lifecycle when Compose disposes the DisposableEffect
 * that returned this result, on leaving composition or on a key change.
 */
package com.dravilin.app.ui.skills

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class LifecycleObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() = lifecycleOwner.lifecycle.removeObserver(observer)
}
