/*
 * Value pair of a genre's id and its display name.
 */
package com.evvera.canales

data class Genero(val id: String, val nombre: String)
