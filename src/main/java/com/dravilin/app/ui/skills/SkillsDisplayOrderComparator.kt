/*
 * Orders lesson checkpoints by ascending displayOrder, so sorting puts lower values first.
 */
package com.dravilin.app.ui.skills

import com.dravilin.app.network.models.LessonCheckpoint

class SkillsDisplayOrderComparator : Comparator<LessonCheckpoint> {
    override fun compare(a: LessonCheckpoint, b: LessonCheckpoint): Int = compareValues(a.displayOrder, b.displayOrder)
}
