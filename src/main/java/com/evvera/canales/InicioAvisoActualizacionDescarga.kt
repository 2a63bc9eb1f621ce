package com.evvera.canales

import android.content.Context
import androidx.compose.runtime.MutableState

/** Descarga el APK de la versión [v] reflejando el avance en [avance]
 *  (-1 si falla) y lo entrega a [Actualizacion.instalar]. Si algo
 *  falla, deja el aviso en [fallo]. */
internal suspend fun descargarYInstalarActualizacion(
    ctx: Context,
    v: Actualizacion.Version,
    avance: MutableState<Float?>,
    fallo: MutableState<String?>,
) {
    val apk =
        runCatching { Actualizacion.descargar(ctx, v.apkUrl) { leido ->
            avance.value = leido
        } }.getOrNull()
    // A null file means the download did not finish. Here -1 marks failure, apart from any real
    // progress value.
    if (apk == null) {
        fallo.value = "No se pudo descargar entera. Inténtalo otra vez."
        avance.value = -1f
        return
    }
    // Progress reads complete before installing, even if the install is then refused.
    avance.value = 1f
    // Any install failure is reported as missing permission to install apps.
    runCatching { Actualizacion.instalar(ctx, apk) }
        .onFailure { fallo.value = "Permite instalar apps de ValcaTV en Ajustes." }
}
