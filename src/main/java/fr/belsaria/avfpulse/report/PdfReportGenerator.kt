/*
 * Renders a ReportData into a multi-page A4 PDF file with Android's PdfDocument, drawing
 * everything at absolute point coordinates on each page's canvas. generate writes a title block, a
 * nine-metric summary grid, frequency and start-hour bar charts, the filtered statistical
 * sections, one detail block per attack with an optional intensity chart, and a methodology note,
 * then saves the file. Every drawing helper shares the vertical cursor y, the current page and one
 * mutable Paint. Each helper calls ensure before drawing, so content that would cross the bottom
 * limit moves to a fresh page. Pages are closed by newPage, or by the final finishPage, which also
 * draws the footer.
 */
package fr.belsaria.avfpulse.report

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils

import fr.belsaria.avfpulse.data.model.DEFAULT_CRISIS_TREATMENT
import fr.belsaria.avfpulse.data.model.TreatmentEvent
import fr.belsaria.avfpulse.ui.chart.AttackChartData
import fr.belsaria.avfpulse.ui.chart.ChartEventKind
import fr.belsaria.avfpulse.ui.chart.peakMarkerHeight
import fr.belsaria.avfpulse.ui.chart.toChartData

import java.io.File
import java.io.FileOutputStream
import java.time.Instant
import java.time.format.DateTimeFormatter
import java.util.UUID

/**
 * doc is closed in generate's finally block and never recreated, so each instance can serve only
 * one generate call.
 */
class PdfReportGenerator {
    private val doc = PdfDocument()
    private lateinit var page: PdfDocument.Page
    /**
     * pageNumber stays 0 until the first newPage. y is the top-down cursor in points; it is reset
     * on every page and advanced by each drawing helper.
     */
    private var pageNumber = 0; private var y = 0f
    private lateinit var report: ReportData
    private val ink = Color.rgb(24, 44, 60)
    private val blue = Color.rgb(0, 106, 155)
    private val red = Color.rgb(213, 65, 35)
    private val purple = Color.rgb(122, 58, 159)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Reads the lateinit page, so no drawing may happen before the first newPage.
     */
    private val canvas: Canvas get() = page.canvas
    /**
     * The content column has a 40-point margin and is 515 points wide, so it ends at 555, 40
     * points from the 595-point page edge.
     */
    private val left = 40f; private val width = 515f

    /**
     * includeCurves adds a chart, a heading and context lists for each attack. On any exception
     * the partial file is deleted and the error is rethrown; the document is closed in every case.
     */
    fun generate(data: ReportData, directory: File, includeCurves: Boolean): File {
        report = data; directory.mkdirs()
        // Each call gets a fresh random subdirectory, so two reports with the same period file
        // name cannot overwrite each other.
        val exports = File(directory, UUID.randomUUID().toString()).also { it.mkdirs() }
        val file = File(exports, data.period.fileName)
        try {
            newPage()
            text("AVF PULSE", 24f, blue, true); text("Rapport de suivi", 19f, ink, true)
            text("Du ${data.period.label}", 12f); text("Données enregistrées par l’utilisateur dans AVF Pulse.", 10f); gap(8f)
            heading("SYNTHÈSE")
            // The indices below go up to 11, so this first section must hold at least 12 rows.
            // Each row is a label/value pair.
            val values = data.sections().first().rows
            // Summary metrics laid out in rows of three columns
            listOf(0, 1, 2, 4, 3, 7, 9, 10, 11).map { values[it] }.chunked(3).forEach { row ->
                ensure(54f); row.forEachIndexed { index, metric ->
                    val x = left + index * (width / 3f)
                    // A label wraps to at most two lines within a third of the width minus 8
                    // points (about 163 points) and is ellipsised beyond that.
                    val layout = StaticLayout.Builder.obtain(
                        metric.first, 0, metric.first.length,
                        TextPaint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 9.5f; color = blue },
                        (width / 3f - 8f).toInt(),
                    ).setMaxLines(2).setEllipsize(TextUtils.TruncateAt.END).setIncludePad(false).build()
                    // StaticLayout draws at the origin, so the canvas is moved to the cell and
                    // then restored, even if drawing throws.
                    val save = canvas.save(); canvas.translate(x, y); try { layout.draw(canvas) } finally { canvas.restoreToCount(save) }
                    // The value baseline sits 33 points below the cell top, under the label's two
                    // lines and inside the 54-point row.
                    drawText(metric.second, x, y + 33f, 13f, ink, true)
                }
                y += 54f
            }
            heading("FRÉQUENCE · nombre de crises"); bars(data.daily, 112f)
            heading("HORAIRES DE DÉBUT · nombre de crises"); bars(data.hourly, 112f)
            text(PERIOD_RULE + data.period.zone.id, 10f)
            // Summary and frequency were already drawn above. With no attacks, only background,
            // completeness and preventive remain. Contexts, before, after and locations are
            // dropped when they have no rows.
            data.sections().filter { section ->
                section.id !in setOf("summary", "frequency") &&
                    (data.count > 0 || section.id in setOf("background", "completeness", "preventive")) &&
                    (section.id !in setOf("contexts", "before", "after", "locations") || section.rows.isNotEmpty())
            }.forEach { section ->
                heading(section.title)
                section.rows.forEach { text("${it.first} : ${it.second}", 11f) }
                // Of all the sections, only duration and intensity also draw a histogram of their
                // bins.
                if (section.id in setOf("duration", "intensity")) bars(section.bins, 105f)
                text(section.note, 10f)
            }
            heading("DÉTAIL DES CRISES")
            if (data.count == 0) text("Aucune crise enregistrée sur cette période.")
            val details = data.source.supplements.associateBy { it.attackId }
            val format = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss").withZone(data.period.zone)
            data.source.attacks.forEachIndexed { index, detail ->
                val attack = detail.attack
                // With curves, each attack gets a full heading, which reserves 82 points. Without
                // curves it gets a bold line, after 100 points are reserved so the block's first
                // lines stay together.
                if (includeCurves) heading("${index + 1}. ${format.format(Instant.ofEpochMilli(attack.startTimestamp))}")
                else {
                    ensure(100f)
                    text("${index + 1}. ${format.format(Instant.ofEpochMilli(attack.startTimestamp))}", 11f, blue, true)
                }
                val end = attack.endTimestamp?.let { format.format(Instant.ofEpochMilli(it)) } ?: "Non renseignée"
                // An attack with no end shows "Non renseignée" and passes a null duration to
                // reportDuration.
                text("Fin : $end  ·  Durée : ${reportDuration(attack.endTimestamp?.minus(attack.startTimestamp)?.toDouble())}")
                val maxIntensity = detail.intensities.maxOfOrNull { it.value }?.toString() ?: "Non renseignée"
                val allIm = detail.treatments.filter { it.treatmentType == TreatmentEvent.IMIJECT }
                // IMIJECT treatments are counted together under their distinct display names. All
                // other treatments are listed one by one below, in time order.
                val treatmentPrefix = allIm.map { it.displayName }.distinct().joinToString(" / ").ifEmpty { "Traitement de crise" }
                val imiject = allIm.size
                text("Intensité max : $maxIntensity /10  ·  PIC : ${detail.peaks.size}  ·  O₂ : ${detail.oxygenSessions.size} session(s)  ·  $treatmentPrefix : $imiject")
                detail.treatments.filter { it.treatmentType != TreatmentEvent.IMIJECT }.sortedBy { it.timestamp }.forEach { treatment ->
                    val time = format.format(Instant.ofEpochMilli(treatment.timestamp))
                    text("Traitement personnalisé : ${treatment.displayName} · $time")
                    treatment.optionalNote?.takeIf(String::isNotBlank)?.let { text("Note du traitement : $it", 10f) }
                }
                // The attack's zone/side pairs are wrapped as a one-attack list so that
                // ReportStatistics.locations can process them.
                val painLocations = ReportStatistics.locations(listOf(detail.painLocations.map { it.zone to it.side }))
                    .joinToString(" ; ") { "${it.region} ${it.side}" }.ifEmpty { "Non renseignée" }
                text("Localisation : $painLocations")
                // Supplements are matched by attack id. Context lists are printed only with
                // curves; the free observation is printed whenever it is not blank.
                details[attack.id]?.let { context ->
                    if (includeCurves && context.contexts.isNotEmpty()) text("Contextes : ${context.contexts.joinToString { it.label }}")
                    if (includeCurves && context.contextObservation.isNotBlank()) text("Précision du contexte : ${context.contextObservation}")
                    if (includeCurves && context.before.isNotEmpty()) text("Avant : ${context.before.joinToString { it.label }}")
                    if (includeCurves && context.after.isNotEmpty()) text("Après : ${context.after.joinToString { it.label }}")
                    if (context.observation.isNotBlank()) text("Observation : ${context.observation}")
                }
                if (!attack.notes.isNullOrBlank()) text("Note : ${attack.notes}")
                if (includeCurves) attackChart(detail.toChartData(), "Courbe · crise ${index + 1} · ${format.format(Instant.ofEpochMilli(attack.startTimestamp))}")
                gap(6f)
            }
            heading("NOTE MÉTHODOLOGIQUE")
            text(METHODOLOGY, 11f); finishPage()
            // The last page was finished just above, because PdfDocument cannot write while a page
            // is still open.
            FileOutputStream(file).use(doc::writeTo); return file
        } catch (error: Exception) { file.delete(); throw error }
        finally { doc.close() }
    }

    /**
     * Closes the previous page (there is none the first time), opens a 595 × 842 point page
     * numbered from 1, and puts y back at the 40-point top margin.
     */
    private fun newPage() {
        if (pageNumber > 0) finishPage()
        pageNumber++; page = doc.startPage(PdfDocument.PageInfo.Builder(595, 842, pageNumber).create())
        canvas.drawColor(Color.WHITE); y = 40f
        // Continuation pages get a running header, so their content starts lower, at 66.
        if (pageNumber > 1) { drawText("AVF PULSE · Rapport de suivi · ${report.period.label}", left, y, 10f, blue, true); y += 26f }
    }
    /**
     * The footer sits below the 786 limit used by ensure: a rule at 806, then text and the page
     * number at 822.
     */
    private fun finishPage() {
        paint.color = Color.LTGRAY; paint.strokeWidth = 0.5f; canvas.drawLine(left, 806f, 555f, 806f, paint)
        drawText("Données locales enregistrées · AVF Pulse", left, 822f, 9f, ink); drawText("$pageNumber", 538f, 822f, 9f, ink)
        doc.finishPage(page)
    }
    /**
     * Starts a new page when a block of the given height would pass 786 points.
     */
    private fun ensure(height: Float) { if (y + height > 786f) newPage() }
    private fun gap(height: Float) { y += height }
    /**
     * Reserving 82 points moves a heading to a new page rather than leaving it at a page bottom
     * with little room after it. The rule is drawn just under the title.
     */
    private fun heading(value: String) { ensure(82f); y += 12f; text(value, 13f, blue, true); paint.color = Color.rgb(202, 223, 231); paint.strokeWidth = .8f; canvas.drawLine(left, y, left + width, y, paint); y += 8f }
    /**
     * Sets every Paint property it relies on, because the other helpers leave the shared paint
     * with their own color, size and stroke.
     */
    private fun drawText(value: String, x: Float, baseline: Float, size: Float, color: Int, bold: Boolean = false) { paint.color = color; paint.textSize = size; paint.style = Paint.Style.FILL; paint.typeface = Typeface.create("sans-serif", if (bold) Typeface.BOLD else Typeface.NORMAL); canvas.drawText(value, x, baseline, paint) }
    private fun text(value: String, size: Float = 11f, color: Int = ink, bold: Boolean = false) {
        val source = TextPaint(Paint.ANTI_ALIAS_FLAG).apply { textSize = size; this.color = color; typeface = Typeface.create("sans-serif", if (bold) Typeface.BOLD else Typeface.NORMAL) }
        val layout = StaticLayout.Builder.obtain(value, 0, value.length, source, width.toInt()).setAlignment(Layout.Alignment.ALIGN_NORMAL).setIncludePad(false).build()
        // Line height is 1.42 × size. For example, three lines at 11 points take 3 × 15.62 + 3 ≈
        // 49.9, which is under 120, so the whole paragraph moves to a new page if needed.
        val totalHeight = layout.lineCount * size * 1.42f + 3f
        // Keep short paragraphs together; long ones may break across pages line by line
        if (totalHeight <= 120f) ensure(totalHeight)
        // Each baseline sits one font size below the cursor, and trailing spaces left by the wrap
        // are trimmed.
        repeat(layout.lineCount) { line -> val height = size * 1.42f; ensure(height); drawText(value.substring(layout.getLineStart(line), layout.getLineEnd(line)).trimEnd(), left, y + size, size, color, bold); y += height }
        y += 3f
    }
    /**
     * Draws count bars to the right of a 24-point value gutter. An empty list draws nothing and
     * leaves y unchanged.
     */
    private fun bars(bins: List<ReportBin>, height: Float) {
        if (bins.isEmpty()) return
        ensure(height + 42f); val axis = left + 24f; val graphWidth = width - 26f
        // The maximum is at least 1, so all-zero counts never divide by zero. zero is the bars'
        // baseline.
        val maximum = bins.maxOf { it.count }.coerceAtLeast(1); val zero = y + height
        paint.color = Color.rgb(208, 218, 225); paint.strokeWidth = .7f
        // Draws grid lines at zero, half and full scale, each labelled with decimal of its value.
        for (ten in listOf(0f, .5f, 1f)) {
            paint.color = Color.rgb(208, 218, 225)
            val levelY = zero - height * ten
            canvas.drawLine(axis, levelY, left + width, levelY, paint)
            drawText(decimal(maximum * ten), left, levelY + 3f, 8f, ink)
        }
        bins.forEachIndexed { index, bin ->
            val slot = graphWidth / bins.size
            paint.color = blue
            val barLeft = axis + index * slot
            // Bar height is height × count / maximum, with 2 points of gap on each side of the
            // slot. For example, a count of 3 with maximum 6 and height 112 gives 56 points.
            canvas.drawRect(barLeft + 2f, zero - height * bin.count / maximum, axis + slot * (index + 1) - 2f, zero, paint)
            // With many bins only every few labels are drawn, shortened
            if (bins.size <= 11 || index % ((bins.size + 5) / 6) == 0 || index == bins.lastIndex) {
                // For example, with 24 bins the step is (24 + 5) / 6 = 4, giving labels at indices
                // 0, 4 … 20 and 23. Each label is cut to 5 characters and shifted left to stay
                // inside the right margin.
                val label = if (bins.size > 11) bin.label.take(5) else bin.label
                drawText(label, barLeft.coerceAtMost(left + width - paint.measureText(label)), zero + 14f, 8f, ink)
            }
        }; y = zero + 28f
        // Because the labels were thinned, the full list of labels and counts follows as text.
        if (bins.size > 11) text("Détail : ${bins.joinToString(" ; ") { "${it.label} : ${it.count}" }}", 9f)
    }

    private fun attackChart(chart: AttackChartData, label: String) {
        // Reserves 310 points so the label, the 105-point plot, the marker rows, the ticks and the
        // legend all stay on one page.
        ensure(310f); val graph = 105f; text(label, 10f, blue, true); val top = y + 23f; val base = top + graph
        val offset = left + 25f; val span = width - 35f
        // Places chart.fraction of a timestamp along the 480-point span, which starts 65 points
        // from the page edge.
        fun x(timestamp: Long) = offset + chart.fraction(timestamp) * span
        // Intensity 0 sits on base and 10 at the top; for example, 5 lands 52.5 points above base.
        fun level(value: Int) = base - (value / 10f) * graph
        paint.strokeWidth = .6f
        listOf(0, 5, 10).forEach { value -> paint.color = Color.LTGRAY; canvas.drawLine(offset, level(value), offset + span, level(value), paint); drawText("$value", left, level(value) + 3f, 9f, ink) }
        chart.measurements.forEach { paint.color = red; canvas.drawCircle(x(it.timestamp), level(it.value), 3.5f, paint) }
        chart.events.forEach { event ->
            val axisX = x(event.timestamp)
            // Rows below the plot, from top to bottom: peaks rest at base+46, the oxygen bar is at
            // base+60, other events at base+78 and tick labels at base+98.
            val markerY = base + if (event.kind == ChartEventKind.PEAK) 46f else 78f
            val path = Path()
            if (event.kind == ChartEventKind.PEAK) {
                // A peak marker is a pentagon whose height comes from peakMarkerHeight, given the
                // press duration with 8 and 32.
                val markerHeight = peakMarkerHeight(event.pressDurationMs, 8f, 32f)
                val top = markerY - markerHeight
                path.moveTo(axisX, top)
                path.lineTo(axisX + 4f, top + 4f)
                path.lineTo(axisX + 4f, markerY)
                path.lineTo(axisX - 4f, markerY)
                path.lineTo(axisX - 4f, top + 4f)
                path.close()
            } else {
                // Every other event is drawn as a diamond 10 points wide and 12 tall, centred on
                // its row.
                path.moveTo(axisX, markerY - 6f); path.lineTo(axisX - 5f, markerY); path.lineTo(axisX, markerY + 6f); path.lineTo(axisX + 5f, markerY); path.close()
            }
            paint.color = if (event.kind == ChartEventKind.PEAK) Color.rgb(230, 112, 35) else purple
            canvas.drawPath(path, paint)
        }
        chart.oxygen.forEach { session ->
            paint.color = blue; paint.strokeWidth = 4f; val startX = x(session.start); val endX = x(session.end ?: chart.end)
            canvas.drawLine(startX, base + 60f, endX, base + 60f, paint)
            if (session.end == null) drawText("ouverte", x(session.start).coerceAtMost(offset + span - 42f), base + 69f, 8f, blue)
        }
        // Tick positions are offsets from chart.start, and their labels are clamped 30 points
        // short of the right edge.
        chart.ticks.forEach { tick -> drawText(tick.label, x(chart.start + tick.elapsedMillis).coerceAtMost(offset + span - 30f), base + 98f, 9f, ink) }
        y = base + 108f
        text("Temps écoulé · Intensité 0-10 · Points : mesures", 9f)
        text("PIC orange - hauteur selon durée d’appui (maximum visuel à 7 s).", 9f)
        // The legend lists the distinct treatments of non-peak events, using
        // DEFAULT_CRISIS_TREATMENT where an event has no name.
        val context = chart.events.filter { it.kind != ChartEventKind.PEAK }.map { it.treatmentName ?: DEFAULT_CRISIS_TREATMENT }.distinct().joinToString(" / ").ifEmpty { "Traitement de crise" }
        text("Bande bleue : O₂ · Losanges violets : $context", 9f)
        text("Repères sous la grille : événements. Aucune valeur interpolée.", 9f)
    }
}
