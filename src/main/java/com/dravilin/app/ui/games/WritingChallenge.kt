/*
 * Describes one writing task; any unset field defaults to a 30-character minimum or an empty
 * requirement or option list.
 */
package com.dravilin.app.ui.games

internal data class WritingChallenge(
    val prompt: String,
    val constraint: String,
    val minChars: Int = 30,
    val requiredAny: List<String> = emptyList(),
    val requiredAll: List<String> = emptyList(),
    val options: List<String> = emptyList()
)
