/*
 * Maps app concepts to Material icons: fixed ImageVector constants for tabs, actions, catalog,
 * player, indicators and settings, plus two lookups by genre id. generoPintura matches six ids to
 * bundled drawables, and for any other id wraps the vector from genero in rememberVectorPainter,
 * so every id yields a Painter. genero matches fifteen ids and returns porDefecto for anything
 * else, including an empty or misspelled id. Ids are compared exactly, so "Futbol" falls to the
 * default. The two Painter functions are @Composable and can only be called during composition,
 * while the vector constants and genero can be read anywhere.
 */
package com.evvera.canales

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SportsBasketball
import androidx.compose.material.icons.filled.SportsMma
import androidx.compose.material.icons.rounded.ArrowBack
import androidx.compose.material.icons.rounded.ArrowForward
import androidx.compose.material.icons.rounded.CalendarMonth
import androidx.compose.material.icons.rounded.Devices
import androidx.compose.material.icons.rounded.DirectionsCarFilled
import androidx.compose.material.icons.rounded.Download
import androidx.compose.material.icons.rounded.EmojiEvents
import androidx.compose.material.icons.rounded.FastForward
import androidx.compose.material.icons.rounded.FastRewind
import androidx.compose.material.icons.rounded.FavoriteBorder
import androidx.compose.material.icons.rounded.Favorite
import androidx.compose.material.icons.rounded.Feed
import androidx.compose.material.icons.rounded.FiberManualRecord
import androidx.compose.material.icons.rounded.GridView
import androidx.compose.material.icons.rounded.HighQuality
import androidx.compose.material.icons.rounded.History
import androidx.compose.material.icons.rounded.Home
import androidx.compose.material.icons.rounded.Info
import androidx.compose.material.icons.rounded.LiveTv
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material.icons.rounded.MenuBook
import androidx.compose.material.icons.rounded.Movie
import androidx.compose.material.icons.rounded.MusicNote
import androidx.compose.material.icons.rounded.Pause
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.Public
import androidx.compose.material.icons.rounded.Radio
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material.icons.rounded.SentimentSatisfiedAlt
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material.icons.rounded.SportsSoccer
import androidx.compose.material.icons.rounded.Storage
import androidx.compose.material.icons.rounded.Tv
import androidx.compose.material.icons.rounded.TwoWheeler
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.res.painterResource

/**
 * Iconografía general de la app (Material Icons).
 *
 * Convención: se usa el juego **Rounded** (esquinas redondeadas), salvo donde se indica.
 */
object Iconos {
    // --- Categorías / utilidad ---
    val todos: ImageVector = Icons.Rounded.GridView
    /**
     * Fallback that genero returns for unmatched ids; "series" names Icons.Rounded.Tv directly, so
     * changing this value alters unknown genres but not "series".
     */
    val porDefecto: ImageVector = Icons.Rounded.Tv

    /** Pintura de la categoría "Todos". */
    @Composable
    fun todosPintura(): Painter = painterResource(R.drawable.cat_todos)

    // --- Pestañas de la barra inferior ---
    val inicio: ImageVector = Icons.Rounded.Home
    /**
     * LiveTv for the channels tab, distinct from the plain Tv that genero uses for "series" and
     * unknown genres.
     */
    val canales: ImageVector = Icons.Rounded.LiveTv
    val guia: ImageVector = Icons.Rounded.CalendarMonth
    /**
     * Gear for the settings tab; the settings section's own entries use catalogo and conexiones
     * further down.
     */
    val ajustes: ImageVector = Icons.Rounded.Settings
    val usuario: ImageVector = Icons.Rounded.Person

    // --- Acciones ---
    val buscar: ImageVector = Icons.Rounded.Search
    /**
     * PlayArrow; its pause counterpart, pausa, is grouped with the player icons below.
     */
    val reproducir: ImageVector = Icons.Rounded.PlayArrow
    val informacion: ImageVector = Icons.Rounded.Info
    /**
     * Filled heart; favoritoVacio below is the outlined version of the same shape, so the pair can
     * show a favorite's on and off states.
     */
    val favorito: ImageVector = Icons.Rounded.Favorite
    val favoritoVacio: ImageVector = Icons.Rounded.FavoriteBorder
    /**
     * Forward arrow; volver uses the matching ArrowBack.
     */
    val flecha: ImageVector = Icons.Rounded.ArrowForward
    /**
     * Rewind sits with the actions, while its counterpart adelantar is grouped with the player
     * icons.
     */
    val rebobinar: ImageVector = Icons.Rounded.FastRewind

    // --- Catálogo / grabaciones ---
    val descargar: ImageVector = Icons.Rounded.Download
    /**
     * Public globe is also what genero returns for "documentales", so both use the same vector.
     */
    val mundo: ImageVector = Icons.Rounded.Public
    val altaDefinicion: ImageVector = Icons.Rounded.HighQuality
    val reloj: ImageVector = Icons.Rounded.History

    // --- Reproductor / navegación de vuelta ---
    val pausa: ImageVector = Icons.Rounded.Pause
    val adelantar: ImageVector = Icons.Rounded.FastForward
    val volver: ImageVector = Icons.Rounded.ArrowBack

    // --- Indicadores ---
    val enDirecto: ImageVector = Icons.Rounded.FiberManualRecord

    // --- Ajustes ---
    val catalogo: ImageVector = Icons.Rounded.Storage
    val conexiones: ImageVector = Icons.Rounded.Devices

    /**
     * Pintura de un género. Baloncesto, fútbol, MotoGP, F1, lucha y deportes tienen pintura
     * propia; el resto cae al vector de [genero].
     */
    @Composable
    fun generoPintura(id: String): Painter = when (id) {
        "basket" -> painterResource(R.drawable.cat_basket)
        "futbol" -> painterResource(R.drawable.cat_futbol)
        "motogp" -> painterResource(R.drawable.cat_motogp)
        "f1" -> painterResource(R.drawable.cat_f1)
        "lucha" -> painterResource(R.drawable.cat_lucha)
        "deportes" -> painterResource(R.drawable.cat_deportes)
        else -> rememberVectorPainter(genero(id))
    }

    /** Icono representativo de cada género, por id de categoría. */
    fun genero(id: String): ImageVector = when (id) {
        "deportes" -> Icons.Rounded.EmojiEvents
        "noticias" -> Icons.Rounded.Feed
        "cine" -> Icons.Rounded.Movie
        "series" -> Icons.Rounded.Tv
        "adultos" -> Icons.Rounded.Lock
        "futbol" -> Icons.Rounded.SportsSoccer
        "basket" -> Icons.Filled.SportsBasketball
        "motogp" -> Icons.Rounded.TwoWheeler
        "f1" -> Icons.Rounded.DirectionsCarFilled
        "lucha" -> Icons.Filled.SportsMma
        "ninos" -> Icons.Rounded.SentimentSatisfiedAlt // Infantil
        "religion" -> Icons.Rounded.MenuBook // Religión
        "documentales" -> Icons.Rounded.Public // Documentales
        "musica" -> Icons.Rounded.MusicNote
        "radio" -> Icons.Rounded.Radio
        else -> porDefecto
    }
}
