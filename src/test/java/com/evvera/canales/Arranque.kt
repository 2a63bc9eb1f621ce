/*
 * Start-up run: launches MainActivity with the stub panel account, waits until the home screen
 * shows its featured channels, and saves a screenshot of it.
 */
package com.evvera.canales

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * El arranque del README (`mvn -q test -Dtest=Arranque`): MainActivity con la cuenta del panel
 * sustituto, hasta que el inicio enseña el catálogo; deja una captura y dice dónde.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Arranque {
    /**
     * An empty rule, because ActivityScenario starts the activity and the rule only queries the
     * Compose tree.
     */
    @get:Rule val regla = createEmptyComposeRule()

    @Test fun arrancar() {
        abrirApp(intentCuenta()) { escena ->
            regla.esperarTexto("Canales destacados", 120_000)
            regla.waitForIdle()
            // onActivity runs on the main thread with the live activity, which captura needs in
            // order to draw the window.
            escena.onActivity { println("Captura del inicio: " + captura(it, "inicio")) }
        }
    }
}
