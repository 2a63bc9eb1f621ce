/*
 * Places the channel row inside FilaConDesvanecido as a lazy list item and passes every argument
 * unchanged to FilaCanalesContenido.
 */
package com.evvera.canales

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer

@Composable
fun LazyItemScope.FilaCanalesItem(
    enDirecto: List<Canal>,
    player: ExoPlayer,
    protagonista: Canal?,
    almacen: Almacen,
    abrir: (Canal) -> Unit,
    guia: MutableState<Map<Int, Programa>>,
    enTarjeta: MutableState<Boolean>,
    enVivo: MutableState<Boolean>,
    enfocado: MutableState<Canal?>,
) = FilaConDesvanecido {
    // Named arguments matter here because enTarjeta and enVivo have the same type,
    // MutableState<Boolean>, so swapping them positionally would still compile.
    FilaCanalesContenido(
        enDirecto = enDirecto,
        player = player,
        protagonista = protagonista,
        almacen = almacen,
        abrir = abrir,
        guia = guia,
        enTarjeta = enTarjeta,
        enVivo = enVivo,
        enfocado = enfocado,
    )
}
