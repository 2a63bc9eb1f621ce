/*
 * Shows nothing when a Coil image fails to load, so the slot stays blank.
 */
package com.evvera.canales

import androidx.compose.runtime.Composable

@Composable fun InicioImageError2(scope: coil.compose.SubcomposeAsyncImageScope, it: coil.compose.AsyncImagePainter.State.Error) = Unit
