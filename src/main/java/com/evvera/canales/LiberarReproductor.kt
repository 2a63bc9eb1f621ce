package com.evvera.canales

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

/**
 * After dispose the player is released and must not be used again.
 */
class LiberarReproductor(private val player: ExoPlayer) : DisposableEffectResult {
    override fun dispose() = player.release()
}
