/*
 * Content-type function that ignores its argument and always returns null.
 */
package com.dravilin.app.ui.dashboard

internal object NullContentType : Function1<Any?, Nothing?> {
    override operator fun invoke(item: Any?): Nothing? = null
}
