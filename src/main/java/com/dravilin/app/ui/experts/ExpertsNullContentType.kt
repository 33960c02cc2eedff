package com.dravilin.app.ui.experts

/** Default content type for lazy-list items: no content type for any item. */
internal object ExpertsNullContentType : (Any?) -> Any? by { null }
