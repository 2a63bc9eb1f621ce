/*
 * Draws one search result by index, pairing the channel with a remembered click action and the
 * store's country, label, favourite and new flags.
 */
package com.evvera.canales

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

// Lista del buscador.
class BuscadorItemContenido(
    private val items: List<Canal>,
    private val almacen: Almacen,
    private val abrir: (Canal) -> Unit,
    private val texto: MutableState<String>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie inside items.
        val canal = items[index]
        // Keyed on store, callback and channel, so the same action survives recompositions until
        // one of them changes.
        val accion = remember(almacen, abrir, canal) { RecordarYAbrir(almacen, abrir, canal, texto) }
        // Country stays null while the store has no catalogue.
        FilaCanal(
            canal,
            null,
            pais = almacen.catalogo?.pais(canal),
            etiqueta = etiquetaDe(almacen, canal),
            esFavorito = canal.id in almacen.favoritos,
            esNuevo = canal.id in almacen.nuevos,
            onClick = accion
        )
    }
}
