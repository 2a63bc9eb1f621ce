package com.evvera.canales

// Abre el canal en pantalla completa.
class AbrirCanalCompleto(
    private val aPantallaCompleta: (Canal) -> Unit,
    private val canal: Canal
) : () -> Unit {
    /**
     * Binds the channel so the row gets a handler with no arguments.
     */
    override fun invoke() = aPantallaCompleta(canal)
}
