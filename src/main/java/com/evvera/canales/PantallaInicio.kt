/*
 * Builds the home screen: a sidebar plus a scrolling column that features up to 14 channels and
 * previews one of them in a single player that starts muted. Effects cooperate through shared
 * state. A preload loop walks the featured channels until one gets focus. The protagonist is the
 * focused channel, else the one being preloaded, else the first. A playback effect reopens the
 * player whenever the protagonist or its retry counter changes. The state holders go to
 * ContenidoPantallaInicio, which builds the list content.
 */
package com.evvera.canales

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer

@Composable
fun PantallaInicio(
    almacen: Almacen,
    pais: Pais?,
    genero: Genero?,
    elegirGenero: (Genero?) -> Unit,
    abrir: (Canal) -> Unit,
    irA: (Seccion) -> Unit
) {
    val contexto = LocalContext.current
    // Each state is kept both as a MutableState object and as a delegated var, so the object can
    // be passed to other functions while this one reads and writes through the var.
    val enfocadoEstado = remember { mutableStateOf<Canal?>(null) }
    var enfocado by enfocadoEstado
    val guiaEstado = remember { mutableStateOf<Map<Int, Programa>>(emptyMap()) }
    var guia by guiaEstado
    val horaEstado = remember { mutableStateOf("") }
    var hora by horaEstado
    val enVivoEstado = remember { mutableStateOf(false) }
    var enVivo by enVivoEstado
    // true mientras el foco está en una tarjeta de las filas (no en el héroe).
    val enTarjeta = remember { mutableStateOf(false) }
    // The player starts muted; volume then follows enVivo.
    val reproductor = remember {
        // Built once per screen instance and released by the DisposableEffect below; the same
        // instance is handed to the list content.
        ExoPlayer.Builder(contexto).build().apply {
            volume = 0f
        }
    }
    val primerElemento = remember { FocusRequester() }
    // Releases the player when this screen leaves composition.
    DisposableEffect(Unit) { onDispose { reproductor.release() } }
    LaunchedEffect(enVivo) { reproductor.volume = if (enVivo) 1f else 0f }

    LaunchedEffect(Unit) { Fotogramas.cargarIndice(contexto) }
    // Reloj en vivo: se actualiza cada 20 s.
    LaunchedEffect(Unit) {
        // The formatter is created inside this coroutine and used only there.
        val f = java.text.SimpleDateFormat("HH:mm", java.util.Locale.getDefault())
        // The loop ends only when the effect is cancelled as the screen leaves composition. With
        // minute resolution, the clock can lag by up to 20 s.
        while (true) {
            hora = f.format(java.util.Date())
            kotlinx.coroutines.delay(20_000)
        }
    }

    val catalogo = almacen.catalogo

    // Recomputed only when the catalog, country or genre changes. Example: 30 matching channels
    // give 14 here, 8 featured, and a guide lookup for 6.
    val listaDisponibles = remember(catalogo, pais, genero) {
        when {
            // Global genres ignore the country; otherwise a missing country falls back to
            // almacen.espana().
            genero != null && Generos.esGlobal(genero.id) -> almacen.canales(genero)
            genero != null -> almacen.canales(pais ?: almacen.espana(), genero)
            else -> almacen.canales(pais ?: almacen.espana())
        }.take(14)
    }
    val destacados = remember(listaDisponibles) { listaDisponibles.take(8) }

    // EPG corto (Xtream) de los 6 primeros destacados: una llamada por canal; la guía
    // se publica tras cada canal, haya dado programa o no.
    val idsDestacados = destacados.map { it.id }
    // Restarts only when the list of featured ids changes, not on every recomposition.
    LaunchedEffect(idsDestacados) {
        // Without an account the effect stops here, and guia keeps whatever it held.
        val cuenta = almacen.cuenta ?: return@LaunchedEffect
        val xt = Xtream(cuenta)
        val acc = HashMap<Int, Programa>()
        for (c in destacados.take(6)) {
            // A failed guide call for one channel is swallowed, so the remaining channels are
            // still fetched.
            runCatching {
                // Only the first entry of each channel's short guide is kept.
                val pr = xt.epgCorto(c.id).firstOrNull()
                if (pr != null) acc[c.id] = pr
            }
            // A fresh copy is published after each channel, so later writes to acc never touch the
            // map already in state, and partial results show up one channel at a time.
            guia = HashMap(acc)
        }
    }

    // Precarga en cadena: uno a uno, los destacados sin fotograma (hasta 11 s cada uno).
    // Se detiene en cuanto hay un canal enfocado.
    var precargando by remember { mutableStateOf<Canal?>(null) }
    // Shares the featured-id key with the guide effect, so a new featured list restarts both.
    LaunchedEffect(idsDestacados) {
        precargando = null
        for (c in destacados) {
            // enfocado is read on each pass, so focusing any channel ends the preload after the
            // current wait.
            if (enfocado != null) break
            if (!Fotogramas.hay(contexto, c.id)) {
                // Until it is cleared, this channel becomes the protagonist whenever nothing is
                // focused, which restarts playback on it.
                precargando = c
                // A timeout returns null: the channel is logged and the loop moves to the next
                // one.
                val ok = kotlinx.coroutines.withTimeoutOrNull(11_000) { esperarFotogramas(c) }
                if (ok == null) android.util.Log.i("ValcaTV", "sin fotograma de ${c.nombreLimpio} (no emite)")
            }
        }
        // Cleared on every exit from the loop, so the protagonist falls back to the focused
        // channel or the first in the list.
        precargando = null
        android.util.Log.i("ValcaTV", "precarga terminada")
    }

    // Protagonista: el enfocado; si no, el que se está precargando o el primero.
    val protagonista = enfocado ?: precargando ?: listaDisponibles.firstOrNull()
    // Focus on any card wins. With none, a channel under preload wins; otherwise it is the first
    // available channel, or null for an empty list, which leaves the player stopped.
    val idProtagonista = protagonista?.id

    // Reproducción con espera y reintento: arranca 1,5 s después de cambiar de
    // protagonista; tras un error vuelve a intentarlo a los 3 s.
    val intentoEstado = remember(idProtagonista) { mutableStateOf(0) }
    // remember keyed on the id gives each new protagonist a fresh counter at 0, so its first
    // attempt uses the short delay.
    val intento by intentoEstado
    // Keyed on the protagonist's counter, so the listener always writes the current one.
    DisposableEffect(reproductor, intentoEstado) {
        // On error it mutes (enVivo = false) and moves intento to 1; changing intento restarts the
        // playback effect below, which then waits 3 s before reopening.
        val oyente = OyenteReproductor(enVivoEstado, intentoEstado)
        reproductor.addListener(oyente)
        // Its result is this effect's disposal, run when the player or the counter object changes
        // or the screen leaves.
        RetirarOyente(reproductor, oyente)
    }
    LaunchedEffect(idProtagonista, intento) {
        // Stops and clears right away, so the previous channel doesn't keep playing during the
        // delay.
        enVivo = false
        reproductor.stop(); reproductor.clearMediaItems()
        val c = protagonista ?: return@LaunchedEffect
        kotlinx.coroutines.delay(if (intento == 0) 1_500L else 3_000L)
        // The address is read after the delay. With no account nothing is opened and the player
        // stays stopped.
        val url = almacen.cuenta?.urlDirecto(c.id) ?: return@LaunchedEffect
        android.util.Log.i("ValcaTV", "abriendo ${c.nombreLimpio} (id=${c.id}) intento=$intento")
        reproductor.setMediaItem(MediaItem.fromUri(url))
        reproductor.prepare()
        reproductor.playWhenReady = true
    }

    // Keyed on the boolean, so it runs at start and when the list goes from empty to non-empty,
    // not on every new list.
    LaunchedEffect(listaDisponibles.isNotEmpty()) {
        // requestFocus throws if the requester isn't attached yet, hence runCatching.
        if (listaDisponibles.isNotEmpty()) runCatching { primerElemento.requestFocus() }
    }

    Row(
        modifier = Modifier.fillMaxSize().background(fondo),
    ) {
        // The sidebar marks INICIO as selected and forwards any section choice to irA.
        BarraLateral(Seccion.INICIO) { irA(it) }
        Box(modifier = Modifier.weight(1f).fillMaxHeight()) {
        val listaInicio = androidx.compose.foundation.lazy.rememberLazyListState()
        // Al haber datos, la lista vuelve a su primer elemento.
        LaunchedEffect(listaDisponibles.isNotEmpty()) {
            if (listaDisponibles.isNotEmpty()) {
                kotlinx.coroutines.delay(120)
                listaInicio.scrollToItem(0)
            }
        }
        // enfocadoEstado is handed only to this content, so the focus changes that pick the
        // protagonist and stop the preload all arrive from it.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = listaInicio,
            contentPadding = PaddingValues(bottom = 26.dp),
            // Héroe, aviso, géneros, destacados y la fila en directo: ver pantallaInicioLista.
            content = ContenidoPantallaInicio(
                primerElemento, almacen, protagonista, destacados, reproductor, irA, abrir, guiaEstado,
                enTarjeta, enVivoEstado, horaEstado, pais, genero, elegirGenero, enfocadoEstado, listaDisponibles,
            ),
        )
        }
    }
}
