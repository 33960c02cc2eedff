/*
 * Orders strings by their lowercase forms, so strings that differ only in case compare as equal.
 */
package com.dravilin.app.ui.market

class LowercaseComparator<T> : Comparator<String> {
    override fun compare(a: String, b: String): Int {
        val a2 = a.lowercase()
        val b2 = b.lowercase()
        return compareValues(a2, b2)
    }
}
