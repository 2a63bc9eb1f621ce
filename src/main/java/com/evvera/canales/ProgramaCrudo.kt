package com.evvera.canales

import kotlinx.serialization.Serializable

/** Un programa de la guía tal como llega, sin tratar. */
@Serializable
internal data class ProgramaCrudo(
    val title: String? = null,
    val description: String? = null,
    val start: String? = null,
    val end: String? = null,
    /** Hora de fin. */
    val stop: String? = null,
)
