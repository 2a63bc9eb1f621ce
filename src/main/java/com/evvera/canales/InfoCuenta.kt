package com.evvera.canales

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Información de la cuenta; si `auth == 1` y el estado es "Active", la cuenta funciona.
 */
@Serializable
data class InfoCuenta(
    @SerialName("user_info") val userInfo: InfoUsuario? = null
) {
    /** Cuenta válida y activa. */
    val activa: Boolean
        get() = userInfo?.auth == 1 && userInfo.status == "Active"

    /** Conexiones simultáneas permitidas; 1 si no se conocen. */
    val conexionesMaximas: Int
        get() = userInfo?.maxConnections?.toIntOrNull() ?: 1
}
