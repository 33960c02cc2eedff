/*
 * Renders one community post as a full-width card in a lazy list. The invoke operator picks the
 * post by index and chooses the card's container colour and border from the post's admin flag. It
 * then hands the post to CommunityPostCardContent, which draws the inside of the card. Along with
 * the post it passes the shared expanded-comments map, the comment-input map, the post list state
 * and the feedback state.
 */
package com.dravilin.app.ui.community

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.dravilin.app.network.models.CommunityPost
import com.dravilin.app.ui.common.dravilinBorder
import com.dravilin.app.ui.common.dravilinCardBg
import kotlinx.coroutines.CoroutineScope

class CommunityPostItem(
    private val items: List<CommunityPost>,
    private val expandedComments: SnapshotStateMap<String, Boolean>,
    private val fragment: CommunityFragment,
    private val scope: CoroutineScope,
    private val posts: MutableState<List<CommunityPost>>,
    private val feedbackMessage: MutableState<String?>,
    private val commentInputs: SnapshotStateMap<String, String>,
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        index: Int,
    ) {
        // The index must lie within items or get throws, so the list and the lazy list's item
        // count must stay in step.
        val post = items.get(index)
        // Admin posts stand out with a dark card and an amber border.
        Card(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 0.dp, vertical = 8.dp),
            colors =
                CardDefaults.cardColors(
                    containerColor = if (post.isAdmin) Color(0xFF1E1E38) else dravilinCardBg,
                ),
            border = if (post.isAdmin) BorderStroke(1.dp, Color(0xFFF59E0B)) else BorderStroke(1.dp, dravilinBorder),
        ) {
            // Every card built by this instance uses the same expandedComments and commentInputs
            // maps, both keyed by String. Entries for different posts therefore live side by side
            // in those two maps.
            CommunityPostCardContent(
                post,
                expandedComments,
                fragment,
                scope,
                posts,
                feedbackMessage,
                commentInputs,
            )
        }
    }
}
