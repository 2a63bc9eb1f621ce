/*
 * Maps a category name to a country or a meta-label by reading a tag such as "|ES|", "[ES]" or a
 * trailing "[ES]". detectar trims the name, tries the leading tag first and the trailing one
 * second, and uppercases the code. It then checks, in order, the ambiguous table (resolved by
 * words in the full name), the special bar-prefixed "AM" case and `mapa`. When no tag matches or
 * the code is unknown, only a "FR"/"FRANCE" start is recognised; anything else gives null.
 */
package com.evvera.canales

/**
 * Extracción de país a partir de los prefijos típicos de las categorías:
 * "|ES| ...", "[ES] ..." o "... [ES]".
 *
 * Los códigos "_XX" son META-etiquetas (Árabe, África, Kurdistán…): no son países.
 */
object Paises {

    /**
     * Builds a new Pais each call, with meta false unless set, so the Guatemala and France results
     * are not the instances stored in `mapa`.
     */
    private fun p(iso: String, nombre: String, meta: Boolean = false) = Pais(iso, nombre, meta)

    /** código ISO/etiqueta → país. 64 entradas de país + 7 meta-etiquetas. */
    val mapa: Map<String, Pais> = buildMap {
        put("ES", p("ES", "España"));        put("FR", p("FR", "Francia"))
        put("IT", p("IT", "Italia"));        put("PT", p("PT", "Portugal"))
        put("DE", p("DE", "Alemania"));      put("NL", p("NL", "Países Bajos"))
        put("BE", p("BE", "Bélgica"));       put("PL", p("PL", "Polonia"))
        put("GR", p("GR", "Grecia"));        put("TR", p("TR", "Turquía"))
        put("US", p("US", "Estados Unidos"));put("CA", p("CA", "Canadá"))
        put("IN", p("IN", "India"));         put("BR", p("BR", "Brasil"))
        put("RU", p("RU", "Rusia"));         put("RO", p("RO", "Rumanía"))
        put("CZ", p("CZ", "Chequia"));       put("HU", p("HU", "Hungría"))
        put("LT", p("LT", "Lituania"));      put("CY", p("CY", "Chipre"))
        put("DK", p("DK", "Dinamarca"));     put("NO", p("NO", "Noruega"))
        put("FI", p("FI", "Finlandia"));     put("NZ", p("NZ", "Nueva Zelanda"))
        put("TH", p("TH", "Tailandia"));     put("PH", p("PH", "Filipinas"))
        put("ID", p("ID", "Indonesia"));     put("HK", p("HK", "Hong Kong"))
        put("JP", p("JP", "Japón"));         put("PK", p("PK", "Pakistán"))
        put("IR", p("IR", "Irán"));          put("AZ", p("AZ", "Azerbaiyán"))
        put("GE", p("GE", "Georgia"));       put("AM", p("AM", "Armenia"))
        // Keys are the tags as written in category names, not always the stored ISO code: "QC" and
        // "CA" both give CA, "UK" gives GB and "SE" gives RS.
        put("QC", p("CA", "Canadá"));        put("UK", p("GB", "Reino Unido"))
        put("SE", p("RS", "Serbia"));        put("IS", p("IL", "Israel"))
        put("BO", p("BA", "Bosnia"));        put("AU", p("AT", "Austria"))
        put("SK", p("KR", "Corea del Sur")); put("MC", p("MK", "Macedonia del Norte"))
        put("SL", p("SI", "Eslovenia"));     put("VT", p("VN", "Vietnam"))
        // Three-letter keys are reachable because both tag patterns accept 2 to 8 letters.
        put("BU", p("BG", "Bulgaria"));      put("ALB", p("AL", "Albania"))
        put("AUS", p("AU", "Australia"));    put("ARG", p("AR", "Argentina"))
        put("UKR", p("UA", "Ucrania"));      put("ECU", p("EC", "Ecuador"))
        put("MEX", p("MX", "México"));       put("COL", p("CO", "Colombia"))
        put("PAN", p("PA", "Panamá"));       put("BOL", p("BO", "Bolivia"))
        put("CHI", p("CL", "Chile"));        put("PER", p("PE", "Perú"))
        put("DCR", p("DO", "Rep. Dominicana")); put("HON", p("HN", "Honduras"))
        put("ELS", p("SV", "El Salvador"));  put("PAR", p("PY", "Paraguay"))
        put("URU", p("UY", "Uruguay"));      put("CRI", p("CR", "Costa Rica"))
        put("NIC", p("NI", "Nicaragua"));    put("SU",  p("SR", "Surinam"))
        // Meta-etiquetas (no son países)
        put("AR",  p("_AR", "Árabe", true))
        // Since "AR" is taken by the Árabe meta-label, only "ARG" yields Argentina.
        put("AF",  p("_AF", "África", true))
        put("LAT", p("_LAT", "Latinoamérica", true))
        put("CAR", p("_CAR", "Caribe", true))
        put("KU",  p("_KU", "Kurdistán", true))
        // "MULTISUB" has 8 letters, the longest tag the patterns accept.
        put("EXSP", p("_SP", "Deportes extra", true))
        put("MULTISUB", p("_MUL", "Multi-subtítulos", true))
    }

    // 2-letras ambiguas resueltas por contexto del nombre largo; null = valor por defecto
    private val ambiguos: Map<String, List<Pair<String?, Pais>>> = mapOf(
        "SW" to listOf(
            "SWEDEN" to p("SE", "Suecia"),
            "SWISS"  to p("CH", "Suiza"),
            null     to p("CH", "Suiza")
        ),
        "MT" to listOf(
            "MALTA"      to p("MT", "Malta"),
            "MONTENEGRO" to p("ME", "Montenegro"),
            null         to p("ME", "Montenegro")
        ),
        "CR" to listOf(
            "CROATIA" to p("HR", "Croacia"),
            "CRICKET" to p("_SP", "Deportes extra", true),
            null      to p("HR", "Croacia")
        )
    )

    // "|ES| nombre", "[ES] nombre" (prefijo) o "nombre [ES]" (sufijo)
    private val prefijo = Regex("""^[\[|]([A-Za-z]{2,8})[\]|]\s*""")
    /**
     * The trailing tag must use square brackets and is read only when no leading tag exists, so in
     * "[ES] x [FR]" the result is ES.
     */
    private val sufijo = Regex("""\[([A-Za-z]{2,8})\]\s*$""")

    fun detectar(nombreCategoria: String): Pais? {
        val s = nombreCategoria.trim()
        val m = prefijo.find(s) ?: sufijo.find(s)
        // Uppercasing lets "|es|" resolve like "|ES|".
        val code = m?.groupValues?.get(1)?.uppercase()
        if (code != null) {
            val up = s.uppercase()
            // Rules are tried in list order against the whole uppercased name, and the last rule
            // has no marker and always matches. For example, "|SW| SWEDEN" gives SE, while "|SW|
            // Sport" gives CH.
            ambiguos[code]?.let { lista ->
                lista.firstOrNull { (marca, _) -> marca == null || marca in up }?.let { return it.second }
            }
            // "|AM|" con prefijo de barra se interpreta como Guatemala; "[AM]" sigue siendo Armenia.
            if (code == "AM" && s.startsWith("|")) {
                // This case runs before the `mapa` lookup, so only "[AM]" reaches Armenia.
                return p("GT", "Guatemala")
            }
            // An unknown code falls through to the text check below.
            mapa[code]?.let { return it }
        }
        val lo = s.uppercase()
        // Reached when there is no tag or the tag is unknown, e.g. "France 24" gives Francia.
        if (lo.startsWith("FR ") || lo.startsWith("FRANCE") || lo == "FR") return p("FR", "Francia")
        // A trimmed empty name also ends here.
        return null
    }
}
