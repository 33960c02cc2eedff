/*
 * Ignores its argument and always returns null, whatever is passed in.
 */
package com.dravilin.app.ui.skills

object SkillsTreeDefaultKey : (Any?) -> Any? {
    override fun invoke(ignored: Any?): Any? = null
}
