/*
 * Draws the inside of one community post card: title, author and topic, body, a Play row for
 * challenge posts, and a comments header that opens and closes the comment list. Whether a post's
 * comments are open and its unsent draft both live in snapshot maps handed in by the caller, keyed
 * by the post id as text. The card only reads and writes those maps, so both survive this
 * composable leaving and re-entering composition. Sending is left to CommentSubmitHandler, which
 * gets the draft, the scope, the posts list and the feedback holder.
 */
package com.dravilin.app.ui.community

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dravilin.app.network.models.CommunityPost
import com.dravilin.app.ui.common.dravilinMuted
import com.dravilin.app.ui.common.dravilinText
import kotlinx.coroutines.CoroutineScope

/**
 * The inside of one post card: the post, a challenge's Play button, and a comment section that
 * opens per post. The section lists the comments and, where the post allows them, an input whose
 * draft is kept per post id (as text) until the server accepts it.
 */
@Composable
internal fun CommunityPostCardContent(
    post: CommunityPost,
    expandedComments: SnapshotStateMap<String, Boolean>,
    fragment: CommunityFragment,
    scope: CoroutineScope,
    posts: MutableState<List<CommunityPost>>,
    feedbackMessage: MutableState<String?>,
    commentInputs: SnapshotStateMap<String, String>,
) {
    // Both maps are keyed by this text form of the id, so open state and drafts follow the post,
    // not its position in the list.
    val key = post.id.toString()
    // Gson leaves comments null when the reply has no "comments" key.
    val comments = post.comments ?: emptyList()
    Column(Modifier.padding(16.dp)) {
        Text(post.title, color = dravilinText, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        Text("${post.author} • ${post.topic}", color = dravilinMuted, fontSize = 12.sp)
        Spacer(Modifier.height(8.dp))
        Text(post.body, color = dravilinText, fontSize = 14.sp, lineHeight = 19.sp)
        if (post.isChallenge) {
            Spacer(Modifier.height(8.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Weight 1 lets the score text take the free width, which pushes the Play button
                // to the end of the row.
                Text("🎮 Score to beat: ${post.score}", color = dravilinMuted, fontSize = 13.sp, modifier = Modifier.weight(1f))
                Button(onClick = OpenGameModeAction(fragment, post), colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF7C3AED))) {
                    ComposableSingletonsCommunityFragment.lambda_playButtonText(this)
                }
            }
        }
        Spacer(Modifier.height(8.dp))
        // The count comes from the defaulted list, so a post with no "comments" key shows
        // "Comments (0)" instead of failing.
        Text(
            "💬 Comments (${comments.size})",
            color = Color(0xFF60A5FA),
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.clickable { expandedComments[key] = expandedComments[key] != true }
        )
        // A missing entry counts as closed. The header click writes expandedComments[key] != true,
        // so null or false becomes true and true becomes false.
        if (expandedComments[key] == true) {
            comments.forEach { comment ->
                Text("${comment.author}: ${comment.body}", color = dravilinMuted, fontSize = 13.sp, modifier = Modifier.padding(top = 6.dp))
            }
            // When comments are not allowed, the existing comments are still listed and only the
            // input row is hidden.
            if (post.allowComments) {
                // Each keystroke writes commentInputs, and this composition reads that map. So the
                // card recomposes, and the send handler below is built with the current text.
                val draft = commentInputs[key] ?: ""
                Row(Modifier.fillMaxWidth().padding(top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                    OutlinedTextField(
                        value = draft,
                        onValueChange = { commentInputs[key] = it },
                        placeholder = ComposableSingletonsCommunityFragment.lambda_commentPlaceholder,
                        modifier = Modifier.weight(1f),
                        singleLine = true
                    )
                    Spacer(Modifier.width(8.dp))
                    TextButton(onClick = CommentSubmitHandler(draft, scope, post, commentInputs, posts, feedbackMessage)) {
                        ComposableSingletonsCommunityFragment.lambda_sendButtonText(this)
                    }
                }
            }
        }
    }
}
