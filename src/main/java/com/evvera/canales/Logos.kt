package com.evvera.canales

import android.content.Context
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

/** Logo de cada canal: una tabla (`logos.json`) y, para el resto, un logotipo PNG
 *  generado y guardado en assets/gen (`logos_gen.json`); si no hay ninguno, el icono del canal. */
object Logos {
    /**
     * Keys are channel ids as strings, so lookups use canal.id.toString().
     */
    private var mapa = emptyMap<String, String>()     // id → logo (logos.json)
    private var generados = emptyMap<String, String>() // id → imagen generada (logos_gen.json)

    fun cargar(ctx: Context) {
        // If logos.json is missing or empty, mapa stays empty, so every call reads both files
        // again.
        if (mapa.isNotEmpty()) return
        fun leer(nombre: String): Map<String, String> =
            runCatching {
                val txt = ctx.assets.open(nombre).bufferedReader().use { it.readText() }
                Json.decodeFromString(MapSerializer(String.serializer(), String.serializer()), txt)
            }.getOrDefault(emptyMap())
        mapa = leer("logos.json")
        generados = leer("logos_gen.json")
    }

    /** URL de la imagen del logo: la de la tabla si hay; si no, el logotipo generado (assets/gen); si no, el icono del canal. */
    fun de(canal: Canal): String? =
        mapa[canal.id.toString()]
            ?: generados[canal.id.toString()]?.let { "file:///android_asset/gen/$it.png" }
            ?: canal.icono
}
