package com.evvera.canales

object Generos {
    val todos = listOf(
        Genero("futbol", "Fútbol"),
        Genero("lucha", "UFC"),
        Genero("f1", "F1"), Genero("motogp", "MotoGP"), Genero("basket", "Básquet"),
        Genero("ninos", "Niños"), Genero("documentales", "Documentales"),
        Genero("deportes", "Deportes"), Genero("noticias", "Noticias"),
        Genero("cine", "Cine"), Genero("series", "Series"),
        Genero("musica", "Música"), Genero("radio", "Radio"),
        Genero("religion", "Religión"), Genero("adultos", "Adultos"),
        Genero("general", "General"),
    )

    // Id desconocido → el último género ("General").
    fun porId(id: String) = todos.firstOrNull { it.id == id } ?: todos.last()

    val globales = setOf("lucha", "f1", "motogp", "basket")

    /**
     * Exact, case-sensitive string membership test.
     */
    fun esGlobal(id: String) = id in globales

    // La detección lee primero el NOMBRE del canal, ya pasado por limpiar().
    // Con \b se exige la palabra COMPLETA.
    private val porNombre: List<Pair<String, Regex>> = listOf(
        "futbol" to """\b(LALIGA|LA LIGA|LIGA DE CAMPEONES|CHAMPIONS|PREMIER|EPL|EFL|SOCCER|FUTBOL|FUSSBALL|CALCIO|LIGUE ?1|BUNDESLIGA|SERIE ?A|EREDIVISIE|UEFA|FIFA|MLS|GOL ?TV|GOLES|FOOTBALL|COPA DEL REY|CONMEBOL|LIBERTADORES)\b""",
        "f1" to """\b(FORMULA ?1|F1|GRAN PREMIO|DAZN ?F1|F1 ?TV)\b""",
        "motogp" to """\b(MOTO ?GP|MOTOGP|DAZN ?MOTO|SUPERBIKE|WSBK)\b""",
        "lucha" to """\b(UFC|MMA|WWE|AEW|BELLATOR|BOXING|BOXEO|BOXE|KICKBOX\w*|PFL|ONE CHAMPIONSHIP|WRESTL\w*|LUCHA LIBRE|COMBATE)\b""",
        "basket" to """\b(NBA|WNBA|ACB|LIGA ENDESA|EUROLEAGUE|EUROLIGA|EUROCUP|BASKET\w*|BALONCESTO|BASQUET\w*|FIBA|NCAA)\b""",
        "ninos" to """\b(KIDS|NI[NÑ]OS|ENFANTS|CRIAN[CÇ]AS|BAMBINI|[CÇ]OCUK|KINDER|CARTOON|ANIME|MANGA|BOING|CLAN|DISNEY JR|NICK|BABY ?TV|PANDA|JUNIOR|ADULT SWIM)\b""",
        "documentales" to """\b(DOCU\w*|DISCOVERY|HISTORY|HISTORIA|NAT ?GEO|NATIONAL GEO\w*|ODISEA|ANIMAL PLANET)\b""",
        "deportes" to """\b(SPORTS?|DEPORTES?|DESPORTO|SPOR|ESPN|DAZN|BEIN|EUROSPORT|NBA|NFL|NHL|MLB|TENNIS|TENIS|GOLF|CRICKET|RUGBY|HOCKEY|ACB|EUROLEAGUE|OLYMPIC|TELEDEPORTE|VAMOS)\b""",
        "noticias" to """\b(NEWS|NOTICIAS|24 ?HORAS|INFOS?|HABER|CNN|EURONEWS|AL ?JAZEERA)\b""",
        "cine" to """\b(CINE\w*|MOVIES?|PEL[IÍ]CULAS?|FILM\w*|KINO|HOLLYWOOD|TCM|AMC)\b""",
        "series" to """\b(SERIES?|S[EÉ]RIES?|NETFLIX|HBO|DISNEY\+?|PRIME|APPLE ?TV|PARAMOUNT|HULU|STARZ|SHOWTIME|COMEDY)\b""",
        "musica" to """\b(MUSIC\w*|M[UÚ]SICA|MUSIQUE|MUZYKA|MUSIK|MTV|VEVO|HITS|40 ?TV)\b""",
        "radio" to """\b(RADIO|FM)\b""",
        "religion" to """\b(ISLAM\w*|RELIGI\w*|CHRIST\w*|IGLESIA|QURAN|CORAN|BIBL\w*|SUNNAH)\b""",
        "adultos" to """\b(ADULT|XXX|EROTIC\w*|PLAYBOY|BRAZZERS)\b""",
    ).map { (id, p) -> id to Regex(p, RegexOption.IGNORE_CASE) }

    // Respaldo por categoría, si el nombre no coincide con nada.
    private val porCategoria = listOf(
        "futbol" to listOf("SOCCER", "FUTBOL", "FÚTBOL", "FUSSBALL", "CALCIO", "LIGUE 1", "LIGUE1", "EPL", "EFL", "LALIGA", "LA LIGA", "PREMIER", "CHAMPIONS", "LIGA DE CAMPEONES", "SERIE A", "BUNDESLIGA", "UEFA", "FIFA", "MLS", "SPFL", "EREDIVISIE", "COPA", "FOOT"),
        "lucha" to listOf("UFC", "MMA", "WWE", "AEW", "BELLATOR", "BOXING", "BOXEO", "WRESTLING", "LUCHA"),
        "basket" to listOf("NBA", "WNBA", "ACB", "BASKET", "BALONCESTO", "BASQUET", "EUROLEAGUE", "EUROLIGA", "FIBA", "NCAAB", "NCAA BASKETBALL"),
        "f1" to listOf("FORMULA 1", "FORMULA1", "F1"),
        "motogp" to listOf("MOTOGP", "MOTO GP", "SUPERBIKE", "WSBK"),
        "ninos" to listOf("KIDS", "NIÑOS", "NINOS", "ENFANTS", "CRIANÇAS", "BAMBINI", "COCUK", "ÇOCUK", "KINDER", "CARTOON", "ANIME", "MANGA", "DIBUJOS", "DZIECI"),
        "documentales" to listOf("DOCU", "DISCOVERY", "HISTORY", "NAT GEO", "NATGEO"),
        "deportes" to listOf("SPORT", "DEPORTE", "DESPORTO", "SPOR", "ESPN", "DAZN", "BEIN", "NBA", "NFL", "NHL", "MLB", "TENNIS", "TENIS", "GOLF", "CRICKET", "RUGBY", "HOCKEY", "MOTOGP", "ACB", "EUROLEAGUE", "OLYMPIC", "FLO PPV", "PPV EVENTS"),
        "noticias" to listOf("NEWS", "NOTICIAS", "INFOS", "INFORMACJE", "NACHRICHTEN", "NOTIZIE", "HABER"),
        "cine" to listOf("CINEMA", "CINE", "MOVIE", "PELICULA", "PELÍCULA", "FILM", "KINO"),
        "series" to listOf("SERIE", "SÉRIE", "NETFLIX", "HBO", "DISNEY", "PRIME", "APPLE", "PARAMOUNT", "HULU", "SHAHID"),
        "musica" to listOf("MUSIC", "MUSICA", "MÚSICA", "MUSIQUE", "MUZYKA", "MUSIK"),
        "radio" to listOf("RADIO"),
        "religion" to listOf("ISLAMIC", "RELIGI", "CHRIST", "IGLESIA", "QURAN", "CORAN", "BIBL"),
        "adultos" to listOf("ADULT", "XXX", "EROTIC"),
    )

    /**
     * Returns a genre id and never null. Example: a name that matches no pattern with categoria
     * "Soccer | ES" is uppercased to "SOCCER | ES", which contains "SOCCER", so the result is
     * "futbol".
     */
    fun detectar(canal: String, categoria: String?): String {
        val nombre = PrefijosCanal.limpiar(canal)
        // Genres whose pattern comes earlier take precedence. "NBA" is listed under basket before
        // deportes, so an NBA channel becomes "basket" even though deportes would also match.
        porNombre.firstOrNull { it.second.containsMatchIn(nombre) }?.let { return it.first }
        // A null category skips the fallback entirely; uppercasing lets the all-caps keys match
        // any casing.
        val cat = categoria?.uppercase()
        if (cat != null) {
            for ((id, clave) in porCategoria) {
                // This is a plain substring test with no word boundaries, so short keys such as
                // "F1" or "SPOR" also match inside longer words. Here lucha and basket are checked
                // before f1, which differs from the name order.
                if (clave.any { k -> cat.contains(k) }) return id
            }
        }
        // Reached when no name pattern matches and either the category is null or none of its keys
        // match.
        return "general"
    }
}
