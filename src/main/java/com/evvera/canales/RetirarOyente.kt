/*
 * Detaches the given listener from the player when the enclosing DisposableEffect is disposed.
 */
package com.evvera.canales

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

class RetirarOyente(private val player: ExoPlayer, private val oyente: OyenteReproductor) : DisposableEffectResult {
    override fun dispose() = player.removeListener(oyente)
}
