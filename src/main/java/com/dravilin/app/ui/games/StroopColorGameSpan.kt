/*
 * Wraps a span function of scope, index and item as an index-only span lambda, looking up the item
 * in items on each call.
 */
package com.dravilin.app.ui.games

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class StroopColorGameSpan(
        private val span: (LazyGridItemSpanScope, Int, Any?) -> GridItemSpan,
        private val items: List<*>
    ) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
        /**
         * items[index] throws for an out-of-range index before span runs.
         */
        override fun invoke(
                scope: LazyGridItemSpanScope,
                index: Int
        ): GridItemSpan = span(scope, index, items[index])
    }
