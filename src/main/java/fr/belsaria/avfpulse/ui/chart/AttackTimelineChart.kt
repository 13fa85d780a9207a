/*
 * Draws an attack timeline in Compose: intensity measurements as points joined by dashed lines on
 * a 0–10 grid, peak and treatment markers in lanes below, and oxygen sessions as bars, with time
 * mapped to x through data.fraction. Before drawing, it builds one time-sorted list of hit
 * targets, each with a y lane in dp, a text and a radius. Taps and the accessibility next/previous
 * actions both use that list and both write the shared selection state. The selection is listed
 * under the chart in a polite live region. The lane formulas in the hit list repeat the Canvas
 * drawing math, so the two must change together.
 */
package fr.belsaria.avfpulse.ui.chart

import android.graphics.Paint
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.CustomAccessibilityAction
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.customActions
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fr.belsaria.avfpulse.data.model.DEFAULT_CRISIS_TREATMENT
import fr.belsaria.avfpulse.ui.electricBlue
import fr.belsaria.avfpulse.ui.ember
import fr.belsaria.avfpulse.ui.formatDuration
import fr.belsaria.avfpulse.ui.formatTime
import fr.belsaria.avfpulse.ui.iceBlue
import fr.belsaria.avfpulse.ui.neonSurface
import fr.belsaria.avfpulse.ui.theme.pulseCyan
import fr.belsaria.avfpulse.ui.theme.pulseWhite
import fr.belsaria.avfpulse.ui.treatmentPurple
import kotlin.math.abs

@Composable
fun AttackTimelineChart(
    data: AttackChartData,
    modifier: Modifier = Modifier,
) {
    // Read during composition so the tap handler can turn dp lanes into pixels with the same
    // factor the drawing uses.
    val density = LocalDensity.current
    // Hit lanes and radii are in dp; they are converted with the current density on tap.
    val hits = remember(data) {
        // The list is sorted by time at the end, so the accessibility actions step through
        // measurements, events and oxygen bounds in chronological order.
        buildList {
            // Each measurement lane matches yFor below: value 0 sits at 247.5 dp and 10 at 37.5
            // dp, so a 5 lands at 142.5 dp. No radius is passed here.
            for (measurement in data.measurements) {
                add(
                    ChartHit(
                        time = measurement.timestamp,
                        lane = 247.5f - measurement.value * 21f,
                        text = "Intensité · ${formatTime(measurement.timestamp)} · ${measurement.value}/10",
                    ),
                )
            }
            for (event in data.events) {
                val isPeak = event.kind == ChartEventKind.PEAK
                val lane = if (isPeak) {
                    // Peak markers rise from a base at 307 dp, so the lane is the marker's
                    // vertical middle; a 30 dp marker gives lane 292 dp. The 12f and 44f arguments
                    // must match the drawing call.
                    307f - peakMarkerHeight(event.pressDurationMs, 12f, 44f) / 2f
                } else {
                    // Treatment diamonds share the lowest lane, 367.5 dp.
                    367.5f
                }
                // A treatment event with no name falls back to DEFAULT_CRISIS_TREATMENT, the same
                // fallback the legend uses.
                val label = if (isPeak) "PIC" else (event.treatmentName ?: DEFAULT_CRISIS_TREATMENT)
                // Only peaks report a press duration, and a null duration reads as not provided.
                val duration = if (isPeak) {
                    " · Durée d’appui : ${event.pressDurationMs?.let { "$it ms" } ?: "non renseignée"}"
                } else {
                    ""
                }
                // The intensity part is left out entirely when the event has none.
                val intensity = event.intensity?.let { " · Intensité : $it/10" }.orEmpty()
                val text = "$label · ${formatTime(event.timestamp)}$intensity$duration"
                // A peak's vertical tap radius is half its height plus 8 dp, so a 30 dp marker
                // answers within 23 dp of its middle. Diamonds use 17 dp.
                add(
                    ChartHit(
                        event.timestamp,
                        lane,
                        text,
                        if (isPeak) peakMarkerHeight(event.pressDurationMs, 12f, 44f) / 2f + 8f else 17f,
                    ),
                )
            }
            // A session adds a hit at its start and, once ended, another at its end, both in lane
            // 330 with the same text. Open sessions read "En cours" and carry no duration.
            for (oxygen in data.oxygen) {
                val end = oxygen.end?.let(::formatTime) ?: "En cours"
                val duration = oxygen.end?.let { " · Durée : ${formatDuration(it - oxygen.start)}" }.orEmpty()
                val text = "Oxygène · ${formatTime(oxygen.start)} → $end$duration"
                add(ChartHit(oxygen.start, 330f, text))
                oxygen.end?.let { add(ChartHit(it, 330f, text)) }
            }
        }.sortedBy { it.time }
    }
    // Holds the lines shown under the chart. It is reset whenever data changes.
    var selection by remember(data) { mutableStateOf<List<String>>(emptyList()) }
    // -1 means the accessibility actions have not picked anything yet. Taps replace selection but
    // leave this index alone.
    var selectedIndex by remember(data) { mutableIntStateOf(-1) }
    Column(
        modifier = modifier
            .fillMaxWidth()
            .testTag("attack-chart")
            .neonSurface()
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text("COURBE DE SUIVI", color = pulseCyan, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        Text("Intensité 0–10 · Temps écoulé", color = iceBlue, fontSize = 12.sp)
        Canvas(
            modifier = Modifier
                .fillMaxWidth()
                .height(427.5.dp)
                .testTag("chart-plot")
                .semantics {
                    // Summarises the counts for screen readers, since the canvas itself exposes no
                    // content.
                    contentDescription = "Suivi de crise : ${data.measurements.size} mesures d’intensité, " +
                        "${data.events.count { it.kind == ChartEventKind.PEAK }} pics, " +
                        "${data.oxygen.size} séances d’oxygène."
                    // With no hits the actions are withheld, which also keeps the modulo below
                    // from dividing by zero.
                    customActions =
                        if (hits.isEmpty()) {
                            emptyList()
                        } else {
                            listOf(
                                CustomAccessibilityAction("Événement suivant") {
                                    // From -1 the first step lands on index 0. After the last hit
                                    // it wraps back to 0.
                                    selectedIndex = (selectedIndex + 1) % hits.size
                                    selection = listOf(hits[selectedIndex].text)
                                    true
                                },
                                CustomAccessibilityAction("Événement précédent") {
                                    // Adding hits.size keeps the left side non-negative, so
                                    // stepping back from index 0, or from -1 with nothing
                                    // selected, wraps to the last hit instead of going negative.
                                    selectedIndex = (maxOf(selectedIndex, 0) - 1 + hits.size) % hits.size
                                    selection = listOf(hits[selectedIndex].text)
                                    true
                                },
                            )
                        }
                }
                .pointerInput(data) {
                    // Recomputes the plot width from the canvas size, because hit positions are
                    // stored only as time and dp lane.
                    detectTapGestures { tap ->
                        val px = density.density
                        // The 26 dp label column and 8 dp right margin mirror the drawing geometry
                        // below.
                        val labelWidth = 26f * px
                        val width = size.width - labelWidth - 8f * px
                        val matches =
                            hits.filter { hit ->
                                val x = labelWidth + data.fraction(hit.time) * width
                                // A hit matches within 22 dp horizontally and within its own
                                // radius vertically, so several nearby hits can match one tap.
                                abs(tap.x - x) <= 22f * px && abs(tap.y - hit.lane * px) <= hit.hitRadius * px
                            }
                        // Matches with identical text merge into one line with a count. When a
                        // short oxygen session has both its start and end hits matched, it shows
                        // once with ×2.
                        selection = matches.groupBy { it.text }.map { (text, grouped) ->
                            if (grouped.size > 1) "$text · ×${grouped.size}" else text
                        }
                        // A fallback for taps that miss every marker but fall within 17 dp of the
                        // oxygen lane. It selects each session whose bar spans the tap x, and open
                        // sessions extend to data.end.
                        if (selection.isEmpty() && abs(tap.y - 330f * px) <= 17f * px) {
                            val oxygen = data.oxygen.filter {
                                val start = labelWidth + data.fraction(it.start) * width
                                val end = labelWidth + data.fraction(it.end ?: data.end) * width
                                tap.x in start..end
                            }
                            // first always finds a hit, because every session added a start hit at
                            // lane 330. Its text begins with the session's own start, so an
                            // earlier session's end at the same time is not taken for it.
                            selection = oxygen.map { hits.first { hit -> hit.time == it.start && hit.lane == 330f && hit.text.startsWith("Oxygène · ${formatTime(it.start)} ") }.text }
                        }
                    }
                },
        ) {
            // The same geometry as the tap handler, here in pixels via toPx.
            val labelWidth = 26.dp.toPx()
            val width = size.width - labelWidth - 8.dp.toPx()
            fun xFor(time: Long): Float = labelWidth + data.fraction(time) * width
            // Uses the same value-to-dp formula as the measurement hit lanes.
            fun yFor(value: Int): Float = (247.5f - value * 21f).dp.toPx()
            val labelPaint =
                Paint(Paint.ANTI_ALIAS_FLAG).apply {
                    color = iceBlue.toArgb()
                    textSize = 12.sp.toPx()
                }
            // Gridlines for the values 0, 2, 4, 6, 8 and 10, each labelled in the left column.
            for (value in 0..10 step 2) {
                val y = yFor(value)
                drawLine(
                    electricBlue.copy(alpha = 0.35f),
                    Offset(labelWidth, y),
                    Offset(labelWidth + width, y),
                    strokeWidth = 1.dp.toPx(),
                )
                drawContext.canvas.nativeCanvas.drawText(value.toString(), 4.dp.toPx(), y + 4.dp.toPx(), labelPaint)
            }
            // Ticks are offsets from data.start. Each line runs from the value-10 gridline down to
            // 382.5 dp, past the marker lanes.
            for (tick in data.ticks) {
                val x = xFor(data.start + tick.elapsedMillis)
                drawLine(electricBlue.copy(alpha = 0.23f), Offset(x, yFor(10)), Offset(x, 382.5.dp.toPx()))
                val textWidth = labelPaint.measureText(tick.label)
                // Centres the label on its tick but clamps it inside the canvas. coerceAtLeast
                // keeps the range valid when a label is wider than the canvas.
                val labelX = (x - textWidth / 2f).coerceIn(0f, (size.width - textWidth).coerceAtLeast(0f))
                drawContext.canvas.nativeCanvas.drawText(tick.label, labelX, 417.dp.toPx(), labelPaint)
            }
            // Dashes join neighbouring measurements in list order only, and the footnote says they
            // imply no intermediate reading.
            data.measurements.zipWithNext().forEach { (from, to) ->
                drawLine(
                    pulseCyan.copy(alpha = 0.75f),
                    Offset(xFor(from.timestamp), yFor(from.value)),
                    Offset(xFor(to.timestamp), yFor(to.value)),
                    strokeWidth = 2.2.dp.toPx(),
                    pathEffect = PathEffect.dashPathEffect(floatArrayOf(4.dp.toPx(), 4.dp.toPx())),
                )
            }
            // Each measurement is drawn as a faint 10 dp halo under a solid 5.5 dp dot.
            data.measurements.forEach { measurement ->
                drawCircle(pulseCyan.copy(alpha = 0.20f), 10.dp.toPx(), Offset(xFor(measurement.timestamp), yFor(measurement.value)))
                drawCircle(pulseCyan, 5.5.dp.toPx(), Offset(xFor(measurement.timestamp), yFor(measurement.value)))
            }
            // Faint guides for the three marker lanes: peaks, oxygen at 330 dp and treatments at
            // 367.5 dp.
            listOf(292.5f, 330f, 367.5f).forEach { lane ->
                val y = lane.dp.toPx()
                drawLine(electricBlue.copy(alpha = 0.15f), Offset(labelWidth, y), Offset(labelWidth + width, y))
            }
            // The bar runs from start to end, or to data.end while a session is open. Its width
            // never drops below 2.5 dp, so very short sessions stay visible.
            data.oxygen.forEach { oxygen ->
                val left = xFor(oxygen.start)
                val right = xFor(oxygen.end ?: data.end)
                drawRoundRect(pulseCyan.copy(alpha = 0.35f), Offset(left, 323.dp.toPx()), Size((right - left).coerceAtLeast(2.5.dp.toPx()), 14.dp.toPx()), CornerRadius(3.dp.toPx()))
                drawLine(pulseCyan, Offset(left, 320.dp.toPx()), Offset(left, 340.dp.toPx()), strokeWidth = 2.5.dp.toPx())
                // Only ended sessions get a closing cap, which lets open sessions read as still
                // running.
                if (oxygen.end != null) drawLine(pulseCyan, Offset(right, 320.dp.toPx()), Offset(right, 340.dp.toPx()), strokeWidth = 2.5.dp.toPx())
            }
            data.events.forEach { event ->
                val x = xFor(event.timestamp)
                val isPeak = event.kind == ChartEventKind.PEAK
                val y = (if (isPeak) 307f else 367.5f).dp.toPx()
                val size = 7.dp.toPx()
                val path = Path().apply {
                    if (isPeak) {
                        // Peak height grows with press duration through peakMarkerHeight, measured
                        // upward from the 307 dp base.
                        val peakTop = y - peakMarkerHeight(event.pressDurationMs, 12f, 44f).dp.toPx()
                        // Draws a pentagon with its point at peakTop, shoulders 6 dp lower, and a
                        // base 14 dp wide resting at y.
                        moveTo(x, peakTop)
                        lineTo(x + size, peakTop + 6.dp.toPx())
                        lineTo(x + size, y)
                        lineTo(x - size, y)
                        lineTo(x - size, peakTop + 6.dp.toPx())
                    } else {
                        // A treatment marker is a diamond reaching 7 dp from its centre in each
                        // direction.
                        moveTo(x, y - size)
                        lineTo(x + size, y)
                        lineTo(x, y + size)
                        lineTo(x - size, y)
                    }
                    close()
                }
                drawPath(path, if (isPeak) ember else treatmentPurple)
            }
        }
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            Text("● Intensité", color = pulseCyan, fontSize = 12.sp)
            Text("PIC · hauteur selon durée d’appui", color = ember, fontSize = 12.sp)
            Text("┃━┃ Oxygène", color = pulseCyan, fontSize = 12.sp)
            // Lists each distinct treatment name once, in first-seen order, joined with slashes.
            val treatments =
                data.events
                    .filter { it.kind != ChartEventKind.PEAK }
                    .map { it.treatmentName ?: DEFAULT_CRISIS_TREATMENT }
                    .distinct()
                    .joinToString(" / ")
            // Shows a generic label when no treatment events exist.
            Text("◆ ${treatments.ifEmpty { "Traitement de crise" }}", color = treatmentPurple, fontSize = 12.sp)
        }
        // Tells the user when there are no intensity measurements, and otherwise explains the
        // dashed links.
        if (data.measurements.isEmpty()) {
            Text("Intensité non renseignée", modifier = Modifier.testTag("chart-no-intensity"), color = iceBlue, fontSize = 13.sp)
        } else {
            Text("Points mesurés ; pointillés = liaison visuelle, sans mesure intermédiaire.", color = iceBlue, fontSize = 11.sp)
        }
        // Locations have no timestamp, so they are only mentioned here and never plotted.
        if (data.locations.isNotEmpty()) {
            Text("◉ Localisations renseignées, sans horaire enregistré.", color = iceBlue, fontSize = 11.sp)
        }
        Text("Durée : ${formatDuration(data.duration)} · Touchez un point ou un repère.", color = iceBlue, fontSize = 11.sp)
        // A polite live region lets screen readers announce new selections without interrupting
        // speech.
        if (selection.isNotEmpty()) {
            Column(
                modifier = Modifier.testTag("chart-info").semantics { liveRegion = LiveRegionMode.Polite },
                verticalArrangement = Arrangement.Top,
            ) {
                for (info in selection) {
                    Text(info, color = pulseWhite, fontSize = 13.sp)
                }
            }
        }
    }
}
