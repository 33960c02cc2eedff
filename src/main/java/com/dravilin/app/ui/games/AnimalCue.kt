/*
 * Pairs a name with a no-argument play action that returns nothing.
 */
package com.dravilin.app.ui.games

internal data class AnimalCue(
    val name: String,
    val play: Function0<Unit>,
)
