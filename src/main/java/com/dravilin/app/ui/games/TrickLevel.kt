package com.dravilin.app.ui.games

/**
 * Both target lists default to empty.
 */
internal data class TrickLevel(
    val title: String,
    val question: String,
    val decoys: List<String>,
    val secretWordTargets: List<String> = emptyList(),
    val correctDecoyTargets: List<String> = emptyList(),
    val hintOnFail: String
)
