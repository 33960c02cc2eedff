/*
 * Immutable value holding one level's target number, target letters, rule text and offered
 * letters.
 */
package com.dravilin.app.ui.games

data class MajorPhoneticChallenge(
    val level: Int,
    val targetNumber: String,
    val targetLetters: List<String>,
    val ruleText: String,
    val availableLetters: List<String>
)
