package com.evvera.canales

import java.net.HttpURLConnection
import java.net.URL
import kotlin.io.use
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * Conversa con el servidor para activar la app con un CÓDIGO y
 * consultar su estado:
 *
 *   - /api/activar {codigo, dispositivo, modelo, version} -> token + cuenta
 *   - /api/estado  {token}  -> cuenta (o motivo si ya no vale)
 *
 * Las llamadas se hacen en Dispatchers.IO.
 */
object Accesos {

    // El ajuste «canales.accesos» (propiedad del sistema) lo apunta a otro servidor.
    val BASE: String get() = System.getProperty("canales.accesos") ?: "https://accesos.example"

    // Alfabeto de los códigos (sin 0/O/1/I/S) y su largo.
    const val ALFABETO = "ABCDEFGHJKLMNPQRTUVWXYZ23456789"
    const val LARGO = 8

    /** Muestra "ABCD-EFGH" a partir de "ABCDEFGH". */
    fun bonito(c: String) =
        if (c.length > 4) "${c.substring(0, 4)}-${c.substring(4)}" else c

    @Serializable
    private data class Peticion(
        val codigo: String, val dispositivo: String, val modelo: String, val version: String
    )

    @Serializable
    private data class PeticionToken(val token: String)

    @Serializable
    data class Respuesta(
        val ok: Boolean = false,
        val error: String? = null,
        val token: String? = null,
        val nombre: String? = null,
        val host: String? = null,
        val usuario: String? = null,
        val clave: String? = null
    ) {
        /** Si ok y con host, usuario y clave, la cuenta lista para la app; si no, null. */
        val cuenta: Cuenta?
            get() =
                if (ok && !host.isNullOrBlank() && !usuario.isNullOrBlank() && !clave.isNullOrBlank())
                    Cuenta(hostCrudo = host, usuario = usuario, clave = clave)
                else null

        /** El error ya no es de conexión: el código murió o se revocó. */
        val hayQueReactivar get() = !ok && (error == "revocado" || error == "caducado")
    }

    /**
     * Unknown fields from the server are ignored. A null sent for a non-null field with a default,
     * such as ok, takes that default (false) instead of failing.
     */
    private val json = Json { ignoreUnknownKeys = true; coerceInputValues = true }

    private suspend fun pedir(accion: String, cuerpo: String): Respuesta = withContext(Dispatchers.IO) {
        val con = (URL("$BASE/api/$accion").openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            connectTimeout = 15_000
            readTimeout = 20_000
            doOutput = true
            setRequestProperty("Content-Type", "application/json")
        }
        try {
            con.outputStream.use { it.write(cuerpo.toByteArray()) }
            // On status 400 or higher the body is read from errorStream, so a JSON error from the
            // server still decodes. A null stream becomes "", whose decoding throws and falls into
            // the catch.
            val stream = if (con.responseCode >= 400) con.errorStream else con.inputStream
            val texto = stream?.bufferedReader()?.use { it.readText() } ?: ""
            json.decodeFromString<Respuesta>(texto)
        } catch (e: Exception) {
            // Any failure ends here, including a timeout, a bad reply or undecodable JSON. This
            // error text is never "revocado" or "caducado", so hayQueReactivar stays false.
            Respuesta(ok = false, error = "No se pudo hablar con el servidor. Comprueba que la tele tiene internet.")
        } finally {
            // Runs on every path, including errors.
            con.disconnect()
        }
    }

    suspend fun activar(codigo: String, modelo: String, version: String): Respuesta =
        pedir("activar", json.encodeToString(Peticion(codigo, modelo, modelo, version)))

    suspend fun estado(token: String): Respuesta =
        pedir("estado", json.encodeToString(PeticionToken(token)))
}
