/*
 * Captures a channel and the open callback so calling this with no arguments opens that channel.
 */
package com.evvera.canales

internal class AbrirCanalGuia(private val abrir: (Canal) -> Unit, private val c: Canal) : () -> Unit {
    override fun invoke() = abrir(c)
}
