/*
 * Copies the file current into the document at uri on the IO dispatcher, then reports the outcome
 * in feedback as a French message.
 */
package fr.belsaria.avfpulse.report

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import java.io.File
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun saveReportPdf(
    context: Context,
    uri: Uri,
    current: File,
    feedback: MutableState<String?>,
) {
    try {
        withContext(Dispatchers.IO) {
            // If the resolver returns no stream, requireNotNull throws IllegalArgumentException,
            // which the general catch below turns into the failure message.
            val output = requireNotNull(context.contentResolver.openOutputStream(uri))
            output.use { stream ->
                current.inputStream().use { input ->
                    input.copyTo(stream)
                }
            }
        }
        feedback.value = "PDF enregistré."
    } catch (cancelled: CancellationException) {
        throw cancelled
    } catch (e: Exception) {
        val message = "Impossible d’enregistrer le PDF. Choisissez un autre emplacement puis réessayez."
        feedback.value = message
    }
}
