/*
 * Callback that stores a given image URL in state as the image to show zoomed.
 */
package com.dravilin.app.ui.lessons

import androidx.compose.runtime.MutableState

class ZoomImageHandler(
    private val zoomedImageUrl: MutableState<String?>
) : (String) -> Unit {
    override fun invoke(url: String) {
        zoomedImageUrl.value = url
    }
}
