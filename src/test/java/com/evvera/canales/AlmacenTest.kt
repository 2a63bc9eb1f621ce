/*
 * Tests the store (Almacen) and the Xtream client end to end: login, catalogue download and cache,
 * country and genre indices, new channels, favourites, recent searches and access revocation. Most
 * tests run against the stub panel. Each test builds one or more Almacen instances over the same
 * preferences and files, so a fresh instance shows what was persisted. Asynchronous work is
 * drained by esperar(), which pumps the Robolectric main looper until the store leaves Cargando.
 * Cases the panel cannot produce (odd status codes, bodies, large catalogues) get their own tiny
 * HTTP server from servidor(), and @After stops every server that was started.
 */
package com.evvera.canales

import android.app.Application
import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.PanelXtream
import stubs.ServidorAccesos

/**
 * El Almacen (login, descarga, índices, nuevos, favoritos, búsquedas, acceso revocado) y los
 * errores del cliente Xtream, contra el panel sustituto (stubs/) y, para lo que el panel no da,
 * un servidor mínimo en 127.0.0.1.
 */
@RunWith(RobolectricTestRunner::class)
class AlmacenTest {
    /**
     * Read through a getter because Robolectric gives each test its own Application.
     */
    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    /**
     * The same preferences file the store writes; the tests check its keys (host, clave, token,
     * nuevos) directly.
     */
    private val prefs get() = app.getSharedPreferences("canales", Context.MODE_PRIVATE)
    /**
     * encodeDefaults writes fields that still hold their defaults, so a catalogue written here
     * carries every field.
     */
    private val json = Json { encodeDefaults = true }
    /**
     * Returns the stub panel's base URL; it runs again for each test instance, because JUnit
     * builds a new instance per test.
     */
    private val panel: String = PanelXtream.arrancar()
    private val cuentaPanel get() = Cuenta(panel, PanelXtream.USUARIO, PanelXtream.CLAVE)
    private val servidores = mutableListOf<HttpServer>()

    /**
     * A delay of 0 stops each server at once, without waiting for open exchanges.
     */
    @After fun parar() = servidores.forEach { it.stop(0) }

    // ───── Apoyo ─────

    /** Mueve el looper principal hasta que el almacén deja de estar «Cargando». */
    private fun Almacen.esperar(ms: Long = 30_000): Estado {
        // Deadline for the whole wait; after it the current state goes into the AssertionError
        // message.
        val fin = System.currentTimeMillis() + ms
        while (true) {
            // Idling the main looper runs the results that background work has posted, which is
            // how the state moves off Cargando.
            shadowOf(Looper.getMainLooper()).idle()
            if (estado !is Estado.Cargando) return estado
            if (System.currentTimeMillis() > fin) throw AssertionError("Sigue en $estado")
            // The short sleep gives background threads time to finish before the looper is pumped
            // again.
            Thread.sleep(10)
        }
    }

    /** Almacén nuevo sobre las mismas preferencias y ficheros, ya arrancado. */
    private fun abrir() = Almacen(app).apply { arrancar(); esperar() }

    private fun guardarCatalogo(c: Catalogo) =
        File(app.filesDir, "catalogo.json").writeText(json.encodeToString(Catalogo.serializer(), c))

    /** Catálogo del panel bajado con Xtream, guardado como lo guarda la app, y un almacén que lo carga. */
    private fun almacenConCatalogo(): Pair<Catalogo, Almacen> {
        // Downloads straight from the panel, with no store involved, so the file written next
        // comes from the real client.
        val cat = runBlocking { Xtream(cuentaPanel).descargarCatalogo() }
        guardarCatalogo(cat)
        Almacen(app).guardarCuenta(cuentaPanel)
        // The request count is taken just before opening, so the check below proves that loading
        // the cached catalogue makes no network call.
        val pedidas = PanelXtream.peticiones.size
        val a = abrir()
        assertEquals(Estado.Listo, a.estado)
        assertEquals("el catálogo guardado se carga sin red", pedidas, PanelXtream.peticiones.size)
        return cat to a
    }

    /** Servidor HTTP propio en 127.0.0.1 (puerto libre) que contesta lo que diga [responder]. */
    private fun servidor(responder: (String) -> Pair<Int, String>): String {
        // Port 0 makes the OS pick a free port, and the real one is read back on return; backlog 0
        // means the system default.
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        s.createContext("/") { ex ->
            try {
                // The responder receives the path plus query, for example a player_api.php URL
                // containing action=get_live_streams.
                val (codigo, cuerpo) = responder(ex.requestURI.toString())
                val b = cuerpo.toByteArray()
                // The exact body length is sent, so the client reads a complete, non-chunked body.
                ex.sendResponseHeaders(codigo, b.size.toLong())
                ex.responseBody.use { it.write(b) }
            } finally { ex.close() }
        }
        // Started before returning, so the returned URL is already accepting connections.
        s.start()
        servidores += s
        return "http://127.0.0.1:${s.address.port}"
    }

    /** Mensaje del ErrorXtream que lanza [accion]. */
    private fun fallo(accion: suspend () -> Unit): String? {
        // runCatching around runBlocking catches whatever the suspend action throws; if it throws
        // nothing, e is null and the assertTrue fails before the !!.
        val e = runCatching { runBlocking { accion() } }.exceptionOrNull()
        assertTrue("se esperaba ErrorXtream y hubo $e", e is ErrorXtream)
        return e!!.message
    }

    // ───── Pruebas ─────

    @Test fun entrar_guardaLaCuentaYDescarga_conClaveMalaFallaSinGuardar() {
        // First part: the store must reject bad credentials and persist nothing.
        val malo = Almacen(app)
        malo.entrar(cuentaPanel.copy(clave = "mala"))
        // El panel contesta 200 con auth 0 a unas credenciales malas: no es un 401.
        assertEquals(Estado.Fallo("La cuenta no esta activa."), malo.esperar())
        // A failed login leaves no account in memory or in preferences, and connections keep their
        // default of 1.
        assertNull(malo.cuenta)
        assertFalse(prefs.contains("host") || prefs.contains("clave"))
        assertNull(Almacen(app).cuenta)
        assertEquals(1, malo.conexionesMaximas)

        // Requests made before this login are skipped, so only the requests of this download are
        // checked.
        val antes = PanelXtream.peticiones.size
        val a = Almacen(app)
        a.entrar(cuentaPanel)
        assertEquals(Estado.Listo, a.esperar())
        assertEquals(2, a.conexionesMaximas) // max_connections "2" de panel.json
        // 31 is the number of channels the stub panel serves, after dropping its filler row.
        assertEquals(31, a.catalogo!!.canales.size)
        val pedidas = PanelXtream.peticiones.toList().drop(antes)
        assertTrue(pedidas.toString(), pedidas.any { "get_live_categories" in it } && pedidas.any { "get_live_streams" in it })
        // Otro almacén encuentra la cuenta y el catálogo guardados.
        val otro = Almacen(app)
        assertEquals(cuentaPanel, otro.cuenta)
        otro.arrancar()
        assertEquals(Estado.Listo, otro.esperar())
        assertEquals(a.catalogo!!.canales, otro.catalogo!!.canales)
    }

    @Test fun catalogo_paisesNombresGenerosDuplicadosEIndices() {
        val (cat, a) = almacenConCatalogo()
        // Index by stream id so single channels can be checked by id.
        val porId = cat.canales.associateBy { it.id }
        // Fuera la fila «#####»; los canales sin país reconocido se quedan en el catálogo.
        assertEquals(31, cat.canales.size)
        // Id 100 is the «#####» row and must be gone, while 701 and 801 stay even though they have
        // no country.
        assertNull(porId[100])
        assertTrue(701 in porId && 801 in porId)
        // |ZZ| (etiqueta desconocida) y VARIOS no tienen país.
        assertEquals(
            mapOf("1" to "ES", "2" to "ES", "3" to "ES", "4" to "ES", "5" to "FR", "6" to "_AR",
                "7" to "GT", "8" to "GB", "9" to "SE"),
            cat.paisPorCategoria,
        )
        assertEquals("Suecia", cat.paises["SE"]?.nombre)
        mapOf(
            101 to "LA LIGA TV HD", 301 to "AL JAZEERA NEWS", 501 to "SKY SPORTS PREMIER LEAGUE FHD",
            701 to "ZZ: CANAL MISTERIO", 801 to "CANAL SIN PAIS",
        ).forEach { (id, n) -> assertEquals(n, porId.getValue(id).nombreLimpio) }
        mapOf(
            103 to "futbol", 104 to "f1", 105 to "motogp", 106 to "basket", 107 to "lucha",
            109 to "deportes", 113 to "noticias", 115 to "ninos", 116 to "musica", 117 to "documentales",
            122 to "cine", 123 to "series", 131 to "adultos", 111 to "general", 501 to "futbol",
        ).forEach { (id, g) -> assertEquals("genero de $id", g, porId.getValue(id).genero) }

        // Índices: países por número de canales ya sin duplicados, las regiones al final.
        assertEquals(
            listOf("ES" to 18, "FR" to 2, "GT" to 2, "GB" to 2, "SE" to 1, "_AR" to 2),
            a.indicePaises.map { it.first.iso to it.second },
        )
        val espana = a.espana()!!
        val es = a.canales(espana)
        // 18 Spanish channels remain after the LA LIGA quality variants are merged.
        assertEquals(18, es.size)
        // The channel list of a country is ordered by channel number.
        assertEquals(es.sortedBy { it.num }, es)
        // LA LIGA TV HD/FHD/4K → uno solo: el 4K, con el número del primero.
        assertEquals(listOf(Triple(103, 2, "LA LIGA TV 4K")),
            es.filter { "LIGA" in it.nombreLimpio }.map { Triple(it.id, it.num, it.nombreLimpio) })
        assertEquals(
            listOf("futbol" to 1, "lucha" to 1, "f1" to 1, "motogp" to 1, "basket" to 1, "ninos" to 1,
                "documentales" to 1, "deportes" to 2, "noticias" to 2, "cine" to 2, "series" to 1,
                "musica" to 1, "adultos" to 1, "general" to 2),
            a.generosEn(espana).map { it.first.id to it.second },
        )
        // Among the Spanish channels, only 103 (the 4K LA LIGA) and 105 count as high definition.
        assertEquals(listOf(103, 105), a.soloAltaDefinicion(es).map { it.id })
        // A genre collects channels from every country: 103 (number 2) and 501 (number 28), in
        // number order.
        assertEquals(listOf(103 to 2, 501 to 28), a.canales(Generos.porId("futbol")).map { it.id to it.num })
    }

    @Test fun nuevos_soloLasAltasRespectoALaDescargaAnterior() {
        Almacen(app).guardarCuenta(cuentaPanel)
        val a = Almacen(app)
        // The account is saved but no catalogue file exists, so refrescar() does the first
        // download.
        a.refrescar()
        assertEquals(Estado.Listo, a.esperar())
        // Primera descarga: sin referencia, nada es «nuevo».
        assertEquals(emptySet<Int>(), a.nuevos)
        // The set of new channels is persisted only once there is something to store.
        assertFalse(prefs.contains("nuevos"))

        // La descarga anterior (el fichero) no tenía 202 ni 502.
        val cat = a.catalogo!!
        // Removing 202 and 502 from the file makes the previous download look as if it lacked
        // them.
        val sinDos = cat.copy(canales = cat.canales.filter { it.id != 202 && it.id != 502 })
        guardarCatalogo(sinDos)
        val b = Almacen(app)
        b.refrescar()
        assertEquals(Estado.Listo, b.esperar())
        assertEquals(setOf(202, 502), b.nuevos)
        // The new set is persisted, so a fresh store reads the same two ids.
        assertEquals(setOf(202, 502), Almacen(app).nuevos)
        // Otra descarga: manda el catálogo en memoria (completo), no el fichero → ya no hay nuevos.
        guardarCatalogo(sinDos)
        // Store b already holds the full catalogue in memory, and the comparison uses that copy,
        // so the stripped file on disk no longer matters.
        b.refrescar()
        assertEquals(Estado.Listo, b.esperar())
        assertEquals(emptySet<Int>(), b.nuevos)
    }

    @Test fun nuevos_masDe400AltasEsOtraListaYNoCuenta() {
        // El panel sustituto tiene 31 canales: el tope se prueba con un panel propio de N canales.
        val n = AtomicInteger(401)
        val host = servidor { uri ->
            200 to if ("get_live_streams" !in uri) "[]"
            else (1..n.get()).joinToString(",", "[", "]") { """{"stream_id":$it,"num":$it,"name":"C$it"}""" }
        }
        Almacen(app).guardarCuenta(Cuenta(host, "u", "p"))
        // The previous catalogue holds only channel 1, so serving 401 channels yields 400 new ones
        // (2..401), the largest set that is still accepted.
        val previo = Catalogo(version = 5, canales = listOf(Canal(id = 1, nombre = "C1")))
        guardarCatalogo(previo)
        val a = Almacen(app)
        a.refrescar()
        assertEquals(Estado.Listo, a.esperar())
        assertEquals((2..401).toSet(), a.nuevos) // 400 altas: aún valen

        // With 402 channels there are 401 new ones, one more than the limit.
        n.set(402)
        guardarCatalogo(previo)
        val b = Almacen(app)
        // Before refreshing, store b reads the 400 ids that store a persisted.
        assertEquals(400, b.nuevos.size)
        b.refrescar()
        assertEquals(Estado.Listo, b.esperar())
        assertEquals(emptySet<Int>(), b.nuevos) // 401 altas: nada es nuevo
        // The emptied set is persisted as well, so a fresh store also sees nothing new.
        assertEquals(emptySet<Int>(), Almacen(app).nuevos)
    }

    @Test fun favoritos_alternanSeGuardanYSeListanPorNumero() {
        val (cat, a) = almacenConCatalogo()
        val c = cat.canales.associateBy { it.id }
        // Toggling twice adds and then removes; the removal reaches preferences, as the fresh
        // store shows.
        a.alternarFavorito(c.getValue(502))
        assertEquals(setOf(502), a.favoritos)
        a.alternarFavorito(c.getValue(502))
        assertEquals(emptySet<Int>(), a.favoritos)
        assertEquals(emptySet<Int>(), Almacen(app).favoritos)
        listOf(502, 111, 103).forEach { a.alternarFavorito(c.getValue(it)) }
        // A channel that is not in the catalogue is still stored as a favourite.
        a.alternarFavorito(Canal(id = 9999, nombre = "YA NO ESTA"))

        // El fichero con el catálogo al revés: el orden lo da el número, no la lista.
        guardarCatalogo(cat.copy(canales = cat.canales.reversed()))
        val b = abrir()
        // All four ids survive a new store, 9999 included.
        assertEquals(setOf(502, 111, 103, 9999), b.favoritos)
        // Por número (103 es el 4, 111 el 11, 502 el 29); el 9999 no está en el catálogo.
        assertEquals(listOf(103, 111, 502), b.canalesFavoritos().map { it.id })
    }

    @Test fun busquedas_recientesYBuscar() {
        val (_, a) = almacenConCatalogo()
        // The trimmed query «x» has one character and the other is blank; the assertion shows that
        // neither is recorded.
        a.recordarBusqueda(" x ")
        a.recordarBusqueda("   ")
        assertEquals(emptyList<String>(), a.recientes)
        // Queries are trimmed and lowercased, and a repeat moves to the front: «Cine», «liga», «
        // cine » gives [cine, liga].
        listOf("Cine", "liga", "  cine ").forEach(a::recordarBusqueda)
        assertEquals(listOf("cine", "liga"), a.recientes)
        // Two plus five queries make seven; the list keeps six, so the oldest, «liga», drops out.
        listOf("tv", "dos", "tres", "cuatro", "cinco").forEach(a::recordarBusqueda)
        assertEquals(listOf("cinco", "cuatro", "tres", "dos", "tv", "cine"), a.recientes)
        assertEquals(a.recientes, Almacen(app).recientes)

        // A one-character query finds nothing.
        assertEquals(emptyList<Canal>(), a.buscar(" t "))
        // «tv» en nombreLimpio, sin distinguir mayúsculas; LA LIGA TV ×3 queda en uno (el 4K, número 2).
        assertEquals(listOf(103 to 2, 106 to 7, 131 to 21), a.buscar(" tv ").map { it.id to it.num })
        // «ES:» solo está en el nombre crudo, no en el limpio.
        assertEquals(emptyList<Canal>(), a.buscar("ES:"))
    }

    @Test fun tokenRevocado_borraLaCuentaYVuelveAlLogin() {
        ServidorAccesos.arrancar()
        // Stored token and account simulate a TV that was activated earlier; commit() writes
        // synchronously, before the store reads them.
        prefs.edit().putString("token", "tok-1").putString("host", panel)
            .putString("usuario", PanelXtream.USUARIO).putString("clave", PanelXtream.CLAVE).commit()
        val accesos = ServidorAccesos.peticiones.size
        val pedidasPanel = PanelXtream.peticiones.size
        val a = Almacen(app)
        assertEquals(cuentaPanel, a.cuenta)
        a.arrancar()
        // The access server marks the token as revoked, so the store returns to SinCuenta instead
        // of Listo.
        assertEquals(Estado.SinCuenta, a.esperar())
        assertNull(a.cuenta)
        // The user sees the reactivation notice, and all four credential keys are removed.
        assertEquals("Esta tele ya no tiene acceso. Pídele a Marcos un código nuevo.", a.avisoAcceso)
        listOf("token", "host", "usuario", "clave").forEach { assertFalse(it, prefs.contains(it)) }
        // Only the status endpoint was called, and the panel got no request at all.
        assertEquals(listOf("/api/estado"), ServidorAccesos.peticiones.toList().drop(accesos))
        assertEquals(pedidasPanel, PanelXtream.peticiones.size)
        // A fresh store also starts with no account, since preferences were cleared.
        assertEquals(Estado.SinCuenta, Almacen(app).estado)
    }

    @Test fun xtream_erroresConSuMensaje_yEpgCortoLosTraga() {
        val u = PanelXtream.USUARIO
        val k = PanelXtream.CLAVE
        // Builds an account on a local server that answers every request with the given code and
        // body.
        fun en(codigo: Int, cuerpo: String) = Cuenta(servidor { codigo to cuerpo }, u, k)
        // El panel: clave mala en una acción → 401; ruta que no existe → 404.
        assertEquals("El servidor rechaza el usuario o la contrasena (HTTP 401).",
            fallo { Xtream(cuentaPanel.copy(clave = "mala")).descargarCatalogo() })
        assertEquals("Esa direccion de servidor no existe (HTTP 404). Revisa el host.",
            fallo { Xtream(Cuenta("$panel/otro", u, k)).autenticar() })
        assertEquals("El servidor rechaza el usuario o la contrasena (HTTP 403).",
            fallo { Xtream(en(403, "no")).autenticar() })
        // The body is 305 characters long and the message carries only the first 200.
        val cuerpo = "pete " + "x".repeat(300)
        assertEquals("El servidor respondio HTTP 500. " + cuerpo.take(200),
            fallo { Xtream(en(500, cuerpo)).autenticar() })
        val html = en(200, "<html>hola</html>")
        // A 200 whose body is not the expected JSON gives the «not understood» error.
        assertEquals("No se entiende la respuesta del servidor.", fallo { Xtream(html).autenticar() })
        // auth 1 pero estado distinto de Active
        assertEquals("La cuenta no esta activa.",
            fallo { Xtream(en(200, """{"user_info":{"auth":1,"status":"Expired"}}""")).autenticar() })
        // The socket is bound to a free port and closed by use(), so nothing listens there and
        // connecting gives ConnectException.
        val cerrado = ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")).use { it.localPort }
        val muerta = Cuenta("http://127.0.0.1:$cerrado", u, k)
        assertEquals("No se pudo hablar con el servidor: ConnectException", fallo { Xtream(muerta).autenticar() })

        // The short EPG returns an empty list on a network error or an unreadable body; it never
        // throws.
        assertEquals(emptyList<Programa>(), runBlocking { Xtream(muerta).epgCorto(101) })
        assertEquals(emptyList<Programa>(), runBlocking { Xtream(html).epgCorto(101) })
        // Titles from the panel's EPG for stream 101.
        assertEquals(listOf("LaLiga: Real Madrid - Sevilla", "Resumen de la jornada"),
            runBlocking { Xtream(cuentaPanel).epgCorto(101) }.map { it.titulo })
    }
}
