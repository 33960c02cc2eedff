/*
 * Groups one river level's text, entities, boat capacity, conflicts and minCrossings.
 */
package com.dravilin.app.ui.games

internal data class RiverLevel(
    val title: String,
    val clue: String,
    val entities: List<RiverEntity>,
    val boatCapacity: Int,
    val conflicts: List<RiverConflict>,
    val minCrossings: Int
)
