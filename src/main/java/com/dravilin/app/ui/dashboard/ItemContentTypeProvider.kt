/*
 * Turns a content-type function over skill nodes into a lookup by list index; an index outside the
 * list throws.
 */
package com.dravilin.app.ui.dashboard

import com.dravilin.app.network.models.SkillNode

internal class ItemContentTypeProvider(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<SkillNode>,
) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
