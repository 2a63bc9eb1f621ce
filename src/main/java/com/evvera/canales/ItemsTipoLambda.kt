package com.evvera.canales

/** Tipo de contenido de cada ítem a partir de la lista. */
internal class ItemsTipoLambda(
    private val items: List<Canal>,
    private val contentType: (Canal) -> Any?
) : (Int) -> Any? {
    /**
     * Same index rule as the keys. A null result is allowed.
     */
    override fun invoke(i: Int): Any? = contentType(items[i])
}
