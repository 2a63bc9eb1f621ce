/*
 * Models a country or region and derives its flag text, with regions looked up in a fixed symbol
 * table.
 */
package com.evvera.canales

/** País o región. */
data class Pais(val iso: String, val nombre: String, val esRegion: Boolean) {
    /** Bandera emoji a partir del código ISO. Las regiones usan un símbolo propio o uno genérico. */
    val bandera: String
        get() = if (esRegion) {
            simbolos[iso] ?: "🌐"
        } else {
            // Each letter maps to a regional indicator: "ES" gives U+1F1EA and U+1F1F8.
            iso.map { c -> String(Character.toChars(0x1F1E6 + (c - 'A'))) }.joinToString("")
        }

    companion object {
        private val simbolos = mapOf(
            "_AR" to "🕌", "_AF" to "🌍", "_LAT" to "🌎",
            "_CAR" to "🏝", "_KU" to "🌐", "_SP" to "🏆", "_MUL" to "💬"
        )
    }
}
