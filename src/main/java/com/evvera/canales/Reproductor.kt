/*
 * Shows one channel full screen on a TV. The screen builds an ExoPlayer that keeps a back buffer,
 * loads the channel's live URL from the account and fetches a short programme guide. It overlays
 * an info card (FichaCanal) and a control bar (BarraReproductor) that appear on a key press and
 * hide after about five seconds with no keys. The error, connecting and playing flags are passed
 * as MutableState holders to ReproductorListener, which is registered on the player. While the
 * controls are visible, a polling loop copies the position and duration and decides between live
 * and rewound. Focus moves between the bar's play button and the root Box as the controls come and
 * go.
 */
package com.evvera.canales

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.SeekParameters
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import kotlinx.coroutines.delay

@Composable
fun Reproductor(almacen: Almacen, canal: Canal, atras: () -> Unit) {
    val ctx = LocalContext.current
    // Kept as a holder and not only delegated, so the same MutableState can be handed to
    // ReproductorListener; the UI reads it through error.
    val errorEstado = remember { mutableStateOf<String?>(null) }
    val error by errorEstado
    val conectandoEstado = remember { mutableStateOf(true) }
    val conectando by conectandoEstado
    // true = en el directo.  false = rebobinado.
    var enDirecto by remember { mutableStateOf(true) }
    val reproduciendoEstado = remember { mutableStateOf(true) }
    val reproduciendo by reproduciendoEstado
    // Position and duration are in milliseconds and change only inside the polling loop, so they
    // stay frozen while the controls are hidden.
    var posicion by remember { mutableLongStateOf(0L) }
    var duracion by remember { mutableLongStateOf(0L) }
    // Stays empty until epgCorto returns, and it is not cleared when canal.id changes.
    var guia by remember { mutableStateOf(emptyList<Programa>()) }
    // Los controles nunca viven para siempre: aparecen con una tecla y se van
    // solos.
    var controles by remember { mutableStateOf(true) }
    // Timestamp of the last key-down; as a key of the hide effect, each new key restarts the
    // five-second countdown.
    var ultimaTecla by remember { mutableLongStateOf(System.currentTimeMillis()) }
    val focoBarra = remember { FocusRequester() }
    val focoRaiz  = remember { FocusRequester() }

    // remember has no key, so a change of channel reuses this same player and only swaps its media
    // item.
    val player = remember {
        // Búfer de atrás para poder rebobinar.
        val carga = DefaultLoadControl.Builder()
            .setBackBuffer(60_000, true)
            .setBufferDurationsMs(15_000, 60_000, 2_500, 5_000)
            .build()
        ExoPlayer.Builder(ctx).setLoadControl(carga).build().apply {
            // Seeks snap to the nearest sync frame, which makes the ±10 s jumps quick but not
            // exact.
            setSeekParameters(SeekParameters.CLOSEST_SYNC)
        }
    }

    // The key is the remembered player, so the listener is added once; PlayerDisposable is the
    // result DisposableEffect runs when the screen leaves composition.
    DisposableEffect(player) {
        val oyente = ReproductorListener(almacen, errorEstado, conectandoEstado, reproduciendoEstado)
        player.addListener(oyente)
        PlayerDisposable(player, oyente)
    }

    // If there is no account or no URL, the effect returns and the player stays without media.
    LaunchedEffect(canal.id) {
        val url = almacen.cuenta?.urlDirecto(canal.id) ?: return@LaunchedEffect
        player.setMediaItem(MediaItem.fromUri(url))
        player.prepare()
        player.playWhenReady = true
    }

    // Runs as its own effect, so a slow guide request never holds back the start of playback.
    LaunchedEffect(canal.id) {
        almacen.cuenta?.let { guia = Xtream(it).epgCorto(canal.id) }
    }

    // Progreso. También decide si seguimos en directo o ya estamos atrás.
    LaunchedEffect(controles) {
        // The loop restarts each time controles changes and ends as soon as it turns false.
        while (controles) {
            posicion = player.currentPosition.coerceAtLeast(0)
            duracion = player.duration.coerceAtLeast(0)
            // En directo si no se reproduce, no hay duración o faltan menos de
            // 12 s para el final del búfer.
            enDirecto = !player.isPlaying || duracion <= 0 || (duracion - posicion) < 12_000
            delay(500)
        }
    }

    // requestFocus throws if its requester is not attached to a node; runCatching drops that error
    // so the app does not crash.
    LaunchedEffect(controles) { runCatching { if (controles) focoBarra.requestFocus() else focoRaiz.requestFocus() } }

    // La tecla que despierta los controles se consume y no pulsa nada.
    val alTeclear: (KeyEvent) -> Boolean = { ev ->
        if (ev.type == KeyEventType.KeyDown) {
            // With the controls hidden, the first OK press only shows them and is consumed. A
            // second press while they are visible reaches the focused button, and key-ups are
            // never consumed.
            val estabanDormidos = !controles
            controles = true
            ultimaTecla = System.currentTimeMillis()
            estabanDormidos          // true = consumida (no entra a los botones)
        } else false
    }
    // Se ocultan tras unos 5 s sin teclas.
    LaunchedEffect(ultimaTecla, controles) {
        // A new key changes ultimaTecla, which cancels the pending delay and starts a fresh one.
        if (!controles) return@LaunchedEffect
        delay(5_000)
        // The 4900 ms threshold, a little under the 5000 ms delay, allows for timing jitter so the
        // hide is not skipped.
        if (System.currentTimeMillis() - ultimaTecla >= 4_900) controles = false
    }

    // The root is focusable through focoRaiz, so keys still arrive here when the bar, and with it
    // focoBarra, is not composed.
    Box(Modifier.fillMaxSize().background(Color.Black)
        // onPreviewKeyEvent ve las teclas antes que los hijos con foco.
        .onPreviewKeyEvent(alTeclear)
        .focusRequester(focoRaiz)
        .focusable()) {
        AndroidView(
            factory = { c -> PlayerView(c).apply {
                // The built-in controller is turned off because this screen draws its own; FIT
                // shows the whole frame, with black bars if needed.
                this.player = player; useController = false; resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT } },
            modifier = Modifier.fillMaxSize())

        // An error takes priority over the connecting message; else Unit gives the elvis
        // expression a value when neither applies.
        error?.let {
            Column(Modifier.align(Alignment.Center).padding(40.dp),
                horizontalAlignment = Alignment.CenterHorizontally) {
                Text("No se ve este canal", color = Color.White, fontSize = 24.sp,
                    fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(10.dp))
                Text(it, color = tenue, fontSize = 15.sp)
            }
        } ?: if (conectando) {
            Column(Modifier.align(Alignment.Center),
                horizontalAlignment = Alignment.CenterHorizontally) {
                Text("Conectando con ${Rotulos.de(canal.nombreLimpio).nombre}…",
                    color = Color.White, fontSize = 16.sp)
            }
        } else Unit

        // Both overlays leave composition when the controls hide, which is why focus then goes
        // back to the root.
        if (controles) {
            FichaCanal(almacen, canal, guia, Modifier.align(Alignment.TopStart))
            BarraReproductor(almacen, canal, player, reproduciendo, enDirecto, posicion,
                duracion, focoBarra, atras, Modifier.align(Alignment.BottomStart))
        }
    }
    // El retroceso de Android vuelve a la lista.
    BackHandler { atras() }
}

@Composable
private fun FichaCanal(almacen: Almacen, canal: Canal, guia: List<Programa>, modifier: Modifier = Modifier) {
    // Recomputed only when nombreLimpio changes.
    val rotulo = remember(canal.nombreLimpio) { Rotulos.de(canal.nombreLimpio) }
    // This is null when there is no catalogue, and Bandera receives that null.
    val pais = almacen.catalogo?.pais(canal)
    Row(modifier.fillMaxWidth()
        .background(Brush.verticalGradient(listOf(Color.Black.copy(0.8f), Color.Transparent)))
        .padding(start = margenTV, end = margenTV, top = 26.dp, bottom = 50.dp),
        verticalAlignment = Alignment.Top) {
        LogoCanal(canal, 62.dp, 9.dp)
        Spacer(Modifier.width(16.dp))
        Column(Modifier.weight(1f)) {
            Text(rotulo.nombre, color = Color.White, fontSize = 24.sp,
                fontWeight = FontWeight.Black, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Spacer(Modifier.height(7.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                InsigniasDe(canal, canal.id in almacen.nuevos)
                Bandera(pais, 18.dp); Spacer(Modifier.width(8.dp))
                // listOfNotNull drops missing parts, so a country with no category shows just its
                // name with no separator.
                Text(listOfNotNull(pais?.nombre, almacen.catalogo?.categoria(canal))
                        .joinToString("  ·  "),
                    color = tenue, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            // Primer programa de la guía.
            guia.firstOrNull()?.let {
                Spacer(Modifier.height(9.dp))
                Text(it.titulo, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold,
                    maxLines = 1, overflow = TextOverflow.Ellipsis)
                // Blank times or descriptions are dropped the same way before the two are joined.
                Text(listOfNotNull(it.horario.takeIf { h -> h.isNotBlank() },
                        it.descripcion.takeIf { d -> d.isNotBlank() }).joinToString("  ·  "),
                    color = tenue, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
    }
}

@Composable
private fun BarraReproductor(
    almacen: Almacen, canal: Canal, player: ExoPlayer,
    reproduciendo: Boolean, enDirecto: Boolean,
    posicion: Long, duracion: Long, focoBarra: FocusRequester,
    atras: () -> Unit, modifier: Modifier = Modifier,
) {
    Column(modifier.fillMaxWidth()
        .background(Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(0.88f))))
        .padding(start = margenTV, end = margenTV, top = 60.dp, bottom = 30.dp)) {

        // La barra de tiempo y los segundos que faltan hasta el final del búfer.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(if (enDirecto) "EN DIRECTO" else "REBOBINADO",
                color = if (enDirecto) Color(0xFFE23636) else Color(0xFFFFB020),
                fontSize = 10.sp, fontWeight = FontWeight.Black, letterSpacing = 0.5.sp)
            Spacer(Modifier.width(12.dp))
            Box(Modifier.weight(1f).height(4.dp).clip(RoundedCornerShape(2.dp))
                .background(Color.White.copy(0.18f))) {
                // Fraction of the bar to fill: position 45000 of 60000 gives 0.75; with no known
                // duration the bar is full.
                val f = if (duracion > 0) (posicion.toFloat() / duracion).coerceIn(0f, 1f) else 1f
                Box(Modifier.fillMaxHeight().fillMaxWidth(f).background(acento))
            }
            Spacer(Modifier.width(12.dp))
            // Integer division truncates: 60000 − 45500 = 14500 gives "−14 s".
            Text(if (duracion > 0) "−${((duracion - posicion) / 1000).coerceAtLeast(0)} s"
                 else "en vivo", color = tenue, fontSize = 11.sp)
        }
        Spacer(Modifier.height(16.dp))

        Row(verticalAlignment = Alignment.CenterVertically) {
            BotonIcono(Iconos.rebobinar, "Atrás 10 segundos", 42.dp) {
                // The seek is clamped at 0 so it cannot go before the start of the buffer.
                player.seekTo((player.currentPosition - 10_000).coerceAtLeast(0))
            }
            Spacer(Modifier.width(10.dp))
            // Wrapping the play/pause button gives it focus each time the controls appear.
            Box(Modifier.focusRequester(focoBarra)) {
                BotonIcono(
                    if (reproduciendo) Iconos.pausa else Iconos.reproducir,
                    if (reproduciendo) "Pausa" else "Seguir", 52.dp
                ) { if (reproduciendo) player.pause() else player.play() }
            }
            Spacer(Modifier.width(10.dp))
            BotonIcono(Iconos.adelantar, "Adelante 10 segundos", 42.dp) {
                // When the duration is not known it comes back as zero or negative; then the
                // forward seek is not clamped.
                val dur = player.duration
                player.seekTo((player.currentPosition + 10_000)
                    .let { if (dur > 0) it.coerceAtMost(dur) else it })
            }

            Spacer(Modifier.width(22.dp))
            // Shown only when rewound, since at the live edge it would do nothing.
            if (!enDirecto) {
                Boton("Volver al directo", Iconos.enDirecto) {
                    // Seeks to the default position and then plays, so it also resumes if paused.
                    player.seekToDefaultPosition(); player.play()
                }
                Spacer(Modifier.width(12.dp))
            }

            Spacer(Modifier.weight(1f))
            // Read during composition; alternarFavorito changes almacen, and the icon follows on
            // the next recomposition.
            val fav = canal.id in almacen.favoritos
            BotonIcono(if (fav) Iconos.favorito else Iconos.favoritoVacio,
                if (fav) "Quitar de favoritos" else "Guardar en favoritos",
                42.dp, if (fav) acento else Color.White) { almacen.alternarFavorito(canal) }
            Spacer(Modifier.width(10.dp))
            BotonIcono(Iconos.volver, "Volver a la lista", 42.dp) { atras() }
        }
    }
}
