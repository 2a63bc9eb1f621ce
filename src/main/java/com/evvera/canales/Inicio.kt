/*
 * Fills a Compose lazy list with the home screen's blocks in a fixed order, each under a fixed
 * key. The same MutableState values (guide, card flag, live flag, focused channel) go to several
 * items, so they all read and write shared state.
 */
package com.evvera.canales

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.media3.exoplayer.ExoPlayer

const val ETIQUETA = "ValcaTV"

/**
 * La lista del inicio, de arriba abajo: héroe, aviso de versión, géneros, destacados y la fila
 * en directo. Cada bloque es su clase de item.
 */
fun pantallaInicioLista(
    foco: FocusRequester,
    almacen: Almacen,
    protagonista: Canal?,
    destacados: List<Canal>,
    player: ExoPlayer,
    irA: (Seccion) -> Unit,
    abrir: (Canal) -> Unit,
    guia: MutableState<Map<Int, Programa>>,
    enTarjeta: MutableState<Boolean>,
    enVivo: MutableState<Boolean>,
    hora: MutableState<String>,
    pais: Pais?,
    genero: Genero?,
    elegirGenero: (Genero?) -> Unit,
    enfocado: MutableState<Canal?>,
    canales: List<Canal>,
    lista: LazyListScope,
) {
    // The hero item is built once per call, outside its item lambda, while the other items are
    // built inside their lambdas.
    val heroe = InicioPantallaHeroeItem(foco, almacen, protagonista, destacados, player, irA, abrir, guia, enTarjeta, enVivo, hora)
    // Keys must stay unique within the list, because Compose rejects duplicate item keys.
    lista.item(key = "heroe") { heroe(this) }
    lista.item(key = "aviso") { InicioAvisoItem(this) }
    lista.item(key = "generos") { InicioPantallaFilaCategoriasItem(almacen, pais, genero, elegirGenero)(this) }
    lista.item(key = "titulo-destacados") { InicioPantallaTituloItem(irA)(this) }
    lista.item(key = "destacados") { DestacadosFilaItem(destacados, almacen, protagonista, abrir, enVivo, enfocado, enTarjeta)(this) }
    lista.item(key = "titulo-directo") { TituloGuiaItem(irA)(this) }
    lista.item(key = "directo") { FilaCanalesItem(canales, player, protagonista, almacen, abrir, guia, enTarjeta, enVivo, enfocado) }
    // A spacer closes the list after the live row.
    lista.item(key = "fin") { PantallaSpacer(this) }
}
