package com.evvera.canales

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

// Libera el reproductor al salir de la vista.
/**
 * After dispose the player is released and must not be used again.
 */
class LiberarReproductor(private val player: ExoPlayer) : DisposableEffectResult {
    /**
     * Runs when the effect leaves composition. The player cannot be reused after release.
     */
    override fun dispose() = player.release()
}
