/*
 * Draws one chip of the genre row: it takes the genre and channel count at the given index and
 * highlights the chip when its id matches the selection.
 */
package com.evvera.canales

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

// Un chip de la cinta de géneros, con su nº de canales.
internal class FilaCategoriasGenero(
    private val categorias: List<Pair<Genero, Int>>,
    private val seleccionado: Genero?,
    private val elegir: (Genero) -> Unit,
) {
    @Composable
    operator fun invoke(alcance: LazyItemScope, indice: Int) {
        val (genero, cantidad) = categorias[indice]
        // The click lambda is remembered per callback and genre, so recompositions reuse it.
        ChipIcono(
            Iconos.generoPintura(genero.id), genero.nombre, cantidad,
            seleccionado?.id == genero.id,
            remember(elegir, genero) { { elegir(genero) } },
        )
    }
}
