package com.evvera.canales

/**
 * Fallo al consultar un endpoint de Xtream. [mensaje] es el texto del error.
 */
class ErrorXtream(mensaje: String) : Exception(mensaje)
