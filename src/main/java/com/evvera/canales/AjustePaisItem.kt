/*
 * Shows the main-list country setting in a lazy list; a null country displays "España", and the
 * "Cambiar" action calls aPaises.
 */
package com.evvera.canales

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class AjustePaisItem(
    private val pais: Pais?,
    private val aPaises: () -> Unit,
) {
    @Composable
    operator fun invoke(p1: LazyItemScope) {
        Ajuste(Iconos.mundo, "País de la lista principal",
            pais?.nombre ?: "España", "Cambiar") { aPaises() }
    }
}
