package com.evvera.canales

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** El sobre de la guía: `{ "epg_listings": [...] }`. */
@Serializable
internal data class RespuestaEpg(
    @SerialName("epg_listings") val listings: List<ProgramaCrudo> = emptyList(),
)
