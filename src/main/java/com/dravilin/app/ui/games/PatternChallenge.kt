/*
 * Bundles a challenge title, a mode string and a minimumColored count into one value.
 */
package com.dravilin.app.ui.games

internal data class PatternChallenge(
    val title: String,
    val mode: String,
    val minimumColored: Int
)
