/*
 * Immutable card value whose flipped and matched flags both default to false, so a card built from
 * only an id and emoji starts unflipped and unmatched.
 */
package com.dravilin.app.ui.games

data class MemoryCard(val id: Int, val emoji: String, val isFlipped: Boolean = false, val isMatched: Boolean = false)
