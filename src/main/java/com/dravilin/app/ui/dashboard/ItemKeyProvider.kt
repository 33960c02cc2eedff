/*
 * Maps a list index to a key by applying the key function to the skill node at that index.
 */
package com.dravilin.app.ui.dashboard

import com.dravilin.app.network.models.SkillNode

internal class ItemKeyProvider(
    private val key: Function1<Any?, Any?>,
    private val items: List<SkillNode>,
) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? = key(items[index])
}
