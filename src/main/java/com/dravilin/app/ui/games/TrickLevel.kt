package com.dravilin.app.ui.games

/**
 * Visible only in this file; both target lists default to empty.
 */
private data class TrickLevel(
    val title: String,
    val question: String,
    val decoys: List<String>,
    val secretWordTargets: List<String> = emptyList(),
    val correctDecoyTargets: List<String> = emptyList(),
    val hintOnFail: String
)
