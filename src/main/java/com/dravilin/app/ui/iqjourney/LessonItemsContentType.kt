/*
 * Turns a per-lesson content-type function into an index-based one by looking up items[index].
 */
package com.dravilin.app.ui.iqjourney

import com.dravilin.app.network.models.Lesson

class LessonItemsContentType(
    private val contentType: (Lesson) -> Any?,
    private val items: List<Lesson>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
