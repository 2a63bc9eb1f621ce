/*
 * Draws one sidebar row whose look depends on two inputs: whether it has focus and whether it is
 * the selected section. Focus comes from an interaction source shared by the focus and click
 * modifiers, and a click calls onClick. Focus outranks selection in every styling choice, so a
 * focused row looks the same whether or not it is selected.
 */
package com.evvera.canales

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Elemento de la barra lateral: icono y etiqueta de una sección, resaltado
 * cuando tiene el foco o está seleccionado.
 */
@Composable
internal fun ItemLateral(seccion: Seccion, seleccionado: Boolean, onClick: () -> Unit) {
    // The same source feeds both focusable and clickable below, so the focus read here is this
    // row's own; remember keeps it across recompositions.
    val interactionSource = remember { MutableInteractionSource() }
    // Reading .value during composition makes every focus gain or loss recompose the row.
    val foco = interactionSource.collectIsFocusedAsState().value
    // Con foco, la fila toma el color sólido de acento; la barra de selección
    // solo se dibuja cuando la fila está seleccionada y sin foco.
    val fondoLinea = when {
        // Order matters: focus is checked first, so a row that is both focused and selected gets
        // the solid color, not the faint one.
        foco -> acento
        // A faint tint at 16% opacity marks the selected section while focus is elsewhere.
        seleccionado -> acento.copy(alpha = 0.16f)
        else -> Color.Transparent
    }
    // Outer padding spaces rows apart outside the highlight; clip comes before background so the
    // highlight gets rounded corners; inner padding stays inside it. Clicks show no ripple, since
    // the background already marks state.
    Row(
        modifier = Modifier
            .padding(horizontal = 12.dp, vertical = 3.dp)
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(fondoLinea)
            .focusable(interactionSource = interactionSource)
            .clickable(interactionSource = interactionSource, indication = null, onClick = { onClick() })
            .padding(horizontal = 11.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // This is the same condition as the faint background above, so the bar and the tint always
        // appear together.
        if (seleccionado && !foco) {
            Box(
                modifier = Modifier.width(3.dp).height(15.dp).clip(RoundedCornerShape(2.dp)).background(acento)
            )
            // The bar and gap add 11 dp, so a selected, unfocused row's icon sits further right
            // than in other rows.
            Spacer(Modifier.width(8.dp))
        }
        // No description, since the label beside it names the section.
        Icon(
            imageVector = seccion.icono, contentDescription = null, modifier = Modifier.size(17.dp),
            tint = if (foco || seleccionado) Color.White else tenue
        )
        Spacer(Modifier.width(10.dp))
        // Like the icon, the label is white in focused or selected rows and tenue otherwise, and
        // bold in those same cases. It is kept to one line, so a label wider than the row is cut
        // off, not wrapped.
        Text(
            text = seccion.etiqueta,
            color = if (foco || seleccionado) Color.White else tenue,
            fontSize = 13.sp, fontWeight = if (seleccionado || foco) FontWeight.Bold else FontWeight.Normal,
            softWrap = false, maxLines = 1
        )
    }
}
