/*
 * Shows the app name and the given version string as a settings row with no action label and an
 * empty click handler.
 */
package com.evvera.canales

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class AjusteVersionItem(
    private val version: String,
) {
    @Composable
    operator fun invoke(p1: LazyItemScope) {
        Ajuste(Iconos.descargar, "ValcaTV",
            "versión $version · se actualiza sola desde la portada", null) {}
    }
}
