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
    private val intento: MutableState<Int>,
) : Player.Listener {
    /**
     * Only a frame with a nonzero width and height marks the stream live. A zero size leaves the
     * state unchanged.
     */
    override fun onVideoSizeChanged(videoSize: VideoSize) {
        // Zero-sized reports are ignored. Only a real frame size marks the channel as live.
        if (videoSize.width > 0 && videoSize.height > 0) {
            enVivo.value = true
            Log.i(TAG, "imagen ${videoSize.width}x${videoSize.height}")
        }
    }

    override fun onPlaybackStateChanged(estado: Int) {
        // Any value not listed is logged as ENDED.
        Log.i(TAG, "estado=${
            when (estado) { Player.STATE_IDLE -> "IDLE"; Player.STATE_BUFFERING -> "BUFFERING"
                Player.STATE_READY -> "READY"; else -> "ENDED" }
        }")
        // BUFFERING and READY leave enVivo unchanged. Only a video size sets it true.
        // Buffering keeps the live flag. Only idle or ended clears it.
        if (estado == Player.STATE_IDLE || estado == Player.STATE_ENDED) enVivo.value = false
    }

    /**
     * intento only goes from 0 to 1. Later errors leave a nonzero value as it is.
     */
    override fun onPlayerError(error: PlaybackException) {
        enVivo.value = false
        Log.w(TAG, "fallo ${error.errorCodeName}: ${error.message}")
        // Tras el primer fallo se pasa al siguiente intento.
        // The value moves only from 0 to 1, so repeated errors signal a single retry.
        if (intento.value == 0) intento.value = 1
    }
}

private val TAG = "ValcaTV"
