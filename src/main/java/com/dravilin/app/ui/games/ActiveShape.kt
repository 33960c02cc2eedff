/*
 * Shape state in which the current position can be reassigned while the target position stays
 * fixed.
 */
package com.dravilin.app.ui.games

import androidx.compose.ui.geometry.Offset

internal data class ActiveShape(
    val id: Int,
    val type: String,
    val size: Float,
    val targetPos: Offset,
    var currentPos: Offset,
)
