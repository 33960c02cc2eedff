package com.dravilin.app.ui.lessons

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import coil3.compose.AsyncImage
import com.dravilin.app.network.models.CheckpointMediaItem
import com.dravilin.app.ui.common.InfoCard

@Composable
fun LazyItemScope.CheckpointMediaItemContent(
    item: CheckpointMediaItem,
    zoomedImageUrl: MutableState<String?>
) {
    // Only these exact mediaType strings render anything; any other value produces no output for
    // the item.
    when (item.mediaType) {
        "image", "diagram" -> {
            // remember keeps one click handler across recompositions; a click stores the tapped
            // image URL in the shared zoom state.
            CheckpointMediaCard(item = item, onImageClick = remember { ZoomImageHandler(zoomedImageUrl) })
        }
        "text" -> {
            // Text-only items show their caption as a card
            if (!item.caption.isNullOrEmpty()) {
                InfoCard("📖 Content", item.caption, accent = Color(0xFF8B5CF6))
            }
        }
    }
}

/**
 * The checkpoint's image at full width; a tap hands its URL to onImageClick. An item without a url
 * draws nothing to tap.
 */
@Composable
private fun CheckpointMediaCard(item: CheckpointMediaItem, onImageClick: (String) -> Unit) {
    val url = item.url ?: return
    AsyncImage(
        model = url,
        contentDescription = "Media",
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onImageClick(url) }
    )
}
