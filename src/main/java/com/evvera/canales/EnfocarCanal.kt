/*
 * Turns focusing a channel into a no-argument action that records it as focused.
 */
package com.evvera.canales

import androidx.compose.runtime.MutableState

// Enfoca un canal.
class EnfocarCanal(
    private val canal: Canal,
    private val enfocado: MutableState<Canal?>
) : () -> Unit {
    override fun invoke() {
        enfocado.value = canal
    }
}
