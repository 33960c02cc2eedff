/*
 * Declares three fixed layout constants for sequences: GRID, FLOW and RANDOM.
 */
package com.dravilin.app.ui.games

enum class SequenceLayoutType { GRID, FLOW, RANDOM }
