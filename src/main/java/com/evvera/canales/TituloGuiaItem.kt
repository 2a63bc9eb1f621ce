package com.evvera.canales

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/** Contenido del título "Ahora en directo" con el salto a la guía. */
internal class TituloGuiaItem(
    private val irA: (Seccion) -> Unit
) {
    @Composable operator fun invoke(scope: LazyItemScope) {
        // The link's click always calls irA with Seccion.GUIA.
        TituloFila("Ahora en directo", "Ver guía completa") { irA(Seccion.GUIA) }
    }
}
