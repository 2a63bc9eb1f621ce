package com.evvera.canales

// Un programa de la guía de TV (un evento EPG).
data class Programa(
    val titulo: String,
    val descripcion: String,
    val inicio: String,
    val fin: String
) {
    /** Horario "HH:MM - HH:MM" para mostrar. */
    val horario: String
        get() = listOf(inicio, fin)
            .joinToString(" - ") { it.takeLast(8).take(5) }
}
