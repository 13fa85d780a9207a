/*
 * Shows a PDF file one page at a time, rendering the current page off the main thread into a
 * fixed-size bitmap each time the file or page index changes. The page index, page count, bitmap
 * and error message are remembered per file, while zoom and pan offsets are remembered per page
 * index, so turning a page resets them. The page buttons change the index, which restarts the
 * render effect. Pinch and drag gestures update scale and offsets, which the image applies through
 * a graphics layer.
 */
package fr.belsaria.avfpulse.report

import android.graphics.Bitmap
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.io.File
import kotlin.ranges.coerceIn
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun PdfPreview(file: File, close: () -> Unit) {
    var index by remember(file) { mutableIntStateOf(0) }
    var count by remember(file) { mutableIntStateOf(0) }
    var bitmap by remember(file) { mutableStateOf<Bitmap?>(null) }
    var error by remember(file) { mutableStateOf<String?>(null) }
    // Keyed on index, so each page opens at scale 1 with no offset; the gesture detector below is
    // keyed the same way so it writes to these fresh states rather than the previous page's.
    var scale by remember(index) { mutableFloatStateOf(1f) }
    var x by remember(index) { mutableFloatStateOf(0f) }
    var y by remember(index) { mutableFloatStateOf(0f) }
    // A change of file or index cancels the running render and starts a new one; clearing the
    // bitmap first brings back the progress indicator while the new page loads.
    LaunchedEffect(file, index) {
        bitmap = null
        try {
            val rendered = withContext(Dispatchers.IO) {
                // The outer use closes the descriptor when the renderer cannot be built.
                ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY).use { descriptor ->
                    PdfRenderer(descriptor).use { renderer ->
                        val total = renderer.pageCount
                        // The page is closed by its inner use before the renderer and then the
                        // descriptor are closed by theirs. An index outside the page range throws
                        // here and ends in the catch below.
                        val output = renderer.openPage(index).use { page ->
                            // Fixed render resolution on a white background.
                            val output = Bitmap.createBitmap(1_190, 1_684, Bitmap.Config.ARGB_8888)
                            // A newly created ARGB bitmap is transparent, so it is filled first to
                            // give pages without a background of their own a white one.
                            output.eraseColor(android.graphics.Color.WHITE)
                            // With no destination rectangle and no transform, the page is
                            // stretched to fill the whole bitmap.
                            page.render(output, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                            output
                        }
                        // The count and bitmap are returned together so both state writes happen
                        // after withContext, back on the effect's own context.
                        total to output
                    }
                }
            }
            // The count is set only after a page renders, and "Suivante" stays disabled while it is
            // 0.
            count = rendered.first
            bitmap = rendered.second
        } catch (cancelled: CancellationException) {
            // A newer page or file replaced this render; that is not a read error.
            throw cancelled
        } catch (_: Exception) {
            error = "Impossible de lire ce PDF. Revenez aux rapports et générez-le à nouveau."
        }
    }
    Surface(Modifier
        .fillMaxSize()
        .testTag("pdf-preview")) {
        Column(
            Modifier
                .safeDrawingPadding()
                .fillMaxSize()
                .padding(12.dp),
        ) {
            TextButton(close, Modifier.testTag("pdf-close"), content = PdfPreviewLabels.backToReportsLabel)
            Text(file.name, fontSize = 12.sp)
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                // Disabled on the first page, so the index never drops below 0; changing it
                // restarts the render effect.
                TextButton({ index-- }, enabled = index > 0, content = PdfPreviewLabels.previousPageLabel)
                // Shown one-based, so index 0 of 5 pages reads "1 / 5".
                Text("${index + 1} / $count", Modifier.padding(12.dp))
                TextButton(
                    { index++ },
                    Modifier.testTag("pdf-next"),
                    enabled = index + 1 < count,
                    content = PdfPreviewLabels.nextPageLabel,
                )
            }
            Text("Pincez pour agrandir et déplacez la page.", fontSize = 12.sp)
            error?.let { Text(it) }
            Box(
                Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .clipToBoundsCompat()
                    .pointerInput(index) {
                        detectTransformGestures { _, pan, zoom, _ ->
                            scale = (scale * zoom).coerceIn(1f, 4f)
                            // At full-fit scale the page snaps back to no offset; otherwise the
                            // pan stays within half the scaled box width each way, e.g. a 1000 px
                            // wide box at scale 2 allows x from -1000 to 1000.
                            x = if (scale == 1f) {
                                0f
                            } else {
                                (x + pan.x).coerceIn(
                                    -size.width * scale / 2f,
                                    size.width * scale / 2f,
                                )
                            }
                            // Same rule vertically, using the box height.
                            y = if (scale == 1f) {
                                0f
                            } else {
                                (y + pan.y).coerceIn(
                                    -size.height * scale / 2f,
                                    size.height * scale / 2f,
                                )
                            }
                        }
                    },
                contentAlignment = Alignment.TopStart,
            ) {
                // Copied to a local so the delegated state can be smart-cast to non-null.
                val image = bitmap
                // After an error nothing is loading any more, so no progress indicator is shown.
                if (image == null) { if (error == null) CircularProgressIndicator() } else Image(
                    image.asImageBitmap(),
                    "Page ${index + 1} du rapport PDF",
                    Modifier
                        .fillMaxSize()
                        .graphicsLayer {
                            // The layer scales about its centre by default, and the translation is
                            // in pixels, matching the pan values from the gesture detector.
                            scaleX = scale
                            scaleY = scale
                            translationX = x
                            translationY = y
                        },
                )
            }
        }
    }
}

/**
 * Clipping the box's layer keeps a zoomed or panned page from drawing over the buttons and text
 * above it.
 */
private fun Modifier.clipToBoundsCompat() = graphicsLayer { clip = true }
