package com.dravilin.app.ui.community

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.dravilin.app.network.models.CommunityPost
import com.dravilin.app.ui.common.getDravilinBorder
import com.dravilin.app.ui.common.getDravilinCardBg
import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.functions.Function4

/**
 * Draws one post of a lazy list as a card. Comment expansion and draft text are keyed per post in
 * the shared snapshot maps.
 */
class CommunityPostItem(
    private val items: List<CommunityPost>,
    private val expandedComments: SnapshotStateMap<String, Boolean>,
    private val fragment: CommunityFragment,
    private val scope: CoroutineScope,
    private val postsDelegate: MutableState<List<CommunityPost>>,
    private val feedbackMessageDelegate: MutableState<String?>,
    private val commentInputs: SnapshotStateMap<String, String>,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        itemScope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        // Skips the item when neither the item scope nor the index changed
        var dirty = changed
        // When the caller has not stated whether itemScope changed, the composer is asked. The
        // answer is recorded as 4 (changed) or 2 (unchanged).
        if ((changed and 6) == 0) {
            dirty = changed or (if (composer.changed(itemScope)) 4 else 2)
        }
        // The same check for index uses 32 for changed and 16 for unchanged.
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // The card is redrawn unless both inputs are known unchanged, or unless bit 0 forces it.
        if (composer.shouldExecute((dirty and 0x93) != 146, dirty and 1)) {
            val post = items.get(index)
            composer.startReplaceGroup(-148443953)
            Card(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 0.dp, vertical = 8.dp),
                colors =
                    CardDefaults.cardColors(
                        containerColor = if (post.isAdmin) Color(0xFF1E1E38) else getDravilinCardBg(composer, 0),
                    ),
                border = if (post.isAdmin) BorderStroke(1.dp, Color(0xFFF59E0B)) else BorderStroke(1.dp, getDravilinBorder(composer, 0)),
                content =
                    rememberComposableLambda(
                        -1818807569,
                        true,
                        CommunityPostCardContent(
                            post,
                            expandedComments,
                            fragment,
                            scope,
                            postsDelegate,
                            feedbackMessageDelegate,
                            commentInputs,
                        ),
                        composer,
                        54,
                    ),
                composer,
                196614,
                10,
            )
            // This closes the replace group opened for this post.
            composer.endReplaceGroup()
        } else {
            composer.skipToGroupEnd()
        }
    }
}
