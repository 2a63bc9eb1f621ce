/*
 * Draws one channel row of the main list by index, giving it remembered focus and click actions
 * and the store's label, favourite and new flags.
 */
package com.evvera.canales

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

// Renderiza cada canal de la lista.
class ContenidoCanales(
    private val items: List<Canal>,
    private val almacen: Almacen,
    private val aPantallaCompleta: (Canal) -> Unit,
    private val enfocado: MutableState<Canal?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie inside items.
        val canal = items[index]
        // Focusing the row stores this channel in enfocado, so whoever reads that state sees the
        // last focused channel.
        val alEnfocar = remember(canal) { EnfocarCanal(canal, enfocado) }
        // A click opens this channel in full screen.
        val alPulsar = remember(aPantallaCompleta, canal) { AbrirCanalCompleto(aPantallaCompleta, canal) }
        FilaCanal(
            canal,
            null,
            etiqueta = etiquetaDe(almacen, canal),
            esFavorito = canal.id in almacen.favoritos,
            esNuevo = canal.id in almacen.nuevos,
            onFoco = alEnfocar,
            onClick = alPulsar
        )
    }
}
