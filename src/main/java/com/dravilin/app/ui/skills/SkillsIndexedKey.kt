/*
 * Turns a key function of index and question into a lookup by index alone.
 */
package com.dravilin.app.ui.skills

internal class SkillsIndexedKey(
    private val key: (Int, SkillQuestion) -> Any?,
    private val items: List<SkillQuestion>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(index, items[index])
}
