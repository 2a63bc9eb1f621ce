/*
 * Returned from a disposable effect so that leaving the composition detaches the listener from the
 * player.
 */
package com.evvera.canales

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

// Quita el oyente del reproductor.
class QuitarOyenteReproductor(
    private val player: ExoPlayer,
    private val oyente: OyenteReproductor
) : DisposableEffectResult {
    override fun dispose() = player.removeListener(oyente)
}
