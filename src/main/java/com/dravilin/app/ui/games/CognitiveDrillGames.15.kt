package com.dravilin.app.ui.games

// Seconds allowed per question, shorter at higher levels.
private fun mathRapidTimeLimitSeconds(level: Int): Int = when {
    // Levels 1 to 5 get 15 s, 6 to 10 get 10 s, and above 10 get 5 s. Zero or negative levels also
    // get 15 s.
    level <= 5 -> 15
    level <= 10 -> 10
    else -> 5
}
