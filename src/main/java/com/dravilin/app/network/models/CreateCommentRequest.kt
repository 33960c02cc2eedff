/*
 * JSON body for creating a comment, holding only its text.
 */
package com.dravilin.app.network.models

import com.google.gson.annotations.SerializedName

data class CreateCommentRequest(
    @SerializedName("body") val body: String
)
