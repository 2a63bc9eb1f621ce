/*
 * Shows a channel's video in a TextureView attached to an ExoPlayer and, after a short wait, saves
 * a small frame of it through Fotogramas. The background composable draws a per-channel gradient
 * and shows the saved frame over it, or the channel logo if no frame is listed.
 */
package com.evvera.canales

import android.util.Log
import android.view.TextureView
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.exoplayer.ExoPlayer
import coil.compose.SubcomposeAsyncImage
import kotlinx.coroutines.delay

@Composable
fun VentanaVideo(reproductor: ExoPlayer, canalId: Int, hayImagen: Boolean, modifier: Modifier = Modifier) {
    val ctx = LocalContext.current
    // The view is held in state so the effect below restarts when a view is created or released.
    var vista by remember { mutableStateOf<TextureView?>(null) }

    // onRelease clears the view state only if it still holds this same view, so a newer view is
    // not dropped.
    AndroidView(
        factory = { c -> TextureView(c).also { vista = it } },
        modifier = modifier,
        onRelease = {
            reproductor.clearVideoTextureView(it)
            if (vista === it) vista = null
        },
        update = { reproductor.setVideoTextureView(it) },
    )

    // Captura un fotograma del canal para usarlo como fondo si aún no hay uno guardado
    LaunchedEffect(canalId, vista, hayImagen) {
        val v = vista ?: return@LaunchedEffect
        if (!hayImagen) return@LaunchedEffect
        if (Fotogramas.hay(ctx, canalId)) return@LaunchedEffect
        // The wait gives the view time to draw frames of the current channel; if a key changes
        // before it ends, Compose cancels the effect.
        delay(900L)
        // If getBitmap throws or returns null, nothing is saved; the frame is requested at
        // 320×180.
        val bmp = runCatching { v.getBitmap(320, 180) }.getOrNull() ?: return@LaunchedEffect
        Fotogramas.guardar(ctx, canalId, bmp)
        Log.i("ValcaTV", "fotograma guardado de $canalId")
    }
}

@Composable
fun FondoDeCanal(canal: Canal?, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // The hue is recomputed only when the channel id changes. The fold keeps 16 bits per step, and
    // mod 360 gives 0 to 359; for the name "A", 7×31+65 = 282, so the hue is 282.
    val hue = remember(canal?.id) {
        val nombre = canal?.nombreLimpio ?: "ValcaTV"
        (nombre.fold(7) { a, c -> (a * 31 + c.code) and 0xFFFF } % 360).toFloat()
    }

    // A non-null entry for this id selects the saved frame over the logo.
    val listo = canal?.let { Fotogramas.guardados[it.id] }

    Box(modifier = modifier.background(Brush.linearGradient(listOf(Color.hsv(hue, 0.60f, 0.34f), Color.hsv(hue, 0.75f, 0.12f))))) {
        when {
            // With no channel, only the gradient is drawn.
            canal == null -> {}
            
            listo != null -> SubcomposeAsyncImage(
                model = Fotogramas.fichero(context, canal.id),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
                loading = {}, error = {},
            )
            else -> SubcomposeAsyncImage(
                model = Logos.de(canal),
                contentDescription = null,
                modifier = Modifier.align(Alignment.Center).fillMaxSize(0.62f).blur(2.dp),
                contentScale = ContentScale.Fit,
                loading = {}, error = {},
            )
        }
    }
}
