package com.evvera.canales

/**
 * Compile-time constant inlined where used; recompile all users after changing it.
 */
const val ETIQUETA = "ValcaTV"
