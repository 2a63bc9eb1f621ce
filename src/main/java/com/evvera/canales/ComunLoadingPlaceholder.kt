/*
 * Emits no UI for a Coil image's loading state, leaving that slot empty.
 */
package com.evvera.canales

import androidx.compose.runtime.Composable

@Composable fun ComunLoadingPlaceholder(scope: coil.compose.SubcomposeAsyncImageScope, it: coil.compose.AsyncImagePainter.State.Loading) = Unit
