/*
 * Binds one channel to the open callback, giving a no-argument click action.
 */
package com.evvera.canales

internal class AbrirCanalFavorito(private val abrir: (Canal) -> Unit, private val c: Canal) : () -> Unit {
    override fun invoke() = abrir(c)
}
