/*
 * Immutable quiz entry holding a foreign word, its language and translation, a sound keyword and
 * visual association, and one question with its correct answer and wrong options.
 */
package com.dravilin.app.ui.games

data class MnemonicVocabItem(val foreignWord: String, val language: String, val translation: String, val soundKeyword: String, val visualAssociation: String, val question: String, val correctAnswer: String, val wrongOptions: List<String>)
