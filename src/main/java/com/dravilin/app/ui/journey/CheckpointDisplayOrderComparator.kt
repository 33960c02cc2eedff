/*
 * Orders items by LessonCheckpoint displayOrder, ascending; any other item type fails the cast and
 * throws.
 */
package com.dravilin.app.ui.journey

class CheckpointDisplayOrderComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int = compareValues((o1 as com.dravilin.app.network.models.LessonCheckpoint).displayOrder, (o2 as com.dravilin.app.network.models.LessonCheckpoint).displayOrder)
}
