/*
 * Closed set of states: no account, loading, ready, or failed.
 */
package com.evvera.canales

sealed interface Estado {
    data object SinCuenta : Estado
    data class Cargando(val que: String) : Estado
    data object Listo : Estado
    data class Fallo(val msg: String) : Estado
}
