package com.evvera.canales

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/** Título de la fila de canales destacados, con acceso a la sección de canales. */
internal class InicioPantallaTituloItem(
    private val irA: (Seccion) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope): Unit {
        // Remembered on irA so the callback keeps its identity across recompositions.
        TituloFila("Canales destacados", "Ver todos", remember(irA) { { irA(Seccion.CANALES) } })
    }
}
