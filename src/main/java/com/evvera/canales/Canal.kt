package com.evvera.canales

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * Un canal de TV.
 * `nombreLimpio` es el nombre ya saneado y es el que
 * usamos para deduplicar por calidad.
 */
@Serializable
data class Canal(
    val id: Int,
    val num: Int = 0,
    val nombre: String,
    val icono: String? = null,
    val categoria: String? = null,
    val genero: String = "general",
    val nombreLimpio: String = ""
) {
    /** Las filas "### CANAL ###" son separadores de categoría, no se reproducen. */
    @Transient
    val esSeparador: Boolean = nombre.contains("###")
}
