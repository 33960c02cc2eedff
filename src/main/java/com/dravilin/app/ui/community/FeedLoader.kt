package com.dravilin.app.ui.community

import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.network.models.CommunityPost

/**
 * Loads the community posts feed. Returns an empty list if the response has no body.
 */
internal suspend fun loadCommunityPosts(): List<CommunityPost> {
    // Exceptions reach the caller; a failed status or missing body gives an empty list.
    val response = RetrofitClient.eqApi.getCommunityPosts()
    return response.body() ?: emptyList()
}
