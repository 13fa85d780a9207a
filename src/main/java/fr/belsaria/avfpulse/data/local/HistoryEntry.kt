/*
 * A flat summary row for one attack in history listings, with a required end time and treatment
 * fields that default to none.
 */
package fr.belsaria.avfpulse.data.local

data class HistoryEntry(
    val id: Long,
    val startTimestamp: Long,
    val endTimestamp: Long,
    val maxIntensity: Int?,
    val peakCount: Int,
    val oxygenUsed: Boolean,
    val imijectUsed: Boolean,
    val locations: String?,
    val treatmentName: String? = null,
    val otherTreatmentCount: Int = 0,
)
