package com.dravilin.app.network.models

import com.google.gson.annotations.SerializedName

/**
 * The signed-in user as auth and profile calls return it. id, username and email are non-null
 * because saveSession stores them as they are; Gson does not enforce that, so a reply missing them
 * still parses with nulls.
 */
data class AuthUser(
    @SerializedName("id") val id: String,
    @SerializedName("username") val username: String,
    @SerializedName("email") val email: String,
    @SerializedName("firstName") val firstName: String? = null,
    @SerializedName("lastName") val lastName: String? = null,
    @SerializedName("role") val role: String? = null,
    // Profile and delivery address, as the profile form edits them; the profile screen fills its
    // fields from these so that saving does not blank what was stored.
    @SerializedName("mobileNumber") val mobileNumber: String? = null,
    @SerializedName("dateOfBirth") val dateOfBirth: String? = null,
    @SerializedName("streetAddress") val streetAddress: String? = null,
    @SerializedName("city") val city: String? = null,
    @SerializedName("state") val state: String? = null,
    @SerializedName("pincode") val pincode: String? = null,
    @SerializedName("country") val country: String? = null,
    @SerializedName("landmark") val landmark: String? = null
)
