/*
 * Holds a prompt, choices each paired with a Boolean flag, and insight text.
 */
package com.dravilin.app.ui.games

internal data class ChoiceChallenge(val prompt: String, val choices: List<Pair<String, Boolean>>, val insight: String)
