/*
 * Wraps AvisoActualizacion so it can be added as a single item of a lazy list.
 */
package com.evvera.canales

import androidx.compose.runtime.Composable

/**
 * Shows AvisoActualizacion as one lazy list item without reading the item scope.
 */
@Composable fun InicioAvisoItem(item: androidx.compose.foundation.lazy.LazyItemScope) {
AvisoActualizacion()
}
