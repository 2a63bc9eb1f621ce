/*
 * Renders one TarjetaDirecto for the channel at a given index of items, passing its programme from
 * the guia map and the shared player.
 */
package com.evvera.canales

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer

/** Contenido de cada ítem: una tarjeta de directo. */
internal class GuiaItemsContenido(
    private val items: List<Canal>,
    private val player: ExoPlayer,
    private val protagonista: Canal?,
    private val almacen: Almacen,
    private val abrir: (Canal) -> Unit,
    private val guia: MutableState<Map<Int, Programa>>,
    private val enTarjeta: MutableState<Boolean>,
    private val enVivo: MutableState<Boolean>,
    private val enfocado: MutableState<Canal?>
) {
    @Composable operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie within items, or this lookup throws.
        val c = items[index]
        // enDirecto depends on enTarjeta, not enVivo, plus a match with protagonista. programa is
        // null when guia has no entry for the id. Focus writes the same enfocado and enTarjeta
        // states as the featured row.
        TarjetaDirecto(
            canal = c, programa = guia.value[c.id], player = player,
            enDirecto = enTarjeta.value && protagonista != null && c.id == protagonista.id,
            videoActivo = enVivo.value,
            esNuevo = almacen.nuevos.contains(c.id),
            alEnfocar = {
                enfocado.value = c
                enTarjeta.value = true
            },
            alPulsar = { abrir(c) }
        )
    }
}
