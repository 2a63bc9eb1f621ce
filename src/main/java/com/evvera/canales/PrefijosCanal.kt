package com.evvera.canales

// ════════════════════════════════════════════════════════════════
//  LIMPIEZA DE PREFIJOS DE CANAL
//
//  Los nombres pueden traer un prefijo de país/deporte/categoría
//  ("US: ESPN HD", "NBA: LAKERS", "[AR] CANAL"). Aquí se separa ESE prefijo
//  (lo que va antes del ":", "|", "-" o "]") del contenido real, siempre que
//  sea uno de los prefijos conocidos.
// ════════════════════════════════════════════════════════════════

object PrefijosCanal {
    // Prefijos que se eliminan del inicio del nombre (etiquetas de país/idioma,
    // deportes, categorías y eventos).
    private val conocidos: Set<String> = setOf(
        "AE", "AF", "AFG", "ALB", "ANG", "AR", "ARM", "ASM", "AU", "AZ", "BA", "BAN", "BE", "BEN",
        "BG", "BGL", "BHO", "BKF", "BR", "CA", "CAB", "CAFR", "CAM", "CAR", "CH", "CHAMP", "COITED",
        "CON", "CR", "CRB", "CY", "CZ", "DE", "DJB", "DK", "DM", "DZ", "EG", "EN", "END", "ENDED",
        "ENG", "ERI", "ES", "ETHO", "FIN", "FR", "GAM", "GB", "GE", "GEN", "GHA", "GJR", "GOBX",
        "GR", "GUI", "HBF", "HK", "HT", "HU", "ID", "IE", "IN", "IQ", "IR", "IS", "IT", "JO", "JP",
        "KAN", "KH", "KIDS", "KN", "KR", "KU", "KW", "LAT", "LB", "LIVE", "LT", "LUX", "LY", "MA",
        "MAL", "MG", "MK", "MLB", "MLY", "MNG", "MOZ", "MRT", "MT", "MUS", "NA", "NAM", "NEXT", "NF",
        "NFL", "NHL", "NIC", "NIG", "NL", "NO", "NOR", "NP", "NZ", "OSN", "PAK", "PE", "PH", "PJB",
        "PL", "PPV", "PS", "PSL", "PT", "RO", "RS", "RUS", "RWA", "SD", "SE", "SEN", "SH", "SI",
        "SLN", "SOM", "SP", "SPORTS", "SRI", "SU", "SV", "SW", "SY", "TAM", "TCH", "TH", "TLG", "TN", "TNZ",
        "TOG", "TR", "UA", "UEFA", "UGA", "UK", "US", "USA", "VIP", "VN", "YE"
    )

    // "<PREFIJO> <separador> " al inicio del nombre: de 2 a 8 letras, con corchetes
    // opcionales, seguidas de "-", "|", ":" o "]" (espacios alrededor opcionales).
    private val patron = Regex("""^\s*\[?([A-Za-z]{2,8})\]?\s*(?:[-|:]|\])\s*""")

    fun limpiar(nombre: String): String {
        // A name with no prefix-shaped start comes back only trimmed.
        val m = patron.find(nombre) ?: return nombre.trim()
        // Uppercased so that "us:" and "[ar]" match the set's entries.
        val prefijo = m.groupValues[1].uppercase()
        // An unknown word before a separator, as in "ESPN - HD", is part of the name and stays.
        if (prefijo !in conocidos) return nombre.trim()
        // The match includes the separator and the spaces after it. For "US: ESPN HD" it spans
        // 0..3, so the rest is "ESPN HD".
        val resto = nombre.substring(m.range.last + 1).trim()
        // A name that is only a prefix, like "US:", keeps its text instead of becoming empty.
        return resto.ifEmpty { nombre.trim() }
    }
}
