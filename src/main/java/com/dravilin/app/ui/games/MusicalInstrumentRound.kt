/*
 * Bundles one musical instrument round: its active instruments, challenge, mode, question, options
 * and answer, where tapAnswerSequence defaults to an empty list.
 */
package com.dravilin.app.ui.games

internal data class MusicalInstrumentRound(
    val activeInstruments: List<ChakraInstrumentSpec>,
    val challenge: MusicalInstrumentChallenge,
    val playMode: MusicalInstrumentPlayMode,
    val question: String,
    val options: List<String>,
    val correctAnswer: String,
    val explanation: String,
    val tapAnswerSequence: List<String> = emptyList(),
)
