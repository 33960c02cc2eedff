/*
 * Holds a river entity's name and emoji as immutable data.
 */
package com.dravilin.app.ui.games

internal data class RiverEntity(val name: String, val emoji: String)
