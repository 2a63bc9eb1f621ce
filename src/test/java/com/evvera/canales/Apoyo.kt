/*
 * Helpers shared by the UI tests. intentCuenta() starts both stub servers and builds the
 * MainActivity intent with the panel account. abrirApp() clears the cached ViewModel factory,
 * launches the activity and always closes it. esperarTexto() polls the Compose tree, and captura()
 * writes the decor view to a PNG file.
 */
package com.evvera.canales

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import stubs.PanelXtream
import stubs.ServidorAccesos

// Apoyo de las pruebas: los sustitutos de los servidores, la cuenta de arranque y las capturas.

/** Arranca los dos sustitutos (stubs/) y da el Intent de MainActivity con la cuenta del panel. */
fun intentCuenta(clave: String = PanelXtream.CLAVE): Intent {
    // The access server must be up before the activity starts, because the app may call it as it
    // opens.
    ServidorAccesos.arrancar()
    // The extras host, user and pass give the app its account at start-up; the host is the stub
    // panel's URL.
    return Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
        .putExtra("host", PanelXtream.arrancar())
        .putExtra("user", PanelXtream.USUARIO)
        .putExtra("pass", clave)
}

/**
 * Abre MainActivity con [intent], hace [bloque] y la cierra. Antes olvida la fábrica de ViewModel
 * que androidx guarda en un estático: bajo Robolectric cada prueba tiene otra Application, y con la
 * fábrica vieja el Almacen nacería con las preferencias de la prueba anterior.
 */
fun <T> abrirApp(intent: Intent, bloque: (ActivityScenario<MainActivity>) -> T): T {
    // The field is static, so set() takes a null receiver.
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
        .apply { isAccessible = true }.set(null, null)
    // use() closes the scenario when bloque returns or throws, so the next test starts with no
    // activity.
    return ActivityScenario.launch<MainActivity>(intent).use(bloque)
}

/** Espera a que aparezca un texto (o una descripción) en pantalla. */
fun ComposeTestRule.esperarTexto(texto: String, ms: Long = 30_000) = waitUntil(ms) {
    // A node matches on a substring of its text or of its content description; waitUntil keeps
    // polling until one exists or the time runs out.
    onAllNodes(hasText(texto, substring = true) or hasContentDescription(texto, substring = true))
        .fetchSemanticsNodes().isNotEmpty()
}

/** Dibuja la ventana en target/capturas/[nombre].png y devuelve el fichero. */
fun captura(actividad: Activity, nombre: String): File {
    val vista = actividad.window.decorView
    // The window must already be laid out, because createBitmap rejects a width or height of zero.
    val bmp = Bitmap.createBitmap(vista.width, vista.height, Bitmap.Config.ARGB_8888)
    vista.draw(Canvas(bmp))
    // The path is relative to the working directory and made absolute so the printed location can
    // be opened directly.
    val f = File("target/capturas/$nombre.png").absoluteFile
    f.parentFile.mkdirs()
    // PNG is lossless, so the quality value 100 has no effect.
    f.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
    return f
}
