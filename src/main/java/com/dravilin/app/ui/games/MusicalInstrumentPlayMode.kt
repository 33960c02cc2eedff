/*
 * Names the two play modes a musical instrument round can use.
 */
package com.dravilin.app.ui.games

internal enum class MusicalInstrumentPlayMode {
    CROWD,
    SEQUENCE,
}
