package com.dravilin.app.ui.games

/**
 * Data class representing a puzzle level for the Sequence Thinker mini-game.
 */
data class SequenceThinkerLevel(
    val title: String,
    val memorizeItems: List<String>,
    val questionText: String,
    val options: List<String>,
    val expectedAnswers: List<String>,
    val layoutType: SequenceLayoutType = SequenceLayoutType.FLOW,
    val renderType: SequenceRenderType = SequenceRenderType.NORMAL,
    val stroopColors: Map<String, Long> = emptyMap()
)
