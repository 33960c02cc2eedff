package com.dravilin.app.ui.games

import kotlin.Pair

/** One story scene: its elements, story text and a question with its answer options. */
internal data class StorySceneItem(
    val title: String,
    val elements: List<Pair<String, String>>,
    val storyText: String,
    val question: String,
    val correctAnswer: String,
    val wrongOptions: List<String>,
)
