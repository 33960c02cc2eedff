package com.dravilin.app.ui.community

import androidx.compose.runtime.MutableState

import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.network.models.CommunityPost
import com.dravilin.app.network.models.CreatePostRequest

/**
 * Publishes a new community post from the compose dialog. On success the post
 * is prepended to the feed, the inputs are reset and the dialog is closed; on
 * failure a feedback message is shown and the dialog is closed.
 */
internal suspend fun publishPost(
    postTitleState: MutableState<String>,
    postTopicState: MutableState<String>,
    postBodyState: MutableState<String>,
    postAllowCommentsState: MutableState<Boolean>,
    postsState: MutableState<List<CommunityPost>>,
    showComposeDialogState: MutableState<Boolean>,
    feedbackMessageState: MutableState<String?>
) {
    try {
        // The arguments are positional, so their order must match the CreatePostRequest
        // constructor: title, topic, body, allowComments.
        val response = RetrofitClient.eqApi.createCommunityPost(
            CreatePostRequest(
                CommunityFragment.readPostTitle(postTitleState),
                CommunityFragment.readPostTopic(postTopicState),
                CommunityFragment.readPostBody(postBodyState),
                CommunityFragment.readPostAllowComments(postAllowCommentsState)
            )
        )
        // A failed status or null body keeps the inputs filled, shows a message and closes
        // the dialog.
        if (response.isSuccessful && response.body() != null) {
            // Add newly created post to top of feed list
            CommunityFragment.setPosts(postsState, listOf(response.body()!!) + CommunityFragment.readPosts(postsState))

            // Reset inputs and close dialog
            CommunityFragment.setShowCreateDialog(showComposeDialogState, false)
            // The topic is not reset, so the next post starts with the last topic used.
            CommunityFragment.setPostTitle(postTitleState, "")
            CommunityFragment.setPostBody(postBodyState, "")
            // Comments are off by default for the next post.
            CommunityFragment.setPostAllowComments(postAllowCommentsState, false)
            CommunityFragment.setFeedbackMessage(feedbackMessageState, "Reflection successfully published!")
        } else {
            CommunityFragment.setFeedbackMessage(feedbackMessageState, "Failed to publish online.")
            CommunityFragment.setShowCreateDialog(showComposeDialogState, false)
        }
    } catch (e: Exception) {
        // An exception closes the dialog but keeps the inputs.
        CommunityFragment.setFeedbackMessage(feedbackMessageState, "Failed to publish online.")
        CommunityFragment.setShowCreateDialog(showComposeDialogState, false)
    }
}
