package com.evvera.canales

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Categoría tal como llega: category_id y category_name. */
@Serializable
data class CategoriaCruda(
    @SerialName("category_id") val categoryId: String = "",
    @SerialName("category_name") val categoryName: String = ""
)
