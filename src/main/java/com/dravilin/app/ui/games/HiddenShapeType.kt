/*
 * Ten hidden shape kinds, including separate left and right footprints.
 */
package com.dravilin.app.ui.games

internal enum class HiddenShapeType {
    CIRCLE, SQUARE, TRIANGLE, STAR, DIAMOND, HEXAGON, FOOTPRINT_LEFT, FOOTPRINT_RIGHT, SUN, CLOUD
}
