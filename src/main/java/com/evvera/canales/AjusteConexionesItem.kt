/*
 * Shows a read-only settings row with the store's maximum simultaneous connections; the action
 * label is null and the click does nothing.
 */
package com.evvera.canales

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class AjusteConexionesItem(
    private val almacen: Almacen,
) {
    @Composable
    operator fun invoke(p1: LazyItemScope) {
        Ajuste(Iconos.conexiones, "Conexiones a la vez",
            "${almacen.conexionesMaximas} · por eso la previa va de una en una", null) {}
    }
}
