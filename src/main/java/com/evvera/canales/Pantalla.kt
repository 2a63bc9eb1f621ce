/*
 * Compose screens for browsing channels on a TV: a filtered channel list with a live preview
 * panel, a small initials logo, a country picker grid and an on-screen keyboard search.
 * PantallaCanales builds its list from almacen by genre, country and the 4K flag, and owns the
 * single ExoPlayer that it hands to PanelPrevia for the preview. The focused channel drives
 * everything on the right: its id restarts the guide fetch, the retry counter and the playback
 * effect, each after a short delay. Playback errors raise the retry counter, which reruns the
 * playback effect with a longer wait. Buscador keeps the typed query in local state and shows
 * either suggestions or matches from almacen.buscar.
 */
package com.evvera.canales

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import java.util.Locale
import kotlinx.coroutines.delay

/**
 * Channel screen: a list on the left and a preview panel on the right. Only the focused channel
 * plays, and only after focus has stayed on it for the playback delay.
 */
@Composable
fun PantallaCanales(
    almacen: Almacen,
    aPantallaCompleta: (Canal) -> Unit,
    aSelectorPais: () -> Unit,
    aBuscar: () -> Unit,
    pais: Pais?,
    solo4K: Boolean = false,
    alternar4K: () -> Unit = {},
    genero: Genero? = null,
    alElegirGenero: (Genero?) -> Unit = {},
) {
    val contexto = LocalContext.current
    // The focused channel is handed to every row through ContenidoCanales. Its id keys the guide
    // fetch, the retry counter and the playback effect below.
    val enfocado = remember { mutableStateOf<Canal?>(null) }
    // Turned true by the player listener once the video actually plays. Reset to false at every
    // playback restart. PanelPrevia uses it to choose between the video with the live chip and the
    // placeholder with the connecting badge.
    val enVivo = remember { mutableStateOf(false) }
    val programas = remember { mutableStateOf<List<Programa>>(emptyList()) }
    // la lista sale de país + género
    val catalogo = almacen.catalogo
    // Recomputed whenever the catalogue, country, 4K flag or genre changes. A global genre ignores
    // the country. Otherwise a null country falls back to almacen.espana(). For example, a
    // non-global genre with pais null gives canales(espana(), genero).
    val lista = remember(catalogo, pais, solo4K, genero) {
        val base = when {
            // globales al margen de país
            genero != null && Generos.esGlobal(genero.id) -> almacen.canales(genero)
            genero != null -> almacen.canales(pais ?: almacen.espana(), genero)
            else -> almacen.canales(pais ?: almacen.espana())
        }
        if (solo4K) almacen.soloAltaDefinicion(base) else base
    }
    // Un solo reproductor para toda la pantalla.
    val player = remember { ExoPlayer.Builder(contexto).build() }
    // Runs only on disposal, releasing the shared player once when the screen leaves composition.
    DisposableEffect(Unit) { onDispose { player.release() } }

    // cada canal nuevo empieza sin la guía del anterior
    LaunchedEffect(enfocado.value?.id) {
        // Cleared before the early returns, so the old guide disappears even when no channel is
        // focused or there is no account.
        programas.value = emptyList()
        val canal = enfocado.value ?: return@LaunchedEffect
        val cuenta = almacen.cuenta ?: return@LaunchedEffect
        // If focus moves during this wait, the effect is cancelled and relaunched. Only the
        // channel where focus settles fetches its guide.
        delay(350)   // respiro por si el zapping es rápido
        programas.value = Xtream(cuenta).epgCorto(canal.id)
    }

    // Keyed on the focused id, so each newly focused channel gets a fresh counter object starting
    // at 0.
    val intento = remember(enfocado.value?.id) { mutableStateOf(0) }
    // el oyente marca cuándo hay imagen y cuenta los reintentos
    // Keyed on the counter too, so the listener always writes the focused channel's one.
    DisposableEffect(player, intento) {
        // The listener only ever sets enVivo to true. Setting it back to false is left to the
        // playback effect.
        val oyente = object : Player.Listener {
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                if (isPlaying) enVivo.value = true
            }

            override fun onPlayerError(error: PlaybackException) {
                // Bumping the counter changes a key of the playback effect below, which relaunches
                // it with the longer retry wait.
                intento.value = intento.value + 1
            }
        }
        player.addListener(oyente)
        onDispose { player.removeListener(oyente) }
    }

    // Runs on every focus change and after every playback error.
    LaunchedEffect(enfocado.value?.id, intento.value) {
        // The player is stopped and emptied before the wait, so the previous channel's stream
        // never plays under the new channel's name. With no channel focused, the player stays
        // empty.
        enVivo.value = false
        player.stop()
        player.clearMediaItems()
        val canal = enfocado.value ?: return@LaunchedEffect
        // la primera espera menos; los reintentos, más
        delay(if (intento.value == 0) 1500 else 3000)
        val cuenta = almacen.cuenta ?: return@LaunchedEffect
        // If urlDirecto gives null, nothing is prepared. enVivo stays false and the preview keeps
        // showing the connecting placeholder.
        cuenta.urlDirecto(canal.id)?.let { url ->
            player.setMediaItem(MediaItem.fromUri(url))
            player.prepare()
            player.playWhenReady = true
        }
    }

    // título de la cabecera
    val titulo = when {
        genero != null && Generos.esGlobal(genero.id) -> genero.nombre
        genero != null -> genero.nombre
        // A country with a null name is shown as "España".
        pais != null -> pais.nombre ?: "España"
        else -> "España"
    }
    // Example: 120 channels, a non-global genre and pais null give "120 canales · " followed by
    // espana()'s name, or an empty string if that is null. With solo4K set, " · sólo 4K" is
    // appended.
    val sub = buildString {
        append("${lista.size} canales")
        if (genero != null && Generos.esGlobal(genero.id)) append(" de todo el mundo")
        else if (genero != null) append(" · ${(pais ?: almacen.espana())?.nombre.orEmpty()}")
        if (solo4K) append(" · sólo 4K")
    }

    Column(Modifier.fillMaxSize().background(fondo)) {
        Cabecera(titulo, sub) {
            CabeceraContenido(aSelectorPais, aBuscar, solo4K, alternar4K)(this)
        }

        FilaCategorias(almacen, pais, genero, alElegirGenero)
        Spacer(Modifier.height(12.dp))

        Row(
            Modifier.fillMaxWidth().weight(1f)
                .padding(start = 34.dp, end = margenTV, bottom = margenTV),
        ) {
            // lista a la izquierda, previa a la derecha
            Box(Modifier.weight(0.48f).fillMaxHeight()) {
                if (lista.isEmpty()) {
                    Text("No hay canales con este filtro.", color = tenue, fontSize = 13.sp,
                        modifier = Modifier.align(Alignment.TopStart).padding(top = 10.dp))
                } else {
                    val listState = rememberLazyListState()
                    LazyColumn(Modifier.fillMaxSize(), state = listState) {
                        // LazyColumn keys must be unique, so a channel id may appear only once in
                        // lista.
                        items(lista.size, key = { lista[it].id }) { i ->
                            ContenidoCanales(lista, almacen, aPantallaCompleta, enfocado)(this, i)
                        }
                    }
                }
            }
            Spacer(Modifier.width(22.dp))
            // The full-screen callback fires only while a channel is focused. With no channel
            // focused, the button does nothing.
            PanelPrevia(almacen, enfocado.value, programas.value, player, enVivo.value, Modifier.weight(0.52f).fillMaxHeight()) { enfocado.value?.let(aPantallaCompleta) }
        }
    }
}

/** Panel derecho: previa en vivo del canal enfocado + toda su información y sus acciones. */
@Composable
private fun PanelPrevia(
    almacen: Almacen,
    canal: Canal?,
    programas: List<Programa>,
    player: ExoPlayer?,
    enVivo: Boolean,
    modifier: Modifier = Modifier,
    aPantallaCompleta: () -> Unit,
) {
    Column(modifier) {
        // la previa en 16:9
        Box(
            Modifier.fillMaxWidth().aspectRatio(16f / 9f)
                .clip(RoundedCornerShape(14.dp)).background(Color(0xFF101015)),
        ) {
            // With no channel focused, the preview box shows only a hint, and no channel details
            // are drawn below it.
            if (canal == null) {
                Column(
                    Modifier.align(Alignment.Center),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Icon(Iconos.canales, null, Modifier.size(38.dp),
                        tint = tenue.copy(alpha = 0.5f))
                    Spacer(Modifier.height(10.dp))
                    Text("Muévete por la lista para ver una previa",
                        color = tenue, fontSize = 12.sp)
                }
            } else {
                // The video is drawn first. While the channel is not yet live, FondoDeCanal is
                // layered over it, hiding the player surface until playback starts.
                if (player != null) VentanaVideo(player, canal.id, enVivo, Modifier.fillMaxSize())
                if (!enVivo) FondoDeCanal(canal, Modifier.fillMaxSize())
                Box(Modifier.align(Alignment.TopStart).padding(10.dp)) {
                    if (enVivo) ChipDirecto()
                    else Insignia("CONECTANDO…", Color.Black.copy(alpha = 0.55f), tenue)
                }
            }
        }

        if (canal != null) {
            // The parsed title depends only on the cleaned name, so it is recomputed only when
            // that name changes.
            val rotulo = remember(canal.nombreLimpio) { Rotulos.de(canal.nombreLimpio) }
            val pais = almacen.catalogo?.pais(canal)
            Spacer(Modifier.height(13.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(rotulo.nombre, color = Color.White, fontSize = 24.sp,
                    fontWeight = FontWeight.Black, letterSpacing = (-0.7).sp,
                    maxLines = 1, overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f, fill = true))
                Spacer(Modifier.width(14.dp))
                Boton("Ver en directo", Iconos.reproducir, true, aPantallaCompleta)
                Spacer(Modifier.width(9.dp))
                // Read from almacen on every recomposition. The button's icon, label and tint all
                // follow from this single check.
                val fav = almacen.favoritos.contains(canal.id)
                BotonIcono(
                    icono = if (fav) Iconos.favorito else Iconos.favoritoVacio,
                    texto = if (fav) "Quitar de favoritos" else "Guardar en favoritos",
                    tinte = if (fav) acento else Color.White,
                    onClick = { almacen.alternarFavorito(canal) },
                )
            }
            Spacer(Modifier.height(9.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                InsigniasDe(canal, almacen.nuevos.contains(canal.id))
                Bandera(pais, 18.dp)
                Spacer(Modifier.width(8.dp))
                Text(
                    listOfNotNull(pais?.nombre, almacen.catalogo?.categoria(canal))
                        .joinToString("  ·  "),
                    color = tenue, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis,
                )
            }
            Spacer(Modifier.height(11.dp))
            // The first guide entry is treated as the current programme and the second as the next
            // one. An empty list shows "Sin guía", including during the 350 ms fetch delay after a
            // focus change.
            val ahora = programas.firstOrNull()
            if (ahora != null) {
                Text(ahora.titulo, color = Color.White, fontSize = 16.sp,
                    fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Spacer(Modifier.height(6.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(ahora.horario, color = acento, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.width(10.dp))
                    // Progress is recomputed when the programme changes and every 20 s while it
                    // stays on screen.
                    val avance = avanceVivo(ahora)
                    Box(Modifier.weight(1f, fill = true).height(3.dp)
                        .clip(RoundedCornerShape(2.dp)).background(Color.White.copy(alpha = 0.13f))) {
                        // avanceVivo's value is used as the fill fraction. For example, 0.25 fills
                        // a quarter of the track. A null value leaves the track empty.
                        if (avance != null) Box(Modifier.fillMaxWidth(avance).fillMaxHeight().background(acento))
                    }
                }
                if (ahora.descripcion.isNotBlank()) {
                    Spacer(Modifier.height(7.dp))
                    Text(ahora.descripcion, color = tenue, fontSize = 12.sp,
                        maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
                programas.getOrNull(1)?.let {
                    Spacer(Modifier.height(6.dp))
                    Text("Después · ${it.horario}  ${it.titulo}",
                        color = tenue.copy(alpha = 0.7f), fontSize = 11.5.sp,
                        maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
            } else {
                Text("Sin guía para este canal", color = tenue.copy(alpha = 0.55f), fontSize = 12.sp)
            }
        }
    }
}

/** Logo mini para filas largas: iniciales sobre un fondo de color fijo por canal. */
@Composable
fun RotuloMini(texto: String) {
    // Initials come from the name split on spaces and punctuation, keeping only pieces that start
    // with a letter or digit. "La 1 HD" gives "L1", a single word like "Antena" gives "AN", and
    // nothing usable gives "TV".
    val inicial = remember(texto) {
        val partes = texto.split(' ', '.', '-', '|', '/').map { it.trim() }
            .filter { it.isNotEmpty() && it.first().isLetterOrDigit() }
        when {
            partes.isEmpty() -> "TV"
            partes.size == 1 -> partes[0].take(2).uppercase(Locale.ROOT)
            else -> (partes[0].take(1) + partes[1].take(1)).uppercase(Locale.ROOT)
        }
    }
    // The fold keeps the hash within 0..65535, and the same text always yields the same hue. For
    // example, "A" (code 65) gives 7*31+65 = 282, so the hue is 282.
    val hash = remember(texto) { texto.fold(7) { h, c -> (h * 31 + c.code) and 0xFFFF } }
    // The modulo keeps the hue in 0..359 degrees. Both gradient stops share this hue and differ
    // only in saturation and brightness.
    val tinte = (hash % 360).toFloat()
    Box(
        Modifier.fillMaxSize().background(
            Brush.linearGradient(listOf(
                Color.hsv(tinte, 0.55f, 0.46f),
                Color.hsv(tinte, 0.70f, 0.24f),
            )),
        ),
        contentAlignment = Alignment.Center,
    ) {
        Text(inicial, color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Black)
    }
}

/**
 * Country picker: a fixed four-column grid built from almacen.indicePaises. Each country's ISO
 * code is its grid key, so every code must be unique.
 */
@Composable
fun SelectorPais(almacen: Almacen, elegir: (Pais) -> Unit) {
    val paises = almacen.indicePaises
    Column(Modifier.fillMaxSize().background(fondo)) {
        Cabecera("Elige país", "${paises.size} con canales · el elegido manda en Inicio, Canales y Guía")
        LazyVerticalGrid(
            columns = GridCells.Fixed(4),
            contentPadding = PaddingValues(start = 34.dp, end = margenTV, bottom = margenTV),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            items(paises.size, key = { paises[it].first.iso }) { i ->
                SelectorPaisItem(paises, elegir)(this, i)
            }
        }
    }
}

/** Teclado en pantalla + resultados.
 *  Sin búsqueda todavía enseña los recientes y lo primero del país. */
@Composable
fun Buscador(almacen: Almacen, pais: Pais?, abrir: (Canal) -> Unit) {
    // The query lives only in this screen. The keyboard callbacks and the rows that receive q are
    // the only writers.
    val q = remember { mutableStateOf("") }
    val teclaRaiz = remember { FocusRequester() }
    // el foco arranca en el teclado
    LaunchedEffect(Unit) {
        // Any exception from requestFocus is swallowed, so the screen still opens even if the
        // keyboard cannot take focus yet.
        runCatching { teclaRaiz.requestFocus() }
    }
    val texto = q.value
    val catalogo = almacen.catalogo
    // Searched again on every keystroke and whenever the catalogue changes.
    val resultados = remember(texto, catalogo) { almacen.buscar(texto) }
    // lo primero del país es el escaparate de cuando aún no has escrito nada
    val catalogoActual = almacen.catalogo
    // The suggestions are the first 12 channels of the chosen country, or of espana() when no
    // country is set. They do not depend on the query.
    val sugeridos = remember(catalogoActual, pais) {
        almacen.canales(pais ?: almacen.espana()).take(12)
    }

    Column(Modifier.fillMaxSize().background(fondo)) {
        // The subtitle switches to a match count once the raw text reaches 2 characters.
        Cabecera(
            "Buscar",
            if (texto.length < 2) "escribe con el mando; desde 2 letras ya filtra"
            else "${resultados.size} canales con «$texto»",
        )
        Row(
            Modifier.fillMaxWidth().weight(1f)
                .padding(start = 34.dp, end = margenTV, bottom = margenTV),
        ) {
            Column(Modifier.width(320.dp)) {
                Row(
                    Modifier.fillMaxWidth().height(48.dp)
                        .clip(RoundedCornerShape(9.dp)).background(Color.White.copy(alpha = 0.07f))
                        .border(2.dp, acento, RoundedCornerShape(9.dp))
                        .padding(horizontal = 13.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(Iconos.buscar, null, Modifier.size(17.dp), tint = tenue)
                    Spacer(Modifier.width(10.dp))
                    Text(
                        if (texto.isBlank()) "…" else texto,
                        color = if (texto.isBlank()) tenue.copy(alpha = 0.5f) else Color.White,
                        fontSize = 18.sp, fontWeight = FontWeight.Bold,
                        maxLines = 1, overflow = TextOverflow.Ellipsis,
                    )
                }
                Spacer(Modifier.height(12.dp))
                TecladoPantalla(
                    modifier = Modifier.focusRequester(teclaRaiz),
                    letra = { l -> if (q.value.length < 28) q.value = q.value + l },
                    borrar = { q.value = q.value.dropLast(1) },
                    vaciar = { q.value = "" },
                )
            }
            Spacer(Modifier.width(26.dp))
            Box(Modifier.weight(1f).fillMaxHeight()) {
            // Spaces are trimmed before the 2-letter check. For example, "a " has trimmed length 1
            // and still shows the suggestions.
            if (texto.trim().length < 2) {
                // sin búsqueda: recientes y lo primero del país
                LazyColumn {
                    // The recent-channels heading and row appear only when there are recent
                    // channels. The country suggestions always follow.
                    if (almacen.recientes.isNotEmpty()) {
                        item { Rotulo("RECIENTES") }
                        item { FilasRecientesItem(almacen, q)(this) }
                        item { Spacer(Modifier.height(18.dp)) }
                    }
                    item { Rotulo("LO QUE MANDA EN TU PAÍS") }
                    items(sugeridos.size, key = { sugeridos[it].id }) { i ->
                        BuscadorItemContenido(sugeridos, almacen, abrir, q)(this, i)
                    }
                }
            } else if (resultados.isEmpty()) {
                // This message appears only when a query of at least 2 trimmed letters matches
                // nothing.
                Column(Modifier.align(Alignment.TopStart).padding(top = 20.dp)) {
                    Text("Ningún canal se llama así", color = Color.White,
                        fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(6.dp))
                    Text("Prueba con menos letras: el proveedor escribe los nombres a su manera.",
                        color = tenue, fontSize = 12.5.sp)
                }
            } else {
                LazyColumn {
                    items(resultados.size, key = { resultados[it].id }) { i ->
                        // Al abrir se recuerda la búsqueda (RecordarYAbrir).
                        BuscadorItemContenido(resultados, almacen, abrir, q)(this, i)
                    }
                }
            }
            } // caja de resultados
        }
    }
}
