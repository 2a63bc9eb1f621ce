package com.evvera.canales

// Clave de cada canal de la lista.
class ClaveCanales(
    private val key: (Any?) -> Any,
    private val items: List<*>
) : (Int) -> Any {
    /**
     * Maps a position to its item's key. p1 must be within items.
     */
    override fun invoke(p1: Int): Any = key(items[p1])
}
