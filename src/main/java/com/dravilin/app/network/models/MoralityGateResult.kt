/*
 * Carries a gate result parsed by Gson: an integer score plus optional status, access level and
 * message strings.
 */
package com.dravilin.app.network.models

import com.google.gson.annotations.SerializedName

data class MoralityGateResult(
    @SerializedName("score")
    val score: Int = 0,

    @SerializedName("status")
    val status: String? = null,

    @SerializedName("accessLevel")
    val accessLevel: String? = null,

    @SerializedName("message")
    val message: String? = null
)
