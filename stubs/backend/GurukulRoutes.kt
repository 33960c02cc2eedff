// Backend replacement (test side only, never shipped): the Gurukul paths of EqApiService. The skill
// tree works out each node's gate for the caller from its progress and its morality gates; the
// profile (the journey screens read it too) is built from the progress and the seed's Gurukul
// modes; the morality gate scores a reflection and records it, and a pass counts its score as EQ
// points toward that skill.
package com.dravilin.stubs.backend

import com.google.gson.JsonObject

/** Points out of 100 a reflection needs to pass the gate. */
private const val GATE_PASS_SCORE = 80
// IQ training opens at this EQ score with this checkup streak (the app's EQ gate text).
private const val IQ_GATE_EQ = 70
private const val IQ_GATE_STREAK = 7

fun Router.gurukulRoutes() {
    route("GET", "gurukul/skill-tree") { call -> skillTree(call) }
    route("GET", "gurukul/profile") { call ->
        val progress = call.user.getAsJsonObject("progress")
        val eqScore = progress.int("eqScore")
        // The modes are ordered by the EQ score they start at; the user is in the last one reached.
        val modes = call.store.table("gurukulModes")
        val mode = modes.last { it.int("minEqScore") <= eqScore }
        val iqOpen = eqScore >= IQ_GATE_EQ && progress.int("currentStreak") >= IQ_GATE_STREAK
        mapOf(
            "brainProfile" to mapOf(
                "eqScore" to eqScore,
                "iqScore" to progress.int("iqScore"),
                "moralScore" to gates(call).filter { it.str("status") == "passed" }.maxOfOrNull { it.int("score") },
                "currentMode" to mode.str("mode"),
                "coinBalance" to progress.int("yellowCoins"),
                "currentStreak" to progress.int("currentStreak"),
                "title" to mode.str("title"),
                "lostModeConquered" to iqOpen,
            ),
            "dailyRitual" to mapOf("currentStreak" to progress.int("currentStreak")),
            "journeys" to mapOf(
                "eqPhase" to mode.str("mode"),
                "iqJourneyUnlocked" to iqOpen,
                "lostModeRequirement" to if (iqOpen) null else "Reach an EQ score of $IQ_GATE_EQ and a $IQ_GATE_STREAK-day streak to open the IQ journey.",
            ),
            "skillTree" to skillTree(call),
        )
    }
    route("POST", "gurukul/morality-gate") { call ->
        val skill = call.store.table("skills").find { it.str("id") == call.body.required("skillId") }
            ?: throw ApiException(404, "No such skill")
        val scenario = call.body.required("scenarioChoice")
        val ethics = call.body.required("ethicsChoice")
        val intention = call.body.str("intention").orEmpty().trim()
        val pledge = call.body.str("pledge").orEmpty().trim()
        // A: correct the mistake openly. The written parts count once they reach the lengths the
        // dialog asks for.
        val score = (if (scenario == "A") 40 else 0) + (if (ethics == "A") 20 else 0) +
            (if (intention.length >= 40) 20 else 0) + (if (pledge.length >= 30) 20 else 0)
        val passed = score >= GATE_PASS_SCORE
        val gate = JsonObject().apply {
            addProperty("userId", call.user.str("id"))
            addProperty("skillId", skill.str("id"))
            addProperty("tier", call.body.int("tier"))
            addProperty("score", score)
            addProperty("status", if (passed) "passed" else "failed")
            addProperty("accessLevel", if (passed) "granted" else "locked")
            addProperty("intention", intention)
            addProperty("pledge", pledge)
        }
        call.store.table("moralityGates") += gate
        mapOf(
            "score" to score,
            "status" to gate.str("status"),
            "accessLevel" to gate.str("accessLevel"),
            "message" to if (passed) "${skill.str("title")} is open to you: $score EQ points count toward it."
            else "$GATE_PASS_SCORE points are needed to pass; reflect and try again.",
        )
    }
}

private fun gates(call: Call) = call.store.table("moralityGates").filter { it.str("userId") == call.user.str("id") }

/** The seed's skills with the caller's streak and EQ points against each linked lesson's needs. */
internal fun skillTree(call: Call): List<JsonObject> {
    val progress = call.user.getAsJsonObject("progress")
    val streak = progress.int("currentStreak")
    val passed = gates(call).filter { it.str("status") == "passed" }
    return call.store.table("skills").map { skill ->
        val gate = passed.filter { it.str("skillId") == skill.str("id") }.maxByOrNull { it.int("score") }
        val eqXp = progress.int("eqPoints") + (gate?.int("score") ?: 0)
        val lesson = skill.getAsJsonObject("linkedLesson")
        val needEq = lesson?.int("requiredEqXp") ?: 0
        val needStreak = lesson?.int("requiredStreak") ?: 0
        val unlocked = eqXp >= needEq && streak >= needStreak
        skill.deepCopy().apply {
            addProperty("linkedLessonId", lesson?.str("id"))
            addProperty("userStreak", streak)
            addProperty("userEqXp", eqXp)
            addProperty("isUnlocked", unlocked)
            addProperty("accessLevel", gate?.str("accessLevel") ?: if (unlocked) "open" else "locked")
            addProperty(
                "lockedReason",
                when {
                    eqXp < needEq -> "Pass the morality gate or earn ${needEq - eqXp} more EQ points."
                    streak < needStreak -> "Keep a $needStreak-day streak of daily check-ups."
                    else -> null
                },
            )
        }
    }
}
