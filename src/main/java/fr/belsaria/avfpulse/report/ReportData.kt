/*
 * Holds the precomputed statistics for one report period alongside the attacks they came from. Two
 * values are derived on demand from that source: the attack count and a per-name summary of
 * non-IMIJECT treatments. Both are getters, so they are recomputed on every access.
 */
package fr.belsaria.avfpulse.report

import fr.belsaria.avfpulse.data.model.TreatmentEvent
import fr.belsaria.avfpulse.data.preferences.UserPreferences

/**
 * Statistics feeding the report.
 */
data class ReportData(
    val period: ReportPeriod,
    val source: ReportSource,
    val preferences: UserPreferences,
    val daysWithAttack: Int,
    val frequency: Double,
    val daily: List<ReportBin>,
    val hourly: List<ReportBin>,
    val dayCount: Int,
    val durations: NumericStats,
    val durationBins: List<ReportBin>,
    val intensity: NumericStats,
    val intensityBins: List<ReportBin>,
    val peakCount: Int,
    val peakMax: Int?,
    val withPeaks: Int,
    val peakIntensity: NumericStats,
    val oxygenAttacks: Int,
    val oxygenCount: Int,
    val oxygenDurations: NumericStats,
    val imijectAttacks: Int,
    val imijectCount: Int,
    val locations: List<LocationFrequency>,
    val backgroundDurations: NumericStats,
    val backgroundIntensity: NumericStats,
    val backgroundLocations: List<LocationFrequency>,
    val contextsDocumented: Int,
    val contexts: List<ReportBin>,
    val before: List<ReportBin>,
    val after: List<ReportBin>,
    val cycle: CycleStats?,
    val withIntensity: Int,
    val withLocations: Int,
    val completeTimes: Int,
) {
    /**
     * Read from source.attacks on each access rather than stored, so it always matches that list's
     * size and is zero for an empty period.
     */
    val count: Int get() = source.attacks.size

    /** Non-IMIJECT treatments used, grouped by display name and sorted case-insensitively. */
    val customTreatmentUsage: List<TreatmentUsage> get() {
        val attacks = source.attacks

            // IMIJECT is counted separately; everything else is a custom treatment
            val custom = attacks.flatMap { it.treatments }.filter { it.treatmentType != TreatmentEvent.IMIJECT }
            // Groups are case-sensitive, so "Oxy" and "oxy" stay separate entries that merely sort
            // together. In each group, hits.size counts treatment events and the distinct
            // attackIds count attacks. For example, two "X" events in one attack plus one in
            // another give 3 and 2.
            return custom.groupBy { it.displayName }
                .map { (name, hits) ->
                    TreatmentUsage(name, hits.size, hits.map { it.attackId }.distinct().size)
                }.sortedBy { it.name.lowercase() }
    }

}
