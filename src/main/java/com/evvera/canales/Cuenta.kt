package com.evvera.canales

import kotlinx.serialization.Serializable

@Serializable
data class Cuenta(
    // Host tal cual lo escribe el usuario — puede traer barra final o mayúsculas y no hay
    // por qué exigirle tenerlo perfecto. Se normaliza al construir la URL.
    val hostCrudo: String,
    val usuario: String,
    val clave: String,
) {
    /**
     * Computed on every read, so it is not serialized; for example " HOST:8080/ " becomes
     * "host:8080".
     */
    val host: String get() = hostCrudo.trim().trimEnd('/').lowercase()

    // Prefijo del player_api.php con las credenciales de la cuenta.
    val baseApi: String get() = "$host/player_api.php?username=${enUrl(usuario)}&password=${enUrl(clave)}"

    // URL directa de un canal en directo, con las credenciales en la ruta.
    fun urlDirecto(streamId: Int): String = "$host/live/${enUrl(usuario)}/${enUrl(clave)}/$streamId.m3u8"
}

// Credencial escapada para la consulta y para la ruta: "a b/c&d" da "a%20b%2Fc%26d".
private fun enUrl(s: String): String = java.net.URLEncoder.encode(s, "UTF-8").replace("+", "%20")
