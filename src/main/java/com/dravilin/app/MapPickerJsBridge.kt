/*
 * Lets the map page's JavaScript report its center, which it writes into two Compose double
 * states.
 */
package com.dravilin.app

import android.webkit.JavascriptInterface
import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.snapshots.Snapshot

class MapPickerJsBridge(
    private val selectedLat: MutableDoubleState,
    private val selectedLng: MutableDoubleState
) {
    @JavascriptInterface
    fun onCenterChanged(lat: Double, lng: Double) {
        // One mutable snapshot applies latitude and longitude together, so readers never see just
        // one updated.
        Snapshot.withMutableSnapshot {
            selectedLat.doubleValue = lat
            selectedLng.doubleValue = lng
        }
    }
}
