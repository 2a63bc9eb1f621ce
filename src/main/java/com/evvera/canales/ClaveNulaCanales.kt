package com.evvera.canales

// Tipo de contenido por defecto: ninguno.
object ClaveNulaCanales : (Any) -> Any? {
    /**
     * Returns null for every item, so all items share one value.
     */
    override fun invoke(p1: Any): Any? = null
}
