package com.dravilin.app.ui.dailyquiz

/** Default content type: always null. */
internal object AgeGroupFilterChipsNullContentType : (Any?) -> Any? {
    /**
     * The item is ignored, so every item gets the same null content type.
     */
    override fun invoke(item: Any?): Any? = null
}
