package com.evvera.canales

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/** Todo el estado de la app en un sitio: login, descarga, catálogo y favoritos. */
class Almacen(app: Application) : AndroidViewModel(app) {

    var estado by mutableStateOf<Estado>(Estado.SinCuenta)
        private set

    var catalogo by mutableStateOf<Catalogo?>(null)
        private set

    /** Índices ya resueltos por país y por género: se calculan una vez al
     *  cargar el catálogo, no en cada composición. */
    var indicePaises by mutableStateOf<List<Pair<Pais, Int>>>(emptyList())
        private set
    var indiceGeneros by mutableStateOf<List<Pair<Genero, Int>>>(emptyList())
        private set
    private var porPais: Map<String, List<Canal>> = emptyMap()
    private var porGenero: Map<String, List<Canal>> = emptyMap()

    var cuenta by mutableStateOf<Cuenta?>(null)
        private set

    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }
    private val prefs: SharedPreferences = app.getSharedPreferences("canales", Context.MODE_PRIVATE)
    private val fichero = File(app.filesDir, "catalogo.json")

    /** Favoritos guardados (ids de canal). */
    var favoritos by mutableStateOf<Set<Int>>(
        prefs.getStringSet("favoritos", emptySet())?.mapNotNull { it.toIntOrNull() }?.toSet() ?: emptySet()
    )
        private set

    init {
        // Si ya había cuenta guardada (o token de un lanzamiento anterior),
        // se recupera al abrir.
        val host = prefs.getString("host", null)
        val usuario = prefs.getString("usuario", null)
        val clave = prefs.getString("clave", null)
        cuenta = if (!host.isNullOrBlank() && !usuario.isNullOrBlank() && !clave.isNullOrBlank()) {
            Cuenta(host, usuario, clave)
        } else null
        // Con cuenta o token guardados, la primera pantalla es «Cargando»,
        // no el login.
        estado = if (cuenta == null && token == null) Estado.SinCuenta else Estado.Cargando("Preparando...")
    }

    var avisoAcceso by mutableStateOf<String?>(null)
        private set
    var activando by mutableStateOf(false)
        private set

    /** Conexiones simultáneas que da el plan. */
    var conexionesMaximas by mutableStateOf(1)
        private set

    /**
     * No backing field: every read goes to the preferences, which is why the init block above can
     * already use it.
     */
    private var token: String?
        get() = prefs.getString("token", null)
        set(v) { prefs.edit().putString("token", v).apply() }

    fun guardarCuenta(c: Cuenta) {
        prefs.edit().putString("host", c.host).putString("usuario", c.usuario).putString("clave", c.clave).apply()
        cuenta = c
    }

    // ───── Consultas de datos (lo que usan las pantallas) ─────

    /** España = el país con iso «ES», si está en el índice. */
    fun espana(): Pais? = indicePaises.firstOrNull { it.first.iso == "ES" }?.first

    fun canales(pais: Pais?): List<Canal> =
        if (pais == null) emptyList() else (porPais[pais.iso] ?: emptyList())

    fun canales(genero: Genero): List<Canal> = porGenero[genero.id] ?: emptyList()

    /** Canales de un país filtrados por un género. */
    fun canales(pais: Pais?, genero: Genero?): List<Canal> {
        val base = canales(pais)
        return if (genero == null) base else base.filter { it.genero == genero.id }
    }

    /**
     * Counts come from the already-deduplicated country list.
     */
    fun generosEn(pais: Pais?): List<Pair<Genero, Int>> =
        canales(pais).groupingBy { it.genero }.eachCount()
            .let { r -> Generos.todos.mapNotNull { g -> r[g.id]?.let { g to it } } }

    fun futbolEspanol(): List<Canal> = canales(espana()).filter { it.genero == "futbol" }

    // ───── Favoritos ─────

    fun alternarFavorito(c: Canal) {
        favoritos = if (c.id in favoritos) favoritos - c.id else favoritos + c.id
        prefs.edit().putStringSet("favoritos", favoritos.map { it.toString() }.toSet()).apply()
    }

    /** Canales nuevos desde la descarga anterior. La primera vez no se
     *  considera «lo nuevo»: todo sería nuevo y la etiqueta no diría nada. */
    var nuevos by mutableStateOf<Set<Int>>(
        prefs.getStringSet("nuevos", emptySet())?.mapNotNull { it.toIntOrNull() }?.toSet() ?: emptySet()
    )
        private set

    /** Búsquedas recientes. */
    var recientes by mutableStateOf<List<String>>(
        (prefs.getString("recientes", "") ?: "").split("\n").filter { it.isNotBlank() }
    )
        private set

    private fun apuntarNuevos(antes: Set<Int>, ahora: Set<Int>) {
        // On a first download there is no baseline, so the stored set is left untouched.
        if (antes.isEmpty()) return
        val altas = ahora - antes
        // Un catálogo muy diferente no es «lo nuevo» sino otra lista.
        nuevos = if (altas.size > TOPE_NUEVOS) emptySet() else altas
        prefs.edit().putStringSet("nuevos", nuevos.map { it.toString() }.toSet()).apply()
    }

    fun recordarBusqueda(texto: String) {
        val t = texto.trim()
        if (t.length < 2) return
        // Moves the search to the front, drops case-insensitive repeats and keeps 6: "Cine" then
        // "cine" leaves a single "cine".
        recientes = (listOf(t) + recientes.filter { !it.equals(t, ignoreCase = true) }).take(6)
        prefs.edit().putString("recientes", recientes.joinToString("\n")).apply()
    }

    fun canalesFavoritos(): List<Canal> {
        if (favoritos.isEmpty()) return emptyList()
        // Saved ids no longer in the catalogue are skipped.
        return (catalogo?.canales ?: emptyList()).filter { it.id in favoritos }.sortedBy { it.num }
    }

    // ───── Búsqueda global ─────

    fun buscar(texto: String): List<Canal> {
        val q = texto.trim()
        // The cap of 300 applies after duplicates are merged.
        if (q.length < 2) return emptyList()
        return (catalogo?.canales ?: emptyList())
            .filter { it.nombreLimpio.contains(q, ignoreCase = true) }
            .sortedBy { it.num }
            .let { Calidad.deduplicar(it) }
            .take(300)
    }

    // ───── Flujo ─────

    /** Filtro propio: solo los canales de alta definición. */
    fun soloAltaDefinicion(lista: List<Canal>): List<Canal> =
        lista.filter { Calidad.esAltaDefinicion(it.nombreLimpio) }

    /** Confirma en el servidor que el acceso sigue vivo y actualiza el host
     *  guardado si ha cambiado. Devuelve false si hay que pedir un código
     *  nuevo (acceso cancelado o caducado). */
    private suspend fun comprobarAcceso(): Boolean {
        // Without a token there is nothing to ask the server, so an Xtream account saved by hand
        // is taken as valid.
        val t = token ?: return cuenta != null // Sin token: manda el Xtream guardado.
        val est = Accesos.estado(t)
        if (est.hayQueReactivar) {
            // Token and credentials are wiped together, so the next start finds neither and opens
            // the login screen.
            prefs.edit().remove("token").remove("host").remove("usuario").remove("clave").apply()
            cuenta = null
            avisoAcceso = if (est.error == "caducado") "Tu acceso ha caducado. Habla con Marcos."
            else "Esta tele ya no tiene acceso. Pídele a Marcos un código nuevo."
            estado = Estado.SinCuenta
            return false
        }
        // The server may hand back different credentials; they replace the saved ones only when
        // they differ.
        est.cuenta?.let { if (it != cuenta) guardarCuenta(it) }
        return cuenta != null
    }

    /** Canjea el código: el servidor devuelve las credenciales y el token
     *  del acceso, que se guardan. */
    fun activar(codigo: String, modelo: String, version: String) {
        // A second call while a code is being redeemed is ignored.
        if (activando) return
        viewModelScope.launch {
            activando = true
            avisoAcceso = null
            val r = Accesos.activar(codigo, modelo, version)
            // Cleared before checking the result, so a failed attempt lets the user try again.
            activando = false
            val c = r.cuenta
            if (!r.ok || c == null) {
                avisoAcceso = r.error ?: "No se pudo activar."
                return@launch
            }
            // The token is stored before the account, so a later start checks the access with the
            // server instead of trusting the account alone.
            token = r.token
            guardarCuenta(c)
            estado = Estado.Cargando("Comprobando la cuenta...")
            descargar(c)
        }
    }

    fun arrancar() {
        // With neither token nor account there is nothing to check, so no network call is made.
        if (token == null && cuenta == null) { estado = Estado.SinCuenta; return }
        estado = Estado.Cargando("Comprobando el acceso...")
        viewModelScope.launch {
            if (comprobarAcceso()) arrancarCatalogo()
        }
    }

    private fun arrancarCatalogo() {
        val c = cuenta ?: run { estado = Estado.SinCuenta; return }
        if (catalogo != null) { estado = Estado.Listo; return }
        viewModelScope.launch {
            // A missing, unreadable or other-version file yields null and leads to a fresh
            // download.
            val guardado = withContext(Dispatchers.IO) {
                runCatching { json.decodeFromString<Catalogo>(fichero.readText()) }
                    .getOrNull()?.takeIf { it.version == VERSION_ACTUAL }
            }
            if (guardado != null) { aplicar(guardado); estado = Estado.Listo }
            else descargar(c)
        }
    }

    fun entrar(c: Cuenta) {
        viewModelScope.launch {
            estado = Estado.Cargando("Comprobando la cuenta...")
            try {
                val xt = Xtream(c)
                val info = xt.autenticar()
                // Only the login path sets this; otherwise it keeps its default of 1.
                conexionesMaximas = info.conexionesMaximas
                // Saved only after authentication succeeds, so a rejected account is never stored.
                guardarCuenta(c)
                descargar(c)
            } catch (e: Exception) {
                estado = Estado.Fallo(e.message ?: "No se pudo entrar")
            }
        }
    }

    fun refrescar() {
        val c = cuenta ?: return
        viewModelScope.launch { descargar(c) }
    }

    private suspend fun descargar(c: Cuenta) {
        estado = Estado.Cargando("Descargando canales...")
        try {
            // Ids de la descarga anterior → los canales nuevos son la resta.
            val antes = catalogo?.canales?.map { it.id }?.toSet()
                ?: withContext(Dispatchers.IO) {
                    runCatching { json.decodeFromString<Catalogo>(fichero.readText()) }
                        .getOrNull()?.canales?.map { it.id }?.toSet()
                } ?: emptySet()
            val xt = Xtream(c)
            val cat = xt.descargarCatalogo()
            // Computed before aplicar replaces the catalogue, while the old ids are still known.
            apuntarNuevos(antes, cat.canales.map { it.id }.toSet())
            aplicar(cat)
            // A failed write is ignored: the catalogue is still shown, and the next start
            // downloads again.
            withContext(Dispatchers.IO) { runCatching { fichero.writeText(json.encodeToString(cat)) } }
            estado = Estado.Listo
        } catch (e: Exception) {
            estado = Estado.Fallo(e.message ?: "No se pudo descargar el catalogo")
        }
    }

    /** Deja publicado el catálogo Y sus agrupaciones ya hechas. El agrupado
     *  se calcula en segundo plano (no se repite en cada pantalla). */
    private suspend fun aplicar(c: Catalogo) {
        withContext(Dispatchers.Default) {
            val porPaisMut = LinkedHashMap<String, MutableList<Canal>>()
            for (ch in c.canales) {
                // Channels whose category has no country, or an empty code, stay out of the
                // country index.
                val iso = c.paisPorCategoria[ch.categoria]?.takeIf { it.isNotEmpty() } ?: continue
                porPaisMut.getOrPut(iso) { mutableListOf() }.add(ch)
            }
            // Sorted by number before deduplicating, so the lists and the counts below use the
            // merged channels.
            val pp = porPaisMut.mapValues { Calidad.deduplicar(it.value.sortedBy { x -> x.num }) }
            val pg = c.canales.groupBy { it.genero }
                .mapValues { Calidad.deduplicar(it.value.sortedBy { x -> x.num }) }
            // Codes missing from the country table are dropped from the index but stay in porPais.
            val paises = pp.mapNotNull { (iso, l) ->
                c.paises[iso]?.let { p -> Pais(p.iso, p.nombre, p.esRegion) to l.size }
            }.sortedWith(compareBy({ it.first.esRegion }, { -it.second }))
            val gens = Generos.todos.mapNotNull { g -> pg[g.id]?.let { g to it.size } }
            // Everything is published in one step on the main thread, with the catalogue last, so
            // screens never see it without its groupings.
            withContext(Dispatchers.Main) {
                porPais = pp
                porGenero = pg
                indicePaises = paises
                indiceGeneros = gens
                catalogo = c
            }
        }
    }

}

/**
 * Private to this file and fixed at compile time.
 */
private const val TOPE_NUEVOS = 400
