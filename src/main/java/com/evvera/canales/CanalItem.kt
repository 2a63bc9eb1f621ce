package com.evvera.canales

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

// Fila de un canal de la lista; al pulsarla se abre el canal.
class CanalItem(private val items: List<Canal>, private val almacen: Almacen, private val abrir: (Canal) -> Unit) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be below items.size, or this lookup throws.
        val c = items[index]
        // The favourite and new flags come from checking c.id against almacen's sets each time
        // this runs.
        FilaCanal(
            c,
            null,
            etiqueta = etiquetaDe(almacen, c),
            esFavorito = almacen.favoritos.contains(c.id),
            esNuevo = almacen.nuevos.contains(c.id),
        ) { abrir(c) }
    }
}
