package com.evvera.canales

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

// Chip del primer puesto: abre todo el catálogo, sin género aplicado.
internal class FilaCategoriasTodos(
    private val seleccionado: Genero?,
    private val elegir: (Genero?) -> Unit,
) {
    /**
     * Selected exactly when no genre is chosen; the remembered lambda is rebuilt only when elegir
     * changes.
     */
    @Composable
    operator fun invoke(alcance: LazyItemScope) {
        ChipIcono(
            Iconos.todosPintura(), "Todos", null, seleccionado == null,
            remember(elegir) { { elegir(null) } },
        )
    }
}
