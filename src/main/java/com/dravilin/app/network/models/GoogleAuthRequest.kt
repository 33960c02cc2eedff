/*
 * Request body carrying a Google sign-in credential under the JSON key credential.
 */
package com.dravilin.app.network.models

import com.google.gson.annotations.SerializedName

data class GoogleAuthRequest(
    @SerializedName("credential") val credential: String
)
