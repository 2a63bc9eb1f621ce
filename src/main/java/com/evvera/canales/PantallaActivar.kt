/*
 * Shows an activation screen where an eight-character code is typed on focusable on-screen keys
 * and then handed to almacen. The typed code lives only in the local codigo state. Letter keys
 * append to it, Borrar removes the last character and the restart key empties it. An effect keyed
 * on codigo calls almacen.activar once the length reaches 8, and the status line below the boxes
 * reads almacen.activando and almacen.avisoAcceso. Tecla draws each key and fills it with the
 * accent colour while it holds focus.
 */
package com.evvera.canales

import android.os.Build
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Pantalla de activación. Se teclea un código de 8 caracteres con un teclado
 * virtual navegable por foco; al completarlo, la tele se activa.
 */
@Composable
fun PantallaActivar(almacen: Almacen) {
    val contexto = LocalContext.current
    // Holds the typed characters. The letter keys only append while the length is under 8, so it
    // never exceeds 8 characters.
    var codigo by remember { mutableStateOf("") }
    // Attached only to the first letter key, so the initial effect can give the D-pad a starting
    // point.
    val primera = remember { FocusRequester() }

    val version = remember {
        // If getPackageInfo throws or versionName is null, the result is "?". It is computed once
        // per composition thanks to remember.
        runCatching { contexto.packageManager.getPackageInfo(contexto.packageName, 0).versionName }.getOrNull() ?: "?"
    }
    // trim removes a leading or trailing space when MANUFACTURER or MODEL is blank.
    val modelo = remember { "${Build.MANUFACTURER} ${Build.MODEL}".trim() }

    // Foco inicial para poder escribir con el D-pad sin tocar nada.
    LaunchedEffect(Unit) { runCatching { primera.requestFocus() } }

    // Al completar los 8 caracteres, se activa solo.
    LaunchedEffect(codigo) {
        // The effect restarts on every change of codigo, but it calls activar only at exactly 8
        // characters. While the code stays complete, activar is not called again; after Borrar and
        // a new last letter, it runs again with the new code.
        if (codigo.length == 8) almacen.activar(codigo, modelo, version)
    }

    Row(
        Modifier.fillMaxSize().background(fondo).padding(44.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // ── Izquierda: qué es esto + el código ──
        Column(
            Modifier.weight(1f).padding(end = 40.dp),
            verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
        ) {
            Image(
                painter = painterResource(R.drawable.logo_valcatv), contentDescription = "ValcaTV",
                modifier = Modifier.height(132.dp)
            )
            Spacer(Modifier.height(22.dp))
            Text("Activa esta tele", color = Color.White, fontSize = 30.sp, fontWeight = FontWeight.Black)
            Spacer(Modifier.height(10.dp))
            Text(
                "Pídele el código a Marcos y tecléalo aquí. Sólo hace falta una vez: esta tele se queda activada.",
                color = tenue, fontSize = 14.sp, lineHeight = 20.sp
            )
            Spacer(Modifier.height(26.dp))

            // Código en 8 casillas (4+4 con guion).
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Box i shows codigo[i], or stays empty when the code is shorter. The box whose
                // index equals codigo.length gets the accent border. For example, with 3
                // characters typed, box 3 (the fourth) is outlined, and at 8 no box is outlined.
                // The dash goes before box 4, splitting the boxes 4 + 4.
                for (i in 0 until 8) {
                    if (i == 4) Text("–", Modifier.padding(horizontal = 6.dp), color = tenue, fontSize = 22.sp)
                    val ch = codigo.getOrNull(i)
                    val enfoque = i == codigo.length
                    Box(
                        modifier = Modifier
                            .padding(horizontal = 3.dp)
                            .size(width = 36.dp, height = 50.dp)
                            .clip(RoundedCornerShape(9.dp))
                            .background(if (ch != null) Color.White.copy(alpha = 0.10f) else Color.White.copy(alpha = 0.04f))
                            .border(2.dp, if (enfoque) acento else Color.Transparent, RoundedCornerShape(9.dp)),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(ch?.toString() ?: "", color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Black)
                    }
                }
            }

            Spacer(Modifier.height(20.dp))
            // While activando is true, the progress text takes precedence over any warning. When
            // activando is false and there is no warning, nothing is shown here.
            if (almacen.activando) {
                Text("Comprobando el código…", color = acento, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            } else if (almacen.avisoAcceso != null) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Iconos.informacion, null, Modifier.size(17.dp), tint = Color(0xFFFF6B6B))
                    Spacer(Modifier.width(8.dp))
                    // The `!!` relies on the null check in the else-if just above.
                    Text(almacen.avisoAcceso!!, color = Color(0xFFFF6B6B), fontSize = 14.sp)
                }
            }
        }

        // ── Derecha: teclado navegable ──
        Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top) {
            // Teclas en filas de 8; la primera recibe el foco inicial.
            "ABCDEFGHJKLMNPQRTUVWXYZ23456789".chunked(8).forEachIndexed { fila, grupo ->
                Row(verticalAlignment = Alignment.Top) {
                    // The 31 key characters split into rows of 8, 8, 8 and 7. Only row 0, column 0
                    // gets the focus requester.
                    grupo.forEachIndexed { columna, letra ->
                        Tecla(
                            letra.toString(),
                            modifier = if (fila == 0 && columna == 0) Modifier.focusRequester(primera) else Modifier
                        ) { if (codigo.length < 8) codigo += letra }
                    }
                }
            }
            Spacer(Modifier.height(10.dp))
            Row(verticalAlignment = Alignment.Top) {
                // On an empty code, dropLast(1) returns an empty string, so Borrar does nothing.
                Tecla("Borrar", ancho = 132.dp) { codigo = codigo.dropLast(1) }
                Tecla("Empezar de nuevo", ancho = 196.dp) { codigo = "" }
            }
        }
    }
}

/**
 * Draws one fixed-height key 52 dp tall whose width defaults to 52 dp. One
 * MutableInteractionSource feeds both focusable and clickable, so the focus it reports switches
 * the background to the accent colour. With indication = null, that colour is the only visual
 * feedback. The caller's modifier is applied first, which is how the first key receives the focus
 * requester.
 */
@Composable
internal fun Tecla(
    s: String, ancho: Dp = 52.dp, modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    val fuente = remember { MutableInteractionSource() }
    val enfoque by fuente.collectIsFocusedAsState()
    Box(
        modifier = modifier
            .padding(3.dp)
            .size(width = ancho, height = 52.dp)
            .clip(RoundedCornerShape(9.dp))
            .background(if (enfoque) acento else Color.White.copy(alpha = 0.07f))
            .focusable(interactionSource = fuente)
            .clickable(interactionSource = fuente, indication = null) { onClick() },
        contentAlignment = Alignment.Center
    ) {
        // Labels longer than one character use 13 sp and single letters use 19 sp. maxLines = 1
        // keeps wide labels such as "Empezar de nuevo" on one line within their fixed width.
        Text(s, color = Color.White, fontSize = if (s.length > 1) 13.sp else 19.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, maxLines = 1)
    }
}
