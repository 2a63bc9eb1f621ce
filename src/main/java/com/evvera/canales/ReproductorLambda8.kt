package com.evvera.canales

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.media3.exoplayer.ExoPlayer

/**
 * Holds every argument of a composable call so it can be invoked later as a (Composer, Int)
 * function.
 */
internal class ReproductorLambda8(
    private val almacen: Almacen,
    private val canal: Canal,
    private val player: ExoPlayer,
    private val flagA: Boolean,
    private val flagB: Boolean,
    private val timeA: Long,
    private val timeB: Long,
    private val requester: FocusRequester,
    private val action: () -> Unit,
    private val modifier: Modifier,
    private val indexA: Int,
    private val indexB: Int
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, id: Int) {
        // Arguments go in constructor order, with composer and id appended last.
        reproductorLambda(
            almacen,
            canal,
            player,
            flagA,
            flagB,
            timeA,
            timeB,
            requester,
            action,
            modifier,
            indexA,
            indexB,
            composer,
            id
        )
    }
}
