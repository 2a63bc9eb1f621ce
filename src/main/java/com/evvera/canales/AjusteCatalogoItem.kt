/*
 * Draws the catalogue settings row in a lazy list, with a button that re-downloads through
 * almacen.refrescar.
 */
package com.evvera.canales

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class AjusteCatalogoItem(
    private val c: Catalogo?,
    private val almacen: Almacen,
) {
    @Composable
    operator fun invoke(p1: LazyItemScope) {
        // A null catalogue reads "0 canales · versión 0"; the suffix appears only when nuevos is
        // non-empty, e.g. three entries add " · 3 nuevos".
        Ajuste(Iconos.catalogo, "Catálogo", "${c?.canales?.size ?: 0} canales · versión ${c?.version ?: 0}" +
            if (almacen.nuevos.isNotEmpty()) " · ${almacen.nuevos.size} nuevos" else "", "Volver a descargar") {
            almacen.refrescar()
        }
    }
}
