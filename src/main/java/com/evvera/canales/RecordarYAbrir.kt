package com.evvera.canales

import androidx.compose.runtime.MutableState

// Al abrir un canal se recuerda también la búsqueda que lo encontró.
internal class RecordarYAbrir(
    private val almacen: Almacen,
    private val abrir: (Canal) -> Unit,
    private val canal: Canal,
    private val texto: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // texto is read on tap, not at construction, and its value is recorded before abrir(canal)
        // runs.
        almacen.recordarBusqueda(texto.value)
        abrir(canal)
    }
}
