/*
 * Draws the home hero as a lazy list item: a focusable Box wraps Heroe, which is fed the featured
 * channel, its guide entry and the shared card, live and time state.
 */
package com.evvera.canales

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.media3.exoplayer.ExoPlayer

/** Bloque del héroe del inicio, enfocable mediante [foco]. */
internal class InicioPantallaHeroeItem(
    private val foco: FocusRequester,
    private val almacen: Almacen,
    private val protagonista: Canal?,
    private val destacados: List<Canal>,
    private val player: ExoPlayer,
    private val irA: (Seccion) -> Unit,
    private val abrir: (Canal) -> Unit,
    private val guia: MutableState<Map<Int, Programa>>,
    private val enTarjeta: MutableState<Boolean>,
    private val enVivo: MutableState<Boolean>,
    private val hora: MutableState<String>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope): Unit {
        // Focus requested through foco lands here, and gaining focus anywhere inside clears
        // enTarjeta, which makes enEstudio true below.
        Box(
            Modifier.focusRequester(foco).onFocusChanged { if (it.hasFocus) enTarjeta.value = false },
            contentAlignment = Alignment.TopStart,
        ) {
            // Looks up the guide by channel id and is null when there is no protagonist or no
            // entry for it.
            val programa = protagonista?.let { guia.value[it.id] }
            val total = destacados.size
            // indexOf gives -1 when the protagonist is null or not among destacados, so it is
            // shown as position 0.
            val actual = destacados.indexOf(protagonista).coerceAtLeast(0)
            val enEstudio = !enTarjeta.value
            val vivo = enVivo.value
            val horaTxt = hora.value
            // The remembered lambdas are rebuilt only when their keys change, and the open action
            // does nothing while protagonista is null.
            Heroe(
                almacen, protagonista, programa, total, actual, player, enEstudio, vivo, horaTxt,
                remember(irA) { { irA(Seccion.BUSCAR) } },
                remember(protagonista, abrir) { { protagonista?.let(abrir) } },
            )
        }
    }
}
