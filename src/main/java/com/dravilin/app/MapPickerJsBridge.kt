package com.dravilin.app

import android.webkit.JavascriptInterface
import androidx.compose.runtime.MutableDoubleState

class MapPickerJsBridge(
    private val selectedLatDelegate: MutableDoubleState,
    private val selectedLngDelegate: MutableDoubleState
) {
    /**
     * Page JavaScript calls this on a WebView background thread, not the main thread.
     */
    @JavascriptInterface
    fun onCenterChanged(lat: Double, lng: Double) {
        selectedLatDelegate.doubleValue = lat
        selectedLngDelegate.doubleValue = lng
    }
}
