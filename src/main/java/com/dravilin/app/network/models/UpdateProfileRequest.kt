package com.dravilin.app.network.models

import com.google.gson.annotations.SerializedName

/**
 * Profile and delivery address as edited; every field is sent, empty strings included, so none
 * has a default.
 */
data class UpdateProfileRequest(
    @SerializedName("firstName") val firstName: String,
    @SerializedName("lastName") val lastName: String,
    @SerializedName("username") val username: String,
    @SerializedName("mobileNumber") val mobileNumber: String,
    @SerializedName("dateOfBirth") val dateOfBirth: String,
    @SerializedName("streetAddress") val streetAddress: String,
    @SerializedName("city") val city: String,
    @SerializedName("state") val state: String,
    @SerializedName("pincode") val pincode: String,
    @SerializedName("country") val country: String,
    @SerializedName("landmark") val landmark: String
)
