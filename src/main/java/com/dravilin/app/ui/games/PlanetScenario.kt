/*
 * Groups a scenario's title and constraint with its required terrain and physics strings.
 */
package com.dravilin.app.ui.games

internal data class PlanetScenario(
    val title: String,
    val constraint: String,
    val requiredTerrain: String,
    val requiredPhysics: String
)
