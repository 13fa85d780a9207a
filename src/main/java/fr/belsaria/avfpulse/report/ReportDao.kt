package fr.belsaria.avfpulse.report

import fr.belsaria.avfpulse.data.local.AttackDetails
import fr.belsaria.avfpulse.data.local.BackgroundPainDetails
import fr.belsaria.avfpulse.data.model.AttackSupplement

/**
 * Requêtes de rapport : attaques, compléments et douleurs de fond sur une
 * période.
 */
interface ReportDao {

    /**
     * Bounds are epoch milliseconds, like ReportPeriod.from (inclusive) and ReportPeriod.until
     * (exclusive).
     */
    suspend fun attacks(from: Long, until: Long): List<AttackDetails>

    suspend fun supplements(from: Long, until: Long): List<AttackSupplement>

    suspend fun background(from: Long, until: Long): List<BackgroundPainDetails>
}
