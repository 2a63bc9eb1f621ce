package com.evvera.canales

/** Clave de los ítems a partir de la lista. */
internal class ItemsClaveLambda(
    private val items: List<Canal>,
    private val key: (Canal) -> Int
) : (Int) -> Any {
    /**
     * i must index items. Each key is that channel's Int.
     */
    override fun invoke(i: Int): Any = key(items[i])
}
