/*
 * Draws the wider live-channel card and computes how far the programme on air has run. The top
 * window shows video from the shared player when the card is live and has one, with the channel
 * cover laid over it whenever the video is not marked active. The footer shows the name, the
 * programme title, a progress bar and the schedule, with fallbacks when there is no programme.
 * avanceVivo wraps avanceDe in state refreshed every 20 s, so the bar moves forward without any
 * input. As on TarjetaCanal, one interaction source drives the border and alEnfocar.
 */
package com.evvera.canales

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.media3.exoplayer.ExoPlayer
import java.text.SimpleDateFormat
import java.util.Locale

// ═════════════════════════════════════════════════════════════════
//  TARJETA EN DIRECTO  —  vídeo arriba · nombre y tiempo abajo
// ═════════════════════════════════════════════════════════════════

@Composable
fun TarjetaDirecto(
    canal: Canal,
    programa: Programa?,
    player: ExoPlayer?,
    enDirecto: Boolean,
    videoActivo: Boolean,
    esNuevo: Boolean = false,
    alEnfocar: () -> Unit,
    alPulsar: () -> Unit,
) {
    // One source is shared by focusable and clickable, so the border and alEnfocar follow the same
    // focus state.
    val fuente = remember { MutableInteractionSource() }
    // Collected as state, so a focus change recomposes the card and rekeys the effect below.
    val enfocada by fuente.collectIsFocusedAsState()
    // This fires each time focus is gained, never on focus loss.
    LaunchedEffect(enfocada) { if (enfocada) alEnfocar() }

    // Rótulo calculado a partir del nombre limpio; se recalcula solo si
    // cambia ese nombre.
    val rotulo = remember(canal.nombreLimpio) { Rotulos.de(canal.nombreLimpio) }

    // One shape object serves both clip and border, so the fill and the focus outline round the
    // same way.
    val forma = RoundedCornerShape(11.dp)
    // With indication null, the focus border is the only visual feedback.
    Column(
        modifier = Modifier
            .width(186.dp)
            .clip(forma)
            .background(Color(0xFF15151B))
            .border(2.dp, if (enfocada) acento else Color.Transparent, forma)
            .focusable(interactionSource = fuente)
            .clickable(interactionSource = fuente, indication = null, onClick = { alPulsar() }),
    ) {

        // ── Ventana superior: vídeo en directo ──
        Box(Modifier.fillMaxWidth().height(86.dp)) {
            // Live with a player and videoActivo true shows only video. Live with a player but
            // videoActivo false keeps the video window under the cover. No player, or not live,
            // gives the cover alone.
            when {
                enDirecto && player != null -> VentanaVideo(
                    reproductor = player,
                    canalId = canal.id,
                    hayImagen = videoActivo,
                    modifier = Modifier.fillMaxSize(),
                )
            }
            // Sin vídeo activo: la carátula del canal.
            if (!enDirecto || !videoActivo || player == null) {
                // Box stacks later children on top, so when the player exists but videoActivo is
                // false, the cover is drawn over the video window.
                FondoDeCanal(canal, Modifier.fillMaxSize())
            }
            // Chip "en directo"
            Box(Modifier.align(Alignment.TopStart).padding(7.dp)) {
                // The chip is shown on every card of this kind, whatever enDirecto says.
                ChipDirecto(true)
            }
            Row(
                modifier = Modifier.align(Alignment.TopEnd).padding(7.dp),
                // Insignias del canal
                content = { InsigniasDe(canal, esNuevo, true) },
            )
        }

        // ── Pie: nombre del canal + lo que se emite + barra de tiempo ──
        Column(Modifier.padding(10.dp)) {
            Text(rotulo.nombre, color = Color.White, fontSize = 11.5.sp,
                fontWeight = FontWeight.Bold, maxLines = 1,
                overflow = TextOverflow.Ellipsis)
            // Without a programme, this line falls back to a fixed live text, and the schedule
            // line below does the same.
            Text(
                programa?.titulo ?: "Emisión en directo",
                color = tenue, fontSize = 10.sp, maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Spacer(Modifier.height(7.dp))
            // Posición actual dentro del programa
            val avance = avanceVivo(programa)
            // The gray track is 3 dp tall. The accent fill inside takes the fraction of its width,
            // so 0.25 fills a quarter and 0 draws nothing visible.
            Box(
                Modifier.fillMaxWidth().height(3.dp)
                    .clip(RoundedCornerShape(2.dp))
                    .background(Color.White.copy(alpha = 0.13f))
            ) {
                // With no fraction, only the empty track is shown.
                if (avance != null) Box(
                    Modifier.fillMaxHeight().fillMaxWidth(avance).background(acento)
                )
            }
            Spacer(Modifier.height(6.dp))
            Text(programa?.horario ?: "en emisión", color = tenue,
                fontSize = 9.5.sp)
        }
    }
}

/** [avanceDe] de [p], recalculado cada 20 s mientras sigue en emisión. */
@Composable
fun avanceVivo(p: Programa?): Float? = produceState(avanceDe(p), p) {
    // The first value is computed at once, so the bar is right on the first frame. The loop
    // restarts when p changes and ends when the card leaves composition; once fin has passed, each
    // tick yields 1.
    while (true) { value = avanceDe(p); kotlinx.coroutines.delay(20_000) }
}.value

/** Fracción de avance del programa actual, 0..1, o null si no hay datos. */
fun avanceDe(p: Programa?): Float? {
    // A null programme short-circuits before any parsing.
    if (p == null) return null
    // A formatter is built on every call, about every 20 s per visible card, and any parsing
    // exception is absorbed by getOrNull below.
    return runCatching {
        // Locale.US keeps the digit parsing fixed whatever the device language. The times are read
        // in the device's default time zone.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        // runCatching is inline, so these `return null` leave avanceDe itself. An unparsable date
        // throws instead, and getOrNull turns that into null as well.
        val ini = sdf.parse(p.inicio)?.time ?: return null
        // Both ends are read with the same pattern. If either fails, the result is null and the
        // progress bar stays empty.
        val fin = sdf.parse(p.fin)?.time ?: return null
        // An empty or reversed span would divide by zero or give a negative fraction. Example:
        // inicio 20:00:00, fin 21:00:00, now 20:15 gives 15/60 = 0.25. Before inicio the value
        // clamps to 0, after fin to 1.
        if (fin <= ini) return null
        ((System.currentTimeMillis() - ini).toFloat() / (fin - ini)).coerceIn(0f, 1f)
    }.getOrNull()
}
