/*
 * Flat row returned by AttackDao.observeSummaries; Room fills it from result columns whose names
 * match these properties.
 */
package fr.belsaria.avfpulse.data.local

data class AttackSummary(
    val id: Long,
    val startTimestamp: Long,
    val endTimestamp: Long?,
    val maxIntensity: Int?,
    val peakCount: Int,
    val completedOxygenMillis: Long,
    val hasActiveOxygen: Boolean,
    val treatmentCount: Int,
    val lastImijectTimestamp: Long?,
)
