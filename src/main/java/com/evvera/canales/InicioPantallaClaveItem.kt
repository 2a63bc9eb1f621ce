package com.evvera.canales

/** Clave del item en la posición dada, calculada con [key]. */
class InicioPantallaClaveItem(
    private val key: (Canal) -> Any?,
    private val items: List<Canal>,
) : (Int) -> Any? {
    /**
     * i must lie within items; otherwise items[i] throws.
     */
    override fun invoke(i: Int): Any? = key(items[i])
}
