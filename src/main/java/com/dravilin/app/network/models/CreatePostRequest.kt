/*
 * JSON body for creating a post, mirroring CommunityPost's editable fields without id, author,
 * likes or createdAt.
 */
package com.dravilin.app.network.models

import com.google.gson.annotations.SerializedName

data class CreatePostRequest(
    @SerializedName("title")         val title: String,
    @SerializedName("topic")         val topic: String,
    @SerializedName("body")          val body: String,
    @SerializedName("allowComments") val allowComments: Boolean,
    @SerializedName("isChallenge")   val isChallenge: Boolean = false,
    @SerializedName("gameMode")      val gameMode: String? = null,
    @SerializedName("score")         val score: Int = 0
)
