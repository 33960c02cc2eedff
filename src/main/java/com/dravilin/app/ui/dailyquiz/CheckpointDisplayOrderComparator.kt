/*
 * Compares checkpoints by displayOrder alone, so equal orders give 0 and a stable sort keeps their
 * existing order.
 */
package com.dravilin.app.ui.dailyquiz

import com.dravilin.app.network.models.LessonCheckpoint

/**
 * Orders lesson checkpoints by displayOrder.
 */
class CheckpointDisplayOrderComparator : java.util.Comparator<LessonCheckpoint> {
    override fun compare(a: LessonCheckpoint, b: LessonCheckpoint): Int =
        compareValues(a.displayOrder, b.displayOrder)
}
