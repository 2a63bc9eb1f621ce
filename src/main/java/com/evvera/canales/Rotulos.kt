package com.evvera.canales

/**
 * Limpia los **rótulos de calidad / atributo** que muchas listas IPTV pegan al final del nombre
 * del canal — `[4K] ESPN`, `CNN (HD)`, `Discovery FHD`, `… | 1080p`, `BBC HEVC` …
 *
 * Se muestra el nombre sin eso para que la parrilla se lea limpia, y se **conserva la mejor
 * calidad detectada como una "pastilla"** (8K / 4K / FHD / HD) para que aún se vea *qué* tiene
 * cada canal. Todo es heurística y 100% local: no se consulta nada externo.
 *
 * Función pura sin dependencias de Android → testeable en JVM.
 */
object Rotulos {

    data class Rotulo(
        /** El nombre que se muestra: el original sin los rótulos de calidad. */
        val nombre: String,
        /** La calidad más alta detectada como pastilla: "8K", "4K", "FHD", "HD", o null. */
        val calidad: String?,
        /** True si el nombre delata contenido de eventos en vivo (Live Events / PPV). */
        val evento: Boolean,
    )

    // Términos de calidad/atributo que se retiran, capturados para luego decidir la pastilla.
    // OJO: el orden de las alternativas importa — las más largas primero (4K UHD antes de 4K,
    // MULTI AUDIO antes de MULTI) para que se retiren enteras.
    private val marca = Regex(
        "[\\(\\[\\{]?\\s*\\b(" +
            "8K|4K ?UHD|4K|UHD|FHD|FULL ?HD|HDR|HD|" +
            "HEVC|H ?\\.?26[45]|SD|LOW|RAW|MULTI ?AUDIO|MULTI|" +
            "VIP|ALT|BACKUP|\\d{3,4} ?P|" +
            "LIVE ?EVENTS?|PPV" +
            ")\\b\\s*[\\)\\]\\}]?",
        RegexOption.IGNORE_CASE
    )

    // Mayor número = mejor calidad. Las pastillas posibles son solo estas.
    private val rango = mapOf("8K" to 4, "4K" to 3, "FHD" to 2, "HD" to 1)

    /** Cómo se etiqueta cada término en la pastilla; null para atributos que no son calidad. */
    private fun pastilla(m: String): String? = when {
        m == "8K" -> "8K"
        m.startsWith("4K") || m == "UHD" -> "4K"
        m == "FHD" || m.replace(" ", "") == "FULLHD" -> "FHD"
        /**
         * Other resolutions such as 480P are still removed from the name but yield no pill.
         */
        m.replace(" ", "").let { it == "1080P" || it == "1440P" } -> "FHD"
        m == "HD" || m.replace(" ", "") == "720P" -> "HD"
        else -> null
    }

    /**
     * Example: "[4K] ESPN" gives nombre "ESPN", calidad "4K", evento false; "CNN HD 1080p" gives
     * calidad "FHD", because only the higher-ranked term is kept.
     */
    fun de(nombreLimpio: String): Rotulo {
        var mejor: String? = null
        var evento = false

        // Each match becomes a space so the words on either side don't fuse; the lambda also
        // updates mejor and evento as it goes.
        val sinMarca = marca.replace(nombreLimpio) { res ->
            val m = res.groupValues[1].uppercase()
            if (m.startsWith("LIVE") || m == "PPV") evento = true
            pastilla(m)?.let { p ->
                if ((rango[p] ?: 0) > (mejor?.let { rango[it] } ?: 0)) mejor = p
            }
            " "
        }

        // Colapsa paréntesis/corchetes vacíos que quedaron y normaliza espacios + basura perimetral.
        val base = sinMarca
            .replace(Regex("[\\[\\]{}]"), " ")
            .replace(Regex("\\(\\s*\\)"), " ")
            .replace(Regex("\\s{2,}"), " ")
            .trim(' ', '-', '|', ':', ',', '/', '(', ')')

        // Seguro: si al limpiar no queda nada con sentido, se usa el original intacto.
        val nombre = base.takeIf { it.length >= 3 } ?: nombreLimpio.trim()
        // Even when the original is kept, calidad and evento still reflect the matches, e.g. "HD"
        // alone keeps nombre "HD" with calidad "HD".
        return Rotulo(nombre, mejor, evento)
    }
}
