/*
 * Copies the value readSelectedPath reads from the given state into
 * JourneyFragment.lastSelectedPath.
 */
package com.dravilin.app.ui.journey

import androidx.compose.runtime.MutableState

private fun saveSelectedPath(selectedPath: MutableState<String>) {
    JourneyFragment.lastSelectedPath = readSelectedPath(selectedPath)
}
