package com.evvera.canales

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.abs

val fondo = Color(0xFF0D0D10)

val acento = Color(0xFF1C7AFF)

val tenue = Color(0xFF9A9AA6)

// Margen de seguridad del televisor (overscan).
val margenTV = 48.dp

// El "router": alterna entre el panel principal (menú + sección) y el reproductor.
@Composable
fun AppCanales(almacen: Almacen) {
    MaterialTheme(colorScheme = darkColorScheme(primary = acento, background = fondo)) {
        Surface(Modifier.fillMaxSize(), color = fondo) {
            // These are plain remember, not rememberSaveable, so section, view, country and
            // filters reset if the composition is recreated.
            var seccion by remember { mutableStateOf(Seccion.INICIO) }
            // The view is matched by literal string, so "principal" and "paises" must be spelled
            // the same everywhere.
            var vista by remember { mutableStateOf("principal") } // principal | paises
            var viendo by remember { mutableStateOf<Canal?>(null) }
            // El país activo es GLOBAL: se escoge en "Canales" y define también la Guía,
            // para no tener que elegirlo dos veces. Por defecto, España.
            var pais by remember { mutableStateOf<Pais?>(null) }
            // Filtros compartidos: solo 4K y género. Nacen vacíos.
            var solo4K by remember { mutableStateOf(false) }
            var genero by remember { mutableStateOf<Genero?>(null) }

            // Solo mientras el usuario no haya escogido. Después el país es suyo.
            LaunchedEffect(almacen.indicePaises) {
                // This only fills pais while it is still null, so a later change to indicePaises
                // never overrides a country the user chose. It prefers "ES", then the first entry.
                // On an empty index pais stays null.
                if (pais == null) {
                    pais = almacen.indicePaises.firstOrNull { it.first.iso == "ES" }?.first
                        ?: almacen.indicePaises.firstOrNull()?.first
                }
            }

            // While a channel is playing, the player replaces every other screen, including the
            // load state, and no section BackHandler is registered. Clearing viendo returns to the
            // section and view that were open, because that state is kept.
            viendo?.let { Reproductor(almacen, it) { viendo = null }; return@Surface }

            // Which screen shows depends only on estado. Sections, the country selector and the
            // filters apply only once it is Listo.
            when (val est = almacen.estado) {
                is Estado.SinCuenta -> PantallaActivar(almacen)
                is Estado.Cargando -> PantallaCarga(est.que)
                is Estado.Fallo ->
                    Centro("No se pudo cargar", est.msg) { almacen.refrescar() }
                is Estado.Listo -> {
                    // "Inicio" es la raíz: desde ahí ya no hay a dónde volver más atrás,
                    // y cualquier pantalla secundaria debe regresar a él (no cerrar la app
                    // de golpe). El selector de país, en cambio, vuelve a la sección donde estábamos.
                    fun volverAlInicio() {
                        seccion = Seccion.INICIO
                        vista = "principal"
                    }
                    if (vista == "paises") {
                        // Picking a section from the frame must also leave the "paises" view.
                        // Otherwise the selector would stay on screen under the new section.
                        Marco(seccion, { seccion = it; vista = "principal" }) {
                            // Changing country clears the genre filter and closes the selector.
                            SelectorPais(almacen, { pais = it; genero = null; vista = "principal" })
                        }
                        // Back from the selector returns to the section it was opened from, not to
                        // Inicio. The early return skips that section's own BackHandler, so only
                        // this one is active.
                        BackHandler { vista = "principal" }
                        return@Surface
                    }
                    when (seccion) {
                        // Inicio has no Marco and registers no BackHandler, so back here falls
                        // through to the system default.
                        Seccion.INICIO -> PantallaInicio(
                            almacen,
                            pais = pais,
                            genero = genero,
                            elegirGenero = { genero = it },
                            abrir = { viendo = it },
                            irA = { seccion = it },
                        )
                        Seccion.CANALES -> {
                            Marco(seccion, { seccion = it }) {
                                PantallaCanales(
                                    almacen,
                                    aPantallaCompleta = { viendo = it },
                                    aSelectorPais = { vista = "paises" },
                                    aBuscar = { seccion = Seccion.BUSCAR },
                                    pais = pais,
                                    solo4K = solo4K, alternar4K = { solo4K = !solo4K },
                                    genero = genero, alElegirGenero = { genero = it },
                                )
                            }
                            // This sets vista back to "principal" as well as the section, so
                            // Inicio is always shown plainly.
                            BackHandler { volverAlInicio() }
                        }
                        Seccion.GUIA -> {
                            Marco(seccion, { seccion = it }) {
                                PantallaGuia(
                                    almacen,
                                    pais = pais,
                                    genero = genero,
                                    elegirGenero = { genero = it },
                                    aSelectorPais = { vista = "paises" },
                                    abrir = { viendo = it },
                                )
                            }
                            BackHandler { volverAlInicio() }
                        }
                        Seccion.BUSCAR -> {
                            Marco(seccion, { seccion = it }) {
                                Buscador(almacen, pais) { viendo = it }
                            }
                            BackHandler { volverAlInicio() }
                        }
                        Seccion.FAVORITOS -> {
                            Marco(seccion, { seccion = it }) { PantallaFavoritos(almacen) { viendo = it } }
                            BackHandler { volverAlInicio() }
                        }
                        Seccion.AJUSTES -> {
                            Marco(seccion, { seccion = it }) {
                                PantallaAjustes(almacen, pais) { vista = "paises" }
                            }
                            BackHandler { volverAlInicio() }
                        }
                    }
                }
            }
        }
    }
}

@Composable
fun Centro(titulo: String, detalle: String, onClick: (() -> Unit)? = null) {
    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(titulo, color = Color.White, fontSize = 26.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(10.dp))
        Text(detalle, color = tenue, modifier = Modifier.padding(horizontal = 60.dp), textAlign = TextAlign.Center)
        // The retry button and its spacer only appear when a callback is given.
        if (onClick != null) { Spacer(Modifier.height(20.dp)); Button(onClick) { Text("Reintentar") } }
    }
}

// --- Pantalla de carga -----------------------------------------------------

/**
 * Pantalla de carga con personalidad: fondo oscuro con un halo de luz azul que late en el
 * centro, el logotipo brillando con un destello que lo recorre, y una barra animada en bucle
 * con un brillo deslizándose por el borde de avance.
 */
@Composable
fun PantallaCarga(que: String) {
    val infinito = rememberInfiniteTransition(label = "carga")
    // Un destello que recorre el logotipo de lado a lado, en bucle suave.
    val destello by infinito.animateFloat(
        initialValue = -0.45f, targetValue = 1.45f,
        animationSpec = infiniteRepeatable(tween(2200, easing = LinearEasing)),
        label = "barrido",
    )
    // Un latido del halo: el centro respira despacio.
    val latido by infinito.animateFloat(
        initialValue = 0.82f, targetValue = 1.12f,
        animationSpec = infiniteRepeatable(
            tween(1500, easing = FastOutSlowInEasing), RepeatMode.Reverse),
        label = "latido",
    )
    // El avance de la barra: de 0 a 1, repetido en bucle.
    val avance by infinito.animateFloat(
        initialValue = 0f, targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(1600, easing = FastOutSlowInEasing)),
        label = "avance",
    )

    Box(
        modifier = Modifier.fillMaxSize().background(fondo),
        contentAlignment = Alignment.Center,
    ) {
        // Halo de luz tras el logotipo (un círculo difuminado que late).
        Box(
            modifier = Modifier
                .size(460.dp)
                .graphicsLayer {
                    // latido is read inside the graphicsLayer block. Each frame only updates the
                    // layer and does not recompose. The halo scales between 0.82 and 1.12, about
                    // 377 to 515 dp, and runs back and forth.
                    scaleX = latido; scaleY = latido; alpha = 0.30f
                }
                .background(
                    Brush.radialGradient(
                        listOf(acento.copy(alpha = 0.55f), Color.Transparent),
                    ),
                ),
        )

        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
            // El logotipo, con un destello de luz que lo recorre. La silueta se mantiene
            // nítida en todo momento — solo la luz viaja.
            Image(
                painter = painterResource(R.drawable.logo_valcatv),
                contentDescription = "ValcaTV",
                modifier = Modifier
                    .width(320.dp)
                    .graphicsLayer {
                        // La logo se "enciende" al pasar el destello.
                        val f = (1f - abs(destello - 0.5f)) // pico al cruzar el centro
                        // f = 1 - |destello - 0.5|. destello runs from -0.45 to 1.45, so f runs
                        // from 0.05 to 1. Alpha therefore goes from about 0.57 at the ends of the
                        // sweep to 1.0 when destello is 0.5.
                        alpha = 0.55f + 0.45f * f
                    },
            )

            Spacer(Modifier.height(38.dp))

            // Barra de progreso con brillo deslizante.
            Box(
                modifier = Modifier
                    .width(300.dp)
                    .height(3.dp)
                    .clip(RoundedCornerShape(2.dp))
                    .background(Color.White.copy(alpha = 0.10f)),
            ) {
                // avance is a width fraction from 0 to 1. With no reverse mode, the bar jumps back
                // to empty and fills again on each 1600 ms cycle.
                Box(
                    modifier = Modifier
                        .fillMaxHeight()
                        .fillMaxWidth(avance)
                        .background(
                            Brush.horizontalGradient(
                                listOf(Color.Transparent, acento, Color.White),
                            ),
                        ),
                )
            }

            Spacer(Modifier.height(16.dp))
            Text(que, color = Color.White.copy(alpha = 0.92f), fontSize = 15.sp, fontWeight = FontWeight.Medium)
            Spacer(Modifier.height(4.dp))
            Text("La primera vez tarda: son 20.000 canales.", color = tenue, fontSize = 12.sp)
        }
    }
}
