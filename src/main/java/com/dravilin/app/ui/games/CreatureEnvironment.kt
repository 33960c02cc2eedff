/*
 * Describes one environment by a name, a description and the set of trait strings it requires.
 */
package com.dravilin.app.ui.games

internal data class CreatureEnvironment(
    val name: String,
    val description: String,
    val requiredTraits: Set<String>
)
