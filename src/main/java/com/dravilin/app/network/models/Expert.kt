/*
 * Gson-mapped expert profile covering identity, descriptive text, language, image, experience,
 * consultation fees, and approval and active status.
 */
package com.dravilin.app.network.models

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin generates a no-argument constructor for Gson to use,
 * and keys missing from the JSON keep null, 0, 0.0, "Coach" for category and true for isActive.
 * The fee appears as a blue-coin count and as an amount with its own currency, and nothing here
 * ties the two together.
 */
data class Expert(
    @SerializedName("id")                       val id: String? = null,
    @SerializedName("slug")                     val slug: String? = null,
    @SerializedName("name")                     val name: String? = null,
    @SerializedName("bio")                      val bio: String? = null,
    @SerializedName("specialty")                val specialty: String? = null,
    @SerializedName("category")                 val category: String? = "Coach",
    @SerializedName("roleTitle")                val roleTitle: String? = null,
    @SerializedName("currentFocus")             val currentFocus: String? = null,
    @SerializedName("languageCode")             val languageCode: String? = null,
    @SerializedName("profileImage")             val profileImage: String? = null,
    @SerializedName("experienceYears")          val experienceYears: Int = 0,
    @SerializedName("consultationFeeBlueCoins") val consultationFeeBlueCoins: Int = 0,
    @SerializedName("consultationFeeAmount")    val consultationFeeAmount: Double = 0.0,
    @SerializedName("consultationFeeCurrency")  val consultationFeeCurrency: String? = null,
    @SerializedName("approvalStatus")           val approvalStatus: String? = null,
    @SerializedName("isActive")                 val isActive: Boolean = true
)
