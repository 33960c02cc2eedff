/*
 * Gson maps each serialized JSON key of one profile payload to a property.
 */
package com.dravilin.app.network.models

import com.google.gson.annotations.SerializedName

/**
 * Absent keys keep these defaults; expertSuggestion stays an untyped map.
 */
data class GurukulProfile(
    @SerializedName("brainProfile")    val brainProfile:    BrainProfile?=null,
    @SerializedName("dailyRitual")     val dailyRitual:     DailyRitual?=null,
    @SerializedName("journeys")        val journeys:        GurukulJourneys?=null,
    @SerializedName("skillTree")       val skillTree:       List<SkillNode> = emptyList(),
    @SerializedName("expertSuggestion")val expertSuggestion:Map<String,Any?>?=null
)
