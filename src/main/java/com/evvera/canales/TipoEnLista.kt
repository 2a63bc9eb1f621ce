/*
 * Turns a list index into the content type of the item there, via contentType(items[i]).
 */
package com.evvera.canales

class TipoEnLista(private val contentType: (Any?) -> Any?, private val items: List<Any?>) :
    (Int) -> Any? {
    override fun invoke(i: Int) = contentType(items[i])
}
