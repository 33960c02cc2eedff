/*
 * Builds a comparator that sorts lessons by ascending displayOrder.
 */
package com.dravilin.app.ui.journey

fun LessonDisplayOrderComparator(): Comparator<com.dravilin.app.network.models.Lesson> {
    return object : Comparator<com.dravilin.app.network.models.Lesson> {
        override fun compare(a: com.dravilin.app.network.models.Lesson, b: com.dravilin.app.network.models.Lesson): Int {
            // Equal orders return 0, so a stable sort keeps tied lessons in input order.
            return kotlin.comparisons.compareValues(a.displayOrder, b.displayOrder)
        }
    }
}
