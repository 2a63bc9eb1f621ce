/*
 * Draws the home category row as a lazy list item by passing the captured store, country, selected
 * genre and genre-choice callback to FilaCategorias.
 */
package com.evvera.canales

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/** Bloque de la barra de categorías del inicio. */
internal class InicioPantallaFilaCategoriasItem(
    private val almacen: Almacen,
    private val pais: Pais?,
    private val genero: Genero?,
    private val elegirGenero: (Genero?) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope): Unit {
        FilaCategorias(almacen, pais, genero, elegirGenero)
    }
}
