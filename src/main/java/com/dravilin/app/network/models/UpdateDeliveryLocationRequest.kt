/*
 * Request body that Gson serializes to send a delivery location: coordinates with accuracy, a
 * label and address fields.
 */
package com.dravilin.app.network.models

import com.google.gson.annotations.SerializedName

/**
 * Callers must supply latitude, longitude, label and city; the other fields default to empty
 * strings, 0.0 accuracy or the country India.
 */
data class UpdateDeliveryLocationRequest(
    @SerializedName("latitude") val latitude: Double,
    @SerializedName("longitude") val longitude: Double,
    @SerializedName("accuracy") val accuracy: Double = 0.0,
    @SerializedName("label") val label: String,
    @SerializedName("streetAddress") val streetAddress: String = "",
    @SerializedName("city") val city: String,
    @SerializedName("state") val state: String = "",
    @SerializedName("pincode") val pincode: String = "",
    @SerializedName("country") val country: String = "India",
    @SerializedName("landmark") val landmark: String = ""
)
