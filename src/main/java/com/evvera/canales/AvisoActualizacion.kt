package com.evvera.canales

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

/*
 * Aviso de nueva versión. Solo aparece cuando hay algo nuevo,
 * así que no ocupa sitio cuando no hay nada que contar. El botón
 * "Actualizar" descarga el APK y lo deja listo para instalar.
 */
@Composable
fun AvisoActualizacion() {
    val context = LocalContext.current
    // null = no hay nada nuevo (no se muestra una tarjeta vacía).
    var nueva by remember { mutableStateOf<Actualizacion.Version?>(null) }
    // Menor que 0 = parado; entre 0 y 1 = descargando; 1 = descargada.
    var progreso by remember { mutableStateOf(-1f) }
    var error by remember { mutableStateOf<String?>(null) }
    // Tied to this composition; leaving it cancels any running download.
    val scope = rememberCoroutineScope()

    // Una sola consulta al entrar en la composición.
    LaunchedEffect(Unit) { nueva = Actualizacion.hayNueva(context) }

    // The effect above is registered before this early return, so the check still runs while
    // nothing is shown, and the card appears once a version arrives.
    val version = nueva ?: return
    // Sin clickable: el botón "Actualizar" (dentro) inicia la descarga.
    Row(
        Modifier
            .padding(start = 34.dp, top = 14.dp, end = margenTV)
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(acento.copy(alpha = 0.13f))
            .border(1.dp, acento.copy(alpha = 0.45f), RoundedCornerShape(12.dp))
            .padding(horizontal = 18.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(Iconos.descargar, null, Modifier.size(22.dp), tint = acento)
        Spacer(Modifier.width(14.dp))
        // Versión y estado: ocupa el sitio libre para que el botón quede a la derecha.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text("Hay una versión nueva de ValcaTV (${version.version})",
                color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(3.dp))
            val estado = when {
                // An error outranks any progress, so a failure shows even if progress was left at
                // 1.
                error != null -> error!!
                // Blank notes count as no notes and fall back to the installed-version text.
                progreso < 0f -> version.notas?.takeIf { it.isNotBlank() }
                    ?: "Tienes la ${Actualizacion.instalada(context)}. Se instala en un momento."
                // toInt truncates, so 0.427 shows "42 %".
                progreso < 1f -> "Descargando… ${(progreso * 100).toInt()} %"
                else -> "Descargada. Confirma la instalación en pantalla."
            }
            Text(estado, color = if (error != null) Color(0xFFFF6B6B) else tenue,
                fontSize = 12.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
        }
        Spacer(Modifier.width(16.dp))
        // El botón se esconde mientras descarga (el progreso va en la línea de estado).
        if (progreso < 0f || error != null) {
            // Progress goes to 0 before the coroutine starts, so the button hides on the same tap
            // and cannot start a second download.
            Boton("Actualizar", Iconos.descargar, principal = true, onClick = {
                error = null; progreso = 0f
                scope.launch {
                    // Si vuelve de la pantalla de permiso hay que seguir solos.
                    Actualizacion.alVolver = { instalar ->
                        // Una sola vez: volver luego del instalador no lo abre de nuevo.
                        Actualizacion.alVolver = null
                        progreso = 0f; error = null
                        scope.launch {
                            try {
                                instalar(Actualizacion.descargar(context, version.apkUrl) { progreso = it })
                                progreso = 1f
                            } catch (e: Exception) {
                                error = "No se pudo terminar la actualización."
                                progreso = -1f
                            }
                        }
                    }
                    try {
                        val apk = Actualizacion.descargar(context, version.apkUrl) { progreso = it }
                        progreso = 1f
                        when (Actualizacion.instalar(context, apk)) {
                            // Listo: Android muestra la confirmación.
                            Actualizacion.Resultado.LISTO -> Actualizacion.alVolver = null
                            // Reset to -1 so the button comes back next to the permission message.
                            Actualizacion.Resultado.PIDE_PERMISO -> {
                                error = "Permite instalar apps desde esta en el aviso que se abre (y vuelve): la instalación seguirá sola."
                                progreso = -1f
                            }
                        }
                    } catch (e: Exception) {
                        error = "No se pudo descargar la actualización."
                        progreso = -1f
                    }
                }
            })
        }
    }
}
