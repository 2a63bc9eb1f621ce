/*
 * Lists the app's sections, each with a display label and an icon looked up from Iconos on every
 * access.
 */
package com.evvera.canales

import androidx.compose.ui.graphics.vector.ImageVector

enum class Seccion(val etiqueta: String) {
    INICIO("Inicio"),
    CANALES("Canales"),
    GUIA("Guía TV"),
    BUSCAR("Buscar"),
    FAVORITOS("Favoritos"),
    AJUSTES("Ajustes");

    /**
     * Adding a section needs a branch here, since the `when` must cover every constant.
     */
    val icono: ImageVector get() = when (this) {
        INICIO -> Iconos.inicio
        CANALES -> Iconos.canales
        GUIA -> Iconos.guia
        BUSCAR -> Iconos.buscar
        FAVORITOS -> Iconos.favoritoVacio
        AJUSTES -> Iconos.ajustes
    }
}
