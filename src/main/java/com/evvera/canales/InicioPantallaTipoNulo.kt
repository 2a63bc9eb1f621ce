package com.evvera.canales

/** Tipo de contenido por defecto de los items: ninguno. */
object InicioPantallaTipoNulo : (Any?) -> Any? {
    /**
     * Returns null for every item, so all items share one content type.
     */
    override fun invoke(p: Any?): Any? = null
}
