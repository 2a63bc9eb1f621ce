/*
 * Provides one-line getters and setters around Compose state holders for the current channel, the
 * program map, text, flags, a number, a texture view and a version, plus a disposable effect that
 * attaches an error listener to an ExoPlayer. Each helper only reads or assigns `value`, so writes
 * reach every composable that read the same holder. Which holder each same-typed pair acts on,
 * such as the two Canal? pairs or the two Boolean pairs, is up to the caller.
 */
package com.evvera.canales

import android.view.TextureView
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

/**
 * Reading `value` inside a composable subscribes it to this holder, so a later guardarCanal on the
 * same holder recomposes it.
 */
private fun leerCanal(state: MutableState<Canal?>) = state.value

internal fun leerProgramas(state: MutableState<Map<Int, Programa?>>) = state.value

internal fun leerTexto(state: MutableState<String?>) = state.value

internal fun leerFlag(state: MutableState<Boolean>) = state.value

internal fun guardarFlag(state: MutableState<Boolean>, value: Boolean) { state.value = value }

internal fun leerFlagOtro(state: MutableState<Boolean>) = state.value

internal fun guardarFlagOtro(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun leerCanalOtro(state: MutableState<Canal?>) = state.value

internal fun leerNumero(state: MutableState<Int>) = state.value

internal fun guardarNumero(state: MutableState<Int>, value: Int) { state.value = value }

// Registers a player listener for as long as the effect stays in the composition
private fun DisposableEffectScope.efectoEscuchar(
    player: ExoPlayer,
    canalActual: MutableState<Canal?>,
    programas: MutableState<Map<Int, Programa?>>
): DisposableEffectResult {
    // On any playback error the current channel becomes null and the program map empty, so readers
    // like leerCanal and leerProgramas then see no selection.
    val oyente = object : Player.Listener {
        override fun onPlayerError(error: PlaybackException) {
            canalActual.value = null
            programas.value = emptyMap()
        }
    }
    player.addListener(oyente)
    // Removing this exact listener instance on dispose stops it from firing after the effect
    // leaves the composition or restarts, which would otherwise leave extra listeners on the same
    // player.
    return onDispose { player.removeListener(oyente) }
}

/**
 * This getter and the other focus getters take read-only State and have no matching setters.
 */
private fun leerEnfocadoLateral(state: State<Boolean>) = state.value

private fun guardarVista(state: MutableState<TextureView?>, view: TextureView?) { state.value = view }

private fun leerEnfocadoHeroe(state: State<Boolean>) = state.value

private fun guardarVersion(state: MutableState<Actualizacion.Version?>, version: Actualizacion.Version?) { state.value = version }

internal fun guardarTextoAviso(state: MutableState<String?>, value: String?) { state.value = value }

private fun leerEnfocadoTitulo(state: State<Boolean>) = state.value

private fun leerEnfocadoTarjeta(state: State<Boolean>) = state.value

private fun leerEnfocadoDirecto(state: State<Boolean>) = state.value

internal fun guardarCanal(state: MutableState<Canal?>, canal: Canal?) { state.value = canal }

/**
 * The whole map is replaced rather than changed in place, since only assigning `value` notifies
 * readers.
 */
private fun guardarProgramas(state: MutableState<Map<Int, Programa?>>, map: Map<Int, Programa?>) { state.value = map }

private fun guardarTexto(state: MutableState<String?>, value: String?) { state.value = value }

private fun guardarCanalOtro(state: MutableState<Canal?>, canal: Canal?) { state.value = canal }
