/*
 * Gson-mapped daily progress, with a done flag and a score for each of checkup, lesson, quiz and
 * game, plus overall totals.
 */
package com.dravilin.app.network.models

import com.google.gson.annotations.SerializedName

/**
 * allCompleted and dailyScore are read as separate keys, not derived here from the other fields;
 * absent keys read false or 0.
 */
data class DevilTodayTasks(
    @SerializedName("checkupDone")  val checkupDone: Boolean = false,
    @SerializedName("lessonDone")   val lessonDone: Boolean = false,
    @SerializedName("quizDone")     val quizDone: Boolean = false,
    @SerializedName("gameDone")     val gameDone: Boolean = false,
    @SerializedName("allCompleted") val allCompleted: Boolean = false,
    @SerializedName("dailyScore")   val dailyScore: Int = 0,
    @SerializedName("checkupScore") val checkupScore: Int = 0,
    @SerializedName("lessonScore")  val lessonScore: Int = 0,
    @SerializedName("quizScore")    val quizScore: Int = 0,
    @SerializedName("gameScore")    val gameScore: Int = 0
)
