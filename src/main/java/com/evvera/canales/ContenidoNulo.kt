/*
 * A function that ignores its argument and always returns null.
 */
package com.evvera.canales

object ContenidoNulo : (Any?) -> Any? {
    override fun invoke(it: Any?) = null
}
