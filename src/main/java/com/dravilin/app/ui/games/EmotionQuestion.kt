/*
 * Bundles a prompt, its option strings and an Int correctIndex; nothing here checks that the index
 * lies within options.
 */
package com.dravilin.app.ui.games

internal data class EmotionQuestion(
    val prompt: String,
    val options: List<String>,
    val correctIndex: Int
)
