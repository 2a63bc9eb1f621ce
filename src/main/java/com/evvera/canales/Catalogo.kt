package com.evvera.canales

import kotlinx.serialization.Serializable

/** Catálogo consolidado entero. */
@Serializable
data class Catalogo(
    val version: Int = 0,
    val canales: List<Canal> = emptyList(),
    /** Mapa plegado raíz: categoria_id -> clave en [paises]. */
    val paisPorCategoria: Map<String, String> = emptyMap(),
    /** Nombre visible por categoria_id. */
    val nombreCategoria: Map<String, String> = emptyMap(),
    /** Catálogo de países conocidos. */
    val paises: Map<String, PaisGuardado> = emptyMap(),
    val descargado: Long = 0L
) {
    /**
     * Two-step lookup; null if the channel lacks a category or either map misses its key.
     */
    fun pais(c: Canal): Pais? =
        c.categoria?.let { paisPorCategoria[it] }?.let {
            paises[it]?.let { p -> Pais(p.iso, p.nombre, p.esRegion) }
        }

    /**
     * Null when the category is absent or unnamed.
     */
    fun categoria(c: Canal): String? = c.categoria?.let { nombreCategoria[it] }
}
