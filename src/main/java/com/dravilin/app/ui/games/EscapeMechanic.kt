/*
 * Lists the eleven mechanics an EscapeLevel can take in its mechanic field.
 */
package com.dravilin.app.ui.games

enum class EscapeMechanic { 
    ZOOM_CRACK, 
    DRAG_OUTBOUNDS, 
    RAPID_TAP_WALL, 
    TOGGLE_LIGHT, 
    WAIT_FLOAT, 
    TEXT_TAP, 
    ERASE, 
    ROTATE_ROOM, 
    META_UI,
    COMBINE,
    NEGATIVE_SPACE
}
