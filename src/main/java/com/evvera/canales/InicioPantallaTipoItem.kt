package com.evvera.canales

/** Tipo de contenido del item en la posición dada, calculado con [contentType]. */
class InicioPantallaTipoItem(
    private val contentType: (Canal) -> Any?,
    private val items: List<Canal>,
) : (Int) -> Any? {
    /**
     * i must lie within items; otherwise items[i] throws.
     */
    override fun invoke(i: Int): Any? = contentType(items[i])
}
