/*
 * Lays out the header row: two action chips for country and search, then a 4K toggle chip, each
 * separated by 8 dp of space.
 */
package com.evvera.canales

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.unit.dp

// Cabecera con país, búsqueda y calidad.
class CabeceraContenido(
    private val aSelectorPais: () -> Unit,
    private val aBuscar: () -> Unit,
    private val solo4K: Boolean,
    private val alternar4K: () -> Unit
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        ChipAccion(Iconos.mundo, "País", aSelectorPais)
        Spacer(Modifier.width(8.dp))
        ChipAccion(Iconos.buscar, "Buscar", aBuscar)
        Spacer(Modifier.width(8.dp))
        // The chip shows as active when solo4K is true; a click only calls alternar4K, so the
        // shown state changes only when the caller builds a new header.
        ChipIcono(
            rememberVectorPainter(Iconos.altaDefinicion),
            "4K",
            null,
            activo = solo4K,
            onClick = alternar4K
        )
    }
}
