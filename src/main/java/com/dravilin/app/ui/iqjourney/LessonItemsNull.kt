package com.dravilin.app.ui.iqjourney

import com.dravilin.app.network.models.Lesson

// Default content type for lazy lesson items: none.
object LessonItemsNull : (Lesson) -> Nothing? {
    /**
     * Every lesson gets the same null, so no lesson has a distinct content type.
     */
    override fun invoke(lesson: Lesson): Nothing? = null
}
