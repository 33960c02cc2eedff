package com.dravilin.app.ui.games

import androidx.compose.ui.geometry.Offset

/** Position and activity state of a placed sound item. */
internal data class SoundPlacement(val position: Offset, val active: Boolean)
