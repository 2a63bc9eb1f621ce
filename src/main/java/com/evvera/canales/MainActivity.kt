/*
 * Starts the app: saves an account passed as intent extras, calls Logos.cargar, shows the Compose
 * UI over a shared Almacen, then starts it; on resume it continues a pending install once
 * permission exists.
 */
package com.evvera.canales

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels

class MainActivity : ComponentActivity() {
    private val almacen: Almacen by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Si llegan host, usuario y contraseña como extras, guardar esa cuenta.
        intent?.let { i ->
            val host = i.getStringExtra("host")
            val user = i.getStringExtra("user")
            val pass = i.getStringExtra("pass")
            if (!host.isNullOrBlank() && !user.isNullOrBlank() && !pass.isNullOrBlank()) {
                // Saved only when all three extras are non-blank; every trailing slash is stripped
                // from the host.
                almacen.guardarCuenta(Cuenta(host.trimEnd('/'), user, pass))
            }
        }
        Logos.cargar(applicationContext)
        setContent { AppCanales(almacen) }
        almacen.arrancar()
    }

    override fun onResume() {
        super.onResume()
        // Al volver de la pantalla de permiso: si ya se puede instalar, el aviso sigue solo.
        val seguir = Actualizacion.alVolver ?: return
        // Otherwise nothing runs on this resume.
        if (packageManager.canRequestPackageInstalls()) seguir { apk -> Actualizacion.instalar(this, apk) }
    }
}
