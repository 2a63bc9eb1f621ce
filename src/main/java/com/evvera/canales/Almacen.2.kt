package com.evvera.canales

/**
 * Private to this file and fixed at compile time.
 */
private const val TOPE_NUEVOS = 400
