package com.evvera.canales

// Tipo de contenido de cada canal de la lista.
class TipoCanales(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    /**
     * Maps a position to its item's content type. p1 must be within items.
     */
    override fun invoke(p1: Int): Any? = contentType(items[p1])
}
