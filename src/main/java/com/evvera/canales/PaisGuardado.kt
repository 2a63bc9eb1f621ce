package com.evvera.canales

import kotlinx.serialization.Serializable

/** Versión serializable de un país (solo datos simples). */
@Serializable
data class PaisGuardado(val iso: String, val nombre: String, val esRegion: Boolean)
