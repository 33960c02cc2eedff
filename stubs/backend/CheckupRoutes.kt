// Backend replacement (test side only, never shipped): the daily 12-question check-up. Answers
// q1..q12 are 0..3; q1-q4 weigh on mood, q5-q8 on energy (clarity), q9-q12 on stress. The first
// check-up of a day earns XP; a retake the same day replaces that day's row and earns none.
package com.dravilin.stubs.backend

import com.google.gson.JsonObject
import java.time.LocalDateTime

private const val CHECKUP_XP = 25

fun Router.checkupRoutes() {
    route("GET", "checkup/today") { call ->
        val checkup = call.own("checkups", "checkupDate").find { it.str("checkupDate") == today() }
        mapOf("completed" to (checkup != null), "checkup" to checkup)
    }
    route("GET", "checkup/history") { call -> call.own("checkups", "checkupDate") }
    route("POST", "checkup/submit") { call ->
        val answers = call.body.getAsJsonObject("answers")
        val values = (1..12).map { n -> answers?.get("q$n")?.takeUnless { it.isJsonNull }?.asInt }
        if (values.any { it == null || it !in 0..3 }) throw ApiException(400, "answers must hold q1 to q12, each 0 to 3")
        val scores = values.map { it!! }
        val moodRisk = scores.subList(0, 4).sum()
        val energyRisk = scores.subList(4, 8).sum()
        val stress = scores.subList(8, 12).sum()
        // The first matching concern picks the specialty: mood, then stress, then energy.
        val (specialty, explanation) = when {
            moodRisk >= 5 -> "clinical" to "Elevated risk indicators suggest connecting with a clinical psychologist for support."
            stress >= 7 -> "stress-management" to "Significant stress and overthinking levels detected. A counselor or mindfulness coach is recommended."
            energyRisk >= 7 -> "coaching" to "Fogginess and indecision are high. Working with a focus or productivity coach might help."
            else -> null to "No urgent expert redirect."
        }
        val checkups = call.store.table("checkups")
        val earlier = checkups.find { it.str("userId") == call.user.str("id") && it.str("checkupDate") == today() }
        if (earlier != null) checkups.remove(earlier)
        val checkup = JsonObject().apply {
            addProperty("userId", call.user.str("id"))
            addProperty("checkupDate", today())
            addProperty("moodScore", 12 - moodRisk)
            addProperty("stressScore", stress)
            addProperty("energyScore", 12 - energyRisk)
            addProperty("totalScore", scores.sum())
            call.body.str("notes")?.let { addProperty("notes", it) }
        }
        checkups += checkup
        val xp = if (earlier == null) CHECKUP_XP else 0
        val progress = call.user.getAsJsonObject("progress")
        if (xp > 0) {
            for (field in listOf("totalXP", "weeklyXP", "monthlyXP")) progress.addProperty(field, progress.int(field) + xp)
            call.store.table("xpEvents") += JsonObject().apply {
                addProperty("userId", call.user.str("id"))
                addProperty("activityType", "daily_checkup")
                addProperty("xpAmount", xp)
                addProperty("createdAt", LocalDateTime.now().toString())
            }
        }
        mapOf(
            "checkup" to checkup,
            "totalScore" to scores.sum(),
            "xpEarned" to xp,
            "needsExpert" to (specialty != null),
            "suggestedSpecialty" to specialty,
            "explanation" to explanation,
            "updatedProgress" to progress,
        )
    }
}
