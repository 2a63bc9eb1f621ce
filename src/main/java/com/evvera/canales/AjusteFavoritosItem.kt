/*
 * Shows a read-only settings row counting saved favourites, with no action label and an empty
 * click handler.
 */
package com.evvera.canales

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class AjusteFavoritosItem(
    private val almacen: Almacen,
) {
    @Composable
    operator fun invoke(p1: LazyItemScope) {
        Ajuste(Iconos.favorito, "Favoritos", "${almacen.favoritos.size} guardados", null) {}
    }
}
