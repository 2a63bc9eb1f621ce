package com.evvera.canales

import androidx.compose.runtime.MutableState

/** Marca [c] como canal enfocado y sale del modo tarjeta. */
internal class InicioPantallaEnfocarCanal(
    private val c: Canal,
    private val enfocado: MutableState<Canal?>,
    private val enTarjeta: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke(): Unit {
        // Focusing any channel through this handler always clears card mode.
        enfocado.value = c
        enTarjeta.value = false
    }
}
