/*
 * Ends a player's use when a Compose effect is disposed by detaching the listener first, then
 * releasing the player.
 */
package com.evvera.canales

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

internal class PlayerDisposable(
    private val player: ExoPlayer,
    private val oyente: ReproductorListener
) : DisposableEffectResult {
    override fun dispose() {
        player.removeListener(oyente)
        player.release()
    }
}
