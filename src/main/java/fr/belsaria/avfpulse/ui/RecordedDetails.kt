/*
 * Renders the saved summary of one recorded attack as a stack of neon panels. RecordedDetails
 * covers peak intensity, peaks, oxygen sessions, treatments and a timeline, and RecordedLocations
 * lists pain zones. Both read one AttackDetails and keep no state of their own. Each panel except
 * the timeline is drawn only when it has data. Every list is sorted here before display, so the
 * stored order does not matter, and each panel carries a test tag for UI tests.
 */
package fr.belsaria.avfpulse.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import fr.belsaria.avfpulse.data.local.AttackDetails
import fr.belsaria.avfpulse.data.model.PainLocation
import fr.belsaria.avfpulse.data.model.PainSurface
import fr.belsaria.avfpulse.data.model.PeakEvent
import fr.belsaria.avfpulse.data.model.surface
import fr.belsaria.avfpulse.ui.theme.pulseCyan

import java.text.NumberFormat
import java.util.Locale

@Composable
internal fun RecordedDetails(details: AttackDetails) {
    // maxByOrNull gives null for an empty intensities list, which skips the panel below; values 3,
    // 7 and 5 would show "7 / 10".
    val intensityMax = details.intensities.maxByOrNull { it.value }?.value
    intensityMax?.let {
        NeonPanel(Modifier.fillMaxWidth().testTag("summary-intensity")) {
            Text("Intensité maximale", color = iceBlue)
            Text("$it / 10", fontWeight = FontWeight.Bold, fontSize = 26.sp)
        }
    }
    if (details.peaks.isNotEmpty()) {
        NeonPanel(Modifier.fillMaxWidth().testTag("summary-peaks")) {
            Text(
                "${details.peaks.size} ${if (details.peaks.size == 1) "pic enregistré" else "pics enregistrés"}",
                fontWeight = FontWeight.Bold,
                fontSize = 20.sp,
            )
            // Peaks are ordered by timestamp, and id breaks ties so that two peaks logged at the
            // same moment keep a stable order across recompositions. A peak with no
            // intensityAtTime shows only its time.
            details.peaks
                .sortedWith(compareBy<PeakEvent> { it.timestamp }.thenBy { it.id })
                .forEach { peak ->
                    val level = peak.intensityAtTime?.let { "  ·  $it/10" }.orEmpty()
                    Text("${formatTime(peak.timestamp)}$level", color = iceBlue)
                }
        }
    }
    if (details.oxygenSessions.isNotEmpty()) {
        NeonPanel(Modifier.fillMaxWidth().testTag("summary-oxygen")) {
            Text("Séances O₂", fontWeight = FontWeight.Bold, fontSize = 20.sp)
            details.oxygenSessions
                .sortedBy { it.startTimestamp }
                .forEach { session ->
                    val end = session.endTimestamp?.let(::formatTime) ?: "En cours"
                    Text("${formatTime(session.startTimestamp)} → $end", color = iceBlue)
                    session.endTimestamp?.let { endAt ->
                        Text("Durée  ${formatDuration(session.durationMillis(endAt))}")
                    }
                    session.flowRateLpm?.let { flowRate ->
                        Text(
                            text = "Débit déclaré : ${NumberFormat.getNumberInstance(Locale.FRANCE).format(flowRate)} L/min",
                            color = iceBlue,
                        )
                    }
                }
        }
    }
    if (details.treatments.isNotEmpty()) {
        NeonPanel(Modifier.fillMaxWidth().testTag("summary-treatments")) {
            Text("Traitements enregistrés", fontWeight = FontWeight.Bold, fontSize = 20.sp)
            details.treatments
                .sortedBy { it.timestamp }
                .forEach { treatment ->
                    Text("${treatment.displayName}  ·  ${formatTime(treatment.timestamp)}", color = iceBlue)
                }
        }
    }
    NeonPanel(Modifier.fillMaxWidth().testTag("timeline")) {
        Text("Chronologie", fontWeight = FontWeight.Bold, fontSize = 20.sp)
        // Dates are only shown when the attack ended on a different day than it started.
        val shouldShowDate =
            details.attack.endTimestamp?.let { formatDate(it) != formatDate(details.attack.startTimestamp) } ?: false
        // An attack with no endTimestamp counts as single-day, so its rows get no date. When dates
        // are on, each row gets its own date line above it.
        details.timeline().forEach { item ->
            if (shouldShowDate) Text(formatDate(item.timestamp), color = mutedBlue, fontSize = 11.sp)
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.Top) {
                Text(formatTime(item.timestamp), color = iceBlue, fontSize = 14.sp)
                // weight(1f) gives the label all the width the time leaves free, so a long label
                // wraps instead of pushing the time aside.
                Text(item.label, modifier = Modifier.weight(1f), fontSize = 14.sp)
            }
            HorizontalDivider(color = electricBlue.copy(alpha = 0.12f))
        }
    }
}

@Composable
internal fun RecordedLocations(details: AttackDetails) {
    if (details.painLocations.isNotEmpty()) {
        NeonPanel(Modifier.fillMaxWidth().testTag("summary-locations")) {
            Text("Localisation", fontWeight = FontWeight.Bold, fontSize = 20.sp)
            // The face/rear split appears only when at least one rear zone exists. Every location
            // not on the face counts toward the rear total: five locations with three on the face
            // read "Face : 3 · Arrière : 2".
            if (details.painLocations.any { it.zone.surface == PainSurface.REAR }) {
                val front = details.painLocations.count { it.zone.surface == PainSurface.FACE }
                Text(
                    "Face : $front · Arrière : ${details.painLocations.size - front}",
                    modifier = Modifier.testTag("summary-surfaces"),
                    color = pulseCyan,
                )
            }
            // Locations are sorted by zone declaration order, then by side. A null side sorts
            // before any set side, so a location without a side comes first within its zone.
            details.painLocations.sortedWith(
                compareBy<PainLocation> { it.zone.ordinal }.thenBy { it.side?.ordinal },
            ).forEach { location ->
                Text("${location.zone.label()}${location.side?.let { " · ${it.label()}" }.orEmpty()}", color = iceBlue)
            }
        }
    }
}
