/*
 * Turns an index into the key of the recent search string at that position.
 */
package com.evvera.canales

class ClaveRecientes(private val key: (Any?) -> Any?, private val items: List<String>) :
    (Int) -> Any? {
    override fun invoke(i: Int) = key(items[i])
}
