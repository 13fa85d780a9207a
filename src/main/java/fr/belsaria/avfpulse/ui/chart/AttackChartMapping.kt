/*
 * Builds chart data from an attack's stored details. Intensities, peaks and treatments, and oxygen
 * sessions are each sorted for drawing, and pain locations are deduplicated.
 */
package fr.belsaria.avfpulse.ui.chart

import fr.belsaria.avfpulse.data.local.AttackDetails
import fr.belsaria.avfpulse.data.model.TreatmentEvent

fun AttackDetails.toChartData(): AttackChartData {
    // Latest known timestamp, used as the end of an attack that is still open.
    val end =
        listOfNotNull(
                attack.endTimestamp,
                intensities.maxOfOrNull { it.timestamp },
                peaks.maxOfOrNull { it.timestamp },
                treatments.maxOfOrNull { it.timestamp },
                oxygenSessions.maxOfOrNull { it.endTimestamp ?: it.startTimestamp },
            )
            .maxOrNull() ?: attack.startTimestamp
    // An explicit end wins. Otherwise the latest recorded item is used, or the start if nothing
    // exists, which gives an empty open attack zero duration.
    return AttackChartData(
        start = attack.startTimestamp,
        end = attack.endTimestamp ?: end,
        measurements =
            intensities.sortedWith(compareBy({ it.timestamp }, { it.id })).map {
                ChartMeasurement(it.id, it.timestamp, it.value)
            },
        events =
            (peaks.map {
                    ChartEvent(
                        it.id,
                        it.timestamp,
                        ChartEventKind.PEAK,
                        it.intensityAtTime,
                        it.pressDurationMs,
                    )
                } +
                    treatments.map {
                        ChartEvent(
                            it.id,
                            it.timestamp,
                            if (it.treatmentType == TreatmentEvent.IMIJECT) ChartEventKind.IMIJECT
                            else ChartEventKind.CUSTOM_TREATMENT,
                            treatmentName = it.displayName,
                        )
                    })
                .sortedWith(compareBy({ it.timestamp }, { it.kind }, { it.id })),
        oxygen =
            oxygenSessions.sortedBy { it.startTimestamp }.map {
                ChartOxygen(it.id, it.startTimestamp, it.endTimestamp, it.flowRateLpm)
            },
        locations = painLocations.map { ChartLocation(it.zone, it.side) }.distinct(),
    )
}
