/*
 * Toggles one word in a shared selection set by copying the set, changing the copy and assigning
 * it back, so the MutableState receives a new value.
 */
package com.dravilin.app.ui.games

import androidx.compose.runtime.MutableState

private class VerbalRecallWordToggle(
        private val isSelected: Boolean,
        private val word: String,
        private val selectedWords: MutableState<Set<String>>
    ) : () -> Unit {
        override fun invoke() {
            val selected = selectedWords.value
            val updated = selected.toMutableSet()
            // isSelected is fixed when the object is built, so the direction of the toggle follows
            // that snapshot, not the current set.
            if (isSelected) {
                updated.remove(word)
            } else {
                updated.add(word)
            }
            selectedWords.value = updated
        }
    }
