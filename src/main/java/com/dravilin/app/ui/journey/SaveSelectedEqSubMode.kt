/*
 * Copies the value readSelectedEqSubMode reads from the given state into
 * JourneyFragment.lastSelectedEqSubMode.
 */
package com.dravilin.app.ui.journey

import androidx.compose.runtime.MutableState

private fun saveSelectedEqSubMode(selectedEqSubMode: MutableState<String>) {
    JourneyFragment.lastSelectedEqSubMode = readSelectedEqSubMode(selectedEqSubMode)
}
