/*
 * Adds a fixed 20 dp vertical gap as an item in a lazy list.
 */
package com.evvera.canales

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Only the height is set, so the Spacer has zero width and just pushes later items down.
 */
@Composable fun PantallaSpacer(item: androidx.compose.foundation.lazy.LazyItemScope) =
Spacer(Modifier.height(20.dp))
