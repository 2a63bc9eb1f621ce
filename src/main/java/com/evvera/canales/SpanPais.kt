/*
 * Adapts an item-based span function to the grid's index-based one by looking up the item at each
 * index.
 */
package com.evvera.canales

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

// Ancho en la cuadrícula de cada país.
class SpanPais(
    private val span: (LazyGridItemSpanScope, Any?) -> GridItemSpan,
    private val items: List<*>
) {
    operator fun invoke(p1: LazyGridItemSpanScope, p2: Int): GridItemSpan = span(p1, items[p2])
}
