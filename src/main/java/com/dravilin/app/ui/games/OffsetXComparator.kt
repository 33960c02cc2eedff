/*
 * Sorts DraggableTextState values by offset.x, ascending; elements of any other type throw
 * ClassCastException.
 */
package com.dravilin.app.ui.games

import kotlin.comparisons.compareValues

class OffsetXComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        val s1 = o1 as DraggableTextState
        val s2 = o2 as DraggableTextState
        return compareValues(s1.offset.x, s2.offset.x)
    }
}
