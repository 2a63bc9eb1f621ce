/*
 * Renders one guide row for a lazy list by taking the channel at the given index and passing its
 * program, country, label and favourite and new flags into FilaCanal.
 */
package com.evvera.canales

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap

/** Fila de la guía para el canal en la posición [index] de [items]. */
@Composable
fun LazyItemScope.PantallaGuiaItem(
    items: List<Canal>,
    index: Int,
    guia: SnapshotStateMap<Int, Programa>,
    almacen: Almacen,
    abrir: (Canal) -> Unit,
) {
    // Throws if index falls outside items.
    val c = items[index]
    // Reading guia makes this row recompose when that map changes, and remembering the click
    // lambda keyed on abrir and c reuses it until either changes.
    FilaCanal(
        canal = c,
        programa = guia[c.id],
        pais = almacen.catalogo?.pais(c),
        etiqueta = etiquetaDe(almacen, c),
        esFavorito = c.id in almacen.favoritos,
        esNuevo = c.id in almacen.nuevos,
        verGuia = true,
        onClick = remember(abrir, c) { { abrir(c) } },
    )
}
