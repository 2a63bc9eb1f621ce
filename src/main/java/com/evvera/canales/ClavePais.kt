package com.evvera.canales

// Clave de cada país de la cuadrícula.
class ClavePais(
    private val key: (Any?) -> Any,
    private val items: List<*>
) : (Int) -> Any {
    /**
     * Maps a position to its country's key. p1 must be within items.
     */
    override fun invoke(p1: Int): Any = key(items[p1])
}
