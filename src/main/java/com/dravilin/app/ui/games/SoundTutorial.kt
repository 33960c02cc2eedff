package com.dravilin.app.ui.games

/** A tutorial: an introduction plus the reference sounds it presents. */
internal data class SoundTutorial(
    val introduction: String,
    val references: List<SoundReference>,
)
