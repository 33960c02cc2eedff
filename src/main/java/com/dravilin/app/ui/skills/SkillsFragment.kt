package com.dravilin.app.ui.skills

/**
 * Five questions at 1 to 4 points each give totals from 5 to 20, the range skillBand's thresholds
 * split.
 */
internal fun skillTestQuestions(): List<SkillQuestion> = listOf(
    SkillQuestion("When distracted, I can return to focus quickly.", listOf(SkillOption("Rarely", 1), SkillOption("Sometimes", 2), SkillOption("Often", 3), SkillOption("Almost always", 4))),
    SkillQuestion("I remember new ideas using a clear system.", listOf(SkillOption("No system", 1), SkillOption("Basic notes", 2), SkillOption("Associations", 3), SkillOption("Memory palace", 4))),
    SkillQuestion("I explain ideas without manipulating others.", listOf(SkillOption("Needs work", 1), SkillOption("Trying", 2), SkillOption("Usually", 3), SkillOption("Consistently", 4))),
    SkillQuestion("I can solve a hard problem step by step.", listOf(SkillOption("Rarely", 1), SkillOption("With help", 2), SkillOption("Often", 3), SkillOption("Very reliably", 4))),
    SkillQuestion("I check whether a skill should be used ethically.", listOf(SkillOption("Rarely", 1), SkillOption("Sometimes", 2), SkillOption("Often", 3), SkillOption("Always", 4)))
)

/**
 * Thresholds are tested highest first, so each total falls in exactly one band: 17–20, 12–16,
 * 8–11, 5–7. For example, answering "Often" everywhere gives 15, a strong foundation.
 */
internal fun skillBand(score: Int): String = when {
    score >= 17 -> "Advanced readiness"
    score >= 12 -> "Strong foundation"
    score >= 8 -> "Practice foundation skills"
    else -> "Start with focus and self-awareness"
}
