/*
 * Gson model of a community post as read from the server, carrying its comments inline. Its fields
 * mirror CreatePostRequest's, plus server-set ones such as id, likes, isAdmin and createdAt.
 */
package com.dravilin.app.network.models

import com.google.gson.annotations.SerializedName

data class CommunityPost(
    @SerializedName("id")            val id: Long,
    @SerializedName("title")         val title: String,
    @SerializedName("author")        val author: String,
    @SerializedName("topic")         val topic: String,
    @SerializedName("body")          val body: String,
    @SerializedName("likes")         val likes: Int,
    @SerializedName("isAdmin")       val isAdmin: Boolean,
    @SerializedName("isEvent")       val isEvent: Boolean,
    @SerializedName("allowComments") val allowComments: Boolean,
    // Challenge fields
    @SerializedName("isChallenge")   val isChallenge: Boolean = false,
    @SerializedName("gameMode")      val gameMode: String? = null,
    @SerializedName("score")         val score: Int = 0,
    @SerializedName("createdAt")     val createdAt: String,
    @SerializedName("comments")      val comments: List<CommunityComment>?
)
