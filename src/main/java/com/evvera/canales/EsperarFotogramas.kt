/*
 * Suspends until Fotogramas.guardados holds a non-null value for the channel's id, then returns
 * it.
 */
package com.evvera.canales

import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first

suspend fun esperarFotogramas(canal: Canal): Long =
    snapshotFlow { Fotogramas.guardados[canal.id] }.filterNotNull().first()
