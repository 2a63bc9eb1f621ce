/*
 * Packages the home screen's list content as a function object. The constructor captures every
 * value the list needs, and invoking it with a LazyListScope forwards them all to
 * pantallaInicioLista, which fills that scope.
 */
package com.evvera.canales

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.media3.exoplayer.ExoPlayer

/** Contenido de la lista del inicio: pasa todo lo capturado a [pantallaInicioLista]. */
class ContenidoPantallaInicio(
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
    private val pais: Pais?,
    private val genero: Genero?,
    private val elegirGenero: (Genero?) -> Unit,
    private val enfocado: MutableState<Canal?>,
    private val canales: List<Canal>,
) : (LazyListScope) -> Unit {
    override fun invoke(lista: LazyListScope) {
        // Arguments are passed by position in constructor order, with the list scope last, so this
        // call depends on pantallaInicioLista keeping that parameter order.
        pantallaInicioLista(
            foco, almacen, protagonista, destacados, player, irA, abrir, guia, enTarjeta, enVivo,
            hora, pais, genero, elegirGenero, enfocado, canales, lista,
        )
    }
}
