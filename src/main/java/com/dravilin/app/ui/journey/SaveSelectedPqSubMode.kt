/*
 * Copies the value readSelectedPqSubMode reads from the given state into
 * JourneyFragment.lastSelectedPqSubMode.
 */
package com.dravilin.app.ui.journey

import androidx.compose.runtime.MutableState

private fun saveSelectedPqSubMode(selectedPqSubMode: MutableState<String>) {
    JourneyFragment.lastSelectedPqSubMode = readSelectedPqSubMode(selectedPqSubMode)
}
