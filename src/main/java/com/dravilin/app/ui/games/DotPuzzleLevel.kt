/*
 * Describes one dot-puzzle level as an immutable data class: display texts, dot and link counts,
 * and rule flags, with defaults for the optional rules.
 */
package com.dravilin.app.ui.games

/**
 * The default link distance bounds of 0f and Float.MAX_VALUE admit every length.
 */
internal data class DotPuzzleLevel(
    val title: String,
    val ruleBanner: String,
    val hint: String,
    val dotCount: Int,
    val targetLinks: Int,
    val allowRevisitingDots: Boolean,
    val requireClosedLoop: Boolean,
    val forbidCrossingLines: Boolean,
    val distractorCount: Int = 0,
    val distractorColor: Long = 0xFFEF4444, // Red by default
    val validDotColor: Long = 0xFFFFFFFF,   // White by default
    val timeLimitSeconds: Int = 0,
    val minLinkDistance: Float = 0f,
    val maxLinkDistance: Float = Float.MAX_VALUE,
    val zoneLocked: Boolean = false,
    val zoneCount: Int = 1,
    val requireStarPattern: Boolean = false,
    val hubNodeIndex: Int = -1,
    val oneWayDirection: Boolean = false
)
