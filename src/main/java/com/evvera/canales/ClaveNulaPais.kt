package com.evvera.canales

// Tipo de contenido por defecto: ninguno.
object ClaveNulaPais : (Any) -> Any? {
    /**
     * Returns null for every item, so all countries share one value.
     */
    override fun invoke(p1: Any): Any? = null
}
