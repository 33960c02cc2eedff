/*
 * Looks up the mode at an index and returns the key function's result for it.
 */
package com.dravilin.app.ui.skills

class SkillsModeItemKey(
    private val key: (String) -> Any?,
    private val items: List<String>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
