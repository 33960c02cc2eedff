/*
 * Single-field payload that Gson serializes as {"progressPercentage": n}.
 */
package com.dravilin.app.network.models

import com.google.gson.annotations.SerializedName

data class LessonProgressRequest(
    @SerializedName("progressPercentage")
    val progressPercentage: Int
)
