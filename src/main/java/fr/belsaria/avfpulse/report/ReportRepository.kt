/*
 * Loads report data for a period from the Room database. snapshot runs every read in one
 * transaction on the IO dispatcher, so the lists reflect a single database state. observe re-runs
 * snapshot whenever any tracked table changes, and mapLatest cancels a snapshot still running when
 * a newer change arrives.
 */
package fr.belsaria.avfpulse.report

import androidx.room.withTransaction
import fr.belsaria.avfpulse.data.local.AvfDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.withContext

class ReportRepository(private val database: AvfDatabase) {
    suspend fun snapshot(period: ReportPeriod): ReportSource = withContext(Dispatchers.IO) {
        // Without the transaction, a write between queries could pair attacks with supplements
        // taken from a different state.
        database.withTransaction {
            val dao = database.reports()
            ReportSource(
                attacks = dao.attacks(period.from, period.until),
                supplements = dao.supplements(period.from, period.until),
                background = dao.background(period.from, period.until),
                periods = database.followUp().getPeriods(),
                preventiveStarts = database.followUp().preventiveStarts(period.first.toEpochDay(), period.last.toEpochDay())
            )
        }
    }

    /** Recalcule le snapshot à chaque modification d'une des tables suivies. */
    fun observe(period: ReportPeriod): Flow<ReportSource> =
        database.invalidationTracker
            .createFlow(
                "attacks",
                "peak_events",
                "intensity_events",
                "oxygen_sessions",
                "treatment_events",
                "pain_locations",
                "attack_supplements",
                "background_pain_episodes",
                "background_pain_locations",
                "menstrual_periods",
                "preventive_treatment_starts"
            )
            .mapLatest { snapshot(period) }
}
