package com.dravilin.app.ui.journey

/**
 * This orders the same way as CheckpointDisplayOrderComparator: a non-LessonCheckpoint item throws, and a
 * null displayOrder sorts first.
 */
class DisplayOrderComparatorB<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int = compareValues((o1 as com.dravilin.app.network.models.LessonCheckpoint).displayOrder, (o2 as com.dravilin.app.network.models.LessonCheckpoint).displayOrder)
}
