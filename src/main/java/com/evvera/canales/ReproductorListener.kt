/*
 * Copies player events into Compose state: an error sets a failure message, reaching ready clears
 * loading and any failure, and playing changes pass straight through.
 */
package com.evvera.canales

import androidx.compose.runtime.MutableState
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player

internal class ReproductorListener(
    private val almacen: Almacen,
    private val falloState: MutableState<String?>,
    private val cargandoState: MutableState<Boolean>,
    private val reproduciendoState: MutableState<Boolean>
) : Player.Listener {

    override fun onPlayerError(error: PlaybackException) {
        // A connection limit of 0 or 1 gives a message about another device; higher limits show
        // the error code and message, or a fallback text.
        falloState.value = if (almacen.conexionesMaximas <= 1) {
            "No se pudo abrir (${error.errorCodeName}). Tu cuenta sólo permite una conexión: " +
                "comprueba que no esté puesta en otro aparato."
        } else {
            "${error.errorCodeName}: ${error.localizedMessage ?: "el canal no responde"}"
        }
    }

    override fun onPlaybackStateChanged(state: Int) {
        // Buffering, idle and ended states change nothing here.
        if (state == Player.STATE_READY) {
            cargandoState.value = false
            falloState.value = null
        }
    }

    override fun onIsPlayingChanged(esta: Boolean) {
        reproduciendoState.value = esta
    }

}
