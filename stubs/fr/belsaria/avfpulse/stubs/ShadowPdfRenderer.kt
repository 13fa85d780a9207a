/*
 * Stand-in for Android's native android.graphics.pdf.PdfRenderer, which Robolectric lacks: a
 * Robolectric shadow (registered in robolectric.properties) that opens the PDF with PDFBox and
 * renders a page into the Bitmap it is given, scaled to fill it. Only the members that PdfPreview
 * calls. Drawing into the Bitmap needs Robolectric's NATIVE graphics mode.
 */
package fr.belsaria.avfpulse.stubs

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.io.FileInputStream
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.rendering.PDFRenderer
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@Implements(PdfRenderer::class)
class ShadowPdfRenderer {
    internal lateinit var document: PDDocument

    @Implementation
    fun __constructor__(input: ParcelFileDescriptor) {
        document = input.use { Loader.loadPDF(FileInputStream(it.fileDescriptor).readBytes()) }
    }

    @Implementation
    fun getPageCount(): Int = document.numberOfPages

    /**
     * Unlike Android, opening a page while another page is still open does not throw here.
     */
    @Implementation
    fun openPage(index: Int): PdfRenderer.Page {
        require(index in 0 until document.numberOfPages) { "Invalid page index" }
        return ReflectionHelpers.callConstructor(
            PdfRenderer.Page::class.java,
            ClassParameter.from(PdfRenderer::class.java, null),
            ClassParameter.from(Int::class.javaPrimitiveType, index),
        ).also { page -> Shadow.extract<ShadowPdfRendererPage>(page).document = document }
    }

    @Implementation
    fun close() = document.close()
}

@Implements(PdfRenderer.Page::class)
class ShadowPdfRendererPage {
    internal lateinit var document: PDDocument
    private var index = 0

    @Implementation
    fun __constructor__(renderer: PdfRenderer?, index: Int) {
        this.index = index
    }

    /**
     * destClip, transform and renderMode are ignored here, unlike Android, which applies the clip
     * and matrix and rejects an unknown render mode; the page is always stretched over the whole
     * bitmap.
     */
    @Implementation
    fun render(destination: Bitmap, destClip: Rect?, transform: Matrix?, renderMode: Int) {
        val box = document.getPage(index).mediaBox
        val page = PDFRenderer(document).renderImage(index, destination.width / box.width)
        val fitted = BufferedImage(destination.width, destination.height, BufferedImage.TYPE_INT_ARGB)
        fitted.createGraphics().apply {
            setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR)
            drawImage(page, 0, 0, destination.width, destination.height, null)
            dispose()
        }
        val pixels = fitted.getRGB(0, 0, destination.width, destination.height, null, 0, destination.width)
        destination.setPixels(pixels, 0, destination.width, 0, 0, destination.width, destination.height)
    }

    @Implementation
    fun close() = Unit
}
