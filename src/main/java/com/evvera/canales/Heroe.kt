package com.evvera.canales

import androidx.compose.foundation.background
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.media3.exoplayer.ExoPlayer

// Hero banner: video or channel background, channel name, chip row with the title,
// description, buttons, search icon, time and page dots.
@Composable
fun Heroe(
    almacen: Almacen,
    canal: Canal?,
    programa: Programa?,
    puntos: Int,
    puntoActivo: Int,
    player: ExoPlayer?,
    reproduciendo: Boolean,
    hayImagen: Boolean,
    hora: String,
    aBuscar: () -> Unit,
    alVer: () -> Unit,
) {
    Box(Modifier.fillMaxWidth().height(288.dp)) {
        // Vídeo o fondo del canal en la parte derecha, con degradados encima.
        Box(
            Modifier.align(Alignment.CenterEnd).fillMaxHeight().fillMaxWidth(0.62f),
        ) {
            // The video is drawn only when there is a player and a channel and playback is on.
            // With frames arriving and a player but no channel, neither the video nor the
            // background is drawn.
            if (player != null && canal != null && reproduciendo) {
                VentanaVideo(player, canal.id, hayImagen, Modifier.fillMaxSize())
            }
            // The channel background is skipped only when the player exists, is playing and its
            // frames arrive (then it plays with sound). Until then the background covers the
            // video, because later Box children are drawn on top.
            if (!hayImagen || !reproduciendo || player == null) {
                FondoDeCanal(canal, Modifier.fillMaxSize())
            }
            // This layer is fully opaque at the left edge, 72% alpha at 30% of the width and
            // transparent from 72%, so the video fades into the text side.
            Box(
                Modifier.fillMaxSize().background(
                    Brush.horizontalGradient(
                        0f to fondo, 0.30f to fondo.copy(alpha = 0.72f), 0.72f to Color.Transparent,
                    ),
                ),
            )
            // This layer darkens the top (45% alpha) and more strongly the bottom (85%), leaving
            // the middle clear.
            Box(
                Modifier.fillMaxSize().background(
                    Brush.verticalGradient(
                        0f to fondo.copy(alpha = 0.45f), 0.45f to Color.Transparent, 1f to fondo.copy(alpha = 0.85f),
                    ),
                ),
            )
        }

        // Marca + textos
        Column(Modifier.align(Alignment.CenterStart).padding(start = 34.dp, end = 340.dp)) {
            // La marca es el rótulo del canal (limpio de prefijos); sin canal, "ValcaTV".
            val rotulo = remember(canal?.nombreLimpio) { canal?.let { Rotulos.de(it.nombreLimpio) } }
            Text(
                rotulo?.nombre ?: "ValcaTV",
                color = Color.White, fontSize = 42.sp, fontWeight = FontWeight.Black, letterSpacing = (-1).sp,
                maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
            Spacer(Modifier.height(9.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                ChipDirecto()
                Spacer(Modifier.width(9.dp))
                // Insignias + bandera del país del canal en foco.
                if (canal != null) {
                    // InsigniasDe draws no flag; the flag is drawn below at 17.dp.
                    InsigniasDe(canal)
                    Bandera(almacen.catalogo?.pais(canal), alto = 17.dp)
                    Spacer(Modifier.width(9.dp))
                }
                // The title falls back from the programme title to the channel's catalog category,
                // then to an empty string.
                val titulo = programa?.titulo ?: canal?.let { almacen.catalogo?.categoria(it) } ?: ""
                Text(titulo, color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Medium, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            Spacer(Modifier.height(11.dp))
            // Hasta dos líneas; sin descripción se muestra un texto por defecto.
            Text(
                programa?.descripcion?.takeIf { it.isNotBlank() } ?: "Vive el directo con la mejor calidad y sin interrupciones.",
                color = tenue, fontSize = 12.5.sp, maxLines = 2, overflow = TextOverflow.Ellipsis,
            )
            Spacer(Modifier.height(17.dp))
            Row {
                // Los dos botones llaman a alVer.
                Boton("Ver en directo", Iconos.reproducir, principal = true, onClick = alVer)
                Spacer(Modifier.width(11.dp))
                Boton("Más información", Iconos.informacion, principal = false, onClick = alVer)
            }
        }

        // Buscar + hora
        Row(
            Modifier.align(Alignment.TopEnd).padding(top = 18.dp, end = margenTV),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Botón Buscar circular: color de acento al foco, negro translúcido en reposo.
            val fs = remember { MutableInteractionSource() }
            // Focus and click share one interaction source, and indication is null, so the
            // background colour is the only focus cue.
            val enfBuscar by fs.collectIsFocusedAsState()
            Box(
                Modifier.size(30.dp).clip(CircleShape)
                    .background(if (enfBuscar) acento else Color.Black.copy(alpha = 0.45f))
                    .focusable(interactionSource = fs)
                    .clickable(interactionSource = fs, indication = null, onClick = { aBuscar() }),
                contentAlignment = Alignment.Center,
            ) {
                Icon(Iconos.buscar, "Buscar", Modifier.size(15.dp), tint = Color.White)
            }
            Spacer(Modifier.width(13.dp))
            Text(hora, color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Medium)
        }

        // Puntos del carrusel
        Row(Modifier.align(Alignment.BottomEnd).padding(end = margenTV, bottom = 20.dp)) {
            // At most five dots are drawn. A puntoActivo that is negative or above 4 highlights
            // none of them.
            repeat(puntos.coerceAtMost(5)) { i ->
                val activo = i == puntoActivo
                Box(
                    Modifier
                        .padding(horizontal = 3.dp)
                        .size(if (activo) 8.dp else 6.dp)
                        .clip(CircleShape)
                        .background(if (activo) Color.White else Color.White.copy(alpha = 0.32f)),
                )
            }
        }
    }
}
