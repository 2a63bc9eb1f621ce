package com.evvera.canales

/** Sin tipo de contenido. */
internal object ItemsTipoNulo : (Any?) -> Nothing? { override fun invoke(item: Any?): Nothing? = null }
