/*
 * Immutable game-mode description; as a data class, equality compares every field.
 */
package com.dravilin.app.network.models

data class GameMode(
    val id: String,
    val title: String,
    val description: String,
    val reward: Int,
    val difficulty: String
)
