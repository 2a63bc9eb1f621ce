/*
 * Emits no content inside a Row, so that spot in the row stays empty.
 */
package com.evvera.canales

import androidx.compose.runtime.Composable

@Composable fun ComunRowPlaceholder(scope: androidx.compose.foundation.layout.RowScope) = Unit
