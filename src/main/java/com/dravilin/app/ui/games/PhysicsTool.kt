/*
 * Identifies a tool by id and type; pos is a var, so it can be reassigned without copying.
 */
package com.dravilin.app.ui.games

import androidx.compose.ui.geometry.Offset

internal data class PhysicsTool(
    val id: Int,
    val type: String,
    var pos: Offset
)
