/*
 * Unit tests for the pure rules: quality keys and levels, de-duplication, labels, channel
 * prefixes, genres, countries and flags, EPG decoding and progress, account URLs, account info,
 * access responses and the player listener. Each test calls one rule directly with small
 * hand-built inputs, without network or store. canal() sets nombre and nombreLimpio to the same
 * text, so quality rules see exactly the names written in the test.
 */
package com.evvera.canales

import androidx.compose.runtime.mutableStateOf
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Las reglas puras de la app: calidad, rótulos, prefijos, géneros, países, guía y cuentas. */
@RunWith(RobolectricTestRunner::class)
class ReglasTest {

    private fun canal(id: Int, num: Int, nombre: String) =
        Canal(id = id, num = num, nombre = nombre, nombreLimpio = nombre)

    private fun b64(s: String) = java.util.Base64.getEncoder().encodeToString(s.toByteArray())

    @Test fun calidadClaveQuitaAcentosYMarcas() {
        // Accents and quality marks are removed and spaces dropped: «Cañal Súr HD 1080P» becomes
        // CANALSUR.
        assertEquals("CANALSUR", Calidad.clave("Cañal Súr HD 1080P"))
        assertEquals("TELEMUNDO", Calidad.clave("telemundo (4K) vip"))
        // Límite de palabra: "FHD" se quita entero y "HDTV" no es un marcador.
        assertEquals("CANAL", Calidad.clave("Canal FHD"))
        assertEquals("HDTV", Calidad.clave("HDTV"))
    }

    @Test fun calidadNivelGanaLaPrimeraEtiqueta() {
        // The test's rule is that the first quality label found decides the level: «4K 8K» gives
        // 100 and «HEVC HD» gives 50.
        assertEquals(50, Calidad.nivel("ESPN HEVC HD"))
        assertEquals(100, Calidad.nivel("Canal 4K 8K"))
        assertEquals(70, Calidad.nivel("Canal FHD"))
        assertEquals(65, Calidad.nivel("Canal 1080"))
        assertEquals(40, Calidad.nivel("Canal 1080P"))
        assertEquals(50, Calidad.nivel("canal hd"))
        assertEquals(20, Calidad.nivel("Canal SD"))
        assertEquals(40, Calidad.nivel("Canal HDR"))
    }

    @Test fun calidadAltaDefinicionDesdeUhd() {
        // Only UHD, 4K and 8K count as high definition; FHD does not.
        assertTrue(Calidad.esAltaDefinicion("Canal UHD"))
        assertTrue(Calidad.esAltaDefinicion("Canal 4K"))
        assertTrue(Calidad.esAltaDefinicion("Canal 8K"))
        assertFalse(Calidad.esAltaDefinicion("Canal FHD"))
        assertFalse(Calidad.esAltaDefinicion("Canal"))
    }

    @Test fun calidadDeduplicaConservandoElPrimerNumero() {
        val lista = listOf(
            canal(1, 7, "ESPN HD"), canal(2, 3, "Fox"), canal(3, 9, "ESPN FHD"),
            canal(4, 5, "ESPN SD"), canal(5, 3, "Cine"), canal(6, 1, "HD"),
            canal(7, 2, "SD"), canal(8, 4, "FOX"),
        )
        val r = Calidad.deduplicar(lista)
        // ESPN: gana el FHD (id 3) con el número del primero (7); "HD" y "SD" no se fusionan;
        // el Fox empatado en calidad conserva el primero; a igual número, orden de aparición.
        assertEquals(listOf(6, 7, 2, 5, 3), r.map { it.id })
        assertEquals(listOf(1, 2, 3, 3, 7), r.map { it.num })
        assertEquals("ESPN FHD", r.last().nombreLimpio)
    }

    @Test fun calidadAlternativasDeMejorAPeor() {
        val lista = listOf(
            canal(1, 1, "ESPN HD"), canal(2, 2, "ESPN FHD"), canal(3, 3, "ESPN SD"),
            canal(4, 4, "ESPN 2 HD"), canal(5, 5, "ESPN 4K"),
        )
        // For «ESPN HD» the other channels with key ESPN are 4K (5), FHD (2) and SD (3), best
        // first. «ESPN 2 HD» has key «ESPN 2», which it shares with no other channel, so it has no
        // alternatives.
        assertEquals(listOf(5, 2, 3), Calidad.alternativas(lista, lista[0]).map { it.id })
        assertTrue(Calidad.alternativas(lista, lista[3]).isEmpty())
    }

    @Test fun rotulosQuitanCalidadYConservanLaMejor() {
        assertEquals(Rotulos.Rotulo("ESPN", "4K", false), Rotulos.de("[4K] ESPN"))
        // The best quality among the tags is reported: HD plus 1080p gives FHD, and 720p alone
        // gives HD.
        assertEquals(Rotulos.Rotulo("CNN", "FHD", false), Rotulos.de("CNN HD 1080p"))
        assertEquals(Rotulos.Rotulo("Canal", "FHD", false), Rotulos.de("Canal (FHD)"))
        assertEquals(Rotulos.Rotulo("BBC", "HD", false), Rotulos.de("BBC | 720p"))
        assertEquals(Rotulos.Rotulo("Discovery", null, false), Rotulos.de("Discovery"))
        // A «LIVE EVENTS:» or «PPV n:» prefix marks the label as an event and is removed from the
        // name.
        assertEquals(Rotulos.Rotulo("Boxeo", null, true), Rotulos.de("LIVE EVENTS: Boxeo"))
        assertEquals("FHD", Rotulos.de("Canal FHD 720p").calidad)
        assertTrue(Rotulos.de("PPV 1: Boxeo").evento)
        // Si limpio quedaría con menos de 3 caracteres, se conserva el original.
        assertEquals(Rotulos.Rotulo("TV HD", "HD", false), Rotulos.de("TV HD"))
        assertEquals(Rotulos.Rotulo("HD", "HD", false), Rotulos.de("HD"))
    }

    @Test fun prefijosCanalSoloQuitaLosConocidos() {
        assertEquals("ESPN HD", PrefijosCanal.limpiar("US: ESPN HD"))
        assertEquals("CANAL", PrefijosCanal.limpiar("[AR] CANAL"))
        // A prefix is recognised with or without brackets, with : or | as separator, and in any
        // case.
        assertEquals("x", PrefijosCanal.limpiar("nfl| x"))
        assertEquals("ESPN - HD", PrefijosCanal.limpiar("ESPN - HD"))
        // A prefix with nothing after it is kept, only trimmed.
        assertEquals("US:", PrefijosCanal.limpiar(" US: "))
        assertEquals("Canal 5", PrefijosCanal.limpiar("  Canal 5  "))
    }

    @Test fun generosDetectaPorNombreAntesQueCategoria() {
        // The name decides before the category: CNN is news even in a SPORTS category.
        assertEquals("noticias", Generos.detectar("CNN", "SPORTS"))
        assertEquals("basket", Generos.detectar("NBA TV", null))
        // The country prefix «US:» does not stop the name from being recognised.
        assertEquals("basket", Generos.detectar("US: NBA TV", "Noticias"))
        assertEquals("deportes", Generos.detectar("ESPN 2", "Cine"))
        assertEquals("futbol", Generos.detectar("Canal 5", "Football Club"))
        assertEquals("lucha", Generos.detectar("Canal 5", "UFC PPV"))
        // A category that matches no genre falls back to general, and so does a null one.
        assertEquals("general", Generos.detectar("Canal 5", "Varios"))
        assertEquals("general", Generos.detectar("Canal 5", null))
    }

    @Test fun generosPorIdDesconocidoEsGeneral() {
        assertEquals(Genero("cine", "Cine"), Generos.porId("cine"))
        // An unknown id gives the general genre, not null.
        assertEquals(Genero("general", "General"), Generos.porId("no-existe"))
    }

    @Test fun paisesDetectaPrefijoYSufijo() {
        assertEquals("ES", Paises.detectar("|ES| Deportes")?.iso)
        assertEquals("FR", Paises.detectar("[FR] Cine")?.iso)
        val arabe = Paises.detectar("Noticias [AR]")!!
        assertEquals("_AR", arabe.iso)
        assertTrue(arabe.esRegion)
        // When both are present, a leading tag wins over a trailing one.
        assertEquals("ES", Paises.detectar("|ES| Canal [FR]")?.iso)
        assertEquals("GB", Paises.detectar("|UK| News")?.iso)
        // The bracket style changes the meaning: «[SE]» is Serbia here, while the panel's |SE|
        // categories map to Sweden.
        assertEquals(Pais("RS", "Serbia", false), Paises.detectar("[SE] Kanali"))
    }

    @Test fun paisesResuelveEtiquetasAmbiguas() {
        // Ambiguous tags are resolved by the rest of the text: SWEDEN after |SW| gives SE, Sport
        // gives CH.
        assertEquals("SE", Paises.detectar("|SW| SWEDEN")?.iso)
        assertEquals("CH", Paises.detectar("|SW| Sport")?.iso)
        assertEquals("_SP", Paises.detectar("|CR| Cricket")?.iso)
        assertEquals("HR", Paises.detectar("|CR| Sport")?.iso)
        // As with SE, |AM| means Guatemala and [AM] means Armenia.
        assertEquals(Pais("GT", "Guatemala", false), Paises.detectar("|AM| Noticias"))
        assertEquals(Pais("AM", "Armenia", false), Paises.detectar("[AM] Noticias"))
    }

    @Test fun paisesRecurreAFranciaONulo() {
        // With no tag, a leading FRANCE or FR still gives France.
        assertEquals("FR", Paises.detectar("FRANCE SPORTS")?.iso)
        assertEquals("FR", Paises.detectar("FR Cinema")?.iso)
        // Unknown tags, text without a tag and the empty string all give null.
        assertNull(Paises.detectar("|XX| Varios"))
        assertNull(Paises.detectar("Deportes"))
        assertNull(Paises.detectar(""))
    }

    @Test fun paisBanderaDesdeIsoOSimbolo() {
        assertEquals("\uD83C\uDDEA\uD83C\uDDF8", Pais("ES", "España", false).bandera)
        assertEquals("\uD83C\uDDEC\uD83C\uDDE7", Pais("GB", "Reino Unido", false).bandera)
        // Regions (iso starting with «_») use a symbol instead of a flag, and an unknown region
        // gets the globe.
        assertEquals("🕌", Pais("_AR", "Árabe", true).bandera)
        assertEquals("🌐", Pais("_ZZ", "Otra", true).bandera)
    }

    @Test fun epgDescodificaBase64OTextoPlano() {
        assertEquals("Hola", Epg.descodificar("SG9sYQ=="))
        assertEquals("Fútbol en vivo", Epg.descodificar(b64(" Fútbol en vivo \n")))
        // The text has a space and «!», which are not base64 characters, so it is returned as
        // plain text, trimmed.
        assertEquals("Hola mundo!", Epg.descodificar(" Hola mundo! "))
        // Null and blank input both give the empty string.
        assertEquals("", Epg.descodificar(null))
        assertEquals("", Epg.descodificar("   "))
    }

    @Test fun epgTomaFinDeEndOStop() {
        val p = Epg.de(ProgramaCrudo(b64("Noticias"), b64("Resumen"), "2024-05-01 20:00:00",
            end = "2024-05-01 21:00:00", stop = "2024-05-01 22:00:00"))
        // When both end and stop are present, end wins; stop is used only when end is missing.
        assertEquals(Programa("Noticias", "Resumen", "2024-05-01 20:00:00", "2024-05-01 21:00:00"), p)
        assertEquals("2024-05-01 22:00:00", Epg.de(ProgramaCrudo(stop = "2024-05-01 22:00:00")).fin)
        // A program with no fields decodes to four empty strings.
        assertEquals(Programa("", "", "", ""), Epg.de(ProgramaCrudo()))
    }

    @Test fun programaHorarioMuestraHoras() {
        val p = Programa("t", "d", "2024-05-01 20:00:00", "2024-05-01 21:30:00")
        // The schedule shows only the HH:mm parts of start and end.
        assertEquals("20:00 - 21:30", p.horario)
    }

    @Test fun programaAvanceEntreCeroYUno() {
        val f = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        val hora = 3_600_000L
        val ahora = System.currentTimeMillis()
        // The format keeps whole seconds, so the progress is only approximate; hence the 0.01
        // tolerance below.
        fun prog(ini: Long, fin: Long) = Programa("t", "d", f.format(Date(ini)), f.format(Date(fin)))
        assertNull(avanceDe(null))
        assertNull(avanceDe(Programa("t", "d", "ayer", "mañana")))
        // An end before the start, or a zero-length program, gives null rather than a progress
        // value.
        assertNull(avanceDe(prog(ahora + hora, ahora - hora)))
        assertNull(avanceDe(prog(ahora, ahora)))
        val enCurso = avanceDe(prog(ahora - hora, ahora + 3 * hora))!!
        assertTrue(enCurso > 0f && enCurso < 1f)
        // Started 1 hour ago and ending in 3 hours: 1 of 4 hours elapsed gives 0.25.
        assertEquals(0.25f, enCurso, 0.01f)
        // A program that has already ended is at 1, and one that has not started is at 0.
        assertEquals(1f, avanceDe(prog(ahora - 3 * hora, ahora - 2 * hora))!!, 0f)
        assertEquals(0f, avanceDe(prog(ahora + 2 * hora, ahora + 3 * hora))!!, 0f)
    }

    @Test fun cuentaNormalizaHostYUrls() {
        val c = Cuenta(" HTTP://Host:8080/ ", "ana", "s3cr")
        // The host is trimmed and lowercased, and its trailing slash is removed before the URLs
        // are built.
        assertEquals("http://host:8080", c.host)
        assertEquals("http://host:8080/player_api.php?username=ana&password=s3cr", c.baseApi)
        assertEquals("http://host:8080/live/ana/s3cr/42.m3u8", c.urlDirecto(42))
    }

    @Test fun infoCuentaActivaYConexiones() {
        val json = Json { ignoreUnknownKeys = true }
        fun info(s: String) = json.decodeFromString(InfoCuenta.serializer(), s)
        // Unknown keys such as «x» are ignored, and max_connections comes as a string that is
        // parsed into a number.
        val buena = info("""{"user_info":{"auth":1,"status":"Active","max_connections":"3","x":0},"server_info":{}}""")
        assertTrue(buena.activa)
        assertEquals(3, buena.conexionesMaximas)
        assertFalse(info("""{"user_info":{"auth":0,"status":"Active"}}""").activa)
        assertFalse(info("""{"user_info":{"auth":1,"status":"Expired"}}""").activa)
        val vacia = info("{}")
        assertFalse(vacia.activa)
        // A missing or non-numeric max_connections falls back to 1.
        assertEquals(1, vacia.conexionesMaximas)
        assertEquals(1, info("""{"user_info":{"auth":1,"max_connections":"ilimitadas"}}""").conexionesMaximas)
    }

    @Test fun accesosCuentaSoloConDatosCompletos() {
        val ok = Accesos.Respuesta(ok = true, host = "http://h", usuario = "u", clave = "c")
        assertEquals(Cuenta("http://h", "u", "c"), ok.cuenta)
        // An account is built only when ok is true and host, usuario and clave are all non-blank.
        assertNull(ok.copy(ok = false).cuenta)
        assertNull(ok.copy(host = " ").cuenta)
        assertNull(ok.copy(usuario = null).cuenta)
        assertNull(ok.copy(clave = "").cuenta)
    }

    @Test fun accesosReactivarSoloSiRevocadoOCaducado() {
        // Reactivation is needed only for the «revocado» or «caducado» errors with ok false; other
        // errors and a success do not need it.
        assertTrue(Accesos.Respuesta(ok = false, error = "revocado").hayQueReactivar)
        assertTrue(Accesos.Respuesta(ok = false, error = "caducado").hayQueReactivar)
        assertFalse(Accesos.Respuesta(ok = true, error = "revocado").hayQueReactivar)
        assertFalse(Accesos.Respuesta(ok = false, error = "No se pudo hablar con el servidor").hayQueReactivar)
        assertFalse(Accesos.Respuesta(ok = false).hayQueReactivar)
    }

    @Test fun oyenteReproductorVivoSoloConImagenYUnSoloReintento() {
        val enVivo = mutableStateOf(false)
        val intento = mutableStateOf(0)
        val oyente = OyenteReproductor(enVivo, intento)
        // A 0×0 video size does not count as live, since there is no image yet.
        oyente.onVideoSizeChanged(VideoSize(0, 0))
        assertFalse(enVivo.value)
        oyente.onVideoSizeChanged(VideoSize(1280, 720))
        assertTrue(enVivo.value)
        // Cargar o estar listo no lo quita; parado o terminado, sí.
        oyente.onPlaybackStateChanged(Player.STATE_BUFFERING)
        assertTrue(enVivo.value)
        oyente.onPlaybackStateChanged(Player.STATE_ENDED)
        assertFalse(enVivo.value)
        enVivo.value = true
        oyente.onPlaybackStateChanged(Player.STATE_IDLE)
        assertFalse(enVivo.value)
        // A network failure triggers one retry; the second error leaves the counter at 1.
        val fallo = PlaybackException("sin red", null, PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED)
        oyente.onPlayerError(fallo)
        assertEquals(1, intento.value)
        oyente.onPlayerError(fallo)
        assertEquals(1, intento.value)
    }
}
