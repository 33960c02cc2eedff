package com.dravilin.app.ui.community

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.network.models.CommunityPost
import com.dravilin.app.network.models.CreateCommentRequest

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Click handler for submitting a comment on a community post. Blank comments
 * are ignored; on success the comment is appended to the post and its input
 * is cleared.
 */
internal class CommentSubmitHandler(
    private val commentText: String,
    private val scope: CoroutineScope,
    private val post: CommunityPost,
    private val commentInputs: SnapshotStateMap<String, String>,
    private val postsState: MutableState<List<CommunityPost>>,
    private val feedbackMessageState: MutableState<String?>
) : () -> Unit {

    /**
     * commentText is fixed when the handler is built, so later edits to the input do not change
     * what this sends.
     */
    override fun invoke() {
        // Whitespace-only text sends no request.
        if (commentText.isNotBlank()) {
            scope.launch {
                try {
                    val response = RetrofitClient.eqApi.commentCommunityPost(
                        id = post.id,
                        request = CreateCommentRequest(body = commentText)
                    )
                    // A failed status or empty body changes nothing and shows no message; only
                    // exceptions set the feedback.
                    if (response.isSuccessful && response.body() != null) {
                        // Update local post state comments list
                        val updatedPosts = CommunityFragment.readPosts(postsState).map { p ->
                            if (p.id == post.id) {
                                // A null comments list counts as empty, so the first comment gives
                                // a one-item list.
                                p.copy(comments = (p.comments ?: emptyList()) + response.body()!!)
                            } else p
                        }
                        CommunityFragment.setPosts(postsState, updatedPosts)
                        // The input is cleared only after the server accepts the comment, so
                        // failed text stays in the field. Drafts are keyed by the post id as text,
                        // as the post card reads them.
                        commentInputs[post.id.toString()] = ""
                    }
                } catch (e: Exception) {
                    CommunityFragment.setFeedbackMessage(feedbackMessageState, "Failed to submit comment online.")
                }
            }
        }
    }
}
