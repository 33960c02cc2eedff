/*
 * Holds one crowd round's fixed data; playCrowdSound plays its activeAnimals together, then clears
 * the playing flag.
 */
package com.dravilin.app.ui.games

class VoiceInTheCrowdRound internal constructor(
    val candidates: List<String>,
    val activeAnimals: List<String>,
    val missingAnimal: String,
    val isMissingMode: Boolean,
    val correctAnswer: String,
    val questionPrompt: String
)
