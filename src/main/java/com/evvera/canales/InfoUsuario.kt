package com.evvera.canales

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** El bloque `user_info` del panel: autorización, estado y conexiones permitidas. */
@Serializable
data class InfoUsuario(
    val auth: Int? = null,
    val status: String? = null,
    @SerialName("max_connections") val maxConnections: String? = null,
)
