/*
 * Draws a side rail of fixed width that keeps no state of its own. The highlighted entry comes
 * only from the caller's activa. Each tap goes back through alElegir, so the caller must update
 * activa for the highlight to move.
 */
package com.evvera.canales

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Rail lateral oscuro: la marca arriba, una entrada por sección y el estado de conexión abajo. */
@Composable
fun BarraLateral(activa: Seccion, alElegir: (Seccion) -> Unit) {
    // fillMaxHeight gives the column the full screen height, so the weighted spacer below has
    // leftover space to take.
    Column(
        modifier = Modifier
            .width(168.dp)
            .fillMaxHeight()
            .background(Color(0xFF0B0B0F))
            .padding(vertical = 22.dp),
    ) {
        Row(
            modifier = Modifier
                .padding(start = 18.dp, bottom = 26.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The logo has no content description because the brand text beside it carries the
            // name.
            Image(painterResource(R.drawable.logo_v), null, Modifier.size(27.dp))
            Spacer(Modifier.width(7.dp))
            // The two Text calls sit side by side with no spacer and the same size and weight, so
            // they read as one word with only the second half in the accent colour.
            Text("Norte", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Black, letterSpacing = (-0.5).sp)
            Text("Vista", color = acento, fontSize = 20.sp, fontWeight = FontWeight.Black, letterSpacing = (-0.5).sp)
        }
        // Entries are drawn in the enum's declaration order. Only the entry equal to activa is
        // marked selected, and each click lambda captures its own s.
        Seccion.entries.forEach { s ->
            ItemLateral(s, s == activa) { alElegir(s) }
        }
        // weight(1f) takes all remaining height, which pushes the user row to the bottom edge.
        Spacer(Modifier.weight(1f))
        // Usuario + estado.
        Row(Modifier.padding(start = 20.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(
                Modifier.size(26.dp).clip(CircleShape).background(Color.White.copy(alpha = 0.12f)),
                contentAlignment = Alignment.Center,
            ) { Icon(Iconos.usuario, null, Modifier.size(14.dp), tint = Color.White.copy(alpha = 0.75f)) }
            Spacer(Modifier.width(9.dp))
            Column {
                Text("NorteVista", color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The green dot and "Conectado" are fixed. No parameter changes them.
                    Box(Modifier.size(5.dp).clip(CircleShape).background(Color(0xFF2ECC71)))
                    Spacer(Modifier.width(5.dp))
                    Text("Conectado", color = tenue, fontSize = 10.sp)
                }
            }
        }
    }
}
