/*
 * Copies the value readSelectedIqSubMode reads from the given state into
 * JourneyFragment.lastSelectedIqSubMode.
 */
package com.dravilin.app.ui.journey

import androidx.compose.runtime.MutableState

private fun saveSelectedIqSubMode(selectedIqSubMode: MutableState<String>) {
    JourneyFragment.lastSelectedIqSubMode = readSelectedIqSubMode(selectedIqSubMode)
}
