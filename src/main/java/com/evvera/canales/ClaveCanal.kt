/*
 * Turns a list index into the key of the item there, via key(items[i]).
 */
package com.evvera.canales

class ClaveCanal(private val key: (Any?) -> Any?, private val items: List<Any?>) :
    (Int) -> Any? {
    override fun invoke(i: Int) = key(items[i])
}
