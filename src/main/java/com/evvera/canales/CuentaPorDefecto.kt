/*
 * Declares a singleton object with no members or state.
 */
package com.evvera.canales

object CuentaPorDefecto
