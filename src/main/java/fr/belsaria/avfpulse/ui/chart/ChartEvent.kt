/*
 * Timed chart event of one kind; intensity, press duration and treatment name default to null.
 */
package fr.belsaria.avfpulse.ui.chart

data class ChartEvent(
    val id: Long,
    val timestamp: Long,
    val kind: ChartEventKind,
    val intensity: Int? = null,
    val pressDurationMs: Long? = null,
    val treatmentName: String? = null,
)
