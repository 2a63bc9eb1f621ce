/*
 * Draws one favourites row for a lazy-list index: it looks the channel up in items, then passes
 * its country, label and new-channel flag to FilaCanal.
 */
package com.evvera.canales

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

class FavoritosFila(private val items: List<Canal>, private val almacen: Almacen, private val abrir: (Canal) -> Unit) {
    @Composable
    operator fun invoke(p1: LazyItemScope, p2: Int) {
        val canal = items[p2]
        val catalogo = almacen.catalogo
        // The click action is remembered per callback and channel, so recomposition reuses the
        // same object until either one changes.
        FilaCanal(canal, null, catalogo?.pais(canal),
            etiquetaDe(almacen, canal), true, canal.id in almacen.nuevos,
            onClick = remember(abrir, canal) { AbrirCanalFavorito(abrir, canal) })
    }
}
