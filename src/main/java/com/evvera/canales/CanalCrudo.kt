package com.evvera.canales

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Canal en directo tal como llega: stream_id, num, name, stream_icon y category_id. */
@Serializable
data class CanalCrudo(
    @SerialName("stream_id") val streamId: Int? = null,
    val num: Int? = null,
    val name: String? = null,
    @SerialName("stream_icon") val streamIcon: String? = null,
    @SerialName("category_id") val categoryId: String? = null,
)
