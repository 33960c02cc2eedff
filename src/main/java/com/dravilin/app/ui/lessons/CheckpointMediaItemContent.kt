package com.dravilin.app.ui.lessons

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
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
            // remember keeps one click lambda across recompositions; a click stores the tapped
            // image URL in the shared zoom state.
            CheckpointMediaCard(item = item, onImageClick = remember { { zoomedImageUrl.value = it } })
        }
        "text" -> {
            // Text-only items show their caption as a card
            if (!item.caption.isNullOrEmpty()) {
                InfoCard("📖 Content", item.caption, accentColor = Color(0xFF8B5CF6))
            }
        }
    }
}
