/*
 * Describes a numbered room by name and icon, listing its items as string pairs.
 */
package com.dravilin.app.ui.games

internal data class PalaceRoomData(
    val roomNumber: Int,
    val roomName: String,
    val roomIcon: String,
    val roomItems: List<Pair<String, String>>
)
