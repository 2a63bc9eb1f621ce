/*
 * Wraps the API of an Xtream Codes panel. Every request goes through pedir, which adds an action
 * to the account's base URL, runs on the IO dispatcher and turns HTTP and network failures into
 * ErrorXtream messages for the user. autenticar decodes the account data and rejects inactive
 * accounts. epgCorto returns an empty list on any failure. descargarCatalogo fetches categories
 * and then streams, and maps them to channels tagged with country, prefix and genre.
 */
package com.evvera.canales

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.UnknownHostException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

/**
 * Cliente de la API de un panel Xtream Codes.
 * Autoriza con usuario y contraseña, que van en la URL base de la cuenta.
 */
class Xtream(private val cuenta: Cuenta) {

    /**
     * ignoreUnknownKeys accepts extra server fields; coerceInputValues uses property defaults when
     * a value is null or an unknown enum value.
     */
    private val json = Json { ignoreUnknownKeys = true; coerceInputValues = true }

    /** Una llamada a la API. */
    private suspend fun pedir(accion: String?): String = withContext(Dispatchers.IO) {
        // With a null action the base URL is requested unchanged, which is the authentication
        // call; "get_live_streams" becomes baseApi + "&action=get_live_streams", so baseApi must
        // already contain a query string.
        val url = cuenta.baseApi + (accion?.let { "&action=$it" } ?: "")
        val conexion = (URL(url).openConnection() as HttpURLConnection).apply {
            connectTimeout = 20_000
            readTimeout = 120_000
            instanceFollowRedirects = true
            setRequestProperty("User-Agent", "VLC/3.0.20 LibVLC/3.0.20")
        }
        try {
            // Reading responseCode sends the request, so connection failures surface here and
            // reach the catch blocks.
            val code = conexion.responseCode
            if (code >= 400) {
                // Cuerpo del error, recortado; si no se puede leer, se ignora
                val cuerpo = runCatching {
                    // errorStream may be null; any read failure gives null, so the status message
                    // is still thrown.
                    conexion.errorStream?.bufferedReader()?.use { it.readText() }?.take(200)
                }.getOrNull()
                throw ErrorXtream(
                    when (code) {
                        401, 403 -> "El servidor rechaza el usuario o la contrasena (HTTP $code)."
                        404 -> "Esa direccion de servidor no existe (HTTP 404). Revisa el host."
                        else -> "El servidor respondio HTTP $code. ${cuerpo ?: ""}"
                    },
                )
            }
            conexion.inputStream.bufferedReader().use { it.readText() }
        } catch (e: UnknownHostException) {
            // UnknownHostException is an IOException, so it must be caught before the general case
            // to keep its own message.
            throw ErrorXtream("No se resuelve el nombre del servidor (${e.message}). Comprueba la conexion de la tele.")
        } catch (e: IOException) {
            throw ErrorXtream("No se pudo hablar con el servidor: ${e.javaClass.simpleName}")
        } finally {
            // Runs on success and on every failure path.
            conexion.disconnect()
        }
    }

    /** Autentica y devuelve los datos de la cuenta (o lanza ErrorXtream). */
    suspend fun autenticar(): InfoCuenta {
        val info = try {
            val cuerpo = pedir(null)
            json.decodeFromString(InfoCuenta.serializer(), cuerpo)
        } catch (e: ErrorXtream) {
            // Rethrown as is, so pedir's specific message isn't replaced by the generic parse
            // error.
            throw e
        } catch (e: Exception) {
            throw ErrorXtream("No se entiende la respuesta del servidor.")
        }
        // Checked only after decoding succeeds.
        if (!info.activa) throw ErrorXtream("La cuenta no esta activa.")
        return info
    }

    /** Guía corta de un canal: el programa de ahora y el de después. */
    suspend fun epgCorto(streamId: Int): List<Programa> = try {
        val cuerpo = pedir("get_short_epg&stream_id=$streamId&limit=2")
        val r = json.decodeFromString(RespuestaEpg.serializer(), cuerpo)
        // Any failure, network errors included, yields an empty list, so callers can't tell a
        // failure from an empty guide.
        r.listings.map { Epg.de(it) }
    } catch (e: Exception) {
        emptyList()
    }

    /** Descarga y organiza el catálogo de canales de los países reconocidos. */
    suspend fun descargarCatalogo(): Catalogo = withContext(Dispatchers.Default) {
        val cats = json.decodeFromString<List<CategoriaCruda>>(pedir("get_live_categories"))
        val streams = json.decodeFromString<List<CanalCrudo>>(pedir("get_live_streams"))

        val catISO = HashMap<String, String>()      // category_id → iso conocido
        val catPrefijo = HashMap<String, String>()  // category_id → prefijo de categoría
        val paises = HashMap<String, PaisGuardado>()
        // Categories that Paises.detectar doesn't recognise get no entry in either map. Several
        // categories of one country overwrite the same paises entry.
        for (c in cats) {
            val pais = Paises.detectar(c.categoryName) ?: continue
            catISO[c.categoryId] = pais.iso
            catPrefijo[c.categoryId] = PrefijosCanal.limpiar(c.categoryName)
            paises[pais.iso] = PaisGuardado(pais.iso, pais.nombre, pais.esRegion)
        }

        val canales = streams.mapNotNull { s ->
            val id = s.streamId ?: return@mapNotNull null
            val nombre = s.name ?: return@mapNotNull null
            if (nombre.contains("###")) return@mapNotNull null   // se descartan los nombres con ###
            // Streams with a missing or unrecognised category are still kept, with a null prefix.
            val prefijo = s.categoryId?.let { catPrefijo[it] }
            Canal(
                id = id,
                num = s.num ?: 0,
                nombre = nombre,
                icono = s.streamIcon,
                categoria = s.categoryId,
                genero = Generos.detectar(nombre, prefijo),
                nombreLimpio = PrefijosCanal.limpiar(nombre),
            )
        }
        // descargado records the download time in epoch milliseconds.
        Catalogo(
            version = VERSION_ACTUAL,
            canales = canales,
            paisPorCategoria = catISO,
            nombreCategoria = catPrefijo,
            paises = paises,
            descargado = System.currentTimeMillis(),
        )
    }
}
