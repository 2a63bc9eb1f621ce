/*
 * Lays out the live channels as a horizontally scrolling row. Each item is delegated to
 * GuiaItemsContenido along with the shared player, guide, card, live and focus states.
 */
package com.evvera.canales

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import androidx.media3.exoplayer.ExoPlayer

@Composable
fun FilaCanalesContenido(
    enDirecto: List<Canal>,
    player: ExoPlayer,
    protagonista: Canal?,
    almacen: Almacen,
    abrir: (Canal) -> Unit,
    guia: MutableState<Map<Int, Programa>>,
    enTarjeta: MutableState<Boolean>,
    enVivo: MutableState<Boolean>,
    enfocado: MutableState<Canal?>,
) {
    LazyRow(
        contentPadding = PaddingValues(start = 34.dp, end = margenTV),
        horizontalArrangement = Arrangement.spacedBy(11.dp),
    ) {
        // Items are keyed by channel id so each item's state follows its channel when the list
        // changes, and duplicate ids would make LazyRow throw. GuiaItemsContenido returns an item
        // lambda that is invoked with this item scope and the index.
        items(enDirecto.size, key = { enDirecto[it].id }) { i ->
            GuiaItemsContenido(enDirecto, player, protagonista, almacen, abrir, guia, enTarjeta, enVivo, enfocado)(this, i)
        }
    }
}
