/*
 * A line made of ordered Compose offsets, drawn in one color.
 */
package com.dravilin.app.ui.games

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color

internal data class LinePath(val path: List<Offset>, val color: Color)
