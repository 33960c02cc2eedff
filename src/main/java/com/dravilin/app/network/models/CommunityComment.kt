/*
 * Gson model of one comment as nested in CommunityPost.comments, with createdAt kept as a raw
 * string rather than parsed.
 */
package com.dravilin.app.network.models

import com.google.gson.annotations.SerializedName

data class CommunityComment(
    @SerializedName("id")        val id: Long,
    @SerializedName("postId")    val postId: Long,
    @SerializedName("author")    val author: String,
    @SerializedName("body")      val body: String,
    @SerializedName("createdAt") val createdAt: String
)
