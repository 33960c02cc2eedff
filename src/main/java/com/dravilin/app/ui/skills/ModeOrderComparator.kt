/*
 * Orders mode strings by where they appear in a given list, for use with sorting calls.
 */
package com.dravilin.app.ui.skills

import kotlin.comparisons.compareValues

// Modes missing from modeOrder sort last
class ModeOrderComparator(private val modeOrder: List<String>) : Comparator<String> {
    override fun compare(left: String, right: String): Int {
        // indexOf uses the first match, so with order [A, B], B maps to 1, while unknown C and D
        // both map to MAX_VALUE and compare equal.
        return compareValues(
            modeOrder.indexOf(left).takeIf { it != -1 } ?: Int.MAX_VALUE,
            modeOrder.indexOf(right).takeIf { it != -1 } ?: Int.MAX_VALUE
        )
    }
}
