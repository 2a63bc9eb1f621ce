/*
 * Renders nothing while a Coil image loads, so its space shows nothing yet.
 */
package com.evvera.canales

import androidx.compose.runtime.Composable

@Composable fun InicioImageLoading5(scope: coil.compose.SubcomposeAsyncImageScope, it: coil.compose.AsyncImagePainter.State.Loading) = Unit
