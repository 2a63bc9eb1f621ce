/*
 * Maps a lazy-list index to the content type of the channel at that position in items.
 */
package com.evvera.canales

class FavoritosTipoContenido(private val contentType: (Canal) -> Any, private val items: List<Canal>) : (Int) -> Any {
    override fun invoke(i: Int) = contentType(items[i])
}
