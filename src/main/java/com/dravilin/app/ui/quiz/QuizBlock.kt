/*
 * One titled quiz section, with its emoji, subtitle and question texts.
 */
package com.dravilin.app.ui.quiz

data class QuizBlock(
    val emoji: String,
    val title: String,
    val subtitle: String,
    val questions: List<String>
)
