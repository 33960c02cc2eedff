/*
 * Wraps playMusicalInstrumentChallenge in a no-argument lambda that captures the round, scope and
 * state holders, so a click handler can start the challenge without knowing them.
 */
package com.dravilin.app.ui.games

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Building the lambda plays nothing; each invocation calls the challenge again with the same
 * captured states.
 */
internal fun musicalInstrumentChallengeAction(
    round: MusicalInstrumentRound,
    scope: CoroutineScope,
    isPlayingAudio: MutableState<Boolean>,
    answerCorrect: MutableState<Boolean?>,
    selectedOption: MutableState<String?>,
    tappedSequence: MutableState<List<String>>,
    feedback: MutableState<String?>,
    hasPlayedAudio: MutableState<Boolean>,
    answered: MutableState<Boolean>,
): () -> Unit = {
    playMusicalInstrumentChallenge(
        round = round,
        scope = scope,
        isPlayingAudio = isPlayingAudio,
        answerCorrect = answerCorrect,
        selectedOption = selectedOption,
        tappedSequence = tappedSequence,
        feedback = feedback,
        hasPlayedAudio = hasPlayedAudio,
        answered = answered,
    )
}
