package com.evvera.canales

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Marco común de las secciones: barra lateral fija a la izquierda y contenido a la derecha.
 */
@Composable
fun Marco(seccion: Seccion, irA: (Seccion) -> Unit, contenido: @Composable () -> Unit) {
    Row(
        Modifier.fillMaxSize().background(fondo),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        BarraLateral(seccion, irA)
        // weight(1f) gives the content all the width left after the sidebar.
        Box(Modifier.weight(1f).fillMaxHeight(), contentAlignment = Alignment.TopStart) { contenido() }
    }
}

/** Guía tipo EPG: índice de canales (izquierda) + programa actual (derecha). */
@Composable
fun PantallaGuia(
    almacen: Almacen,
    pais: Pais?,
    genero: Genero?,
    elegirGenero: (Genero?) -> Unit,
    aSelectorPais: () -> Unit,
    abrir: (Canal) -> Unit
) {
    // Reconstruye los canales cuando cambia el catálogo, el país o el género.
    val catalogo = almacen.catalogo
    val canales = remember(catalogo, pais, genero) {
        // Global genres ignore the chosen country and list channels from every country.
        if (genero != null && Generos.esGlobal(genero.id)) {
            almacen.canales(genero)
        } else {
            // A null country falls back to almacen.espana(), matching the "España" label shown in
            // Ajustes.
            val p = pais ?: almacen.espana()
            if (genero == null) almacen.canales(p) else almacen.canales(p, genero)
        }
    }
    // Keyed by channel id and kept across recompositions; only the effect below empties it.
    val progs = remember { mutableStateMapOf<Int, Programa>() }   // canal -> programa que está al aire
    val listState = rememberLazyListState()
    // Bloque de 8 filas en el que está la guía: sirve para pedir solo los programas de la zona visible.
    val pagina = remember { derivedStateOf { listState.firstVisibleItemIndex / 8 } }
    // Incremented only on a new insert into progs and reset together with it, so it tracks the
    // number of stored programmes.
    var contConPrograma by remember { mutableIntStateOf(0) }   // solo para mostrarlo al usuario
    // Al cambiar la lista de canales (país / categoría) se vacía la guía ya cargada.
    LaunchedEffect(canales) { progs.clear(); contConPrograma = 0 }
    // Restarts whenever the list or the 8-row block changes, which cancels a loop still
    // running for the previous window.
    LaunchedEffect(canales, pagina.value) {
        // Without a linked account nothing is fetched and every row shows the no-data text.
        val c = almacen.cuenta ?: return@LaunchedEffect
        val xt = Xtream(c)
        // The fetch window starts half a block above the visible block and covers 24 rows (three
        // blocks), clamped at 0. Example: first visible row 27 gives page 3, so desde = 3*8-4 = 20
        // and rows 20 to 43 are queried; page 0 gives rows 0 to 23.
        val desde = (pagina.value * 8 - 4).coerceAtLeast(0)
        for (ch in canales.drop(desde).take(24)) {
            // Channels already in the map are not asked again when scrolling back. Channels with
            // no programme are never stored, so they are queried again each time their window is
            // revisited.
            if (progs.containsKey(ch.id)) continue
            // A failure on one channel is swallowed so the loop goes on; that row keeps showing
            // "sin datos de programa".
            val p = runCatching { xt.epgCorto(ch.id).firstOrNull() }.getOrNull()
            if (p != null) { progs[ch.id] = p; contConPrograma++ }   // solo guardamos los que tienen programa
        }
    }
    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Cabecera(
            "Guía TV",
            "${canales.size} canales · $contConPrograma con programa ahora mismo",
            derecha = { ChipAccion(Iconos.mundo, "País", aSelectorPais) }
        )
        FilaCategorias(almacen, pais, genero, elegirGenero)
        Spacer(Modifier.height(12.dp))
        LazyColumn(
            state = listState,
            contentPadding = PaddingValues(start = 34.dp, end = margenTV, bottom = margenTV)
        ) {
            items(canales.size, key = { canales[it].id }) { i ->
                // El programa puede ser null todavía o porque el canal no tiene.
                PantallaGuiaItem(canales, i, progs, almacen, abrir)
            }
        }
    }
}

/** Tus canales favoritos. Vacío → mensaje de invitación. */
@Composable
fun PantallaFavoritos(almacen: Almacen, abrir: (Canal) -> Unit) {
    // Leemos favoritos y catálogo para recomponer cuando cambian.
    val favoritos = almacen.favoritos
    val catalogo = almacen.catalogo
    // Both values are read here as keys, so the list is rebuilt when favourites or the catalogue
    // change.
    val canales = remember(favoritos, catalogo) { almacen.canalesFavoritos() }
    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Cabecera(
            "Favoritos",
            if (canales.isEmpty()) "todavía no hay ninguno" else "${canales.size} canales guardados"
        )
        if (canales.isEmpty()) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Icon(Iconos.favoritoVacio, null, tint = tenue, modifier = Modifier.size(44.dp))
                    Spacer(Modifier.height(10.dp))
                    Text("Mientras ves un canal, pulsa el corazón para guardarlo aquí.",
                        color = tenue, fontSize = 13.sp)
                }
            }
            // Leaves the Column early so the list is not composed when there are no favourites.
            return@Column
        }
        LazyColumn(
            contentPadding = PaddingValues(start = 34.dp, end = margenTV, bottom = margenTV)
        ) {
            items(canales.size, key = { canales[it].id }) { i -> FavoritosFila(canales, almacen, abrir)(this, i) }
        }
    }
}

/** Ajustes: país, catálogo, cuenta IPTV, sincronización y versión de esta app. */
@Composable
fun PantallaAjustes(almacen: Almacen, pais: Pais?, aPaises: () -> Unit) {
    // Leemos el catálogo para recomponer cuando se descarga.
    val catalogo = almacen.catalogo
    val ctx = LocalContext.current
    // No keys, so the version is read once per composition of this screen. A thrown exception or a
    // null versionName both show "?".
    val versionApp = remember {
        runCatching {
            ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionName
        }.getOrNull() ?: "?"
    }
    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Cabecera("Ajustes", "catálogo, país y esta tele")
        LazyColumn(
            contentPadding = PaddingValues(start = 34.dp, end = margenTV, bottom = margenTV)
        ) {
            // 1) País de los canales (abre el selector).
            item { AjustePaisItem(pais, aPaises)(this) }

            // 2) Catálogo: cuántos hay y volver a descargarlo.
            item { AjusteCatalogoItem(catalogo, almacen)(this) }

            // 3) Conexiones a la vez que da la cuenta.
            item { AjusteConexionesItem(almacen)(this) }

            // 4) Favoritos guardados.
            item { AjusteFavoritosItem(almacen)(this) }

            // 5) Versión de esta app.
            item { AjusteVersionItem(versionApp)(this) }
        }
    }
}

// Una fila de ajustes: icono, título, subtitulo y —si la fila hace algo— etiqueta a la derecha.
// Sin etiqueta queda informativa (no se alcanza con el foco ni con el mando).
@Composable
internal fun Ajuste(
    vector: ImageVector,
    titulo: String,
    subtitulo: String,
    etiqueta: String?,
    accion: () -> Unit
) {
    // The same source is passed to focusable and clickable, so enfocado reflects the focus of this
    // row.
    val interaccion = remember { MutableInteractionSource() }
    val enfocado by interaccion.collectIsFocusedAsState()
    // Only rows with a label become focusable and clickable, and only they get the focus
    // highlight.
    val activa = etiqueta != null
    Row(
        Modifier
            .fillMaxWidth().padding(vertical = 4.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(if (enfocado && activa) Color.White.copy(alpha = 0.10f) else Color(0xFF14141A))
            .border(2.dp, if (enfocado && activa) acento else Color.Transparent, RoundedCornerShape(10.dp))
            .then(if (activa) Modifier.focusable(interactionSource = interaccion)
                .clickable(interactionSource = interaccion, indication = null, onClick = accion) else Modifier)
            .padding(horizontal = 16.dp, vertical = 13.dp),
        horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            Modifier.size(32.dp).clip(CircleShape).background(Color.White.copy(alpha = 0.07f)),
            contentAlignment = Alignment.Center
        ) {
            Icon(vector, null, tint = if (enfocado && activa) Color.White else tenue, modifier = Modifier.size(16.dp))
        }
        Spacer(Modifier.width(14.dp))
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text(titulo, color = Color.White, fontSize = 13.5.sp, fontWeight = FontWeight.Bold)
            Text(subtitulo, color = tenue, fontSize = 11.5.sp, overflow = TextOverflow.Ellipsis, maxLines = 1)
        }
        if (etiqueta != null) {
            // A label exists only on active rows, so enfocado here is already limited to rows that
            // can take focus.
            Text(etiqueta, color = if (enfocado) Color.White else acento, fontSize = 12.sp,
                fontWeight = FontWeight.Bold)
        }
    }
}
