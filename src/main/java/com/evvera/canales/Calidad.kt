package com.evvera.canales

/**
 * Deduplicación por calidad: muchas listas duplican el mismo canal con distinta
 * resolución (p. ej. "Canal FHD", "Canal HD", "Canal SD"). Aquí agrupamos por
 * nombre base y nos quedamos con la versión de mayor calidad; el resto se puede
 * consultar como "alternativas".
 */
object Calidad {

    // Ranking de calidad: mayor número = mejor. La primera regla que case gana.
    private val orden = listOf(
        "8K" to 100, "4K" to 90, "UHD" to 85, "FHD" to 70, "1080" to 65,
        "HD" to 50, "HEVC" to 45, "SD" to 20, "LOW" to 10, "RAW" to 5
    )

    fun nivel(nombreLimpio: String): Int {
        val n = nombreLimpio.uppercase()
        // The first tag in list order wins, so "HD HEVC" scores 50. Word boundaries keep "HD" from
        // matching inside "FHD", and "1080P" scores 40, not 65.
        return orden.firstOrNull { (tag, _) -> Regex("\\b$tag\\b").containsMatchIn(n) }?.second ?: 40
    }

    /**
     * Only UHD, 4K and 8K reach 85.
     */
    fun esAltaDefinicion(nombreLimpio: String) = nivel(nombreLimpio) >= 85

    // Marcadores a quitar antes de comparar: calidades, codecs y sufijos variopintos.
    private val marcas = Regex(
        "\\b(8K|4K|UHD|FHD|HEVC|HD|SD|LOW|RAW|H265|H264|MULTI|VIP|ALT|BACKUP|\\d{3,4}P)\\b"
    )

    /** Clave de "misma emisora": nombre sin acentos, en mayúsculas y sin marcadores de calidad. */
    fun clave(nombreLimpio: String): String {
        // NFKD splits accented letters into a base letter plus a mark, and the ASCII filter drops
        // the mark. "Canal Sur HD" gives "CANALSUR".
        val sinAcentos = java.text.Normalizer.normalize(nombreLimpio, java.text.Normalizer.Form.NFKD)
            .replace(Regex("[^\\p{ASCII}]"), "").uppercase()
        return sinAcentos.replace(marcas, " ").replace(Regex("[^A-Z0-9]"), "")
    }

    /** Quita duplicados conservando el de mayor calidad; el resultado va ordenado por número. */
    fun deduplicar(canales: List<Canal>): List<Canal> {
        val mejor = LinkedHashMap<String, Canal>()
        for (c in canales) {
            // A name made only of markers, such as "HD", leaves an empty key, so the uppercased
            // name is used instead.
            val k = clave(c.nombreLimpio).ifEmpty { c.nombreLimpio.uppercase() }
            val actual = mejor[k]
            // Si no hay nada todavía, o el candidato es de calidad estrictamente superior, ganamos.
            // (si empatan en calidad se conserva el que ya estaba)
            if (actual == null || nivel(c.nombreLimpio) > nivel(actual.nombreLimpio)) {
                // Conserva el número del PRIMERO de cada canal en la lista,
                // aunque otra versión tenga mejor calidad. La calidad manda entre duplicados,
                // pero no se reordena la guía.
                mejor[k] = if (actual != null) c.copy(num = actual.num) else c
            }
        }
        // The sort is stable, so channels with equal numbers keep their first-seen order.
        return mejor.values.sortedBy { it.num }
    }

    /** Versiones alternativas de un canal (mismo nombre base, otra resolución), mejor primero. */
    fun alternativas(canales: List<Canal>, canal: Canal): List<Canal> {
        val k = clave(canal.nombreLimpio)
        return canales.filter { it.id != canal.id && clave(it.nombreLimpio) == k }
            .sortedByDescending { nivel(it.nombreLimpio) }
    }
}
