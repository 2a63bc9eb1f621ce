package com.evvera.canales

import android.content.Intent
import android.provider.Settings
import android.view.TextureView
import androidx.core.view.allViews
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToKeyAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToKey
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import android.os.Looper
import java.io.File
import java.time.Duration
import kotlinx.serialization.json.Json
import stubs.PanelXtream
import stubs.ServidorAccesos

/** Un trabajo de la app por prueba, desde MainActivity y contra los sustitutos de stubs/. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TrabajosTest {
    @get:Rule val regla = createEmptyComposeRule()

    private fun <T> abrir(intent: Intent = intentCuenta(), bloque: (ActivityScenario<MainActivity>) -> T) = abrirApp(intent, bloque)

    private fun sinCuenta(): Intent {
        ServidorAccesos.arrancar()
        return Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
    }

    /** El nodo pulsable con ese texto (o descripción). */
    private fun boton(texto: String): SemanticsNodeInteraction =
        regla.onAllNodes((hasText(texto) or hasContentDescription(texto)) and hasClickAction()).onFirst()

    private fun pulsar(texto: String) { boton(texto).performClick(); regla.waitForIdle() }

    private fun hay(texto: String) = regla.onAllNodesWithText(texto, substring = true).fetchSemanticsNodes().isNotEmpty()

    private fun peticiones(que: String) = synchronized(PanelXtream.peticiones) { PanelXtream.peticiones.count { que in it } }

    private fun ActivityScenario<MainActivity>.capturar(nombre: String) = onActivity { captura(it, nombre) }

    private fun alInicio() = regla.esperarTexto("Canales destacados", 60_000)

    private val json = Json { encodeDefaults = true }

    /** Adelanta los relojes de Robolectric y de Compose de 100 en 100 ms hasta que se cumpla [hecho]. */
    private fun avanzarHasta(hecho: () -> Boolean) = regla.waitUntil(20_000) {
        regla.mainClock.advanceTimeBy(100)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        hecho()
    }

    @Test fun sinCuentaPideActivar() {
        abrir(sinCuenta()) {
            regla.esperarTexto("Activa esta tele")
            it.capturar("activar")
        }
    }

    @Test fun activarTecleaOchoYMuestraLaNegativa() {
        abrir(sinCuenta()) {
            regla.esperarTexto("Activa esta tele")
            pulsar("A"); pulsar("B"); pulsar("Borrar")
            pulsar("Empezar de nuevo")
            "ABCDEFGH".forEach { c -> pulsar(c.toString()) }
            regla.esperarTexto("Código no válido")
            assertTrue(ServidorAccesos.peticiones.any { "/api/activar" in it })
            assertTrue(hay("Activa esta tele"))
        }
    }

    @Test fun cuentaDeArranqueDescargaYReusaElCatalogo() {
        val antes = peticiones("get_live_streams")
        abrir { alInicio() }
        assertEquals(antes + 1, peticiones("get_live_streams"))
        // Segundo arranque: el catálogo guardado sirve, no se vuelve a pedir.
        abrir { alInicio() }
        assertEquals(antes + 1, peticiones("get_live_streams"))
    }

    @Test fun claveMalaMuestraElFalloYReintenta() {
        abrir(intentCuenta("mala")) {
            regla.esperarTexto("No se pudo cargar")
            assertTrue(hay("rechaza"))
            val antes = peticiones("password=mala")
            pulsar("Reintentar")
            regla.waitUntil(20_000) { peticiones("password=mala") > antes }
            regla.esperarTexto("No se pudo cargar")
        }
    }

    @Test fun inicioConHeroeGenerosDestacadosYDirecto() {
        abrir {
            alInicio()
            regla.esperarTexto("LaLiga: Real Madrid")
            listOf("LA LIGA TV", "Todos", "Fútbol", "Ver en directo").forEach { t -> assertTrue(t, hay(t)) }
            it.capturar("inicio")
            // Más abajo, la fila en directo con lo que se emite en cada canal.
            regla.onAllNodes(hasScrollToKeyAction()).onFirst().performScrollToKey("titulo-directo")
            regla.esperarTexto("Ahora en directo")
            regla.esperarTexto("LaLiga: Real Madrid")
            // Foco a una tarjeta destacada y de vuelta al héroe: su ventana de vídeo (288 dp) vuelve.
            val lista = regla.onAllNodes(hasScrollToKeyAction()).onFirst()
            lista.performScrollToKey("destacados")
            boton("NBA TV").performSemanticsAction(SemanticsActions.RequestFocus)
            lista.performScrollToKey("heroe")
            boton("Ver en directo").performSemanticsAction(SemanticsActions.RequestFocus)
            regla.waitForIdle()
            it.onActivity { a ->
                val alto = (288 * a.resources.displayMetrics.density).toInt()
                assertTrue(a.window.decorView.allViews.any { v -> v is TextureView && v.height == alto })
            }
        }
    }

    @Test fun canalesPorPaisGeneroY4KConPreviaYFavorito() {
        abrir {
            alInicio()
            pulsar("Canales")
            regla.esperarTexto("canales")
            assertTrue(hay("NBA TV"))
            pulsar("Fútbol")
            regla.esperarTexto("1 canales · España")
            pulsar("Todos")
            pulsar("4K")
            regla.esperarTexto("sólo 4K")
            assertTrue(hay("MOTOGP") && !hay("NBA TV"))
            // La previa: el canal enfocado, su guía corta y el corazón.
            regla.onAllNodes(hasText("LA LIGA TV") and hasClickAction()).onFirst()
                .performSemanticsAction(SemanticsActions.RequestFocus)
            regla.esperarTexto("Después ·")
            pulsar("Guardar en favoritos")
            regla.esperarTexto("Quitar", 5_000)
            it.capturar("canales")
        }
    }

    @Test fun guiaMuestraLoQueHayAhora() {
        abrir {
            alInicio()
            pulsar("Guía TV")
            regla.esperarTexto("AHORA ·")
            regla.esperarTexto("con programa ahora mismo")
            it.capturar("guia")
            // Fútbol empieza por el mismo canal que Todos: la guía se vuelve a contar igual.
            regla.esperarTexto("Gran Premio de España")
            pulsar("Fútbol")
            regla.esperarTexto("1 canales · 1 con programa ahora mismo")
        }
    }

    @Test fun buscarConElTecladoYRecordarLaBusqueda() {
        abrir {
            alInicio()
            pulsar("Buscar")
            regla.esperarTexto("desde 2 letras")
            pulsar("L")
            assertTrue(hay("desde 2 letras"))
            pulsar("A")
            regla.esperarTexto("canales con «LA»")
            it.capturar("buscar")
            regla.onAllNodes(hasText("LA LIGA TV") and hasClickAction()).onFirst().performClick()
            regla.esperarTexto("Volver a la lista")
            pulsar("Volver a la lista")
            regla.esperarTexto("RECIENTES")
            boton("LA").assertExists()
            assertTrue(hay("LO QUE MANDA EN TU PAÍS"))
        }
    }

    @Test fun favoritosVacioYLuegoConUnCanal() {
        abrir {
            alInicio()
            pulsar("Favoritos")
            regla.esperarTexto("pulsa el corazón")
            pulsar("Inicio")
            alInicio()
            pulsar("Ver en directo")
            pulsar("Guardar en favoritos")
            pulsar("Volver a la lista")
            pulsar("Favoritos")
            regla.esperarTexto("1 canales guardados")
            assertTrue(hay("LA LIGA TV"))
            it.capturar("favoritos")
        }
    }

    @Test fun ajustesVuelveADescargarYAbreElSelectorQueCambiaElPais() {
        abrir {
            alInicio()
            pulsar("Ajustes")
            regla.esperarTexto("Conexiones a la vez")
            it.capturar("ajustes")
            val antes = peticiones("get_live_streams")
            pulsar("Volver a descargar")
            regla.waitUntil(20_000) { peticiones("get_live_streams") > antes }
            regla.esperarTexto("Conexiones a la vez")
            pulsar("Cambiar")
            regla.esperarTexto("Elige país")
            it.capturar("paises")
            pulsar("Francia")
            regla.esperarTexto("País de la lista principal")
            assertTrue(hay("Francia"))
            pulsar("Canales")
            regla.esperarTexto("TF1")
        }
    }

    @Test fun reproductorAbreElDirectoPausaYVuelve() {
        abrir {
            alInicio()
            pulsar("Ver en directo")
            regla.esperarTexto("Volver a la lista")
            regla.waitUntil(20_000) { peticiones("/live/${PanelXtream.USUARIO}/${PanelXtream.CLAVE}/103.m3u8") > 0 }
            // El reloj de Robolectric solo avanza a mano: se le da al reproductor para cargar y arrancar.
            avanzarHasta { !hay("Conectando") }
            assertFalse(hay("No se ve este canal"))
            it.capturar("reproductor")
            pulsar("Pausa")
            regla.esperarTexto("Seguir")
            pulsar("Seguir")
            regla.esperarTexto("Pausa")
            // El panel guarda un minuto de directo: 10 s atrás queda rebobinado, y se vuelve al directo.
            pulsar("Atrás 10 segundos")
            avanzarHasta { hay("REBOBINADO") && hay("Volver al directo") }
            pulsar("Volver al directo")
            avanzarHasta { hay("EN DIRECTO") }
            pulsar("Volver a la lista")
            alInicio()
        }
    }

    @Test fun canalQueElPanelYaNoSirveMuestraElFalloDeUnaConexion() {
        abrir { alInicio() }
        // Un canal que sigue en el catálogo guardado, primero de la lista, y que el panel ya no sirve (404).
        val fichero = File(ApplicationProvider.getApplicationContext<android.app.Application>().filesDir, "catalogo.json")
        val cat = json.decodeFromString(Catalogo.serializer(), fichero.readText())
        val cerrado = Canal(id = 999, num = 0, nombre = "ES: CANAL CERRADO", categoria = "1", nombreLimpio = "CANAL CERRADO")
        fichero.writeText(json.encodeToString(Catalogo.serializer(), cat.copy(canales = listOf(cerrado) + cat.canales)))
        abrir {
            alInicio()
            regla.esperarTexto("CANAL CERRADO")
            pulsar("Ver en directo")
            avanzarHasta { hay("No se ve este canal") }
            assertTrue(hay("Tu cuenta sólo permite una conexión"))
            it.capturar("fallo")
            assertTrue(peticiones("/live/${PanelXtream.USUARIO}/${PanelXtream.CLAVE}/999.m3u8") > 0)
            // En Canales, la previa del canal enfocado vuelve a pedirlo tras cada fallo (4 peticiones por intento).
            pulsar("Volver a la lista")
            alInicio()
            pulsar("Canales")
            regla.onAllNodes(hasText("CANAL CERRADO") and hasClickAction()).onFirst()
                .performSemanticsAction(SemanticsActions.RequestFocus)
            val antes = peticiones("999.m3u8")
            avanzarHasta { peticiones("999.m3u8") > antes + 4 }
        }
    }

    @Test fun actualizacionDescargaPidePermisoEInstala() {
        abrir {
            alInicio()
            regla.esperarTexto("Hay una versión nueva")
            pulsar("Actualizar")
            regla.esperarTexto("Permite instalar apps")
            val app = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>())
            assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, app.nextStartedActivity.action)
            // Con el permiso concedido, al volver a la app la instalación sigue sola.
            it.onActivity { a -> shadowOf(a.packageManager).setCanRequestPackageInstalls(true) }
            it.moveToState(androidx.lifecycle.Lifecycle.State.STARTED)
            it.moveToState(androidx.lifecycle.Lifecycle.State.RESUMED)
            regla.esperarTexto("Descargada")
            // «Descargada» sale con el último trozo, antes de abrir el instalador: se espera a este.
            regla.waitUntil(20_000) { app.peekNextStartedActivity() != null }
            val instalar = app.nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, instalar.action)
            assertEquals("application/vnd.android.package-archive", instalar.type)
            // De vuelta del instalador sin instalar, el aviso no lo abre otra vez.
            fun volverSinInstalar() {
                it.moveToState(androidx.lifecycle.Lifecycle.State.STARTED)
                it.moveToState(androidx.lifecycle.Lifecycle.State.RESUMED)
                regla.waitForIdle(); Thread.sleep(1_000); regla.waitForIdle()
                assertNull(app.peekNextStartedActivity())
            }
            volverSinInstalar()
            // Con el permiso ya dado, el instalador se abre a la primera, y tampoco vuelve solo.
            pulsar("Ajustes"); pulsar("Inicio")
            regla.esperarTexto("Hay una versión nueva")
            pulsar("Actualizar")
            regla.waitUntil(20_000) { app.peekNextStartedActivity() != null }
            assertEquals(Intent.ACTION_VIEW, app.nextStartedActivity.action)
            volverSinInstalar()
        }
    }

    @Test fun atrasDesdeUnaSeccionVuelveAlInicio() {
        abrir {
            alInicio()
            pulsar("Favoritos")
            regla.esperarTexto("pulsa el corazón")
            it.onActivity { a -> a.onBackPressedDispatcher.onBackPressed() }
            alInicio()
        }
    }
}
