/*
 * Stand-in for Android's native android.graphics.pdf.PdfDocument, which Robolectric lacks: a
 * Robolectric shadow (registered in robolectric.properties) that hands each page a Bitmap-backed
 * Canvas and writes the finished pages as a PDF with PDFBox. Only the members that
 * PdfReportGenerator calls. Drawing needs Robolectric's NATIVE graphics mode.
 */
package fr.belsaria.avfpulse.stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.pdf.PdfDocument
import java.awt.image.BufferedImage
import java.io.OutputStream
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/**
 * Each finished page is kept as a white bitmap at twice its point size; writeTo embeds every
 * bitmap as one lossless image filling a page of the PageInfo's size. Unlike Android's
 * PdfDocument, which writes vector content, text ends up as pixels here, and writeTo does not
 * reject an unfinished current page but leaves it out.
 */
@Implements(PdfDocument::class)
class ShadowPdfDocument {
    private val finished = mutableListOf<Pair<PdfDocument.PageInfo, Bitmap>>()
    private var current: Pair<PdfDocument.PageInfo, Bitmap>? = null
    private var closed = false

    @Implementation
    fun startPage(pageInfo: PdfDocument.PageInfo): PdfDocument.Page {
        check(!closed) { "document is closed!" }
        check(current == null) { "current page not finished!" }
        // Pages are drawn at twice their size in points, so text stays readable in the PDF.
        val bitmap = Bitmap.createBitmap(pageInfo.pageWidth * SCALE, pageInfo.pageHeight * SCALE, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(android.graphics.Color.WHITE)
        val canvas = Canvas(bitmap).apply { scale(SCALE.toFloat(), SCALE.toFloat()) }
        current = pageInfo to bitmap
        return ReflectionHelpers.callConstructor(
            PdfDocument.Page::class.java,
            ClassParameter.from(Canvas::class.java, canvas),
            ClassParameter.from(PdfDocument.PageInfo::class.java, pageInfo),
        )
    }

    @Implementation
    fun finishPage(page: PdfDocument.Page) {
        val open = checkNotNull(current) { "no page started" }
        check(page.info === open.first) { "invalid page" }
        finished += open
        current = null
    }

    @Implementation
    fun writeTo(out: OutputStream) {
        check(!closed) { "document is closed!" }
        PDDocument().use { pdf ->
            finished.forEach { (info, bitmap) ->
                val page = PDPage(PDRectangle(info.pageWidth.toFloat(), info.pageHeight.toFloat()))
                pdf.addPage(page)
                val image = LosslessFactory.createFromImage(pdf, bitmap.toBufferedImage())
                PDPageContentStream(pdf, page).use { it.drawImage(image, 0f, 0f, info.pageWidth.toFloat(), info.pageHeight.toFloat()) }
            }
            pdf.save(out)
        }
    }

    @Implementation
    fun close() {
        finished.forEach { it.second.recycle() }
        finished.clear()
        closed = true
    }

    private fun Bitmap.toBufferedImage(): BufferedImage {
        val pixels = IntArray(width * height)
        getPixels(pixels, 0, width, 0, 0, width, height)
        return BufferedImage(width, height, BufferedImage.TYPE_INT_RGB).apply { setRGB(0, 0, width, height, pixels, 0, width) }
    }

    private companion object {
        const val SCALE = 2
    }
}
