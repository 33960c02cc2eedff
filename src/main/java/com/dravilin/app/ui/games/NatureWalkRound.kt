/*
 * Holds one nature walk round: its length, timed sound events, question and options, unlocked
 * animals, and a newAnimal that may be null.
 */
package com.dravilin.app.ui.games

internal data class NatureWalkRound(
    val durationSeconds: Int,
    val events: List<NatureSoundEvent>,
    val question: String,
    val correctAnswer: String,
    val options: List<String>,
    val unlockedAnimals: List<NatureAnimal>,
    val newAnimal: NatureAnimal?,
)
