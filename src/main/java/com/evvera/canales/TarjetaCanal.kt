/*
 * Draws a fixed-width channel card for the home rows: a 74 dp logo area with the live chip and
 * badges laid over it, then a name line and a secondary line. A single interaction source carries
 * both focus and clicks, so the focused border and the alEnfocar call always agree, and a press
 * calls alPulsar. The name line uses the label that Rotulos derives from nombreLimpio, and the
 * same cleaned name feeds RotuloMini when the logo fails. The caller alone decides, through
 * enDirecto and subtitulo, whether the live chip shows and what the second line says.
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
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.SubcomposeAsyncImage

/**
 * Tarjeta de un canal: logo, chip de directo, insignias, nombre y una línea
 * secundaria. Es enfocable y pulsable; con el foco se resalta el borde y se
 * avisa a [alEnfocar]. Si el logo no carga, se muestra el rótulo del canal.
 */
@Composable
fun TarjetaCanal(
    canal: Canal,
    subtitulo: String?,
    enDirecto: Boolean,
    esNuevo: Boolean = false,
    alEnfocar: () -> Unit,
    alPulsar: () -> Unit,
) {
    // One source is shared by focusable and clickable, so the focus they report drives both the
    // border and alEnfocar. remember keeps it across recompositions; a new one each time would
    // reset foco.
    val fuente = remember { MutableInteractionSource() }
    // foco only changes on focus gain or loss, so the LaunchedEffect below runs alEnfocar once per
    // gain, not on every recomposition.
    val foco by fuente.collectIsFocusedAsState()
    // Al recibir el foco, avisa a quien llama.
    LaunchedEffect(foco) { if (foco) alEnfocar() }
    // The label is recomputed only when nombreLimpio changes.
    val rotulo = remember(canal.nombreLimpio) { Rotulos.de(canal.nombreLimpio) }

    // Clip runs before background and border, and all three use the same 11 dp rounded shape, so
    // the dark fill and the focus outline follow one contour. The border is drawn over the card's
    // edge without taking layout space, so gaining focus never shifts the contents.
    Column(
        modifier = Modifier
            .width(150.dp)
            .clip(RoundedCornerShape(11.dp))
            .background(Color(0xFF15151B))
            .border(2.dp, if (foco) acento else Color.Transparent, RoundedCornerShape(11.dp))
            .focusable(interactionSource = fuente)
            // indication = null -> el borde resaltado es la única respuesta al foco.
            .clickable(
                interactionSource = fuente, indication = null,
                onClick = { alPulsar() },
            ),
    ) {
        // ---- Logo con alto fijo ----
        // SubcomposeAsyncImage: si el logo no carga, se muestra el rótulo del canal.
        Box(Modifier.fillMaxWidth().height(74.dp), contentAlignment = Alignment.Center) {
            // loading = {} leaves the box empty while the logo loads; the label only appears on
            // error.
            SubcomposeAsyncImage(
                model = Logos.de(canal),
                contentDescription = null,
                modifier = Modifier.fillMaxSize().padding(18.dp),
                loading = {},
                error = { RotuloMini(canal.nombreLimpio) },
                contentScale = ContentScale.Fit,
            )
            // Chip de directo (abajo-izquierda).
            if (enDirecto) Box(
                Modifier.align(Alignment.BottomStart).padding(start = 8.dp, bottom = 6.dp),
                contentAlignment = Alignment.TopStart,
            ) { ChipDirecto(true) }
            // Insignias: arriba-derecha.
            Row(Modifier.align(Alignment.TopEnd).padding(top = 7.dp, end = 7.dp)) {
                // Adult badges are always allowed on these cards; esNuevo passes through and
                // defaults to false.
                InsigniasDe(canal, esNuevo = esNuevo, conAdulto = true)
            }
        }
        // ---- Texto bajo el logo ----
        Column(Modifier.padding(start = 11.dp, top = 0.dp, end = 11.dp, bottom = 11.dp)) {
            // One line with ellipsis, so long names stay within the fixed 150 dp width.
            Text(
                text = rotulo.nombre, color = Color.White,
                fontSize = 11.5.sp, fontWeight = FontWeight.Bold,
                maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
            // A null subtitle becomes empty text, which still takes one line, so cards with and
            // without a subtitle keep the same height.
            Text(
                text = subtitulo ?: "", color = tenue, fontSize = 10.sp,
                maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
        }
    }
}
