/*
 * Binds one channel to the open callback so it runs without arguments.
 */
package com.evvera.canales

internal class InicioPantallaAbrirCanal(
    private val abrir: (Canal) -> Unit,
    private val c: Canal,
) : () -> Unit {
    override fun invoke(): Unit = abrir(c)
}
