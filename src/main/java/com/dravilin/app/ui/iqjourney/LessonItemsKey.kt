/*
 * Turns a per-lesson key function into an index-based one via items[index].
 */
package com.dravilin.app.ui.iqjourney

import com.dravilin.app.network.models.Lesson

class LessonItemsKey(
    private val key: (Lesson) -> Any,
    private val items: List<Lesson>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
