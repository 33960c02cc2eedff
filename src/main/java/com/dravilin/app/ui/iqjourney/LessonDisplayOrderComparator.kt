package com.dravilin.app.ui.iqjourney

import com.dravilin.app.network.models.Lesson
import java.util.Comparator
import kotlin.comparisons.compareValues

// Orders lessons ascending by their display order.
internal class LessonDisplayOrderComparator : Comparator<Lesson> {
    /**
     * Equal display orders return 0, so a stable sort keeps their incoming order.
     */
    override fun compare(a: Lesson, b: Lesson): Int = compareValues(a.displayOrder, b.displayOrder)
}
