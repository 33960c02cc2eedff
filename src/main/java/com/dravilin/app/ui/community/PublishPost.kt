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
                CommunityFragment.readString25(postTitleState),
                CommunityFragment.readString31(postTopicState),
                CommunityFragment.readString28(postBodyState),
                CommunityFragment.readBoolean34(postAllowCommentsState)
            )
        )
        // A failed status or null body keeps the inputs filled, shows a message and closes
        // the dialog.
        if (response.isSuccessful && response.body() != null) {
            // Add newly created post to top of feed list
            CommunityFragment.setPosts20(postsState, listOf(response.body()!!) + CommunityFragment.readCommunityPosts19(postsState))

            // Reset inputs and close dialog
            CommunityFragment.writeBoolean38(showComposeDialogState, false)
            // The topic is not reset, so the next post starts with the last topic used.
            CommunityFragment.setText26(postTitleState, "")
            CommunityFragment.setText29(postBodyState, "")
            // Comments are off by default for the next post.
            CommunityFragment.writeBoolean35(postAllowCommentsState, false)
            CommunityFragment.setText70(feedbackMessageState, "Reflection successfully published!")
        } else {
            CommunityFragment.setText70(feedbackMessageState, "Failed to publish online.")
            CommunityFragment.writeBoolean38(showComposeDialogState, false)
        }
    } catch (e: Exception) {
        // An exception closes the dialog but keeps the inputs.
        CommunityFragment.setText70(feedbackMessageState, "Failed to publish online.")
        CommunityFragment.writeBoolean38(showComposeDialogState, false)
    }
}
