package com.dravilin.app

import android.webkit.JavascriptInterface
import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.snapshots.Snapshot

class MapPickerJsBridge(
    private val selectedLatDelegate: MutableDoubleState,
    private val selectedLngDelegate: MutableDoubleState
) {
    /**
     * Page JavaScript calls this on a WebView background thread, not the main thread.
     */
    @JavascriptInterface
    fun onCenterChanged(lat: Double, lng: Double) {
        Snapshot.withMutableSnapshot {
            selectedLatDelegate.doubleValue = lat
            selectedLngDelegate.doubleValue = lng
        }
    }
}
