package com.evvera.canales

// Tipo de contenido de cada país de la cuadrícula.
class TipoPais(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    /**
     * Maps a position to its country's content type. p1 must be within items.
     */
    override fun invoke(p1: Int): Any? = contentType(items[p1])
}
