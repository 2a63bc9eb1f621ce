/*
 * Draws every recent search as a chip in one horizontal LazyRow, inside FilaConDesvanecido;
 * tapping a chip writes its string into the shared texto state.
 */
package com.evvera.canales

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp

// Fila de búsquedas recientes: `item` de la lista del Buscador.
internal class FilasRecientesItem(
    private val almacen: Almacen,
    private val texto: MutableState<String>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
                    FilaConDesvanecido {
                        // Only end padding of margenTV is set, so the last chip can scroll clear
                        // of the end edge; chips sit 8 dp apart.
                        LazyRow(
                            contentPadding = PaddingValues(end = margenTV),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                        ) {
                            // One chip per string in almacen.recientes, in list order, without
                            // keys; an empty list leaves the row blank.
                            items(almacen.recientes) { s ->
                                // Pulsar una búsqueda reciente la vuelve a poner en la barra.
                                ChipAccion(Iconos.reloj, s) { texto.value = s }
                            }
                        }
                    }
    }
}
