/*
 * Carries one idea prompt with its fields, reflection text and badge.
 */
package com.dravilin.app.ui.games

internal data class OutOfBoxIdeaPrompt(
    val prompt: String,
    val fields: List<String>,
    val reflection: String,
    val badge: String,
)
