package com.evvera.canales

// Tipo de contenido por defecto de la lista: ninguno.
object FavoritosSinTipoContenido : (Any) -> Any? {
    /**
     * Returns null for every item, so all rows share the same content type.
     */
    override fun invoke(p1: Any) = null
}
