package com.dravilin.app.ui.dailyquiz

import com.dravilin.app.network.models.LessonCheckpoint

/**
 * Both arguments are cast to LessonCheckpoint, so any other element type throws
 * ClassCastException.
 */
class CheckpointDisplayOrderComparator<T> : java.util.Comparator<T> {
    /**
     * compareValues puts a null displayOrder before any non-null one.
     */
    override fun compare(a: T, b: T): Int =
        compareValues((a as LessonCheckpoint).displayOrder, (b as LessonCheckpoint).displayOrder)
}
