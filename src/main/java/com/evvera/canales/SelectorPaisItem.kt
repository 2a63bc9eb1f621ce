/*
 * Renders one country card in a lazy grid, showing the flag, the name and the channel count, and
 * passes the country to `elegir` when the card is clicked. The class keeps the list of (country,
 * count) pairs and the callback, and the grid calls `invoke` once per cell index. Keyboard or
 * D-pad focus switches the card's background and border highlight.
 */
package com.evvera.canales

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.Pair

// ════════════════════════════════════════════════════════════════
//  SELECTOR DE PAÍS — una tarjeta por país: bandera + nombre + nº de canales
// ════════════════════════════════════════════════════════════════

internal class SelectorPaisItem(
    private val items: List<Pair<Pais, Int>>,
    private val elegir: (Pais) -> Unit,
) {
    /**
     * `indice` must be a valid index into `items`, or the lookup throws.
     */
    @Composable
    operator fun invoke(scope: LazyGridItemScope, indice: Int) {
        val (p, cantidad) = items[indice]
        // `remember` keeps one source across recompositions, so focus state survives. Both
        // `focusable` and `clickable` share it, so focus gained through either one updates
        // `enfocado`.
        val fuente = remember { MutableInteractionSource() }
        val enfocado by fuente.collectIsFocusedAsState()

        // Modifier order matters here: clip comes before background, so the fill gets rounded
        // corners. Padding comes last, so the click and highlight area covers the whole card,
        // padding included.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(11.dp))
                .background(if (enfocado) Color.White.copy(alpha = 0.12f) else Color(0xFF14141A))
                .border(2.dp, if (enfocado) acento else Color.Transparent, RoundedCornerShape(11.dp))
                .focusable(interactionSource = fuente)
                .clickable(interactionSource = fuente, indication = null) { elegir(p) }
                .padding(horizontal = 13.dp, vertical = 12.dp)
        ) {
            Bandera(p, 24.dp)
            Spacer(Modifier.width(12.dp))
            // `weight(1f)` gives the text column whatever width is left after the 24 dp flag and
            // the 12 dp spacer. A long name then ellipsizes instead of overflowing.
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                Text(p.nombre, color = Color.White, fontSize = 13.5.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text("$cantidad canales", color = tenue, fontSize = 11.sp)
            }
        }
    }
}
