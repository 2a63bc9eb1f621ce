package com.evvera.canales

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.snapshots.SnapshotStateMap
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object Fotogramas {
    // Capturas guardadas en disco (id-canal → instante). Snapshot → la UI repinta al cargar el índice.
    val guardados: SnapshotStateMap<Int, Long> = mutableStateMapOf<Int, Long>()

    /**
     * mkdirs runs on every call, so the folder exists before any listing or write; its result is
     * ignored.
     */
    private fun carpeta(ctx: Context) = File(ctx.filesDir, "fotogramas").apply { mkdirs() }
    fun fichero(ctx: Context, id: Int) = File(carpeta(ctx), "$id.jpg")

    // Indexa en un solo listFiles las capturas ya guardadas.
    fun cargarIndice(ctx: Context) {
        // Leftover ".parte" files don't parse as an integer and are skipped; a null listing
        // indexes nothing.
        carpeta(ctx).listFiles()?.forEach { f ->
            f.name.removeSuffix(".jpg").toIntOrNull()?.let { guardados[it] = f.lastModified() }
        }
    }

    // Escribe primero en un ".parte" y lo renombra; cualquier fallo se descarta en silencio.
    suspend fun guardar(ctx: Context, id: Int, bmp: Bitmap): Unit = withContext(Dispatchers.IO) {
        runCatching {
            val tmp = File(carpeta(ctx), "$id.jpg.parte")
            tmp.outputStream().use { bmp.compress(Bitmap.CompressFormat.JPEG, 82, it) }
            // The rename happens only after use has closed the stream; a failed rename deletes the
            // temp file and leaves the index as it was.
            if (tmp.renameTo(fichero(ctx, id))) guardados[id] = System.currentTimeMillis() else tmp.delete()
        }
    }

    fun hay(ctx: Context, id: Int) = guardados.containsKey(id) && fichero(ctx, id).exists()
}
