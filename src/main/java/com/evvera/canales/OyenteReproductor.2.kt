package com.evvera.canales

import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.VideoSize

// Oyente del reproductor.
// Indica EN VIVO solo al llegar frames (no por "preparado").
class OyenteReproductor(
    private val enVivo: MutableState<Boolean>,
    private val intento: MutableState<Int>
) : Player.Listener {
    /**
     * Only a frame with a nonzero width and height marks the stream live. A zero size leaves the
     * state unchanged.
     */
    override fun onVideoSizeChanged(videoSize: VideoSize) {
        if (videoSize.width > 0 && videoSize.height > 0) {
            enVivo.value = true
        }
    }

    override fun onPlaybackStateChanged(state: Int) {
        // Buffering keeps the live flag. Only idle or ended clears it.
        if (state == Player.STATE_IDLE || state == Player.STATE_ENDED) {
            enVivo.value = false
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        enVivo.value = false
        Log.w("ValcaTV", "previa: ${error.errorCodeName}")
        // The value moves only from 0 to 1, so repeated errors signal a single retry.
        if (intento.value == 0) intento.value = 1
    }
}
