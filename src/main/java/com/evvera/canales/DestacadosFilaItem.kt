/*
 * Renders the featured channels as a horizontal LazyRow inside FilaConDesvanecido, called from an
 * outer lazy list's item scope. Focusing a card writes the shared enfocado and enTarjeta states.
 */
package com.evvera.canales

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp

/** Contenido de la fila de Destacados. */
internal class DestacadosFilaItem(
    private val destacados: List<Canal>,
    private val almacen: Almacen,
    private val protagonista: Canal?,
    private val abrir: (Canal) -> Unit,
    private val enVivo: MutableState<Boolean>,
    private val enfocado: MutableState<Canal?>,
    private val enTarjeta: MutableState<Boolean>
) {
    @Composable operator fun invoke(scope: LazyItemScope) {
        FilaConDesvanecido {
            LazyRow(
                contentPadding = PaddingValues(start = 34.dp, end = margenTV),
                horizontalArrangement = Arrangement.spacedBy(11.dp),
            ) {
                // Keys are channel ids, so Compose needs each id in destacados to be unique.
                // ItemsTipoNulo gives every item a null content type.
                items(
                    destacados.size,
                    key = ItemsClaveLambda(destacados) { it.id },
                    contentType = ItemsTipoLambda(destacados, ItemsTipoNulo)
                ) { i ->
                    val c = destacados[i]
                    // The third argument is true only while enVivo is set and the card is the
                    // protagonista. For example, protagonista id 5 marks just the card with id 5.
                    // The fourth argument checks almacen.nuevos for the id.
                    TarjetaCanal(
                        c, etiquetaDe(almacen, c),
                        enVivo.value && protagonista != null && c.id == protagonista.id,
                        almacen.nuevos.contains(c.id),
                        alEnfocar = {
                            enfocado.value = c
                            enTarjeta.value = true
                        },
                        alPulsar = { abrir(c) }
                    )
                }
            }
        }
    }
}
