/*
 * Orders strings without regard to case by lowercasing both in the root locale, so "alice" and
 * "Alice" compare equal.
 */
package com.dravilin.app.ui.community

import kotlin.comparisons.compareValues
import java.util.Comparator
import java.util.Locale

class CommunityNameComparator<T> : Comparator<String> {
    override fun compare(
        o1: String,
        o2: String,
    ): Int {
        return compareValues(o1.lowercase(Locale.ROOT), o2.lowercase(Locale.ROOT))
    }
}
