/*
 * Draws a section header row: the title on the left and a focusable link with an arrow pushed to
 * the right end. The link brightens and turns bold while focused and calls alPulsar when pressed.
 * The two private helpers run an update download: avisoBloque resets the message and progress
 * holders and launches avisoActualizacionBloque, which streams progress into one holder and leaves
 * a final message in the other.
 */
package com.evvera.canales

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Suspends for the whole download on the caller's coroutine. If descargar throws, the exception's
 * message becomes the text; otherwise the text is the install hint.
 */
private suspend fun avisoActualizacionBloque(
    context: Context, v: Actualizacion.Version,
    progreso: MutableState<Float>, texto: MutableState<String?>
) {
// Each value the download reports is written straight into progreso, so the caller's UI follows it
// as it changes.
val e = runCatching { Actualizacion.descargar(context, v.apkUrl) { f -> progreso.value = f } }.exceptionOrNull()?.message
// A non-null result from descargar is shown as it is; only a null result shows the adb install
// hint.
texto.value = e ?: "Actualízala con «adb install -r mitvplus.apk» desde el equipo."
}

// Clears the message and the progress, then starts the download in the given scope.
private fun avisoBloque(
    scope: CoroutineScope,
    texto: MutableState<String?>, progreso: MutableState<Float>,
    context: Context, v: Actualizacion.Version
) {
    // Reset before launching, so the caller's UI shows no stale message or progress from an
    // earlier attempt.
    texto.value = null
    progreso.value = 0f
    // launch returns at once; the download lives only as long as the given scope.
    scope.launch {
        avisoActualizacionBloque(context, v, progreso, texto)
    }
}

@Composable fun TituloFila(titulo: String, enlace: String, alPulsar: () -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .padding(start = 34.dp, end = margenTV, top = 22.dp, bottom = 11.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(titulo, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        // The weighted spacer takes the leftover width, pushing the link to the row's end.
        Spacer(Modifier.weight(1f))
        // One interaction source is shared by focusable and clickable, so the focus state read
        // below matches the element that takes the click.
        val i = remember { MutableInteractionSource() }
        val foc by i.collectIsFocusedAsState()
        // Padding comes after clickable, so the padded area around the text and arrow also takes
        // the press.
        Row(
            Modifier
                .clip(RoundedCornerShape(6.dp))
                .focusable(interactionSource = i)
                .clickable(interactionSource = i, indication = null, onClick = { alPulsar() })
                .padding(horizontal = 8.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                enlace, color = if (foc) Color.White else tenue, fontSize = 12.sp,
                fontWeight = if (foc) FontWeight.Bold else FontWeight.Normal
            )
            Spacer(Modifier.width(6.dp))
            // The arrow has no description and follows the same focus color as the link text.
            Icon(Iconos.flecha, null, Modifier.size(13.dp), tint = if (foc) Color.White else tenue)
        }
    }
}
