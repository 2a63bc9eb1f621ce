/*
 * Wraps a country choice as a no-argument action for click handlers.
 */
package com.evvera.canales

// Elige el país.
class ElegirPais(
    private val elegir: (Pais) -> Unit,
    private val pais: Pais
) : () -> Unit {
    override fun invoke() = elegir(pais)
}
