/*
 * Pairs an integer second with the one animal heard in that event.
 */
package com.dravilin.app.ui.games

internal data class NatureSoundEvent(
    val second: Int,
    val animal: NatureAnimal,
)
