/*
 * Converts raw guide entries into Programa values, Base64-decoding their title and description.
 */
package com.evvera.canales

import android.util.Base64

object Epg {
    fun descodificar(s: String?): String {
        if (s.isNullOrBlank()) return ""
        // If decoding throws, the raw text is kept instead; either result is then trimmed.
        return runCatching { String(Base64.decode(s, Base64.DEFAULT), Charsets.UTF_8) }
            .getOrElse { s }
            .trim()
    }

    internal fun de(crudo: ProgramaCrudo) = Programa(
        titulo = descodificar(crudo.title),
        descripcion = descodificar(crudo.description),
        inicio = crudo.start ?: "",
        fin = crudo.end ?: crudo.stop ?: "", // Puede venir como end o como stop.
    )
}
