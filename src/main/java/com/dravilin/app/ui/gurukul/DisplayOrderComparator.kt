/*
 * Orders lesson checkpoints in ascending displayOrder through compareValues; checkpoints with
 * equal displayOrder compare as zero.
 */
package com.dravilin.app.ui.gurukul

import com.dravilin.app.network.models.LessonCheckpoint

private class DisplayOrderComparator : Comparator<LessonCheckpoint> {

    override fun compare(
        first: LessonCheckpoint,
        second: LessonCheckpoint
    ): Int = compareValues(
        first.displayOrder,
        second.displayOrder
    )
}
